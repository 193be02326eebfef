/*
 * Builds its layout in code and shows it in a PopupWindow at the bottom: a cancel and OK bar, a
 * hue-saturation wheel, a brightness bar, an optional alpha bar, and an optional swatch and hex
 * label. The initial color is split into HSV to seed the controls. One update routine rebuilds the
 * color from them into a one-element array, so the listeners and the OK button all read the same
 * latest value. Builder supplies the settings; the observer gets live changes from input and the
 * final color on OK.
 */
package com.android.widget.colorpicker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * 取色弹窗：色轮（角度=色相，半径=饱和度）+ 亮度条（+ 可选透明度条），
 * 确定后回调 onColorPicked，拖动过程中回调 onColor。
 */
public class ColorPickerPopup {

    private final Context context;
    private final int initialColor;
    private final boolean enableAlpha;
    private final String okTitle;
    private final String cancelTitle;
    private final boolean showIndicator;
    private final boolean showValue;
    /**
     * Created by show and null before the first call.
     */
    private PopupWindow popupWindow;

    private ColorPickerPopup(Builder builder) {
        this.context = builder.context;
        this.initialColor = builder.initialColor;
        this.enableAlpha = builder.enableAlpha;
        this.okTitle = builder.okTitle;
        this.cancelTitle = builder.cancelTitle;
        this.showIndicator = builder.showIndicator;
        this.showValue = builder.showValue;
    }

    /**
     * @param parent 弹窗依附的 view，为 null 时依附到所在 Activity 的根视图
     */
    public void show(View parent, final ColorPickerObserver observer) {
        // With no anchor view, the context is unwrapped to its Activity; if none is found, nothing
        // is shown and the observer is never called.
        if (parent == null) {
            Activity activity = findActivity(context);
            if (activity == null) return;
            parent = activity.getWindow().getDecorView();
        }
        float density = context.getResources().getDisplayMetrics().density;
        // 12 dp truncated to pixels, for example 36 at density 3; the wheel and swatch sizes scale
        // the same way.
        int pad = (int) (12 * density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);

        LinearLayout bar = new LinearLayout(context);
        TextView cancel = button(cancelTitle);
        View space = new View(context);
        TextView ok = button(okTitle);
        bar.addView(cancel);
        // A zero-width view with weight 1 takes the spare width, pushing cancel to the left edge
        // and OK to the right.
        bar.addView(space, new LinearLayout.LayoutParams(0, 1, 1));
        bar.addView(ok);
        root.addView(bar);

        final ColorWheelView wheel = new ColorWheelView(context);
        LinearLayout.LayoutParams wheelParams = new LinearLayout.LayoutParams((int) (240 * density), (int) (240 * density));
        wheelParams.gravity = Gravity.CENTER_HORIZONTAL;
        wheelParams.topMargin = pad;
        root.addView(wheel, wheelParams);

        final SeekBar brightness = new SeekBar(context);
        brightness.setMax(100);
        root.addView(brightness);
        // The alpha bar and the hidden info views are always created so update can read and set
        // them without checks; they are only added to the layout when enabled.
        final SeekBar alpha = new SeekBar(context);
        alpha.setMax(255);
        if (enableAlpha) root.addView(alpha);

        LinearLayout info = new LinearLayout(context);
        info.setGravity(Gravity.CENTER_VERTICAL);
        final View indicator = new View(context);
        if (showIndicator) info.addView(indicator, new LinearLayout.LayoutParams((int) (32 * density), (int) (32 * density)));
        final TextView value = new TextView(context);
        value.setPadding(pad, 0, 0, 0);
        if (showValue) info.addView(value);
        root.addView(info);

        float[] hsv = new float[3];
        // colorToHSV gives hue 0 to 360 and saturation and value 0 to 1; the default magenta gives
        // hue 300, saturation 1 and brightness 100.
        Color.colorToHSV(initialColor, hsv);
        wheel.hue = hsv[0];
        wheel.saturation = hsv[1];
        // No seek listener is attached yet, so seeding the bars here does not reach the observer.
        brightness.setProgress(Math.round(hsv[2] * 100));
        alpha.setProgress(enableAlpha ? Color.alpha(initialColor) : 255);

        // A one-element array lets the anonymous classes below write the color, which a local
        // variable could not allow.
        final int[] current = {initialColor};
        final Runnable update = new Runnable() {
            @Override
            public void run() {
                int a = enableAlpha ? alpha.getProgress() : 255;
                // The brightness bar value divided by 100 is the HSV value; hue 300, saturation 1
                // and brightness 100 rebuild opaque magenta.
                current[0] = Color.HSVToColor(a, new float[]{wheel.hue, wheel.saturation, brightness.getProgress() / 100f});
                indicator.setBackgroundColor(current[0]);
                // %08X prints all four channels in uppercase with alpha first, so opaque magenta
                // shows as #FFFF00FF.
                value.setText(String.format("#%08X", current[0]));
                // Redraws the wheel so its marker moves to the new hue and saturation.
                wheel.invalidate();
            }
        };
        // Runs once so the swatch and label show the starting color before any input.
        update.run();
        wheel.listener = new Runnable() {
            @Override
            public void run() {
                update.run();
                // Fires on every touch event on the wheel, down and up included.
                observer.onColor(current[0], true, true);
            }
        };
        SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                update.run();
                // Changes made from code still refresh the preview, but only user drags reach the
                // observer.
                if (fromUser) observer.onColor(current[0], true, true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        brightness.setOnSeekBarChangeListener(seekListener);
        alpha.setOnSeekBarChangeListener(seekListener);

        // A focusable popup takes touches and back presses; touching outside dismisses it without
        // calling the observer.
        popupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel sends nothing, and any onColor calls already made stand.
                popupWindow.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                observer.onColorPicked(current[0]);
            }
        });
        // The parent only supplies the window to attach to; the popup sits at the bottom of the
        // screen at full width.
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    private TextView button(String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor("#333333"));
        // Padding here is raw pixels, not dp.
        tv.setPadding(20, 10, 20, 10);
        return tv;
    }

    /**
     * Walks the ContextWrapper chain because a wrapped context may hold the Activity only as its
     * base; returns null when the chain ends without one, as it does for the application context.
     */
    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** 色轮：角度为色相，到圆心的距离为饱和度 */
    static class ColorWheelView extends View {
        /**
         * Hue is in degrees counter-clockwise from the positive x axis, and saturation is a 0 to 1
         * fraction of the radius.
         */
        float hue;
        float saturation;
        Runnable listener;
        private final Paint wheelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        ColorWheelView(Context context) {
            super(context);
            markPaint.setStyle(Paint.Style.STROKE);
            markPaint.setStrokeWidth(4);
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // The shaders depend on the view size, so they are built here; at size zero no shader
            // is set.
            float cx = w / 2f, cy = h / 2f, r = Math.min(cx, cy);
            if (r <= 0) return;
            int[] colors = new int[7];
            // Stops run 0, 300, 240, 180, 120, 60, 0 because SweepGradient goes clockwise on
            // screen, so descending hues make hue rise counter-clockwise as the marker and touch
            // math expect.
            for (int i = 0; i < 7; i++) colors[i] = Color.HSVToColor(new float[]{(360 - i * 60) % 360, 1, 1});
            Shader sweep = new SweepGradient(cx, cy, colors, null);
            // White at the center fading to transparent at the rim, drawn over the hues, gives
            // saturation 0 in the middle and 1 at the edge.
            Shader radial = new RadialGradient(cx, cy, r, Color.WHITE, 0x00FFFFFF, Shader.TileMode.CLAMP);
            wheelPaint.setShader(new ComposeShader(sweep, radial, PorterDuff.Mode.SRC_OVER));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
            canvas.drawCircle(cx, cy, r, wheelPaint);
            // Screen y points down, so the angle is negated: hue 90 at saturation 1 puts the
            // marker straight above the center.
            double angle = Math.toRadians(-hue);
            float x = cx + (float) (Math.cos(angle) * saturation * r);
            float y = cy + (float) (Math.sin(angle) * saturation * r);
            markPaint.setColor(Color.BLACK);
            canvas.drawCircle(x, y, 12, markPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
            if (r <= 0) return false;
            float dx = event.getX() - cx, dy = event.getY() - cy;
            // Keeps a parent such as a scroll container from taking the drag as its own scroll.
            getParent().requestDisallowInterceptTouchEvent(true);
            // Negating dy makes up positive; adding 360 before % 360 brings negative angles into
            // range, so a touch straight below the center gives -90 and then 270.
            hue = (float) ((Math.toDegrees(Math.atan2(-dy, dx)) + 360) % 360);
            // Touches past the rim clamp to 1, so a point 1.5 radii out still gives saturation 1.
            saturation = Math.min(1f, (float) Math.hypot(dx, dy) / r);
            if (listener != null) listener.run();
            return true;
        }
    }

    public static class Builder {
        private final Context context;
        /**
         * Defaults are magenta, no alpha bar, English button titles, and the swatch and hex label
         * shown.
         */
        private int initialColor = Color.MAGENTA;
        private boolean enableAlpha = false;
        private String okTitle = "OK";
        private String cancelTitle = "Cancel";
        private boolean showIndicator = true;
        private boolean showValue = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder initialColor(int color) {
            initialColor = color;
            return this;
        }

        public Builder enableAlpha(boolean enable) {
            enableAlpha = enable;
            return this;
        }

        public Builder okTitle(String title) {
            okTitle = title;
            return this;
        }

        public Builder cancelTitle(String title) {
            cancelTitle = title;
            return this;
        }

        public Builder showIndicator(boolean show) {
            showIndicator = show;
            return this;
        }

        public Builder showValue(boolean show) {
            showValue = show;
            return this;
        }

        public ColorPickerPopup build() {
            return new ColorPickerPopup(this);
        }
    }

    /**
     * Subclasses must implement onColorPicked; onColor is optional and does nothing unless
     * overridden.
     */
    public abstract static class ColorPickerObserver {
        /** 点击确定时回调选中的颜色 */
        public abstract void onColorPicked(int color);

        /** 拖动取色过程中的颜色变化 */
        public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
        }
    }
}
