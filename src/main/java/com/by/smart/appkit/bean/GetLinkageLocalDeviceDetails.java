/*
 * Holds the reply listing devices for a local linkage, and lets each device entry travel between
 * Android components as a Parcelable. The outer response and its data block are plain holders, and
 * only DeviceListBean implements Parcelable. writeToParcel writes its five fields in a fixed
 * order, and the Parcel constructor (used by CREATOR) and readFromParcel read them back in that
 * same order. Adding or reordering a field means changing all three places together.
 */
package com.by.smart.appkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class GetLinkageLocalDeviceDetails {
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
         * device_list is null, not empty, when never set. Only its entries can be parcelled; the
         * list holder itself is not Parcelable.
         */
        private List<DeviceListBean> device_list;

        public List<DeviceListBean> getDevice_list() {
            return device_list;
        }

        public void setDevice_list(List<DeviceListBean> device_list) {
            this.device_list = device_list;
        }

        public static class DeviceListBean implements Parcelable {
            private String device_name;
            private int housedevice_id;
            /**
             * The field, its getter and its setter all use the spelling linakge.
             */
            private int linakge_status;
            private String real_id;
            private int scene_status;

            public String getDevice_name() {
                return device_name;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public int getHousedevice_id() {
                return housedevice_id;
            }

            public void setHousedevice_id(int housedevice_id) {
                this.housedevice_id = housedevice_id;
            }

            public int getLinakge_status() {
                return linakge_status;
            }

            public void setLinakge_status(int linakge_status) {
                this.linakge_status = linakge_status;
            }

            public String getReal_id() {
                return real_id;
            }

            public void setReal_id(String real_id) {
                this.real_id = real_id;
            }

            public int getScene_status() {
                return scene_status;
            }

            public void setScene_status(int scene_status) {
                this.scene_status = scene_status;
            }

            /**
             * 0 declares that the written data holds no file descriptors, which fits since only
             * Strings and ints are written.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * 保存数据到Parcel中
             */
            @Override
            public void writeToParcel(Parcel parcel, int flags) {
                // A Parcel stores values by position with no names, so this order (String, int,
                // int, String, int) is the contract the readers below depend on. For example, if a
                // device with housedevice_id 12 and linakge_status 1 were read by code that took
                // linakge_status first, it would get 12.
                parcel.writeString(device_name);
                parcel.writeInt(housedevice_id);
                parcel.writeInt(linakge_status);
                parcel.writeString(real_id);
                parcel.writeInt(scene_status);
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
                    // Delegates to the Parcel constructor, which reads the fields in write order.
                    return new DeviceListBean(parcel);
                }

                @Override
                public DeviceListBean[] newArray(int size) {
                    // Gives the Parcelable machinery a typed array of the requested size, filled
                    // with nulls.
                    return new DeviceListBean[size];
                }
            };

            /**
             * 无参构造方法
             */
            public DeviceListBean() {
            }

            /**
             * 有参构造方法
             */
            protected DeviceListBean(Parcel parcel) {
                // Reads back in exactly the order writeToParcel wrote. A device_name or real_id
                // written as null comes back as null.
                device_name = parcel.readString();
                housedevice_id = parcel.readInt();
                linakge_status = parcel.readInt();
                real_id = parcel.readString();
                scene_status = parcel.readInt();
            }

            /**
             * 从Parcel中读取数据
             */
            public void readFromParcel(Parcel parcel) {
                // Does the same reads as the Parcel constructor but into an existing object,
                // overwriting all five fields. The Parcel must be positioned at the start of one
                // entry's data, or every field after the first is shifted.
                device_name = parcel.readString();
                housedevice_id = parcel.readInt();
                linakge_status = parcel.readInt();
                real_id = parcel.readString();
                scene_status = parcel.readInt();
            }
        }
    }
}
