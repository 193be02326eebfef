package com.android.ralvarex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.android.bean.DesignBean;
import com.android.bean.ProductInfoBean;
import com.android.utils.GsonUtils;
import com.android.utils.PreferencesMgr;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Starts an export the way the editors' gotoRecordActivityTrue does and runs it to its end; reads the backend stand-in. */
public final class Exports {
    public static final String TOKEN = "seed-token-10001";
    public static final int UID = 10001;

    private Exports() {
    }

    /** A logged-in user, as LoginActivity leaves it (and cardinfo's is_vip). */
    public static void login(int isVip) {
        PreferencesMgr.setString("token", TOKEN);
        PreferencesMgr.setInt("uid", UID);
        PreferencesMgr.setBoolean("isLogin", true);
        PreferencesMgr.setInt("is_vip", isVip);
    }

    /** The template as the detail page has it: productinfo read with Gson. */
    public static ProductInfoBean product(int id) throws Exception {
        return GsonUtils.getGson().fromJson(post("productinfo", new JSONObject().put("id", id)).toString(), ProductInfoBean.class);
    }

    /** The record intent of an editor: free is the extra type=1 the text editors put for types 3 and 4. */
    public static Intent editorIntent(Class<? extends Activity> record, ProductInfoBean bean, boolean clearshuiying, boolean free) {
        ArrayList<DesignBean> data = new ArrayList<>();
        data.add(new DesignBean("文字", 1, "你好", "请输入", 12, 2, "text_0"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), record);
        if (free) {
            intent.putExtra("type", 1);
        }
        intent.putExtra("width", bean.getWidth());
        intent.putExtra("height", bean.getHeight());
        intent.putExtra("list_design_bean", (Serializable) data);
        intent.putExtra("personInfo", bean);
        intent.putExtra("clearshuiying", clearshuiying);
        intent.putExtra("BGMUSIC_SWITCH", (String) null);
        intent.putExtra("BGMUSIC_volume", 1f);
        return intent;
    }

    /** A finished export: the record screen, what its progress text showed, and the screen it started (or null). */
    public static final class Export {
        public Activity record;
        public final List<String> progress = new ArrayList<>();
        public Intent next;
    }

    public static Export run(Intent intent) throws Exception {
        Export e = new Export();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        e.record = Robolectric.buildActivity(type, intent).setup().get();
        TextView text = e.record.findViewById(R.id.progressText);
        AppTest.waitUntil(() -> {
            String shown = text.getText().toString();
            if (e.progress.isEmpty() || !e.progress.get(e.progress.size() - 1).equals(shown)) e.progress.add(shown);
            return shadowOf(e.record).peekNextStartedActivity() != null || e.record.isFinishing();
        });
        shadowOf(Looper.getMainLooper()).idle();
        e.next = shadowOf(e.record).getNextStartedActivity();
        return e;
    }

    public static int balance() throws Exception {
        return post("balance", auth()).getInt("balance");
    }

    public static JSONArray bill() throws Exception {
        return post("balancelog", auth()).getJSONArray("list");
    }

    private static JSONObject auth() throws Exception {
        return new JSONObject().put("token", TOKEN).put("uid", String.valueOf(UID));
    }

    private static JSONObject post(String path, JSONObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("okgo.baseUrl") + "/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream o = c.getOutputStream()) {
            o.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
