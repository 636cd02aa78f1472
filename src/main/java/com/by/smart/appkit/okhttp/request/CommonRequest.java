package com.by.smart.appkit.okhttp.request;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.by.smart.appkit.utils.MyToastUtils;

import java.io.File;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 用来根据不同的参数构造Request对象
 */
public class CommonRequest {

    /**
     * 构造POST请求,用来提交String类型
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * 构造GET请求
     */
    public static Request createGetRequest(String url, RequestParams params) {

        // The "?" is always added, and the last character is cut off at the end. With params
        // {a=1,b=2}, "url?a=1&b=2&" becomes "url?a=1&b=2", and with null params "url?" becomes
        // "url". Keys are appended as given and values are percent-encoded, in HashMap iteration order.
        StringBuilder urlBuilder = new StringBuilder(url).append("?");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                urlBuilder.append(entry.getKey())
                        .append("=")
                        .append(Uri.encode(entry.getValue()))
                        .append("&");
            }
        }
        return new Request.Builder().url(urlBuilder.substring(0, urlBuilder.length() - 1)).get().build();
    }


    /**
     * 构造GET请求
     */
    public static Request createNewGetRequest(String url, RequestParams params) {

        // This is built the same way as createGetRequest, so the same trimming applies.
        StringBuilder urlBuilder = new StringBuilder(url).append("?");
        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                urlBuilder.append(entry.getKey())
                        .append("=")
                        .append(Uri.encode(entry.getValue()))
                        .append("&");
            }
        }
        return new Request.Builder().url(urlBuilder.substring(0, urlBuilder.length() - 1)).get().build();
    }


    /**
     * 构造POST请求，提交String类型
     */
    public static Request createPostRequest(String url, @NonNull String jsonParams) {

        // The body is created before the try block, so only exceptions thrown while building the
        // request are caught here.
        RequestBody requestBody = RequestBody.create(JSON, jsonParams);
        // A malformed URL makes the builder throw. That error is shown as a toast and null is
        // returned, so callers must check the result for null.
        try {
            return new Request.Builder().url(url).post(requestBody).build();
        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showToast(e.toString());
        }
        return null;
    }


    /**
     * 构造POST请求，提交String类型
     */
    public static Request createPostRequest(String url,Object tag, @NonNull String jsonParams) {

        RequestBody requestBody = RequestBody.create(JSON, jsonParams);
        try {
            return new Request.Builder().url(url).post(requestBody).tag(tag).build();
        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showToast(e.toString());
        }
        return null;
    }


    /**
     * 构造Post请求，用来提交表单
     */
    public static Request createPostRequest(String url, @Nullable RequestParams params) {

        // With null params this sends an empty form body, the same as the overload without params.
        FormBody.Builder builder = new FormBody.Builder();

        if (params != null) {
            for (Map.Entry<String, String> entry : params.urlParams.entrySet()) {
                builder.add(entry.getKey(), entry.getValue());
            }
        }
        FormBody formBody = builder.build();

        try {
            return new Request.Builder().url(url).post(formBody).build();
        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showToast(e.toString());
        }
        return null;
    }

    /**
     * 构造post请求，用来提交表单,无参数
     */
    public static Request createPostRequest(String url) {
        FormBody formBody = new FormBody.Builder().build();
        try {
            return new Request.Builder().url(url).post(formBody).build();
        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showToast(e.toString());
        }
        return null;
    }

    //文件上传时RequestBody所用的请求类型
    private static final MediaType FILE_TYPE = MediaType.parse("application/octet-stream");

    /**
     * 构造Post请求，用来提交文件以及结构化数据
     */
    public static Request createMultiPostRequest(String url, RequestParams params) {

        MultipartBody.Builder multipartBody = new MultipartBody.Builder();
        multipartBody.setType(MultipartBody.FORM);
        boolean hasParts = params != null && !params.fileParams.isEmpty();
        if (hasParts) {
            for (Map.Entry<String, Object> entry : params.fileParams.entrySet()) {
                // File values become file parts named after the file with the octet-stream type. Any
                // other value is sent as its String.valueOf text.
                if (entry.getValue() instanceof File) {
                    multipartBody.addPart(MultipartBody.Part.createFormData(entry.getKey(),
                            ((File) entry.getValue()).getName(), RequestBody.create(FILE_TYPE, (File) entry.getValue())));
                } else {
                    multipartBody.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // Unlike the other POST builders, errors from the URL here are not caught and reach the
        // caller. A multipart body needs at least one part, so with null params or no files an
        // empty form body is sent, as createPostRequest does with null params.
        return new Request.Builder()
                .url(url)
                .post(hasParts ? multipartBody.build() : new FormBody.Builder().build())
                .build();
    }



}
