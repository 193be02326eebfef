// Stand-in for OkGo 3's com.lzy.okgo.model.Progress: how far a download is.
package com.lzy.okgo.model;

public class Progress {
    /** 0..1, done bytes over total bytes (0 while the total is unknown). */
    public float fraction;
    public long currentSize;
    public long totalSize = -1;
}
