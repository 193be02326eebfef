/*
 * A StandardGSYVideoPlayer whose only addition is ClickUiToggle, a public method that runs the
 * player's onClickUiToggle with a null event.
 */
package com.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

/**
 * 模板预览/作品预览用的播放器，点击外层区域时由页面调用 ClickUiToggle 显示或隐藏播放控件
 */
public class NormalVideoPlayer extends StandardGSYVideoPlayer {
    public NormalVideoPlayer(Context context) {
        super(context);
    }

    public NormalVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void ClickUiToggle() {
        onClickUiToggle(null);
    }
}
