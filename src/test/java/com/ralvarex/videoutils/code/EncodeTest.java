package com.ralvarex.videoutils.code;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.android.ralvarex.AppTest;
import com.ralvarex.video.record.parser.Mp4AndMp3ParserUtil;
import com.ralvarex.videoutils.code.muxer.VideoCrossMuxer2;
import com.ralvarex.videoutils.code.readpix.GifCommonEncoderWorker;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Node;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageInputStream;

/**
 * The export's encoders. Under Robolectric MediaMuxer is ShadowMediaMuxer, which writes each sample's bytes to the
 * file in order (no MP4 boxes), and MediaExtractor serves only tracks registered with ShadowMediaExtractor; so the
 * muxers are checked by the samples each track got into the file, and the MP4 box work (fast start) on a file built here.
 */
public class EncodeTest extends AppTest {

    /**
     * Small frames keep the GIF round trip fast: 64 × 64 × 4 = 16384 bytes per RGBA frame.
     */
    private static final int W = 64, H = 64;
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    /** GIF export: frames fed to GifCommonEncoderWorker as the offscreen reader feeds them decode back to the same pixels. */
    @Test
    public void gifEncoderOutputDecodesBackToItsFrames() throws Exception {
        File gif = new File(dir, "out.gif");
        // At 25 fps each GIF frame lasts 100 / 25 = 4 hundredths of a second, which is the
        // delayTime checked below.
        VideoConfig config = new VideoConfig.Builder().filePath(gif.getPath()).softEncode(false).frameRate(25)
                .frameInterval(3).videoOutputWidth(W).videoOutputHeight(H).build();
        Bridge.EncodeBridge bridge = new Bridge.EncodeBridge();
        // Each cycle buffer holds one full RGBA frame.
        bridge.initCycleBuffers(W * H * 4);
        GifCommonEncoderWorker worker = new GifCommonEncoderWorker(config, bridge, 3);
        worker.start();
        // Buffers are taken only once the worker has started.
        assertTrue(bridge.waitToStart());

        // A fixed seed makes the noise frame identical on every run.
        Random random = new Random(7);
        int[] palette = new int[200];
        // All colours are below 0xF00000, so no noise pixel is white and none turns transparent.
        // 200 colours fit one 256-entry palette, so frame 2 must come back exact.
        for (int i = 0; i < palette.length; i++) palette[i] = random.nextInt(0xF00000);
        int[][] frames = new int[3][W * H];
        for (int i = 0; i < W * H; i++) {
            int x = i % W, y = i / W;
            frames[0][i] = x < 16 ? 0xFF0000 : x < 32 ? 0x00FF00 : x < 48 ? 0x0000FF : 0xFFFFFF;  // white is drawn transparent
            // Red and green each step by 4 from 0 to 252, giving 64 × 64 colours, more than one
            // palette holds.
            frames[1][i] = (x * 4) << 16 | (y * 4) << 8;                                          // 4096 colours: quantized
            frames[2][i] = palette[random.nextInt(palette.length)];                               // noise: fills the LZW table
        }
        for (int[] frame : frames) {
            ByteBuffer buffer = bridge.getEmpytBuffer();
            // Bytes go R, G, B, A, the order glReadPixels writes for RGBA.
            for (int rgb : frame) buffer.put((byte) (rgb >> 16)).put((byte) (rgb >> 8)).put((byte) rgb).put((byte) 0xFF);
            buffer.position(0);   // glReadPixels leaves the position where it was
            bridge.addDecodedFrame(buffer, 0);
        }
        // The join is bounded; isEnd then tells a finished worker from a timed-out wait.
        worker.join(10000);
        assertTrue(worker.isEnd());

        ImageReader reader = ImageIO.getImageReadersByFormatName("gif").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(gif)) {
            reader.setInput(in);
            // Passing true lets the reader scan the whole stream to count frames.
            assertEquals(3, reader.getNumImages(true));
            for (int f = 0; f < 3; f++) {
                BufferedImage image = reader.read(f);
                for (int i = 0; i < W * H; i++) {
                    int want = frames[f][i], got = image.getRGB(i % W, i / W);
                    if (want == 0xFFFFFF) {
                        assertEquals("transparent at " + i, 0, got >>> 24);
                    } else if (f == 1) {
                        // Quantizing may shift each channel of frame 1 by up to 26.
                        assertTrue("frame 1 pixel " + i, close(want, got, 26));
                    } else {
                        assertEquals("frame " + f + " pixel " + i, 0xFF000000 | want, got);
                    }
                }
                IIOMetadataNode meta = (IIOMetadataNode) reader.getImageMetadata(f).getAsTree("javax_imageio_gif_image_1.0");
                // Every frame carries the 4-hundredths delay.
                assertEquals("4", ((IIOMetadataNode) meta.getElementsByTagName("GraphicControlExtension").item(0)).getAttribute("delayTime"));
            }
            IIOMetadataNode first = (IIOMetadataNode) reader.getImageMetadata(0).getAsTree("javax_imageio_gif_image_1.0");
            Node loop = first.getElementsByTagName("ApplicationExtension").item(0);
            assertEquals("NETSCAPE", ((IIOMetadataNode) loop).getAttribute("applicationID"));
            // NETSCAPE sub-block 1 with a little-endian loop count of 0 means loop forever.
            assertArrayEquals(new byte[]{1, 0, 0}, (byte[]) ((IIOMetadataNode) loop).getUserObject());
        }
    }

    /** Export sound: Mp4AndMp3ParserUtil puts the recorded video track and the engine's audio track into the output, then reports; a failed mux reports no end. */
    @Test
    public void muxersWriteBothTracks() throws Exception {
        String video = new File(dir, "v.mp4").getPath(), audio = new File(dir, "a.aac").getPath();
        File out = new File(dir, "out.mp4");
        byte[] v = "VIDEO-SAMPLES".getBytes("UTF-8"), a = "AUDIO-SAMPLES".getBytes("UTF-8");
        // ShadowMediaExtractor serves only registered paths, so each input is registered with one
        // sample.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video), MediaFormat.createVideoFormat("video/avc", 720, 1280), v);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(audio), MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), a);
        List<String> calls = new ArrayList<>();
        Mp4AndMp3ParserUtil.EncodeCallBack callBack = new Mp4AndMp3ParserUtil.EncodeCallBack() {
            public void statVideo() { calls.add("statVideo"); }
            // The file size is recorded at endVideo to show the output is complete by then.
            public void endVideo() { calls.add("endVideo " + out.length()); }
            public void startAudio() { calls.add("startAudio"); }
            public void endAudio() { calls.add("endAudio"); }
            public void progress(float p) { if (p == 1f) calls.add("done"); }
        };
        Mp4AndMp3ParserUtil.muxVideoAudio(video, audio, out.getPath(), callBack, 6);
        // endVideo comes last, after progress 1, when 13 + 13 = 26 bytes are already in the file.
        assertEquals("[statVideo, startAudio, endAudio, done, endVideo " + (v.length + a.length) + "]", calls.toString());
        // Video bytes come first, then audio.
        assertArrayEquals(concat(v, a), Files.readAllBytes(out.toPath()));
        calls.clear();   // a video that cannot be read: no output, so no endVideo
        // This path was never registered, so the extractor cannot read it.
        Mp4AndMp3ParserUtil.muxVideoAudio(new File(dir, "none.mp4").getPath(), audio, new File(dir, "none-out.mp4").getPath(), callBack, 6);
        assertEquals("[]", calls.toString());

        // VideoCrossMuxer2 holds what is written before the expected tracks are in, and starts once they are
        File crossed = new File(dir, "cross.mp4");
        VideoCrossMuxer2 muxer = new VideoCrossMuxer2(crossed.getPath(), true, true);
        muxer.addTrack(MediaFormat.createVideoFormat("video/avc", 720, 1280), VideoCrossMuxer2.SampleType.VIDEO);
        // This is written before the audio track is added; it must be held and still reach the
        // file first.
        write(muxer, VideoCrossMuxer2.SampleType.VIDEO, "early-video");
        muxer.addTrack(MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), VideoCrossMuxer2.SampleType.AUDIO);
        write(muxer, VideoCrossMuxer2.SampleType.AUDIO, "audio");
        write(muxer, VideoCrossMuxer2.SampleType.VIDEO, "video");
        muxer.finish();
        // A write after finish is dropped, so "late" is not in the file.
        write(muxer, VideoCrossMuxer2.SampleType.VIDEO, "late");
        assertEquals("early-videoaudiovideo", new String(Files.readAllBytes(crossed.toPath()), "UTF-8"));
    }

    /** The video export's workers: an encoder that cannot be set up (no H.264 encoder here) lets the decoder stop waiting for its surface. */
    @Test
    public void decoderWorkerEndsWhenTheEncoderCannotStart() throws Exception {
        // Only the path and size are set, and the encoder fails to set up.
        VideoConfig config = new VideoConfig.Builder().filePath(new File(dir, "v.mp4").getPath()).videoOutputWidth(W).videoOutputHeight(H).build();
        Bridge.SurfaceBridge bridge = new Bridge.SurfaceBridge();
        new VideoEncoderWorker(config, bridge, null).start();
        VideoDecoderWorker decoder = new VideoDecoderWorker(config, bridge);
        decoder.start();
        // Aliveness is read before the interrupt so the interrupt cannot make the test pass; the
        // interrupt keeps a stuck thread from outliving the test.
        decoder.join(5000);
        boolean alive = decoder.isAlive();
        decoder.interrupt();
        assertFalse(alive);
    }

    /** VideoCrossMuxer2.finish's fast start: moov goes ahead of mdat and the chunk offsets still point at the samples. */
    @Test
    public void fastStartMovesMoovAheadOfMdat() throws Exception {
        // 16 bytes: the header, the brand and four zero bytes.
        byte[] ftyp = box("ftyp", "isom".getBytes("US-ASCII"), new byte[4]);
        // 16 bytes; the sample starts 8 bytes in, at file offset 16 + 8 = 24.
        byte[] mdat = box("mdat", "SAMPLE01".getBytes("US-ASCII"));
        // Version/flags 0, one entry, offset 24.
        byte[] stco = box("stco", ByteBuffer.allocate(12).putInt(0).putInt(1).putInt(ftyp.length + 8).array());
        // The nesting makes makeFaststart find stco at depth. moov is 60 bytes: stco is 20 and
        // each wrapper adds 8.
        byte[] moov = box("moov", box("trak", box("mdia", box("minf", box("stbl", stco)))));
        File mp4 = new File(dir, "slow.mp4");
        try (FileOutputStream o = new FileOutputStream(mp4)) {
            // ftyp, mdat, then moov is the order fast start has to undo.
            o.write(concat(concat(ftyp, mdat), moov));
        }
        assertTrue(MediaUtils.makeFaststart(mp4.getPath()));
        ByteBuffer file = ByteBuffer.wrap(Files.readAllBytes(mp4.toPath()));
        // Boxes only move, so the size is unchanged.
        assertEquals(ftyp.length + mdat.length + moov.length, file.capacity());
        assertEquals("moov", type(file, ftyp.length));
        assertEquals("mdat", type(file, ftyp.length + moov.length));
        // stco is the innermost and last box, so its one entry is moov's last 4 bytes; it must now
        // read 24 + 60 = 84.
        int offset = file.getInt(ftyp.length + moov.length - 4);   // stco's one entry ends moov
        assertEquals("SAMPLE01", new String(file.array(), offset, 8, "US-ASCII"));
    }

    private static void write(VideoCrossMuxer2 muxer, VideoCrossMuxer2.SampleType type, String s) throws Exception {
        byte[] data = s.getBytes("UTF-8");
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        info.set(0, data.length, 0, 0);
        muxer.writeSampleData(type, ByteBuffer.wrap(data), info);
    }

    /**
     * Each of R, G and B must be within the tolerance, and the pixel fully opaque.
     */
    private static boolean close(int want, int got, int tolerance) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((want >> shift & 0xFF) - (got >> shift & 0xFF)) > tolerance) return false;
        }
        return got >>> 24 == 0xFF;
    }

    /**
     * A big-endian size covering the 8-byte header plus the body, then the 4-character type.
     */
    private static byte[] box(String type, byte[]... parts) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (byte[] p : parts) body.write(p);
        return concat(ByteBuffer.allocate(8).putInt(8 + body.size()).put(type.getBytes("US-ASCII")).array(), body.toByteArray());
    }

    /**
     * The type follows the 4-byte size.
     */
    private static String type(ByteBuffer file, int at) throws Exception {
        return new String(file.array(), at + 4, 4, "US-ASCII");
    }

    private static byte[] concat(byte[] x, byte[] y) {
        byte[] r = new byte[x.length + y.length];
        System.arraycopy(x, 0, r, 0, x.length);
        System.arraycopy(y, 0, r, x.length, y.length);
        return r;
    }
}
