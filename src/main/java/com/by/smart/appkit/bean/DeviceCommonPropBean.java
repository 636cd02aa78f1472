/*
 * Models a response that carries a result code and message plus a data block holding two separate
 * lists, one of device properties and one of property groups. Each property entry holds its id,
 * name and type codes, its value list and value type as text, a current value of any type and a
 * nested configuration object; CommonPropBean is a name, mark and value triple nested inside the
 * property type.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class DeviceCommonPropBean {

    private String result_message;
    private DataBean data;
    /**
     * The code is kept as a String, so any check against it compares text, not numbers.
     */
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
         * Either list is null, not empty, until something sets it, so readers must check before
         * iterating.
         */
        private List<PropListBean> prop_list;
        private List<GroupListBean> group_list;

        public List<PropListBean> getProp_list() {
            return prop_list;
        }

        public void setProp_list(List<PropListBean> prop_list) {
            this.prop_list = prop_list;
        }

        public List<GroupListBean> getGroup_list() {
            return group_list;
        }

        public void setGroup_list(List<GroupListBean> group_list) {
            this.group_list = group_list;
        }

        public static class PropListBean  {

            private int prop_id;
            private String prop_name;
            private int custom_type;
            private int ui_type;
            /**
             * value_list and value_type are held as plain text; nothing here parses them, so
             * callers that need a list or a type must decode the text themselves.
             */
            private String value_list;
            private String value_type;
            /**
             * Declared as Object so one field can hold a number, a string, a boolean or a nested
             * structure; callers must check the runtime type before casting, or a
             * ClassCastException follows.
             */
            private Object curr_value;
            private String prop;
            private PageInfoBean ui_conf_data;
            /**
             * Starts at 1 on every new instance, unlike the other int fields, which start at 0; it
             * keeps 1 unless setSetup or whatever fills the bean writes another value.
             */
            private int setup = 1;

            public Object getCurr_value() {
                return curr_value;
            }

            public void setCurr_value(Object curr_value) {
                this.curr_value = curr_value;
            }

            public int getSetup() {
                return setup;
            }

            public void setSetup(int setup) {
                this.setup = setup;
            }

            public int getProp_id() {
                return prop_id;
            }

            public void setProp_id(int prop_id) {
                this.prop_id = prop_id;
            }

            public String getProp_name() {
                return prop_name;
            }

            public void setProp_name(String prop_name) {
                this.prop_name = prop_name;
            }

            public int getCustom_type() {
                return custom_type;
            }

            public void setCustom_type(int custom_type) {
                this.custom_type = custom_type;
            }

            public int getUi_type() {
                return ui_type;
            }

            public void setUi_type(int ui_type) {
                this.ui_type = ui_type;
            }

            public String getValue_list() {
                return value_list;
            }

            public void setValue_list(String value_list) {
                this.value_list = value_list;
            }

            public String getValue_type() {
                return value_type;
            }

            public void setValue_type(String value_type) {
                this.value_type = value_type;
            }


            public String getProp() {
                return prop;
            }

            public void setProp(String prop) {
                this.prop = prop;
            }

            public PageInfoBean getUi_conf_data() {
                return ui_conf_data;
            }

            public void setUi_conf_data(PageInfoBean ui_conf_data) {
                this.ui_conf_data = ui_conf_data;
            }

            /**
             * Groups a name, a mark and a value held as Object, so, as with curr_value, the
             * value's runtime type must be checked before use.
             */
            public static class CommonPropBean {

                private String name;
                private String mark;
                private Object value;

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getMark() {
                    return mark;
                }

                public void setMark(String mark) {
                    this.mark = mark;
                }

                public Object getValue() {
                    return value;
                }

                public void setValue(Object value) {
                    this.value = value;
                }
            }
        }

        /**
         * Pairs a numeric group id with a group name; the group list sits beside the property list
         * in DataBean rather than inside it.
         */
        public static class GroupListBean {

            private int prop_group_id;
            private String group_name;

            public int getProp_group_id() {
                return prop_group_id;
            }

            public void setProp_group_id(int prop_group_id) {
                this.prop_group_id = prop_group_id;
            }

            public String getGroup_name() {
                return group_name;
            }

            public void setGroup_name(String group_name) {
                this.group_name = group_name;
            }
        }
    }

}
