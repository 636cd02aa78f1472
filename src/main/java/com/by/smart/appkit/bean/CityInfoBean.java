/*
 * Holds a city list reply: result_code and result_message beside a data list whose entries each
 * pair an int city_id with a city_name. It stores values and nothing more.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class CityInfoBean {

    /**
     * getData returns this list itself, so changes made through it show in the bean; null until
     * set.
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
         * An int, so a never-set id reads as 0.
         */
        private int city_id;
        private String city_name;

        public int getCity_id() {
            return city_id;
        }

        public void setCity_id(int city_id) {
            this.city_id = city_id;
        }

        public String getCity_name() {
            return city_name;
        }

        public void setCity_name(String city_name) {
            this.city_name = city_name;
        }
    }
}
