/*
 * Looks up the views of a layout under a root view, stores them in a RegistActivity's fields, and
 * routes clicks on five of those views to the activity's single onClick. The constructor does all
 * of the lookups and listener setup. unbind reverses both and can run only once per binding. Once
 * unbound, the target no longer holds the views and the views no longer reach the target.
 */
package com.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class RegistActivity_ViewBinding implements Unbinder {
  private RegistActivity target;

  /**
   * Each of these fields holds a view that got a click listener, so unbind can detach it later.
   * They are kept apart from the target's fields because the yszhuc view is bound only for clicks
   * and has no field on the target.
   */
  private View view7f0a0081;

  private View view7f0a01a8;

  private View view7f0a02f5;

  private View view7f0a0029;

  private View view7f0a0486;

  /**
   * Searches the window's decor view, so the activity must already have its content view set.
   * Otherwise the required lookups below find nothing.
   */
  public RegistActivity_ViewBinding(RegistActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  /**
   * Every lookup is required. ButterKnife's Utils throws if an id is absent under source or the
   * view has another type, so the layout must contain every id used here.
   */
  public RegistActivity_ViewBinding(final RegistActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
    view7f0a0081 = view;
    // The debouncing listener drops a click that arrives right after another handled click, so a
    // quick double tap reaches target.onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    target.vc = Utils.findRequiredViewAsType(source, R.id.vc, "field 'vc'", EditText.class);
    view = Utils.findRequiredView(source, R.id.getVc, "field 'getVc' and method 'onClick'");
    target.getVc = Utils.castView(view, R.id.getVc, "field 'getVc'", TextView.class);
    view7f0a01a8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.regist, "field 'regist' and method 'onClick'");
    target.regist = Utils.castView(view, R.id.regist, "field 'regist'", Button.class);
    view7f0a02f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.XY, "field 'XY' and method 'onClick'");
    target.XY = Utils.castView(view, R.id.XY, "field 'XY'", TextView.class);
    view7f0a0029 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.privacy_checkbox = Utils.findRequiredViewAsType(source, R.id.privacy_checkbox, "field 'privacy_checkbox'", AppCompatCheckBox.class);
    // This view is wired for clicks only; no target field receives it.
    view = Utils.findRequiredView(source, R.id.yszhuc, "method 'onClick'");
    view7f0a0486 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying target locally before clearing this.target makes a second unbind throw the
    // IllegalStateException rather than fail on null fields.
    RegistActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.back = null;
    target.phone = null;
    target.password = null;
    target.vc = null;
    target.getVc = null;
    target.regist = null;
    target.XY = null;
    target.privacy_checkbox = null;

    // Removing the listeners drops each anonymous listener's captured reference to target, which
    // would otherwise outlive the unbind through the views.
    view7f0a0081.setOnClickListener(null);
    view7f0a0081 = null;
    view7f0a01a8.setOnClickListener(null);
    view7f0a01a8 = null;
    view7f0a02f5.setOnClickListener(null);
    view7f0a02f5 = null;
    view7f0a0029.setOnClickListener(null);
    view7f0a0029 = null;
    view7f0a0486.setOnClickListener(null);
    view7f0a0486 = null;
  }
}
