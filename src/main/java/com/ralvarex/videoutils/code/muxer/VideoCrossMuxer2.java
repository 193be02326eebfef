/*
 * Wraps MediaMuxer so callers can write samples before all tracks are known. Samples that arrive
 * early are copied into a pending list. Once the expected number of tracks has been added, the
 * muxer starts and the list is written in arrival order. Samples go to the last track added for
 * their type. If the output file cannot be opened, muxer is null and every call does nothing or
 * returns -1. addTrack, writeSampleData and stop share the instance lock.
 */
package com.ralvarex.videoutils.code.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ralvarex.videoutils.code.MediaUtils;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * MediaMuxer 包装：等期望的轨道（视频/音频）都加进来才 start，之前写入的数据先缓存
 */
public class VideoCrossMuxer2 {

    public enum SampleType {AUDIO, VIDEO}

    private final String outputPath;
    private final MediaMuxer muxer;
    /**
     * Number of tracks to wait for; with neither flag set, the first addTrack starts the muxer.
     */
    private final int expectedTracks;
    private int videoTrack = -1, audioTrack = -1, addedTracks = 0;
    private boolean started = false, stopped = false;
    private final List<Object[]> pending = new ArrayList<>();

    public VideoCrossMuxer2(String outputPath, boolean hasVideo, boolean hasAudio) {
        this.outputPath = outputPath;
        this.expectedTracks = (hasVideo ? 1 : 0) + (hasAudio ? 1 : 0);
        MediaMuxer m = null;
        try {
            m = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            e.printStackTrace();
        }
        muxer = m;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public synchronized int addTrack(MediaFormat format, SampleType type) {
        // Tracks cannot be added after start or stop; the caller gets -1.
        if (muxer == null || started || stopped) {
            return -1;
        }
        int track = muxer.addTrack(format);
        if (type == SampleType.VIDEO) {
            videoTrack = track;
        } else {
            audioTrack = track;
        }
        // The muxer must start before the pending samples are flushed, because MediaMuxer accepts
        // samples only after start.
        if (++addedTracks >= expectedTracks) {
            muxer.start();
            started = true;
            for (Object[] sample : pending) {
                write((SampleType) sample[0], (ByteBuffer) sample[1], (MediaCodec.BufferInfo) sample[2]);
            }
            pending.clear();
        }
        return track;
    }

    public synchronized void writeSampleData(SampleType type, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (stopped || muxer == null) {
            return;
        }
        if (started) {
            write(type, byteBuf, bufferInfo);
            return;
        }
        // The caller's buffer may be reused once this returns, so the valid bytes are copied and
        // the copy's info offset is set to 0.
        ByteBuffer copy = ByteBuffer.allocate(bufferInfo.size);
        ByteBuffer src = byteBuf.duplicate();
        src.position(bufferInfo.offset);
        src.limit(bufferInfo.offset + bufferInfo.size);
        copy.put(src);
        copy.flip();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, bufferInfo.size, bufferInfo.presentationTimeUs, bufferInfo.flags);
        pending.add(new Object[]{type, copy, info});
    }

    private void write(SampleType type, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        int track = type == SampleType.VIDEO ? videoTrack : audioTrack;
        // Samples of a type that has no added track are dropped.
        if (track >= 0) {
            muxer.writeSampleData(track, byteBuf, bufferInfo);
        }
    }

    public synchronized void stop() {
        if (stopped || muxer == null) {
            return;
        }
        // Set first so later writes and repeated stop calls do nothing; release runs once whether
        // or not the muxer ever started.
        stopped = true;
        try {
            if (started) {
                muxer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        muxer.release();
    }

    /** 停止并把 moov 挪到文件头 */
    public void finish() {
        stop();
        MediaUtils.makeFaststart(outputPath);
    }
}
