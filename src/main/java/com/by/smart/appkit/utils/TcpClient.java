/*
 * A single shared client that opens one TCP connection on a background thread, sends byte arrays
 * on short-lived threads, and reads one reply per connection. connect creates the socket with a 5
 * s read timeout, stores its streams, remembers the address and port, calls connected, then blocks
 * in receive on the same thread. receive hands the first chunk of up to 1024 bytes to
 * receiveMessage as UTF-8 text; end of stream, timeout or an I/O error also end it. All results
 * reach the caller only through the single OnTcpClientListener.
 */
package com.by.smart.appkit.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

// 定义一个单例类 TcpClient
public class TcpClient {
    private static final String TAG = "TcpClient";
    // 定义单例实例
    private static TcpClient instance;
    // 定义Socket对象
    private volatile Socket socket;
    // 定义输出流
    private OutputStream outputStream;
    // 定义输入流
    private InputStream inputStream;
    // 定义服务器IP地址
    private String ipAddress;
    // 定义服务器端口
    private int port;
    // 定义一个线程
    private Thread thread;
    // 停止接收标志
    private volatile boolean mIsStopping = false;
    // 定义接口监听
    private OnTcpClientListener mListener;

    // 私有构造函数，防止外部实例化
    private TcpClient() {
    }

    // 获取单例实例的公共类方法
    public static TcpClient getInstance() {
        // Every call takes the class lock, so two threads asking at once cannot both see null and
        // build two instances.
        synchronized (TcpClient.class) {
            if (instance == null) {
                instance = new TcpClient();
            }
        }
        return instance;
    }

    /**
     * 连接Tcp服务器
     *
     * @param ipAddress Tcp服务器IP地址
     * @param port      Tcp服务器端口
     */
    public void connect(String ipAddress, int port) {
        // 创建一个线程
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Any IOException from creating the socket or getting its streams lands in the
                // catch below and is reported through the listener, never thrown to the caller of
                // connect.
                try {
                    // 创建一个Socket对象
                    Socket s = new Socket(ipAddress, port);
                    // 设置读取超时为5S
                    s.setSoTimeout(5000);
                    // socket is assigned last; because it is volatile, a thread that reads it as
                    // non-null also sees these streams, which send relies on.
                    outputStream = s.getOutputStream();
                    inputStream = s.getInputStream();
                    socket = s;
                    if (isConnected()) {
                        // 连接之后保存IP与端口
                        getInstance().ipAddress = ipAddress;
                        getInstance().port = port;

                        // 连接回调
                        if (mListener != null) mListener.connected();

                        // 打印日志
                        ByLog.i(TAG, "连接成功");

                        // 重置断开标志
                        mIsStopping = false;

                        // 开始接收数据
                        receive();
                    } else {
                        // 打印日志
                        ByLog.i(TAG, "连接失败");

                        // 连接失败回调
                        if (mListener != null)
                            mListener.disconnect(new IOException("连接失败"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // 打印日志
                    ByLog.e(TAG, "连接异常 e:" + e.getMessage());

                    if (mListener != null)
                        mListener.disconnect(e);
                }
            }
        });
        // 启动线程
        thread.start();
    }

    /**
     * Reuses the last saved address and port; before any successful connect these are the field
     * defaults, null and 0.
     */
    public void connect() {
        connect(ipAddress, port);
    }


    /**
     * 断开Tcp客户端的连接
     */
    public void disconnect() {
        // Only closes things when isConnected is true; closing the socket also closes its input
        // stream, so a read blocked in receive ends with an exception.
        ByLog.d(TAG, "disconnect");
        // 判断连接状态
        if (isConnected()) {
            try {
                if (outputStream != null) {
                    // 关闭输出流
                    outputStream.close();
                }
                // 关闭Socket对象
                socket.close();

                // The listener hears "断开连接" only when the close really took effect.
                if (socket.isClosed()) {
                    if (mListener != null)
                        mListener.disconnect(new IOException("断开连接"));
                }

                socket = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            socket = null;
        }

    }

    /**
     * 判断Tcp客户端是否连接
     *
     * @return 是否连接
     */
    public boolean isConnected() {
        // 判断Socket对象是否已经连接
        Socket s = socket;
        // Reads the volatile field once into s so that another thread setting it to null between
        // these checks cannot cause a NullPointerException.
        if (s == null || s.isClosed()) {
            ByLog.d(TAG, "isConnected false(socket is null )");
            return false;
        }
        boolean res = s.isConnected();
        ByLog.d(TAG, "isConnected res:" + res);
        return res;
    }

    /**
     * 发送数据
     *
     * @param data 发送的数据
     */
    public void send(byte[] data) {
        // 创建一个线程
        new Thread(new Runnable() {
            @Override
            public void run() {
                ByLog.i(TAG, "send");
                // With no socket this call only starts a reconnect; its data is not written.
                if (socket != null) {
                    try {
                        // 将输出流写入数据
                        outputStream.write(data);
                        // 刷新输出流
                        outputStream.flush();
                        // 打印日志
                        ByLog.i(TAG, "发送成功");
                    } catch (IOException e) {
                        e.printStackTrace();
                        // 打印日志
                        ByLog.i(TAG, "发送失败" + e.getMessage());

                        // 发送失败回调
                        if (mListener != null)
                            mListener.disconnect(new IOException("TCP异常，发送失败"));
                        // 断开连接
                        mIsStopping = true;
                        // The listener is told first, then the flag stops any running receive
                        // loop, then disconnect closes the socket and can report a disconnect to
                        // the listener a second time.
                        disconnect();
                    }
                } else {
                    //连接服务器
                    connect();
                }
            }
        }).start();
    }

    /**
     * 接收数据，收到一次数据后即停止接收
     */
    public void receive() {
        // 判断Socket对象是否已经连接
        while (isConnected() && !mIsStopping) {
            // Each pass reads at most 1024 bytes and the loop stops after the first chunk, so only
            // that chunk of a longer reply is delivered.
            try {
                // 定义一个缓冲区
                byte[] buffer = new byte[1024];
                // 直接阻塞读取（socket 有超时保护）
                int length = inputStream.read(buffer);
                ByLog.d(TAG, "length:" + length);
                // 判断是否读取到数据
                if (length >= 0) {
                    // 复制数据
                    byte[] data = new byte[length];
                    // Copies just the bytes read, e.g. 5 of the 1024, so the decoded text excludes
                    // the unused tail of the buffer.
                    System.arraycopy(buffer, 0, data, 0, length);
                    // 转换为字符串
                    String message = new String(data, "UTF-8");
                    // while退出
                    mIsStopping = true;





                    // The flag is already set, so the loop exits after this pass; the socket stays
                    // open.
                    if (mListener != null) mListener.receiveMessage(message);
                    ByLog.i(TAG, "接收成功");
                } else {
                    // read() 返回 -1 表示服务端已关闭连接，停止接收
                    mIsStopping = true;
                    // A return of -1 means the server closed its side.
                    disconnect();
                }
            } catch (SocketTimeoutException e) {
                // 5s 接收超时，停止接收并断开连接
                ByLog.i(TAG, "接收失败 " + e.getMessage());
                mIsStopping = true;
                // Resources are released before the listener is called, so isConnected already
                // reports false inside the callback.
                releaseResource();
                if (mListener != null)
                    mListener.disconnect(new IOException("TCP异常，接收超时"));
            } catch (IOException e) {
                e.printStackTrace();
                // 打印日志
                ByLog.i(TAG, "接收失败 " + e.getMessage());
                // 断开连接
                mIsStopping = true;
                releaseResource();

                if (mListener != null)
                    mListener.disconnect(new IOException("TCP异常，接收失败"));
            }

        }
    }


    // 释放资源方法
    public void releaseResource() {
        // 释放资源
        try {
            // Unlike disconnect, this closes both streams and the socket whatever the connection
            // state, and notifies no listener.
            if (outputStream != null) outputStream.close();
            if (inputStream != null) inputStream.close();
            if (socket != null) {
                ByLog.i(TAG, "releaseResource");
                socket.close();
            }
            // Reached only if no close threw; an exception from any close leaves socket set.
            socket = null;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除TCP监听器
     */
    public void removeListener() {
        mListener = null;
    }

    /**
     * Callbacks run on the worker threads started by connect and send, or on whichever thread
     * calls disconnect; disconnect carries the reason as an IOException.
     */
    public interface OnTcpClientListener {
        void connected();

        void disconnect(IOException e);

        void receiveMessage(String message);
    }

    /**
     * 设置TCP监听器
     *
     * @param listener 监听器
     */
    public void setTcpClientListener(OnTcpClientListener listener) {
        // The shared instance holds one listener, so this replaces any earlier one.
        this.mListener = listener;
    }

}
