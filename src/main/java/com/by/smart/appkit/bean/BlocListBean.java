/*
 * Holds a reply listing blocs: result_code and result_message beside a data list whose entries
 * each pair a numeric bloc_id with a bloc_name. It is a plain holder with no logic.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class BlocListBean {

    /**
     * Null until set; getData returns this same list, so edits made through it change the bean.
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
         * An int, so an unset id reads as 0.
         */
        private int bloc_id;
        private String bloc_name;

        public int getBloc_id() {
            return bloc_id;
        }

        public void setBloc_id(int bloc_id) {
            this.bloc_id = bloc_id;
        }

        public String getBloc_name() {
            return bloc_name;
        }

        public void setBloc_name(String bloc_name) {
            this.bloc_name = bloc_name;
        }
    }
}
