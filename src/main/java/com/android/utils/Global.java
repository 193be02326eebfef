/*
 * Holds one app-wide Context in a static field for code that has no Context passed in, with lint's
 * static-field-leak warning suppressed.
 */
package com.android.utils;

import android.annotation.SuppressLint;
import android.content.Context;

public class Global {

    @SuppressLint("StaticFieldLeak")
    public static Context sContext;

}
