/*
 * Draws an audio waveform with a fixed-width crop box that the user drags sideways to pick where a
 * clip starts. Gains set the bar heights, scaled between their min and max. The total and crop
 * durations, both in seconds, set the box width as a share of the view width. Dragging moves the
 * box in pixels, and on release the pixel offset is turned back into seconds and sent to the
 * listener. Changing either duration puts the box back at zero.
 */
package com.android.ui.musiccut;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 音乐波形 + 固定长度的截取框，左右拖动截取框选择起始位置（单位：秒）
 */
public class AudioCropView extends View {

    public interface OnCropAreaChangedListener {
        void onChange(int start, int end);
    }

    /**
     * minGain and maxGain are recomputed whenever gains change, so bar heights are scaled against
     * the current data.
     */
    private int[] gains;
    private int minGain;
    private int maxGain;
    private int audioDuration;
    private int cropDuration;
    /**
     * Left edge of the crop box in pixels, from 0 to the view width minus the box width.
     */
    private float cropLeft;
    private float lastX;
    private OnCropAreaChangedListener listener;
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cropPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AudioCropView(Context context) {
        this(context, null);
    }

    public AudioCropView(Context context, AttributeSet attrs) {
        super(context, attrs);
        wavePaint.setColor(Color.parseColor("#BBBBBB"));
        cropPaint.setColor(Color.parseColor("#55FF3D54"));
        borderPaint.setColor(Color.parseColor("#FF3D54"));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(4);
    }

    /** 每一帧的音量（SoundFile.getFrameGains） */
    public void setTrackTemplateData(int[] frameGains) {
        // With null or empty gains, minGain stays at Integer.MAX_VALUE; onDraw skips the waveform
        // in that case, so the value is never used.
        gains = frameGains;
        minGain = Integer.MAX_VALUE;
        maxGain = 0;
        if (gains != null) {
            for (int g : gains) {
                minGain = Math.min(minGain, g);
                maxGain = Math.max(maxGain, g);
            }
        }
        invalidate();
    }

    /** 音乐总时长（秒） */
    public void setAudioDuration(int seconds) {
        audioDuration = seconds;
        // A new duration changes the seconds-per-pixel scale, so the box goes back to the start.
        cropLeft = 0;
        invalidate();
    }

    /** 需要截取的时长（秒），即截取框的宽度 */
    public void setAudioCropDuration(int seconds) {
        cropDuration = seconds;
        cropLeft = 0;
        invalidate();
    }

    /** 截取框起点（秒） */
    public int getStartPosition() {
        // Returns 0 until the view has a width and a positive duration, which also avoids dividing
        // by zero.
        if (audioDuration <= 0 || getWidth() <= 0) return 0;
        // Example: width 600 px, duration 180 s, cropLeft 100 px gives 100 / 600 * 180 = 30 s.
        return Math.round(cropLeft / getWidth() * audioDuration);
    }

    public void setOnCropAreaChangedListener(OnCropAreaChangedListener listener) {
        this.listener = listener;
    }

    private float cropWidth() {
        // If there is no duration, or the crop is at least as long as the audio, the box fills the
        // whole view and cannot move.
        if (audioDuration <= 0 || cropDuration >= audioDuration) return getWidth();
        // Example: a 30 s crop of 180 s audio in 600 px gives 600 * 30 / 180 = 100 px.
        return getWidth() * (float) cropDuration / audioDuration;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        if (gains != null && gains.length > 0 && w > 0) {
            float mid = h / 2f;
            // Samples every third pixel and draws a 2 px bar, which leaves a 1 px gap between
            // bars.
            for (int x = 0; x < w; x += 3) {
                // The long product keeps x * gains.length from overflowing int on long tracks; the
                // index stays below gains.length because x < w.
                int g = gains[(int) ((long) x * gains.length / w)];
                // Example: height 200 (mid 100), min 10, max 60, gain 35 gives 100 * 25 / 50 = 50
                // px each way; bars are at least 1 px, and max(1, …) avoids dividing by zero when
                // all gains are equal.
                float half = Math.max(1, mid * (g - minGain) / Math.max(1, maxGain - minGain));
                canvas.drawRect(x, mid - half, x + 2, mid + half, wavePaint);
            }
        }
        float cw = cropWidth();
        canvas.drawRect(cropLeft, 0, cropLeft + cw, h, cropPaint);
        // The border is inset 2 px so the 4 px stroke stays inside the filled box.
        canvas.drawRect(cropLeft + 2, 2, cropLeft + cw - 2, h - 2, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true on down is what makes the view receive the following move events.
                lastX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The box moves by the finger's change since the last event, clamped so it stays
                // fully inside the view.
                cropLeft = Math.max(0, Math.min(getWidth() - cropWidth(), cropLeft + event.getX() - lastX));
                lastX = event.getX();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The listener hears only when the finger lifts or the gesture is cancelled, not
                // on each move; end is start plus cropDuration in seconds.
                if (listener != null) {
                    int start = getStartPosition();
                    listener.onChange(start, start + cropDuration);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
