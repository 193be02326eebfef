package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import androidx.recyclerview.widget.RecyclerView;

import com.android.backend.BackendServer;
import com.android.bean.DesignBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.utils.PreferencesMgr;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.luck.picture.lib.PicturePickerActivity;
import com.ralvarex.video.ZZGLRender;

import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/** What the editor tests share: a user, the picker and the GL thread, driven as the app and the user would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTest extends AppTest {

    protected final Application app = RuntimeEnvironment.getApplication();

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Logged in the way LoginActivity leaves it (login answer, then cardinfo's is_vip). */
    protected static void login(int uid, boolean vip) {
        if (vip) BackendServer.grantVip(uid, 30);
        PreferencesMgr.setString("token", "seed-token-" + uid);
        PreferencesMgr.setInt("uid", uid);
        PreferencesMgr.setBoolean("isLogin", true);
        PreferencesMgr.setInt("is_vip", vip ? 1 : 0);
    }

    /** The detail page of a template: "一键制作" downloads it and starts the editor with its extras. */
    protected Intent fromDetail(int id) throws Exception {
        grantStorage();
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(id);
        Intent i = new Intent(app, TemplatePageStyleDetailActivity.class).putExtra("id", id).putIntegerArrayListExtra("ids", ids);
        TemplatePageStyleDetailActivity detail = Robolectric.buildActivity(TemplatePageStyleDetailActivity.class, i).setup().get();
        View root = detail.getWindow().getDecorView();
        waitUntil(() -> root.findViewById(R.id.item_tile) != null && ((TextView) root.findViewById(R.id.item_tile)).length() > 0);
        root.findViewById(R.id.download_layout).performClick();
        Intent[] started = new Intent[1];
        waitUntil(() -> (started[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(MakeNormalActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    /** A picture in the shared Pictures folder, where the picker lists it. */
    protected static File picture(String name, int w, int h) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(Color.rgb(200, 40, 40));
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, o);
        }
        return f;
    }

    /** A file in one of the shared folders the picker lists (its bytes don't matter to the picker). */
    protected static File sharedFile(String folder, String name, byte[] bytes) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(bytes);
        }
        return f;
    }

    /** An mp3 of the given length in the shared Music folder: MPEG-1 Layer III frames, 128 kbps, 44.1 kHz, mono. */
    protected static File mp3(String name, int seconds) throws Exception {
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0);
        byte[] data = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            int p = f * 417;
            data[p] = (byte) 0xFF; data[p + 1] = (byte) 0xFB; data[p + 2] = (byte) 0x90; data[p + 3] = (byte) 0xC4;
            for (int i = 4; i < 417; i++) data[p + i] = (byte) (f % 7 * 16 + 3);
        }
        File file = sharedFile(Environment.DIRECTORY_MUSIC, name, data);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    /** A video in the shared Movies folder, known to the media shadows (retriever and extractor) as w x h, ms long. */
    protected static File video(String name, int w, int h, int ms) throws Exception {
        File file = sharedFile(Environment.DIRECTORY_MOVIES, name, new byte[4096]);
        String p = file.getPath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(p), MediaFormat.createVideoFormat("video/avc", w, h), new byte[4096]);
        return file;
    }

    /** Builds the screen the activity started for a result, lets the user act on it, and hands its result back. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type, int requestCode, Act<T> act) throws Exception {
        ShadowActivity.IntentForResult req = startedForResult(from);
        assertEquals(type.getName(), req.intent.getComponent().getClassName());
        assertEquals(requestCode, req.requestCode);
        T screen = Robolectric.buildActivity(type, req.intent).setup().get();
        act.on(screen, req.intent);
        waitUntil(screen::isFinishing);
        shadowOf(from).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    public interface Act<T> {
        void on(T screen, Intent started) throws Exception;
    }

    /** The list (tab page or editor list) showing these slots. */
    protected static RecyclerView slots(Activity a, String field) {
        Object data = ReflectionHelpers.getField(a, field);
        for (RecyclerView r : all(a.getWindow().getDecorView(), RecyclerView.class)) {
            if (r.getAdapter() instanceof BaseQuickAdapter && ((BaseQuickAdapter<?, ?>) r.getAdapter()).getData() == data) return r;
        }
        throw new AssertionError("no list of " + field);
    }

    protected static void tapSlot(Activity a, String field, int i) {
        RecyclerView r = slots(a, field);
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 400);
        r.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    /** Every text the activity's download progress dialog shows from now on. */
    protected static List<String> progressTexts(Activity a) {
        Dialog d = ReflectionHelpers.getField(a, "progressDialog");
        List<String> seen = new ArrayList<>();
        find(d.getWindow().getDecorView(), TextView.class).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) { }
            public void onTextChanged(CharSequence s, int st, int b, int c) { }
            public void afterTextChanged(Editable s) { seen.add(s.toString()); }
        });
        return seen;
    }

    /** The user config the renderer was given last (null once it is destroyed). */
    protected static JSONObject rendered(Activity a) throws Exception {
        String c = ReflectionHelpers.getField(renderer(a), "userConfig");
        return c == null ? null : new JSONObject(c);
    }

    /** Spends coins the way a record activity's /expense call does after an export. */
    protected static void exported(int uid, int templateId) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("okgo.baseUrl") + "/expense").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("{\"id\":" + templateId + ",\"type\":\"2\",\"uid\":\"" + uid + "\",\"token\":\"seed-token-" + uid + "\"}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** The screen the activity started last for a result, with its request code. */
    protected static ShadowActivity.IntentForResult startedForResult(Activity a) {
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", r);
        return r;
    }

    /** Runs the picker the editor opened: taps the files, then 完成 if it is still open; hands its result back. */
    protected static void pick(Activity editor, File... files) throws Exception {
        ShadowActivity.IntentForResult req = startedForResult(editor);
        assertEquals(PicturePickerActivity.class.getName(), req.intent.getComponent().getClassName());
        PicturePickerActivity picker = Robolectric.buildActivity(PicturePickerActivity.class, req.intent).setup().get();
        GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
        waitUntil(() -> grid.getAdapter().getCount() > 0);
        for (File f : files) {
            int at = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (f.getAbsolutePath().equals(((com.luck.picture.lib.entity.LocalMedia) grid.getAdapter().getItem(i)).getPath())) at = i;
            }
            grid.performItemClick(null, at, at);
        }
        if (!picker.isFinishing()) {
            for (Button b : all(picker.getWindow().getDecorView(), Button.class)) {
                if ("完成".contentEquals(b.getText())) b.performClick();
            }
        }
        waitUntil(picker::isFinishing);
        shadowOf(editor).receiveResult(req.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The preview's renderer, as GLSurfaceView hands it to its GL thread. */
    protected static ZZGLRender renderer(Activity editor) {
        UiAndEngineCenter center = ReflectionHelpers.getField(editor, "mEngineCenter");
        return center.getmRender();
    }

    /** n frames on the "GL thread" (the test thread, as Robolectric has none), then the main looper's posts. */
    protected static void frames(Activity editor, int n) throws Exception {
        ZZGLRender r = renderer(editor);
        r.onSurfaceChanged(null, 720, 1280);
        for (int i = 0; i < n; i++) r.onDrawFrame(null);
        waitUntil(() -> true);
    }

    /** A tap in its own frame, as a user's: ButterKnife's click listeners ignore a second click in the same frame. */
    protected static void click(Activity a, int id) {
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }

    protected static DesignBean slot(Activity a, String field, int i) {
        return ReflectionHelpers.<List<DesignBean>>getField(a, field).get(i);
    }

    /** Waits for a new AlertDialog, answers it with its positive button and returns its message. */
    protected static String alertOk() throws Exception {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !answered.contains(ShadowAlertDialog.getLatestAlertDialog()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        answered.add(d);
        String m = shadowOf(d).getMessage().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    protected static String startedClass(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    /** The DialogX message dialog shown last over the activity, or null. */
    protected static MessageDialog messageDialog(Activity a) {
        MessageDialog last = null;
        for (BaseDialog d : new ArrayList<>(BaseDialog.getRunningDialogList())) {
            if (d instanceof MessageDialog && d.isShow() && d.getOwnActivity() == a && !answered.contains(d)) last = (MessageDialog) d;
        }
        return last;
    }

    private static final List<Object> answered = new ArrayList<>();

    protected static void clickOk(MessageDialog d) {
        answered.add(d);
        d.getDialogImpl().btnSelectPositive.performClick();
    }

    protected static String message(Dialog d) {
        TextView t = d.findViewById(android.R.id.message);
        return t == null ? null : t.getText().toString();
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        List<T> l = all(root, type);
        return l.isEmpty() ? null : l.get(0);
    }

    protected static <T extends View> List<T> all(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(root, type, out);
        return out;
    }

    private static <T extends View> void collect(View v, Class<T> type, List<T> out) {
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), type, out);
        }
    }

    protected static TextView textWith(View root, String text) {
        for (TextView t : all(root, TextView.class)) if (text.contentEquals(t.getText())) return t;
        return null;
    }

}
