package com.ralvarex.video.nativejni;

// Stands in for libzzrenderengine (the template renderer) and its FFmpeg/fdk-aac helpers, which are
// native code that cannot be had here. A Robolectric shadow of VideoNative: each render handle keeps its
// frame range, mode and user config; updateRender walks the frames and makes the engine's callbacks
// through VideoNative.nativeCallBackFromRender. Nothing is drawn: the GL side is Robolectric's no-op GLES.

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.ralvarex.video.ZZGLRender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

@Implements(value = VideoNative.class, isInAndroidSdk = false)
public class ShadowVideoNative {
    private static final String PACKAGE = "com.android.ralvarex";
    private static final String AAC = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int[] SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000, 7350};
    private static final AtomicLong handles = new AtomicLong();
    private static final Map<Long, Render> renders = new ConcurrentHashMap<>();

    @RealObject
    private VideoNative realObject;

    private static class Render {
        int width, height, mode, startFrame, maxFrame, frame;
        float frameRate = 25;
        String userConfig;
        boolean started, ended;
    }

    @Implementation
    protected long getInstance() {
        long handle = handles.incrementAndGet();
        renders.put(handle, new Render());
        return handle;
    }

    @Implementation
    protected void deleteRender(long ptr) {
        renders.remove(ptr);
    }

    @Implementation
    protected void initGLView(long ptr, int width, int height) {
        Render render = renders.get(ptr);
        if (render != null) {
            render.width = width;
            render.height = height;
        }
    }

    @Implementation
    protected void setRenderModelAndFrame(long ptr, int status, int startFrame, int maxFrame, String json) {
        Render render = renders.get(ptr);
        if (render == null) {
            return;
        }
        render.mode = status;
        render.startFrame = startFrame;
        render.maxFrame = maxFrame;
        render.frame = startFrame;
        render.started = render.ended = false;
        try {
            render.frameRate = (float) new JSONObject(json).optDouble("frameRate", 25);
        } catch (Exception ignored) {
        }
    }

    @Implementation
    protected void setUserMapConifg(long ptr, String json) {
        Render render = renders.get(ptr);
        if (render != null) {
            render.userConfig = json;
            render.started = false;
        }
    }

    @Implementation
    protected int getRenderFram(long ptr) {
        Render render = renders.get(ptr);
        return render == null ? 0 : render.frame;
    }

    /** 画一帧：第一帧前查场景、画文字、放音乐；最后一帧之后发渲染结束（导出时先写好混音的 AAC） */
    @Implementation
    protected void updateRender(long ptr) {
        Render render = renders.get(ptr);
        if (render == null || render.userConfig == null || render.ended) {
            return;
        }
        try {
            step(render);
        } catch (JSONException e) {
            throw new IllegalArgumentException("bad user config", e);
        }
    }

    private void step(Render render) throws JSONException {
        JSONObject config = new JSONObject(render.userConfig);
        JSONObject media = config.optJSONObject("userMediaMap");
        if (media == null) {
            media = new JSONObject();
        }
        if (render.frame >= render.maxFrame) {
            render.ended = true;
            realObject.nativeCallBackFromRender(VideoNative.ENGINE_EVENT_VIDEORENDEREND, "render end " + render.frame);
            if (render.mode == 1) {
                String aac = ZZGLRender._multiSceneRootROOT + "mypcm.aac";
                long durationUs = (long) ((render.maxFrame - render.startFrame) * 1000000L / render.frameRate);
                String music = musicPath(config, media);
                if (music == null || !writeAudio(music, aac, 0, durationUs, true)) {
                    writeSilence(aac, durationUs);
                }
                realObject.nativeCallBackFromRender(VideoNative.ENGINE_EVENT_MUSIC_ENCODE_END, aac);
            }
            return;
        }
        if (!render.started) {
            render.started = true;
            JSONArray scenes = config.optJSONArray("scene");
            for (int i = 0; scenes != null && i < scenes.length(); i++) {
                JSONObject scene = scenes.optJSONObject(i);
                String id = scene == null ? "" : scene.optString("mainSceneId", scene.optString("sId", ""));
                if (id.length() > 0) {
                    realObject.nativeCallBackFromRender(VideoNative.ENGINE_EVENT_SEARCHDATAWITHID, id);
                }
            }
            for (Iterator<String> keys = media.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = media.opt(key);
                if (isText(key, value)) {
                    JSONObject text = new JSONObject();
                    text.put("renderMapKey", key);
                    text.put("text", value);
                    text.put("fontPath", media.optString(key + "_pontpath", ""));
                    text.put("fontSize", 64);
                    realObject.nativeCallBackFromRender(VideoNative.ENGINE_EVENT_DRAWTEXTPICTURE, text.toString());
                }
            }
            if (render.mode == 0) {
                JSONObject bgmusic = config.optJSONObject("bgmusicinfo");
                if (bgmusic != null) {
                    realObject.nativeCallBackFromRender(VideoNative.ENGINE_EVENT_PLAYEMUSIC, bgmusic.toString());
                }
                String userMusic = media.optString("sceneBackgroundAudioFilePath", "");
                if (userMusic.length() > 0) {
                    JSONObject music = new JSONObject();
                    music.put("audioFilePath", userMusic);
                    music.put("audioKey", "sceneBackgroundAudioFilePath");
                    music.put("audioVolume", media.optDouble("sceneBackgroundAudioVolume", 1));
                    music.put("isAdd", true);
                    music.put("isLoop", false);
                    music.put("startFps", render.startFrame);
                    music.put("endFps", render.maxFrame);
                    realObject.nativeCallBackFromRender(VideoNative.ENGINE_EVENT_PLAYEMUSIC, music.toString());
                }
            }
        }
        render.frame++;
    }

    /** userMediaMap 里的文字：字符串值，不是路径，也不是字体/视频信息/背景音乐项 */
    private static boolean isText(String key, Object value) {
        if (!(value instanceof String) || key.endsWith("_pontpath") || key.endsWith("_videoinfo")
                || key.startsWith("sceneBackgroundAudio")) {
            return false;
        }
        String s = (String) value;
        return !s.startsWith("/") && !new File(s).exists();
    }

    private static String musicPath(JSONObject config, JSONObject media) {
        String path = media.optString("sceneBackgroundAudioFilePath", "");
        if (path.length() == 0 && config.optJSONObject("bgmusicinfo") != null) {
            path = config.optJSONObject("bgmusicinfo").optString("audioFilePath", "");
        }
        return path.length() > 0 ? path : null;
    }

    @Implementation
    protected static void checkPakege(Context context) {
        if (!PACKAGE.equals(context.getPackageName())) {
            throw new SecurityException("package check failed: " + context.getPackageName());
        }
    }

    @Implementation
    protected static String stringFromFile(String filePath) {
        try {
            InputStream in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    // 调用方的参数顺序：(输入, 输出, "", 开始秒, 时长秒)
    @Implementation
    protected static int cutMp3(String inputFile, String output, String unused, String startSec, String durationSec) {
        return writeAudio(inputFile, output, seconds(startSec), seconds(durationSec), false) ? 0 : -1;
    }

    @Implementation
    protected static int m4aToMp3(String inputFile, String output, String unused, String startSec, String durationSec) {
        return cutMp3(inputFile, output, unused, startSec, durationSec);
    }

    @Implementation
    protected static int videoToMp3(String inputFile, String output, String unused, String startSec, String durationSec) {
        return cutMp3(inputFile, output, unused, startSec, durationSec);
    }

    private static long seconds(String s) {
        try {
            return (long) (Double.parseDouble(s) * 1000000);
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * in 的音轨从 startUs 起 durationUs（0 为到结尾）写到 out：AAC 写成 ADTS；MP3 原样（aacOnly 时也转码）；
     * 其它格式经 MediaCodec 解码再编成 AAC。
     */
    private static boolean writeAudio(String in, String out, long startUs, long durationUs, boolean aacOnly) {
        MediaExtractor extractor = new MediaExtractor();
        try {
            extractor.setDataSource(in);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                if (String.valueOf(f.getString(MediaFormat.KEY_MIME)).startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                }
            }
            if (format == null) {
                return false;
            }
            if (startUs > 0) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            }
            long endUs = durationUs > 0 ? startUs + durationUs : Long.MAX_VALUE;
            String mime = format.getString(MediaFormat.KEY_MIME);
            new File(out).getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            try {
                if (AAC.equals(mime) || (MediaFormat.MIMETYPE_AUDIO_MPEG.equals(mime) && !aacOnly)) {
                    int objectType = format.getInteger(MediaFormat.KEY_AAC_PROFILE, 2);
                    int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
                    int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
                    ByteBuffer buffer = ByteBuffer.allocate(256 * 1024);
                    while (true) {
                        buffer.clear();
                        int size = extractor.readSampleData(buffer, 0);
                        if (size < 0 || extractor.getSampleTime() > endUs) {
                            break;
                        }
                        if (AAC.equals(mime)) {
                            os.write(adtsHeader(size, objectType, rate, channels));
                        }
                        os.write(buffer.array(), 0, size);
                        if (!extractor.advance()) {
                            break;
                        }
                    }
                } else {
                    transcode(extractor, format, os, endUs);
                }
            } finally {
                os.close();
            }
            return true;
        } catch (Exception e) {
            new File(out).delete();
            return false;
        } finally {
            extractor.release();
        }
    }

    private static void transcode(MediaExtractor extractor, MediaFormat format, OutputStream os, long endUs) throws Exception {
        MediaCodec decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        decoder.configure(format, null, null, 0);
        decoder.start();
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        boolean inputDone = false, outputDone = false;
        for (int idle = 0; !outputDone && idle < 500; ) {
            if (!inputDone) {
                int index = decoder.dequeueInputBuffer(10000);
                if (index >= 0) {
                    int size = extractor.readSampleData(decoder.getInputBuffer(index), 0);
                    if (size < 0 || extractor.getSampleTime() > endUs) {
                        decoder.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int index = decoder.dequeueOutputBuffer(info, 10000);
            if (index >= 0) {
                byte[] data = new byte[info.size];
                ByteBuffer out = decoder.getOutputBuffer(index);
                out.position(info.offset);
                out.get(data);
                pcm.write(data);
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                decoder.releaseOutputBuffer(index, false);
                idle = 0;
            } else {
                idle++;
            }
        }
        decoder.stop();
        decoder.release();
        int rate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE, 44100);
        int channels = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT, 2);
        encodeAac(pcm.toByteArray(), rate, channels, os);
    }

    private static void encodeAac(byte[] pcm, int rate, int channels, OutputStream os) throws Exception {
        MediaFormat format = MediaFormat.createAudioFormat(AAC, rate, channels);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 128000);
        MediaCodec encoder = MediaCodec.createEncoderByType(AAC);
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        encoder.start();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        int pos = 0;
        boolean inputDone = false, outputDone = false;
        for (int idle = 0; !outputDone && idle < 500; ) {
            if (!inputDone) {
                int index = encoder.dequeueInputBuffer(10000);
                if (index >= 0) {
                    ByteBuffer in = encoder.getInputBuffer(index);
                    in.clear();
                    int size = Math.min(in.remaining(), pcm.length - pos);
                    in.put(pcm, pos, size);
                    long timeUs = pos / (2L * channels) * 1000000L / rate;
                    pos += size;
                    inputDone = pos >= pcm.length;
                    encoder.queueInputBuffer(index, 0, size, timeUs, inputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                }
            }
            int index = encoder.dequeueOutputBuffer(info, 10000);
            if (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && info.size > 0) {
                    byte[] data = new byte[info.size];
                    ByteBuffer out = encoder.getOutputBuffer(index);
                    out.position(info.offset);
                    out.get(data);
                    os.write(adtsHeader(data.length, 2, rate, channels));
                    os.write(data);
                }
                outputDone = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                encoder.releaseOutputBuffer(index, false);
                idle = 0;
            } else {
                idle++;
            }
        }
        encoder.stop();
        encoder.release();
    }

    /**
     * 静音 AAC-LC（44.1kHz 单声道）：每帧只有一个 SCE，max_sfb=0（没有频谱数据），接 END。
     * 位：id 000，tag 0000，global_gain 8 位 0，ics_info 11 位 0，pulse/tns/gain 3 位 0，END 111 → 00 00 00 07
     */
    private static void writeSilence(String out, long durationUs) {
        try {
            new File(out).getParentFile().mkdirs();
            OutputStream os = new FileOutputStream(out);
            byte[] frame = {0, 0, 0, 7};
            long frames = (durationUs * 44100L + 1024L * 1000000L - 1) / (1024L * 1000000L);
            for (long i = 0; i < frames; i++) {
                os.write(adtsHeader(frame.length, 2, 44100, 1));
                os.write(frame);
            }
            os.close();
        } catch (Exception e) {
            new File(out).delete();
        }
    }

    private static byte[] adtsHeader(int payload, int objectType, int rate, int channels) {
        int rateIndex = 4;
        for (int i = 0; i < SAMPLE_RATES.length; i++) {
            if (SAMPLE_RATES[i] == rate) {
                rateIndex = i;
            }
        }
        int length = payload + 7;
        return new byte[]{(byte) 0xFF, (byte) 0xF1,
                (byte) (((objectType - 1) << 6) | (rateIndex << 2) | (channels >> 2)),
                (byte) (((channels & 3) << 6) | (length >> 11)),
                (byte) ((length >> 3) & 0xFF),
                (byte) (((length & 7) << 5) | 0x1F),
                (byte) 0xFC};
    }
}
