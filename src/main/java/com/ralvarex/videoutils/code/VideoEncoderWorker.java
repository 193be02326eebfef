/*
 * Pulls compressed video from a MediaCodec encoder that is fed through an input Surface, and
 * writes each frame into a shared VideoCrossMuxer2 as the video track. setUp builds the output
 * format from VideoConfig, creates and starts the encoder, and hands both its input surface and
 * the codec to the SurfaceBridge so that another thread can draw frames into it. run calls setUp,
 * then the doEncode drain loop, then release. The loop ends on interruption or once muxVideo sees
 * the end-of-stream flag.
 */
package com.ralvarex.videoutils.code;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.ralvarex.videoutils.code.muxer.VideoCrossMuxer2;

import java.nio.ByteBuffer;

public class VideoEncoderWorker extends AbstractWorker {

    private static final String TAG = "VideoEncoderWorker";
    private static final boolean VERBOSE = false;
    /**
     * A Surface color format means frames arrive through the surface from createInputSurface, so
     * this class never queues input buffers itself.
     */
    private static int OUTPUT_VIDEO_COLOR_FORMAT = MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface;
    /**
     * Each dequeue waits at most 10 ms, so the loop rechecks interruption and end-of-stream at
     * least that often while the encoder is idle.
     */
    private static final long DEFAULT_TIMEOUT_US = 10000;
    /**
     * Progress is computed once every 10 written samples.
     */
    private static final int STEP = 10;

    private final VideoConfig config;
    private final VideoCrossMuxer2 muxer;
    private MediaFormat outputMediaFormat;
    private MediaFormat mEncoderOutputVideoFormat;
    /**
     * Set only by muxVideo when a buffer carries the end-of-stream flag; it ends the doEncode
     * loop.
     */
    private boolean isEncoderEOS = false;
    private InputSurface mInputSurface;
    private Bridge.SurfaceBridge videoBridge;
    private int loopCount = 0;

    public VideoEncoderWorker(VideoConfig config, Bridge.SurfaceBridge videoBridge, VideoCrossMuxer2 muxer) {
        super(TAG);
        this.config = config;
        this.videoBridge = videoBridge;
        this.muxer = muxer;
    }

    @Override
    public boolean setUp() {
        // Without a config there is nothing to encode, so run takes the failure path and calls
        // setIsLast on the bridge.
        if (config == null) {
            return false;
        }
        try {
            String mimeType = config.mimeType;
            MediaCodecInfo codecInfo = MediaUtils.selectCodec(mimeType);
            if (codecInfo == null) {
                Log.e(TAG, "Unable to find an appropriate codec for " + config.mimeType);
                return false;
            }

            outputMediaFormat = MediaFormat.createVideoFormat(mimeType, config.videoOutputWith, config.videoOutputHeight);
            outputMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, OUTPUT_VIDEO_COLOR_FORMAT);
            outputMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, config.videoBitrate);
            outputMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, config.videoFrameRate);
            outputMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.videoIFrameInterval);

            mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
            // No output surface and no crypto are passed; the encode flag makes this an encoder,
            // and the input surface can only be created after this call and before start.
            mediaCodec.configure(outputMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            mInputSurface = new InputSurface(mediaCodec.createInputSurface());
            mediaCodec.start();

            // The bridge now owns the way frames get in: the renderer draws into this surface
            // instead of queuing buffers.
            videoBridge.setInputSurface(mInputSurface);
            videoBridge.setEncoder(mediaCodec);

            return true;
        } catch (Exception exception) {
            // Any failure, including one after the codec was created, reports false; release in
            // run still frees a codec that was already created.
            return false;
        }
    }

    @Override
    public void run() {
        try {
            if (setUp()) {
                doEncode();
            } else {
                videoBridge.setIsLast(true);
            }
        } catch (Exception exception) {
            Log.d(TAG, "VideoEncoderWorker - run withException:" + exception.getMessage());
        }

        // Release runs on both the success and the failure path, and any error it throws is
        // swallowed.
        try {
            release();
        } catch (Exception exception) {
        }
    }

    private void doEncode() {
        while (!isInterrupted() && !isEncoderEOS) {
            // A non-negative result is an output buffer index with info filled in; negative values
            // are status codes.
            final int encoderStatus = mediaCodec.dequeueOutputBuffer(info, DEFAULT_TIMEOUT_US);
            switch (encoderStatus) {

                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;

                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // The format reported here is the encoder's real output format, which carries
                    // the codec-specific data, and it is what registers the video track.
                    mEncoderOutputVideoFormat = mediaCodec.getOutputFormat();
                    muxer.addTrack(mEncoderOutputVideoFormat, VideoCrossMuxer2.SampleType.VIDEO);
                    break;

                default:
                    // other negative status codes are ignored
                    if (encoderStatus >= 0) {
                        muxVideo(encoderStatus, info);
                    }
                    break;
            }
        }
    }

    private void muxVideo(int outputBufferIndex, MediaCodec.BufferInfo bufferInfo) {
        ByteBuffer encodedData = getOutputBuffer(outputBufferIndex);
        // Codec-config buffers are released without being written, because that data already
        // travels in the track format.
        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
        } else {

            if (bufferInfo.size != 0) {
                // Only strictly increasing timestamps are written: with current 33333 µs, a buffer
                // at 33333 is dropped and one at 66666 is written. Empty buffers are skipped but
                // still released.
                if (currentPresentationUs < bufferInfo.presentationTimeUs) {
                    muxer.writeSampleData(VideoCrossMuxer2.SampleType.VIDEO, encodedData, bufferInfo);
                    currentPresentationUs = bufferInfo.presentationTimeUs;
                    outputProgress();
                }
            }
            // Every dequeued index must go back to the codec, written or not, or the encoder runs
            // out of output buffers.
            mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
            if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                synchronized (this) {
                    isEncoderEOS = true;
                }
            }
        }
    }

    private void release() {
        // The null check covers a setUp that failed before the codec existed, and nulling the
        // field stops a second release.
        if (mediaCodec != null) {
            mediaCodec.release();
            mediaCodec = null;
        }
    }

    private void outputProgress() {
        loopCount++;
        if (loopCount % STEP == 0) {
            // Example: videoDuration 5000 gives 5,000,000; presentation 2,500,000 with start 0
            // gives a ratio of 0.5. It is logged only when VERBOSE is on.
            final long maxProgressVideoMs = config.videoDuration * 1000;
            final long currentProgressVideoMs = currentPresentationUs - (config.videoStartTimeMicro);
            if (VERBOSE) {
                Log.i(TAG, " encoding,progress: " + (currentProgressVideoMs) / (float) maxProgressVideoMs);
            }
        }
    }
}
