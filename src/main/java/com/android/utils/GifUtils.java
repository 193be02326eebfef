/*
 * Shows GIFs in a GifImageView from a local cache folder, from assets, or after downloading them.
 * downloadGif reuses a file already in folder with the same name; otherwise it downloads the file
 * there with OkGo and displays it on success. setGifPathImage and setGifPathImageAssets decode
 * with GifDrawable and make the view visible. folder is static shared state and has to be set
 * through setFolder before any download.
 */
package com.android.utils;

import android.content.res.AssetManager;
import android.view.View;

import com.ralvarex.video.log.LogUtil;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifUtils {

    public static final String TAGLOG = "GifUtils";

    /**
     * Filled with url to downloaded path after each successful download; static, so it is shared
     * by all calls.
     */
    static Map<String,String> gifMap=new HashMap<>();
    /**
     * Concatenated directly with the file name, so it must end with a separator, as the strings
     * from getCacheDirectory do.
     */
    public static String folder;
    public static void setFolder(String catchfolder) {
        folder=catchfolder;
    }

    public static void downloadGif(final String url, final GifImageView mGifImageView) {

        if (url==null||url.length()==0){
            return;
        }
        // Only the last URL segment names the cached file: ".../a.gif" becomes "a.gif", so two
        // URLs ending in the same name share one file.
        String[] churl = url.split("/");
        String filename=churl[churl.length-1];
        File targetFolder=new File(folder  + filename);
        if (targetFolder.exists()){
            setGifPathImage(targetFolder.getPath(),mGifImageView);
            return;
        }


        final long startTime = System.currentTimeMillis();
        // Only success is handled here; on a failed download the view is left as it was.
        OkGo.<File>get(url).execute(new FileCallback(folder , filename){
            @Override
            public void onSuccess(Response<File> response) {
                String filepath = response.body().getPath();
                LogUtil.w(TAGLOG, System.currentTimeMillis() - startTime + " filepath " + filepath+"  "+url);

                gifMap.put(url,filepath);
                setGifPathImage(filepath,mGifImageView);

            }
        });
    }

    public static void setGifPathImage(String filepath,GifImageView mGifImageView) {
        LogUtil.w(TAGLOG, "filepath：  "+filepath);
        // If decoding fails the drawable stays null, and the view is still made visible with no
        // image.
        GifDrawable gifFromFile = null;
        try {
            gifFromFile = new GifDrawable(filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mGifImageView.setVisibility(View.VISIBLE);
        mGifImageView.setImageDrawable(gifFromFile);
    }

    public static void setGifPathImageAssets(AssetManager asset,String filepath,GifImageView mGifImageView) {
        LogUtil.w(TAGLOG, "filepath：  "+filepath);
        GifDrawable gifFromFile = null;
        try {
            gifFromFile = new GifDrawable(asset,filepath);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mGifImageView.setVisibility(View.VISIBLE);
        mGifImageView.setImageDrawable(gifFromFile);
    }
}
