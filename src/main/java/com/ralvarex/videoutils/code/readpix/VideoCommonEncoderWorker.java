/*
 * Encodes raw frames from an encode bridge into a compressed video track. run() calls setUp(),
 * which starts a MediaCodec encoder for planar YUV420 input and tells the bridge to produce I420,
 * then reports the result through setStarted. It loops until interrupted or the bridge returns no
 * frame: it copies each frame into an encoder input, recycles the frame buffer and drains any
 * ready output into the muxer. At the end it queues end of stream, drains until the encoder
 * confirms it, releases the codec and sets isEnd.
 */
package com.ralvarex.videoutils.code.readpix;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import com.ralvarex.videoutils.EncoderUtils;
import com.ralvarex.videoutils.code.AbstractWorker;
import com.ralvarex.videoutils.code.Bridge;
import com.ralvarex.videoutils.code.MediaUtils;
import com.ralvarex.videoutils.code.VideoConfig;
import com.ralvarex.videoutils.code.muxer.VideoCrossMuxer2;

import java.nio.ByteBuffer;

/**
 * 从 EncodeBridge 取 I420 帧，用 MediaCodec（ByteBuffer 输入）编成 H.264 写入 muxer
 */
public class VideoCommonEncoderWorker extends AbstractWorker {
    private static final String TAG = "VideoCommonEncoderWorker";
    private final VideoConfig config;
    private final Bridge.EncodeBridge encodeBridge;
    private final VideoCrossMuxer2 muxer;
    /**
     * Written only as run() finishes, on both the failed-setup and the encoded path; volatile so
     * that another thread polling isEnd() sees the write.
     */
    private volatile boolean isEnd = false;
    /**
     * Becomes true once an output buffer carries the end-of-stream flag; after that drain()
     * returns without touching the codec.
     */
    private boolean outputEos = false;

    public VideoCommonEncoderWorker(VideoConfig config, Bridge.EncodeBridge bridge, VideoCrossMuxer2 muxer) {
        super(TAG);
        this.config = config;
        this.encodeBridge = bridge;
        this.muxer = muxer;
    }

    @Override
    public boolean setUp() {
        try {
            MediaCodecInfo codecInfo = MediaUtils.selectCodec(config.mimeType);
            if (codecInfo == null) {
                return false;
            }
            MediaFormat format = MediaFormat.createVideoFormat(config.mimeType, config.videoOutputWith, config.videoOutputHeight);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar);
            format.setInteger(MediaFormat.KEY_BIT_RATE, config.videoBitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, config.videoFrameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, config.videoIFrameInterval);
            mediaCodec = MediaCodec.createByCodecName(codecInfo.getName());
            mediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mediaCodec.start();
            encodeBridge.setColorformat(EncoderUtils.I420);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "setUp " + e.getMessage());
            return false;
        }
    }

    @Override
    public void run() {
        if (setUp()) {
            encodeBridge.setStarted(Bridge.START_STATUS_OK);
            try {
                while (!isInterrupted()) {
                    Bridge.VideoFrame frame = encodeBridge.getDecodedFrame();
                    if (frame == null) {
                        break;
                    }
                    // queueInput() copies the bytes into the codec's own input buffer, so the
                    // frame buffer can go back to the bridge straight after.
                    queueInput(frame.byteBuffer, frame.timeStamp, 0);
                    encodeBridge.recycleBuffer(frame.byteBuffer);
                    drain(false);
                }
                queueInput(null, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                drain(true);
            } catch (Exception e) {
                Log.d(TAG, "encode " + e.getMessage());
            }
            mediaCodec.release();
            mediaCodec = null;
        } else {
            encodeBridge.setStarted(Bridge.START_STATUS_FAIL);
        }
        isEnd = true;
    }

    /**
     * When no input buffer is free, it drains output between tries because the encoder may hold
     * every input until its output is taken. If the thread is interrupted while it waits, the data
     * is dropped without being queued.
     */
    private void queueInput(ByteBuffer data, long timeUs, int flags) {
        int index = mediaCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US * 10);
        while (index < 0 && !isInterrupted()) {
            drain(false);
            index = mediaCodec.dequeueInputBuffer(DEFAULT_TIMEOUT_US * 10);
        }
        if (index < 0) {
            return;
        }
        ByteBuffer input = getInputBuffer(index);
        input.clear();
        int size = 0;
        if (data != null) {
            data.position(0);
            // The copy is capped at the input buffer's room. For example, a 1280x720 I420 frame is
            // 1280*720*3/2 = 1,382,400 bytes, and a smaller input buffer receives only its first
            // part. Setting data's limit to size makes put() copy exactly that many bytes.
            size = Math.min(data.remaining(), input.remaining());
            data.limit(size);
            input.put(data);
        }
        mediaCodec.queueInputBuffer(index, 0, size, timeUs, flags);
    }

    /**
     * With untilEos false, it returns on the first empty poll. With true, it keeps polling until
     * the end-of-stream buffer appears or 300 empty polls of DEFAULT_TIMEOUT_US each have passed.
     */
    private void drain(boolean untilEos) {
        int waits = 0;
        while (!outputEos) {
            int status = mediaCodec.dequeueOutputBuffer(info, DEFAULT_TIMEOUT_US);
            if (status == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!untilEos || ++waits > 300) {
                    return;
                }
            } else if (status == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                muxer.addTrack(mediaCodec.getOutputFormat(), VideoCrossMuxer2.SampleType.VIDEO);
            } else if (status >= 0) {
                // Codec-config buffers are not written as samples, since MediaCodec also puts that
                // data in the output format handed to addTrack. Buffers with no data, such as an
                // empty end-of-stream buffer, are skipped too.
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    muxer.writeSampleData(VideoCrossMuxer2.SampleType.VIDEO, getOutputBuffer(status), info);
                }
                outputEos = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                mediaCodec.releaseOutputBuffer(status, false);
            }
        }
    }

    public boolean isEnd() {
        return isEnd;
    }
}
