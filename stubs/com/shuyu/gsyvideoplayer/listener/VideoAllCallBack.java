// Stand-in for GSYVideoPlayer's com.shuyu.gsyvideoplayer.listener.VideoAllCallBack; the app only ever clears it
// (setVideoAllCallBack(null)), so it has no events here.
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
}
