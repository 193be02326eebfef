/*
 * Factory methods for the RecyclerView layout managers used in lists: a two-column vertical
 * staggered grid, a one-row horizontal strip, and a plain vertical linear list.
 */
package com.android.utils;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public class LayoutManagerUtils {

    //两列瀑布流
    public static StaggeredGridLayoutManager getStaggeredGridLayoutManager() {
        // Each call returns a new instance, because a layout manager can belong to only one
        // RecyclerView.
        return new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
    }

    //横向一行
    public static StaggeredGridLayoutManager getStaggeredGridLayoutManager_HORIXONTAL() {
        return new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL);
    }

    public static LinearLayoutManager getLinearLayoutManager(Context context) {
        return new LinearLayoutManager(context);
    }
}
