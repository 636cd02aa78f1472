package com.by.smart.appkit.bean;

import java.util.List;

/**
 * Reply of the set-top box controller list: data.controller_list, one entry per controller id.
 */
public class StbControllerListBean {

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

        private List<ControllerListBean> controller_list;

        public List<ControllerListBean> getController_list() {
            return controller_list;
        }

        public void setController_list(List<ControllerListBean> controller_list) {
            this.controller_list = controller_list;
        }

        public static class ControllerListBean {

            private int id;

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }
        }
    }
}
