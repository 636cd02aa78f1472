/*
 * Contract for a log sink that writes entries by command, source, args and message, reports
 * whether it is enabled or on the debug path, and can be flushed.
 */
package com.xiaomi.smarthome.library.log;

public interface LogListener {

    public boolean isEnabled();
    /**
     * 是否是debug log路径
     */
    public boolean isDebug();

    /**
     * 写入一条日志
     */
    public void report(int command, String source, String args, String msg);

    public void flush();
}
