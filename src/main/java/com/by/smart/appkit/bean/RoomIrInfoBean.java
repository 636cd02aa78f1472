/*
 * Holds a result envelope made of a result code, a message and a DataBean whose device_list has
 * one DeviceListBean per entry, each pointing to a brand, a model and a type sub-object. Every
 * class is a mutable holder with the implicit no-argument constructor and plain get/set pairs, and
 * none of them checks anything, so callers must handle null sub-objects and a null list. Only
 * DeviceListBean and its three nested types implement Serializable, so a single device entry can
 * be serialized on its own while the envelope and DataBean cannot.
 */
package com.by.smart.appkit.bean;

import java.io.Serializable;
import java.util.List;

/**
 * result_code and result_message are kept as raw strings with no parsing here, so deciding whether
 * a call succeeded is left to the caller; data stays null until setData supplies one.
 */
public class RoomIrInfoBean {

    private DataBean data;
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

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    public static class DataBean {
        /**
         * The list is stored and returned by reference with no copy, so a change a caller makes to
         * the returned list is seen by every other holder of this DataBean.
         */
        private List<DeviceListBean> device_list;

        public List<DeviceListBean> getDevice_list() {
            return device_list;
        }

        public void setDevice_list(List<DeviceListBean> device_list) {
            this.device_list = device_list;
        }

        /**
         * Serializable so one entry can be written out alone; the explicit serialVersionUID keeps
         * the stream version fixed across compatible field changes, and changing the number makes
         * entries serialized earlier fail to read back with InvalidClassException.
         */
        public static class DeviceListBean implements Serializable {
            private static final long serialVersionUID = 1723731370752820178L;
            private String device_name;
            /**
             * Both ids are primitive ints, so an entry that never had them set reads 0 rather than
             * null.
             */
            private int housedevice_id;
            private int housetype_device_id;
            /**
             * These three references are serialized together with the entry, which works because
             * each nested type below implements Serializable; a field of a non-serializable type
             * here would make writing the entry throw NotSerializableException.
             */
            private IrBrandBean ir_brand;
            private IrModelBean ir_model;
            private IrTypeBean ir_type;
            private String real_id;

            public String getDevice_name() {
                return device_name;
            }

            public int getHousedevice_id() {
                return housedevice_id;
            }

            public int getHousetype_device_id() {
                return housetype_device_id;
            }

            public IrBrandBean getIr_brand() {
                return ir_brand;
            }

            public IrModelBean getIr_model() {
                return ir_model;
            }

            public IrTypeBean getIr_type() {
                return ir_type;
            }

            public String getReal_id() {
                return real_id;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public void setHousedevice_id(int housedevice_id) {
                this.housedevice_id = housedevice_id;
            }

            public void setHousetype_device_id(int housetype_device_id) {
                this.housetype_device_id = housetype_device_id;
            }

            public void setIr_brand(IrBrandBean ir_brand) {
                this.ir_brand = ir_brand;
            }

            public void setIr_model(IrModelBean ir_model) {
                this.ir_model = ir_model;
            }

            public void setIr_type(IrTypeBean ir_type) {
                this.ir_type = ir_type;
            }

            public void setReal_id(String real_id) {
                this.real_id = real_id;
            }

            /**
             * Written out as part of its owning DeviceListBean; its own fixed serialVersionUID
             * must also stay unchanged for data written earlier to read back.
             */
            public static class IrBrandBean implements Serializable{
                private static final long serialVersionUID = -3942475026923953557L;
                private int brand_id;
                private String brand_name;

                public int getBrand_id() {
                    return brand_id;
                }

                public String getBrand_name() {
                    return brand_name;
                }

                public void setBrand_id(int brand_id) {
                    this.brand_id = brand_id;
                }

                public void setBrand_name(String brand_name) {
                    this.brand_name = brand_name;
                }
            }

            /**
             * ir_model_id is an int that defaults to 0 when unset, while ir_model_kfid and
             * ir_model_name are strings that default to null.
             */
            public static class IrModelBean implements Serializable{
                private static final long serialVersionUID = 7915168291689854396L;
                private int ir_model_id;
                private String ir_model_kfid;
                private String ir_model_name;

                public int getIr_model_id() {
                    return ir_model_id;
                }

                public String getIr_model_kfid() {
                    return ir_model_kfid;
                }

                public String getIr_model_name() {
                    return ir_model_name;
                }

                public void setIr_model_id(int ir_model_id) {
                    this.ir_model_id = ir_model_id;
                }

                public void setIr_model_kfid(String ir_model_kfid) {
                    this.ir_model_kfid = ir_model_kfid;
                }

                public void setIr_model_name(String ir_model_name) {
                    this.ir_model_name = ir_model_name;
                }
            }

            /**
             * Follows the same pattern as the brand and model holders: an int id that reads 0 and
             * a name that reads null until set, both serialized with the entry.
             */
            public static class IrTypeBean implements Serializable{
                private static final long serialVersionUID = -6070449150721142626L;

                private int type_id;
                private String type_name;

                public int getType_id() {
                    return type_id;
                }

                public String getType_name() {
                    return type_name;
                }

                public void setType_id(int type_id) {
                    this.type_id = type_id;
                }

                public void setType_name(String type_name) {
                    this.type_name = type_name;
                }
            }
        }
    }
}
