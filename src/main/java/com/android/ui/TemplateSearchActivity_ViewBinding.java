/*
 * Binds TemplateSearchActivity's list, search box and two buttons to its layout and routes clicks
 * on cancel_search, back and clear_text to the activity's onClick. cancel_search and back are both
 * fields and click targets, while clear_text is click-only. The three clickable views are kept so
 * unbind can remove their listeners, and unbind may run only once.
 */
package com.android.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class TemplateSearchActivity_ViewBinding implements Unbinder {
  /**
   * A null target after unbind marks the binding as cleared.
   */
  private TemplateSearchActivity target;

  private View view_cancel_search;

  private View view_back;

  private View view_clear_text;

  @UiThread
  public TemplateSearchActivity_ViewBinding(TemplateSearchActivity target) {
    // Needs the activity's content view set beforehand, because lookups start from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TemplateSearchActivity_ViewBinding(final TemplateSearchActivity target, View source) {
    this.target = target;

    View view;
    // recyclerView and editSearchView are plain fields; this binding sets no listener on the
    // search box.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.editSearchView = Utils.findRequiredViewAsType(source, R.id.editSearchView, "field 'editSearchView'", EditText.class);
    // The view is found once, cast into the field, and then given the click listener.
    view = Utils.findRequiredView(source, R.id.cancel_search, "field 'cancel_search' and method 'onClick'");
    target.cancel_search = Utils.castView(view, R.id.cancel_search, "field 'cancel_search'", TextView.class);
    view_cancel_search = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // clear_text has no field in the activity, only the click forward.
    view = Utils.findRequiredView(source, R.id.clear_text, "method 'onClick'");
    view_clear_text = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    TemplateSearchActivity target = this.target;
    // A repeated unbind throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.editSearchView = null;
    target.cancel_search = null;
    target.back = null;

    // Each listener is removed so the views stop referencing the activity.
    view_cancel_search.setOnClickListener(null);
    view_cancel_search = null;
    view_back.setOnClickListener(null);
    view_back = null;
    view_clear_text.setOnClickListener(null);
    view_clear_text = null;
  }
}
