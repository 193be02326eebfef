package com.android.ui;

import android.view.View;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

class MenuPagerAdapterDialogListener7 implements OnDialogButtonClickListener<MessageDialog> {
    final Make3DTextActivity.MenuPagerAdapter menuPagerAdapter;
    MenuPagerAdapterDialogListener7( final Make3DTextActivity.MenuPagerAdapter menuPagerAdapter){
        this.menuPagerAdapter=menuPagerAdapter;
    }


    @Override
    public boolean onClick(MessageDialog baseDialog, View v) {
        baseDialog.dismiss();
        return false;
    }

}
