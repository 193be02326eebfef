/*
 * Builds the JSON body shared by POST requests: an os field, an osv field from
 * DeviceUtils.getVersionName, and a device id that depends on stored privacy consent, followed by
 * the caller's own parameters. Because it reads PreferencesMgr, PreferencesMgr.init must have run
 * first.
 */
package com.android.utils;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class NetworkOper {

    /**
     * 所有 POST 请求的 JSON body：公共参数 os、osv、device_id，加上调用方的参数（调用方给的同名参数优先）
     */
    public static String buildQueryParam(Context context, Map<String, ?> params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("os", "1");
            jsonObject.put("osv", DeviceUtils.getVersionName(context));
            if (PreferencesMgr.getBoolean("is_privacy_agree", false)) {
                jsonObject.put("device_id", DeviceUtils.getImei(context));
            } else {
                // Until is_privacy_agree is stored as true, the device id is sent as "0" instead
                // of the value of DeviceUtils.getImei.
                jsonObject.put("device_id", "0");
            }
            if (params != null) {
                for (Map.Entry<String, ?> entry : params.entrySet()) {
                    // Caller entries are put after the common fields, so a caller key such as os
                    // overwrites them; wrap turns maps, collections and arrays into JSON values.
                    jsonObject.put(entry.getKey(), JSONObject.wrap(entry.getValue()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }
}
