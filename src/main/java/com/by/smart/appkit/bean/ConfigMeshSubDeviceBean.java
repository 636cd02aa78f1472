package com.by.smart.appkit.bean;

/**
 * Reply of one step of the mesh sub-device configuration (and of the mesh OTA check): while
 * isProxy is true, proxy_data is written to the device; the last reply carries the element
 * address in proxy_data.
 */
public class ConfigMeshSubDeviceBean {

    private DataBean data;
    private String result_code;
    private String result_message;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {

        private boolean isProxy;
        private String proxy_data;

        public boolean isProxy() {
            return isProxy;
        }

        public void setProxy(boolean isProxy) {
            this.isProxy = isProxy;
        }

        public String getProxy_data() {
            return proxy_data;
        }

        public void setProxy_data(String proxy_data) {
            this.proxy_data = proxy_data;
        }
    }
}
