/*
 * Accepts muxer-style calls without writing anything: addTrack returns 0 for every format and
 * type, and writeSampleData ignores its arguments.
 */
package com.ralvarex.videoutils.code;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public class VideoCrossMuxer {

    public enum SampleType {AUDIO, VIDEO}

    public synchronized int addTrack(MediaFormat format, SampleType type) {
        return 0;
    }

    public void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
    }
}
