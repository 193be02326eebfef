// Stand-in for OkGo 3's com.lzy.okgo.callback.AbsCallback: converts the HTTP response off the main thread;
// onSuccess, onError and downloadProgress are called on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.model.Response;

public abstract class AbsCallback<T> {

    /** Runs on okhttp's thread. */
    public abstract T convertResponse(okhttp3.Response response) throws Throwable;

    public abstract void onSuccess(Response<T> response);

    public void onError(Response<T> response) {
        if (response.getException() != null) response.getException().printStackTrace();
    }

    public void downloadProgress(Progress progress) {
    }
}
