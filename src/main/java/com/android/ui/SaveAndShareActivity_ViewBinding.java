/*
 * Binds SaveAndShareActivity's fields to views in its layout and routes clicks on back, save and
 * share to the activity's onClick. The constructor finds each required view by id, stores it in
 * the activity and wires a listener on each clickable one. It keeps those three views so unbind
 * can remove their listeners. unbind clears every field and can run only once.
 */
package com.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import com.android.widget.NormalVideoPlayer;
import pl.droidsonroids.gif.GifImageView;

public class SaveAndShareActivity_ViewBinding implements Unbinder {
  /**
   * Activity being filled; unbind sets this to null, which also marks the binding as cleared.
   */
  private SaveAndShareActivity target;

  /**
   * Clickable views are kept only so unbind can take their listeners off again.
   */
  private View view_back;

  private View view_save;

  private View view_share;

  @UiThread
  public SaveAndShareActivity_ViewBinding(SaveAndShareActivity target) {
    // Looks up views in the window's decor view, so this must run after the activity's content
    // view is set or the required lookups fail.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SaveAndShareActivity_ViewBinding(final SaveAndShareActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or the view has another
    // type, and the message names the field.
    target.videoTitle = Utils.findRequiredViewAsType(source, R.id.videoTitle, "field 'videoTitle'", EditText.class);
    target.resume = Utils.findRequiredViewAsType(source, R.id.resume, "field 'resume'", EditText.class);
    target.videoPlayer = Utils.findRequiredViewAsType(source, R.id.or_video, "field 'videoPlayer'", NormalVideoPlayer.class);
    // back is both a field and a click target, so the view is found once and then cast for the
    // field.
    view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
    target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
    view_back = view;
    // Every clickable view forwards to the same target.onClick, which tells views apart by id; the
    // debouncing listener drops rapid repeat clicks.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    view = Utils.findRequiredView(source, R.id.save, "field 'save' and method 'onClick'");
    target.save = Utils.castView(view, R.id.save, "field 'save'", Button.class);
    view_save = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.collet = Utils.findRequiredViewAsType(source, R.id.collet, "field 'collet'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.share, "field 'share' and method 'onClick'");
    target.share = Utils.castView(view, R.id.share, "field 'share'", Button.class);
    view_share = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // img_pic, gifImageView and imageView are plain fields with no click handling.
    target.img_pic = Utils.findRequiredViewAsType(source, R.id.img_pic, "field 'img_pic'", ImageView.class);
    target.gifImageView = Utils.findRequiredViewAsType(source, R.id.gifImageView, "field 'gifImageView'", GifImageView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
    target.play_button_state = Utils.findRequiredViewAsType(source, R.id.play_button_state, "field 'play_button_state'", ImageView.class);
    target.play_process = Utils.findRequiredViewAsType(source, R.id.play_process, "field 'play_process'", AppCompatSeekBar.class);
    target.play_time = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'play_time'", TextView.class);
    target.totle_time = Utils.findRequiredViewAsType(source, R.id.totle_time, "field 'totle_time'", TextView.class);
    target.bottom_control_view = Utils.findRequiredViewAsType(source, R.id.bottom_control_view, "field 'bottom_control_view'", LinearLayout.class);
    target.videoView = Utils.findRequiredViewAsType(source, R.id.videoView, "field 'videoView'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SaveAndShareActivity target = this.target;
    // A second call throws rather than clearing an activity that is already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before anything else makes the check above fail on every later call.
    this.target = null;

    target.videoTitle = null;
    target.resume = null;
    target.videoPlayer = null;
    target.back = null;
    target.title = null;
    target.save = null;
    target.collet = null;
    target.share = null;
    target.img_pic = null;
    target.gifImageView = null;
    target.imageView = null;
    target.play_button_state = null;
    target.play_process = null;
    target.play_time = null;
    target.totle_time = null;
    target.bottom_control_view = null;
    target.videoView = null;

    // Listeners are removed because each one holds the activity through its anonymous class.
    view_back.setOnClickListener(null);
    view_back = null;
    view_save.setOnClickListener(null);
    view_save = null;
    view_share.setOnClickListener(null);
    view_share = null;
  }
}
