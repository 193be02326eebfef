/*
 * Copies encoded samples, without re-encoding, from the first video track of one file and the
 * first audio track of another into a new MP4 through MediaMuxer. The video track is required. If
 * the audio source cannot be opened or has no audio track, the output holds video only. Video is
 * copied whole first, then audio up to the time limit. Progress is reported only during the audio
 * part and at the end.
 */
package com.ralvarex.video.record.parser;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.ralvarex.video.log.LogUtil;

import java.io.IOException;
import java.nio.ByteBuffer;

/** 把视频轨和音频轨合成一个 MP4 */
public class Mp4AndMp3ParserUtil {

    public interface EncodeCallBack {
        void statVideo();

        void endVideo();

        void startAudio();

        void endAudio();

        void progress(float progress);
    }

    /**
     * 同步执行：video 的视频轨 + audio 的音频轨（截到 seconds 秒）写入 outMp4。
     * endVideo 在输出文件写完之后回调。
     */
    public static void muxVideoAudio(String video, String audio, String outMp4, EncodeCallBack callBack, int seconds) {
        MediaExtractor videoExtractor = new MediaExtractor();
        MediaExtractor audioExtractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            videoExtractor.setDataSource(video);
            int videoTrack = selectTrack(videoExtractor, "video/");
            if (videoTrack < 0) {
                throw new IOException("no video track in " + video);
            }
            int audioTrack = -1;
            try {
                audioExtractor.setDataSource(audio);
                audioTrack = selectTrack(audioExtractor, "audio/");
            } catch (Exception e) {
                LogUtil.e("Mp4AndMp3ParserUtil", "no audio " + e);
            }
            muxer = new MediaMuxer(outMp4, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int videoOut = muxer.addTrack(videoExtractor.getTrackFormat(videoTrack));
            int audioOut = audioTrack >= 0 ? muxer.addTrack(audioExtractor.getTrackFormat(audioTrack)) : -1;
            muxer.start();
            // seconds <= 0 means no limit; for example, 10 gives 10,000,000 us.
            long limitUs = seconds > 0 ? seconds * 1000000L : Long.MAX_VALUE;
            // One 1 MB buffer and one BufferInfo are reused for every sample of both tracks.
            ByteBuffer buffer = ByteBuffer.allocate(1024 * 1024);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            callBack.statVideo();
            writeTrack(videoExtractor, muxer, videoOut, buffer, info, Long.MAX_VALUE, callBack, 0f);
            if (audioOut >= 0) {
                callBack.startAudio();
                writeTrack(audioExtractor, muxer, audioOut, buffer, info, limitUs, callBack, 0.5f);
                callBack.endAudio();
            }
            muxer.stop();
            callBack.progress(1f);
        } catch (Exception e) {
            e.printStackTrace();
            // On failure endVideo is not called, but the finally block still releases the muxer
            // and both extractors.
            return;
        } finally {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            videoExtractor.release();
            audioExtractor.release();
        }
        // Called after the finally block, so the muxer has already been stopped and released.
        callBack.endVideo();
    }

    /**
     * Returns the first track whose MIME starts with the prefix, or -1. It also selects that
     * track, so readSampleData yields only its samples.
     */
    private static int selectTrack(MediaExtractor extractor, String mimePrefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(mimePrefix)) {
                extractor.selectTrack(i);
                return i;
            }
        }
        return -1;
    }

    private static void writeTrack(MediaExtractor extractor, MediaMuxer muxer, int track, ByteBuffer buffer,
                                   MediaCodec.BufferInfo info, long limitUs, EncodeCallBack callBack, float base) {
        while (true) {
            buffer.clear();
            int size = extractor.readSampleData(buffer, 0);
            long time = extractor.getSampleTime();
            // A sample stamped exactly at the limit is still written; the first sample past it
            // ends the copy.
            if (size < 0 || time > limitUs) {
                break;
            }
            // Only the key-frame bit of the extractor's flags is carried over.
            info.set(0, size, time, extractor.getSampleFlags() & MediaCodec.BUFFER_FLAG_KEY_FRAME);
            muxer.writeSampleData(track, buffer, info);
            if (limitUs != Long.MAX_VALUE) {
                // Progress maps the track time into the half that starts at base. With base 0.5
                // and a 10 s limit, a sample at 4 s reports 0.5 + 0.5 × 0.4 = 0.7. With no limit
                // nothing is reported here.
                callBack.progress(base + 0.5f * time / limitUs);
            }
            if (!extractor.advance()) {
                break;
            }
        }
    }
}
