/*
 * Holds a single project record inside an envelope. The outer object carries result_code,
 * result_message and data, data carries one project, and the project holds many flat attributes
 * covering location, brand, contact, identifiers and plan settings. Nothing in these classes
 * validates, converts or derives values: each getter returns exactly what its setter last stored.
 * A reader goes outer object → getData() → getProject() → attribute. Either of the first two steps
 * yields null when that value was never set, so each step needs a null check.
 */
package com.by.smart.appkit.bean;

public class OneProjectInfoBean {

    /**
     * Null until setData is called, and getData does not create a default, so callers must check
     * it before reading the project.
     */
    private DataBean data;
    /**
     * result_code and result_message are plain strings that this class never interprets. Deciding
     * what a code means is left to the caller, and a code that was never set reads as null.
     */
    private String result_code;
    private String result_message;

    public DataBean getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    /**
     * Replaces the whole DataBean reference; nothing from the previous one is merged into the new
     * one.
     */
    public void setData(DataBean data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    /**
     * Static nested, so it can be created as new OneProjectInfoBean.DataBean() without an outer
     * instance.
     */
    public static class DataBean {

        /**
         * A DataBean built without setProject returns null from getProject, so having data does
         * not imply having a project.
         */
        private ProjectBean project;

        public ProjectBean getProject() {
            return project;
        }

        public void setProject(ProjectBean project) {
            this.project = project;
        }

        /**
         * Numeric fields are int and default to 0 when unset, so 0 cannot be told apart from a
         * value that was never supplied. String fields default to null and the boolean to false.
         */
        public static class ProjectBean {

            private String address;
            /**
             * The *_id ints and *_name strings come in pairs (bloc, brand, city, client, district,
             * province), but nothing here keeps a pair consistent: setBloc_id leaves bloc_name
             * unchanged.
             */
            private int auth_unit_id;
            private int bloc_id;
            private String bloc_name;
            private int brand_id;
            private String brand_name;
            /**
             * by_bloc_name and by_brand_name are separate from bloc_name and brand_name; setting
             * one pair leaves the other untouched.
             */
            private String by_bloc_name;
            private String by_brand_name;
            /**
             * city, county and province exist alongside city_name, district_name and
             * province_name. No code here copies between them, so each must be set on its own.
             */
            private String city;
            private int city_id;
            private String city_name;
            private int client_id;
            private String client_name;
            private String contact_email;
            private String contact_mobile;
            private String contact_name;
            private String county;
            /**
             * create_time is kept as an unparsed String. Any date handling, and any failure on a
             * malformed value, happens in the caller.
             */
            private String create_time;
            private int district_id;
            private String district_name;
            /**
             * Defaults to false, so an object never given this flag reads the same as one
             * explicitly set false. Its getter is isFrom_tob rather than getFrom_tob.
             */
            private boolean from_tob;
            /**
             * hotel_inner_id, pms_hotel_id and tcl_project_id are Strings while id and
             * ps_project_id are ints, so comparing across them needs an explicit conversion.
             */
            private String hotel_inner_id;
            private String hotel_inner_name;
            private int house_num;
            /**
             * id is an int here but a String in ProjectListBean.DataListBean. Matching a list
             * entry to this record therefore needs Integer.parseInt or String.valueOf, and
             * parseInt throws NumberFormatException on non-numeric text.
             */
            private int id;
            private String original_project_name;
            private String pms_hotel_id;
            private String project_desc;
            private String project_name;
            private String project_tel;
            private String province;
            private int province_id;
            private String province_name;
            private int ps_project_id;
            private int rc_brand;
            /**
             * rc_plan and rc_plan_name are independent strings; setting one does not fill in the
             * other.
             */
            private String rc_plan;
            /**
             * Typed Object, so it accepts any value. Readers must test the runtime type with
             * instanceof before casting, or a wrong guess throws ClassCastException.
             */
            private Object rc_plan_arry;
            private String rc_plan_name;
            private int rc_type;
            private String tcl_project_id;

            public String getAddress() {
                return address;
            }

            public int getAuth_unit_id() {
                return auth_unit_id;
            }

            public int getBloc_id() {
                return bloc_id;
            }

            public String getBloc_name() {
                return bloc_name;
            }

            public int getBrand_id() {
                return brand_id;
            }

            public String getBrand_name() {
                return brand_name;
            }

            public String getBy_bloc_name() {
                return by_bloc_name;
            }

            public String getBy_brand_name() {
                return by_brand_name;
            }

            public String getCity() {
                return city;
            }

            public int getCity_id() {
                return city_id;
            }

            public String getCity_name() {
                return city_name;
            }

            public int getClient_id() {
                return client_id;
            }

            public String getClient_name() {
                return client_name;
            }

            public String getContact_email() {
                return contact_email;
            }

            public String getContact_mobile() {
                return contact_mobile;
            }

            public String getContact_name() {
                return contact_name;
            }

            public String getCounty() {
                return county;
            }

            public String getCreate_time() {
                return create_time;
            }

            public int getDistrict_id() {
                return district_id;
            }

            public String getDistrict_name() {
                return district_name;
            }

            public String getHotel_inner_id() {
                return hotel_inner_id;
            }

            public String getHotel_inner_name() {
                return hotel_inner_name;
            }

            public int getHouse_num() {
                return house_num;
            }

            public int getId() {
                return id;
            }

            public String getOriginal_project_name() {
                return original_project_name;
            }

            public String getPms_hotel_id() {
                return pms_hotel_id;
            }

            public String getProject_desc() {
                return project_desc;
            }

            public String getProject_name() {
                return project_name;
            }

            public String getProject_tel() {
                return project_tel;
            }

            public String getProvince() {
                return province;
            }

            public int getProvince_id() {
                return province_id;
            }

            public String getProvince_name() {
                return province_name;
            }

            public int getPs_project_id() {
                return ps_project_id;
            }

            public int getRc_brand() {
                return rc_brand;
            }

            public String getRc_plan() {
                return rc_plan;
            }

            public Object getRc_plan_arry() {
                return rc_plan_arry;
            }

            public String getRc_plan_name() {
                return rc_plan_name;
            }

            public int getRc_type() {
                return rc_type;
            }

            public String getTcl_project_id() {
                return tcl_project_id;
            }

            /**
             * Reads a field declared after all the accessors; Java fields are visible throughout
             * the class wherever they are declared.
             */
            public String getTuya_asset_id() {
                return tuya_asset_id;
            }

            public String getWarranty_period() {
                return warranty_period;
            }

            public int getXiaodu_shop_id() {
                return xiaodu_shop_id;
            }

            public boolean isFrom_tob() {
                return from_tob;
            }

            /**
             * Setters in this class store their argument without trimming, validation or null
             * checks, so passing null to a String setter simply clears the field.
             */
            public void setAddress(String address) {
                this.address = address;
            }

            public void setAuth_unit_id(int auth_unit_id) {
                this.auth_unit_id = auth_unit_id;
            }

            public void setBloc_id(int bloc_id) {
                this.bloc_id = bloc_id;
            }

            public void setBloc_name(String bloc_name) {
                this.bloc_name = bloc_name;
            }

            public void setBrand_id(int brand_id) {
                this.brand_id = brand_id;
            }

            public void setBrand_name(String brand_name) {
                this.brand_name = brand_name;
            }

            public void setBy_bloc_name(String by_bloc_name) {
                this.by_bloc_name = by_bloc_name;
            }

            public void setBy_brand_name(String by_brand_name) {
                this.by_brand_name = by_brand_name;
            }

            public void setCity(String city) {
                this.city = city;
            }

            public void setCity_id(int city_id) {
                this.city_id = city_id;
            }

            public void setCity_name(String city_name) {
                this.city_name = city_name;
            }

            public void setClient_id(int client_id) {
                this.client_id = client_id;
            }

            public void setClient_name(String client_name) {
                this.client_name = client_name;
            }

            public void setContact_email(String contact_email) {
                this.contact_email = contact_email;
            }

            public void setContact_mobile(String contact_mobile) {
                this.contact_mobile = contact_mobile;
            }

            public void setContact_name(String contact_name) {
                this.contact_name = contact_name;
            }

            public void setCounty(String county) {
                this.county = county;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public void setDistrict_id(int district_id) {
                this.district_id = district_id;
            }

            public void setDistrict_name(String district_name) {
                this.district_name = district_name;
            }

            public void setFrom_tob(boolean from_tob) {
                this.from_tob = from_tob;
            }

            public void setHotel_inner_id(String hotel_inner_id) {
                this.hotel_inner_id = hotel_inner_id;
            }

            public void setHotel_inner_name(String hotel_inner_name) {
                this.hotel_inner_name = hotel_inner_name;
            }

            public void setHouse_num(int house_num) {
                this.house_num = house_num;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setOriginal_project_name(String original_project_name) {
                this.original_project_name = original_project_name;
            }

            public void setPms_hotel_id(String pms_hotel_id) {
                this.pms_hotel_id = pms_hotel_id;
            }

            public void setProject_desc(String project_desc) {
                this.project_desc = project_desc;
            }

            public void setProject_name(String project_name) {
                this.project_name = project_name;
            }

            public void setProject_tel(String project_tel) {
                this.project_tel = project_tel;
            }

            public void setProvince(String province) {
                this.province = province;
            }

            public void setProvince_id(int province_id) {
                this.province_id = province_id;
            }

            public void setProvince_name(String province_name) {
                this.province_name = province_name;
            }

            public void setPs_project_id(int ps_project_id) {
                this.ps_project_id = ps_project_id;
            }

            public void setRc_brand(int rc_brand) {
                this.rc_brand = rc_brand;
            }

            public void setRc_plan(String rc_plan) {
                this.rc_plan = rc_plan;
            }

            /**
             * Stores the reference as given with no type check, so the first place a wrong type
             * shows up is a later cast in a reader.
             */
            public void setRc_plan_arry(Object rc_plan_arry) {
                this.rc_plan_arry = rc_plan_arry;
            }

            public void setRc_plan_name(String rc_plan_name) {
                this.rc_plan_name = rc_plan_name;
            }

            public void setRc_type(int rc_type) {
                this.rc_type = rc_type;
            }

            public void setTcl_project_id(String tcl_project_id) {
                this.tcl_project_id = tcl_project_id;
            }

            public void setTuya_asset_id(String tuya_asset_id) {
                this.tuya_asset_id = tuya_asset_id;
            }

            public void setWarranty_period(String warranty_period) {
                this.warranty_period = warranty_period;
            }

            public void setXiaodu_shop_id(int xiaodu_shop_id) {
                this.xiaodu_shop_id = xiaodu_shop_id;
            }

            /**
             * Declared after the accessors but behaves like every other field; moving these
             * declarations up changes nothing at run time.
             */
            private String tuya_asset_id;
            private String warranty_period;
            /**
             * An int defaulting to 0, unlike tuya_asset_id, which is a String defaulting to null.
             */
            private int xiaodu_shop_id;

        }
    }
}
