package com.android.ralvarex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.widget.CustomTabLayout;
import com.lzy.okgo.OkGo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Dispatcher;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/** What the tests read off the screen, and the gestures they make. */
public final class UiHelp {
    private UiHelp() {
    }

    public static List<String> titles(CustomTabLayout tab) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < tab.getTabCount(); i++) l.add(tab.getTitleView(i).getText().toString());
        return l;
    }

    /** The first RecyclerView under v, depth first. */
    public static RecyclerView list(View v) {
        // A RecyclerView is returned as it is, so lists nested inside it are never reached.
        if (v instanceof RecyclerView) return (RecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = list(((ViewGroup) v).getChildAt(i));
                if (r != null) return r;
            }
        }
        return null;
    }

    /** The texts of the views with this id in the list's shown items, in child order. */
    public static List<String> texts(RecyclerView list, int id) {
        List<String> l = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(id);
            if (t != null) l.add(t.getText().toString());
        }
        return l;
    }

    /** The shown view whose text is exactly this, or null. */
    public static View withText(View v, String text) {
        // An INVISIBLE or GONE view hides its whole subtree from the search.
        if (v.getVisibility() != View.VISIBLE) return null;
        // contentEquals compares characters with any CharSequence, so spanned text matches too.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View r = withText(((ViewGroup) v).getChildAt(i), text);
                if (r != null) return r;
            }
        }
        return null;
    }

    /** A finger drag over v's middle by dy pixels (down: positive), then lifted. */
    public static void drag(View v, float dy) {
        drag(v, v.getHeight() / 2f, dy);
    }

    /** The same, with the finger put down at height y in v. */
    public static void drag(View v, float y, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 10 ms apart, each a tenth of dy (dy 300 gives 30 px a step), then the lift 20
        // ms after the last move.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        // Runs what the gesture posted, such as scroll or fling callbacks, before the caller
        // looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The stand-in's answer to a call for user 10001 with this token, read past the app. */
    public static JSONObject standIn(String url, String token) throws Exception {
        // The token goes into the JSON unescaped, so it must not contain quotes.
        String body = "{\"token\":\"" + token + "\",\"uid\":\"10001\"}";
        Request r = new Request.Builder().url(OkGo.resolve(url))
                .post(RequestBody.create(MediaType.get("application/json"), body)).build();
        // Runs synchronously on the test thread, outside the app's callbacks.
        return new JSONObject(OkGo.getInstance().getOkHttpClient().newCall(r).execute().body().string());
    }

    /** Waits until no request is under way and every answer has been handed to the app. */
    public static void networkIdle() throws Exception {
        Dispatcher d = OkGo.getInstance().getOkHttpClient().dispatcher();
        // Both counts must be zero, because a queued call is not yet running.
        AppTest.waitUntil(() -> d.runningCallsCount() == 0 && d.queuedCallsCount() == 0);
        // The callbacks of finished calls are posted to the main looper, so it is idled after the
        // network goes quiet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks v and lets the main looper run, as between two taps (ButterKnife debounces taps until then). */
    public static void tap(View v) {
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
