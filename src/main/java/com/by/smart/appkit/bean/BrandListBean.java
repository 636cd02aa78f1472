/*
 * Carries a brand list reply: two status strings and a data list of entries, each an int brand_id
 * with its brand_name. Values go in through setters and come out unchanged.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class BrandListBean {

    /**
     * The getter hands back this list itself, not a copy; it is null while never set.
     */
    private List<DataBean> data;
    private String result_code;
    private String result_message;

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

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {

        /**
         * Primitive int: 0 when never set.
         */
        private int brand_id;
        private String brand_name;

        public int getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(int brand_id) {
            this.brand_id = brand_id;
        }

        public String getBrand_name() {
            return brand_name;
        }

        public void setBrand_name(String brand_name) {
            this.brand_name = brand_name;
        }
    }
}
