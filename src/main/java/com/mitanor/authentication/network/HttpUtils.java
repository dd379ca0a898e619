/*
 * Sends HTTP requests, starting a new thread for each call, and reports the results through a
 * ResultCallback. httpGet and httpPost both call onStart on the caller's thread. On the worker
 * thread they read the body with readStream and parse it as a JSON envelope with code, msg and
 * data fields. Code 1 maps to onSuccess, and any other code with a non-empty msg maps to onError.
 * A non-200 status gives onError with code 0 and a fixed message; an exception gives onError with
 * code 0 and the exception's text.
 */
package com.mitanor.authentication.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

import com.mitanor.authentication.callback.ResultCallback;

public class HttpUtils {

    /**
     * Field names of the response envelope, shared by both request methods.
     */
    public static final String KEY_CODE = "code";
    public static final String KEY_MSG = "msg";
    public static final String KEY_DATA = "data";

    //判断当前联网方式是否为wifi
    private static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }


    /**
     * The callback must not be null, because onStart is called on it before the worker thread
     * exists. Every later callback runs on the worker thread, so UI work has to be posted back to
     * the main thread.
     */
    public static void httpGet(final HashMap<String, String> hashMap, final String requestUrl, final ResultCallback callback) {
        //开始的回调
        callback.onStart();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //根据传过来的Hashmap来拼接url请求字符串
                    StringBuilder sb = new StringBuilder();
                    int count = 0;
                    // Builds key=value pairs joined by '&' in HashMap iteration order, with values
                    // URL-encoded as UTF-8; e.g. a=1 and b="x y" give a=1&b=x+y. A null value
                    // makes encode throw, which ends in onError.
                    for (String key : hashMap.keySet()) {
                        if (count > 0) {
                            sb.append("&");
                        }
                        String val = hashMap.get(key);
                        sb.append(String.format("%s=%s", key, URLEncoder.encode(val, "utf-8")));
                        count++;
                    }
                    String urlPath = null;
                    //get请求的参数拼接到url后面
                    if (!TextUtils.isEmpty(sb.toString())) {
                        urlPath = requestUrl + sb.toString();
                    } else {
                        urlPath = requestUrl;
                    }
                    //设置超时时间
                    int connectTimeout = 5000;
                    // Connect and read each time out after 5000 ms; a timeout surfaces as an
                    // exception and therefore as onError(0, ...).
                    int readTimeout = 5000;
                    //设置使用缓存
                    boolean useCaches = true;
                    //请求方式
                    String requestType = "GET";
                    URL url = new URL(urlPath);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setConnectTimeout(connectTimeout);
                    connection.setReadTimeout(readTimeout);
                    connection.setUseCaches(useCaches);
                    connection.setRequestMethod(requestType);
                    //设置header内容类型
                    connection.setRequestProperty("Content-Type",
                            "application/json");
                    //设置保持长连接
                    connection.addRequestProperty("Connection", "Keep-Alive");
                    //开始连接
                    connection.connect();
                    //获取服务器返回过来的结果
                    int responseCode = connection.getResponseCode();
                    //成功拿到结果
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //读取流中的对象
                        String result = readStream(connection.getInputStream());
                        if (callback != null) {
                            JSONObject resultObject = new JSONObject(result);
                            int codeFromJsonObject = resultObject.optInt(KEY_CODE);
                            JSONObject dataObject=resultObject.optJSONObject(KEY_DATA);
                            // optInt yields 0 when code is missing, which counts as failure. A
                            // code of 1 with no data object triggers no callback, and neither does
                            // a failure with an empty msg.
                            if (codeFromJsonObject == 1) {
                                if (dataObject != null) {
                                    callback.onSuccess(dataObject);
                                }
                            } else {
                                String msgFromJsonObject = resultObject.optString(KEY_MSG);
                                if (!TextUtils.isEmpty(msgFromJsonObject))
                                    callback.onError(codeFromJsonObject, msgFromJsonObject);
                            }
                        }
                    } else {
                        callback.onError(0, "数据异常请联系在线客服");
                    }
                    //关闭连接释放资源
                    connection.disconnect();
                } catch (Exception ex) {
                    if (callback != null)
                        callback.onError(0, ex.toString());
                }

            }
        }).start();
    }

    /**
     * @param name        真实姓名
     * @param idCard      身份证号
     * @param requestUrl  请求url
     * @param resultCallback 结果回调
     */
    public static void httpPost(String name, String idCard, final String requestUrl, final ResultCallback resultCallback) {
        //开始的回调
        resultCallback.onStart();
        // Same threading and callback rules as httpGet: onStart runs on the caller's thread and
        // everything else on this worker thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    URL url = new URL(requestUrl);
                    OutputStreamWriter out = null;
                    HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                    //使用POST的方式发送
                    httpConn.setRequestMethod("POST");
                    // 发送POST请求必须设置
                    httpConn.setDoOutput(true);
                    httpConn.setDoInput(true);
                    httpConn.setUseCaches(false);
                    httpConn.setRequestProperty("Content-Type",
                            "application/json;charset=utf-8");
                    httpConn.connect();
                    // The body is the JSON object {"name": ..., "id_card": ...} written as UTF-8;
                    // setDoOutput(true) above is what allows getOutputStream after connect().
                    JSONObject requestJsonObject = new JSONObject();
                    requestJsonObject.put("name", name);
                    requestJsonObject.put("id_card", idCard);
                    // 获取httpURLConnection的输出流﹐并用该输出流构建一个OutputStreamWriter对象
                    out = new OutputStreamWriter(httpConn.getOutputStream(), "UTF-8");
                    out.write(requestJsonObject.toString());
                    out.flush();
                    int responseCode = httpConn.getResponseCode();
                    //成功拿到结果
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        //读取流中的对象
                        String result = readStream(httpConn.getInputStream());
                        if (resultCallback != null) {
                            JSONObject resultObject = new JSONObject(result);
                            int codeFromJsonObject = resultObject.optInt(KEY_CODE);
                            JSONObject dataObject=resultObject.optJSONObject(KEY_DATA);
                            String msgFromJsonObject = resultObject.optString(KEY_MSG);
                            // Unlike httpGet, code 1 calls onSuccess even when data is absent, so
                            // the callback may receive null.
                            if (codeFromJsonObject==1){
                                resultCallback.onSuccess(dataObject);
                            }else {
                                if (!TextUtils.isEmpty(msgFromJsonObject)){
                                    resultCallback.onError(codeFromJsonObject,msgFromJsonObject);
                                }
                            }
                        }
                    } else {
                        resultCallback.onError(0, "数据异常请联系在线客服");
                    }
                    //关闭连接释放资源
                    httpConn.disconnect();

                } catch (Exception ex) {
                    if (resultCallback != null)
                        resultCallback.onError(0, ex.toString());
                }
            }
        }).start();
    }

    //读取流中的数据
    public static String readStream(InputStream is) {
        // Copies the stream in 1024-byte chunks until read returns -1, closes both streams, and
        // decodes the bytes with the platform default charset. Any exception is printed and null
        // is returned.
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int rc = 0;
            while ((rc = is.read(buff)) != -1) {
                bo.write(buff, 0, rc);
            }
            bo.close();
            is.close();
            byte[] data = bo.toByteArray();
            return new String(data);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
