// Stand-in for OkGo 3's com.lzy.okgo.request.base.Request: builds the okhttp call, runs it off the main thread
// and hands the converted body to the callback on the main thread.
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.RequestBody;

public abstract class Request<T, R extends Request> {
    protected String url;
    protected Object tag;

    public Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The body sent, or null for a request without one. */
    protected abstract RequestBody body();

    protected abstract String method();

    /** The callback decides what the body is converted to (String, File). */
    public void execute(final AbsCallback<?> callback) {
        okhttp3.Request request;
        try {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(OkGo.resolve(url)).method(method(), body());
            if (tag != null) builder.tag(tag);
            request = builder.build();
        } catch (RuntimeException e) {
            deliverError(callback, e); // a missing or malformed URL
            return;
        }
        OkGo.getInstance().getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) deliverError(callback, e);
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                try {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code() + " " + response.message());
                    }
                    deliverSuccess(callback, callback.convertResponse(response));
                } catch (Throwable e) {
                    if (!call.isCanceled()) deliverError(callback, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private static <C> void deliverSuccess(final AbsCallback<C> callback, final Object body) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                callback.onSuccess(Response.success((C) body));
            }
        });
    }

    private static <C> void deliverError(final AbsCallback<C> callback, final Throwable e) {
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                callback.onError(Response.<C>error(e));
            }
        });
    }
}
