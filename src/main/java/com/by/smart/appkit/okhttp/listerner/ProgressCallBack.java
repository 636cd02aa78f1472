package com.by.smart.appkit.okhttp.listerner;

/**
 * @description: 用户定制化的消息回调接口-文件下载
 */
public interface ProgressCallBack {

    //下载进度
    void onProgress(int progress);
    //下载完成
    void onDownloadSuccess(String md5);
    //下载失败
    void onError(long errorCode, Exception e);
}
