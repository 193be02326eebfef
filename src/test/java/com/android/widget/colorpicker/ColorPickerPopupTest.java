/*
 * Opens the colour picker popup with a null anchor from a bare activity and lays out its content
 * by hand at a 1080 px width. It then touches the wheel's left edge and presses OK. The drag
 * callback must report the touched colour at once. OK must pass that same colour to onColorPicked
 * and close the popup.
 */
package com.android.widget.colorpicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.ralvarex.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;

/** The colour popup as the text settings open it: a null parent, then a touch on the wheel and OK. */
public class ColorPickerPopupTest extends AppTest {

    @Test
    public void touchOnTheWheelPicksThatHue() {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        // One-slot arrays let the anonymous observer hand colours back; 0 means nothing has been
        // reported yet.
        int[] picked = {0};
        int[] dragged = {0};
        new ColorPickerPopup.Builder(a).initialColor(Color.BLUE).enableAlpha(false).okTitle("确定").cancelTitle("取消")
                .showIndicator(true).showValue(false).build()
                .show(null, new ColorPickerPopup.ColorPickerObserver() {
                    @Override
                    public void onColorPicked(int color) {
                        picked[0] = color;
                    }

                    @Override
                    public void onColor(int color, boolean fromUser, boolean shouldPropagate) {
                        dragged[0] = color;
                    }
                });
        PopupWindow popup = shadowOf(a.getApplication()).getLatestPopupWindow();
        ViewGroup root = (ViewGroup) popup.getContentView();
        // The popup is never drawn here, so it is measured and laid out by hand to give the wheel
        // a real size for the touch coordinates.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        // Child 0 is the button bar and child 1 is the wheel; OK is the bar's third child.
        ViewGroup bar = (ViewGroup) root.getChildAt(0);
        View wheel = root.getChildAt(1);

        // the left edge of the wheel is cyan at full saturation
        long t = SystemClock.uptimeMillis();
        // x 0 at half the height hits the wheel's left edge; the touch alone must report a colour
        // through onColor, before OK is pressed.
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 0, wheel.getHeight() / 2f, 0));
        assertEquals(Color.CYAN, dragged[0]);
        bar.getChildAt(2).performClick(); // 确定
        assertEquals(Color.CYAN, picked[0]);
        assertFalse(popup.isShowing());
    }
}
