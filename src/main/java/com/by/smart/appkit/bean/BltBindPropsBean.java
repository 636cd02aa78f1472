package com.by.smart.appkit.bean;

import java.util.List;

/**
 * "data" of the Mi BLE SDK's bltbind request: the props list is passed on to the backend bind
 * unread, and token goes with it.
 */
public class BltBindPropsBean {

    private String token;
    private List<PropsBean> props;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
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
