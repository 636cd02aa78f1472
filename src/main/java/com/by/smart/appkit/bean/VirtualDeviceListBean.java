/*
 * Models a virtual-device list response: a result code and message plus a data object that splits
 * devices into a `magnetic` list and an `unmagnetic` list. Both list element types hold the same
 * two string fields, a device name and a `housetypedevice_id`, but they are separate classes. A
 * list of one type therefore can't be passed where the other is expected without copying.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class VirtualDeviceListBean {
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
         * The getters hand back this same list reference, so changes made through them show up
         * here. The list is null until a setter assigns it.
         */
        private List<MagneticBean> magnetic;
        private List<UnmagneticBean> unmagnetic;

        public List<MagneticBean> getMagnetic() {
            return magnetic;
        }

        public List<UnmagneticBean> getUnmagnetic() {
            return unmagnetic;
        }

        public void setMagnetic(List<MagneticBean> magnetic) {
            this.magnetic = magnetic;
        }

        public void setUnmagnetic(List<UnmagneticBean> unmagnetic) {
            this.unmagnetic = unmagnetic;
        }

        public static class MagneticBean {
            private String device_name;
            /**
             * The id is kept as a String, so comparisons need `equals`, not `==`.
             */
            private String housetypedevice_id;

            public String getDevice_name() {
                return device_name;
            }

            public String getHousetypedevice_id() {
                return housetypedevice_id;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public void setHousetypedevice_id(String housetypedevice_id) {
                this.housetypedevice_id = housetypedevice_id;
            }
        }

        /**
         * Same shape as `MagneticBean` but a distinct type, kept for the second list.
         */
        public static class UnmagneticBean {
            private String device_name;
            private String housetypedevice_id;

            public String getDevice_name() {
                return device_name;
            }

            public String getHousetypedevice_id() {
                return housetypedevice_id;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public void setHousetypedevice_id(String housetypedevice_id) {
                this.housetypedevice_id = housetypedevice_id;
            }
        }
    }
}
