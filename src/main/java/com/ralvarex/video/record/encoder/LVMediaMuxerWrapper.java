/*
 * Builds unique output file paths under the resource root's "output" folder, named from a
 * millisecond timestamp plus the given extension.
 */
package com.ralvarex.video.record.encoder;

import com.ralvarex.video.ZZGLRender;

import java.io.File;

/** 导出文件的输出路径，每次调用得到一个新文件名 */
public class LVMediaMuxerWrapper {
    private static long lastTime = 0;

    public static String getDivPath() {
        return newPath(".mp4");
    }

    public static String getJpgPath() {
        return newPath(".jpg");
    }

    public static String getGifPath() {
        return newPath(".gif");
    }

    private static synchronized String newPath(String ext) {
        File dir = new File(ZZGLRender._multiSceneRootROOT + "output");
        dir.mkdirs();
        // Forces strictly increasing stamps, so two calls in the same millisecond t get t and t+1.
        long time = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = time;
        return new File(dir, "JY_" + time + ext).getPath();
    }
}
