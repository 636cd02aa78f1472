/*
 * Holds the reply for a private IP configuration: a result code and message around a data block
 * with an address range, a flag for that range and a list of devices with their network settings.
 * IpRangeBean holds begin_ip, end_ip, netmask, default_gw, broker_ip and disable_ips, and is a
 * plain holder. DeviceListBean describes one device and implements Parcelable so that single
 * entries can be passed between Android components. Its ten fields are written and read in one
 * fixed order in writeToParcel, the Parcel constructor and readFromParcel, and the three must
 * change together.
 */
package com.by.smart.appkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetPrivateIpConfigInfoResponse {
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
         * ip_range stays null when unset while ip_range_enable defaults to false, so an unset flag
         * and a disabled range look the same.
         */
        private IpRangeBean ip_range;
        private boolean ip_range_enable;
        /**
         * device_list is null, not empty, when never set. The getter returns the stored list
         * itself, not a copy.
         */
        private List<DeviceListBean> device_list;

        public IpRangeBean getIp_range() {
            return ip_range;
        }

        public void setIp_range(IpRangeBean ip_range) {
            this.ip_range = ip_range;
        }

        public boolean isIp_range_enable() {
            return ip_range_enable;
        }

        public void setIp_range_enable(boolean ip_range_enable) {
            this.ip_range_enable = ip_range_enable;
        }

        public List<DeviceListBean> getDevice_list() {
            return device_list;
        }

        public void setDevice_list(List<DeviceListBean> device_list) {
            this.device_list = device_list;
        }

        public static class IpRangeBean {
            /**
             * All addresses are Strings, and nothing here checks their format or that begin_ip
             * comes before end_ip. Compared as text they misorder: an address ending in ".10"
             * sorts before one ending in ".9".
             */
            private String begin_ip;
            private String broker_ip;
            private String default_gw;
            private String end_ip;
            private String netmask;
            /**
             * disable_ips is null when unset. IpRangeBean is not Parcelable, so only device
             * entries can be written to a Parcel.
             */
            private List<String> disable_ips;

            public String getBegin_ip() {
                return begin_ip;
            }

            public void setBegin_ip(String begin_ip) {
                this.begin_ip = begin_ip;
            }

            public String getBroker_ip() {
                return broker_ip;
            }

            public void setBroker_ip(String broker_ip) {
                this.broker_ip = broker_ip;
            }

            public String getDefault_gw() {
                return default_gw;
            }

            public void setDefault_gw(String default_gw) {
                this.default_gw = default_gw;
            }

            public String getEnd_ip() {
                return end_ip;
            }

            public void setEnd_ip(String end_ip) {
                this.end_ip = end_ip;
            }

            public String getNetmask() {
                return netmask;
            }

            public void setNetmask(String netmask) {
                this.netmask = netmask;
            }

            public List<String> getDisable_ips() {
                return disable_ips;
            }

            public void setDisable_ips(List<String> disable_ips) {
                this.disable_ips = disable_ips;
            }
        }

        /**
         * This DeviceListBean is a separate class from the DeviceListBean in
         * GetLinkageLocalDeviceDetails despite the shared name, so references must go through the
         * right outer class.
         */
        public static class DeviceListBean implements Parcelable {
            private String broker_ip;
            private String create_time;
            private String dev_name;
            /**
             * dev_status and effect are the only ints. The other eight fields are Strings,
             * including create_time and update_time, which are stored unparsed.
             */
            private int dev_status;
            private int effect;
            private String gateway;
            private String ip;
            private String netmask;
            private String real_id;
            private String update_time;

            public String getBroker_ip() {
                return broker_ip;
            }

            public void setBroker_ip(String broker_ip) {
                this.broker_ip = broker_ip;
            }

            public String getCreate_time() {
                return create_time;
            }

            public void setCreate_time(String create_time) {
                this.create_time = create_time;
            }

            public String getDev_name() {
                return dev_name;
            }

            public void setDev_name(String dev_name) {
                this.dev_name = dev_name;
            }

            public int getDev_status() {
                return dev_status;
            }

            public void setDev_status(int dev_status) {
                this.dev_status = dev_status;
            }

            public int getEffect() {
                return effect;
            }

            public void setEffect(int effect) {
                this.effect = effect;
            }

            public String getGateway() {
                return gateway;
            }

            public void setGateway(String gateway) {
                this.gateway = gateway;
            }

            public String getIp() {
                return ip;
            }

            public void setIp(String ip) {
                this.ip = ip;
            }

            public String getNetmask() {
                return netmask;
            }

            public void setNetmask(String netmask) {
                this.netmask = netmask;
            }

            public String getReal_id() {
                return real_id;
            }

            public void setReal_id(String real_id) {
                this.real_id = real_id;
            }

            public String getUpdate_time() {
                return update_time;
            }

            public void setUpdate_time(String update_time) {
                this.update_time = update_time;
            }

            /**
             * The public no-argument constructor leaves every String null and both ints 0. The
             * Parcel constructor below is the other way to build one.
             */
            public DeviceListBean() {
            }

            @Override
            public int describeContents() {
                // 0 declares that the written data holds no file descriptors. Only Strings and
                // ints are written.
                return 0;
            }

            /**
             * 保存数据到Parcel中
             */
            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // The write order is three Strings, two ints, then five Strings, and every reader
                // must follow it. For example, swapping dev_status and effect here without
                // changing the readers would turn a device with dev_status 1 and effect 0 into one
                // read back with dev_status 0 and effect 1.
                parcel.writeString(broker_ip);
                parcel.writeString(create_time);
                parcel.writeString(dev_name);
                parcel.writeInt(dev_status);
                parcel.writeInt(effect);
                parcel.writeString(gateway);
                parcel.writeString(ip);
                parcel.writeString(netmask);
                parcel.writeString(real_id);
                parcel.writeString(update_time);
            }

            /**
             * 实例化静态内部对象CREATOR实现接口Parcelable.Creator
             */
            public static final Parcelable.Creator<DeviceListBean> CREATOR = new Parcelable.Creator<DeviceListBean>() {
                /**
                 * 将Parcel对象反序列化为DeviceListBean
                 */
                @Override
                public DeviceListBean createFromParcel(Parcel parcel) {
                    // Builds a new instance through the Parcel constructor, so creation and
                    // reading share one read order.
                    return new DeviceListBean(parcel);
                }

                @Override
                public DeviceListBean[] newArray(int size) {
                    // Returns a typed array of nulls of the requested size for the Parcelable
                    // machinery.
                    return new DeviceListBean[size];
                }
            };

            /**
             * 有参构造方法
             */
            protected DeviceListBean(Parcel parcel) {
                // Reads the ten fields in write order. A String written as null is read back as
                // null.
                broker_ip = parcel.readString();
                create_time = parcel.readString();
                dev_name = parcel.readString();
                dev_status = parcel.readInt();
                effect = parcel.readInt();
                gateway = parcel.readString();
                ip = parcel.readString();
                netmask = parcel.readString();
                real_id = parcel.readString();
                update_time = parcel.readString();
            }

            /**
             * 从Parcel中读取数据
             */
            public void readFromParcel(Parcel parcel) {
                // Refills an existing instance with the same ten reads. The Parcel must be at the
                // start of one entry's data, or every later field is shifted.
                broker_ip = parcel.readString();
                create_time = parcel.readString();
                dev_name = parcel.readString();
                dev_status = parcel.readInt();
                effect = parcel.readInt();
                gateway = parcel.readString();
                ip = parcel.readString();
                netmask = parcel.readString();
                real_id = parcel.readString();
                update_time = parcel.readString();
            }
        }
    }
}
