/*
 * Keeps one OkHttpClient, built once in the static block, through which callers enqueue requests
 * whose results reach their DisposeDataHandle through CommonCallback. Before each request is sent,
 * the first interceptor adds the stored user token, a timestamp in seconds, a random nonce, the
 * encoded path and a SHA-256 signature over these plus the Base64 body. The logging interceptor
 * runs after it. The timed post builds a client from the shared one, and cancel searches the
 * shared dispatcher for calls with a given tag.
 */
package com.by.smart.appkit.okhttp;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.by.smart.appkit.BYApplication;

import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.response.CommonCallback;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.EncryptSha;

import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;


import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import okhttp3.logging.HttpLoggingInterceptor;

public class CommonOkHttpClient {
    private static final int READ_TIMEOUT = 30;
    private static final int WRITE_TIMEOUT = 30;
    private static final int CONNECT_TIMEOUT = 10;

    /**
     * Built once when the class loads, so get and post share its connection pool, dispatcher and
     * both interceptors.
     */
    private static OkHttpClient mOkHttpClient;

    static {
        OkHttpClient.Builder okHttpClientBuidler = new OkHttpClient.Builder();
        okHttpClientBuidler.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuidler.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuidler.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        okHttpClientBuidler.retryOnConnectionFailure(true);//错误重连
        // Added before the logging interceptor, so it runs first and the logger sees the request
        // with these headers already on it.
        okHttpClientBuidler.addInterceptor(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                SharedPreferences settings;
                // Read on every request, so a token saved later is used by the next call.
                // BYApplication.mContext must be set before the first request, and a missing token
                // gives an empty string, which leaves only the prefix in Authorization.
                settings = BYApplication.mContext.getSharedPreferences("BYSmart", Context.MODE_PRIVATE);
                String UserToken = settings.getString("UserToken", "");
                // Whole seconds, rounded down: a clock of 12345678 ms gives "12345".
                long timeStamp = System.currentTimeMillis() / 1000;
                String timeStampStr = Long.toString(timeStamp);
                Request originalRequest = chain.request();
                String urlStr = originalRequest.url().toString();
                ByLog.i("intercept", "requestUrl: " + urlStr);
                // The body is read only to sign it; a null body, as with GET, becomes an empty
                // string, so its Base64 is empty too.
                String postBody = requestBodyToString(originalRequest.body());
                String base64Body = Base64.encodeToString(postBody.getBytes(), Base64.NO_WRAP);
                // Only the encoded path, without host or query, goes into both the urlStr header
                // and the signature.
                String urlNewStr = originalRequest.url().encodedPath();
                String nonce = randomNonce();
                Request.Builder originalRequestBuilder = originalRequest.newBuilder();
                // Requests whose full URL contains either marker get no extra Content-Type header.
                if (!urlStr.contains("by-smartkit-update") && !urlStr.contains("by-smartkit-online")) {
                    originalRequestBuilder.addHeader("Content-Type", "text/json; charset=UTF-8");
                }
                originalRequestBuilder.addHeader("Connection", "keep-alive");
                originalRequestBuilder.addHeader("Accept", "*/*");
                originalRequestBuilder.addHeader("Authorization", "BYRms:" + UserToken);//用户Token

                originalRequestBuilder.addHeader("timestampStr", timeStampStr);//时间戳
                originalRequestBuilder.addHeader("nonceStr", nonce);//随机数，每个url请求时间戳里生成一个nonce
                originalRequestBuilder.addHeader("urlStr", urlNewStr);//URL

                // Signature input is token&timestamp&url&nonce&base64Body, in this order. Any
                // change to the order or separator changes the SHA-256 value.
                String encryptionStr = UserToken + "&" + timeStampStr + "&" +
                        urlNewStr + "&" + nonce + "&" + base64Body;
                originalRequestBuilder.addHeader("signatureStr", EncryptSha.SHA256(encryptionStr));//签名
                Request request = originalRequestBuilder.build();
                // The rebuilt request is passed on, so later interceptors and the server see the
                // added headers.
                Response response = chain.proceed(request);

                return response;
            }
        });

        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
            @Override
            public void log(String message) {
                // Splits long messages into 2995-character pieces, each preceded by a blank line;
                // a 7000-character message logs 2995, 2995 and then the last 1010 characters.
                while (message.length() > 2995) {
                    String log1 = message.substring(0, 2995);
                    ByLog.d("OKHTTP", "\n");
                    ByLog.d("OKHTTP", log1);
                    message = message.substring(2995);
                }
                ByLog.d("OKHTTP", message);//OkHttp进行网络请求的时候，在Logcat中输出日志
            }
        });
        // BASIC logs only the request and response lines, so the token and signature headers are
        // not printed.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        okHttpClientBuidler.addInterceptor(loggingInterceptor);
        mOkHttpClient = okHttpClientBuidler.build();
    }

    /**
     * Writes the body into a fresh buffer and returns it as UTF-8 text; null gives an empty
     * string, and an IOException gives the fixed text "did not work", which is then signed.
     */
    private static String requestBodyToString(RequestBody requestBody) {
        try
        {
            final Buffer buffer = new Buffer();
            if (requestBody != null) {
                requestBody.writeTo(buffer);
                return buffer.readUtf8();
            } else {
                return "";
            }
        } catch (final IOException e)
        {
            return "did not work";
        }
    }

    /**
     * Cancels each queued and then each running call whose request tag equals the given one; a
     * null tag does nothing. Clients from the timed post share this dispatcher, so their calls are
     * found too.
     */
    public static void cancel(Object tag) {
        if (tag == null) return;
        for (Call call : mOkHttpClient.dispatcher().queuedCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
    }

    /**
     * get and post do the same thing: the HTTP method comes from the caller's Request. A null
     * request is dropped with no callback.
     */
    public static void get(Request request, DisposeDataHandle handle) {
        if (request == null) return;
        mOkHttpClient.newCall(request).enqueue(new CommonCallback(handle));
    }

    public static void post(Request request, DisposeDataHandle handle) {
        if (request == null) return;
        mOkHttpClient.newCall(request).enqueue(new CommonCallback(handle));
    }

    /**
     * timeOut is in milliseconds and replaces only the read timeout. The derived client shares the
     * base client's interceptors, dispatcher and pool, so signing and cancel still apply.
     */
    public static void post(int timeOut, Request request, DisposeDataHandle handle) {
        if (request == null) return;
        OkHttpClient postClient = mOkHttpClient.newBuilder().
                readTimeout(timeOut, TimeUnit.MILLISECONDS).
                build();
        postClient.newCall(request).enqueue(new CommonCallback(handle));
    }

    /*
     * 随机数
     */
    private static String randomNonce() {
        // Always yields 100 to 99999 as text: the first draw, 0 to 99998, is kept when above 99;
        // otherwise full-range ints are drawn until one falls in [100, 100000).
        SecureRandom sr = new SecureRandom();
        int tmpInt = sr.nextInt(99999);
        if (tmpInt > 99) {
            return Integer.toString(tmpInt);
        }
        tmpInt = sr.nextInt();
        while (tmpInt < 100 || tmpInt >= 100000) {
            tmpInt = sr.nextInt();
        }

        return Integer.toString(tmpInt);
    }

    /**
     * Subtracts the zone and daylight offsets from local time to get UTC and formats it as 12
     * digits, yyMMddHHmmss. It then keeps the first nine, yyMMddHHm, which is the time to ten
     * minutes.
     */
    private static String utcTime() {
        Calendar now = Calendar.getInstance(Locale.CHINA);
        int Offset = now.get(Calendar.ZONE_OFFSET);
        ByLog.d("utcTime", "zoneOffset: " + Offset);
        int dstOffset = now.get(Calendar.DST_OFFSET);
        now.add(Calendar.MILLISECOND, (-(Offset + dstOffset)));
        ByLog.d("utcTime", "dstOffset: " + dstOffset);
        SimpleDateFormat sdfTime = new SimpleDateFormat("yyMMddHHmmss");
        String utcTime = sdfTime.format(new Date(now.getTimeInMillis()));
        ByLog.d("utcTime", "utcTime: " + utcTime);
        String utcTimeSecond = utcTime.substring(0, utcTime.length() - 3);
        ByLog.d("utcTime", "utcSecond: " + utcTimeSecond);
        return utcTimeSecond;
    }
}
