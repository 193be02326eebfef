/*
 * Returns a new Gson on every call; synchronized locks on the class, but each caller still gets
 * its own instance.
 */
package com.android.utils;

import com.google.gson.Gson;

public class GsonUtils {

    public synchronized static Gson getGson() {
        return new Gson();
    }

}
