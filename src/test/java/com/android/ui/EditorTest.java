/*
 * Shared base for editor tests, run with native graphics so bitmaps hold real pixels. It seeds
 * login state and spends coins directly on the backend. It writes pictures, MP3s and videos into
 * public storage and registers their metadata with the media shadows. It plays the picture picker,
 * trimmer and photo editor through follow, which builds whatever screen the activity started for a
 * result and hands the result back. Because Robolectric has no GL thread, frames calls the preview
 * renderer on the test thread. Then rendered reads the config it was given. Dialog helpers answer
 * each AlertDialog or DialogX dialog only once, and the view search helpers walk the tree
 * depth-first.
 */
package com.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.backend.BackendServer;
import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.center.UiAndEngineCenter;
import com.android.ralvarex.AppTest;
import com.android.ralvarex.R;
import com.android.ui.videotrimmer.TrimmerActivity;
import com.android.utils.PreferencesMgr;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.luck.picture.lib.PicturePickerActivity;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralvarex.video.ZZGLRender;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What the editor tests share: user, media, picker, GL thread and dialogs, driven as the app and a user would. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class EditorTest extends AppTest {
    protected final Application app = RuntimeEnvironment.getApplication();
    /**
     * Static, so it lasts across tests in the same JVM. It records each dialog already answered,
     * because a dismissed dialog can stay the latest one reported and must not be answered twice.
     */
    private static final List<Object> answered = new ArrayList<>();

    protected void grantStorage() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** Logged in the way LoginActivity leaves it (login answer, then cardinfo's is_vip). */
    protected static void login(int uid, boolean vip) {
        // VIP is granted on the backend before the prefs are written. is_vip mirrors that grant,
        // as cardinfo would report it.
        if (vip) BackendServer.grantVip(uid, 30);
        PreferencesMgr.setString("token", "seed-token-" + uid);
        PreferencesMgr.setInt("uid", uid);
        PreferencesMgr.setBoolean("isLogin", true);
        PreferencesMgr.setInt("is_vip", vip ? 1 : 0);
    }

    /** Spends coins the way a record activity's /expense call does after an export. */
    protected static void exported(int uid, int templateId) throws Exception {
        // Posts straight to the backend at the base URL in the okgo.baseUrl system property,
        // without going through the app. A response code other than 200 fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("okgo.baseUrl") + "/expense").openConnection();
        c.setDoOutput(true);
        // The JSON body carries the template id, type "2", the uid and that user's seed token.
        c.getOutputStream().write(("{\"id\":" + templateId + ",\"type\":\"2\",\"uid\":\"" + uid + "\",\"token\":\"seed-token-" + uid + "\"}").getBytes("UTF-8"));
        assertEquals(200, c.getResponseCode());
    }

    /** The detail page of a template: "一键制作" downloads it and starts the editor with its extras. */
    protected Intent fromDetail(int id) throws Exception {
        // Storage permission is granted first because downloading the template needs it.
        grantStorage();
        ArrayList<Integer> ids = new ArrayList<>();
        ids.add(id);
        Intent i = new Intent(app, TemplatePageStyleDetailActivity.class).putExtra("id", id).putIntegerArrayListExtra("ids", ids);
        TemplatePageStyleDetailActivity detail = Robolectric.buildActivity(TemplatePageStyleDetailActivity.class, i).setup().get();
        View root = detail.getWindow().getDecorView();
        // The title being filled shows the template detail has loaded, so the download control is
        // active.
        waitUntil(() -> root.findViewById(R.id.item_tile) != null && ((TextView) root.findViewById(R.id.item_tile)).length() > 0);
        root.findViewById(R.id.download_layout).performClick();
        // Waits for and consumes the started MakeNormalActivity intent.
        return record(detail, MakeNormalActivity.class);
    }

    protected static File picture(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // One solid red fill, compressed as JPEG at quality 90 into the public Pictures folder.
        new Canvas(b).drawColor(Color.rgb(200, 40, 40));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return shared(Environment.DIRECTORY_PICTURES, name, out.toByteArray());
    }

    /** MPEG-1 Layer III frames (128 kbps, 44.1 kHz, mono, 417 bytes, 26.1 ms each). */
    protected static File mp3(String name, int seconds) throws Exception {
        // Frame count is seconds × 44100 / 1152, rounded up. For example, 10 s gives 382.8, so 383
        // frames of 417 bytes, 159,711 bytes in all.
        int frames = (int) Math.ceil(seconds * 44100 / 1152.0);
        byte[] data = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            int p = f * 417;
            data[p] = (byte) 0xFF; data[p + 1] = (byte) 0xFB; data[p + 2] = (byte) 0x90; data[p + 3] = (byte) 0xC4;
            // The body bytes vary with the frame index mod 7: frame 0 fills with 3, frame 6 with
            // 99, and frame 7 repeats 3.
            for (int i = 4; i < 417; i++) data[p + i] = (byte) (f % 7 * 16 + 3);
        }
        File file = shared(Environment.DIRECTORY_MUSIC, name, data);
        // The retriever shadow reports the length in milliseconds, for example 10000 for 10 s.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return file;
    }

    /** A video known to the media shadows (retriever and extractor) as w x h, ms long. */
    protected static File video(String name, int w, int h, int ms) throws Exception {
        // The file holds 4096 zero bytes. Its size, length and track exist only as the media
        // shadows report them.
        String p = shared(Environment.DIRECTORY_MOVIES, name, new byte[4096]).getPath();
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        ShadowMediaMetadataRetriever.addMetadata(p, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
        // The extractor shadow gets one AVC video track of the same size.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(p), MediaFormat.createVideoFormat("video/avc", w, h), new byte[4096]);
        return new File(p);
    }

    private static File shared(String folder, String name, byte[] bytes) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        // The folder is created if missing. An existing file with this name is overwritten.
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream o = new FileOutputStream(f)) {
            o.write(bytes);
        }
        return f;
    }

    /** Runs the picker the activity opened: taps the files, then 完成 if it is still open; hands its result back. */
    protected static void pick(Activity from, File... files) throws Exception {
        // -1 accepts any request code the activity used to start the picker.
        follow(from, PicturePickerActivity.class, -1, (picker, in) -> {
            GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
            // The picker scans media after it opens, so its grid is empty at first.
            waitUntil(() -> grid.getAdapter().getCount() > 0);
            for (File f : files) {
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    // Every grid item whose path equals the file is tapped, in the order the files
                    // were given.
                    if (f.getPath().equals(((LocalMedia) grid.getAdapter().getItem(i)).getPath())) grid.performItemClick(null, i, i);
                }
            }
            // 完成 is tapped only if tapping the items did not already finish the picker.
            if (!picker.isFinishing()) textWith(picker.getWindow().getDecorView(), "完成").performClick();
        });
    }

    /** Builds the screen the activity started for a result (requestCode, unless -1), lets the user act, hands its result back. */
    protected static <T extends Activity> T follow(Activity from, Class<T> type, int requestCode, Act<T> act) throws Exception {
        // Consumes the next activity started for a result, so successive calls see successive
        // starts.
        ShadowActivity.IntentForResult req = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", req);
        assertEquals(type.getName(), req.intent.getComponent().getClassName());
        if (requestCode != -1) assertEquals(requestCode, req.requestCode);
        T screen = Robolectric.buildActivity(type, req.intent).setup().get();
        act.on(screen, req.intent);
        // The result is read only after the screen is finishing, so setResult has already run.
        waitUntil(screen::isFinishing);
        // Delivers the screen's result code and data to the starting activity as onActivityResult
        // would receive them.
        shadowOf(from).receiveResult(req.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        return screen;
    }

    public interface Act<T> {
        void on(T screen, Intent started) throws Exception;
    }

    /** The next screen started (waiting for it), which must be of this type. */
    protected static Intent record(Activity a, Class<?> type) throws Exception {
        // Peeking waits without consuming the intent. The next line then consumes it.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), i.getComponent().getClassName());
        return i;
    }

    /** What the record screen is given: the size, the slots, the template, watermark, music and its volume. */
    protected static void assertWork(Intent rec, int templateId, int slots, String music, float volume) {
        // The work size is always expected to be 720×1280 with the watermark cleared. Only slot
        // count, template, music and volume vary.
        assertEquals(720, rec.getIntExtra("width", 0));
        assertEquals(1280, rec.getIntExtra("height", 0));
        assertEquals(slots, ((List<?>) rec.getSerializableExtra("list_design_bean")).size());
        assertEquals(templateId, ((ProductInfoBean) rec.getSerializableExtra("personInfo")).getId());
        assertTrue(rec.getBooleanExtra("clearshuiying", false));
        assertEquals(music, rec.getStringExtra("BGMUSIC_SWITCH"));
        assertEquals(volume, rec.getFloatExtra("BGMUSIC_volume", 0), 0.001);
    }

    protected static RecyclerView slots(Activity a, String field) {
        // Finds the RecyclerView whose BaseQuickAdapter holds this very list instance, compared by
        // identity, not by contents. An AssertionError is thrown if none does.
        Object data = ReflectionHelpers.getField(a, field);
        for (RecyclerView r : all(a.getWindow().getDecorView(), RecyclerView.class)) {
            if (r.getAdapter() instanceof BaseQuickAdapter && ((BaseQuickAdapter<?, ?>) r.getAdapter()).getData() == data) return r;
        }
        throw new AssertionError("no list of " + field);
    }

    protected static void tapSlot(Activity a, String field, int i) {
        RecyclerView r = slots(a, field);
        // Measuring and laying out at 1080×400 binds the rows, so the view holder at the position
        // exists before it is clicked.
        r.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        r.layout(0, 0, 1080, 400);
        r.findViewHolderForAdapterPosition(i).itemView.performClick();
    }

    protected static DesignBean slot(Activity a, String field, int i) {
        return ReflectionHelpers.<List<DesignBean>>getField(a, field).get(i);
    }

    /** Every slot of these lists filled (text, or the default picture), as if the user had replaced them all. */
    protected static <T extends Activity> T filled(T a, String... fields) {
        for (String f : fields) {
            // Type 1 slots get the text "你好". Every other slot gets ZZGLRender.morenFilePath.
            for (DesignBean b : ReflectionHelpers.<List<DesignBean>>getField(a, f)) b.setStory(b.getType() == 1 ? "你好" : ZZGLRender.morenFilePath);
        }
        return a;
    }

    protected static View textPopup(Activity a, String field, int i) {
        tapSlot(a, field, i);
        // The slot tap shows the text editing popup, which the activity keeps in its popupWindow
        // field.
        return ReflectionHelpers.<PopupWindow>getField(a, "popupWindow").getContentView();
    }

    /** Font list (7 built-in, then fontlist's): the remote font at position downloads with a percentage and previews. */
    protected static String pickRemoteFont(Activity a, View pop, int position) throws Exception {
        pop.findViewById(R.id.fontselect_layout).performClick();
        ListView fonts = pop.findViewById(R.id.listview_font);
        // Nine entries are expected: the seven built-in fonts plus two from fontlist.
        waitUntil(() -> fonts.getAdapter().getCount() == 9);
        Dialog progress = ReflectionHelpers.getField(a, "progressDialog");
        List<String> shown = new ArrayList<>();
        // Records every text the progress dialog's first TextView shows during the download.
        find(progress.getWindow().getDecorView(), TextView.class).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int st, int c, int af) { }
            public void onTextChanged(CharSequence s, int st, int b, int c) { }
            public void afterTextChanged(Editable s) { shown.add(s.toString()); }
        });
        // The file name is 100 + position − 6. For example, position 7 gives 101.ttf under the
        // scene root.
        String path = ZZGLRender._multiSceneRootROOT + (100 + position - 6) + ".ttf";
        new File(path).delete();                                    // not downloaded by an earlier test
        fonts.getAdapter().getView(position, null, fonts).performClick();
        TextView label = pop.findViewById(R.id.ziti);
        // The label's tag is set to the font path once the download completes.
        waitUntil(() -> label.getTag() != null);
        assertEquals(path, label.getTag());
        assertTrue(new File(path).length() > 0);
        assertNotEquals(Typeface.DEFAULT, label.getTypeface());
        // At least one progress text must read "下载中" followed by 1 to 99 percent, so an
        // intermediate step was shown.
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.matches("下载中 [1-9][0-9]?%")));
        return path;
    }

    /** The picker returns a video, TrimmerActivity trims it at this volume, and the slot takes its path, volume and info. */
    protected static void videoTrimmedInto(Activity a, String field, int i, int volume, int cutMs) throws Exception {
        // The clip is 1280×720 and 8000 ms long, as the media shadows report it.
        File clip = video("clip.mp4", 1280, 720, 8000);
        tapSlot(a, field, i);
        pick(a, clip);
        // One second of main-looper time lets the picker's result reach the slot before the
        // trimmer starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The trimmer must be started with request code 1 and the picked path.
        follow(a, TrimmerActivity.class, 1, (trim, in) -> {
            assertEquals(clip.getPath(), in.getStringExtra("path"));
            ((SeekBar) trim.findViewById(R.id.trim_volume)).setProgress(volume);
            trim.findViewById(R.id.trim_done).performClick();
        });
        DesignBean v = slot(a, field, i);
        assertTrue(new File(v.getStory()).getName().startsWith("trim_"));
        assertEquals(volume, v.getAudioValue());
        // The slot's video info is JSON. Its duration must equal cutMs, the trimmed length.
        assertEquals(cutMs, new JSONObject(v.getVideoInfo()).getInt("duration"));
    }

    /** A position-adjust slot: the picked photo goes to PhotoAIEditActivity with the slot's layers, the slot takes its path. */
    protected static void composedInto(Activity a, String field, int i, File photo, String layer) throws Exception {
        tapSlot(a, field, i);
        pick(a, photo);
        // The photo editor must be started with request code 300. The picked photo is the center,
        // and layer must appear in either the background or the foreground path.
        follow(a, PhotoAIEditActivity.class, 300, (edit, in) -> {
            assertEquals(photo.getPath(), in.getStringExtra("AI_PHOTO_CENTER"));
            assertTrue((in.getStringExtra("AI_PHOTO_BG") + in.getStringExtra("AI_PHOTO_QJ")).contains(layer));
            edit.findViewById(R.id.ai_done).performClick();
        });
        assertTrue(new File(slot(a, field, i).getStory()).getName().startsWith("ai_photo_"));
    }

    /** Music from SelectVideoToMusicActivity ("从音乐中导入") plays at the slider's volume; "clear" removes it. */
    protected static void musicPlaysAndClears(Activity a, int volume) throws Exception {
        File song = mp3("song.mp3", 10);
        click(a, R.id.bgmusic);
        // The music dialog's option with id zfb_pay_view is the import from music entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.zfb_pay_view).performClick();
        // The music chooser must be started with request code 9 and the audio mime type, and the
        // song is picked inside it.
        follow(a, SelectVideoToMusicActivity.class, 9, (select, in) -> {
            assertEquals(PictureMimeType.ofAudio(), in.getIntExtra("mimeType", -1));
            pick(select, song);
        });
        ((SeekBar) a.findViewById(R.id.seekbar_bgmusic)).setProgress(volume);
        // The label shows the slider value as is, for example "60".
        assertEquals(String.valueOf(volume), ((TextView) a.findViewById(R.id.bgmusic_volume)).getText().toString());
        JSONObject media = playedMedia(a);
        assertEquals(song.getPath(), media.getString("sceneBackgroundAudioFilePath"));
        // The renderer receives volume / 100, so 60 becomes 0.6.
        assertEquals(volume / 100.0, media.getDouble("sceneBackgroundAudioVolume"), 0.001);
        click(a, R.id.bgmusic);
        ShadowDialog.getLatestDialog().findViewById(R.id.clear_bg).performClick();
        // After clear, the played media no longer has a background audio path.
        assertFalse(playedMedia(a).has("sceneBackgroundAudioFilePath"));
    }

    protected static BitmapFactory.Options size(String path) {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // The Options come back with outWidth and outHeight set from the decoded file.
        BitmapFactory.decodeFile(path, o);
        return o;
    }

    /** The preview's renderer, as GLSurfaceView hands it to its GL thread. */
    protected static ZZGLRender renderer(Activity a) {
        return ReflectionHelpers.<UiAndEngineCenter>getField(a, "mEngineCenter").getmRender();
    }

    /** n frames on the "GL thread" (the test thread: Robolectric has none), then the main looper's posts. */
    protected static void frames(Activity a, int n) throws Exception {
        ZZGLRender r = renderer(a);
        // The surface size is set on each call, then n frames are drawn with a null GL handle.
        r.onSurfaceChanged(null, 720, 1280);
        for (int i = 0; i < n; i++) r.onDrawFrame(null);
        // The always-true wait runs the main-looper work the frames posted.
        waitUntil(() -> true);
    }

    /** The user config the renderer was given last (null once it is destroyed). */
    protected static JSONObject rendered(Activity a) throws Exception {
        String c = ReflectionHelpers.getField(renderer(a), "userConfig");
        // A null userConfig maps to null, which previewPlaysAndStops uses to detect a stopped
        // preview.
        return c == null ? null : new JSONObject(c);
    }

    /** The background music part of what a preview play hands the renderer. */
    protected static JSONObject playedMedia(Activity a) throws Exception {
        // Starting play and drawing one frame makes the renderer receive the current config.
        click(a, R.id.playbutton);
        frames(a, 1);
        return rendered(a).getJSONObject("userMediaMap");
    }

    /** Play moves time, total and seekbar; render end resets them; a second play ends at the stop control. */
    protected static void previewPlaysAndStops(Activity a, int stop, int total, String totalText) throws Exception {
        TextView time = a.findViewById(R.id.play_time);
        ProgressBar bar = a.findViewById(R.id.play_process);
        View play = a.findViewById(R.id.playbutton);
        click(a, R.id.playbutton);
        // The numbers imply 25 frames per second. With total 250, 100 frames show "00:04" and the
        // bar at 40.
        frames(a, total * 2 / 5);
        assertEquals(totalText, ((TextView) a.findViewById(R.id.totle_time)).getText().toString());
        assertEquals(String.format("00:%02d", total * 2 / 5 / 25), time.getText().toString());
        assertEquals(40, bar.getProgress());
        assertEquals(View.GONE, play.getVisibility());
        // Drawing a full total more frames runs past the end, and the time, bar and play button
        // reset.
        frames(a, total);
        assertEquals("00:00", time.getText().toString());
        assertEquals(0, bar.getProgress());
        assertEquals(View.VISIBLE, play.getVisibility());
        click(a, R.id.playbutton);
        // Thirty frames, one second at 25 per second, are drawn before stop, so the time reads
        // "00:01".
        frames(a, 30);
        click(a, stop);
        frames(a, 30);
        assertEquals("00:01", time.getText().toString());
        // After the stop control, the renderer's config is gone.
        assertNull(rendered(a));
    }

    /** A tap in its own frame, as a user's: ButterKnife's click listeners ignore a second click in the same frame. */
    protected static void click(Activity a, int id) {
        // Idling first lets the previous click's frame pass, so this click is not dropped.
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(id).performClick();
    }

    protected static <T extends Activity> T next(T a) throws Exception {
        click(a, R.id.next);
        frames(a, 1);
        return a;
    }

    /** Waits for a new AlertDialog, answers it with its positive button and returns its message. */
    protected static String alertOk() throws Exception {
        // Waits for a latest AlertDialog that has not been answered before.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !answered.contains(ShadowAlertDialog.getLatestAlertDialog()));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        answered.add(d);
        // The message is read before the positive button is clicked.
        String m = shadowOf(d).getMessage().toString();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return m;
    }

    /** Waits for a new DialogX message dialog over the activity, answers it with its OK button and returns its message. */
    protected static String messageOk(Activity a) throws Exception {
        // A one-element array lets the wait lambda hand the dialog out.
        MessageDialog[] d = new MessageDialog[1];
        waitUntil(() -> {
            // Iterates a copy of the running list, which may change while dialogs open and close.
            // If several match, the last match wins.
            for (BaseDialog b : new ArrayList<>(BaseDialog.getRunningDialogList())) {
                if (b instanceof MessageDialog && b.isShow() && b.getOwnActivity() == a && !answered.contains(b)) d[0] = (MessageDialog) b;
            }
            return d[0] != null;
        });
        answered.add(d[0]);
        d[0].getDialogImpl().btnSelectPositive.performClick();
        return d[0].getMessage().toString();
    }

    protected static <T extends View> T find(View root, Class<T> type) {
        List<T> l = all(root, type);
        // Depth-first and pre-order, so the root itself comes first if it matches.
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
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
        }
    }

    protected static TextView textWith(View root, String text) {
        // contentEquals compares against any CharSequence, including styled text, and returns the
        // first match or null.
        for (TextView t : all(root, TextView.class)) if (text.contentEquals(t.getText())) return t;
        return null;
    }
}
