/*
 * Lets the user fit a chosen video or image to a slot of a given length and aspect ratio, then
 * returns the result to the caller. onCreate reads the extras, reads the file's size, rotation and
 * duration, and sets up the seek bars. The start and position bars update the range label while
 * they move and refresh the cropped preview when released. cropRect turns the position bar into a
 * rectangle with the slot's aspect ratio. It is reused for the preview, for the image output and
 * for the crop fields sent back for a video. For a video, the done button copies samples with cut
 * without re-encoding, so the crop is only reported in the JSON and is not applied to the video
 * pixels.
 */
package com.android.ui.videotrimmer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.ralvarex.R;
import com.android.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 把选中的视频（或图片）裁成模板槽位的时长和宽高比。
 * 返回 resultCode 2：cut_video_path（裁好的文件）、audio（原声音量 0-100）、videoinfo（视频信息 JSON）
 */
public class TrimmerActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code used by the shorter go overload; callers can pass their own through the longer
     * one.
     */
    public static final int REQUEST_CODE = 1;
    /**
     * Set only on success; leaving through the back button finishes without calling setResult.
     */
    public static final int RESULT_CODE = 2;
    /**
     * Granularity of the start bar: each step is 100 ms, so progress 25 means a start at 2500 ms.
     */
    private static final int STEP_MS = 100;

    private String path;
    private int slotWidth;
    private int slotHeight;
    private boolean isImage;
    private MediaMetadataRetriever retriever;
    /**
     * Full video length in milliseconds, 0 when the metadata is missing or not a whole number.
     */
    private long durationMs;
    /**
     * Length of the window to cut; it equals durationMs when the video is shorter than the slot.
     */
    private long cutMs;
    /**
     * Rotation in degrees from metadata; it becomes the muxer's orientation hint and is reported
     * in videoinfo.
     */
    private int rotation;
    /**
     * Size as displayed after rotation, so a 1920x1080 stream with rotation 90 gives 1080x1920;
     * for an image it is the decoded bounds.
     */
    private int frameWidth;
    private int frameHeight;
    private ImageView preview;
    private TextView range;
    private SeekBar startBar;
    private SeekBar cropBar;
    private SeekBar volumeBar;

    public static void go(Activity from, String path, int width, int height, double seconds) {
        go(from, path, width, height, seconds, REQUEST_CODE);
    }

    /**
     * Seconds is the slot length; width and height only set the aspect ratio used by cropRect, and
     * the output is not scaled to them.
     */
    public static void go(Activity from, String path, int width, int height, double seconds, int requestCode) {
        Intent intent = new Intent(from, TrimmerActivity.class);
        intent.putExtra("path", path);
        intent.putExtra("width", width);
        intent.putExtra("height", height);
        intent.putExtra("time", seconds);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trimmer);
        path = getIntent().getStringExtra("path");
        slotWidth = getIntent().getIntExtra("width", 0);
        slotHeight = getIntent().getIntExtra("height", 0);
        double seconds = getIntent().getDoubleExtra("time", 0);
        preview = findViewById(R.id.trim_preview);
        range = findViewById(R.id.trim_range);
        startBar = findViewById(R.id.trim_start);
        cropBar = findViewById(R.id.trim_crop);
        volumeBar = findViewById(R.id.trim_volume);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.trim_done).setOnClickListener(this);

        // The type is guessed from the file name alone; anything not recognised as an image is
        // handled as a video.
        String mime = path == null ? null : URLConnection.guessContentTypeFromName(path);
        isImage = mime != null && mime.startsWith("image/");
        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the bounds are decoded here, so no pixel memory is allocated; the pixels are
            // loaded later in frame.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            frameWidth = options.outWidth;
            frameHeight = options.outHeight;
            // An image has no time axis or sound, so the start bar, range label and volume
            // controls are hidden.
            startBar.setVisibility(View.GONE);
            range.setVisibility(View.GONE);
            findViewById(R.id.trim_volume_label).setVisibility(View.GONE);
            volumeBar.setVisibility(View.GONE);
        } else {
            try {
                retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                durationMs = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
                int w = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                int h = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                // For a quarter-turn rotation the stored width and height describe the unrotated
                // stream, so they are swapped to match what the user sees.
                boolean swap = rotation == 90 || rotation == 270;
                frameWidth = swap ? h : w;
                frameHeight = swap ? w : h;
            } catch (RuntimeException e) {
                e.printStackTrace();
                ToastUtils.showToast(this, "无法读取该视频");
                finish();
                return;
            }
            long slotMs = Math.round(seconds * 1000);
            // 视频比槽位短时整段使用
            cutMs = durationMs > 0 && (slotMs <= 0 || slotMs > durationMs) ? durationMs : slotMs;
            // The latest start keeps the window inside the video: for 12000 and 5000 ms the
            // maximum is 70 steps, that is 7 s.
            startBar.setMax((int) (Math.max(0, durationMs - cutMs) / STEP_MS));
            // When the window covers the whole video there is nothing to slide, so the bar is
            // disabled.
            startBar.setEnabled(startBar.getMax() > 0);
        }
        // Rect.equals compares all four edges, so this is also true when cropRect falls back to
        // the full frame because a size is zero or unknown.
        if (cropRect(frameWidth, frameHeight).equals(new Rect(0, 0, frameWidth, frameHeight))) {
            // 宽高比与槽位一致，无需选择画面位置
            findViewById(R.id.trim_crop_label).setVisibility(View.GONE);
            cropBar.setVisibility(View.GONE);
        }
        // One listener serves both bars: the label updates on every change, while the costlier
        // frame grab and crop run only once the finger lifts.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                showPreview();
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        cropBar.setOnSeekBarChangeListener(listener);
        // Draw the initial label and preview from the bars' current values.
        showRange();
        showPreview();
    }

    /**
     * Metadata comes back as decimal strings; null or non-numeric values count as 0, so missing
     * fields do not stop loading.
     */
    private static long parse(String value) {
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Window start in milliseconds; callers multiply by 1000 for the microsecond media APIs.
     */
    private long startMs() {
        return (long) startBar.getProgress() * STEP_MS;
    }

    private void showRange() {
        // Shown as start - end / total, for example 00:07 - 00:12 / 00:12.
        range.setText(time(startMs()) + " - " + time(startMs() + cutMs) + " / " + time(durationMs));
    }

    /**
     * Truncates to whole seconds and does not wrap into hours, so 3725000 ms shows 62:05.
     */
    private static String time(long ms) {
        long s = ms / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", s / 60, s % 60);
    }

    /** 在 w*h 的画面中按槽位宽高比、按画面位置取裁剪区域 */
    private Rect cropRect(int w, int h) {
        // With no slot ratio or an unknown frame size, the whole frame is used.
        if (slotWidth <= 0 || slotHeight <= 0 || w <= 0 || h <= 0) return new Rect(0, 0, w, h);
        // Progress is divided by 100, so a bar value from 0 to 100 places the crop across the
        // slack between the crop and the frame edge.
        float position = cropBar.getProgress() / 100f;
        // Cross-multiplying in long compares w/h with slotWidth/slotHeight without division or int
        // overflow; true means the frame is wider than the slot, so its width is trimmed.
        if ((long) w * slotHeight > (long) h * slotWidth) {
            // Example: a 1920x1080 frame and a 1:1 slot give cw 1080; at position 0.5, x is 420
            // and the rect spans 420 to 1500.
            int cw = Math.max(1, Math.round(h * (float) slotWidth / slotHeight));
            int x = Math.round((w - cw) * position);
            return new Rect(x, 0, x + cw, h);
        } else {
            // Example: a 1080x1920 frame and a 16:9 slot give ch 608 (607.5 rounded); position 0
            // keeps the top of the frame.
            int ch = Math.max(1, Math.round(w * (float) slotHeight / slotWidth));
            int y = Math.round((h - ch) * position);
            return new Rect(0, y, w, y + ch);
        }
    }

    private Bitmap frame() {
        if (isImage) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Large images are decoded downsampled, for example 4000 px gives inSampleSize 2; the
            // bitmap can then be smaller than frameWidth, which is why callers compute cropRect
            // from the bitmap's own size.
            options.inSampleSize = Math.max(1, Math.max(frameWidth, frameHeight) / 1920);
            return BitmapFactory.decodeFile(path, options);
        }
        // Takes the sync frame closest to the start (in microseconds), so the preview can differ
        // slightly from the exact start time.
        return retriever.getFrameAtTime(startMs() * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
    }

    private static Bitmap crop(Bitmap bitmap, Rect r) {
        // Copies the region into a new bitmap; the rect is in the pixel coordinates of this
        // bitmap.
        return Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
    }

    private void showPreview() {
        // A null frame leaves the previous preview in place.
        Bitmap bitmap = frame();
        if (bitmap != null) {
            preview.setImageBitmap(crop(bitmap, cropRect(bitmap.getWidth(), bitmap.getHeight())));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.trim_done) {
            Intent data = new Intent();
            try {
                // Files go to the app cache with a timestamp in the name, so each press writes a
                // new file.
                File dir = getCacheDir();
                if (isImage) {
                    File out = new File(dir, "trim_" + System.currentTimeMillis() + ".jpg");
                    Bitmap bitmap = frame();
                    // For images the crop is applied to the pixels, unlike for videos.
                    bitmap = crop(bitmap, cropRect(bitmap.getWidth(), bitmap.getHeight()));
                    FileOutputStream stream = new FileOutputStream(out);
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
                    stream.close();
                    data.putExtra("cut_video_path", out.getAbsolutePath());
                    // Images carry no sound, so the volume is reported as full.
                    data.putExtra("audio", 100);
                } else {
                    File out = new File(dir, "trim_" + System.currentTimeMillis() + ".mp4");
                    cut(path, out.getAbsolutePath(), startMs() * 1000, cutMs * 1000, rotation);
                    // The crop is computed on the full-size rotated frame and sent as pixel
                    // offsets and sizes for the caller to apply.
                    Rect r = cropRect(frameWidth, frameHeight);
                    JSONObject info = new JSONObject();
                    info.put("width", frameWidth);
                    info.put("height", frameHeight);
                    info.put("rotation", rotation);
                    info.put("duration", cutMs);
                    info.put("cropX", r.left);
                    info.put("cropY", r.top);
                    info.put("cropWidth", r.width());
                    info.put("cropHeight", r.height());
                    data.putExtra("cut_video_path", out.getAbsolutePath());
                    data.putExtra("audio", volumeBar.getProgress());
                    data.putExtra("videoinfo", info.toString());
                }
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(this, "裁剪失败，请换一个文件试试");
                return;
            }
            setResult(RESULT_CODE, data);
            finish();
        }
    }

    /** 不重新编码，按采样复制从 startUs 前的关键帧起 durationUs 长的音视频轨到新的 mp4 */
    static void cut(String src, String dst, long startUs, long durationUs, int rotation) throws IOException {
        MediaExtractor extractor = new MediaExtractor();
        MediaMuxer muxer = null;
        try {
            extractor.setDataSource(src);
            muxer = new MediaMuxer(dst, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // Maps each extractor track index to its muxer track index; -1 marks tracks that are
            // neither video nor audio.
            int[] tracks = new int[extractor.getTrackCount()];
            // Starts at 1 MiB and grows to the largest declared maximum input size, so one shared
            // buffer can hold any single sample.
            int bufferSize = 1024 * 1024;
            for (int i = 0; i < tracks.length; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                tracks[i] = -1;
                if (mime != null && (mime.startsWith("video/") || mime.startsWith("audio/"))) {
                    extractor.selectTrack(i);
                    tracks[i] = muxer.addTrack(format);
                    if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
                        bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
                    }
                }
            }
            // MediaMuxer takes the orientation hint only before start; it stores the rotation so
            // players turn the copied frames as the source does.
            muxer.setOrientationHint(rotation);
            muxer.start();
            // Seeking to the previous sync sample makes the copy begin on a key frame, so the
            // output can start somewhat before startUs.
            extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Timestamp of the first copied sample; every output time is shifted by it so the new
            // file starts at 0.
            long first = -1;
            int written = 0;
            while (extractor.getSampleTrackIndex() >= 0) {
                int track = tracks[extractor.getSampleTrackIndex()];
                info.offset = 0;
                info.size = extractor.readSampleData(buffer, 0);
                long time = extractor.getSampleTime();
                // Stops at the end of the data or at the first sample more than durationUs after
                // the first; for example, with first 2000000 and duration 5000000 it stops past
                // 7000000 µs.
                if (info.size < 0 || time > (first < 0 ? time : first) + durationUs) break;
                if (first < 0) first = time;
                info.presentationTimeUs = time - first;
                // Only the key-frame flag is carried over; other extractor flags are dropped.
                info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
                if (track >= 0) {
                    muxer.writeSampleData(track, buffer, info);
                    written++;
                }
                // advance returns false after the last sample.
                if (!extractor.advance()) break;
            }
            // Nothing in range counts as a failure, so onClick shows the error toast instead of
            // returning an empty file.
            if (written == 0) throw new IOException("no sample in range");
            muxer.stop();
        } finally {
            // Both are released on every path, including when setDataSource or addTrack throws.
            if (muxer != null) muxer.release();
            extractor.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The retriever exists only for videos; errors from release are ignored so closing cannot
        // fail.
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
