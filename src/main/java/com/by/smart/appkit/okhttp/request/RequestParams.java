package com.by.smart.appkit.okhttp.request;

import java.io.File;
import java.util.HashMap;

/**
 * 用来存储请求参数，以Get方式发起一个http请求
 * 也可以作为Post请求的参数
 */
public class RequestParams {
    //普通键值对
    public HashMap<String, String> urlParams;
    //整型键值对
    public HashMap<String, Integer> intParams;
    //以字节流的形式再请求体中提交数据
    public HashMap<String, Object> fileParams;

    /**
     * Each map is created on its first put, so a map stays null until a value of its type is
     * added. Putting an existing key replaces the earlier value.
     */
    public void put(String key, String value) {
        if (urlParams == null) {
            urlParams = new HashMap<>();
        }
        urlParams.put(key, value);
    }

    public void put(String key, Integer value) {
        if (intParams == null) {
            intParams = new HashMap<>();
        }
        intParams.put(key, value);
    }

    public void put(String key, File file) {
        if (fileParams == null) {
            fileParams = new HashMap<>();
        }
        fileParams.put(key, file);
    }
}
