/*
 * Holds the reply that lists house types: a result code and message around a data block whose only
 * member is housetype_list. Each entry pairs a type id with a name and a voice_control int. Only
 * plain getters and setters are present.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class GetHouseTypeListBean {
    private String result_message;
    private DataBean data;
    private String result_code;

    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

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

    public static class DataBean {
        /**
         * housetype_list is null, not empty, when never set. The getter hands back the stored list
         * itself rather than a copy.
         */
        private List<HousetypeListBean> housetype_list;

        public List<HousetypeListBean> getHousetype_list() {
            return housetype_list;
        }

        public void setHousetype_list(List<HousetypeListBean> housetype_list) {
            this.housetype_list = housetype_list;
        }

        public static class HousetypeListBean {
            private String housetype_name;
            private int house_type_id;
            /**
             * voice_control is an int, not a boolean, so any value is accepted. Unset, it reads 0.
             */
            private int voice_control;

            public String getHousetype_name() {
                return housetype_name;
            }

            public void setHousetype_name(String housetype_name) {
                this.housetype_name = housetype_name;
            }

            public int getHouse_type_id() {
                return house_type_id;
            }

            public void setHouse_type_id(int house_type_id) {
                this.house_type_id = house_type_id;
            }

            public int getVoice_control() {
                return voice_control;
            }

            public void setVoice_control(int voice_control) {
                this.voice_control = voice_control;
            }
        }
    }
}
