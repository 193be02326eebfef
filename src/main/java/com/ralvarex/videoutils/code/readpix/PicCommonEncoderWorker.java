/*
 * Saves the first frame taken from an EncodeBridge as a JPEG at config.filePath, then drains and
 * recycles the rest. setUp checks the config, asks the bridge for RGBA and sizes frameData. run
 * reports START_STATUS_OK or START_STATUS_FAIL, runs doEncode, and then sets isEnd. doEncode stops
 * after fpsTotle frames, on interruption, or when no frame is waiting after setEndUse(true).
 * scaleBitmap, convert and getImageData transform bitmaps but are not called from doEncode.
 */
package com.ralvarex.videoutils.code.readpix;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import com.ralvarex.videoutils.EncoderUtils;
import com.ralvarex.videoutils.code.AbstractWorker;
import com.ralvarex.videoutils.code.Bridge;
import com.ralvarex.videoutils.code.VideoConfig;

import java.io.FileOutputStream;

/**
 * 将收到的第一帧数据保存为JPEG图片
 */
public class PicCommonEncoderWorker extends AbstractWorker {

    private static final String TAG = "GifCommonEncoderWorker";
    private static final boolean VERBOSE = false;

    private int mVideoColorFormat;
    private boolean useSofeEncode = false;
    private final VideoConfig config;
    private final Bridge.EncodeBridge encodeBridge;
    private int trackIndex = 0;
    private boolean isUserRgbToYuv = false;
    private byte[] frameData;
    /**
     * The number of received frames after which doEncode stops.
     */
    private int fpsTotle=0;
    boolean isEnd=false;
    private boolean isUseEnd=false;
    private int count=0;

    public PicCommonEncoderWorker(VideoConfig config, Bridge.EncodeBridge bridge, int total) {
        super("PicCommonEncoderWorker");
        this.config = config;
        this.encodeBridge = bridge;
        this.fpsTotle=total;
    }
    @Override
    public boolean setUp() {
        if (config == null) {
            return false;
        }
        Log.d("EncodeParam", "width * height = " + config.videoOutputWith + " * " + config.videoOutputHeight + " ,videoFrameRate:" + config.videoFrameRate + " ,iFrameInterval:" + config.videoIFrameInterval);
        mVideoColorFormat = chooseVideoEncoder();
        useSofeEncode = true;
        encodeBridge.setColorformat(EncoderUtils.RGBA);
        // isUserRgbToYuv is false, so frameData gets 4 bytes per pixel.
        if (isUserRgbToYuv) {
            frameData = new byte[config.videoOutputWith * config.videoOutputHeight * 3 / 2];
        } else {
            //只有RGB的时候
            frameData = new byte[config.videoOutputWith * config.videoOutputHeight * 4];
        }
        // Once a config exists, setUp always reports success.
        return true;
    }




    @Override
    public void run() {

        if (setUp()) {
            encodeBridge.setStarted(Bridge.START_STATUS_OK);
            doEncode();
        } else {
            encodeBridge.setStarted(Bridge.START_STATUS_FAIL);
        }
        // Set on both the success and the failure path, so callers polling isEnd() see the worker
        // finish either way.
        isEnd=true;

        try {
            release();
        } catch (Exception exception) {
        }
    }

    public void setEndUse(boolean isEndUse) {
         this.isUseEnd=isEndUse;
    }

    protected int[] getImageData(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();

        int[] data = new int[width * height];
        img.getPixels(data, 0, width, 0, 0, width, height);
        return data;
    }

    //保存图片
    public static void saveBitmap(final Bitmap mBitmap, final String savePath) {
        // Try-with-resources closes the stream even when compress fails; JPEG quality is 100.
        // Errors are printed rather than thrown, so a failed save does not stop doEncode.
        try (FileOutputStream fos = new FileOutputStream(savePath)) {
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Scales only the vertical axis: scaleY -1 flips the image and 0.5 halves its height. When
     * createBitmap returns a new bitmap, the source is recycled, so the caller must not use the
     * input afterwards.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, float scaleY) {
        if(null == bitmap) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Matrix matrix = new Matrix();
        matrix.preScale(1f, scaleY);
        Bitmap mBitmap = Bitmap.createBitmap(bitmap, 0,0, w,h ,matrix,false);
        if(mBitmap.equals(bitmap)) {
            return mBitmap;
        } else {
            bitmap.recycle();
        }
        return mBitmap;
    }

    Bitmap convert(Bitmap a, int width, int height)
    {
        int w = a.getWidth();
        int h = a.getHeight();
        Bitmap newb = Bitmap.createBitmap( width, height, Bitmap.Config.ARGB_8888); // 创建目标尺寸的位图
        Canvas cv = new Canvas(newb);
        Matrix m = new Matrix();
        // A Y scale of -1 flips the image top to bottom before it is drawn.
        m.postScale(1, -1);   //镜像垂直翻转
        Bitmap new2 = Bitmap.createBitmap(a, 0, 0, w, h, m, true);

        // The flipped image is stretched to fill the target: 100x50 drawn into 200x100 is scaled
        // 2x on both axes.
        cv.drawBitmap(new2, new Rect(0, 0,new2.getWidth(),new2.getHeight()), new Rect(0, 0,width, height), null);
        return newb;
    }
    private void doEncode() {
        while (!isInterrupted()) {

            Bridge.VideoFrame mDecodedFrame = encodeBridge.getDecodedFrame();
            if (null != mDecodedFrame) {
                count++;

                // Only the first frame is saved; later frames are just counted and recycled.
                if(count==1){
                    Bitmap bmp = Bitmap.createBitmap(config.videoOutputWith, config.videoOutputHeight, Bitmap.Config.ARGB_8888);
                    // copyPixelsFromBuffer needs width*height*4 bytes remaining from the buffer's
                    // position, which matches the RGBA frames the bridge holds.
                    bmp.copyPixelsFromBuffer(mDecodedFrame.byteBuffer);

                    //保存图片
                    saveBitmap(bmp,config.filePath);
                    bmp.recycle();
                }

                // Every buffer goes back to the bridge, including the first after its pixels are
                // copied.
                encodeBridge.recycleBuffer(mDecodedFrame.byteBuffer);
                if(count >= fpsTotle){
                    break;
                }
            }else if(isUseEnd){
                break;
            }
        }
    }

    public boolean isEnd() {
        return isEnd;
    }

    private void release() {


    }

    private int chooseVideoEncoder() {
        return 0;
    }

}
