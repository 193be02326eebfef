/*
 * A SlidingTabLayout subclass that adds nothing; its three constructors pass straight to the
 * parent, so it can be created in code or from layout XML.
 */
package com.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.flyco.tablayout.SlidingTabLayout;

/**
 * 首页分类标签栏，沿用 SlidingTabLayout 的全部接口
 */
public class CustomTabLayout extends SlidingTabLayout {
    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
