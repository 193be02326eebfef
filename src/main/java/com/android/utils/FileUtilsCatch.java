/*
 * Resolves and creates app directories for cached files, preferring an app-specific folder on
 * external storage. getCacheDirectory first tries "<external files>/data/jy/<type>/". Only when
 * that area is unavailable does it fall back to getExternalCacheDirectory and then
 * getInternalCacheDirectory. Its string result ends with a separator so callers can append file
 * names directly, which clearCacheFile does to delete a file from the root.
 */
package com.android.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.ralvarex.video.log.LogUtil;
import java.io.File;

public class FileUtilsCatch {

    /**
     * 根据目录的类型，获取app中的内部和外部存储中对应目录的目录路径
     */
    public static String getCacheDirectory(Context context, String type) {
        String appCacheDir = null;
        File externalFilesDir = null;

        // getExternalFilesDir returns null when shared storage is unavailable, and that null
        // selects the fallback chain further down.
        externalFilesDir = context.getExternalFilesDir("data");

        if (externalFilesDir != null) {
            appCacheDir = externalFilesDir.getAbsolutePath()+ File.separator + "jy" + File.separator;

            // A null type returns ".../data/jy/" without creating it, while an empty type
            // continues below and yields the same path after ensuring it exists.
            if (null == type) {
                return appCacheDir;
            }
            File file = new File(appCacheDir + type);
            if (!file.exists()) {
                file.mkdirs();
            }
            // For type "gif" the result is ".../data/jy/gif/".
            return file.getPath() + File.separator;
        }


        // 获取外存目录
        File externalCacheDirectory = getExternalCacheDirectory(context, type);
        // 判断外存的目录是否存在，存在则直接返回外存目录
        if (null != externalCacheDirectory) {
            appCacheDir = externalCacheDirectory.getPath() + File.separator;
        } else {
            // 若外存目录不存在，则获取内存存储的目录
            appCacheDir = getInternalCacheDirectory(context, type).getPath() + File.separator;
        }
        File file = new File(appCacheDir);
        // A failed mkdirs is only logged; the path is returned regardless.
        if (!file.exists() && !file.mkdirs()) {
            LogUtil.e("FileUtils", "getCacheDirectory fail ,the reason is make directory fail !");
        }
        LogUtil.d("FileUtil","appCacheDir==="+appCacheDir);
        return appCacheDir;
    }

    /**
     * 获取APP外存目录
     *
     * @param type    如果获取根目录则为null
     */
    public static File getExternalCacheDirectory(Context context, String type) {
        File appCacheDir = null;
        // 判断sd卡正常挂载并且拥有权限的前提下，获取外存路径
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // An empty type selects the app's external cache dir; otherwise the external files
            // subdirectory named by type is used.
            if (TextUtils.isEmpty(type)) {
                appCacheDir = context.getExternalCacheDir();
            } else {
                appCacheDir = context.getExternalFilesDir(type);
            }
            if (null == appCacheDir) {
                // The manual fallback is "Android/data/<package>/cache/<type>" under the storage
                // root; with an empty type it ends at ".../cache/".
                appCacheDir = new File(Environment.getExternalStorageDirectory(), "Android/data/" + context.getPackageName() + "/cache/" + type);
            }
            if (null == appCacheDir) {
                LogUtil.e("FileUtils", "getExternalDirectory fail ,the reason is sdCard unknown exception !");
            } else {
                if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
                    LogUtil.e("FileUtils", "getExternalDirectory fail ,the reason is make directory fail !");
                }
            }
        } else {
            LogUtil.e("FileUtils", "getExternalDirectory fail ,the reason is sdCard nonexistence or sdCard mount fail !");
        }
        return appCacheDir;
    }

    /**
     * 获取APP内存存储的目录
     *
     * @param type    如果获取根目录则为null
     */
    public static File getInternalCacheDirectory(Context context, String type) {
        File appCacheDir = null;
        // An empty type gives the internal cache dir; otherwise a subdirectory of the files dir
        // named by type.
        if (TextUtils.isEmpty(type)) {
            appCacheDir = context.getCacheDir();
        } else {
            appCacheDir = new File(context.getFilesDir(), type);
        }
        if (!appCacheDir.exists() && !appCacheDir.mkdirs()) {
            LogUtil.e("FileUtils", "getInternalDirectory fail ,the reason is make directory fail !");
        }
        return appCacheDir;
    }

    /*
    清除缓存文件
     */
    public static void clearCacheFile(Context context,String filename){
        // An empty type resolves to the root, so in the primary case filename "a.tmp" deletes
        // ".../data/jy/a.tmp"; a missing file is ignored.
        String cacheCatchPath = getCacheDirectory(context, "");
        File mTempFile=new File(cacheCatchPath+filename);
        if (mTempFile.exists()){
            mTempFile.delete();
        }

    }

}
