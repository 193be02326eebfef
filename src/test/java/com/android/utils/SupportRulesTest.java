/*
 * Checks the app's support classes one rule at a time under Robolectric: the POST body builder,
 * the scene database, template download and install, zip extraction, MD5 hex output, payment
 * result parsing, the store link and the download progress dialog. Each DAO test builds its own
 * SceneDao and calls initTable before reading or writing rows. The asynchronous download is driven
 * through install, which blocks until one callback fills a result slot. The public static
 * addMarketApp registers a resolvable store intent and returns it, so its data can be compared
 * with what gets started.
 */
package com.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.wxapi.PayResult;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The rules the app's own support classes carry (issue 4). */
public class SupportRulesTest extends AppTest {

    /**
     * The Robolectric application, used as the Context for most helpers under test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Every POST body: os "1", osv from the manifest, device_id only once the privacy terms are agreed, plus the caller's entries. */
    @Test
    public void queryBodyCarriesCommonFieldsAndTheCallersEntries() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("uid", "10001");
        params.put("ids", new int[]{3001, 3005});
        // With the privacy flag off, the body must carry device_id "0" rather than read the phone,
        // even though no permission is granted yet.
        PreferencesMgr.setBoolean("is_privacy_agree", false);
        JSONObject body = new JSONObject(NetworkOper.buildQueryParam(app, params));
        assertEquals("1", body.getString("os"));
        assertEquals("3.1.0", body.getString("osv"));
        assertEquals("0", body.getString("device_id"));
        assertEquals("10001", body.getString("uid"));
        // Arrays in the map become JSON arrays rather than strings, so index 1 reads back 3005.
        assertEquals(3005, body.getJSONArray("ids").getInt(1));

        // Both the permission and a device id on the telephony shadow are needed before agreeing
        // to the terms can expose the real id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        PreferencesMgr.setBoolean("is_privacy_agree", true);
        Map<String, String> osv = new HashMap<>();
        osv.put("osv", "3.1");   // MainActivity's configure request sends its own osv
        body = new JSONObject(NetworkOper.buildQueryParam(app, osv));
        assertEquals("860000000000001", body.getString("device_id"));
        // A caller's entry with the same key replaces the common one, so 3.1 wins over the
        // default.
        assertEquals("3.1", body.getString("osv"));
        // A null map adds nothing: only os, osv and device_id remain, three keys.
        assertEquals(3, new JSONObject(NetworkOper.buildQueryParam(app, null)).length());
    }

    /** The three tables, the rows DownLoadTemplate/TemplatePageStyleDetailActivity insert, and null for an id never installed. */
    @Test
    public void sceneDaoReadsBackInsertedRowsAndAnswersNullForMissingIds() {
        SceneDao dao = new SceneDao(app);
        // isDataExist answers false until initTable has created the tables.
        assertFalse(dao.isDataExist());
        dao.initTable();
        assertTrue(dao.isDataExist());
        // Lookups with no matching row return null, not an empty list, so callers must null-check.
        assertNull(dao.getSignScene("3001"));
        assertNull(dao.getScene("3008"));

        // The paths keep the $(...) root placeholder unexpanded in the row, and the reads below
        // return it as stored.
        dao.execSQL("insert into signSceneTable (sId, scenePlistPath, sceneResourceFolderPath, width, sourceType, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, frame_rate, fpsLength) values("
                + "3001 ,'$(multiSceneSceneROOT)/3001/3001.json' ,'$(multiSceneSceneROOT)/3001/' ,720 ,8 ,1280 ,'生日' ,'c.png' ,'v.mp4' ,'v.mp4',25 ,150)");
        dao.execSQL("insert into sceneGroupTempletTable (sId, scenePlistPath, sceneResourceFolderPath, width, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, scene, frame_rate, fpsLength) values("
                + "3008 ,'$(MultiSceneTemplateROOT)/3008/group.json' ,'$(MultiSceneTemplateROOT)/3008/' ,720 ,1280 ,'组' ,'' ,'' ,'' ,'[{\"sId\":\"s1\"}]' ,25 ,300)");
        // sId is inserted as a number but read back as the string "3001".
        List<SignScene> sign = dao.getSignScene("3001");
        assertEquals(1, sign.size());
        assertEquals("3001", sign.get(0).sId);
        assertEquals("$(multiSceneSceneROOT)/3001/3001.json", sign.get(0).scenePlistPath);
        assertEquals("$(multiSceneSceneROOT)/3001/", sign.get(0).sceneResourceFolderPath);
        assertEquals(720, sign.get(0).width);
        assertEquals(1280, sign.get(0).height);
        List<Scene> group = dao.getScene("3008");
        assertEquals("$(MultiSceneTemplateROOT)/3008/", group.get(0).sceneResourceFolderPath);
        assertEquals("[{\"sId\":\"s1\"}]", group.get(0).scene);
        // The fpsLength column is exposed on the bean as total_frames.
        assertEquals(300, group.get(0).total_frames);
        // Each table is queried on its own, so a group id is not found in the sign table.
        assertNull(dao.getSignScene("3008"));

        // the home cache: update answers false until the row is inserted
        ContentValues values = new ContentValues();
        values.put("info", "{\"v\":2}");
        assertNull(dao.getHomeDate("-10000"));
        // There is no row yet, so the update changes nothing and reports false; it does not
        // insert.
        assertFalse(dao.updateHomeDate("-10000", values));
        dao.execSQL("insert into homedate (sId, info) values('-10000' ,'{\"v\":1}')");
        assertTrue(dao.updateHomeDate("-10000", values));
        assertEquals("{\"v\":2}", dao.getHomeDate("-10000"));
    }

    /** DownLoadTemplate records a name with an apostrophe; a template too new or a missing group file is reported failed and recorded nowhere. */
    @Test
    public void downLoadTemplateRecordsWhatItInstallsAndReportsWhatFails() throws Exception {
        SceneDao dao = new SceneDao(app);
        dao.initTable();
        // A group_name of "无" installs into the sign table, as the next check shows; a real file
        // name installs a group row.
        assertEquals("success", install(dao, 3236, "无", "2.0"));
        assertEquals("$(multiSceneSceneROOT)/3236/3236.json", dao.getSignScene("3236").get(0).scenePlistPath);
        assertEquals("success", install(dao, 3008, "group.json", "2.0"));
        assertEquals("[{\"mainSceneId\":\"300801\"},{\"mainSceneId\":\"300802\"}]", dao.getScene("3008").get(0).scene);
        // min_version 9.9 is above the running app's version, so the install fails and, as checked
        // next, no row is written.
        assertEquals("fail", install(dao, 3002, "无", "9.9"));
        assertNull(dao.getSignScene("3002"));
        assertEquals("fail", install(dao, 3001, "group.json", "2.0"));   // 3001's zip has no group file
        assertNull(dao.getScene("3001"));
    }

    /** Downloads template id named "Let's go" as the editors do; what the callback said, once the dialog has closed. */
    private static String install(SceneDao dao, int id, String group, String minVersion) throws Exception {
        // Each install gets its own activity and dialog, so the dialog state asserted below
        // belongs to this call only.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The name contains an apostrophe, and the recorded SQL must still carry it without
        // breaking the insert.
        ProductInfoBean bean = GsonUtils.getGson().fromJson("{\"id\":" + id + ",\"name\":\"Let's go\",\"width\":720,\"height\":1280,\"zip\":"
                + "\"http://img.clipstudio.example/files/zip/" + id + ".zip\",\"group_name\":\"" + group + "\",\"min_version\":\"" + minVersion + "\"}", ProductInfoBean.class);
        Dialog dialog = UIUtils.initProgrssDialog(activity);
        dialog.show();
        // The one-slot array lets the anonymous callback hand a result back to this method; null
        // means no answer has come yet.
        String[] said = new String[1];
        DownLoadTemplate.downZip(bean, activity, dao, id, dialog, new DownLoadTemplate.DownLoadTemplateCallback() {
            public void success() {
                said[0] = "success";
            }

            public void fail() {
                said[0] = "fail";
            }
        });
        // downZip answers asynchronously, so waitUntil polls until either callback has fired.
        waitUntil(() -> said[0] != null);
        // The dialog must be dismissed on both the success path and the fail path.
        assertFalse(dialog.isShowing());
        return said[0];
    }

    /** Zip.Ectract keeps the folder layout of a downloaded template and writes nothing outside the target folder. */
    @Test
    public void zipExtractsTheTreeAndNothingOutsideIt() throws Exception {
        File dir = app.getFilesDir();
        File zip = new File(dir, "t.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // An explicit folder entry with no data, as zip tools write for directories.
            put(out, "3001/", null);
            put(out, "3001/3001.json", "{\"a\":1}");
            put(out, "3001/img/bg.png", "png");
            // The name of this entry climbs out of the target folder; the last check proves
            // nothing lands in its parent.
            put(out, "../escape.txt", "x");
        }
        File dest = new File(dir, "out");
        Zip.Ectract(app, zip.getPath(), dest.getPath());
        assertEquals("{\"a\":1}", read(new File(dest, "3001/3001.json")));
        assertEquals("png", read(new File(dest, "3001/img/bg.png")));
        // escape.txt would sit in dir, one level above out, if the ../ prefix had been followed.
        assertFalse(new File(dir, "escape.txt").exists());
    }

    @Test
    public void md5IsLowerCaseHexWithLeadingZeros() {
        // The expected digests of the empty string and "hello", written as 32 lower-case hex
        // digits.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", MD5Utils.stringToMD5(""));
        assertEquals("5d41402abc4b2a76b9719d911017c592", MD5Utils.stringToMD5("hello"));
        // Multi-byte UTF-8 input still yields 16 digest bytes, two hex digits each.
        assertEquals(32, MD5Utils.stringToMD5("简影").length());
    }

    /** The Alipay answer map as WXPayEntryActivity hands it over. */
    @Test
    public void payResultParsesTheAlipayAnswer() {
        Map<String, String> raw = new HashMap<>();
        raw.put("resultStatus", "9000");
        raw.put("result", "{\"alipay_trade_app_pay_response\":{}}");
        raw.put("memo", "处理成功");
        // The three keys map to the three getters, in the order compared below.
        PayResult result = new PayResult(raw);
        assertArrayEquals(new String[]{"9000", "{\"alipay_trade_app_pay_response\":{}}", "处理成功"},
                new String[]{result.getResultStatus(), result.getResult(), result.getMemo()});
        // The same map is reused after clear: keys that are absent come back as null rather than
        // failing.
        raw.clear();
        raw.put("resultStatus", "6001");
        assertEquals("6001", new PayResult(raw).getResultStatus());
        assertNull(new PayResult(raw).getMemo());
    }

    /** Registers a store app that opens the app's detail page; answers that page's intent. */
    public static Intent addMarketApp(Context context) {
        // launchAppDetail finds a store only if its market intent resolves to the ResolveInfo
        // registered here.
        Intent page = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.android.ralvarex"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.store";
        store.activityInfo.name = "com.store.Detail";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(page, store);
        return page;
    }

    /** The rating link: false when no store can open the page (the caller then says so), else the store's detail page. */
    @Test
    public void marketLinkAnswersFalseWithoutAStore() {
        // Nothing resolves the market intent yet, so no activity starts and the call answers
        // false.
        assertFalse(MarketUtils.launchAppDetail("com.android.ralvarex", "", app));
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent page = addMarketApp(app);
        assertTrue(MarketUtils.launchAppDetail("com.android.ralvarex", "", app));
        // The started intent carries the same details URI that the store was registered for.
        assertEquals(page.getData(), shadowOf(app).getNextStartedActivity().getData());
    }

    /** The template download dialog shows the percentage that the download callbacks pass to setProgress. */
    @Test
    public void downloadDialogShowsTheProgressSet() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Dialog dialog = UIUtils.initProgrssDialog(activity);
        dialog.show();
        // setProgress takes no dialog, yet it updates the one built above by initProgrssDialog.
        UIUtils.setProgress(42);
        // The dialog's own layout is the first child of the content frame, with the progress bar
        // at index 0 and the label at index 1.
        ViewGroup root = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(42, ((ProgressBar) root.getChildAt(0)).getProgress());
        assertTrue(((TextView) root.getChildAt(1)).getText().toString().contains("42%"));
    }

    private static void put(ZipOutputStream out, String name, String text) throws Exception {
        out.putNextEntry(new ZipEntry(name));
        // Null text leaves the entry empty, which is how the folder entries are written.
        if (text != null) out.write(text.getBytes(StandardCharsets.UTF_8));
        out.closeEntry();
    }

    private static String read(File f) throws Exception {
        // Reads the file back as UTF-8, matching how put encoded the text.
        return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
    }
}
