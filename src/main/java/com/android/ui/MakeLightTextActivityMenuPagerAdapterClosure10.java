package com.android.ui;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

class MakeLightTextActivityMenuPagerAdapterClosure10 implements OnDialogButtonClickListener<MessageDialog> {
    final MakeLightTextActivity.MenuPagerAdapter  menuPagerAdapter;

    MakeLightTextActivityMenuPagerAdapterClosure10(final MakeLightTextActivity.MenuPagerAdapter menuPagerAdapter1) {
        menuPagerAdapter = menuPagerAdapter1;
    }

    @Override
    public boolean onClick(MessageDialog messageDialog, View v) {
        messageDialog.dismiss();
        ActivityCompat.requestPermissions(menuPagerAdapter.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1000);
        return false;
    }
}
