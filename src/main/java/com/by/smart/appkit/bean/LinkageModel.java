/*
 * Models a response whose data part pairs a done flag with a list of linkage records. Each record
 * is made of string ids, a name, a status, a launch source, two count strings and a changed flag.
 * HouseLinkageListBean implements Serializable, so one record can go through Java serialization
 * without its enclosing DataBean or response, neither of which is Serializable. Getters return
 * stored references, and setters keep the list the caller passed rather than a copy.
 */
package com.by.smart.appkit.bean;

import java.io.Serializable;
import java.util.List;

public class LinkageModel {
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
        /**
         * done is stored next to the list and not derived from it, so an empty list and the done
         * flag vary independently.
         */
        private boolean done;
        private List<HouseLinkageListBean> house_linkage_list;

        public List<HouseLinkageListBean> getHouse_linkage_list(){
            return this.house_linkage_list;
        }

        public boolean isDone(){
            return this.done;
        }

        public void setDone(boolean done){
            this.done=done;
        }

        public void setHouse_linkage_list(List<HouseLinkageListBean> house_linkage_list){
            this.house_linkage_list=house_linkage_list;

        }

        public static class HouseLinkageListBean implements Serializable {
            /**
             * aiskill_linkage_num and linkage_linkage_num are kept as strings. A caller that needs
             * numbers must parse them, and text that is not numeric throws at that step.
             */
            private String aiskill_linkage_num;
            /**
             * changed is the only boolean in the record; it reads false when never set, and
             * isChanged is its getter.
             */
            private boolean changed;
            /**
             * Every id here, house_id, houselinkage_id, housetypelinkage_id and project_id, is a
             * String. LinkageUploadBean's ConditionBean holds house_id and project_id as int, so
             * copying one into the other needs a parse.
             */
            private String house_id;
            private String houselinkage_id;
            private String housetypelinkage_id;
            private String launch_src;
            private String linkage_linkage_num;
            private String linkage_name;
            /**
             * linkage_status is free text, and no allowed values are defined here.
             */
            private String linkage_status;
            private String project_id;

            public String getAiskill_linkage_num(){
                return this.aiskill_linkage_num;
            }

            public String getHouse_id(){
                return this.house_id;
            }

            public String getHouselinkage_id(){
                return this.houselinkage_id;
            }

            public String getHousetypelinkage_id(){
                return this.housetypelinkage_id;
            }

            public String getLaunch_src(){
                return this.launch_src;
            }

            public String getLinkage_linkage_num(){
                return this.linkage_linkage_num;
            }

            public String getLinkage_name(){
                return this.linkage_name;
            }

            public String getLinkage_status(){
                return this.linkage_status;
            }

            public String getProject_id(){
                return this.project_id;
            }

            public boolean isChanged(){
                return this.changed;
            }

            public void setAiskill_linkage_num(String aiskill_linkage_num){
                this.aiskill_linkage_num=aiskill_linkage_num;
            }

            public void setChanged(boolean changed){
                this.changed=changed;
            }

            public void setHouse_id(String house_id){
                this.house_id=house_id;
            }

            public void setHouselinkage_id(String houselinkage_id){
                this.houselinkage_id=houselinkage_id;
            }

            public void setHousetypelinkage_id(String housetypelinkage_id){
                this.housetypelinkage_id=housetypelinkage_id;
            }

            public void setLaunch_src(String launch_src){
                this.launch_src=launch_src;
            }

            public void setLinkage_linkage_num(String linkage_linkage_num){
                this.linkage_linkage_num=linkage_linkage_num;
            }

            public void setLinkage_name(String linkage_name){
                this.linkage_name=linkage_name;
            }

            public void setLinkage_status(String linkage_status){
                this.linkage_status=linkage_status;
            }

            public void setProject_id(String project_id){
                this.project_id=project_id;
            }
        }
    }
}
