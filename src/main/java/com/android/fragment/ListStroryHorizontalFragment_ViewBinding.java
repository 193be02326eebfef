/*
 * Binds and clears the storyRecycle field of ListStroryHorizontalFragment: the constructor looks
 * the RecyclerView up by id in the inflated view, and unbind sets it to null once.
 */
package com.android.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class ListStroryHorizontalFragment_ViewBinding implements Unbinder {
    private ListStroryHorizontalFragment target;

    public ListStroryHorizontalFragment_ViewBinding(ListStroryHorizontalFragment target, View source) {
        this.target = target;

        target.storyRecycle = Utils.findRequiredViewAsType(source, R.id.storyRecycle, "field 'storyRecycle'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ListStroryHorizontalFragment target = this.target;
        // A second unbind fails here because target was set to null by the first.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.storyRecycle = null;
    }
}
