/*
 * Reduces that text to one nested holder: two int ids for the IR kind and brand, and two string
 * ids for the parent and plug house-type devices. It has no status fields and no logic; values
 * pass through setters and getters unchanged.
 */
package com.by.smart.appkit.bean;

/**
 * Constit text of a BLE / RCU IR remote, parsed from the house device's constit:
 * {"extra_data":{"ir_kinds_id":..,"ir_brand_id":..,"parent_house_type_device_id":"..","plug_house_type_device_id":".."}}.
 */
public class ByRemoteConstitBean {

    private ExtraDataBean extra_data;

    public ExtraDataBean getExtra_data() {
        return extra_data;
    }

    public void setExtra_data(ExtraDataBean extra_data) {
        this.extra_data = extra_data;
    }

    public static class ExtraDataBean {

        /**
         * Primitive ints, so a missing ir_kinds_id or ir_brand_id reads as 0, not null.
         */
        private int ir_kinds_id;
        private int ir_brand_id;
        /**
         * Strings, unlike the two ids above, so a missing one is null and must be checked before
         * use.
         */
        private String parent_house_type_device_id;
        private String plug_house_type_device_id;

        public int getIr_kinds_id() {
            return ir_kinds_id;
        }

        public void setIr_kinds_id(int ir_kinds_id) {
            this.ir_kinds_id = ir_kinds_id;
        }

        public int getIr_brand_id() {
            return ir_brand_id;
        }

        public void setIr_brand_id(int ir_brand_id) {
            this.ir_brand_id = ir_brand_id;
        }

        public String getParent_house_type_device_id() {
            return parent_house_type_device_id;
        }

        public void setParent_house_type_device_id(String parent_house_type_device_id) {
            this.parent_house_type_device_id = parent_house_type_device_id;
        }

        public String getPlug_house_type_device_id() {
            return plug_house_type_device_id;
        }

        public void setPlug_house_type_device_id(String plug_house_type_device_id) {
            this.plug_house_type_device_id = plug_house_type_device_id;
        }
    }
}
