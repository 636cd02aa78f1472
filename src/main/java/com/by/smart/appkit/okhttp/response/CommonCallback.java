/*
 * Adapts OkHttp's Callback to a DisposeDataListener: every outcome is reposted to the main thread,
 * then classified and delivered as onSuccess or onFailure. Transport errors become OkHttpException
 * codes. Response bodies are read on the OkHttp thread and parsed as JSON on the main thread. Two
 * envelopes are recognized: a numeric "code" where 0 means success, and a string "result_code"
 * where "0000" means success. On success the body is turned into mClass through Gson when a class
 * is set, and otherwise handed over as the JSONObject.
 */
package com.by.smart.appkit.okhttp.response;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonCallback  implements Callback {
    private static final String TAG = "CommonCallback";
    protected final String RESULT_CODE = "result_code";
    protected final String RESULT_CODE_VALUE = "0000";
    protected final String RESULT_MSG = "result_message";
    protected final String EMPTY_MSG = "";
    /**
     * 网络错误
     */
    protected final int NETWORK_ERROR = -1;
    /**
     * 解析数据失败
     */
    protected final int JSON_ERROR = -2;
    /**
     * 未知错误
     */
    protected final int OTHER_ERROR = -3;

    /**
     * Taken from the handle. A null listener turns every delivery into a no-op, and a null class
     * means success is delivered as the parsed JSONObject.
     */
    private DisposeDataListener mListener;
    private Class<?> mClass;
    private Handler mDeliverHandler;
    private final Gson mGson;

    public CommonCallback(DisposeDataHandle handle){
        this.mListener = handle.mListener;
        this.mClass = handle.mClass;
        // Bound to the main looper, so listener calls run on the UI thread whichever thread OkHttp
        // calls back on.
        this.mDeliverHandler = new Handler(Looper.getMainLooper());
        this.mGson=new Gson();
    }

    @Override
    public void onFailure(Call call, IOException e) {

        // 请求失败的处理方案
        mDeliverHandler.post(new Runnable() {
            @Override
            public void run() {
                String reason = e.toString();
                ByLog.e(TAG,"onFailure reason:" + reason);
                // A cancelled call is recognized only by this text inside toString. It is logged,
                // and the listener is not told.
                if (reason.contains("java.io.IOException: Canceled")) {
                    ByLog.e(TAG,"onFailure, OKHTTP call canceled by user");
                    return;
                }
                if (mListener == null){
                    return;
                }
                // Timeouts map to HTTP_ERROR, connect and unknown-host errors to NETWORK_ERROR,
                // and handshake errors to SSL_ERROR. Any other IOException reaches the listener
                // unwrapped.
                if (e instanceof SocketTimeoutException){
                    ByLog.e(TAG,"onFailure SocketTimeoutException");
                    mListener.onFailure(new OkHttpException(OkHttpException.ERROR.HTTP_ERROR, "网络超时"));
                } else if (e instanceof ConnectException){
                    ByLog.e(TAG,"onFailure ConnectException");
                    mListener.onFailure(new OkHttpException(OkHttpException.ERROR.NETWORK_ERROR, "网络异常，请检查网络!"));
                } else if (e instanceof SSLHandshakeException){
                    ByLog.e(TAG,"onFailure SSLHandshakeException");
                    mListener.onFailure(new OkHttpException(OkHttpException.ERROR.SSL_ERROR, "证书验证失败"));
                } else if (e instanceof UnknownHostException){
                    ByLog.e(TAG,"onFailure UnknownHostException");
                    mListener.onFailure(new OkHttpException(OkHttpException.ERROR.NETWORK_ERROR, "网络连接失败"));
                } else {
                    mListener.onFailure(e);
                }
            }
        });

    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        // Reads the whole body here, before the hand-off. If reading throws, the IOException
        // leaves onResponse and this method never calls the listener. The HTTP status is not
        // checked, so an error page's body goes through the same JSON handling.
        final String result = response.body().string();
        mDeliverHandler.post(new Runnable() {
            @Override
            public void run() {
                handleJsonResponse(result);
            }
        });
    }
    /**
     * 处理json格式的请求响应
     */
    private void handleJsonResponse(String responseObj){
        if (mListener == null){
            return;
        }
        // For an empty or null body the listener gets a JSONObject holding only result_message
        // "content is empty".
        if (TextUtils.isEmpty(responseObj)){
            ByLog.e(TAG,"handleJsonResponse result is null exception !!!");
            JSONObject responseJson = new JSONObject();
            try {
                responseJson.put(RESULT_MSG,"content is empty");
                mListener.onFailure(responseJson);
            } catch (JSONException jsonException){
                jsonException.printStackTrace();
            }
            return;
        }
        // The literal text "null" fails with result_message "null".
        if (responseObj.equals("null")){
            ByLog.e(TAG,"handleJsonResponse json is null exception !!!");
            JSONObject responseJson = new JSONObject();
            try {
                responseJson.put(RESULT_MSG,responseObj);
                mListener.onFailure(responseJson);
            } catch (JSONException jsonException){
                jsonException.printStackTrace();
            }
            return;
        }
        try {
            JSONObject responseJson = new JSONObject(responseObj);
            // "code" is checked first, so a body with both keys follows the numeric rule. A
            // non-numeric code makes getInt throw, and the catch below delivers that exception.
            if (responseJson.has("code")){
                int code = responseJson.getInt("code");
                if (code == 0) {
                    if (mClass != null){
                        // A Gson syntax error is caught below. If the result is null instead, the
                        // listener gets no callback at all, only a log line.
                        Object obj = mGson.fromJson(responseObj, mClass);
                        if (obj != null ){
                            mListener.onSuccess(obj);
                        } else {
                            ByLog.d(TAG,"handleJsonResponse obj is null");
                        }
                    }else {
                        mListener.onSuccess(responseJson);
                    }
                } else {
                    if (mListener != null){
                        mListener.onFailure(responseJson);
                    }
                }
                return;
            } else if (responseJson.has("result_code")) {
                String code = responseJson.getString(RESULT_CODE);
                if (code.equals(RESULT_CODE_VALUE)) {
                    if (mClass != null){
                        Object obj = mGson.fromJson(responseObj, mClass);
                        if (obj != null ){
                            mListener.onSuccess(obj);
                        } else {
                            ByLog.d(TAG,"handleJsonResponse obj is null");
                        }
                    }else {
                        mListener.onSuccess(responseJson);
                    }
                    return;
                } else if (code.equals("405") || code.equals("403") || code.equals("407")) {
                    if (mClass != null && (mClass.getSimpleName().equals("CheckCodeBean") ||
                            mClass.getSimpleName().equals("UserCheckBean") ||
                            mClass.getSimpleName().equals("UserVerifyBean"))) {
                        HttpStrResult baseBean = mGson.fromJson(responseObj, HttpStrResult.class);
                        mListener.onFailure(baseBean);
                    } else {
                        if (responseJson.has(RESULT_MSG)) {
                            String msg = responseJson.getString(RESULT_MSG);
                            MyToastUtils.showCustomToast(msg, 3, 1);
                        }
                        BYApplication.handleTokenExpired();
                    }
                } else if (code.equals("401")) {
                    // getString throws when result_message is missing, so the toast is skipped and
                    // the JSONException goes to onFailure instead.
                    String msg = responseJson.getString(RESULT_MSG);
                    MyToastUtils.showCustomToast(msg, 3, 1);
                    HttpStrResult baseBean = mGson.fromJson(responseObj, HttpStrResult.class);
                    mListener.onFailure(baseBean);
                } else {
                    HttpStrResult baseBean = mGson.fromJson(responseObj, HttpStrResult.class);
                    mListener.onFailure(baseBean);
                }
            } else {
                ByLog.d(TAG,"handleJsonResponse no result_code !!!");
                mListener.onFailure(responseJson);
            }
        }catch (Exception e){
            ByLog.e(TAG,"handleJsonResponse exception reason:"+e.toString());
            mListener.onFailure(e);
        }
    }

}
