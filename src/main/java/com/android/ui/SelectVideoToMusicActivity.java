/*
 * Opens the picture selector for one item of the requested media type and turns the pick into a
 * music result. For a video, extractAudio remuxes the first audio track into an m4a file in the
 * cache directory. An audio pick is passed through unchanged. The duration is read from the picked
 * source, and the result carries the music path under two keys plus the caller's cutTime.
 */
package com.android.ui;

import android.content.Intent;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.ralvarex.R;
import com.android.utils.ToastUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * 选择背景音乐：选一个音频文件，或选一个视频并提取其中的音轨。
 * 返回 resultCode 10：musicfile / cut_audio_path（音乐文件）、videoinfo（音乐时长，秒）、cutTime（模板需要的秒数）
 */
public class SelectVideoToMusicActivity extends AppCompatActivity {

    public static final int RESULT_CODE = 10;
    private static final int REQUEST_PICK = 1;
    /**
     * Media type for the picker, audio unless the caller passes another. Only the video type
     * triggers extraction.
     */
    private int mimeType;
    private float cutTime;
    private TextView state;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_video_to_music);
        state = findViewById(R.id.music_state);
        mimeType = getIntent().getIntExtra("mimeType", PictureMimeType.ofAudio());
        cutTime = getIntent().getFloatExtra("cutTime", 0);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The picker opens only on first creation, so a recreated activity waits for the pending
        // result instead of opening a second picker.
        if (savedInstanceState == null) {
            PictureSelector.create(this)
                    .openGallery(mimeType)
                    .maxSelectNum(1)
                    .selectionMode(PictureConfig.SINGLE)
                    .forResult(REQUEST_PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_PICK) return;
        // A cancelled pick, an empty list or an item without a path closes the screen with no
        // result set.
        List<LocalMedia> list = resultCode == RESULT_OK ? PictureSelector.obtainMultipleResult(data) : null;
        if (list == null || list.isEmpty() || list.get(0).getPath() == null) {
            finish();
            return;
        }
        String source = list.get(0).getPath();
        String music = source;
        try {
            if (mimeType == PictureMimeType.ofVideo()) {
                state.setText("正在提取音频…");
                music = new File(getCacheDir(), "music_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
                extractAudio(source, music);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On extraction failure the screen stays open showing the error, with no result set.
            state.setText("音频提取失败");
            ToastUtils.showToast(this, "该视频没有可用的音频");
            return;
        }
        int seconds = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Duration comes from the picked source, which in the extract case is the video rather
            // than the new m4a.
            retriever.setDataSource(source);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Milliseconds are truncated to whole seconds, so 125700 becomes 125. A missing or
            // unreadable duration stays 0.
            seconds = duration == null ? 0 : (int) (Long.parseLong(duration) / 1000);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Released in finally, so the retriever is freed whether or not reading the
                // metadata succeeded. Errors from release itself are ignored.
                retriever.release();
            } catch (Exception ignored) {
            }
        }
        Intent result = new Intent();
        result.putExtra("musicfile", music);
        // Both keys carry the same path.
        result.putExtra("cut_audio_path", music);
        result.putExtra("videoinfo", seconds);
        // cutTime is returned unchanged from the launching intent, or 0 if it was absent.
        result.putExtra("cutTime", cutTime);
        setResult(RESULT_CODE, result);
        finish();
    }

    /** 把视频中的第一条音轨原样复制进 m4a */
    static void extractAudio(String video, String output) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(video);
            MediaFormat format = null;
            // The loop stops at the first track whose MIME type starts with audio/; only that
            // track is selected for reading.
            for (int i = 0; i < extractor.getTrackCount() && format == null; i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    extractor.selectTrack(i);
                    format = f;
                }
            }
            if (format == null) throw new IOException("no audio track in " + video);
            muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            int track = muxer.addTrack(format);
            muxer.start();
            // The buffer holds the largest sample the track declares, but is at least 256 KiB when
            // the format gives no size or a smaller one.
            int size = format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE) ? format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) : 0;
            ByteBuffer buffer = ByteBuffer.allocate(Math.max(size, 256 * 1024));
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            while (true) {
                info.offset = 0;
                // readSampleData returns a negative size at end of stream, which ends the copy.
                info.size = extractor.readSampleData(buffer, 0);
                if (info.size < 0) break;
                info.presentationTimeUs = extractor.getSampleTime();
                // Every sample is written with the key-frame flag and its original timestamp; the
                // bytes are copied without re-encoding.
                info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                muxer.writeSampleData(track, buffer, info);
                if (!extractor.advance()) break;
            }
            muxer.stop();
        } finally {
            // Released in finally, so an exception mid-copy still frees the muxer and the
            // extractor.
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }
}
