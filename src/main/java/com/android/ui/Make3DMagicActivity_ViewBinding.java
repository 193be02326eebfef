/*
 * Connects Make3DMagicActivity's view fields and click handling to its layout, in ButterKnife's
 * Unbinder form. The constructor finds each required view in the source tree and casts it into the
 * matching target field where one exists. Clickable views get a debouncing listener that forwards
 * to target.onClick, and they are also kept in this class's own fields. unbind nulls the target
 * fields, detaches every listener and drops the stored views; it works only once, and a second
 * call throws.
 */
package com.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class Make3DMagicActivity_ViewBinding implements Unbinder {
  /**
   * Set until unbind and null afterwards, which is how a repeated unbind is detected.
   */
  private Make3DMagicActivity target;

  /**
   * Views that carry a click listener, kept so unbind can detach them; shuiying_layout and the
   * four magic_minu views have no target field, so these are their only references.
   */
  private View backView;
  private View nextView;
  private View videoContainerView;
  private View playStateView;
  private View shuiyingCheckboxView;
  private View playButtonView;
  private View shuiyingLayoutView;
  private View magicMinu01View;
  private View magicMinu02View;
  private View magicMinu03View;
  private View magicMinu04View;

  /**
   * Binds against the window's decor view, so setContentView must already have run, or
   * findRequiredView throws for the missing ids.
   */
  @UiThread
  public Make3DMagicActivity_ViewBinding(Make3DMagicActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Make3DMagicActivity_ViewBinding(final Make3DMagicActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws when the id is absent, and the description string names the field
    // and method in that error.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
    backView = view;
    // The debouncing listener suppresses rapid repeat clicks; every listener here calls the single
    // target.onClick, which must tell sources apart by view id.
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
    // Display-only views are bound by type and get no listener, so this class keeps no reference
    // to them.
    target.playTimeView = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'playTimeView'", TextView.class);
    target.totleTimeView = Utils.findRequiredViewAsType(source, R.id.totle_time, "field 'totleTimeView'", TextView.class);
    target.seekBar = Utils.findRequiredViewAsType(source, R.id.play_process, "field 'seekBar'", AppCompatSeekBar.class);
    view = Utils.findRequiredView(source, R.id.play_button_state, "field 'play_button_state' and method 'onClick'");
    target.play_button_state = Utils.castView(view, R.id.play_button_state, "field 'play_button_state'", ImageView.class);
    playStateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.vipTile = Utils.findRequiredViewAsType(source, R.id.vip_tile, "field 'vipTile'", LinearLayout.class);
    target.vip_tile_message = Utils.findRequiredViewAsType(source, R.id.vip_tile_message, "field 'vip_tile_message'", TextView.class);
    view = Utils.findRequiredView(source, R.id.shuiying_checkbox, "field 'shuiyingCheckbox' and method 'onClick'");
    target.shuiyingCheckbox = Utils.castView(view, R.id.shuiying_checkbox, "field 'shuiyingCheckbox'", CheckBox.class);
    shuiyingCheckboxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.shuiyingTextView = Utils.findRequiredViewAsType(source, R.id.shuiying_textview, "field 'shuiyingTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.playbutton, "field 'playButtonView' and method 'onClick'");
    // Assigned without a cast, so the target field takes a plain View.
    target.playButtonView = view;
    playButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.yingjie_checkbox = Utils.findRequiredViewAsType(source, R.id.yingjie_checkbox, "field 'yingjie_checkbox'", CheckBox.class);
    // Listener-only binding: no target field is set, so the activity meets this view and the
    // magic_minu views only as onClick's argument.
    view = Utils.findRequiredView(source, R.id.shuiying_layout, "method 'onClick'");
    shuiyingLayoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_minu_01, "method 'onClick'");
    magicMinu01View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_minu_02, "method 'onClick'");
    magicMinu02View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_minu_03, "method 'onClick'");
    magicMinu03View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.magic_minu_04, "method 'onClick'");
    magicMinu04View = view;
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
    Make3DMagicActivity target = this.target;
    // Clearing this.target on the first call makes any later call fail here instead of nulling
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the activity's references to its views.
    target.back = null;
    target.next = null;
    target.videoView = null;
    target.playTimeView = null;
    target.totleTimeView = null;
    target.seekBar = null;
    target.play_button_state = null;
    target.vipTile = null;
    target.vip_tile_message = null;
    target.shuiyingCheckbox = null;
    target.shuiyingTextView = null;
    target.playButtonView = null;
    target.yingjie_checkbox = null;

    // The listeners capture target, so each one is removed before its view reference is dropped;
    // otherwise the view tree would keep the activity reachable.
    backView.setOnClickListener(null);
    backView = null;
    nextView.setOnClickListener(null);
    nextView = null;
    videoContainerView.setOnClickListener(null);
    videoContainerView = null;
    playStateView.setOnClickListener(null);
    playStateView = null;
    shuiyingCheckboxView.setOnClickListener(null);
    shuiyingCheckboxView = null;
    playButtonView.setOnClickListener(null);
    playButtonView = null;
    shuiyingLayoutView.setOnClickListener(null);
    shuiyingLayoutView = null;
    magicMinu01View.setOnClickListener(null);
    magicMinu01View = null;
    magicMinu02View.setOnClickListener(null);
    magicMinu02View = null;
    magicMinu03View.setOnClickListener(null);
    magicMinu03View = null;
    magicMinu04View.setOnClickListener(null);
    magicMinu04View = null;
  }
}
