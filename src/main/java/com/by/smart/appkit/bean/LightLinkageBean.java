/*
 * Models a response whose data part pairs a done flag with a list of state-map entries. Each entry
 * carries an int record id, a string map id, a name, an int status and a changed flag. Getters
 * return the stored references, and unset fields read as null, 0 or false.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class LightLinkageBean {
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
         * done is a separate boolean stored next to the list and not derived from whether the list
         * is empty, so each must be checked on its own.
         */
        private boolean done;
        private List<HouseStateMapListBean> house_state_map_list;

        public List<HouseStateMapListBean> getHouse_state_map_list(){
            return this.house_state_map_list;
        }

        public boolean isDone(){
            return this.done;
        }

        public void setDone(boolean done){
            this.done=done;
        }

        public void setHouse_state_map_list(List<HouseStateMapListBean> house_state_map_list){
            this.house_state_map_list=house_state_map_list;
        }

        public static class HouseStateMapListBean {
            private boolean changed;
            /**
             * houselocalstatemap_id is an int while map_id is a String. They are separate values,
             * and neither is computed from the other.
             */
            private int houselocalstatemap_id;
            private String map_id;
            private String map_name;
            /**
             * map_status is a plain int with no constants defined here, so an unset status reads
             * as 0, the same as a status of zero.
             */
            private int map_status;

            public int getHouselocalstatemap_id(){
                return this.houselocalstatemap_id;
            }

            public String getMap_id(){
                return this.map_id;
            }

            public String getMap_name(){
                return this.map_name;
            }

            public int getMap_status(){
                return this.map_status;
            }

            public boolean isChanged(){
                return this.changed;
            }

            public void setChanged(boolean changed){
                this.changed=changed;
            }

            public void setHouselocalstatemap_id(int houselocalstatemap_id){
                this.houselocalstatemap_id=houselocalstatemap_id;
            }

            public void setMap_id(String map_id){
                this.map_id=map_id;
            }

            public void setMap_name(String map_name){
                this.map_name=map_name;
            }

            public void setMap_status(int map_status){
                this.map_status=map_status;
            }
        }
    }
}
