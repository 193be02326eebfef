/*
 * Takes RGBA frames from an EncodeBridge and writes them as an animated GIF to config.filePath.
 * setUp tells the bridge to supply RGBA, opens the file and starts an AnimatedGifEncoder with
 * repeat count 0 and a per-frame delay taken from the frame rate. run reports START_STATUS_OK or
 * START_STATUS_FAIL to the bridge and then runs doEncode. doEncode stops after fpsTotle frames, on
 * interruption, or when no frame is waiting and setEndUse(true) was called. The GIF is then
 * finished and the stream closed, and isEnd becomes true.
 */
package com.ralvarex.videoutils.code.readpix;

import android.graphics.Bitmap;
import android.util.Log;

import com.ralvarex.videoutils.EncoderUtils;
import com.ralvarex.videoutils.code.AbstractWorker;
import com.ralvarex.videoutils.code.Bridge;
import com.ralvarex.videoutils.code.VideoConfig;

import java.io.FileOutputStream;
import java.io.IOException;

public class GifCommonEncoderWorker extends AbstractWorker {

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
    /**
     * Becomes true at the end of run on both paths, and other threads read it through isEnd().
     */
    boolean isEnd=false;
    private boolean isUseEnd=false;
    private FileOutputStream outputStream;
    private AnimatedGifEncoder animatedGifEncoder;
    private int count=0;
    private byte[] datargba=null;

    public GifCommonEncoderWorker(VideoConfig config, Bridge.EncodeBridge bridge, int total) {
        super("VideoCommonEncoderWorker");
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
        // Tells the producing side which pixel layout to deliver.
        encodeBridge.setColorformat(EncoderUtils.RGBA);
        // isUserRgbToYuv is false here, so the RGBA size is used: 320x240 gives 307,200 bytes,
        // against 115,200 for the 3/2 branch.
        if (isUserRgbToYuv) {
            frameData = new byte[config.videoOutputWith * config.videoOutputHeight * 3 / 2];
        } else {
            //只有RGB的时候
            frameData = new byte[config.videoOutputWith * config.videoOutputHeight * 4];
        }
        try {
            outputStream = new FileOutputStream(config.filePath);
            animatedGifEncoder = new AnimatedGifEncoder();
            animatedGifEncoder.start(outputStream);
            animatedGifEncoder.setRepeat(0);
            animatedGifEncoder.setTransparent(0xFFFFFF);//设置背景部分透明
            // The delay is in milliseconds with integer division: 25 fps gives 40 and 30 fps gives
            // 33. A frame rate of 0 throws, which the catch turns into a false result.
            animatedGifEncoder.setDelay(1000 / config.videoFrameRate);//每帧播放间隔(毫秒)
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }




    @Override
    public void run() {

        if (setUp()) {
            encodeBridge.setStarted(Bridge.START_STATUS_OK);
            doEncode();
        } else {
            encodeBridge.setStarted(Bridge.START_STATUS_FAIL);
        }
        isEnd=true;

        try {
            release();
        } catch (Exception exception) {
        }
    }

    public void setEndUse(boolean isEndUse) {
         this.isUseEnd=isEndUse;
    }

    /**
     * Returns packed ARGB ints row by row, with a stride equal to the width.
     */
    protected int[] getImageData(Bitmap img) {
        int width = img.getWidth();
        int height = img.getHeight();

        int[] data = new int[width * height];
        img.getPixels(data, 0, width, 0, 0, width, height);
        return data;
    }
    private void doEncode() {
        while (!isInterrupted()) {

            Bridge.VideoFrame mDecodedFrame = encodeBridge.getDecodedFrame();
            if (null != mDecodedFrame) {
                count++;
                int formateSize=config.videoOutputWith * config.videoOutputHeight * 4;
                // The RGBA scratch array of width*height*4 bytes is allocated once and reused for
                // every frame.
                if(datargba==null){
                    datargba=new byte[formateSize];
                }


                // Frames shorter than a full RGBA image are skipped; get advances the buffer's
                // position.
                if(mDecodedFrame.byteBuffer.remaining() >= datargba.length){
                    mDecodedFrame.byteBuffer.get(datargba);
                    animatedGifEncoder.addFrame(datargba,config.videoOutputWith,config.videoOutputHeight);
                }

                // Every frame's buffer goes back to the bridge, whether it was added to the GIF or
                // not.
                encodeBridge.recycleBuffer(mDecodedFrame.byteBuffer);
                // Skipped frames still count toward fpsTotle.
                if(count >= fpsTotle){
                    break;
                }
            }else if(isUseEnd){
                break;
            }
        }
        //释放GIF编码器
        animatedGifEncoder.finish();
        try {
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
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
