/*
 * Downloads files over HTTP to a path on disk through a process-wide singleton that owns its own
 * OkHttpClient. Each download stores its Call in downCalls under its URL so cancel can stop it.
 * The response body is then streamed to the file in 4192-byte reads, and percent progress, success
 * or a numbered error goes to the ProgressCallBack. The two downloadFile overloads differ only in
 * where the total size comes from: the response's Content-Length or a size the caller passes.
 * Callbacks run on OkHttp worker threads, not on the caller's thread.
 */
package com.by.smart.appkit.okhttp;

import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.ProgressCallBack;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.FileHelper;

import okhttp3.logging.HttpLoggingInterceptor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadManager {
    /**
     * Keyed by URL, so a second download of the same URL replaces the first entry, and cancel then
     * reaches only the newer call. The map is synchronized because callbacks on worker threads
     * remove entries while callers add and cancel them.
     */
    private Map<String, Call> downCalls;//用于存放下载任务的请求匹配map，方便取消下载操作时使用
    /**
     * Has only a logging interceptor, so download requests carry none of the signing headers that
     * CommonOkHttpClient adds.
     */
    private OkHttpClient mDownloadClient;
    private static final AtomicReference<DownloadManager> INSTANCE = new AtomicReference<>();

    private DownloadManager() {
        //获取一个OkHttpClient，设置一些属性
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(10, TimeUnit.SECONDS);
        // The 15 s read timeout limits the wait between received chunks, not the length of the
        // whole download.
        builder.readTimeout(15, TimeUnit.SECONDS);
        builder.writeTimeout(120, TimeUnit.SECONDS);
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        builder.addInterceptor(loggingInterceptor);
        mDownloadClient = builder.build();
        downCalls = Collections.synchronizedMap(new HashMap<>());
    }

    /**
     * Lazy singleton without locks: if two threads race, both may build an instance, but only the
     * one that wins compareAndSet is kept and returned to everyone.
     */
    public static DownloadManager getInstance() {
        for (; ; ) {
            DownloadManager instance = INSTANCE.get();
            if (instance != null) return instance;
            instance = new DownloadManager();
            if (INSTANCE.compareAndSet(null, instance)) return instance;
        }
    }

    /**
     * 取消下载操作
     *
     * @param url
     */
    public void cancel(String url) {
        // The entry is removed before the call is cancelled, so cancelling the same URL a second
        // time does nothing; a URL that is not in the map is ignored.
        Call call = downCalls.remove(url);
        if (call != null) {
            call.cancel();//取消
        }
    }

    /**
     * 开始下载
     *
     * @param url              下载请求的网址
     * @param progressCallBack 下载的回调
     */
    public void downloadFile(final String url, final ProgressCallBack progressCallBack, final String filePath) {
        // A null URL returns at once with no callback.
        if (url == null) return;
        final Request request = new Request.Builder().url(url).get().build();//创建一个Request
        final Call call = mDownloadClient.newCall(request);
        // Stored before enqueue, so cancel works even while the call is still queued.
        downCalls.put(url, call);//把这个添加到call里,方便取消
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (progressCallBack != null) {
                    progressCallBack.onError(1, e);
                }
                downCalls.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccessful()) {
                    ByLog.d("downloadFile", "handleFileProgressResponse");
                    // contentLength is -1 when the server sends no length, so such responses end
                    // with error 3; the other overload avoids this by taking the size from the
                    // caller.
                    long total = response.body().contentLength();
                    ByLog.d("downloadFile", "handleFileProgressResponse total size:" + total);
                    if (total <= 0) {
                        if (progressCallBack != null) {
                            ByLog.d("downloadFile", "handleFileProgressResponse onError");
                            progressCallBack.onError(3, new OkHttpException(3, "length is empty"));
                        }
                        response.close();
                        return;
                    }
                    long current = 0;
                    File downloadFile;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    byte[] buf = new byte[4192];
                    int len = 0;
                    try {
                        is = response.body().byteStream();
                        FileHelper fileHelper = new FileHelper();
                        downloadFile = FileHelper.getFileByPath(filePath);
                        fos = new FileOutputStream(downloadFile);

                        // Progress is sent at most once per 300 ms, except that 100 is sent after
                        // every read once reached, so throttling cannot hide the final value. A
                        // total of 10000 after two reads of 4192 bytes gives 41 and then 83.
                        long tmpTime = System.currentTimeMillis();
                        while ((len = is.read(buf)) != -1) {
                            current += len;
                            fos.write(buf, 0, len);
                            //计算下载进度
                            int progress = (int) (100 * current / total);
                            if (progressCallBack != null) {
                                if ((System.currentTimeMillis() - tmpTime) >= 300) {
                                    progressCallBack.onProgress(progress);
                                    tmpTime = System.currentTimeMillis();
                                } else {
                                    if (progress == 100) {
                                        progressCallBack.onProgress(progress);
                                    }
                                }
                            }
                        }
                        fos.flush();
                        // The content-md5 header, if present, is passed unchanged to
                        // onDownloadSuccess; otherwise null is passed.
                        String checkCode = null;
                        if (response.headers() != null && response.headers().get("content-md5") != null) {
                            checkCode = response.headers().get("content-md5");
                        }
                        if (progressCallBack != null) {
                            ByLog.d("downloadFile", "handleFileProgressResponse onDownloadSuccess");
                            progressCallBack.onDownloadSuccess(checkCode);
                        }
                        // The URL leaves downCalls only here and on errors 1 and 2; errors 3 and 4
                        // leave the entry in the map.
                        downCalls.remove(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressCallBack != null) {
                            progressCallBack.onError(4, e);
                        }
                    } finally {
                        // Closing the body stream also releases the response. A failure here
                        // reports error 5, which can come after a success or an error 4 for the
                        // same download.
                        try {
                            if (is != null) is.close();
                            if (fos != null) fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressCallBack != null) {
                                progressCallBack.onError(5, e);
                            }
                        }
                    }
                } else {
                    // Error 2: a response that is not successful; its body is closed without being
                    // read.
                    if (response != null) response.close();
                    if (progressCallBack != null) {
                        progressCallBack.onError(2, new Exception("请求失败"));
                    }
                    downCalls.remove(url);
                }
            }
        });
    }

    /**
     * 开始下载
     *
     * @param url              下载请求的网址
     * @param progressCallBack 下载的回调
     */
    public void downloadFile(final String url, final ProgressCallBack progressCallBack, final String filePath, final long totalSize) {
        if (url == null) return;
        final Request request = new Request.Builder().url(url).get().build();//创建一个Request
        final Call call = mDownloadClient.newCall(request);
        downCalls.put(url, call);//把这个添加到call里,方便取消
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (progressCallBack != null) {
                    progressCallBack.onError(1, e);
                }
                downCalls.remove(url);
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (response != null && response.isSuccessful()) {
                    ByLog.d("downloadFile", "handleFileProgressResponse");
                    ByLog.d("downloadFile", "handleFileProgressResponse totalSize:" + totalSize);
                    if (totalSize <= 0) {
                        if (progressCallBack != null) {
                            ByLog.d("downloadFile", "handleFileProgressResponse onError");
                            progressCallBack.onError(3, new OkHttpException(3, "length is empty"));
                        }
                        response.close();
                        return;
                    }
                    long current = 0;
                    File downloadFile;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    byte[] buf = new byte[4192];
                    int len = 0;
                    try {
                        is = response.body().byteStream();
                        FileHelper fileHelper = new FileHelper();
                        downloadFile = FileHelper.getFileByPath(filePath);
                        fos = new FileOutputStream(downloadFile);

                        long tmpTime = System.currentTimeMillis();
                        while ((len = is.read(buf)) != -1) {
                            current += len;
                            fos.write(buf, 0, len);
                            //计算下载进度
                            int progress = (int) (100 * current / totalSize);
                            if (progressCallBack != null) {
                                if ((System.currentTimeMillis() - tmpTime) >= 300) {
                                    progressCallBack.onProgress(progress);
                                    tmpTime = System.currentTimeMillis();
                                } else {
                                    if (progress == 100) {
                                        progressCallBack.onProgress(progress);
                                    }
                                }
                            }
                        }
                        fos.flush();
                        if (progressCallBack != null) {
                            ByLog.d("downloadFile", "handleFileProgressResponse onDownloadSuccess");
                            progressCallBack.onDownloadSuccess(null);
                        }
                        downCalls.remove(url);
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (progressCallBack != null) {
                            progressCallBack.onError(4, e);
                        }
                    } finally {
                        try {
                            if (is != null) is.close();
                            if (fos != null) fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (progressCallBack != null) {
                                progressCallBack.onError(5, e);
                            }
                        }
                    }
                } else {
                    if (response != null) response.close();
                    if (progressCallBack != null) {
                        progressCallBack.onError(2, new Exception("请求失败"));
                    }
                    downCalls.remove(url);
                }
            }
        });
    }

}
