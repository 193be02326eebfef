package com.android.ui;

import static android.media.MediaMetadataRetriever.METADATA_KEY_DURATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.ralvarex.AppTest;
import com.android.ralvarex.MainActivity;
import com.android.ralvarex.R;
import com.android.utils.PreferencesMgr;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.luck.picture.lib.PicturePickerActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.music.MusicUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** What the home-tile editors' tests share: the home screen as a user has it, the GL thread's frames, the DialogX dialogs, media files as the picker lists them, and the screens an editor starts for a result run by their own code. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HomeEditorRun extends AppTest {

    public interface Step<T> {
        void run(T t) throws Exception;
    }

    /** Each test starts as a fresh app would: ButterKnife's click debounce (a static flag a posted task re-arms) armed. */
    @Before
    public void armClicks() {
        // A test that ends between a click and the re-arming task leaves the static flag off.
        // Without this line, the next test's first click would be swallowed.
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    /** The home screen (privacy agreed, storage granted, configure and built-in templates in), a tap on a tile, the editor it opens. */
    protected static <T extends Activity> T openFromHome(int tile, Class<T> editor) throws Exception {
        // Permissions are granted before the home screen is built, so it never asks for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        // The privacy dialog may not be showing. It is confirmed only when it is.
        if (privacy != null && privacy.isShowing()) privacy.findViewById(R.id.confirm).performClick();
        // Tiles are tapped only once configure has stored a nonzero xiuchangid and the built-in
        // template file exists on disk.
        waitUntil(() -> PreferencesMgr.getInt("xiuchangid", 0) != 0 && new File(ZZGLRender.morenFilePath).exists());
        click(home, tile);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        // The editor is built from the captured intent, so it sees the extras the home screen put
        // in.
        T screen = Robolectric.buildActivity(editor, intent).setup().get();
        idle();
        return screen;
    }

    /** Logged in the way LoginActivity leaves it. */
    protected static void loggedIn(int uid, String token, boolean vip) {
        PreferencesMgr.setString("token", token);
        PreferencesMgr.setInt("uid", uid);
        PreferencesMgr.setBoolean("isLogin", true);
        PreferencesMgr.setInt("is_vip", vip ? 1 : 0);
    }

    protected static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The GL thread: the surface, then n frames, as GLSurfaceView's thread would draw them. */
    protected static void frames(ZZGLRender render, int n) {
        // The 720x1280 surface is set before any frame, as GLSurfaceView does. Idling after each
        // frame runs whatever that frame posted to the main thread.
        render.onSurfaceChanged(null, 720, 1280);
        for (int i = 0; i < n; i++) {
            render.onDrawFrame(null);
            idle();
        }
    }

    /** What the renderer was handed by the last play: its user config's userMediaMap. */
    protected static JSONObject userMedia(ZZGLRender render) throws Exception {
        // userConfig holds a JSON string. It is null until something has been played.
        String config = field(render, "userConfig");
        assertNotNull("nothing handed to the renderer", config);
        return new JSONObject(config).getJSONObject("userMediaMap");
    }

    /** The titles of the editor's tabs. */
    protected static String tabs(Activity editor) {
        com.flyco.tablayout.CommonTabLayout tabs = editor.findViewById(R.id.menu_tab);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < tabs.getTabCount(); i++) titles.append(tabs.getTitleView(i).getText()).append(' ');
        return titles.toString().trim();
    }

    /** In the text popup: types the words and confirms. */
    protected static void typeInSlot(ViewPager pager, String words) {
        tapSlot(page(pager, 0), 0);
        View pop = popup().getContentView();
        ((android.widget.EditText) pop.findViewById(R.id.story)).setText(words);
        pop.findViewById(R.id.confirm).performClick();
        idle();
    }

    /** In the text popup: opens the font list (7 built-in fonts and fontlist's 2), picks the remote font at that place (deleted first, so it downloads); the highest download percentage shown. Its path ends up as the popup's font tag. */
    protected static int pickRemoteFont(View pop, int at, String name, String path, Dialog progress) throws Exception {
        pop.findViewById(R.id.fontselect_layout).performClick();
        android.widget.ListView fonts = pop.findViewById(R.id.listview_font);
        // 9 is the 7 built-in fonts plus fontlist's 2. The list fills in later, so this waits for
        // it.
        waitUntil(() -> fonts.getAdapter().getCount() == 9);
        assertEquals("默认字体", text(fonts.getAdapter().getView(0, null, fonts), R.id.name_textView));
        assertEquals(name, text(fonts.getAdapter().getView(at, null, fonts), R.id.name_textView));
        // Deleting the file makes the pick download it instead of loading it from disk.
        new File(path).delete();
        fonts.getAdapter().getView(at, null, fonts).performClick();
        TextView chosen = pop.findViewById(R.id.ziti);
        // The popup's font tag is set to the path only once the download is done.
        int percent = topPercent(progress, () -> path.equals(chosen.getTag()));
        assertNotNull(chosen.getTypeface());
        return percent;
    }

    /** The shown DialogX message dialog that says this (its beginning). */
    protected static MessageDialog saying(String words) throws Exception {
        // A non-null dialog impl means its views are built, so its button can be pressed. Matching
        // with startsWith lets longer messages match.
        waitUntil(() -> top() != null && top().getDialogImpl() != null && top().isShow() && top().getMessage().toString().startsWith(words));
        return top();
    }

    protected static MessageDialog top() {
        List<BaseDialog> list = BaseDialog.getRunningDialogList();
        // The list is walked from the end, so the last-opened MessageDialog wins. Other DialogX
        // kinds are skipped. Null means none is running.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof MessageDialog) return (MessageDialog) list.get(i);
        }
        return null;
    }

    protected static void ok(MessageDialog dialog) {
        dialog.getDialogImpl().btnSelectPositive.performClick();
        idle();
    }

    protected static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The screen the activity started for a result, run by its own code with the step; its answer goes back. */
    protected static <A extends Activity> A answer(Activity from, Class<A> screen, Step<A> step) throws Exception {
        idle();
        // Reading the record consumes it, so each started-for-result screen is answered once.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        A a = Robolectric.buildActivity(screen, started.intent).setup().get();
        step.run(a);
        waitUntil(a::isFinishing);
        // The finished screen's code and intent are handed back as the caller's onActivityResult
        // would receive them.
        shadowOf(from).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
        return a;
    }

    /** In the picker: taps the files (by name), then 完成 unless a single tap closed it. */
    protected static Step<PicturePickerActivity> tap(String... names) {
        return picker -> {
            GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
            waitUntil(() -> grid.getAdapter().getCount() > 0);
            for (String name : names) {
                int at = -1;
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    // The "/" prefix stops "a.jpg" from matching "xa.jpg". If paths still collide,
                    // the last matching item wins.
                    if (((LocalMedia) grid.getAdapter().getItem(i)).getPath().endsWith("/" + name)) at = i;
                }
                assertTrue(name + " not listed", at >= 0);
                grid.performItemClick(null, at, at);
            }
            // A single-select picker closes on the tap itself. 完成 is pressed only while it is open
            // and shows an enabled button with that label.
            if (!picker.isFinishing() && button(picker.getWindow().getDecorView(), "完成") != null) press(picker.getWindow().getDecorView(), "完成");
        };
    }

    /** Every screen the activity started so far, in order (drains the record); the last of them. */
    protected static List<Intent> started(Activity from) {
        idle();
        List<Intent> out = new ArrayList<>();
        // This drains the record, so a later call returns only screens started after this one.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) out.add(i);
        return out;
    }

    protected static Intent lastStarted(Activity from) {
        List<Intent> all = started(from);
        // Returns null when nothing was started.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** A button (by its text) of a screen or popup, once enabled. */
    protected static void press(View root, String label) throws Exception {
        // Waits until a matching button is enabled.
        waitUntil(() -> button(root, label) != null);
        button(root, label).performClick();
        idle();
    }

    private static TextView button(View root, String label) {
        for (TextView b : all(root, TextView.class)) {
            // contentEquals compares styled text too. A disabled button with the same label is
            // skipped.
            if (label.contentEquals(b.getText()) && b.isEnabled()) return b;
        }
        return null;
    }

    /** In the colour picker on top: the wheel's centre at full brightness (white), then 确定. */
    protected static void pickWhite() throws Exception {
        View root = popup().getContentView();
        for (View v : all(root, View.class)) {
            if (v.getClass().getSimpleName().equals("ColorWheelView")) {
                // After this layout, the 240x240 wheel's centre is at (120, 120).
                v.layout(0, 0, 240, 240);
                touch(v, MotionEvent.ACTION_DOWN, 120);
            }
        }
        // 100 is full brightness, which turns the centre colour white.
        find(root, SeekBar.class).setProgress(100);
        press(root, "确定");
    }

    /** A finger dragging a view dx pixels to the right. */
    protected static void drag(View v, float dx) {
        touch(v, MotionEvent.ACTION_DOWN, 10);
        touch(v, MotionEvent.ACTION_MOVE, 10 + dx);
        touch(v, MotionEvent.ACTION_UP, 10 + dx);
        idle();
    }

    private static void touch(View v, int action, float x) {
        long t = SystemClock.uptimeMillis();
        // x is used for both coordinates, so a touch at 120 lands on (120, 120) and a drag moves
        // down by as much as it moves right.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, x, 0));
    }

    /** The view of a tab page (by its position, in whatever order the pager holds the pages); its slot list. */
    protected static View pageView(ViewPager pager, int position) {
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // Children are not kept in page order, and decor views such as a tab strip carry no
            // page. The position is read reflectively. The result is null when the pager has not
            // created that page, and page() then returns null too.
            if (!((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && (int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) return child;
        }
        return null;
    }

    protected static RecyclerView page(ViewPager pager, int position) {
        return find(pageView(pager, position), RecyclerView.class);
    }

    /** A finger on an item of a list. */
    protected static void tapSlot(RecyclerView list, int position) {
        // Rows are measured and laid out 1080 wide and at most 400 high. Only positions that fit
        // get a view holder, so any other position fails with a null holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** A w*h picture of one colour in the shared Pictures folder, where the picker lists it. */
    protected static File picture(String name, int w, int h, int color) throws Exception {
        File f = shared(Environment.DIRECTORY_PICTURES, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** An MP3 of the given seconds (MPEG-1 Layer III frames of 26.1 ms, each numbered in its first data bytes) in the shared Music folder. */
    protected static File mp3(String name, int seconds) throws Exception {
        File f = shared(Environment.DIRECTORY_MUSIC, name);
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x40;
        try (FileOutputStream out = new FileOutputStream(f)) {
            // Each frame is 1152 samples at 44100 Hz, about 26.1 ms. For example, 10 s gives
            // ceil(382.8) = 383 frames.
            for (int i = 0; i < Math.ceil(seconds * 44100.0 / 1152); i++) {
                // Frames are numbered big-endian in bytes 4 and 5. Past 65535 frames, about 28.5
                // minutes, the number wraps.
                frame[4] = (byte) (i >> 8);
                frame[5] = (byte) i;
                out.write(frame);
            }
        }
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return f;
    }

    /** A w*h video of the given seconds (a video track, and an AAC track if asked) in the shared Movies folder, as the media framework reads it. */
    protected static File video(String name, int w, int h, int seconds, boolean withAudio) throws Exception {
        File f = shared(Environment.DIRECTORY_MOVIES, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            // The content is never decoded. The file exists so the picker lists it. Tracks and
            // metadata are answered by path.
            out.write(new byte[4096]);
        }
        String path = f.getPath();
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
        ShadowMediaMetadataRetriever.addMetadata(path, METADATA_KEY_VIDEO_ROTATION, "0");
        // The video track is added before the audio track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createVideoFormat("video/avc", w, h), new byte[2048]);
        if (withAudio) {
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[1024]);
        }
        return f;
    }

    private static File shared(String folder, String name) {
        File dir = Environment.getExternalStoragePublicDirectory(folder);
        // mkdirs' result is ignored, because the folder may already exist.
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Lets the media player stand-in play this file. */
    protected static void playable(String path, int ms) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Whether the app's music player (MusicUtil) is playing this file now. */
    protected static boolean playing(String path) {
        // mList is the static list of MusicUtil instances, and each one holds its own player.
        for (Object util : ReflectionHelpers.<List<?>>getStaticField(MusicUtil.class, "mList")) {
            MediaPlayer player = field(util, "player");
            if (player != null && player.isPlaying() && DataSource.toDataSource(path).equals(shadowOf(player).getDataSource())) return true;
        }
        return false;
    }

    /** Runs the main looper task by task until done, reading the download dialog's "下载中 N%"; the highest N it showed. */
    protected static int topPercent(Dialog progress, Callable<Boolean> done) throws Exception {
        TextView label = find(progress.getWindow().getDecorView(), TextView.class);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int top = -1;
        // The timeout is 20 s of wall-clock time, because background threads run in real time.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // While the looper is idle, a short sleep lets the background download post its next
            // progress.
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            // Tasks run one at a time so every label text is read. Running them all at once with
            // idle() would show only the last one.
            looper.runOneTask();
            // Non-digits are stripped, so "42%" reads as 42. The result stays -1 if the label
            // never held a number.
            String n = String.valueOf(label.getText()).replaceAll("[^0-9]", "");
            if (!n.isEmpty()) top = Math.max(top, Integer.parseInt(n));
        }
        return top;
    }

    protected static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    /** The text a view shows; whether a view of the screen is visible. */
    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static boolean shown(Activity screen, int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    protected static <V extends View> V find(View v, Class<V> type) {
        List<V> found = all(v, type);
        return found.isEmpty() ? null : found.get(0);
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> List<V> all(View v, Class<V> type) {
        List<V> out = new ArrayList<>();
        // The root itself counts. The walk is depth-first in child order, so find returns the
        // first view met in that order.
        if (type.isInstance(v)) out.add((V) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
