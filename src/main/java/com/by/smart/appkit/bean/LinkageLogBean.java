/*
 * Models a paged response. The data part holds one page of linkage run-log entries, each a scene
 * name plus two time strings, and a PageBean describing the paging. The entries and the page
 * counters are set independently, so nothing here ties the list length to page_size or data_count.
 * Getters return stored references, and unset fields read as null or 0.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class LinkageLogBean {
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
        private List<LinkageRunLogListBean> linkage_run_log_list;
        /**
         * page is null until set, so check it before reading the counters.
         */
        private PageBean page;

        public List<LinkageRunLogListBean> getLinkage_run_log_list(){
            return this.linkage_run_log_list;
        }

        public PageBean getPage(){
            return this.page;
        }

        public void setLinkage_run_log_list(List<LinkageRunLogListBean> linkage_run_log_list){
            this.linkage_run_log_list=linkage_run_log_list;
        }

        public void setPage(PageBean page){
            this.page=page;
        }

        public static class LinkageRunLogListBean {
            /**
             * Both times stay as strings and are not parsed here. LinkageUploadBean's
             * ConditionBean holds miot_timestamp as a long, so matching the two needs a
             * conversion.
             */
            private String miot_runtime;
            private String miot_timestamp;
            private String scene_name;

            public String getMiot_runtime(){
                return this.miot_runtime;
            }

            public String getMiot_timestamp(){
                return this.miot_timestamp;
            }

            public String getScene_name(){
                return this.scene_name;
            }

            public void setMiot_runtime(String miot_runtime){
                this.miot_runtime=miot_runtime;
            }

            public void setMiot_timestamp(String miot_timestamp){
                this.miot_timestamp=miot_timestamp;
            }

            public void setScene_name(String scene_name){
                this.scene_name=scene_name;
            }
        }

        /**
         * All four counters are plain ints filled independently. Any arithmetic between them, such
         * as comparing page_index with page_count, happens outside this class.
         */
        public static class PageBean {
            private int data_count;
            private int page_count;
            private int page_index;
            private int page_size;

            public int getData_count(){
                return this.data_count;
            }

            public int getPage_count(){
                return this.page_count;
            }

            public int getPage_index(){
                return this.page_index;
            }

            public int getPage_size(){
                return this.page_size;
            }

            public void setData_count(int data_count){
                this.data_count=data_count;
            }

            public void setPage_count(int page_count){
                this.page_count=page_count;
            }

            public void setPage_index(int page_index){
                this.page_index=page_index;
            }

            public void setPage_size(int page_size){
                this.page_size=page_size;
            }
        }
    }
}
