/*
 * Connects Make3DTextActivity's view fields and clicks to its layout, following the same
 * ButterKnife Unbinder pattern. The constructor finds each required view in the source tree and
 * casts it into a target field. Six views get a debouncing listener that forwards to
 * target.onClick. unbind reverses this once and throws if called again.
 */
package com.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;
import com.android.widget.NoScrollViewPager;
import com.flyco.tablayout.CommonTabLayout;

public class Make3DTextActivity_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; the null check in unbind relies on this.
   */
  private Make3DTextActivity target;

  /**
   * Views holding a click listener, kept only so unbind can detach them; the all_select_id view
   * has no target field, so this is its only reference here.
   */
  private View backView;
  private View nextView;
  private View videoContainerView;
  private View playButtonView;
  private View playStateView;
  private View allSelectView;

  /**
   * Looks views up under the decor view, so setContentView must already have run, or
   * findRequiredView throws.
   */
  @UiThread
  public Make3DTextActivity_ViewBinding(Make3DTextActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Make3DTextActivity_ViewBinding(final Make3DTextActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
    backView = view;
    // Each clickable view routes to the single target.onClick, and repeat clicks arriving too
    // quickly are dropped by the debouncing listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onClick'");
    target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.videoView, "field 'videoView' and method 'onClick'");
    target.videoView = Utils.castView(view, R.id.videoView, "field 'videoView'", RelativeLayout.class);
    videoContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.playTimeView = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'playTimeView'", TextView.class);
    target.totleTimeView = Utils.findRequiredViewAsType(source, R.id.totle_time, "field 'totleTimeView'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.play_process, "field 'seekBar'", AppCompatSeekBar.class);
    // Unlike the magic screen, the watermark checkbox is bound here without a listener, so clicks
    // on it never reach onClick.
    target.shuiyingCheckbox = Utils.findRequiredViewAsType(source, R.id.shuiying_checkbox, "field 'shuiyingCheckbox'", CheckBox.class);
    target.shuiyingTextView = Utils.findRequiredViewAsType(source, R.id.shuiying_textview, "field 'shuiyingTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.playbutton, "field 'playButtonView' and method 'onClick'");
    // Stored uncast, so the target field accepts a plain View.
    target.playButtonView = view;
    playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.menu_tab = Utils.findRequiredViewAsType(source, R.id.menu_tab, "field 'menu_tab'", CommonTabLayout.class);
    target.menu_view_page = Utils.findRequiredViewAsType(source, R.id.menu_view_page, "field 'menu_view_page'", NoScrollViewPager.class);
    target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.play_button_state, "field 'play_button_state' and method 'onClick'");
    target.play_button_state = Utils.castView(view, R.id.play_button_state, "field 'play_button_state'", ImageView.class);
    playStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Kept as a plain View with no cast and no listener.
    target.text_setting_layout = Utils.findRequiredView(source, R.id.text_setting_layout, "field 'text_setting_layout'");
    // Listener-only: clicks arrive at onClick with no field on the activity.
    view = Utils.findRequiredView(source, R.id.all_select_id, "method 'onClick'");
    allSelectView = view;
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
    Make3DTextActivity target = this.target;
    // A second unbind finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls every field set in the constructor, including the display-only ones.
    target.back = null;
    target.next = null;
    target.videoView = null;
    target.playTimeView = null;
    target.totleTimeView = null;
    target.seekBar = null;
    target.shuiyingCheckbox = null;
    target.shuiyingTextView = null;
    target.playButtonView = null;
    target.menu_tab = null;
    target.menu_view_page = null;
    target.scroll_view = null;
    target.play_button_state = null;
    target.text_setting_layout = null;

    // Listeners capture target, so removing them before dropping each view keeps the view tree
    // from holding the activity.
    backView.setOnClickListener(null);
    backView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    videoContainerView.setOnClickListener(null);
    videoContainerView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    playStateView.setOnClickListener(null);
    playStateView = null;
    allSelectView.setOnClickListener(null);
    allSelectView = null;
  }
}
