/*
 * Callback contract for asynchronous requests: onStart when a request begins, then onSuccess with
 * the response's data object or onError with a code and message.
 */
package com.mitanor.authentication.callback;

import org.json.JSONObject;

public interface ResultCallback {

    /**
     *  开始请求时
     */
    public void onStart();

    /**
     * 结果成功
     */
    public void onSuccess(JSONObject data);

    /**
     * 请求失败
     */
    public void onError(int code, String error);

}
