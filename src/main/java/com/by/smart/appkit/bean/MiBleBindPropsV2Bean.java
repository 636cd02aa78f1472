package com.by.smart.appkit.bean;

import java.util.List;

/**
 * "data" of the Mi BLE SDK's ble_standard_bind request: token, beacon_key and the props list that
 * is passed on to the backend bind unread.
 */
public class MiBleBindPropsV2Bean {

    private String token;
    private String beacon_key;
    private List<PropsBean> props;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getBeacon_key() {
        return beacon_key;
    }

    public void setBeacon_key(String beacon_key) {
        this.beacon_key = beacon_key;
    }

    public List<PropsBean> getProps() {
        return props;
    }

    public void setProps(List<PropsBean> props) {
        this.props = props;
    }

    /**
     * One prop of the SDK's bind data. The app never reads one, it only sends the list on.
     */
    public static class PropsBean {
    }
}
