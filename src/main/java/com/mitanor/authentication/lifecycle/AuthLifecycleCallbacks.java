/*
 * Runs an age gate for the app. For each created activity, until a check has passed, it waits one
 * second, asks the server whether the user is in China, and if so reads a stored birth timestamp
 * and hands any age under 18 to RealNameAuth. The checked flag is shared across all activities and
 * is written only on the main thread; once it is true, later activities skip the whole check. A
 * failed request leaves checked false, so the next created activity tries again.
 */
package com.mitanor.authentication.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mitanor.authentication.callback.ResultCallback;
import com.mitanor.authentication.network.ApiUrls;
import com.mitanor.authentication.network.HttpUtils;
import com.mitanor.authentication.realname.AgeUtils;
import com.mitanor.authentication.realname.FileUtils;
import com.mitanor.authentication.realname.RealNameAuth;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class AuthLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    public Context context;
    /**
     * Set to true when the user is outside China or the stored timestamp gives an age of 18 or
     * more; nothing sets it back to false.
     */
    private boolean checked;//是否已经检查通过

    public AuthLifecycleCallbacks(Context context){
        this.context = context;
    }

    //系统Activity生命周期的回调
    @Override
    public void onActivityCreated(@NonNull final Activity activity, @Nullable Bundle savedInstanceState) {

        if (checked) {
            return;
        }

        //延迟1s检测时间
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                verifyAge(activity);
            }
        },1000);
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {

    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {

    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {

    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        Log.e("Authentication","onActivityDestroyed>>"+activity.getClass().getName());
    }

    /**
     * 验证年龄 是否需要弹窗
     */
    private void verifyAge(final Activity activity) {

        //网络请求

        HttpUtils.httpGet(new HashMap<String, String>(), ApiUrls.COUNTRY_URL, new ResultCallback() {
            @Override
            public void onStart() {

            }

            @Override
            public void onSuccess(JSONObject data) {
                //是否是中国
                boolean cn =data.optBoolean("cn");
                // HttpUtils delivers onSuccess on its worker thread, so this hop keeps the flag
                // and RealNameAuth on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (cn){
                            //如果是中国 读取本地时间戳并检验年龄
                            int age = 0;
                            String mitanorTimeDate ="";
                            try {
                                // readFile returns null when the file is absent; TextUtils.isEmpty
                                // treats null like an empty string, so age stays 0 and the user
                                // takes the under-18 path.
                                mitanorTimeDate = FileUtils.readFile(activity,FileUtils.AUTH_FILE_PATH);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // The file holds epoch seconds, which are scaled to milliseconds for
                            // AgeUtils; e.g. 1,000,000,000 becomes 1,000,000,000,000.
                            if (!TextUtils.isEmpty(mitanorTimeDate))
                                age = AgeUtils.getAge(Long.parseLong(mitanorTimeDate) * 1000);
                            //大于等于18岁
                            if (age >= 18) {
                                //如果18岁及以上
                                checked = true;
                            } else {
                                //如果年龄在18岁以下
                                if (activity != null && !activity.isFinishing()){
                                        // Skipped when the activity is finishing; an exception
                                        // from RealNameAuth is only logged, and checked stays
                                        // false.
                                        try {
                                            RealNameAuth.handleAuthResult(activity, age);
                                        }catch (Exception e){
                                            Log.e("Authentication","error>>"+e.getMessage());
                                        }

                                }
                            }
                        }else {
                            //国外，不弹窗
                            checked = true;
                        }
                    }
                });

            }

            // Errors are ignored, so checked stays false and the next onActivityCreated retries.
            @Override
            public void onError(int code, String error) {

            }
        });
    }

}
