/*
 * Groups a bus id and bus type, a model, a slave address and protocol, and extra_data, a list of
 * ExtraDataBean entries that each hold an id and a list of SnapBean values. There is no result
 * envelope here; the object is the payload itself. Every class is a mutable holder with no checks,
 * and the nested lists are stored and returned by reference, so edits made through a getter change
 * the shared list.
 */
package com.by.smart.appkit.bean;

import java.util.List;

public class SnapDeviceConstitBean {

    private int bus_id;
    private String bus_type;
    private String model;
    /**
     * slave_addr and slave_protocol are ints with no range check, so any value, negatives
     * included, is accepted, and an unset one reads 0.
     */
    private int slave_addr;
    private int slave_protocol;
    private List<ExtraDataBean> extra_data;

    public int getBus_id() {
        return bus_id;
    }

    public String getBus_type() {
        return bus_type;
    }

    public List<ExtraDataBean> getExtra_data() {
        return extra_data;
    }

    public String getModel() {
        return model;
    }

    public int getSlave_addr() {
        return slave_addr;
    }

    public int getSlave_protocol() {
        return slave_protocol;
    }

    public void setBus_id(int bus_id) {
        this.bus_id = bus_id;
    }

    public void setBus_type(String bus_type) {
        this.bus_type = bus_type;
    }

    public void setExtra_data(List<ExtraDataBean> extra_data) {
        this.extra_data = extra_data;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setSlave_addr(int slave_addr) {
        this.slave_addr = slave_addr;
    }

    public void setSlave_protocol(int slave_protocol) {
        this.slave_protocol = slave_protocol;
    }

    public static class ExtraDataBean {
        private String id;
        private List<SnapBean> snap;

        public String getId() {
            return id;
        }

        public List<SnapBean> getSnap() {
            return snap;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setSnap(List<SnapBean> snap) {
            this.snap = snap;
        }

        /**
         * Each SnapBean pairs the ints siid and piid with a name, a title and a boolean value;
         * value is primitive, so an entry whose value was never set reads false and cannot be told
         * apart from an explicit false.
         */
        public static class SnapBean {
            private String name;
            private int piid;
            private int siid;
            private String title;
            private boolean value;

            public String getName() {
                return name;
            }

            public int getPiid() {
                return piid;
            }

            public int getSiid() {
                return siid;
            }

            public String getTitle() {
                return title;
            }

            public boolean isValue() {
                return value;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setPiid(int piid) {
                this.piid = piid;
            }

            public void setSiid(int siid) {
                this.siid = siid;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setValue(boolean value) {
                this.value = value;
            }
        }
    }
}
