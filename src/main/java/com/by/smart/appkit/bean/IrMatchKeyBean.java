/*
 * Models a response whose data part holds two strings, dk_data and mac_addr, next to the result
 * code and message. The classes only store and return values.
 */
package com.by.smart.appkit.bean;

public class IrMatchKeyBean {
    private DataBean data;
    private String result_code;
    private String result_message;

    public DataBean getData(){
        return this.data;
    }

    public String getResult_code(){
        return this.result_code;
    }

    public String getResult_message(){
        return this.result_message;
    }

    public void setData(DataBean data){
        this.data=data;
    }

    public void setResult_code(String result_code){
        this.result_code=result_code;
    }

    public void setResult_message(String result_message){
        this.result_message=result_message;
    }

    public static class DataBean {
        private String dk_data;

        public String getDk_data() {
            return dk_data;
        }

        public void setDk_data(String dk_data) {
            this.dk_data = dk_data;
        }

        /**
         * Declaring mac_addr after dk_data's accessors makes no difference to Java, because the
         * position of a field in the class body does not change access or behavior.
         */
        private String mac_addr;

        public String getMac_addr(){
            return this.mac_addr;
        }

        public void setMac_addr(String mac_addr){
            this.mac_addr=mac_addr;
        }
    }
}
