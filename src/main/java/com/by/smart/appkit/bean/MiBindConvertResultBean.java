package com.by.smart.appkit.bean;

/**
 * Bind result handed back to the Mi BLE SDK: {"code":0,"message":"ok","result":{...}}.
 */
public class MiBindConvertResultBean {

    private int code;
    private String message;
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    public static class ResultBean {

        private boolean success;
        private String cloud_sign;
        private String cloud_cert;
        private int utc;

        public boolean isSuccess() {
            return success;
        }

        public void setSuccess(boolean success) {
            this.success = success;
        }

        public String getCloud_sign() {
            return cloud_sign;
        }

        public void setCloud_sign(String cloud_sign) {
            this.cloud_sign = cloud_sign;
        }

        public String getCloud_cert() {
            return cloud_cert;
        }

        public void setCloud_cert(String cloud_cert) {
            this.cloud_cert = cloud_cert;
        }

        public int getUtc() {
            return utc;
        }

        public void setUtc(int utc) {
            this.utc = utc;
        }
    }
}
