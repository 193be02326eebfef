/*
 * Connects a MakeNormalActivity to its inflated layout. The constructor looks up each required
 * view by id and casts the ones the activity holds into its fields. Each clickable view gets a
 * debounced listener that forwards to the activity's single onClick(View). The clickable views are
 * also kept in this binder's own fields so that unbind() can detach their listeners, and unbind()
 * clears everything and may run only once per instance.
 */
package com.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;
import com.android.widget.NoScrollViewPager;
import com.flyco.tablayout.CommonTabLayout;

public class MakeNormalActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It becomes null in unbind(), which is how a second unbind() call is
     * detected.
     */
    private MakeNormalActivity target;
    /**
     * Clickable views are held only so unbind() can remove their listeners. Each is set exactly
     * once in the constructor.
     */
    private View view7f0a0081;
    private View view7f0a0293;
    private View view7f0a0444;
    private View view7f0a02cc;
    private View view7f0a0351;
    private View view7f0a02cf;
    private View view7f0a0352;

    /**
     * Binds against the window's decor view, so the activity's content view must already be set or
     * the required lookups fail.
     */
    public MakeNormalActivity_ViewBinding(MakeNormalActivity makeNormalActivity) {
        this(makeNormalActivity, makeNormalActivity.getWindow().getDecorView());
    }

    /**
     * Every lookup is required: a missing id makes findRequiredView throw IllegalStateException,
     * and castView throws if the view is not of the stated class. The layout must therefore
     * contain all these ids with matching types. If one is missing, binding stops there, and the
     * fields and listeners set before it stay in place.
     */
    public MakeNormalActivity_ViewBinding(final MakeNormalActivity target, View source) {
        this.target = target;
        View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
        this.view7f0a0081 = view;
        // The debounced listener drops a further click that arrives before the previous one has
        // been released on the main thread, so a quick double tap reaches onClick only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view2 = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onClick'");
        target.next = Utils.castView(view2, R.id.next, "field 'next'", TextView.class);
        this.view7f0a0293 = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view3 = Utils.findRequiredView(source, R.id.videoView, "field 'videoView' and method 'onClick'");
        target.videoView = Utils.castView(view3, R.id.videoView, "field 'videoView'", RelativeLayout.class);
        this.view7f0a0444 = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view4 = Utils.findRequiredView(source, R.id.play_button_state, "field 'play_button_state' and method 'onClick'");
        target.play_button_state = Utils.castView(view4, R.id.play_button_state, "field 'play_button_state'", ImageView.class);
        this.view7f0a02cc = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Display-only views are found and type-checked in one step and get no listener, so
        // unbind() only nulls their fields.
        target.playTimeView = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'playTimeView'", TextView.class);
        target.totleTimeView = Utils.findRequiredViewAsType(source, R.id.totle_time, "field 'totleTimeView'", TextView.class);
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.play_process, "field 'seekBar'", AppCompatSeekBar.class);
        View view5 = Utils.findRequiredView(source, R.id.shuiying_checkbox, "field 'shuiyingCheckbox' and method 'onClick'");
        target.shuiyingCheckbox = Utils.castView(view5, R.id.shuiying_checkbox, "field 'shuiyingCheckbox'", CheckBox.class);
        this.view7f0a0351 = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.shuiyingTextView = Utils.findRequiredViewAsType(source, R.id.shuiying_textview, "field 'shuiyingTextView'", TextView.class);
        View view6 = Utils.findRequiredView(source, R.id.playbutton, "field 'playButtonView' and method 'onClick'");
        target.playButtonView = Utils.castView(view6, R.id.playbutton, "field 'playButtonView'", ImageView.class);
        this.view7f0a02cf = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.vipTile = Utils.findRequiredViewAsType(source, R.id.vip_tile, "field 'vipTile'", LinearLayout.class);
        target.vip_tile_message = Utils.findRequiredViewAsType(source, R.id.vip_tile_message, "field 'vip_tile_message'", TextView.class);
        target.scroll_view = Utils.findRequiredViewAsType(source, R.id.scroll_view, "field 'scroll_view'", ScrollView.class);
        target.menu_tab = Utils.findRequiredViewAsType(source, R.id.menu_tab, "field 'menu_tab'", CommonTabLayout.class);
        target.menu_view_page = Utils.findRequiredViewAsType(source, R.id.menu_view_page, "field 'menu_view_page'", NoScrollViewPager.class);
        target.yingjie_checkbox = Utils.findRequiredViewAsType(source, R.id.yingjie_checkbox, "field 'yingjie_checkbox'", CheckBox.class);
        // This container only forwards clicks and fills no activity field, so its sole reference
        // is view7f0a0352.
        View view7 = Utils.findRequiredView(source, R.id.shuiying_layout, "method 'onClick'");
        this.view7f0a0352 = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The activity is copied to a local before the field is cleared. The rest of the method
        // can still reach the activity, while a repeated call sees null and throws.
        MakeNormalActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // Each of the sixteen activity fields set in the constructor is nulled, including the
        // display-only ones that never had a listener.
        target.back = null;
        target.next = null;
        target.videoView = null;
        target.play_button_state = null;
        target.playTimeView = null;
        target.totleTimeView = null;
        target.seekBar = null;
        target.shuiyingCheckbox = null;
        target.shuiyingTextView = null;
        target.playButtonView = null;
        target.vipTile = null;
        target.vip_tile_message = null;
        target.scroll_view = null;
        target.menu_tab = null;
        target.menu_view_page = null;
        target.yingjie_checkbox = null;
        // Each listener is cleared before its reference is dropped, because the listener captured
        // the activity and would otherwise keep it reachable from the view.
        this.view7f0a0081.setOnClickListener(null);
        this.view7f0a0081 = null;
        this.view7f0a0293.setOnClickListener(null);
        this.view7f0a0293 = null;
        this.view7f0a0444.setOnClickListener(null);
        this.view7f0a0444 = null;
        this.view7f0a02cc.setOnClickListener(null);
        this.view7f0a02cc = null;
        this.view7f0a0351.setOnClickListener(null);
        this.view7f0a0351 = null;
        this.view7f0a02cf.setOnClickListener(null);
        this.view7f0a02cf = null;
        this.view7f0a0352.setOnClickListener(null);
        this.view7f0a0352 = null;
    }
}
