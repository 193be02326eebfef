/*
 * Lets the user place a photo between an optional background layer and an optional foreground
 * layer, then exports the composite. onCreate loads the three bitmaps, works out the output size
 * and hands everything to ComposeView. ComposeView keeps photoMatrix in output pixels, so the
 * on-screen drawing and save() both replay the same layout through compose(). The clear-colour
 * checkbox swaps the view's photo for a copy in which near-backdrop pixels are transparent. That
 * copy is always computed from the untouched original held in photo.
 */
package com.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.constant.KeyConstant;
import com.android.ralvarex.R;
import com.android.utils.ToastUtils;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 抠像/抠头模板的照片编辑：把用户照片放在模板背景图（AI_PHOTO_BG）与前景图（AI_PHOTO_QJ）之间，
 * 拖动/缩放调整位置，可清除照片底色，合成 width:height、长边 960 的图片。
 * 调用方在 RESULT_OK 之外处理请求 300，所以返回 RESULT_CODE，附 path 与 isClearColorHave。
 */
public class PhotoAIEditActivity extends AppCompatActivity {

    public static final int RESULT_CODE = 300;
    /**
     * Longest side allowed when decoding a source image; load() halves the resolution until the
     * image fits.
     */
    private static final int MAX_SIDE = 2048;

    private int width;
    private int height;
    /**
     * The original decoded photo, never altered, so unchecking the box restores it exactly.
     */
    private Bitmap photo;
    private ComposeView composeView;
    private CheckBox clearColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_ai_edit);
        Intent intent = getIntent();
        Bitmap bg = load(intent.getStringExtra(KeyConstant.KEY_BG_PHOTO));
        Bitmap fg = load(intent.getStringExtra(KeyConstant.KEY_QJ_PHOTO));
        photo = load(intent.getStringExtra(KeyConstant.KEY_CENTER_PHOTO));
        width = intent.getIntExtra(KeyConstant.KEY_WIDTH, 0);
        height = intent.getIntExtra(KeyConstant.KEY_HEIGHT, 0);
        // Without size extras, the output takes the background's proportions, or the photo's when
        // there is no background.
        Bitmap base = bg != null ? bg : photo;
        if ((width <= 0 || height <= 0) && base != null) {
            width = base.getWidth();
            height = base.getHeight();
        }
        int longer = Math.max(width, height); // width/height 是槽位的比例：同编辑页的 scaleAndCutBitmap，长边 960
        if (longer > 0) {
            // Integer scaling keeps the ratio. For 600×800, longer is 800, giving 600×960/800 =
            // 720 and 800×960/800 = 960.
            width = width * 960 / longer;
            height = height * 960 / longer;
        }
        // A missing photo, or a size that is still zero, closes the screen. A missing background
        // or foreground alone is allowed and is simply not drawn.
        if (photo == null || width <= 0 || height <= 0) {
            ToastUtils.showToast(this, "图片加载失败");
            finish();
            return;
        }
        ((TextView) findViewById(R.id.title)).setText(intent.getIntExtra(KeyConstant.KEY_CUT_OUT_TYPE, 0) == 1 ? "抠头" : "抠像");
        composeView = new ComposeView(this, width, height, bg, fg);
        // Fitting uses the original photo. The cleared copy set later has the same size, so it
        // reuses this matrix with fit false.
        composeView.setPhoto(photo, true);
        ((FrameLayout) findViewById(R.id.ai_container)).addView(composeView);

        clearColor = findViewById(R.id.ai_clear_color);
        // isClearColor only controls whether the option is offered; isClearColorHave sets its
        // starting state.
        clearColor.setVisibility(intent.getBooleanExtra("isClearColor", false) ? View.VISIBLE : View.GONE);
        clearColor.setChecked(intent.getBooleanExtra("isClearColorHave", false));
        if (clearColor.isChecked()) composeView.setPhoto(clearBackground(photo), false);
        clearColor.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                composeView.setPhoto(isChecked ? clearBackground(photo) : photo, false);
            }
        });
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ai_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
    }

    private static Bitmap load(String path) {
        // Returns null for an empty path or a missing file, and also when decoding fails.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) return null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the dimensions into options, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side fits within MAX_SIDE. A 5000×3000 image
        // goes 5000 → 2500 → 1250 and ends with inSampleSize 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    /** 以照片四角的平均色为底色，把与之相近的像素变为透明 */
    static Bitmap clearBackground(Bitmap src) {
        int w = src.getWidth(), h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        // The backdrop colour is estimated as the mean of the four corner pixels.
        int[] corners = {pixels[0], pixels[w - 1], pixels[(h - 1) * w], pixels[w * h - 1]};
        int r = 0, g = 0, b = 0;
        for (int c : corners) {
            r += Color.red(c);
            g += Color.green(c);
            b += Color.blue(c);
        }
        r /= 4;
        g /= 4;
        b /= 4;
        for (int i = 0; i < pixels.length; i++) {
            int dr = Color.red(pixels[i]) - r, dg = Color.green(pixels[i]) - g, db = Color.blue(pixels[i]) - b;
            // Pixels within RGB distance 40 of that mean become transparent; alpha is ignored.
            // With a mean of (250,250,250), the pixel (230,240,245) gives 400+100+25 = 525 < 1600
            // and is cleared.
            if (dr * dr + dg * dg + db * db < 40 * 40) pixels[i] = Color.TRANSPARENT;
        }
        // A new ARGB_8888 bitmap is returned, so the source keeps its pixels and transparency can
        // be stored whatever the source's config.
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(pixels, 0, w, 0, 0, w, h);
        return out;
    }

    private void save() {
        try {
            // Renders at scale 1 into a width×height bitmap, so the saved image uses output
            // coordinates directly, whatever size the view had on screen.
            Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            composeView.compose(new Canvas(result), 1f);
            File file = new File(getCacheDir(), "ai_photo_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            // PNG keeps the transparent pixels that a cleared photo produces.
            result.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Intent data = new Intent();
            data.putExtra("path", file.getAbsolutePath());
            // Reported as cleared only when the option was offered and checked; a hidden but
            // checked box counts as false.
            data.putExtra("isClearColorHave", clearColor.getVisibility() == View.VISIBLE && clearColor.isChecked());
            setResult(RESULT_CODE, data);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToast(this, "保存失败");
        }
    }

    /** 按 背景 - 照片 - 前景 的顺序绘制 width*height 的画面，照片可拖动、缩放 */
    static class ComposeView extends View {
        /**
         * Output size in pixels. The matrix, the layer rectangles and compose() all work in this
         * coordinate space.
         */
        private final int outWidth;
        private final int outHeight;
        private final Bitmap bg;
        private final Bitmap fg;
        private Bitmap photo;
        /**
         * Maps photo pixels to output pixels; pans and pinches are post-multiplied onto it.
         */
        private final Matrix photoMatrix = new Matrix();
        private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        private final ScaleGestureDetector scaleDetector;
        private float lastX;
        private float lastY;

        ComposeView(Context context, int outWidth, int outHeight, Bitmap bg, Bitmap fg) {
            super(context);
            this.outWidth = outWidth;
            this.outHeight = outHeight;
            this.bg = bg;
            this.fg = fg;
            scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                @Override
                public boolean onScale(ScaleGestureDetector detector) {
                    // The focus point is converted to output coordinates, so the zoom centres
                    // under the fingers whatever the view's on-screen scale.
                    float[] p = toOutput(detector.getFocusX(), detector.getFocusY());
                    photoMatrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), p[0], p[1]);
                    invalidate();
                    return true;
                }
            });
        }

        /** @param fit 为 true 时照片铺满画面并居中 */
        void setPhoto(Bitmap bitmap, boolean fit) {
            photo = bitmap;
            if (fit) {
                // Cover fit: the larger of the two ratios fills both sides, and the excess is
                // split evenly. A 1000×1000 photo in 720×960 gets scale 0.96, becomes 960×960, and
                // shifts by (720 − 960)/2 = −120 horizontally and 0 vertically.
                float scale = Math.max((float) outWidth / bitmap.getWidth(), (float) outHeight / bitmap.getHeight());
                photoMatrix.setScale(scale, scale);
                photoMatrix.postTranslate((outWidth - bitmap.getWidth() * scale) / 2, (outHeight - bitmap.getHeight() * scale) / 2);
            }
            invalidate();
        }

        private float viewScale() {
            // Before layout the view has zero size, so returning scale 1 avoids dividing by zero
            // in toOutput.
            if (getWidth() == 0 || getHeight() == 0) return 1f;
            // Fit-inside scale: the whole output rectangle stays visible, letterboxed along one
            // axis.
            return Math.min((float) getWidth() / outWidth, (float) getHeight() / outHeight);
        }

        private float[] toOutput(float x, float y) {
            float s = viewScale();
            // Inverse of onDraw's centring and scaling. In a 1080×1600 view with 720×960 output, s
            // is 1.5 and the image sits 80 pixels down. A touch at (540, 800) therefore maps to
            // (360, 480), the centre.
            return new float[]{(x - (getWidth() - outWidth * s) / 2) / s, (y - (getHeight() - outHeight * s) / 2) / s};
        }

        /** 在 outWidth*outHeight 的坐标系里按 scale 绘制 */
        void compose(Canvas canvas, float scale) {
            canvas.save();
            canvas.scale(scale, scale);
            // Clipping to the output rectangle keeps a photo that was dragged or enlarged past the
            // edges from drawing outside it.
            canvas.clipRect(0, 0, outWidth, outHeight);
            Rect all = new Rect(0, 0, outWidth, outHeight);
            // Background and foreground are stretched to the full output rectangle regardless of
            // their own aspect ratio; only the photo follows photoMatrix.
            if (bg != null) canvas.drawBitmap(bg, null, all, paint);
            if (photo != null) canvas.drawBitmap(photo, photoMatrix, paint);
            if (fg != null) canvas.drawBitmap(fg, null, all, paint);
            canvas.restore();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float s = viewScale();
            // Shifts the origin to centre the letterboxed output before compose() applies the
            // scale.
            canvas.translate((getWidth() - outWidth * s) / 2, (getHeight() - outHeight * s) / 2);
            compose(canvas, s);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // The scale detector sees every event first; the switch below handles only one-finger
            // panning and pointer tracking.
            scaleDetector.onTouchEvent(event);
            float s = viewScale();
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_UP:
                    // When the first pointer lifts, tracking switches to pointer 1 so the next
                    // move does not jump. Every other case tracks pointer 0.
                    int keep = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                    lastX = event.getX(keep);
                    lastY = event.getY(keep);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (event.getPointerCount() == 1) {
                        // Screen deltas are divided by the view scale to get output pixels; a
                        // 30-pixel drag at scale 1.5 moves the photo 20 output pixels. Moves with
                        // two or more fingers are left to the scale detector.
                        photoMatrix.postTranslate((event.getX() - lastX) / s, (event.getY() - lastY) / s);
                        invalidate();
                    }
                    // The last position updates even during multi-finger moves, so panning resumes
                    // from where the remaining finger is.
                    lastX = event.getX();
                    lastY = event.getY();
                    break;
            }
            return true;
        }
    }
}
