/*
 * Carries a response made of a result code and a message, both kept as strings, plus a nested
 * DataBean that holds two integer addresses. The outer getters and setters only read and write
 * their own fields, and nothing here checks the code or whether data is present.
 */
package com.by.smart.appkit.bean;

public class GetSyncAddressBean {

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

    /**
     * Both address fields are int primitives, so an address that was never set reads as 0, and a
     * caller cannot tell a missing address from address 0.
     */
    public static class DataBean {

        private int housetype_addr;
        private int panel_addr;

        public int getHousetype_addr() {
            return housetype_addr;
        }

        public int getPanel_addr() {
            return panel_addr;
        }

        public void setHousetype_addr(int housetype_addr) {
            this.housetype_addr = housetype_addr;
        }

        public void setPanel_addr(int panel_addr) {
            this.panel_addr = panel_addr;
        }
    }
}
