package com.by.smart.appkit.okhttp.listerner;

/**
 * Carries the listener of one request and, optionally, the class the response body is mapped onto
 * with Gson. With no class the listener gets the JSONObject.
 */
public class DisposeDataHandle {
    public DisposeDataListener mListener = null;
    public Class<?> mClass = null;

    public DisposeDataHandle(DisposeDataListener listener) {
        this.mListener = listener;
    }

    public DisposeDataHandle(DisposeDataListener listener, Class<?> clazz) {
        this.mListener = listener;
        this.mClass = clazz;
    }
}
