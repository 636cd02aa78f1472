/*
 * Holds seven settings, bind_key, bind_index, bind_ts, net_way, passwd, ssid and uid, as plain
 * fields with getters and setters and no validation or derived values.
 */
package com.by.smart.appkit.bean;

public class MiIoConfigRouterBean {

    private String bind_key;
    private String bind_index;
    /**
     * A boxed Long, unlike the primitive uid, so it stays null when unset; unboxing it into a long
     * before setBind_ts has run throws NullPointerException.
     */
    private Long bind_ts;
    private String net_way;
    private String passwd;
    private String ssid;
    /**
     * Primitive int, so an unset uid reads 0.
     */
    private int uid;

    public String getBind_index() {
        return bind_index;
    }

    public String getBind_key() {
        return bind_key;
    }

    public Long getBind_ts() {
        return bind_ts;
    }

    public String getNet_way() {
        return net_way;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getSsid() {
        return ssid;
    }

    public int getUid() {
        return uid;
    }

    public void setBind_index(String bind_index) {
        this.bind_index = bind_index;
    }

    public void setBind_key(String bind_key) {
        this.bind_key = bind_key;
    }

    public void setBind_ts(Long bind_ts) {
        this.bind_ts = bind_ts;
    }

    public void setNet_way(String net_way) {
        this.net_way = net_way;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }
}
