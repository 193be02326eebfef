package com.android.ui.magic;

import android.view.View;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

class MakeInputContext$MenuPagerAdapter$1 implements OnDialogButtonClickListener<MessageDialog> {
    final com.android.ui.magic.MakeInputContext.MenuPagerAdapter adapter;

    MakeInputContext$MenuPagerAdapter$1(final com.android.ui.magic.MakeInputContext.MenuPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean onClick(MessageDialog baseDialog, View v) {
        baseDialog.dismiss();
        return false;
    }
}
