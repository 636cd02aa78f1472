/*
 * Holds a server reply that pairs a result code and message with a list of entries, each carrying
 * a contact name, phone, operator, new_uid and create time as plain strings. No method does more
 * than store or return a field, so nothing here checks, parses or copies the values it holds.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class AccountLogBean {

    private String result_code;
    private String result_message;
    /**
     * Null until setData is called; the getter hands back the same list reference it was given, so
     * changes made through it show up here.
     */
    private List<DataBean> data;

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

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }


    public static class DataBean {

        private String contact_name;
        private String phone;
        private String operator;
        private String new_uid;
        /**
         * Kept as text; any date parsing must happen in the caller.
         */
        private String create_time;

        public String getContact_name() {
            return contact_name;
        }

        public void setContact_name(String contact_name) {
            this.contact_name = contact_name;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getOperator() {
            return operator;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public String getNew_uid() {
            return new_uid;
        }

        public void setNew_uid(String new_uid) {
            this.new_uid = new_uid;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }
    }
}
