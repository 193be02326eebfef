/*
 * Base for editor panels: setVisibility shows or hides a root view, and onBack hides it when
 * visible, returning true to consume the back press.
 */
package com.android.ui.magic;

import android.view.View;

public class MakeContext {
    protected View rootView;

    public boolean onBack() {
        if (rootView != null) {
            if (rootView.getVisibility() == View.VISIBLE) {
                setVisibility(View.INVISIBLE);
                return true;
            }
        }
        return false;
    }

    public void setVisibility(int visibility) {
        if (rootView != null) {
            rootView.setVisibility(visibility);
        }
    }
}
