/*
 * Models a scene-template list response in which `data` is a list of entries rather than a single
 * object. Each entry carries an id, a name, a trigger name and an integer trigger type, and the
 * fields are only stored and read back.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class XiaomiSceneTempListBean {
    private String result_code;
    private String result_message;
    /**
     * Null until `setData` is called. The getter returns the stored list itself, not a copy.
     */
    private List<DataBean> data;

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        private int id;
        private String name;
        private String trigger_name;
        /**
         * A plain int that this class does not interpret. Unset, it reads 0.
         */
        private int trigger_type;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getTrigger_name() {
            return trigger_name;
        }

        public int getTrigger_type() {
            return trigger_type;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setTrigger_name(String trigger_name) {
            this.trigger_name = trigger_name;
        }

        public void setTrigger_type(int trigger_type) {
            this.trigger_type = trigger_type;
        }
    }
}
