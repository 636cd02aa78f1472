/*
 * Models a response whose data part groups a brand, a category, a version string, a list of nodes
 * and an untyped list of keys. Nested types describe each part. Brand and category carry an id and
 * names. Nodes carry integer counters and an untyped key. KeysBean and ACKeysBean describe key
 * entries with a must_match flag. Every getter returns the stored reference directly, so changes
 * made to a returned list show up in the bean.
 */
package com.by.smart.appkit.bean;

import java.io.Serializable;
import java.util.List;

public class IRRemoteMatchBean {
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
        private BrandBean brand;
        private CategoryBean category;
        /**
         * keys is a List of Object, so its elements keep whatever runtime type they were given.
         * Reading one as KeysBean or ACKeysBean needs an explicit conversion, and a cast throws
         * ClassCastException if the element is some other type.
         */
        private List<Object> keys;
        private List<NodesBean> nodes;
        /**
         * version is kept as text and never parsed here, so any comparison of versions happens
         * outside this class.
         */
        private String version;

        public BrandBean getBrand(){
            return this.brand;
        }

        public CategoryBean getCategory(){
            return this.category;
        }

        public List<Object> getKeys(){
            return this.keys;
        }

        public List<NodesBean> getNodes(){
            return this.nodes;
        }

        public String getVersion(){
            return this.version;
        }

        public void setBrand(BrandBean brand){
            this.brand=brand;
        }

        public void setCategory(CategoryBean category){
            this.category=category;
        }

        public void setKeys(List<Object> keys){
            this.keys=keys;
        }

        public void setNodes(List<NodesBean> nodes){
            this.nodes=nodes;
        }

        public void setVersion(String version){
            this.version=version;
        }

        /**
         * id reads as 0 and name as null when they were never set.
         */
        public static class CategoryBean {
            private int id;
            private String name;

            public int getId(){
                return this.id;
            }

            public String getName(){
                return this.name;
            }

            public void setId(int id){
                this.id=id;
            }

            public void setName(String name){
                this.name=name;
            }
        }

        /**
         * NodesBean is marked Serializable while its enclosing DataBean and the outer response are
         * not. A node can therefore go through Java serialization on its own, but only when its
         * key object is null or serializable as well.
         */
        public static class NodesBean implements Serializable {
            private int controller_id;
            /**
             * count, cursor, matched, mismatched and total are independent ints. Nothing in this
             * class ties one to another, so any relation between them comes from whoever sets
             * them.
             */
            private int count;
            private int cursor;
            private int id;
            /**
             * key is untyped, like DataBean's keys list, so getKey returns whatever runtime type
             * was stored and needs a type check before a cast.
             */
            private Object key;
            private int matched;
            private int mismatched;
            private int total;

            public int getController_id(){
                return this.controller_id;
            }

            public int getCount(){
                return this.count;
            }

            public int getCursor(){
                return this.cursor;
            }

            public int getId(){
                return this.id;
            }

            public Object getKey(){
                return this.key;
            }

            public int getMatched(){
                return this.matched;
            }

            public int getMismatched(){
                return this.mismatched;
            }

            public int getTotal(){
                return this.total;
            }

            public void setController_id(int controller_id){
                this.controller_id=controller_id;
            }

            public void setCount(int count){
                this.count=count;
            }

            public void setCursor(int cursor){
                this.cursor=cursor;
            }

            public void setId(int id){
                this.id=id;
            }

            public void setKey(Object key){
                this.key=key;
            }

            public void setMatched(int matched){
                this.matched=matched;
            }

            public void setMismatched(int mismatched){
                this.mismatched=mismatched;
            }

            public void setTotal(int total){
                this.total=total;
            }
        }

        /**
         * display_name and name are separate strings, must_match reads false when never set, and
         * isMust_match is its getter.
         */
        public static class KeysBean {
            private String display_name;
            private int id;
            private boolean must_match;
            private String name;

            public String getDisplay_name(){
                return this.display_name;
            }

            public int getId(){
                return this.id;
            }

            public String getName(){
                return this.name;
            }

            public boolean isMust_match(){
                return this.must_match;
            }

            public void setDisplay_name(String display_name){
                this.display_name=display_name;
            }

            public void setId(int id){
                this.id=id;
            }

            public void setMust_match(boolean must_match){
                this.must_match=must_match;
            }

            public void setName(String name){
                this.name=name;
            }
        }

        /**
         * Pairs the same must_match flag with an ac_key string, the field name IRACBean also
         * carries, though here the field has no SerializedName annotation.
         */
        public static class ACKeysBean {
            private String ac_key;
            private boolean must_match;

            public String getAc_key(){
                return this.ac_key;
            }

            public boolean isMust_match(){
                return this.must_match;
            }

            public void setAc_key(String ac_key){
                this.ac_key=ac_key;
            }

            public void setMust_match(boolean must_match){
                this.must_match=must_match;
            }
        }

        /**
         * Keeps name and en_name side by side; neither is derived from the other, so either can be
         * null on its own.
         */
        public static class BrandBean {
            private String en_name;
            private int id;
            private String name;

            public String getEn_name(){
                return this.en_name;
            }

            public int getId(){
                return this.id;
            }

            public String getName(){
                return this.name;
            }

            public void setEn_name(String en_name){
                this.en_name=en_name;
            }

            public void setId(int id){
                this.id=id;
            }

            public void setName(String name){
                this.name=name;
            }
        }
    }
}
