/*
 * Models devices grouped under named groups: the outer holder carries a result code, a message and
 * a DataBean; DataBean holds HouseRoomDeviceListBean groups, and each group holds DeviceListBean
 * items. Only DeviceListBean implements Android's Parcelable, so a single device can be written
 * into a Parcel (and so into a Bundle or Intent) and rebuilt, while the enclosing levels cannot.
 * That round trip depends on writeToParcel and the Parcel constructor handling the same thirteen
 * fields in the same order.
 */
package com.by.smart.appkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class QingHouseAreaDeviceListBean {

    /**
     * Null until set; readers must null-check it before walking into the device groups.
     */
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
        private List<HouseRoomDeviceListBean> house_room_device_list;

        public List<HouseRoomDeviceListBean> getHouse_room_device_list() {
            return house_room_device_list;
        }

        public void setHouse_room_device_list(List<HouseRoomDeviceListBean> house_room_device_list) {
            this.house_room_device_list = house_room_device_list;
        }

        public static class HouseRoomDeviceListBean {

            /**
             * A group's class_name is separate from each device's own class_name, and nothing
             * keeps the two in agreement.
             */
            private String class_name;
            private List<DeviceListBean> device_list;

            public String getClass_name() {
                return class_name;
            }

            public List<DeviceListBean> getDevice_list() {
                return device_list;
            }

            public void setClass_name(String class_name) {
                this.class_name = class_name;
            }

            public void setDevice_list(List<DeviceListBean> device_list) {
                this.device_list = device_list;
            }

            /**
             * Declares only the Parcel constructor, so Java supplies no no-argument constructor;
             * instances come from CREATOR, subclasses or same-package code.
             */
            public static class DeviceListBean implements Parcelable {

                private String class_name;
                private String device_name;
                private int device_scene_status;
                /**
                 * device_status and device_scene_status are unconstrained ints; any value is
                 * stored and written to the Parcel unchanged.
                 */
                private int device_status;
                private int house_device_id;
                private int housetype_device_id;
                private String icon_path;
                private String mac_addr;
                private String model;
                private int parent_id;
                private String parent_name;
                private String full_name;
                private String version;

                /**
                 * Reads the fields in exactly the order writeToParcel writes them: two strings,
                 * four ints, three strings, one int, then three strings. A Parcel stores no field
                 * names, so a read inserted or moved without the matching write shifts every later
                 * value onto the wrong field.
                 */
                protected DeviceListBean(Parcel in) {
                    class_name = in.readString();
                    device_name = in.readString();
                    device_scene_status = in.readInt();
                    device_status = in.readInt();
                    house_device_id = in.readInt();
                    housetype_device_id = in.readInt();
                    icon_path = in.readString();
                    mac_addr = in.readString();
                    model = in.readString();
                    parent_id = in.readInt();
                    parent_name = in.readString();
                    full_name = in.readString();
                    version = in.readString();

                }

                /**
                 * Android's Parcelable machinery looks this field up by name, so it must stay
                 * public, static, final and named CREATOR for Parcel or Bundle to rebuild devices.
                 */
                public static final Creator<DeviceListBean> CREATOR = new Creator<DeviceListBean>() {
                    @Override
                    public DeviceListBean createFromParcel(Parcel in) {
                        return new DeviceListBean(in);
                    }

                    @Override
                    public DeviceListBean[] newArray(int size) {
                        return new DeviceListBean[size];
                    }
                };

                public String getClass_name() {
                    return class_name;
                }

                public String getDevice_name() {
                    return device_name;
                }

                public int getDevice_scene_status() {
                    return device_scene_status;
                }

                public int getDevice_status() {
                    return device_status;
                }

                public int getHouse_device_id() {
                    return house_device_id;
                }

                public int getHousetype_device_id() {
                    return housetype_device_id;
                }

                public String getIcon_path() {
                    return icon_path;
                }

                public String getMac_addr() {
                    return mac_addr;
                }

                public String getModel() {
                    return model;
                }

                public int getParent_id() {
                    return parent_id;
                }

                public String getParent_name() {
                    return parent_name;
                }

                public String getFull_name() {
                    return full_name;
                }

                public String getVersion() {
                    return version;
                }

                public void setClass_name(String class_name) {
                    this.class_name = class_name;
                }

                public void setDevice_name(String device_name) {
                    this.device_name = device_name;
                }

                public void setDevice_scene_status(int device_scene_status) {
                    this.device_scene_status = device_scene_status;
                }

                public void setDevice_status(int device_status) {
                    this.device_status = device_status;
                }

                public void setHouse_device_id(int house_device_id) {
                    this.house_device_id = house_device_id;
                }

                public void setHousetype_device_id(int housetype_device_id) {
                    this.housetype_device_id = housetype_device_id;
                }

                public void setIcon_path(String icon_path) {
                    this.icon_path = icon_path;
                }

                public void setMac_addr(String mac_addr) {
                    this.mac_addr = mac_addr;
                }

                public void setModel(String model) {
                    this.model = model;
                }

                public void setParent_id(int parent_id) {
                    this.parent_id = parent_id;
                }

                public void setParent_name(String parent_name) {
                    this.parent_name = parent_name;
                }

                public void setFull_name(String full_name) {
                    this.full_name = full_name;
                }

                public void setVersion(String version) {
                    this.version = version;
                }

                @Override
                public String toString() {
                    // Prints every field, with string values in single quotes, so an empty string
                    // shows as '' and a null one as 'null'.
                    return "DeviceListBean{" +
                            "class_name='" + class_name + '\'' +
                            ", device_name='" + device_name + '\'' +
                            ", device_scene_status=" + device_scene_status +
                            ", device_status=" + device_status +
                            ", house_device_id=" + house_device_id +
                            ", housetype_device_id=" + housetype_device_id +
                            ", icon_path='" + icon_path + '\'' +
                            ", mac_addr='" + mac_addr + '\'' +
                            ", model='" + model + '\'' +
                            ", parent_id=" + parent_id +
                            ", parent_name='" + parent_name + '\'' +
                            ", full_name='" + full_name + '\'' +
                            ", version='" + version + '\'' +
                            '}';
                }

                @Override
                public int describeContents() {
                    // Returns 0 because every field is a String or int, and none is a file
                    // descriptor that would call for the CONTENTS_FILE_DESCRIPTOR flag.
                    return 0;
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // flags is ignored and every field is written unconditionally.
                    // Parcel.writeString accepts null and readString returns it, so unset strings
                    // come back as null and unset ints as 0. A new field must be written here and
                    // read in the Parcel constructor at the same position.
                    dest.writeString(class_name);
                    dest.writeString(device_name);
                    dest.writeInt(device_scene_status);
                    dest.writeInt(device_status);
                    dest.writeInt(house_device_id);
                    dest.writeInt(housetype_device_id);
                    dest.writeString(icon_path);
                    dest.writeString(mac_addr);
                    dest.writeString(model);
                    dest.writeInt(parent_id);
                    dest.writeString(parent_name);
                    dest.writeString(full_name);
                    dest.writeString(version);
                }
            }
        }
    }
}
