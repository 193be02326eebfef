/*
 * Binds the login screen: the phone and password inputs, the login, close, register and
 * forgot-password controls, and the privacy checkbox become fields on LoginActivity. Taps on those
 * four controls and on the XY and yszhuc views all go to one onClick(View), which must switch on
 * the view id. unbind clears the fields and the six listeners and can run only once.
 */
package com.android.ui;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatCheckBox;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

/**
 * Each view_ field keeps a clicked view for unbind; XY and yszhuc have no field on the activity,
 * so only these references hold them.
 */
public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View view_login;

  private View view_close;

  private View view_regist;

  private View view_forgetPsw;

  private View view_XY;

  private View view_yszhuc;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // Looks views up from the decor view, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Throws if phone is missing or not an EditText; the quoted text names the field in that
    // error.
    target.phone = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phone'", EditText.class);
    target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", EditText.class);
    view = Utils.findRequiredView(source, R.id.login, "field 'login' and method 'onClick'");
    target.login = Utils.castView(view, R.id.login, "field 'login'", Button.class);
    view_login = view;
    // Forwards the tapped view, so onClick has to branch on its id to tell login from the other
    // controls sharing this handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "field 'close' and method 'onClick'");
    target.close = Utils.castView(view, R.id.close, "field 'close'", ImageView.class);
    view_close = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.regist, "field 'regist' and method 'onClick'");
    target.regist = Utils.castView(view, R.id.regist, "field 'regist'", TextView.class);
    view_regist = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.forgetPsw, "field 'forgetPsw' and method 'onClick'");
    target.forgetPsw = Utils.castView(view, R.id.forgetPsw, "field 'forgetPsw'", TextView.class);
    view_forgetPsw = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // Bound as a field only, with no listener, so changing its checked state triggers nothing
    // through this binding.
    target.privacy_checkbox = Utils.findRequiredViewAsType(source, R.id.privacy_checkbox, "field 'privacy_checkbox'", AppCompatCheckBox.class);
    // XY and yszhuc get a listener but no field; onClick tells them apart only by id.
    view = Utils.findRequiredView(source, R.id.XY, "method 'onClick'");
    view_XY = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.yszhuc, "method 'onClick'");
    view_yszhuc = view;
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
    LoginActivity target = this.target;
    // A second call throws, so the caller must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.phone = null;
    target.password = null;
    target.login = null;
    target.close = null;
    target.regist = null;
    target.forgetPsw = null;
    target.privacy_checkbox = null;

    // Detaching the listeners drops their references to the activity.
    view_login.setOnClickListener(null);
    view_login = null;
    view_close.setOnClickListener(null);
    view_close = null;
    view_regist.setOnClickListener(null);
    view_regist = null;
    view_forgetPsw.setOnClickListener(null);
    view_forgetPsw = null;
    view_XY.setOnClickListener(null);
    view_XY = null;
    view_yszhuc.setOnClickListener(null);
    view_yszhuc = null;
  }
}
