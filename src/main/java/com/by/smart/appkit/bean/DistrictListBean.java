/*
 * Models a response whose data is a list of districts, each a numeric id with a name, beside a
 * text result code and message.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class DistrictListBean {

    private String result_message;
    /**
     * Unlike the single data object in the other responses here, data is a list; it is null, not
     * empty, until set.
     */
    private List<DataBean> data;
    private String result_code;

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public static class DataBean {

        /**
         * An int id, so a missing value reads as 0.
         */
        private int district_id;
        private String district_name;

        public int getDistrict_id() {
            return district_id;
        }

        public void setDistrict_id(int district_id) {
            this.district_id = district_id;
        }

        public String getDistrict_name() {
            return district_name;
        }

        public void setDistrict_name(String district_name) {
            this.district_name = district_name;
        }
    }
}
