/*
 * Holds a three-level reply: result code and message at the top, a data object, and inside it a
 * list of product entries that each carry an integer productId and six strings. Every level is a
 * plain field with a getter and setter and no checks. A caller walking from getData to
 * getBle_product_list to each entry must therefore allow for null at each step whose setter was
 * never called.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class MiBleDeviceConfigBean {


    private String result_code;
    private String result_message;
    private DataBean data;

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
         * Stored and returned as the same list reference, so edits to the returned list change
         * this object; it is null, not empty, until set.
         */
        private List<BleProductListBean> ble_product_list;

        public List<BleProductListBean> getBle_product_list() {
            return ble_product_list;
        }

        public void setBle_product_list(List<BleProductListBean> ble_product_list) {
            this.ble_product_list = ble_product_list;
        }

        /**
         * Static nested, so entries can be built without a DataBean instance.
         */
        public static class BleProductListBean {

            /**
             * The only numeric field of an entry; an entry whose id was never set reads 0.
             */
            private int productId;
            private String url;
            private String name;
            private String stepText;
            private String model;
            /**
             * Despite the is prefix this is a String, not a boolean, so its getter is
             * getIsInstructionShown and it returns whatever text was set, null by default.
             */
            private String isInstructionShown;
            private String api;

            public String getApi() {
                return api;
            }

            public String getIsInstructionShown() {
                return isInstructionShown;
            }

            public String getModel() {
                return model;
            }

            public String getName() {
                return name;
            }

            public int getProductId() {
                return productId;
            }

            public String getStepText() {
                return stepText;
            }

            public String getUrl() {
                return url;
            }

            public void setApi(String api) {
                this.api = api;
            }

            public void setIsInstructionShown(String isInstructionShown) {
                this.isInstructionShown = isInstructionShown;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setProductId(int productId) {
                this.productId = productId;
            }

            public void setStepText(String stepText) {
                this.stepText = stepText;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }
}
