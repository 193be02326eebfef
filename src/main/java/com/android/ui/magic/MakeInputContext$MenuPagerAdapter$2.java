package com.android.ui.magic;

import android.Manifest;
import android.view.View;

import androidx.core.app.ActivityCompat;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

class MakeInputContext$MenuPagerAdapter$2 implements OnDialogButtonClickListener<MessageDialog> {
    final com.android.ui.magic.MakeInputContext.MenuPagerAdapter adapter;

    MakeInputContext$MenuPagerAdapter$2(final com.android.ui.magic.MakeInputContext.MenuPagerAdapter adapter) {
        this.adapter = adapter;
    }

    public boolean onClick(MessageDialog baseDialog, View v) {
        baseDialog.dismiss();
        ActivityCompat.requestPermissions(adapter.makeInputContext.mContext, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1000);
        return false;
    }
}
