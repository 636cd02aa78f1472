/*
 * Represents one log record, created from a module number, a type or payload, a tag and a value.
 */
package com.xiaomi.smarthome.library.log;

/**
 * A per-log entry
 */
public class LogEntry {

    public LogEntry(int module, int type, String tag, String value) {
    }

    public LogEntry(int module, LogPayload payload, String tag, String value, String calltrace) {
    }
}
