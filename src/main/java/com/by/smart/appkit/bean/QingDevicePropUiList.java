/*
 * Holds a device's property UI layout: data pairs a list of property groups with a list of
 * property items. Each group has an int prop_group_id and a group_name. Both lists are null until
 * set and are returned by reference, so changes through a getter's result change the bean.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class QingDevicePropUiList {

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
         * The two lists are independent: nothing in DataBean links entries of prop_list to entries
         * of group_list, so any matching is left to the reader.
         */
        private List<QingPropGroupIdBean> group_list;
        private List<QingPropUiBean> prop_list;

        public List<QingPropGroupIdBean> getGroup_list() {
            return group_list;
        }

        public List<QingPropUiBean> getProp_list() {
            return prop_list;
        }

        public void setGroup_list(List<QingPropGroupIdBean> group_list) {
            this.group_list = group_list;
        }

        public void setProp_list(List<QingPropUiBean> prop_list) {
            this.prop_list = prop_list;
        }

        /**
         * Declares only a two-argument constructor, so Java supplies no no-argument constructor.
         * Any creating code must pass both values, and tools that need a no-argument constructor
         * cannot instantiate it.
         */
        public static class QingPropGroupIdBean {

            private int prop_group_id;
            private String group_name;

            /**
             * Takes the id first, then the name. A null name is stored without complaint.
             */
            public QingPropGroupIdBean(int prop_group_id, String group_name) {
                this.prop_group_id = prop_group_id;
                this.group_name = group_name;
            }

            public String getGroup_name() {
                return group_name;
            }

            public int getProp_group_id() {
                return prop_group_id;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }

            public void setProp_group_id(int prop_group_id) {
                this.prop_group_id = prop_group_id;
            }
        }
    }
}
