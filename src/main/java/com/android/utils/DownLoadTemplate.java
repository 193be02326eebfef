/*
 * Downloads a template zip, unpacks it into the engine's scene or template root, and records it in
 * the scene database, reporting the outcome through DownLoadTemplateCallback. downZip starts the
 * download, and its FileCallback does the install work once the file arrives. A product without a
 * group name becomes one scene row. A group product has its group JSON read through getString,
 * which adds one row per installed scene plus one group row. Both paths refuse products whose
 * minimum version is above the engine version, and the passed progress dialog is dismissed before
 * each return.
 */
package com.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.android.bean.ProductInfoBean;
import com.android.ralvarex.R;
import com.ralvarex.video.ZZGLRender;
import com.ralvarex.video.log.LogUtil;
import com.ralvarex.video.nativejni.VideoNative;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class DownLoadTemplate {

    /**
     * mId becomes the sId of the single scene row or of the group row, while scene rows inside a
     * group take their sId from the group JSON. The callback may be null, in which case only the
     * dialog and progress display are updated.
     */
    public static void downZip(ProductInfoBean mProductInfoBean, Activity activity, SceneDao mSceneDao, int mId, Dialog progressDialog, DownLoadTemplateCallback callback) {
        LocalTemplateManager.checkRes(activity);
        // No target folder or file name is given to FileCallback, so the library chooses where the
        // zip is saved, and response.body() is that saved file.
        OkGo.<File>get(mProductInfoBean.getZip()).execute(new FileCallback() {
            @Override
            public void onSuccess(Response<File> response) {
                // Progress display is reset as soon as the download completes, before extraction
                // starts.
                UIUtils.setProgress(0);

                // A null group name or the literal "无" marks a single-scene package; any other
                // value is used as the file name of the group JSON inside the unzipped folder.
                if (mProductInfoBean.getGroupName() == null || mProductInfoBean.getGroupName().equals("无")) {
                    //单场景包下载逻辑
                    Zip.Ectract(activity, response.body().getPath(), ZZGLRender.MultiSceneSceneROOT);
                    // 多场景场景文件夹 插入数据库逻辑， 没有模板 只有一个场景

                    String[] churl = mProductInfoBean.getZip().split("/");
                    // The folder name comes from the last URL segment: for a zip at ".../abc.zip",
                    // folderPath is "abc.zip", fmStrings is {"abc", "zip"} and folderName is
                    // "abc", which has to match the folder the zip unpacks to.
                    String folderPath = churl[churl.length - 1];
                    String[] fmStrings = folderPath.split("\\.");
                    // This exit only dismisses the dialog; no callback is called here.
                    if (fmStrings.length <= 0) {
                        progressDialog.dismiss();
                        return;
                    }


                    String folderName = fmStrings[0];
                    try {
                        //                    校验适配
                        double versionGap = Float.valueOf(mProductInfoBean.getMin_version()) - VideoNative.getEngineVersion();
                        // Version gate: min_version is parsed as a float and the engine version is
                        // subtracted, so 2.1 against 2.0 gives about 0.1, above the 0.0001
                        // tolerance, and the user is told to update, fail is reported and no row
                        // is written. A min_version that cannot be parsed throws, is only printed,
                        // and installation goes on.
                        if (versionGap > 0.0001) {
                            new AlertDialog.Builder(activity)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setTitle("提示")
                                    .setMessage("你当前App版本过低，无法支持此模板，请前往应用市场更新最新版本App！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            if (callback != null) {
                                callback.fail();
                            }
                            progressDialog.dismiss();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                    // Paths are stored with the literal "$(multiSceneSceneROOT)" prefix rather
                    // than an absolute path, e.g. "$(multiSceneSceneROOT)/abc/abc.json" and
                    // "$(multiSceneSceneROOT)/abc/". sourceType is fixed at 8, and the preview
                    // video fills both preview columns. Values follow the column list, so width,
                    // sourceType and height sit in positions four to six.
                    mSceneDao.getWritableDatabase().execSQL("insert into signSceneTable (sId, scenePlistPath, sceneResourceFolderPath, width, sourceType, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, frame_rate, fpsLength) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                            String.valueOf(mId),
                            "$(multiSceneSceneROOT)" + File.separator + folderName + File.separator + folderName + ".json",
                            "$(multiSceneSceneROOT)" + File.separator + folderName + File.separator,
                            mProductInfoBean.getWidth(),
                            8,
                            mProductInfoBean.getHeight(),
                            mProductInfoBean.getName(),
                            mProductInfoBean.getCover(),
                            mProductInfoBean.getPreviewVideo(),
                            mProductInfoBean.getPreviewVideo(),
                            mProductInfoBean.getFrameRate(),
                            mProductInfoBean.getTotalFrames()});


                    // success is reported only after the row insert has returned.
                    if (callback != null) {
                        callback.success();
                    }


                } else {
                    //                多场景场景文件夹 插入数据库逻辑

                    Zip.Ectract(activity, response.body().getPath(), ZZGLRender.MultiSceneTemplateROOT);
                    String[] churl = mProductInfoBean.getZip().split("/");
                    String folderPath = churl[churl.length - 1];
                    // The same name derivation, splitting off ".zip" instead: ".../abc.zip" yields
                    // "abc".
                    folderPath = folderPath.split(".zip")[0];
                    try {
                        //                    校验适配
                        double versionGap = Float.valueOf(mProductInfoBean.getMin_version()) - VideoNative.getEngineVersion();
                        // Same gate as the single-scene branch; a rejection happens before any
                        // file is read or row written.
                        if (versionGap > 0.0001F) {
                            new AlertDialog.Builder(activity)
                                    .setIcon(R.mipmap.ic_launcher)
                                    .setTitle("提示")
                                    .setMessage("你当前App版本过低，无法支持此模板，请前往应用市场更新最新版本App！")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .create()
                                    .show();
                            if (callback != null) {
                                callback.fail();
                            }
                            progressDialog.dismiss();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // The group JSON is read from
                        // <MultiSceneTemplateROOT>/<folderPath>/<groupName> and decoded as UTF-8
                        // by getString.
                        File groupSql = new File(ZZGLRender.MultiSceneTemplateROOT + File.separator + folderPath + File.separator + mProductInfoBean.getGroupName());
                        FileInputStream is = new FileInputStream(groupSql);
                        JSONObject jsonObject = new JSONObject(getString(is));
                        // The "scene" array is kept verbatim for the group row, while
                        // installInfo.installScenes drives the per-scene inserts below.
                        JSONArray jsonArray = jsonObject.getJSONArray("scene");
                        JSONArray installScenes = jsonObject.optJSONObject("installInfo").optJSONArray("installScenes");
                        for (int i = 0; i < installScenes.length(); i++) {
                            JSONObject scene = installScenes.optJSONObject(i);
                            String scenePlistPath = scene.optString("scenePlistPath");
                            // Unlike the opt* reads, which fall back to "" or 0, getString throws
                            // when videoPreviewUrl is absent, so such a scene ends the install
                            // through the catch below.
                            String videoPreviewUrl = scene.getString("videoPreviewUrl");
                            int fpsLength = scene.optInt("fpsLength");
                            int sourceType = scene.optInt("sourceType");
                            String sceneName = scene.optString("cName");
                            String sceneResourceFolderPath = scene.optString("sceneResourceFolderPath");

                            //                插入场景数据

                            String sceneThumbnailPath = scene.optString("sceneThumbnailPath");
                            String youtubePreviewUrl = scene.optString("youtubePreviewUrl");
                            String sId = scene.optString("sId");
                            // A scene without wechartTempletInfo yields null here and throws on
                            // the next line, which also ends up in the catch.
                            JSONObject wechartTempletInfo = scene.optJSONObject("wechartTempletInfo");
                            String mediaSize = wechartTempletInfo.optString("mediaSize");
                            int frameRate = wechartTempletInfo.optInt("videoFrameRate");
                            // mediaSize holds "width,height": "1080,1920" gives width 1080 and
                            // height 1920. A value without a comma or with non-numeric parts
                            // throws and ends the install.
                            mSceneDao.getWritableDatabase().execSQL("insert into signSceneTable (sId, scenePlistPath, sceneResourceFolderPath, width, sourceType, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, frame_rate, fpsLength) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                    sId,
                                    scenePlistPath, sceneResourceFolderPath,
                                    Integer.valueOf(mediaSize.split(",")[0]),
                                    sourceType,
                                    Integer.valueOf(mediaSize.split(",")[1]),
                                    sceneName,
                                    sceneThumbnailPath,
                                    videoPreviewUrl,
                                    youtubePreviewUrl,
                                    frameRate,
                                    fpsLength});
                        }

                        // The group row is written after all scene rows, with the group JSON as
                        // its plist path, e.g. "$(MultiSceneTemplateROOT)/abc/<groupName>", and
                        // the raw scene array as text in the scene column.
                        mSceneDao.getWritableDatabase().execSQL("insert into sceneGroupTempletTable (sId, scenePlistPath, sceneResourceFolderPath, width, height, sceneName, sceneThumbnailPath, videoPreviewUrl, youtubePreviewUrl, scene, frame_rate, fpsLength) values(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[]{
                                String.valueOf(mId),
                                "$(MultiSceneTemplateROOT)" + File.separator + folderPath + File.separator + mProductInfoBean.getGroupName(),
                                "$(MultiSceneTemplateROOT)" + File.separator + folderPath + File.separator,
                                mProductInfoBean.getWidth(),
                                mProductInfoBean.getHeight(),
                                mProductInfoBean.getName(),
                                mProductInfoBean.getCover(),
                                mProductInfoBean.getPreviewVideo(),
                                mProductInfoBean.getPreviewVideo(),
                                jsonArray.toString(),
                                mProductInfoBean.getFrameRate(),
                                mProductInfoBean.getTotalFrames()});
                    } catch (Exception e) {
                        // Any failure while reading, parsing or inserting lands here: it is logged
                        // with the folder name, fail is reported, the dialog is dismissed and
                        // success is skipped.
                        LogUtil.w("VideoEngine_android", " install sql file : folderPath  " + folderPath);
                        e.printStackTrace();
                        if (callback != null) {
                            callback.fail();
                        }
                        progressDialog.dismiss();
                        return;
                    }


                    if (callback != null) {
                        callback.success();
                    }

                }


                // Reached after either branch completes normally; the early exits dismiss the
                // dialog themselves.
                progressDialog.dismiss();


            }

            @Override
            public void onError(Response<File> response) {
                // Download failure: the dialog is dismissed, progress reset, a toast shown and
                // fail reported, and no extraction or database work runs.
                super.onError(response);
                progressDialog.dismiss();
                UIUtils.setProgress(0);

                ToastUtils.showToast(activity, "文件下载失败");
                if (callback != null) {
                    callback.fail();
                }
            }

            @Override
            public void downloadProgress(Progress progress) {
                super.downloadProgress(progress);
                LogUtil.w("downloadProgress " + progress.fraction);
                // fraction runs from 0 to 1, so 0.375 becomes 37 after the int cast truncates.
                UIUtils.setProgress((int) (100 * progress.fraction));
            }
        });

    }


    /**
     * success is called after the rows are written; fail is called on a version rejection, an
     * install error or a download error. Both are invoked from the download callback.
     */
    public interface DownLoadTemplateCallback {
        void success();

        void fail();
    }

    /**
     * Reads the stream line by line as UTF-8 and joins the lines with "\n", so any non-empty
     * result ends in a newline and CRLF endings become LF. An IOException is printed and the text
     * read so far is returned.
     */
    public static String getString(InputStream inputStream) {
        InputStreamReader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        BufferedReader reader = new BufferedReader(inputStreamReader);
        StringBuilder sb = new StringBuilder("");
        String line;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }


}
