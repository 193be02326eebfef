/*
 * Binds TaskActivity's fields to its layout and sends clicks on five views to the activity's
 * onClick. btn_qiandao, comment_btn and share_btn are both fields and click targets. back and
 * duihuan_coin are click targets only, with no field in the activity. The rest are plain TextView
 * fields. unbind clears the fields, removes the five listeners and may run only once.
 */
package com.android.ui;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class TaskActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind; a null target means the binding is already cleared.
   */
  private TaskActivity target;

  /**
   * The five views below are held only so unbind can remove their listeners.
   */
  private View view_btn_qiandao;

  private View view_comment_btn;

  private View view_share_btn;

  private View view_back;

  private View view_duihuan_coin;

  @UiThread
  public TaskActivity_ViewBinding(TaskActivity target) {
    // Uses the decor view as the search root, so the activity's content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public TaskActivity_ViewBinding(final TaskActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws when the id is not in the layout, and the message names the
    // field or method that needed it.
    view = Utils.findRequiredView(source, R.id.btn_qiandao, "field 'btn_qiandao' and method 'onClick'");
    target.btn_qiandao = Utils.castView(view, R.id.btn_qiandao, "field 'btn_qiandao'", TextView.class);
    view_btn_qiandao = view;
    // The listener forwards to target.onClick, which must tell the five views apart by id; rapid
    // repeat clicks are dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.comment_btn, "field 'comment_btn' and method 'onClick'");
    target.comment_btn = Utils.castView(view, R.id.comment_btn, "field 'comment_btn'", TextView.class);
    view_comment_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.share_btn, "field 'share_btn' and method 'onClick'");
    target.share_btn = Utils.castView(view, R.id.share_btn, "field 'share_btn'", TextView.class);
    view_share_btn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These seventeen views are found only as fields; no click listener is set on them here.
    target.current_coin = Utils.findRequiredViewAsType(source, R.id.current_coin, "field 'current_coin'", TextView.class);
    target.qiandao_times = Utils.findRequiredViewAsType(source, R.id.qiandao_times, "field 'qiandao_times'", TextView.class);
    // qiandao_1 to qiandao_7 are seven separate TextView fields, one per id.
    target.qiandao_1 = Utils.findRequiredViewAsType(source, R.id.qiandao_1, "field 'qiandao_1'", TextView.class);
    target.qiandao_2 = Utils.findRequiredViewAsType(source, R.id.qiandao_2, "field 'qiandao_2'", TextView.class);
    target.qiandao_3 = Utils.findRequiredViewAsType(source, R.id.qiandao_3, "field 'qiandao_3'", TextView.class);
    target.qiandao_4 = Utils.findRequiredViewAsType(source, R.id.qiandao_4, "field 'qiandao_4'", TextView.class);
    target.qiandao_5 = Utils.findRequiredViewAsType(source, R.id.qiandao_5, "field 'qiandao_5'", TextView.class);
    target.qiandao_6 = Utils.findRequiredViewAsType(source, R.id.qiandao_6, "field 'qiandao_6'", TextView.class);
    target.qiandao_7 = Utils.findRequiredViewAsType(source, R.id.qiandao_7, "field 'qiandao_7'", TextView.class);
    target.watch_state_title_1 = Utils.findRequiredViewAsType(source, R.id.watch_state_title_1, "field 'watch_state_title_1'", TextView.class);
    target.watch_video_btn_1 = Utils.findRequiredViewAsType(source, R.id.watch_video_btn_1, "field 'watch_video_btn_1'", TextView.class);
    target.watch_state_title_2 = Utils.findRequiredViewAsType(source, R.id.watch_state_title_2, "field 'watch_state_title_2'", TextView.class);
    target.watch_video_btn_2 = Utils.findRequiredViewAsType(source, R.id.watch_video_btn_2, "field 'watch_video_btn_2'", TextView.class);
    target.watch_video_1_press_btn = Utils.findRequiredViewAsType(source, R.id.watch_video_1_press_btn, "field 'watch_video_1_press_btn'", TextView.class);
    target.watch_video_2_press_btn = Utils.findRequiredViewAsType(source, R.id.watch_video_2_press_btn, "field 'watch_video_2_press_btn'", TextView.class);
    target.comment_press_btn = Utils.findRequiredViewAsType(source, R.id.comment_press_btn, "field 'comment_press_btn'", TextView.class);
    target.share_press_btn = Utils.findRequiredViewAsType(source, R.id.share_press_btn, "field 'share_press_btn'", TextView.class);
    // back is needed only for its click, so the view is not cast or stored in the activity.
    view = Utils.findRequiredView(source, R.id.back, "method 'onClick'");
    view_back = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // duihuan_coin is also click-only, like back.
    view = Utils.findRequiredView(source, R.id.duihuan_coin, "method 'onClick'");
    view_duihuan_coin = view;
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
    TaskActivity target = this.target;
    // Calling unbind twice throws, because the first call already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Only the twenty fields set above are cleared; back and duihuan_coin have no field to clear.
    target.btn_qiandao = null;
    target.comment_btn = null;
    target.share_btn = null;
    target.current_coin = null;
    target.qiandao_times = null;
    target.qiandao_1 = null;
    target.qiandao_2 = null;
    target.qiandao_3 = null;
    target.qiandao_4 = null;
    target.qiandao_5 = null;
    target.qiandao_6 = null;
    target.qiandao_7 = null;
    target.watch_state_title_1 = null;
    target.watch_video_btn_1 = null;
    target.watch_state_title_2 = null;
    target.watch_video_btn_2 = null;
    target.watch_video_1_press_btn = null;
    target.watch_video_2_press_btn = null;
    target.comment_press_btn = null;
    target.share_press_btn = null;

    // Listeners come off every clickable view, so none of them keeps a reference to the activity.
    view_btn_qiandao.setOnClickListener(null);
    view_btn_qiandao = null;
    view_comment_btn.setOnClickListener(null);
    view_comment_btn = null;
    view_share_btn.setOnClickListener(null);
    view_share_btn = null;
    view_back.setOnClickListener(null);
    view_back = null;
    view_duihuan_coin.setOnClickListener(null);
    view_duihuan_coin = null;
  }
}
