/*
 * Both touch handlers return false, so the pager neither consumes nor intercepts swipes. onMeasure
 * replaces a height that is not exact with the height of the page whose left edge equals the
 * scroll offset, or with the tallest page when none matches.
 */
package com.android.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 不能左右滑动的 ViewPager，只能通过 setCurrentItem 切换；
 * 放在 ScrollView 中时高度取当前页的高度（切页后 requestLayout 重新计算）
 */
public class NoScrollViewPager extends ViewPager {
    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int current = -1;
            int max = 0;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // An UNSPECIFIED height spec lets each page report its full natural height.
                child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                max = Math.max(max, child.getMeasuredHeight());
                // 当前页的 left 等于滚动位置
                if (child.getLeft() == getScrollX() && child.getWidth() > 0) {
                    current = child.getMeasuredHeight();
                }
            }
            // Example: with pages of 300 and 500 px and the first at the scroll position, the
            // height is 300; before layout, when widths are still 0, the tallest, 500, is used.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(current >= 0 ? current : max, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
