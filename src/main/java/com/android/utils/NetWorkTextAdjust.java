/*
 * Posts text to the server's textcheck endpoint as a JSON body built by
 * NetworkOper.buildQueryParam and passes the raw response body, or a bare failure, to the caller's
 * callback.
 */
package com.android.utils;

import com.android.constant.ApiConstant;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * 文字内容审核：把文字发到审核接口，结果 data.out[0] 里是四类违规词数组，由调用方解析
 */
public class NetWorkTextAdjust {
    public static final String TEXT_CHECK = ApiConstant.BASE_URL + "textcheck";

    public interface INetWorkCallback {
        void onSuccess(String json);

        void onError();
    }

    public static void isOkResult(String text, final INetWorkCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("text", text);
        // The callback object doubles as the request tag, and the body goes to the caller
        // unparsed, so the caller decodes the JSON itself.
        OkGo.<String>post(TEXT_CHECK).tag(callback)
                .upJson(NetworkOper.buildQueryParam(Global.sContext, params))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        callback.onSuccess(response.body());
                    }

                    @Override
                    public void onError(Response<String> response) {
                        super.onError(response);
                        // The caller's onError gets no response details, only the fact that the
                        // request failed.
                        callback.onError();
                    }
                });
    }
}
