/*
 * Assigns ListStroryFragment's storyRecycle from the inflated view when constructed, and nulls it
 * again on unbind. The target is cleared first, so a second unbind throws.
 */
package com.android.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class ListStroryFragment_ViewBinding implements Unbinder {
  private ListStroryFragment target;

  public ListStroryFragment_ViewBinding(ListStroryFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the layout lacks this id or the view is not a RecyclerView.
    target.storyRecycle = Utils.findRequiredViewAsType(source, R.id.storyRecycle, "field 'storyRecycle'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    ListStroryFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.storyRecycle = null;
  }
}
