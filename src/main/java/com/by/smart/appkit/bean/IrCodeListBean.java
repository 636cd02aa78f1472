/*
 * Models a response whose data part is a list of code entries, each giving a device name, a kfid
 * string, an md5 string, a size and a url. DataBean and each entry implement Serializable while
 * the outer response does not, so the data part can be passed on through Java serialization
 * without the result fields.
 */
package com.by.smart.appkit.bean;

import java.io.Serializable;
import java.util.List;

public class IrCodeListBean {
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

    public static class DataBean implements Serializable {
        /**
         * Null until set. Serializing DataBean also writes every entry, so the list object itself
         * must be serializable for that write to succeed.
         */
        private List<IrcodeListBean> ircode_list;

        public List<IrcodeListBean> getIrcode_list(){
            return this.ircode_list;
        }

        public void setIrcode_list(List<IrcodeListBean> ircode_list){
            this.ircode_list=ircode_list;
        }

        public static class IrcodeListBean implements Serializable {
            private String device_name;
            private String kfid;
            /**
             * md5 and size are stored as given, and nothing here checks them against the content
             * at url.
             */
            private String md5;
            private int size;
            private String url;

            public String getDevice_name(){
                return this.device_name;
            }

            public String getKfid(){
                return this.kfid;
            }

            public String getMd5(){
                return this.md5;
            }

            public int getSize(){
                return this.size;
            }

            public String getUrl(){
                return this.url;
            }

            public void setDevice_name(String device_name){
                this.device_name=device_name;
            }

            public void setKfid(String kfid){
                this.kfid=kfid;
            }

            public void setMd5(String md5){
                this.md5=md5;
            }

            public void setSize(int size){
                this.size=size;
            }

            public void setUrl(String url){
                this.url=url;
            }
        }
    }
}
