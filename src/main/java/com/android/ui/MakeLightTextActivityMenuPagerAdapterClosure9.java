package com.android.ui;

import android.view.View;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

class MakeLightTextActivityMenuPagerAdapterClosure9 implements OnDialogButtonClickListener<MessageDialog> {
    final MakeLightTextActivity.MenuPagerAdapter  menuPagerAdapter;

    MakeLightTextActivityMenuPagerAdapterClosure9(final MakeLightTextActivity.MenuPagerAdapter menuPagerAdapter1) {
        menuPagerAdapter = menuPagerAdapter1;
    }

    @Override
    public boolean onClick(MessageDialog messageDialog, View v) {
        messageDialog.dismiss();
        return false;
    }
}
