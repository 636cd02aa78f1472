/*
 * Holds a result envelope in which data is a list of DataBean summaries rather than a single
 * object, each with a name, a tag and two counts. The counts are independent ints and nothing here
 * links them, so this code does not keep linkage_warning_num at or below linkage_all_num.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class SummaryLinkageFailureBean {

    private String result_code;
    private String result_message;
    private List<DataBean> data;

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * Both counts read 0 when unset, so a caller that computes a ratio such as
         * linkage_warning_num over linkage_all_num must guard the zero case; in int arithmetic, 3
         * divided by 0 throws ArithmeticException.
         */
        private int linkage_all_num;
        private String linkage_name;
        private String linkage_tag;
        private int linkage_warning_num;

        public int getLinkage_all_num() {
            return linkage_all_num;
        }

        public String getLinkage_name() {
            return linkage_name;
        }

        public String getLinkage_tag() {
            return linkage_tag;
        }

        public int getLinkage_warning_num() {
            return linkage_warning_num;
        }

        public void setLinkage_all_num(int linkage_all_num) {
            this.linkage_all_num = linkage_all_num;
        }

        public void setLinkage_name(String linkage_name) {
            this.linkage_name = linkage_name;
        }

        public void setLinkage_tag(String linkage_tag) {
            this.linkage_tag = linkage_tag;
        }

        public void setLinkage_warning_num(int linkage_warning_num) {
            this.linkage_warning_num = linkage_warning_num;
        }
    }
}
