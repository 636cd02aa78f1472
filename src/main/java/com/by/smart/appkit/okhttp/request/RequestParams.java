package com.by.smart.appkit.okhttp.request;

import java.io.File;
import java.util.HashMap;

/**
 * 用来存储请求参数，以Get方式发起一个http请求
 * 也可以作为Post请求的参数
 */
public class RequestParams {
    //普通键值对
    public HashMap<String, String> urlParams = new HashMap<>();
    //整型键值对
    public HashMap<String, Integer> intParams = new HashMap<>();
    //以字节流的形式再请求体中提交数据
    public HashMap<String, Object> fileParams = new HashMap<>();

    /**
     * Each map starts empty, so a map that no value of its type was put in reads as empty. Putting an
     * existing key replaces the earlier value.
     */
    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public void put(String key, Integer value) {
        intParams.put(key, value);
    }

    public void put(String key, File file) {
        fileParams.put(key, file);
    }
}
