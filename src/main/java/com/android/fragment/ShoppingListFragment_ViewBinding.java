/*
 * Binds the shoppingRecycler field of ShoppingListFragment by looking up its id in the inflated
 * view, and clears it on unbind; findRequiredViewAsType fails if the view is missing or of another
 * type.
 */
package com.android.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class ShoppingListFragment_ViewBinding implements Unbinder {
    private ShoppingListFragment target;

    public ShoppingListFragment_ViewBinding(ShoppingListFragment target, View source) {
        this.target = target;

        target.shoppingRecycler = Utils.findRequiredViewAsType(source, R.id.shoppingRecycler, "field 'shoppingRecycler'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        ShoppingListFragment target = this.target;
        // Guards against a second unbind after target was cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.shoppingRecycler = null;
    }
}
