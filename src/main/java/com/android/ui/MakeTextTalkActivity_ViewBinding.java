/*
 * Connects a MakeTextTalkActivity to its inflated layout in the same manner. Each required view is
 * looked up by id, the ones the activity holds are cast into its fields, and every clickable one
 * gets a debounced listener forwarding to the activity's onClick(View). Twenty clickable views are
 * tracked in this binder. Five of them also fill activity fields, and fifteen are click targets
 * only. unbind() nulls the fifteen activity fields, detaches all twenty listeners and throws if
 * called a second time.
 */
package com.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;
import com.flyco.tablayout.CommonTabLayout;

public class MakeTextTalkActivity_ViewBinding implements Unbinder {
    /**
     * The bound activity. It is null after unbind(), and that is the signal that makes a repeated
     * unbind() throw.
     */
    private MakeTextTalkActivity target;
    /**
     * These fields hold clickable views only so unbind() can clear their listeners. back, next,
     * videoView, the watermark checkbox and the play button also fill activity fields, and the
     * rest exist only here.
     */
    private View view7f0a0081;
    private View view7f0a0293;
    private View view7f0a0444;
    private View view7f0a0351;
    private View view7f0a02cf;
    private View view7f0a0070;
    private View view7f0a0352;
    private View view7f0a008d;
    private View view7f0a0319;
    private View view7f0a0215;
    private View view7f0a0216;
    private View view7f0a0217;
    private View view7f0a0218;
    private View view7f0a0219;
    private View view7f0a021a;
    private View view7f0a0331;
    private View view7f0a033b;
    private View view7f0a033c;
    private View view7f0a0314;
    private View view7f0a03a5;

    /**
     * Uses the window's decor view as the search root, so setContentView must have run first or
     * every required lookup fails.
     */
    public MakeTextTalkActivity_ViewBinding(MakeTextTalkActivity makeTextTalkActivity) {
        this(makeTextTalkActivity, makeTextTalkActivity.getWindow().getDecorView());
    }

    /**
     * Every lookup is required: a missing id throws IllegalStateException and a wrong view class
     * makes castView throw. The first failure aborts binding and leaves the fields and listeners
     * set so far in place.
     */
    public MakeTextTalkActivity_ViewBinding(final MakeTextTalkActivity target, View source) {
        this.target = target;
        // The list view is bound for the activity's use and gets no click handler here.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        View view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
        this.view7f0a0081 = view;
        // Debouncing drops a click that arrives before the previous one has been released on the
        // main thread, so repeated taps on any of these views call onClick once.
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
        // The time labels are found and type-checked in one step; a view of another class under
        // these ids throws at bind time.
        target.playTimeView = Utils.findRequiredViewAsType(source, R.id.play_time, "field 'playTimeView'", TextView.class);
        target.totleTimeView = Utils.findRequiredViewAsType(source, R.id.totle_time, "field 'totleTimeView'", TextView.class);
        // seekBar is checked against ProgressBar here, so the activity field accepts that type,
        // and either a plain progress bar or a seek bar in the layout binds.
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.play_process, "field 'seekBar'", ProgressBar.class);
        View view4 = Utils.findRequiredView(source, R.id.shuiying_checkbox, "field 'shuiyingCheckbox' and method 'onClick'");
        target.shuiyingCheckbox = Utils.castView(view4, R.id.shuiying_checkbox, "field 'shuiyingCheckbox'", CheckBox.class);
        this.view7f0a0351 = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.shuiyingTextView = Utils.findRequiredViewAsType(source, R.id.shuiying_textview, "field 'shuiyingTextView'", TextView.class);
        // playButtonView is taken as a plain View with no castView check, so any view class under
        // this id binds. The same object is then stored in view7f0a02cf for unbind().
        target.playButtonView = Utils.findRequiredView(source, R.id.playbutton, "field 'playButtonView' and method 'onClick'");
        this.view7f0a02cf = target.playButtonView;
        this.view7f0a02cf.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The background-music slider and its label are bound without any listener from this
        // binder, so they take no click or change handling here.
        target.bgmusicadjust = Utils.findRequiredViewAsType(source, R.id.seekbar_bgmusic, "field 'bgmusicadjust'", SeekBar.class);
        target.bgmusic_volume = Utils.findRequiredViewAsType(source, R.id.bgmusic_volume, "field 'bgmusic_volume'", TextView.class);
        target.yingjie_checkbox = Utils.findRequiredViewAsType(source, R.id.yingjie_checkbox, "field 'yingjie_checkbox'", CheckBox.class);
        target.menu_tab = Utils.findRequiredViewAsType(source, R.id.menu_tab, "field 'menu_tab'", CommonTabLayout.class);
        // menu_view_page is checked as a ViewPager, so the layout needs a ViewPager or a subclass
        // at that id.
        target.menu_view_page = Utils.findRequiredViewAsType(source, R.id.menu_view_page, "field 'menu_view_page'", ViewPager.class);
        // From here on, views only forward clicks to onClick(View) and fill no activity field, so
        // each binder field is that view's only stored reference.
        View view5 = Utils.findRequiredView(source, R.id.all_select_id, "method 'onClick'");
        this.view7f0a0070 = view5;
        view5.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view6 = Utils.findRequiredView(source, R.id.shuiying_layout, "method 'onClick'");
        this.view7f0a0352 = view6;
        view6.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view7 = Utils.findRequiredView(source, R.id.bgmusic, "method 'onClick'");
        this.view7f0a008d = view7;
        view7.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view8 = Utils.findRequiredView(source, R.id.scinput_layout, "method 'onClick'");
        this.view7f0a0319 = view8;
        view8.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The six colour layouts share the single onClick handler, yet each keeps its own binder
        // field so unbind() can detach every one.
        View view9 = Utils.findRequiredView(source, R.id.layout_color_01, "method 'onClick'");
        this.view7f0a0215 = view9;
        view9.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view10 = Utils.findRequiredView(source, R.id.layout_color_02, "method 'onClick'");
        this.view7f0a0216 = view10;
        view10.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view11 = Utils.findRequiredView(source, R.id.layout_color_03, "method 'onClick'");
        this.view7f0a0217 = view11;
        view11.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view12 = Utils.findRequiredView(source, R.id.layout_color_04, "method 'onClick'");
        this.view7f0a0218 = view12;
        view12.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view13 = Utils.findRequiredView(source, R.id.layout_color_05, "method 'onClick'");
        this.view7f0a0219 = view13;
        view13.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view14 = Utils.findRequiredView(source, R.id.layout_color_06, "method 'onClick'");
        this.view7f0a021a = view14;
        view14.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view15 = Utils.findRequiredView(source, R.id.seeting_text_paiban, "method 'onClick'");
        this.view7f0a0331 = view15;
        view15.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // The animation view and its clear view are bound separately, so both ids must be present
        // in the layout even though they route to the same handler.
        View view16 = Utils.findRequiredView(source, R.id.setting_wenzi_anmation, "method 'onClick'");
        this.view7f0a033b = view16;
        view16.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view17 = Utils.findRequiredView(source, R.id.setting_wenzi_anmation_clear, "method 'onClick'");
        this.view7f0a033c = view17;
        view17.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        View view18 = Utils.findRequiredView(source, R.id.save_template, "method 'onClick'");
        this.view7f0a0314 = view18;
        view18.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        // Last click-only view. Like the others, its listener stays attached until unbind() runs.
        View view19 = Utils.findRequiredView(source, R.id.text3d_setting_view, "method 'onClick'");
        this.view7f0a03a5 = view19;
        view19.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // The activity is read into a local before the field is cleared, so the remaining lines
        // can reach it while a repeated call sees null and throws.
        MakeTextTalkActivity target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        // All fifteen activity fields set in the constructor are nulled, including the
        // display-only ones that never had a listener.
        target.recyclerView = null;
        target.back = null;
        target.next = null;
        target.videoView = null;
        target.playTimeView = null;
        target.totleTimeView = null;
        target.seekBar = null;
        target.shuiyingCheckbox = null;
        target.shuiyingTextView = null;
        target.playButtonView = null;
        target.bgmusicadjust = null;
        target.bgmusic_volume = null;
        target.yingjie_checkbox = null;
        target.menu_tab = null;
        target.menu_view_page = null;
        // Each listener is removed before its reference is dropped, because the listener captured
        // the activity and would otherwise keep it reachable from the view.
        this.view7f0a0081.setOnClickListener(null);
        this.view7f0a0081 = null;
        this.view7f0a0293.setOnClickListener(null);
        this.view7f0a0293 = null;
        this.view7f0a0444.setOnClickListener(null);
        this.view7f0a0444 = null;
        this.view7f0a0351.setOnClickListener(null);
        this.view7f0a0351 = null;
        this.view7f0a02cf.setOnClickListener(null);
        this.view7f0a02cf = null;
        this.view7f0a0070.setOnClickListener(null);
        this.view7f0a0070 = null;
        this.view7f0a0352.setOnClickListener(null);
        this.view7f0a0352 = null;
        this.view7f0a008d.setOnClickListener(null);
        this.view7f0a008d = null;
        this.view7f0a0319.setOnClickListener(null);
        this.view7f0a0319 = null;
        this.view7f0a0215.setOnClickListener(null);
        this.view7f0a0215 = null;
        this.view7f0a0216.setOnClickListener(null);
        this.view7f0a0216 = null;
        this.view7f0a0217.setOnClickListener(null);
        this.view7f0a0217 = null;
        this.view7f0a0218.setOnClickListener(null);
        this.view7f0a0218 = null;
        this.view7f0a0219.setOnClickListener(null);
        this.view7f0a0219 = null;
        this.view7f0a021a.setOnClickListener(null);
        this.view7f0a021a = null;
        this.view7f0a0331.setOnClickListener(null);
        this.view7f0a0331 = null;
        this.view7f0a033b.setOnClickListener(null);
        this.view7f0a033b = null;
        this.view7f0a033c.setOnClickListener(null);
        this.view7f0a033c = null;
        this.view7f0a0314.setOnClickListener(null);
        this.view7f0a0314 = null;
        this.view7f0a03a5.setOnClickListener(null);
        this.view7f0a03a5 = null;
    }
}
