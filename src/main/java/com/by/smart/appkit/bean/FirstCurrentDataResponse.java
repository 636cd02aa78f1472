/*
 * Models a response with a text result code and message and a data block holding a first reading:
 * its time as text and its number as a float.
 */
package com.by.smart.appkit.bean;

public class FirstCurrentDataResponse {

    private String result_message;
    private String result_code;
    private DataBean data;

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public String getResult_code() {
        return result_code;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {

        /**
         * The time stays a String; nothing here parses it, so its format is whatever the source
         * sends.
         */
        private String first_read_time;
        /**
         * A float keeps about seven significant digits, so larger readings lose their lowest
         * digits.
         */
        private float first_read_num;

        public String getFirst_read_time() {
            return first_read_time;
        }

        public void setFirst_read_time(String first_read_time) {
            this.first_read_time = first_read_time;
        }

        public float getFirst_read_num() {
            return first_read_num;
        }

        public void setFirst_read_num(float first_read_num) {
            this.first_read_num = first_read_num;
        }
    }
}
