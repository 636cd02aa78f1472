/*
 * Nests three holders: the reply with its status strings, a data object, and model list entries
 * that each hold one kfid. The suggested kfid sits on data, apart from the list.
 */
package com.by.smart.appkit.bean;

import java.util.List;

/**
 * Reply of the IR model list: data.model_list and the model_kfid the server suggests.
 */
public class ByRemoteModeListBean {

    /**
     * Null until set, so check it before reading model_kfid or model_list.
     */
    private DataBean data;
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

    public static class DataBean {

        /**
         * Separate from the entries' kfid values; nothing here checks that it equals one of them.
         */
        private String model_kfid;
        /**
         * Returned as the same list that was set; null until then.
         */
        private List<ModelListBean> model_list;

        public String getModel_kfid() {
            return model_kfid;
        }

        public void setModel_kfid(String model_kfid) {
            this.model_kfid = model_kfid;
        }

        public List<ModelListBean> getModel_list() {
            return model_list;
        }

        public void setModel_list(List<ModelListBean> model_list) {
            this.model_list = model_list;
        }

        public static class ModelListBean {

            /**
             * Each model entry carries only this string id.
             */
            private String kfid;

            public String getKfid() {
                return kfid;
            }

            public void setKfid(String kfid) {
                this.kfid = kfid;
            }
        }
    }
}
