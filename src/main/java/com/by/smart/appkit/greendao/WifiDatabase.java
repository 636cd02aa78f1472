/*
 * A plain data holder for one saved Wi-Fi row. WifiDatabaseDao builds it from cursor columns in
 * constructor order, and reads its getters to bind insert and update statements.
 */
package com.by.smart.appkit.greendao;

import java.util.Date;

/**
 * One remembered Wi-Fi (SSID and password) for a room key, with the time it was saved.
 */
public class WifiDatabase {
    /**
     * Null until the row is inserted; WifiDatabaseDao.updateKeyAfterInsert then stores the new row
     * id here.
     */
    private Long id;
    private String key;
    private String ssid;
    private String passWord;
    /**
     * Saved in the DATE column as epoch milliseconds.
     */
    private Date date;
    /**
     * Saved in the TYPE column by constant name, e.g. UNIQUENAME.
     */
    private WifiDataType type;

    public WifiDatabase() {
    }

    public WifiDatabase(Long id, String key, String ssid, String passWord, Date date, WifiDataType type) {
        this.id = id;
        this.key = key;
        this.ssid = ssid;
        this.passWord = passWord;
        this.date = date;
        this.type = type;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassWord() {
        return passWord;
    }

    public void setPassWord(String passWord) {
        this.passWord = passWord;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public WifiDataType getType() {
        return type;
    }

    public void setType(WifiDataType type) {
        this.type = type;
    }
}
