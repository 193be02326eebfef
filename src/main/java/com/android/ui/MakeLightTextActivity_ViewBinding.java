/*
 * Connects a MakeLightTextActivity to the views under a root view, storing fourteen of them in
 * activity fields. Clicks from six views are routed through debouncing listeners to the single
 * target.onClick. Those six views are kept in private fields so unbind can remove the listeners.
 * unbind nulls the fields and listeners and throws if it is called again after the binding is
 * cleared. Required lookups throw when a view is missing, so the layout must exist before binding.
 */
package com.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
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

public class MakeLightTextActivity_ViewBinding implements Unbinder {
    /**
     * Set until unbind runs; null means the binding was already cleared, and a second unbind is
     * then rejected.
     */
    private MakeLightTextActivity target;

    /**
     * Holds the views that received click listeners, kept apart from the activity's fields so
     * unbind can still reach each one; all_select_id is the only one with no activity field.
     */
    private View view7f0a0081;

    private View view7f0a0293;

    private View view7f0a0444;

    private View view7f0a02cf;

    private View view7f0a02cc;

    private View view7f0a0070;

    /**
     * Searches the whole window through its decor view; this throws if the window has no content
     * yet.
     */
    public MakeLightTextActivity_ViewBinding(MakeLightTextActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MakeLightTextActivity_ViewBinding(final MakeLightTextActivity target, View source) {
        this.target = target;

        View view;
        // The view is found once as a plain View and then cast for the field, so the field and the
        // click listener share the same instance.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
        view7f0a0081 = view;
        // Each listener calls the same target.onClick, which has to tell the sources apart by the
        // View argument.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.next, "field 'next' and method 'onClick'");
        target.next = Utils.castView(view, R.id.next, "field 'next'", TextView.class);
        view7f0a0293 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.videoView, "field 'videoView' and method 'onClick'");
        target.videoView = Utils.castView(view, R.id.videoView, "field 'videoView'", RelativeLayout.class);
        view7f0a0444 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.playTimeView = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'playTimeView'", TextView.class);
        target.totleTimeView = Utils.findRequiredViewAsType(source, R.id.totle_time, "field 'totleTimeView'", TextView.class);
        // play_process must be an AppCompatSeekBar here, a narrower requirement than the
        // ProgressBar accepted by MakeActivity.
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.play_process, "field 'seekBar'", AppCompatSeekBar.class);
        // shuiyingCheckbox is bound only as a field here and gets no click listener, unlike in
        // MakeActivity.
        target.shuiyingCheckbox = Utils.findRequiredViewAsType(source, R.id.shuiying_checkbox, "field 'shuiyingCheckbox'", CheckBox.class);
        target.shuiyingTextView = Utils.findRequiredViewAsType(source, R.id.shuiying_textview, "field 'shuiyingTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.playbutton, "field 'playButtonView' and method 'onClick'");
        // playbutton is stored without a cast, so any view type is accepted.
        target.playButtonView = view;
        view7f0a02cf = view;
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
        view7f0a02cc = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // text3d_setting_view is required to exist but is not cast, so any View satisfies it.
        target.text3d_setting_view = Utils.findRequiredView(source, R.id.text3d_setting_view, "field 'text3d_setting_view'");
        // all_select_id gets only a click listener; the private field is its sole reference, which
        // unbind uses.
        view = Utils.findRequiredView(source, R.id.all_select_id, "method 'onClick'");
        view7f0a0070 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // target is read and cleared before anything else, so a repeated unbind throws
        // IllegalStateException.
        MakeLightTextActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulls the fourteen activity fields; the views themselves stay attached.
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
        target.text3d_setting_view = null;

        // Removing the listeners drops each one's captured reference to the activity. All six
        // fields are non-null here, because construction either bound them or threw.
        view7f0a0081.setOnClickListener(null);
        view7f0a0081 = null;
        view7f0a0293.setOnClickListener(null);
        view7f0a0293 = null;
        view7f0a0444.setOnClickListener(null);
        view7f0a0444 = null;
        view7f0a02cf.setOnClickListener(null);
        view7f0a02cf = null;
        view7f0a02cc.setOnClickListener(null);
        view7f0a02cc = null;
        view7f0a0070.setOnClickListener(null);
        view7f0a0070 = null;
    }
}
