/*
 * Captures an activity and a flag so that activity.initAllSettingDialog(state) can be run later by
 * anything that accepts a Runnable.
 */
package com.android.ui;

class MakeLightTextActivityClosure implements Runnable {
    final MakeLightTextActivity  activity;
    final boolean  state;

    MakeLightTextActivityClosure(final MakeLightTextActivity activity1, final boolean state1) {
        activity = activity1;
        state = state1;
    }

    @Override
    public void run() {
        activity.initAllSettingDialog(state);
    }
}
