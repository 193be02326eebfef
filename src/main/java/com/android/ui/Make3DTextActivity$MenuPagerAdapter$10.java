package com.android.ui;

import android.Manifest;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

class MenuPagerAdapterDialogListener10 implements OnDialogButtonClickListener<MessageDialog> {
    final Make3DTextActivity.MenuPagerAdapter menuPagerAdapter;
    MenuPagerAdapterDialogListener10( final Make3DTextActivity.MenuPagerAdapter menuPagerAdapter){
        this.menuPagerAdapter=menuPagerAdapter;
    }


    @Override
    public boolean onClick(MessageDialog baseDialog, View v) {
        baseDialog.dismiss();
        ActivityCompat.requestPermissions(menuPagerAdapter.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        return false;
    }

}
