package com.android.ralvarex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.backend.BackendServer;
import com.ralvarex.video.record.file.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import butterknife.internal.DebouncingOnClickListener;

/** Base of the app's tests: the backend stand-in on loopback, with OkGo pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    @Before
    public void startBackend() {
        int port = BackendServer.start();
        BackendServer.reset();
        System.setProperty("okgo.baseUrl", "http://127.0.0.1:" + port);
    }

    /**
     * ButterKnife's click debounce is a static flag re-armed by a main-looper post. Robolectric drops that post when
     * a test ends right after a bound click, which would leave every bound click of the later tests dead.
     */
    @Before
    public void rearmBoundClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Runs the main looper until the condition holds, as the app's callbacks arrive from the network. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Waits until the JSON file the editors write from a thread of their own is saved whole and the test sees it so. */
    public static JSONObject savedJson(String path, Predicate<String> saved) throws Exception {
        JSONObject[] json = new JSONObject[1];
        waitUntil(() -> {
            String text = FileUtil.readSDFile(path);
            try {
                json[0] = saved.test(text) ? new JSONObject(text) : null;
            } catch (JSONException e) {
                json[0] = null;                                     // read while it was being written
            }
            return json[0] != null;
        });
        return json[0];
    }
}
