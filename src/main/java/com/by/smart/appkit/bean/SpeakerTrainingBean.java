/*
 * Holds a result envelope whose DataBean has house_aiskill_list, a list of HouseAiskillListBean
 * records. Each record keeps every identifier, both timestamps and train_status as strings, so no
 * numeric or date parsing happens here and callers must convert values themselves. The only field
 * that is not a string is the primitive boolean changed, which reads false until set.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class SpeakerTrainingBean {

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
         * The list stays null unless setHouse_aiskill_list supplies one, so callers must check for
         * null before iterating.
         */
        private List<HouseAiskillListBean> house_aiskill_list;

        public List<HouseAiskillListBean> getHouse_aiskill_list() {
            return house_aiskill_list;
        }

        public void setHouse_aiskill_list(List<HouseAiskillListBean> house_aiskill_list) {
            this.house_aiskill_list = house_aiskill_list;
        }

        public static class HouseAiskillListBean {
            private String aiskill_name;
            /**
             * An unset changed reads false and cannot be told apart from an explicit false.
             */
            private boolean changed;
            /**
             * Because both timestamps are raw strings, comparing them orders them character by
             * character, which matches time order only if every value uses the same fixed-width
             * format with the most significant part first.
             */
            private String create_time;
            private String house_id;
            /**
             * Every id here is a string, so values such as 07 and 7 are different when compared
             * with equals.
             */
            private String houseaiskill_id;
            private String housetype_id;
            private String housetypeaiskill_id;
            private String project_id;
            /**
             * train_status is a free string; no set of allowed values is enforced here.
             */
            private String train_status;
            private String update_time;

            public String getAiskill_name() {
                return aiskill_name;
            }

            public String getCreate_time() {
                return create_time;
            }

            public String getHouse_id() {
                return house_id;
            }

            public String getHouseaiskill_id() {
                return houseaiskill_id;
            }

            public String getHousetype_id() {
                return housetype_id;
            }

            public String getHousetypeaiskill_id() {
                return housetypeaiskill_id;
            }

            public String getProject_id() {
                return project_id;
            }

            public String getTrain_status() {
                return train_status;
            }

            public String getUpdate_time() {
                return update_time;
            }

            /**
             * The is prefix follows the boolean getter pattern and pairs with setChanged.
             */
            public boolean isChanged() {
                return changed;
            }

            public void setAiskill_name(String aiskill_name) {
                this.aiskill_name = aiskill_name;
            }

            public void setChanged(boolean changed) {
                this.changed = changed;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setHouse_id(String house_id) {
                this.house_id = house_id;
            }

            public void setHouseaiskill_id(String houseaiskill_id) {
                this.houseaiskill_id = houseaiskill_id;
            }

            public void setHousetype_id(String housetype_id) {
                this.housetype_id = housetype_id;
            }

            public void setHousetypeaiskill_id(String housetypeaiskill_id) {
                this.housetypeaiskill_id = housetypeaiskill_id;
            }

            public void setProject_id(String project_id) {
                this.project_id = project_id;
            }

            public void setTrain_status(String train_status) {
                this.train_status = train_status;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }
        }
    }
}
