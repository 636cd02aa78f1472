/*
 * Pairs the status strings with a data object of three values about the gateway version: a latest
 * flag, the newest version text and a tips text. The bean only stores and returns them.
 */
package com.by.smart.appkit.bean;

/**
 * Reply of the gateway version check / upgrade push.
 */
public class ByGatewayVersionResponseBean {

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

        /**
         * Primitive boolean, so it is false when never set, and a missing flag looks the same as
         * "not latest".
         */
        private boolean is_latest;
        private String latest_version;
        private String tips;

        /**
         * Named isIs_latest because the boolean getter puts "is" before the field name is_latest.
         */
        public boolean isIs_latest() {
            return is_latest;
        }

        public void setIs_latest(boolean is_latest) {
            this.is_latest = is_latest;
        }

        public String getLatest_version() {
            return latest_version;
        }

        public void setLatest_version(String latest_version) {
            this.latest_version = latest_version;
        }

        public String getTips() {
            return tips;
        }

        public void setTips(String tips) {
            this.tips = tips;
        }
    }
}
