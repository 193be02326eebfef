package com.android.ui;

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
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.ralvarex.MainActivity;
import com.android.ralvarex.R;
import com.android.ralvarex.AppTest;
import com.android.utils.PreferencesMgr;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.BaseDialog;
import com.luck.picture.lib.PicturePickerActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.ralvarex.video.ZZGLRender;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/**
 * What the home-tile editors' tests share: the home screen as a user has it, the GL thread's frames, the
 * DialogX dialogs, and the screens an editor starts for a result run by their own code (the picker, the trimmer, ...).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class HomeEditorRun extends AppTest {

    public interface Step<T> {
        void run(T t) throws Exception;
    }

    /** The home screen (privacy agreed, storage granted, configure and built-in templates in), a tap on a tile, and the editor it opens. */
    protected static <T extends Activity> T openFromHome(int tile, Class<T> editor) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog privacy = ShadowDialog.getLatestDialog();
        if (privacy != null && privacy.isShowing()) privacy.findViewById(R.id.confirm).performClick();
        waitUntil(() -> PreferencesMgr.getInt("xiuchangid", 0) != 0 && new File(ZZGLRender.morenFilePath).exists());
        home.findViewById(tile).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(editor, intent).setup().get();
        idle();
        return screen;
    }

    /** Logs in the way LoginActivity leaves it. */
    protected static void loggedIn(int uid, String token, boolean vip) {
        PreferencesMgr.setString("token", token);
        PreferencesMgr.setInt("uid", uid);
        PreferencesMgr.setBoolean("isLogin", true);
        PreferencesMgr.setInt("is_vip", vip ? 1 : 0);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The GL thread: the surface, then n frames, each as GLSurfaceView's thread would draw it. */
    protected static void frames(ZZGLRender render, int n) {
        render.onSurfaceChanged(null, 720, 1280);
        for (int i = 0; i < n; i++) {
            render.onDrawFrame(null);
            idle();
        }
    }

    /** The DialogX message dialog on top. */
    protected static MessageDialog messageDialog() throws Exception {
        waitUntil(() -> top() != null && top().getDialogImpl() != null);
        return top();
    }

    /** The DialogX message dialog on top now, or null. */
    protected static MessageDialog top() {
        List<BaseDialog> list = BaseDialog.getRunningDialogList();
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i) instanceof MessageDialog) return (MessageDialog) list.get(i);
        }
        return null;
    }

    protected static void ok(MessageDialog dialog) {
        dialog.getDialogImpl().btnSelectPositive.performClick();
        idle();
    }

    /**
     * The screen the editor started for a result, run by its own code with the step; its answer goes back to the editor.
     */
    protected static <A extends Activity> A answer(Activity from, Class<A> screen, Step<A> step) throws Exception {
        idle();
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertNotNull("nothing started for a result", started);
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        A a = Robolectric.buildActivity(screen, started.intent).setup().get();
        step.run(a);
        waitUntil(a::isFinishing);
        shadowOf(from).receiveResult(started.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
        return a;
    }

    /** In the picker: taps the files (by name) and, unless a single tap closes it, its 完成 button. */
    protected static Step<PicturePickerActivity> tap(String... names) {
        return picker -> {
            GridView grid = find(picker.getWindow().getDecorView(), GridView.class);
            waitUntil(() -> grid.getAdapter().getCount() > 0);
            for (String name : names) {
                int at = -1;
                for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                    if (((LocalMedia) grid.getAdapter().getItem(i)).getPath().endsWith("/" + name)) at = i;
                }
                assertTrue(name + " not listed", at >= 0);
                grid.performItemClick(null, at, at);
            }
            if (!picker.isFinishing()) {
                for (Button b : all(picker.getWindow().getDecorView(), Button.class)) {
                    if ("完成".contentEquals(b.getText())) b.performClick();
                }
            }
        };
    }

    /** A w*h picture of one colour in the shared Pictures folder, where the picker lists it. */
    protected static File picture(String name, int w, int h, int color) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        File f = new File(dir, name);
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(b).drawColor(color);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** The view of a tab page of the editor's pager (by the page's position, whatever order the pager holds them in). */
    protected static View pageView(ViewPager pager, int position) {
        idle();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child.getLayoutParams() instanceof ViewPager.LayoutParams
                    && !((ViewPager.LayoutParams) child.getLayoutParams()).isDecor
                    && (int) ReflectionHelpers.getField(child.getLayoutParams(), "position") == position) return child;
        }
        return null;
    }

    /** The slot list shown on a tab page. */
    protected static RecyclerView page(ViewPager pager, int position) {
        return find(pageView(pager, position), RecyclerView.class);
    }

    /** Taps a slot of a list, as a finger on its item. */
    protected static void tapSlot(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Every screen the activity started so far, in order (drains the record). */
    protected static List<Intent> started(Activity from) {
        idle();
        List<Intent> out = new java.util.ArrayList<>();
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) out.add(i);
        return out;
    }

    protected static Intent lastStarted(Activity from) {
        List<Intent> all = started(from);
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** A button of a screen, by its text, once enabled. */
    protected static void press(Activity screen, String label) throws Exception {
        press(screen.getWindow().getDecorView(), label);
    }

    protected static void press(View root, String label) throws Exception {
        waitUntil(() -> button(root, label) != null);
        button(root, label).performClick();
        idle();
    }

    private static TextView button(View root, String label) {
        for (TextView b : all(root, TextView.class)) {
            if (label.contentEquals(b.getText()) && b.isEnabled()) return b;
        }
        return null;
    }

    /** In the colour picker on top: the wheel's centre at full brightness (white), then 确定. */
    protected static void pickWhite() throws Exception {
        View root = popup().getContentView();
        for (View v : all(root, View.class)) {
            if (v.getClass().getSimpleName().equals("ColorWheelView")) {
                v.layout(0, 0, 240, 240);
                long t = android.os.SystemClock.uptimeMillis();
                v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 120, 120, 0));
            }
        }
        find(root, SeekBar.class).setProgress(100);
        press(root, "确定");
    }

    /** What the renderer was handed by the last play: the userMediaMap of its user config. */
    protected static org.json.JSONObject userMedia(ZZGLRender render) throws Exception {
        String config = field(render, "userConfig");
        assertNotNull("nothing handed to the renderer", config);
        return new org.json.JSONObject(config).getJSONObject("userMediaMap");
    }

    /** An MP3 of the given seconds (MPEG-1 Layer III frames, 128 kbps, 44.1 kHz) in the shared Music folder. */
    protected static File mp3(String name, int seconds) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC);
        dir.mkdirs();
        File f = new File(dir, name);
        int frames = (int) Math.ceil(seconds * 44100.0 / 1152);
        byte[] frame = new byte[417];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0x40;
        try (FileOutputStream out = new FileOutputStream(f)) {
            for (int i = 0; i < frames; i++) out.write(frame);
        }
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(f.getAbsolutePath(),
                android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        return f;
    }

    /** A video (w*h, seconds; a video track, and an AAC audio track if asked) in the shared Movies folder, as the media framework reads it. */
    protected static File video(String name, int w, int h, int seconds, boolean withAudio) throws Exception {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[4096]);
        }
        String path = f.getAbsolutePath();
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(w));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(h));
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(path, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0");
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(path);
        org.robolectric.shadows.ShadowMediaExtractor.addTrack(source, android.media.MediaFormat.createVideoFormat("video/avc", w, h), new byte[2048]);
        if (withAudio) {
            org.robolectric.shadows.ShadowMediaExtractor.addTrack(source, android.media.MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[1024]);
        }
        return f;
    }

    /**
     * Runs the main looper task by task until done, reading the download dialog's "下载中 N%" after each;
     * returns the highest percentage it showed.
     */
    protected static int topPercent(Dialog progress, java.util.concurrent.Callable<Boolean> done) throws Exception {
        TextView label = find(progress.getWindow().getDecorView(), TextView.class);
        org.robolectric.shadows.ShadowLooper looper = shadowOf(Looper.getMainLooper());
        int top = -1;
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (looper.isIdle()) {
                Thread.sleep(5);
                continue;
            }
            looper.runOneTask();
            String t = String.valueOf(label.getText()).replaceAll("[^0-9]", "");
            if (!t.isEmpty()) top = Math.max(top, Integer.parseInt(t));
        }
        return top;
    }

    /** Lets the media player stand-in play this file. */
    protected static void playable(String path, int ms) {
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(path),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(ms, 0));
    }

    /** Whether the app's music player (MusicUtil) is playing this file now. */
    protected static boolean playing(String path) {
        List<?> players = ReflectionHelpers.getStaticField(com.ralvarex.video.music.MusicUtil.class, "mList");
        for (Object util : players) {
            android.media.MediaPlayer player = ReflectionHelpers.getField(util, "player");
            if (player != null && player.isPlaying()
                    && org.robolectric.shadows.util.DataSource.toDataSource(path).equals(shadowOf(player).getDataSource())) {
                return true;
            }
        }
        return false;
    }

    protected static android.widget.PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Drags a view horizontally by dx pixels, as a finger would. */
    protected static void drag(View v, float dx) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_UP, 10 + dx, 10, 0));
        idle();
    }

    protected static <T> T field(Object o, String name) {
        return ReflectionHelpers.getField(o, name);
    }

    protected static void after(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static TextView text(View root, int id) {
        return root.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> V find(View v, Class<V> type) {
        if (type.isInstance(v)) return (V) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                V found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    protected static <V extends View> List<V> all(View v, Class<V> type) {
        List<V> out = new java.util.ArrayList<>();
        if (type.isInstance(v)) out.add((V) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(all(((ViewGroup) v).getChildAt(i), type));
        }
        return out;
    }
}
