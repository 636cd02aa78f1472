/*
 * Models a response whose data wraps a single boolean check result, read through
 * isProp_check_result.
 */
package com.by.smart.appkit.bean;

public class GetQinglianPropSupportBean {

    private DataBean data;
    private String result_code;
    private String result_message;

    public DataBean getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {
        /**
         * A primitive boolean, so an unset value reads as false, the same as an explicit false.
         */
        private boolean prop_check_result;

        public boolean isProp_check_result() {
            return prop_check_result;
        }

        public void setProp_check_result(boolean prop_check_result) {
            this.prop_check_result = prop_check_result;
        }
    }
}
