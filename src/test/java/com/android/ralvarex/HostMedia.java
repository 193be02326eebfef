package com.android.ralvarex;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowEGL14;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's part of media under Robolectric, for the export tests (their @Config lists the five shadows below).
 * Robolectric's MediaCodec, EGL14, MediaMuxer and MediaExtractor shadows are kept; this adds what a device's media
 * stack does and they leave out: an encoder's input Surface (eglSwapBuffers on it hands the GL surface's pixels to
 * the codec at the time set by eglPresentationTimeANDROID; like a device's encoder it keeps the last two frames
 * until more come or signalEndOfInputStream ends the stream), an H.264 encoder (a frame becomes one access unit:
 * start code, IDR NAL header, the frame's MD5), and an extractor that reads back what the muxer wrote and the
 * ADTS files the renderer stand-in writes.
 * Robolectric's MediaMuxer writes the samples one after another, with no MP4 boxes around them.
 */
public final class HostMedia {
    /**
     * The codec name that registerCodecs adds to the codec list; MediaCodec.createByCodecName with
     * this name gets the encoder below.
     */
    public static final String AVC_ENCODER = "host.avc.encoder";
    private static final byte[] IDR = {0, 0, 0, 1, 0x65};

    /**
     * Keyed by the encoder's input Surface, so a swap on an EGL window surface can find the codec
     * it feeds.
     */
    private static final Map<Surface, MediaCodec> inputSurfaces = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Surface> windows = new ConcurrentHashMap<>();
    private static final Map<EGLSurface, Long> presentationNs = new ConcurrentHashMap<>();
    /**
     * Keyed by the native handle, because the muxer's static native methods receive only that.
     */
    private static final Map<Long, Muxed> muxers = new ConcurrentHashMap<>();
    /**
     * Each EGL window surface gets a fresh handle from this counter, so the maps keep surfaces
     * apart.
     */
    private static final AtomicLong eglSurfaces = new AtomicLong(1000);

    private HostMedia() {
    }

    /** Registers the H.264 encoder with Robolectric's codec list and ShadowMediaCodec. */
    public static void registerCodecs() {
        MediaFormat avc = new MediaFormat();
        avc.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_VIDEO_AVC);
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(AVC_ENCODER).setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setMediaFormat(avc)
                        .setIsEncoder(true).setColorFormats(new int[]{MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface})
                        .build()).build());
        // Input buffers must hold one RGBA frame of w*h*4 bytes: 720x1280 needs 3,686,400 of the
        // 4,194,304 (4 << 20). A 21-byte output unit fits in 64.
        ShadowMediaCodec.addEncoder(AVC_ENCODER, new ShadowMediaCodec.CodecConfig(4 << 20, 64, (in, out) -> {
            // The end-of-stream buffer is empty and yields empty output.
            if (!in.hasRemaining()) {
                return; // end of stream
            }
            try {
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(in);
                out.put(IDR).put(md5.digest());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }));
    }

    /** The access units of a video track as the host's encoder writes them (start code, NAL header, MD5). */
    public static int accessUnits(byte[] track) {
        // Each unit is 5 + 16 = 21 bytes: 63 bytes give 3 units, 64 give -1 because they are not
        // whole units.
        return track.length % (IDR.length + 16) == 0 ? track.length / (IDR.length + 16) : -1;
    }

    @Implements(MediaCodec.class)
    public static class SurfaceCodec extends ShadowMediaCodec {
        /** Frames a device's encoder keeps for its look-ahead until more come or the stream is ended. */
        private static final int HELD = 2;
        @RealObject
        private MediaCodec codec;
        private long lastPtsUs;
        /**
         * Both frame() and signalEndOfInputStream() lock the shadow, so no frame can be queued
         * between the flush and the end-of-stream buffer.
         */
        private final java.util.ArrayDeque<Object[]> held = new java.util.ArrayDeque<>();

        @Implementation
        protected Surface createInputSurface() {
            Surface surface = new Surface(new SurfaceTexture(false));
            inputSurfaces.put(surface, codec);
            return surface;
        }

        @Implementation
        protected synchronized void signalEndOfInputStream() {
            while (!held.isEmpty()) {
                Object[] frame = held.poll();
                // Held frames go out oldest first before end of stream, so none is lost and
                // timestamps stay ascending.
                queue((byte[]) frame[0], (Long) frame[1], 0);
            }
            // The end-of-stream buffer takes the last frame's timestamp, so it never goes back in
            // time.
            queue(new byte[0], lastPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }

        synchronized void frame(byte[] pixels, long ptsUs) {
            held.add(new Object[]{pixels, ptsUs});
            // With HELD 2, frames A and B stay; when C arrives, A is queued.
            while (held.size() > HELD) {
                Object[] frame = held.poll();
                queue((byte[]) frame[0], (Long) frame[1], 0);
            }
        }

        void queue(byte[] frame, long ptsUs, int flags) {
            // Waits up to 1 s (1,000,000 µs) for an input buffer.
            int index = codec.dequeueInputBuffer(1000000);
            if (index < 0) {
                throw new IllegalStateException("encoder input full");
            }
            codec.getInputBuffer(index).put(frame);
            lastPtsUs = ptsUs;
            codec.queueInputBuffer(index, 0, frame.length, ptsUs, flags);
        }

        /** Like a BufferQueue, the producer waits while the encoder holds a few frames it has not handed out. */
        void waitForRoom() throws InterruptedException {
            // This is a private field of Robolectric's ShadowMediaCodec, read by reflection.
            Collection<?> pending = ReflectionHelpers.getField(this, "outputBuffersPendingDequeue");
            // At most 2000 sleeps of 1 ms, about 2 s; after that the frame goes in even if the
            // encoder is still full.
            for (int i = 0; i < 2000 && pending.size() >= 3; i++) {
                Thread.sleep(1);
            }
        }
    }

    @Implements(EGL14.class)
    public static class WindowEgl extends ShadowEGL14 {
        @Implementation
        protected static EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config, Object win, int[] attribs, int offset) {
            EGLSurface surface = ReflectionHelpers.callConstructor(EGLSurface.class,
                    ReflectionHelpers.ClassParameter.from(long.class, eglSurfaces.incrementAndGet()));
            // Only Surface windows are tracked, so swaps on any other window never reach an
            // encoder.
            if (win instanceof Surface) {
                windows.put(surface, (Surface) win);
            }
            return surface;
        }

        /** On an encoder's input surface: the GL surface's pixels (glReadPixels) go to the encoder as one frame. */
        @Implementation
        protected static boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
            Surface window = windows.get(surface);
            MediaCodec codec = window == null ? null : inputSurfaces.get(window);
            // Swaps on surfaces that feed no encoder succeed and do nothing.
            if (codec == null) {
                return true;
            }
            SurfaceCodec shadow = org.robolectric.shadow.api.Shadow.extract(codec);
            MediaFormat format = codec.getInputFormat();
            // The encoder's input format must carry width and height, or getInteger throws.
            int w = format.getInteger(MediaFormat.KEY_WIDTH), h = format.getInteger(MediaFormat.KEY_HEIGHT);
            ByteBuffer pixels = ByteBuffer.allocate(w * h * 4);
            // Reads from whatever GL context is current, before waiting, so the pixels are those
            // of this swap.
            GLES20.glReadPixels(0, 0, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
            try {
                shadow.waitForRoom();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            Long ns = presentationNs.get(surface);
            // Nanoseconds become microseconds: 33,366,666 ns gives 33,366 µs. If no time was ever
            // set, 0.
            shadow.frame(pixels.array(), ns == null ? 0 : ns / 1000);
            return true;
        }
    }

    @Implements(EGLExt.class)
    public static class PresentationTime {
        @Implementation
        protected static boolean eglPresentationTimeANDROID(EGLDisplay dpy, EGLSurface surface, long nsecs) {
            // The time is kept per surface until the next call, so a swap with no new time reuses
            // the last one.
            presentationNs.put(surface, nsecs);
            return true;
        }
    }

    private static final class Muxed {
        final String path;
        final List<MediaFormat> formats = new ArrayList<>();
        final List<ByteArrayOutputStream> samples = new ArrayList<>();

        Muxed(String path) {
            this.path = path;
        }
    }

    /** What the muxer wrote can be read back with MediaExtractor, track by track. */
    @Implements(MediaMuxer.class)
    public static class ReadableMuxer extends ShadowMediaMuxer {
        @RealObject
        private MediaMuxer muxer;

        @Override
        @Implementation
        protected void __constructor__(String path, int format) throws java.io.IOException {
            super.__constructor__(path, format);
            // The real muxer's native handle, so it matches the handle that the static native
            // methods receive.
            long handle = ReflectionHelpers.getField(muxer, "mNativeObject");
            muxers.put(handle, new Muxed(path));
        }

        @Implementation
        protected static int nativeAddTrack(long handle, String[] keys, Object[] values) {
            MediaFormat format = new MediaFormat();
            // Rebuilds the track format from the parallel key and value arrays; other value types
            // are kept as strings and nulls are skipped.
            for (int i = 0; i < keys.length; i++) {
                Object v = values[i];
                if (v instanceof Integer) format.setInteger(keys[i], (Integer) v);
                else if (v instanceof Long) format.setLong(keys[i], (Long) v);
                else if (v instanceof Float) format.setFloat(keys[i], (Float) v);
                else if (v instanceof ByteBuffer) format.setByteBuffer(keys[i], (ByteBuffer) v);
                else if (v != null) format.setString(keys[i], v.toString());
            }
            Muxed m = muxers.get(handle);
            // samples.get(track) relies on tracks being numbered 0, 1, … in the order they are
            // added here.
            m.formats.add(format);
            m.samples.add(new ByteArrayOutputStream());
            return ShadowMediaMuxer.nativeAddTrack(handle, keys, values);
        }

        @Implementation
        protected static void nativeWriteSampleData(long handle, int track, ByteBuffer buf, int offset, int size, long ptsUs, int flags) {
            byte[] bytes = new byte[size];
            // A duplicate, so the caller's buffer keeps its position when super reads it at
            // offset.
            ByteBuffer copy = buf.duplicate();
            copy.position(offset);
            copy.get(bytes);
            muxers.get(handle).samples.get(track).write(bytes, 0, size);
            ShadowMediaMuxer.nativeWriteSampleData(handle, track, buf, offset, size, ptsUs, flags);
        }

        @Implementation
        protected static void nativeStop(long handle) {
            ShadowMediaMuxer.nativeStop(handle);
            // After the real stop, each track is registered under the output path, so
            // MediaExtractor.setDataSource(path) reads back the samples written.
            Muxed m = muxers.remove(handle);
            for (int i = 0; i < m.formats.size(); i++) {
                ShadowMediaExtractor.addTrack(DataSource.toDataSource(m.path), m.formats.get(i), m.samples.get(i).toByteArray());
            }
        }
    }

    /** An ADTS file nobody registered is read as one AAC track: the frames' payloads, without their headers. */
    @Implements(MediaExtractor.class)
    public static class AdtsExtractor extends ShadowMediaExtractor {
        private static final int[] RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};

        @Override
        @Implementation
        protected void setDataSource(String path) {
            // A private static field of Robolectric's ShadowMediaExtractor, read by reflection.
            Map<?, ?> tracks = ReflectionHelpers.getStaticField(ShadowMediaExtractor.class, "tracksMap");
            File file = new File(path);
            // Paths already registered, such as a muxer's output, are never parsed as ADTS.
            if (!tracks.containsKey(DataSource.toDataSource(path)) && file.isFile()) {
                try {
                    byte[] b = Files.readAllBytes(file.toPath());
                    // Needs the 12-bit ADTS sync word and more than one 7-byte header.
                    if (b.length > 7 && (b[0] & 0xFF) == 0xFF && (b[1] & 0xF0) == 0xF0) {
                        ByteArrayOutputStream payload = new ByteArrayOutputStream();
                        for (int p = 0; p + 7 <= b.length; ) {
                            // The 13-bit frame length spans bytes 3 to 5 and includes the header:
                            // b3&3 = 0, b4 = 0x2E, b5 = 0x60 give 46*8 + 3 = 371.
                            int len = ((b[p + 3] & 3) << 11) | ((b[p + 4] & 0xFF) << 3) | ((b[p + 5] & 0xE0) >> 5);
                            // Drops each 7-byte header; a frame cut off by the end of the file
                            // keeps only the bytes that are there.
                            payload.write(b, p + 7, Math.min(len, b.length - p) - 7);
                            p += len;
                        }
                        // The ADTS profile field is the audio object type minus one. Rate, profile
                        // and channels come from the first frame only.
                        int profile = ((b[2] & 0xC0) >> 6) + 1, rateIndex = (b[2] & 0x3C) >> 2;
                        int channels = ((b[2] & 1) << 2) | ((b[3] & 0xC0) >> 6);
                        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, RATES[rateIndex], channels);
                        // AudioSpecificConfig: 5 bits object type, 4 bits rate index, 4 bits
                        // channels. AAC LC (2) at 44100 (index 4), stereo, gives 0x12 0x10.
                        format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{
                                (byte) (profile << 3 | rateIndex >> 1), (byte) ((rateIndex & 1) << 7 | channels << 3)}));
                        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, payload.toByteArray());
                    }
                } catch (java.io.IOException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Super then reads the track registered above, or handles the path as it would
            // unaided.
            super.setDataSource(path);
        }
    }
}
