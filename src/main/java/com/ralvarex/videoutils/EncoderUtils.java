/*
 * Declares the Java side of a native toolkit. It offers static native methods for image
 * conversion, software video encoding, AAC encoding and gain control, plus packed four-character
 * codes for pixel formats. The three native libraries load once, when the class is first
 * initialized. Video methods take as their first argument a long from initJniVideoContext, which
 * closeJniVideoContext takes back. aacOpen and openAgc return their own long values rather than
 * taking the video one.
 */
package com.ralvarex.videoutils;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class EncoderUtils {

    public static boolean isUserRgbToYuv = true;

    static {
        // Loads the shared C++ runtime first and then the two toolkit libraries, once, before any
        // native method here can be called.
        try {
            System.loadLibrary("c++_shared");
            System.loadLibrary("jyyuv");
            System.loadLibrary("jyenc");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each code packs four ASCII characters into an int, with the first character in the lowest
     * byte. For NV12, 'N' 0x4E, 'V' 0x56, '1' 0x31 and '2' 0x32 give 0x3231564E. The 0xff masks
     * keep each char to one byte.
     */
    public static final int NV12 = ('N' & 0xff) | ('V' & 0xff) << 8 | ('1' & 0xff) << 16 | ('2' & 0xff) << 24;
    public static final int ABGR = ('A' & 0xff) | ('B' & 0xff) << 8 | ('G' & 0xff) << 16 | ('R' & 0xff) << 24;
    public static final int I420 = ('I' & 0xff) | ('4' & 0xff) << 8 | ('2' & 0xff) << 16 | ('0' & 0xff) << 24;
    public static final int RGBA = ('R' & 0xff) | ('G' & 0xff) << 8 | ('B' & 0xff) << 16 | ('A' & 0xff) << 24;
    public static final int NV21 = ('N' & 0xff) | ('V' & 0xff) << 8 | ('2' & 0xff) << 16 | ('1' & 0xff) << 24;

    public static native long initJniVideoContext();

    public static native void closeJniVideoContext(long handle);

    public static native void setEncoderConfig(long handle, int mVideoWidth, int mVideoHeight, int mVideoBitrate, int mVideoFrameRate, int mVideoKeyFrIntSec, int mVideoColorFormat, int mVideoProfile, String mMimeType);

    public static native boolean openSoftEncoder(long handle);

    public static native void closeSoftEncoder(long handle);


    public static native void delayedCloseSoftEncoder(long handle);

    /**
     * The method is static and synchronized, so it locks the EncoderUtils class. softEncode and
     * softEncodeScaled therefore never run at the same time, even for different handles. The other
     * native methods here take no lock.
     */
    public static synchronized native int softEncode(long handle, MediaCodec.BufferInfo info, ByteBuffer outputBuffer, byte[] data, long presentationTimeUs, int in_width, int in_height, int in_format, int out_format, boolean mirror, int rotation);

    public static synchronized native int softEncodeScaled(long handle, MediaCodec.BufferInfo info, ByteBuffer outputBuffer, byte[] data, long presentationTimeUs, int in_width, int in_height, int in_stride, int in_format, int out_width, int out_height, int top, int left, boolean mirror, int rotation);

    public static native int delayedSoftEncode(long handle, MediaCodec.BufferInfo info, ByteBuffer outputBuffer);

    public static native boolean delayedFrames(long handle);

    public static native void setEncoderResetBitrate(long handle, int newBitrate);

    public static native void setEncoderResetParam(long handle, int newFrameRate, int newBitrate, int newKeyFramesInterval);

    public static native int convertImage(long handle, ByteBuffer srcBuffer, byte[] nv12Buffer, int width, int height, int srcColor, int desColor, boolean mirror, int rotation);

    public static native int convertImageScaled(long handle, ByteBuffer srcBuffer, byte[] nv12Buffer, int in_width, int in_height, int in_stride, int src_format, int des_format, int out_width, int out_height, int top, int left, boolean mirror, int rotation);

    public static native int softYuvEncode(long handle, MediaCodec.BufferInfo info, ByteBuffer outputBuffer, byte[] nv12Buffer, long presentationTimeUs, int width, int height, int stride, int format, int rotation);

    public static native long aacOpen(int sampleRate, int channelCount, int avgBitrate);

    public static native void aacClose(long handle);

    public static native int aacSoftEncode(long handle, MediaCodec.BufferInfo info, ByteBuffer outputBuffer, byte[] data, int frameDataSize, long presentTimeUs);


    /*****************  AGC ********************/

    /***
     * create and configure the agc
     *
     * @param sampleRate     sample rate of the pcm data
     * @param fractionBits   fraction bits
     * @param bitWidth       bit width of the pcm data
     * @param bitWidthEnable set to use bitWidth param
     * @return pointer of the agc
     */
    public static native long openAgc(int sampleRate, int fractionBits, int bitWidth, int bitWidthEnable);

    /**
     * set config
     *
     * @param handle agc pointer
     * @param target params
     * @param on     enable for the params
     * @param param  value
     */
    public static native int setAgcConfig(long handle, int target, int on, int param);

    /**
     * process the pcm
     *
     * @param handle     agc pointer
     * @param buffer     data to be processed
     * @param size       size of buffer
     * @param sampleRate sample rate
     */
    public static native int processAgc(long handle, ByteBuffer buffer, int size, int sampleRate);

    public static native void closeAgc(long handle);
}
