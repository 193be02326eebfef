/*
 * Turns an audio file into one integer level per frame, read through getFrameGains. create picks a
 * path by file extension. readMp3 walks MPEG Layer III frame headers in the raw bytes and records
 * each frame's largest global_gain. decode runs the first audio track through MediaCodec and
 * stores the root mean square of every 1024 samples per channel. The two paths give values on
 * different scales: 0–255 for mp3, 16-bit sample magnitudes otherwise. Both poll the optional
 * listener and stop early when it answers false, in which case create returns null.
 */
package com.android.ui.musiccut;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * 把音频文件解析成逐帧音量（波形）。
 * mp3 直接读帧头与 side info 中的 global_gain；其它格式用 MediaCodec 解码成 PCM 后按帧求均方根。
 */
public class SoundFile {

    public interface ProgressListener {
        /** @return false 时停止解析 */
        boolean reportProgress(double fractionComplete);
    }

    /**
     * Samples per channel in one decoded frame; with interleaved stereo, one level covers 2048
     * shorts.
     */
    private static final int SAMPLES_PER_FRAME = 1024;
    /**
     * Null until a read succeeds; create returns only instances in which it was filled.
     */
    private int[] frameGains;

    public int[] getFrameGains() {
        return frameGains;
    }

    /** @return 解析结果，被 listener 取消时返回 null */
    public static SoundFile create(String path, ProgressListener listener) throws IOException {
        File file = new File(path);
        if (!file.exists()) throw new IOException("file not found: " + path);
        SoundFile soundFile = new SoundFile();
        // The extension check ignores case, so .MP3 also takes the header-parsing path; any other
        // name goes to MediaCodec.
        boolean done = path.toLowerCase().endsWith(".mp3")
                ? soundFile.readMp3(file, listener)
                : soundFile.decode(path, listener);
        return done ? soundFile : null;
    }

    private boolean readMp3(File file, ProgressListener listener) throws IOException {
        // The whole file is held in memory, because frame lengths and side info are read by
        // absolute offset.
        byte[] data = readAll(file);
        IntList gains = new IntList();
        // Scanning starts after any ID3v2 tag, so its bytes cannot be taken for frame sync.
        int pos = Mp3Frame.skipId3(data);
        long lastReport = 0;
        while ((pos = Mp3Frame.find(data, pos)) >= 0) {
            Mp3Frame frame = new Mp3Frame(data, pos);
            gains.add(frame.globalGain(data, pos));
            // Jumping by the computed length lands on the next header; if that spot is not a valid
            // header, find scans forward to the next one.
            pos += frame.length;
            // Progress is reported about every 64 KiB of input, as a fraction of the file size.
            if (listener != null && pos - lastReport > 64 * 1024) {
                lastReport = pos;
                if (!listener.reportProgress((double) pos / data.length)) return false;
            }
        }
        if (gains.size == 0) throw new IOException("no mp3 frame in " + file);
        frameGains = gains.toArray();
        return true;
    }

    private boolean decode(String path, ProgressListener listener) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaCodec codec = null;
        try {
            extractor.setDataSource(path);
            MediaFormat format = null;
            // The first audio track is used; a file without one throws.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) throw new IOException("no audio track in " + path);
            // Duration is 0 when unknown, which turns off progress reporting instead of dividing
            // by zero.
            long duration = format.containsKey(MediaFormat.KEY_DURATION) ? format.getLong(MediaFormat.KEY_DURATION) : 0;
            codec = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            codec.configure(format, null, null, 0);
            codec.start();
            // At least 1, so the frame size below is never zero.
            int channels = Math.max(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            IntList gains = new IntList();
            double sumSquares = 0;
            int count = 0;
            boolean inputDone = false;
            while (true) {
                if (!inputDone) {
                    // Input and output are pumped in one loop with 10 ms waits. Input stops once
                    // an end-of-stream buffer is queued, and the loop runs until the output side
                    // sees that flag.
                    int in = codec.dequeueInputBuffer(10000);
                    if (in >= 0) {
                        ByteBuffer buffer = codec.getInputBuffer(in);
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0) {
                            codec.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                            inputDone = true;
                        } else {
                            codec.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                            // Progress is the current sample's time over the track duration,
                            // checked before advancing. Returning false exits, and finally still
                            // releases the codec and the extractor.
                            if (listener != null && duration > 0
                                    && !listener.reportProgress((double) extractor.getSampleTime() / duration)) {
                                return false;
                            }
                            extractor.advance();
                        }
                    }
                }
                int out = codec.dequeueOutputBuffer(info, 10000);
                if (out >= 0) {
                    ByteBuffer buffer = codec.getOutputBuffer(out);
                    // Limiting position and limit to the valid window keeps bytes outside
                    // info.offset..offset+size out of the sums.
                    buffer.position(info.offset);
                    buffer.limit(info.offset + info.size);
                    // Decoded output is read as little-endian 16-bit PCM with channels
                    // interleaved, so all channels feed one sum.
                    ShortBuffer samples = buffer.order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
                    while (samples.hasRemaining()) {
                        double s = samples.get();
                        sumSquares += s * s;
                        if (++count == SAMPLES_PER_FRAME * channels) {
                            // Root mean square of the frame: the samples 100, −100, 100, −100 give
                            // sqrt(40000/4) = 100.
                            gains.add((int) Math.sqrt(sumSquares / count));
                            sumSquares = 0;
                            count = 0;
                        }
                    }
                    codec.releaseOutputBuffer(out, false);
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) break;
                }
            }
            // Leftover samples that fall short of a full frame still produce one final level.
            if (count > 0) gains.add((int) Math.sqrt(sumSquares / count));
            if (gains.size == 0) throw new IOException("no audio decoded from " + path);
            frameGains = gains.toArray();
            return true;
        } finally {
            if (codec != null) {
                codec.release();
            }
            extractor.release();
        }
    }

    static byte[] readAll(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            // Presized to the file length so the buffer does not need to grow; a read returning -1
            // or 0 ends the loop.
            ByteArrayOutputStream out = new ByteArrayOutputStream((int) file.length());
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    /**
     * Growable int array that doubles from 1024 slots, used to collect levels without boxing.
     */
    private static class IntList {
        int[] values = new int[1024];
        int size;

        void add(int v) {
            if (size == values.length) {
                int[] bigger = new int[size * 2];
                System.arraycopy(values, 0, bigger, 0, size);
                values = bigger;
            }
            values[size++] = v;
        }

        int[] toArray() {
            int[] result = new int[size];
            System.arraycopy(values, 0, result, 0, size);
            return result;
        }
    }

    /** MPEG audio Layer III 帧头 */
    static class Mp3Frame {
        private static final int[] BITRATE_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
        private static final int[] BITRATE_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
        /**
         * Rows are indexed by the version field: 0 is MPEG-2.5, 2 is MPEG-2 and 3 is MPEG-1. Row 1
         * is the reserved version and stays null, because find rejects it before any frame is
         * built.
         */
        private static final int[][] SAMPLE_RATES = {{11025, 12000, 8000}, null, {22050, 24000, 16000}, {44100, 48000, 32000}};

        final boolean mpeg1;
        final boolean crc;
        final boolean mono;
        final int sampleRate;
        final int length;

        Mp3Frame(byte[] d, int p) {
            // Masking after each shift makes the sign extension of Java bytes harmless.
            int version = (d[p + 1] >> 3) & 3;
            mpeg1 = version == 3;
            // A protection bit of 0 means a 16-bit CRC follows the header.
            crc = (d[p + 1] & 1) == 0;
            int bitrate = (mpeg1 ? BITRATE_V1 : BITRATE_V2)[(d[p + 2] >> 4) & 0xF] * 1000;
            sampleRate = SAMPLE_RATES[version][(d[p + 2] >> 2) & 3];
            int padding = (d[p + 2] >> 1) & 1;
            mono = ((d[p + 3] >> 6) & 3) == 3;
            // Layer III frame size in bytes. 128 kbps at 44100 Hz without padding gives 144 ×
            // 128000 / 44100 = 417 after truncation. MPEG-2 and 2.5 use 72 because their frames
            // hold half as many samples.
            length = (mpeg1 ? 144 : 72) * bitrate / sampleRate + padding;
        }

        /** 每帧的毫秒数 */
        double durationMs() {
            // 1152 samples per MPEG-1 frame and 576 otherwise; at 44100 Hz that is about 26.1 ms.
            return (mpeg1 ? 1152 : 576) * 1000.0 / sampleRate;
        }

        /** 从 p 开始找下一个合法的 Layer III 帧头 */
        static int find(byte[] d, int p) {
            for (; p + 4 <= d.length; p++) {
                // Frame sync is 11 set bits: all of the first byte and the top three bits of the
                // second.
                if ((d[p] & 0xFF) != 0xFF || (d[p + 1] & 0xE0) != 0xE0) continue;
                int version = (d[p + 1] >> 3) & 3;
                int layer = (d[p + 1] >> 1) & 3;
                int bitrateIndex = (d[p + 2] >> 4) & 0xF;
                int rateIndex = (d[p + 2] >> 2) & 3;
                // Rejects the reserved version, any layer other than III (field value 1),
                // free-format and invalid bitrate indexes, and the reserved sample-rate index.
                if (version == 1 || layer != 1 || bitrateIndex == 0 || bitrateIndex == 15 || rateIndex == 3) continue;
                Mp3Frame frame = new Mp3Frame(d, p);
                // A header is accepted only if its whole frame fits in the data; otherwise
                // scanning continues one byte later.
                if (p + frame.length <= d.length) return p;
            }
            // -1 when no further header exists, which ends the loop in readMp3.
            return -1;
        }

        static int skipId3(byte[] d) {
            if (d.length > 10 && d[0] == 'I' && d[1] == 'D' && d[2] == '3') {
                // The ID3v2 size is four 7-bit bytes and excludes the 10-byte tag header. Size
                // bytes 00 00 02 01 give 2×128 + 1 = 257, so the scan starts at 267.
                return 10 + ((d[6] & 0x7F) << 21 | (d[7] & 0x7F) << 14 | (d[8] & 0x7F) << 7 | (d[9] & 0x7F));
            }
            return 0;
        }

        /** Xing/Info 信息帧（不含音频） */
        boolean isInfoFrame(byte[] d, int p) {
            // Looks at no more than the first 64 bytes of the frame, mapped byte for byte through
            // ISO-8859-1.
            String head = new String(d, p, Math.min(length, 64), java.nio.charset.StandardCharsets.ISO_8859_1);
            return head.contains("Xing") || head.contains("Info");
        }

        /** side info 中各 granule/声道 global_gain 的最大值 */
        int globalGain(byte[] d, int p) {
            int nch = mono ? 1 : 2;
            // Side info begins right after the 4-byte header and the optional 2-byte CRC;
            // positions are counted in bits.
            int bit = (p + 4 + (crc ? 2 : 0)) * 8;
            int gain = 0;
            if (mpeg1) {
                // MPEG-1 side info holds a 9-bit main_data_begin, 5 or 3 private bits, then 4
                // scfsi bits per channel. For stereo without CRC, the first global_gain starts
                // 9+3+8+21 = 41 bits after the header.
                bit += 9 + (mono ? 5 : 3) + 4 * nch;
                for (int gr = 0; gr < 2; gr++) {
                    for (int ch = 0; ch < nch; ch++) {
                        // global_gain sits 21 bits into each 59-bit granule/channel block, after
                        // part2_3_length (12 bits) and big_values (9 bits).
                        gain = Math.max(gain, bits(d, bit + 21, 8));
                        bit += 59;
                    }
                }
            } else {
                // MPEG-2 and 2.5 have an 8-bit main_data_begin, 1 or 2 private bits, and a single
                // granule of 63-bit blocks per channel.
                bit += 8 + (mono ? 1 : 2);
                for (int ch = 0; ch < nch; ch++) {
                    gain = Math.max(gain, bits(d, bit + 21, 8));
                    bit += 63;
                }
            }
            return gain;
        }

        private static int bits(byte[] d, int bit, int n) {
            int v = 0;
            for (int i = 0; i < n; i++, bit++) {
                int idx = bit >> 3;
                // Stops at the end of the array and returns the bits read so far, so a truncated
                // frame yields a smaller value rather than an exception.
                if (idx >= d.length) return v;
                v = (v << 1) | ((d[idx] >> (7 - (bit & 7))) & 1);
            }
            return v;
        }
    }
}
