/*
 * Connects a MakeActivity to the views under a root view. The constructor looks up each required
 * view and stores it in an activity field. It also routes clicks from nine of these views through
 * debouncing listeners to the single target.onClick. Those nine views are also kept in private
 * fields, so unbind can detach their listeners later. unbind nulls the activity's fields and the
 * listeners and can succeed only once; a second call throws. Required lookups throw when a view is
 * absent, so the layout must already be in place before binding.
 */
package com.android.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.android.ralvarex.R;

public class MakeActivity_ViewBinding implements Unbinder {
    /**
     * Stays set until unbind runs; null means the binding was already cleared, and unbind checks
     * this to reject a second call.
     */
    private MakeActivity target;

    /**
     * Each view that gets a click listener is kept in a field of this class, separate from the
     * activity's fields, so unbind can still remove the listener. Four of them (all_select_id,
     * shuiying_layout, bgmusic, scinput_layout) have no activity field at all.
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

    /**
     * Binds against the window's decor view, so every ID is searched for in the whole window; if
     * the content is not yet set, the required lookups throw.
     */
    public MakeActivity_ViewBinding(MakeActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public MakeActivity_ViewBinding(final MakeActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredViewAsType finds and casts in one step; it throws IllegalStateException
        // naming the field if the ID is missing or the view has another type.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        // A view that needs both a field and a click handler is found once as a plain View and
        // then cast for the field, so the field and the listener refer to the same instance.
        view = Utils.findRequiredView(source, R.id.back, "field 'back' and method 'onClick'");
        target.back = Utils.castView(view, R.id.back, "field 'back'", RelativeLayout.class);
        view7f0a0081 = view;
        // Every listener forwards to the same target.onClick, which has to tell the sources apart
        // by the View it is passed.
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
        // Here play_process only has to be a ProgressBar, while MakeLightTextActivity requires an
        // AppCompatSeekBar for the same ID.
        target.seekBar = Utils.findRequiredViewAsType(source, R.id.play_process, "field 'seekBar'", ProgressBar.class);
        view = Utils.findRequiredView(source, R.id.shuiying_checkbox, "field 'shuiyingCheckbox' and method 'onClick'");
        target.shuiyingCheckbox = Utils.castView(view, R.id.shuiying_checkbox, "field 'shuiyingCheckbox'", CheckBox.class);
        view7f0a0351 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.shuiyingTextView = Utils.findRequiredViewAsType(source, R.id.shuiying_textview, "field 'shuiyingTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.playbutton, "field 'playButtonView' and method 'onClick'");
        // playbutton is stored without a cast, so a view of any type satisfies this binding.
        target.playButtonView = view;
        view7f0a02cf = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.bgmusicadjust = Utils.findRequiredViewAsType(source, R.id.seekbar_bgmusic, "field 'bgmusicadjust'", SeekBar.class);
        target.bgmusic_volume = Utils.findRequiredViewAsType(source, R.id.bgmusic_volume, "field 'bgmusic_volume'", TextView.class);
        target.yingjie_checkbox = Utils.findRequiredViewAsType(source, R.id.yingjie_checkbox, "field 'yingjie_checkbox'", CheckBox.class);
        // From here on, views get only a click listener and no activity field; the private field
        // is what keeps them reachable for unbind.
        view = Utils.findRequiredView(source, R.id.all_select_id, "method 'onClick'");
        view7f0a0070 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.shuiying_layout, "method 'onClick'");
        view7f0a0352 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.bgmusic, "method 'onClick'");
        view7f0a008d = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.scinput_layout, "method 'onClick'");
        view7f0a0319 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        // target is read and cleared first, so a repeated call fails at once with
        // IllegalStateException.
        MakeActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the thirteen activity fields are nulled; the views themselves stay in the
        // hierarchy.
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

        // Removing each listener drops the captured reference to the activity, so a view that
        // outlives the activity does not keep it reachable. These fields cannot be null here,
        // because the constructor either set all nine or threw.
        view7f0a0081.setOnClickListener(null);
        view7f0a0081 = null;
        view7f0a0293.setOnClickListener(null);
        view7f0a0293 = null;
        view7f0a0444.setOnClickListener(null);
        view7f0a0444 = null;
        view7f0a0351.setOnClickListener(null);
        view7f0a0351 = null;
        view7f0a02cf.setOnClickListener(null);
        view7f0a02cf = null;
        view7f0a0070.setOnClickListener(null);
        view7f0a0070 = null;
        view7f0a0352.setOnClickListener(null);
        view7f0a0352 = null;
        view7f0a008d.setOnClickListener(null);
        view7f0a008d = null;
        view7f0a0319.setOnClickListener(null);
        view7f0a0319 = null;
    }
}
