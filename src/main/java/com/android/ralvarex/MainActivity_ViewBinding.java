/*
 * Wires MainActivity's layout to its fields and click handling with ButterKnife. The constructor
 * looks up each view by id, casts it into the activity's field, and routes taps on person,
 * recharge and the five showCodeViewImage views to one onClick(View), which must switch on the
 * view id. unbind reverses this by nulling the fields and detaching the listeners, and can run
 * only once.
 */
package com.android.ralvarex;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;
import com.android.widget.CustomTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.youth.banner.Banner;

/**
 * Keeps the target and every clicked view for unbind; the five showCodeViewImage views have no
 * field on the activity, so these references are the only handle to them.
 */
public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  private View view_person;

  private View view_recharge;

  private View view_showCodeViewImage1;

  private View view_showCodeViewImage2;

  private View view_showCodeViewImage3;

  private View view_showCodeViewImage4;

  private View view_showCodeViewImage5;

  /**
   * Uses the window's decor view as the lookup root, so setContentView must already have run or
   * every required lookup throws.
   */
  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(final MainActivity target, View source) {
    this.target = target;

    // Holds the raw view between lookup and cast, so the same object can be stored for unbind and
    // given its listener.
    View view;
    // Throws if the id is absent from the layout or the view is not a CustomTabLayout; the quoted
    // text names the field in that error.
    target.tab = Utils.findRequiredViewAsType(source, R.id.tab, "field 'tab'", CustomTabLayout.class);
    target.viewpager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewpager'", ViewPager.class);
    view = Utils.findRequiredView(source, R.id.person, "field 'person' and method 'onClick'");
    target.person = Utils.castView(view, R.id.person, "field 'person'", ImageView.class);
    view_person = view;
    // The debounced listener forwards the tapped view, which lets onClick tell person from
    // recharge and the image views by id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    target.refresh = Utils.findRequiredViewAsType(source, R.id.refresh, "field 'refresh'", SmartRefreshLayout.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", RelativeLayout.class);
    target.abLayout = Utils.findRequiredViewAsType(source, R.id.abLayout, "field 'abLayout'", AppBarLayout.class);
    target.toolbarLayout = Utils.findRequiredViewAsType(source, R.id.toolbarLayout, "field 'toolbarLayout'", CollapsingToolbarLayout.class);
    target.banner = Utils.findRequiredViewAsType(source, R.id.banner, "field 'banner'", Banner.class);
    view = Utils.findRequiredView(source, R.id.recharge, "field 'recharge' and method 'onClick'");
    target.recharge = Utils.castView(view, R.id.recharge, "field 'recharge'", LinearLayout.class);
    view_recharge = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // These image views get a listener but no field, so the activity can reach them only through
    // the clicked view passed to onClick.
    view = Utils.findRequiredView(source, R.id.showCodeViewImage1, "method 'onClick'");
    view_showCodeViewImage1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.showCodeViewImage2, "method 'onClick'");
    view_showCodeViewImage2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.showCodeViewImage3, "method 'onClick'");
    view_showCodeViewImage3 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.showCodeViewImage4, "method 'onClick'");
    view_showCodeViewImage4 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.showCodeViewImage5, "method 'onClick'");
    view_showCodeViewImage5 = view;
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
    MainActivity target = this.target;
    // A second unbind throws instead of passing silently, so the caller must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else, so any later call fails the check above.
    this.target = null;

    target.tab = null;
    target.viewpager = null;
    target.person = null;
    target.refresh = null;
    target.title = null;
    target.abLayout = null;
    target.toolbarLayout = null;
    target.banner = null;
    target.recharge = null;

    // Removing the listeners drops the anonymous classes' references to the activity, so the views
    // no longer keep it reachable after destruction.
    view_person.setOnClickListener(null);
    view_person = null;
    view_recharge.setOnClickListener(null);
    view_recharge = null;
    view_showCodeViewImage1.setOnClickListener(null);
    view_showCodeViewImage1 = null;
    view_showCodeViewImage2.setOnClickListener(null);
    view_showCodeViewImage2 = null;
    view_showCodeViewImage3.setOnClickListener(null);
    view_showCodeViewImage3 = null;
    view_showCodeViewImage4.setOnClickListener(null);
    view_showCodeViewImage4 = null;
    view_showCodeViewImage5.setOnClickListener(null);
    view_showCodeViewImage5 = null;
  }
}
