/*
 * Sets up shared services once per process before any activity runs: the global context,
 * preferences, dialogs, the OkGo HTTP client, and a "gif" folder under the app cache directory for
 * GifUtils.
 */
package com.android.ralvarex;

import android.app.Application;

import com.android.utils.FileUtilsCatch;
import com.android.utils.GifUtils;
import com.android.utils.Global;
import com.android.utils.PreferencesMgr;
import com.kongzue.dialogx.DialogX;
import com.lzy.okgo.OkGo;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Global.sContext = this;
        PreferencesMgr.init(this);
        DialogX.init(this);
        OkGo.getInstance().init(this);
        GifUtils.setFolder(FileUtilsCatch.getCacheDirectory(this, "gif"));
    }
}
