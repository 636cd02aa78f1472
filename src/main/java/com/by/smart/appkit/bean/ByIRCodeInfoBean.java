/*
 * Keeps the two status strings and a data object with three display strings, one each for the
 * device's IR type, brand and model. Nothing is derived; getters return what the setters stored.
 */
package com.by.smart.appkit.bean;

/**
 * Reply of the IR code info of a device: its type, brand and model names.
 */
public class ByIRCodeInfoBean {

    /**
     * Null until set, so check it before calling any getter on the nested bean.
     */
    private DataBean data;
    /**
     * result_code and result_message sit beside data, not inside it.
     */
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

    /**
     * All three fields are names, not ids, and each stays null when it was never set.
     */
    public static class DataBean {

        private String ir_type_name;
        private String ir_brand_name;
        private String ir_model_name;

        public String getIr_type_name() {
            return ir_type_name;
        }

        public void setIr_type_name(String ir_type_name) {
            this.ir_type_name = ir_type_name;
        }

        public String getIr_brand_name() {
            return ir_brand_name;
        }

        public void setIr_brand_name(String ir_brand_name) {
            this.ir_brand_name = ir_brand_name;
        }

        public String getIr_model_name() {
            return ir_model_name;
        }

        public void setIr_model_name(String ir_model_name) {
            this.ir_model_name = ir_model_name;
        }
    }
}
