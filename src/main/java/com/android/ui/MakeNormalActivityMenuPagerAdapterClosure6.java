package com.android.ui;

import android.view.View;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

class MakeNormalActivityMenuPagerAdapterClosure6 implements OnDialogButtonClickListener<MessageDialog> {
    final MakeNormalActivity.MenuPagerAdapter  menuPagerAdapter;

    MakeNormalActivityMenuPagerAdapterClosure6(final MakeNormalActivity.MenuPagerAdapter menuPagerAdapter1) {
        menuPagerAdapter = menuPagerAdapter1;
    }

    @Override
    public boolean onClick(MessageDialog messageDialog, View v) {
        messageDialog.dismiss();
        return false;
    }
}
