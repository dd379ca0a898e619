/*
 * Calls HttpUtils directly and records each callback as a line of text in a queue. It then
 * compares those lines with what the server's handler produces for each path and body.
 */
package com.mitanor.authentication.network;

import static org.junit.Assert.assertEquals;

import com.mitanor.authentication.AuthTestSupport;
import com.mitanor.authentication.callback.ResultCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** HttpUtils' envelope against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest extends AuthTestSupport {
    /**
     * Callbacks arrive from HttpUtils' worker threads, so a blocking queue hands them to the test
     * thread; each test adds at most two.
     */
    private final BlockingQueue<String> results = new ArrayBlockingQueue<>(4);
    private final ResultCallback callback = new ResultCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(JSONObject data) {
            results.add("success " + data);
        }

        @Override
        public void onError(int code, String error) {
            results.add("error " + code + " " + error);
        }
    };

    @Before
    public void start() throws Exception {
        startServer("CN");
    }

    private String result() throws InterruptedException {
        // Waits up to five seconds and gives null if no callback came.
        return results.poll(5, TimeUnit.SECONDS);
    }

    @Test
    public void getGivesTheDataOfCodeOneAndAnErrorForAnyOtherStatus() throws Exception {
        HttpUtils.httpGet(new HashMap<>(), ApiUrls.COUNTRY_URL, callback);
        assertEquals("success {\"cn\":true}", result());
        // An unknown path gets a 404 with no body from the server, which HttpUtils reports as code
        // 0 with its generic message.
        HttpUtils.httpGet(new HashMap<>(), ApiUrls.BASE_URL + "missing", callback);
        assertEquals("error 0 数据异常请联系在线客服", result());
    }

    @Test
    public void postSendsNameAndIdCardAndReportsAnotherCodeWithItsMessage() throws Exception {
        // 2000-02-29 is a real date because 2000 is a leap year, so the server answers code 1 with
        // the birthday in seconds as a string.
        HttpUtils.httpPost("张三", "11010120000229123X", ApiUrls.USER_NO_REAL_NAME_URL, callback);
        assertEquals("success {\"birthday\":\"951753600\"}", result());
        // 2001 is not a leap year, so the date fails and the server's code and msg reach onError
        // unchanged.
        HttpUtils.httpPost("张三", "11010120010229123X", ApiUrls.USER_NO_REAL_NAME_URL, callback);
        assertEquals("error 1001 身份证号码错误", result());
    }
}
