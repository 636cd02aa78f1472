/*
 * Models a response whose data block holds device-level flags and a list of device type entries
 * for a house. Each entry is a flat record of string fields, and its equality, hash code and
 * natural order all rest on one field, networking_method: equals and hashCode compare the raw
 * text, while compareTo parses it as an int. Sorting a list of entries therefore groups them by
 * networking method, and a hash-based set keeps at most one entry per method.
 */
package com.by.smart.appkit.bean;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

public class DeviceModel {

    private String result_message;
    private DataBean data;
    private String result_code;


    public String getResult_message() {
        return result_message;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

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

    public static class DataBean {

        /**
         * voice_control and control_unit are plain ints that read as 0 when absent, while privated
         * reads as false.
         */
        private int voice_control;
        private boolean privated;
        private int control_unit;
        /**
         * Null until set; sorting it in place with Collections.sort uses the entries' compareTo.
         */
        private List<HouseDeviceTypeListBean> house_device_type_list;

        public int getVoice_control() {
            return voice_control;
        }

        public void setVoice_control(int voice_control) {
            this.voice_control = voice_control;
        }

        public boolean isPrivated() {
            return privated;
        }

        public void setPrivated(boolean privated) {
            this.privated = privated;
        }

        public int getControl_unit() {
            return control_unit;
        }

        public void setControl_unit(int control_unit) {
            this.control_unit = control_unit;
        }

        public List<HouseDeviceTypeListBean> getHouse_device_type_list() {
            return house_device_type_list;
        }

        public void setHouse_device_type_list(List<HouseDeviceTypeListBean> house_device_type_list) {
            this.house_device_type_list = house_device_type_list;
        }

        /**
         * Serializable so entries can go through Java serialization whole; every field is a
         * String, which is serializable, so no field blocks it.
         */
        public static class HouseDeviceTypeListBean implements Comparable<HouseDeviceTypeListBean>, Serializable {

            //comparable   同一组对象规定排列顺序，实现此接口的对象列表能够通过
            // Collections.sort（list） 或者  Arrays.sort（list）直接排序

            private String devicetype_id;
            /**
             * Every field below is a String, ids and flags included, so any numeric use means
             * parsing, as compareTo does for networking_method.
             */
            private String model;
            private String bus_type;
            private String device_name;
            /**
             * The only field that equals, hashCode and compareTo read; two entries that differ in
             * every other field but share this value are equal and sort together.
             */
            private String networking_method;
            private String networking_method_desc;
            private String housetypedevice_id;
            private String housetype_id;
            private String constit;
            private String type_def;
            private String type_version;
            private String ota;
            private String full_name;
            private String icon_path;
            private String master_gateway_desc;
            private String connect_protocol_class;
            private String plug_house_type_device_id;
            private String parent_id;
            private String is_linkage;
            private String is_virtual;
            private String mix;
            private String room_name;
            private String tiny_name;

            /**
             * Two entries are equal when their networking_method strings match exactly through
             * Objects.equals, so two nulls also count as equal: entries with "2" and "2" and
             * different names are equal, while "2" and "02" are not.
             */
            @Override
            public boolean equals(Object object) {
            if (this == object) {
                return true;
            }

            // The exact class check means a subclass instance is never equal to a plain entry,
            // even with the same networking method, which keeps equals symmetric.
            if (object == null || getClass() != object.getClass()) {
                return false;
            } else {
                return Objects.equals(this.getNetworking_method(), ((HouseDeviceTypeListBean) object).getNetworking_method());
            }
        }

            // Orders by the numeric networking method; values that fail to parse count as -1
            @Override
            public int compareTo(HouseDeviceTypeListBean houseDeviceTypeListBean) {
                int own = -1;
                int other = -1;
                try {
                    // Each value is parsed on its own, so one that fails to parse stays -1 while
                    // the other keeps its value: "2" against "x" gives 2 against -1 and returns 1.
                    own = Integer.parseInt(this.getNetworking_method());
                } catch (Exception e) {
                    // A null or non-numeric value throws NumberFormatException, which is caught
                    // here and only printed, so sorting never fails on bad data; the value stays
                    // -1 and sorts before every non-negative method.
                    e.printStackTrace();
                }
                // The getter call on the argument also sits inside this try, so a null argument
                // throws NullPointerException here, which is caught like a parse failure and
                // leaves other at -1.
                try {
                    other = Integer.parseInt(houseDeviceTypeListBean.getNetworking_method());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only -1, 0 or 1 comes back, whatever the two numbers are.
                return compare(own, other);
            }


            /**
             * Returns the sign of d1 minus d2 without subtracting, so extreme values cannot
             * overflow: compare(3, 5) is -1, compare(5, 5) is 0 and compare(Integer.MIN_VALUE, 1)
             * is -1, where a plain subtraction would wrap round to a positive number.
             */
            public int compare(int d1, int d2) {
                return d1 > d2 ? 1 : (d1 == d2 ? 0 : -1);
            }

            @Override
            public int hashCode() {

                // Hashes networking_method alone, matching equals so equal entries always share a
                // hash; a null method hashes to 0 through Objects.hashCode.
                return Objects.hashCode(this.getNetworking_method());
            }

            public String getDevicetype_id() {
                return devicetype_id;
            }

            public void setDevicetype_id(String devicetype_id) {
                this.devicetype_id = devicetype_id;
            }

            public String getModel() {
                return model;
            }

            public void setModel(String model) {
                this.model = model;
            }

            public String getBus_type() {
                return bus_type;
            }

            public void setBus_type(String bus_type) {
                this.bus_type = bus_type;
            }

            public String getDevice_name() {
                return device_name;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public String getNetworking_method() {
                return networking_method;
            }

            /**
             * Changing this value on an entry already held in a HashSet or used as a HashMap key
             * changes its hash, so the collection can no longer find it; remove the entry first,
             * set the value, then add it back.
             */
            public void setNetworking_method(String networking_method) {
                this.networking_method = networking_method;
            }

            public String getNetworking_method_desc() {
                return networking_method_desc;
            }

            public void setNetworking_method_desc(String networking_method_desc) {
                this.networking_method_desc = networking_method_desc;
            }

            public String getHousetypedevice_id() {
                return housetypedevice_id;
            }

            public void setHousetypedevice_id(String housetypedevice_id) {
                this.housetypedevice_id = housetypedevice_id;
            }

            public String getHousetype_id() {
                return housetype_id;
            }

            public void setHousetype_id(String housetype_id) {
                this.housetype_id = housetype_id;
            }

            public String getConstit() {
                return constit;
            }

            public void setConstit(String constit) {
                this.constit = constit;
            }

            public String getType_def() {
                return type_def;
            }

            public void setType_def(String type_def) {
                this.type_def = type_def;
            }

            public String getType_version() {
                return type_version;
            }

            public void setType_version(String type_version) {
                this.type_version = type_version;
            }

            public String getOta() {
                return ota;
            }

            public void setOta(String ota) {
                this.ota = ota;
            }

            public String getFull_name() {
                return full_name;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public String getIcon_path() {
                return icon_path;
            }

            public void setIcon_path(String icon_path) {
                this.icon_path = icon_path;
            }

            public String getMaster_gateway_desc() {
                return master_gateway_desc;
            }

            public void setMaster_gateway_desc(String master_gateway_desc) {
                this.master_gateway_desc = master_gateway_desc;
            }

            public String getConnect_protocol_class() {
                return connect_protocol_class;
            }

            public void setConnect_protocol_class(String connect_protocol_class) {
                this.connect_protocol_class = connect_protocol_class;
            }

            public String getPlug_house_type_device_id() {
                return plug_house_type_device_id;
            }

            public void setPlug_house_type_device_id(String plug_house_type_device_id) {
                this.plug_house_type_device_id = plug_house_type_device_id;
            }

            public String getParent_id() {
                return parent_id;
            }

            public void setParent_id(String parent_id) {
                this.parent_id = parent_id;
            }

            public String getIs_linkage() {
                return is_linkage;
            }

            public void setIs_linkage(String is_linkage) {
                this.is_linkage = is_linkage;
            }

            public String getIs_virtual() {
                return is_virtual;
            }

            public void setIs_virtual(String is_virtual) {
                this.is_virtual = is_virtual;
            }

            public String getMix() {
                return mix;
            }

            public void setMix(String mix) {
                this.mix = mix;
            }

            public String getRoom_name() {
                return room_name;
            }

            public void setRoom_name(String room_name) {
                this.room_name = room_name;
            }

            public String getTiny_name() {
                return tiny_name;
            }

            public void setTiny_name(String tiny_name) {
                this.tiny_name = tiny_name;
            }
        }


    }
}
