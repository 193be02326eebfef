/*
 * Wraps android.util.Log so that every call is dropped while isONLINE is true; the single-argument
 * forms log under the shared TAG and the two-argument forms under the caller's tag.
 */
package com.ralvarex.video.log;

import android.util.Log;

/**
 * 打印日志工具类
 * 统一实现日志打印,同时在发布时可以统一隐藏所有Log信息
 */
public class LogUtil {

    public static final String TAG = "VideoEngine_android";

    /**
     * Defaults to true, so nothing is logged until it is set to false.
     */
    public static boolean isONLINE = true;
    
    public static void v(String tag, String msg) {
        if(isONLINE){
            return;
        }
        Log.v(tag, msg); 
    }
    
    public static void e(String tag, String msg) {
        if(isONLINE){
            return;
        }
        Log.e(tag, msg); 
    }
    
    public static void d(String tag, String msg) {
        if(isONLINE){
            return;
        }
        Log.d(tag, msg); 
    }

    public static void i(String tag, String msg) {
        if(isONLINE){
            return;
        }
        Log.i(tag, msg); 
    }

    public static void w(String tag, String msg) {
        if(isONLINE){
            return;
        }
        Log.w(tag, msg); 
    }
    
    public static void e(String tag, String msg ,Exception e) {
        if(isONLINE){
            return;
        }
        Log.e(tag, "prepare:", e); 
    }

    public static void w(String msg) {
        if(isONLINE){
            return;
        }
        Log.w(TAG, msg); 
    }

    public static void i(String msg) {
        if(isONLINE){
            return;
        }
        Log.i(TAG, msg); 
    }
    
    public static void d(String msg) {
        if(isONLINE){
            return;
        }
        Log.d(TAG, msg); 
    }
    
    public static void e(String msg) {
        if(isONLINE){
            return;
        }
        Log.e(TAG, msg); 
    }
    
    public static void v(String msg) {
        if(isONLINE){
            return;
        }
        Log.v(TAG, msg); 
    }

    public static void e(String msg ,Exception e) {
        if(isONLINE){
            return;
        }
        Log.e(TAG, "prepare:", e); 
    }
    
}
