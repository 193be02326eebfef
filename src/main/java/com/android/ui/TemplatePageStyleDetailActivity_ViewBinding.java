/*
 * Binds TemplatePageStyleDetailActivity's four fields to its layout and sends clicks on btn_back
 * and btn_like to the activity's onClick. The constructor sets no click handling on the fields.
 * The two clickable views are kept only so unbind can remove their listeners, and unbind throws if
 * called a second time.
 */
package com.android.ui;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager2.widget.ViewPager2;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class TemplatePageStyleDetailActivity_ViewBinding implements Unbinder {
  private TemplatePageStyleDetailActivity target;

  private View view_btn_back;

  private View view_btn_like;

  @UiThread
  public TemplatePageStyleDetailActivity_ViewBinding(TemplatePageStyleDetailActivity target) {
    // Searches the decor view, so the activity's content view has to be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TemplatePageStyleDetailActivity_ViewBinding(final TemplatePageStyleDetailActivity target, View source) {
    this.target = target;

    View view;
    // The back field and the clickable btn_back are different ids; back gets no click handling
    // here.
    target.page_info = Utils.findRequiredViewAsType(source, R.id.page_info, "field 'page_info'", RelativeLayout.class);
    target.back = Utils.findRequiredViewAsType(source, R.id.back, "field 'back'", RelativeLayout.class);
    target.collet = Utils.findRequiredViewAsType(source, R.id.collet, "field 'collet'", AppCompatImageView.class);
    target.vp_container = Utils.findRequiredViewAsType(source, R.id.vp_container, "field 'vp_container'", ViewPager2.class);
    // btn_back and btn_like are click-only, so they are not stored in the activity.
    view = Utils.findRequiredView(source, R.id.btn_back, "method 'onClick'");
    view_btn_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_like, "method 'onClick'");
    view_btn_like = view;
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
    TemplatePageStyleDetailActivity target = this.target;
    // The null check stops a second unbind from running.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.page_info = null;
    target.back = null;
    target.collet = null;
    target.vp_container = null;

    // Removing the listeners drops the views' hold on the activity.
    view_btn_back.setOnClickListener(null);
    view_btn_back = null;
    view_btn_like.setOnClickListener(null);
    view_btn_like = null;
  }
}
