/*
 * Base thread for codec workers. It holds one MediaCodec, a reusable BufferInfo and a presentation
 * time that starts at -1. It offers buffer lookups through the array-based codec API and a factory
 * for MediaExtractor; subclasses supply setUp.
 */
package com.ralvarex.videoutils.code;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

public abstract class AbstractWorker extends Thread {
    protected static final long DEFAULT_TIMEOUT_US = 10000;
    protected MediaCodec mediaCodec;
    protected MediaCodec.BufferInfo info;
    protected long currentPresentationUs;
    protected final boolean UseNewApi;

    public AbstractWorker(String name) {
        super(name);
        // True on API 21 and later, yet the buffer helpers below always use the array form of
        // getInputBuffers and getOutputBuffers.
        this.UseNewApi = Build.VERSION.SDK_INT >= 21;
        info = new MediaCodec.BufferInfo();
        this.currentPresentationUs = -1;
    }

    public abstract boolean setUp();

    protected ByteBuffer getInputBuffer(int index) {
        return mediaCodec.getInputBuffers()[index];
    }

    protected ByteBuffer getInputBuffer(MediaCodec codec, int index) {
        return codec.getInputBuffers()[index];
    }

    protected ByteBuffer getOutputBuffer(MediaCodec codec, int index) {
        return codec.getOutputBuffers()[index];
    }

    protected ByteBuffer getOutputBuffer(int index) {
        return mediaCodec.getOutputBuffers()[index];
    }

    /**
     * The caller owns the returned extractor and must release it; a bad source surfaces as
     * IOException.
     */
    protected MediaExtractor createExtractor(String source) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(source);

        return extractor;
    }
}
