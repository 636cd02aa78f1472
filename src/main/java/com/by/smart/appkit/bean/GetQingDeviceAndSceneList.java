/*
 * Models a response that groups devices by room. Each DataBean room holds DeviceSceneListBean
 * devices, each device holds alias entries and KeySceneBean groups, and each group holds
 * SceneListBean entries. Only the two leaf types, SceneListBean and DeviceAliasArrBean, implement
 * Parcelable, so only they can be written into and rebuilt from an Android Parcel. Their writers
 * and readers must handle the same fields in the same order and with the same types. SceneListBean
 * converts its untyped by_value to JSON text with Gson when writing and back to an Object when
 * reading.
 */
package com.by.smart.appkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.List;

public class GetQingDeviceAndSceneList {

    /**
     * Setters keep the caller's list reference and getters hand it back, so edits through either
     * side show up in both.
     */
    private List<DataBean> data;
    private String result_code;
    private String result_message;

    public List<DataBean> getData() {
        return data;
    }

    public String getResult_code() {
        return result_code;
    }

    public String getResult_message() {
        return result_message;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public void setResult_code(String result_code) {
        this.result_code = result_code;
    }

    public void setResult_message(String result_message) {
        this.result_message = result_message;
    }

    /**
     * Top level of the tree: one room name paired with the devices listed under it. Both fields
     * stay null when unset.
     */
    public static class DataBean {
        private List<DeviceSceneListBean> device_scene_list;
        private String room_name;

        public List<DeviceSceneListBean> getDevice_scene_list() {
            return device_scene_list;
        }

        public String getRoom_name() {
            return room_name;
        }

        public void setDevice_scene_list(List<DeviceSceneListBean> device_scene_list) {
            this.device_scene_list = device_scene_list;
        }

        public void setRoom_name(String room_name) {
            this.room_name = room_name;
        }

        public static class DeviceSceneListBean {
            /**
             * The alias entries are Parcelable but this enclosing class is not, so only individual
             * entries, not a whole device, can be put into a Parcel.
             */
            private List<DeviceAliasArrBean> device_alias_arr;
            private String device_name;
            private int devicetype_id;
            private String full_name;
            private int housetype_device_id;
            private int housetype_id;
            private String icon_path;
            /**
             * Each KeySceneBean carries a switch number, and every SceneListBean inside it carries
             * its own switch_num as well. Nothing here checks that the two match.
             */
            private List<KeySceneBean> key_scene;
            /**
             * Independent of the size of key_scene; it defaults to 0 and is only what was set.
             */
            private int key_total_num;
            private String model;

            public List<DeviceAliasArrBean> getDevice_alias_arr() {
                return device_alias_arr;
            }

            public String getDevice_name() {
                return device_name;
            }

            public int getDevicetype_id() {
                return devicetype_id;
            }

            public String getFull_name() {
                return full_name;
            }

            public int getHousetype_device_id() {
                return housetype_device_id;
            }

            public int getHousetype_id() {
                return housetype_id;
            }

            public String getIcon_path() {
                return icon_path;
            }

            public List<KeySceneBean> getKey_scene() {
                return key_scene;
            }

            public int getKey_total_num() {
                return key_total_num;
            }

            public String getModel() {
                return model;
            }

            public void setDevice_alias_arr(List<DeviceAliasArrBean> device_alias_arr) {
                this.device_alias_arr = device_alias_arr;
            }

            public void setDevice_name(String device_name) {
                this.device_name = device_name;
            }

            public void setDevicetype_id(int devicetype_id) {
                this.devicetype_id = devicetype_id;
            }

            public void setFull_name(String full_name) {
                this.full_name = full_name;
            }

            public void setHousetype_device_id(int housetype_device_id) {
                this.housetype_device_id = housetype_device_id;
            }

            public void setHousetype_id(int housetype_id) {
                this.housetype_id = housetype_id;
            }

            public void setIcon_path(String icon_path) {
                this.icon_path = icon_path;
            }

            public void setKey_scene(List<KeySceneBean> key_scene) {
                this.key_scene = key_scene;
            }

            public void setKey_total_num(int key_total_num) {
                this.key_total_num = key_total_num;
            }

            public void setModel(String model) {
                this.model = model;
            }

            /**
             * Plain holder that is not Parcelable. It pairs a switch number and name with a list
             * of SceneListBean entries.
             */
            public static class KeySceneBean {
                private List<SceneListBean> scene_list;
                private String switch_name;
                private int switch_num;

                public List<SceneListBean> getScene_list() {
                    return scene_list;
                }

                public String getSwitch_name() {
                    return switch_name;
                }

                public int getSwitch_num() {
                    return switch_num;
                }

                public void setScene_list(List<SceneListBean> scene_list) {
                    this.scene_list = scene_list;
                }

                public void setSwitch_name(String switch_name) {
                    this.switch_name = switch_name;
                }

                public void setSwitch_num(int switch_num) {
                    this.switch_num = switch_num;
                }

                /**
                 * Parcelable leaf entry. Its slot order in a Parcel is by_opt_id, by_value as JSON
                 * text, by_value_name, housetype_device_id, housetype_id, id, opt_type, opt_value,
                 * ql_scene_id, switch_num, by_control. All three Parcel methods below depend on
                 * this order.
                 */
                public static class SceneListBean implements Parcelable {
                    private int by_opt_id;
                    /**
                     * Declared as Object so it can hold any kind of value: number, string,
                     * boolean, list or map. Callers must check its runtime type before casting.
                     */
                    private Object by_value;
                    private String by_value_name;
                    private int housetype_device_id;
                    private int housetype_id;
                    private int id;
                    private String opt_type;
                    private String opt_value;
                    private int ql_scene_id;
                    private int switch_num;
                    private String by_control;

                    /**
                     * Builds an instance directly; fields keep Java defaults, 0 for ints and null
                     * for objects, until set.
                     */
                    public SceneListBean() {
                    }

                    /**
                     * A Parcel stores no field names, only a sequence of values. If this method's
                     * reads drift from writeToParcel's order, every later read lands on the wrong
                     * slot, and neighbouring fields of the same type are swapped silently rather
                     * than raising an error.
                     */
                    protected SceneListBean(Parcel in) {
                        by_opt_id = in.readInt();
                        // by_value is carried as JSON text
                        by_value = new Gson().fromJson(in.readString(), Object.class);
                        by_value_name = in.readString();
                        housetype_device_id = in.readInt();
                        housetype_id = in.readInt();
                        id = in.readInt();
                        opt_type = in.readString();
                        opt_value = in.readString();
                        ql_scene_id = in.readInt();
                        switch_num = in.readInt();
                        by_control = in.readString();
                    }

                    /**
                     * Fills an existing instance from the same layout. Here by_value is decoded
                     * from the JSON text at its slot, as in the Parcel constructor.
                     */
                    public void readFromParcel(Parcel in) {
                        // Repeats the constructor's reads step for step. Any change to the slot
                        // layout must be made here, in the constructor and in writeToParcel
                        // together, or instances filled by this method will be misread.
                        by_opt_id = in.readInt();
                        by_value = new Gson().fromJson(in.readString(), Object.class);
                        by_value_name = in.readString();
                        housetype_device_id = in.readInt();
                        housetype_id = in.readInt();
                        id = in.readInt();
                        opt_type = in.readString();
                        opt_value = in.readString();
                        ql_scene_id = in.readInt();
                        switch_num = in.readInt();
                        by_control = in.readString();
                    }

                    @Override
                    public int describeContents() {
                        // Zero because only ints and strings are written, no file descriptors.
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                        // This write order defines the layout both readers expect. The flags
                        // argument is not consulted, so the output is the same for every flag
                        // value.
                        dest.writeInt(by_opt_id);
                        // Gson's toJson turns a null by_value into the text null rather than a
                        // null string, so the reader always finds JSON text in this slot.
                        dest.writeString(new Gson().toJson(by_value));
                        // writeString accepts null and readString gives null back, so unset string
                        // fields survive the round trip unchanged.
                        dest.writeString(by_value_name);
                        dest.writeInt(housetype_device_id);
                        dest.writeInt(housetype_id);
                        dest.writeInt(id);
                        dest.writeString(opt_type);
                        dest.writeString(opt_value);
                        dest.writeInt(ql_scene_id);
                        dest.writeInt(switch_num);
                        dest.writeString(by_control);
                    }

                    public String getBy_control() {
                        return by_control;
                    }

                    public int getBy_opt_id() {
                        return by_opt_id;
                    }

                    /**
                     * Returns the value as stored. After a Parcel round trip its Java type may
                     * differ from what was set, for example a Double where an Integer was set.
                     */
                    public Object getBy_value() {
                        return by_value;
                    }

                    public String getBy_value_name() {
                        return by_value_name;
                    }

                    public int getHousetype_device_id() {
                        return housetype_device_id;
                    }

                    public int getHousetype_id() {
                        return housetype_id;
                    }

                    public int getId() {
                        return id;
                    }

                    public String getOpt_type() {
                        return opt_type;
                    }

                    public String getOpt_value() {
                        return opt_value;
                    }

                    public int getQl_scene_id() {
                        return ql_scene_id;
                    }

                    public int getSwitch_num() {
                        return switch_num;
                    }

                    public void setBy_control(String by_control) {
                        this.by_control = by_control;
                    }

                    public void setBy_opt_id(int by_opt_id) {
                        this.by_opt_id = by_opt_id;
                    }

                    public void setBy_value(Object by_value) {
                        this.by_value = by_value;
                    }

                    public void setBy_value_name(String by_value_name) {
                        this.by_value_name = by_value_name;
                    }

                    public void setHousetype_device_id(int housetype_device_id) {
                        this.housetype_device_id = housetype_device_id;
                    }

                    public void setHousetype_id(int housetype_id) {
                        this.housetype_id = housetype_id;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public void setOpt_type(String opt_type) {
                        this.opt_type = opt_type;
                    }

                    public void setOpt_value(String opt_value) {
                        this.opt_value = opt_value;
                    }

                    public void setQl_scene_id(int ql_scene_id) {
                        this.ql_scene_id = ql_scene_id;
                    }

                    public void setSwitch_num(int switch_num) {
                        this.switch_num = switch_num;
                    }

                    @Override
                    public String toString() {
                        // by_value is appended with its own toString, so a decoded map prints in
                        // Java map notation rather than as JSON.
                        return "SceneListBean{" +
                                "by_opt_id=" + by_opt_id +
                                ", by_value=" + by_value +
                                ", by_value_name='" + by_value_name + '\'' +
                                ", housetype_device_id=" + housetype_device_id +
                                ", housetype_id=" + housetype_id +
                                ", id=" + id +
                                ", opt_type='" + opt_type + '\'' +
                                ", opt_value='" + opt_value + '\'' +
                                ", ql_scene_id=" + ql_scene_id +
                                "', switch_num=" + switch_num +
                                "', by_control=" + by_control +
                                '}';
                    }
                    /**
                     * Android finds this public static field by the name CREATOR when rebuilding
                     * instances. createFromParcel delegates to the Parcel constructor, and
                     * newArray only allocates an array of nulls for the caller to fill.
                     */
                    public static final Creator<SceneListBean> CREATOR = new Creator<SceneListBean>() {
                        @Override
                        public SceneListBean createFromParcel(Parcel in) {
                            return new SceneListBean(in);
                        }

                        @Override
                        public SceneListBean[] newArray(int size) {
                            return new SceneListBean[size];
                        }
                    };
                }
            }

            /**
             * Parcelable alias entry with a plain layout: id, key_name, relay_name and room,
             * written and read in that order with no extra encoding.
             */
            public static class DeviceAliasArrBean implements Parcelable {
                private int id;
                private String key_name;
                private String relay_name;
                private String room;

                public DeviceAliasArrBean() {
                }

                /**
                 * Reads in the same order that writeToParcel writes; a mismatch would shift the
                 * three strings into each other's fields without any error.
                 */
                protected DeviceAliasArrBean(Parcel in) {
                    id = in.readInt();
                    key_name = in.readString();
                    relay_name = in.readString();
                    room = in.readString();
                }

                /**
                 * Same reads as the constructor, for refilling an existing instance; keep it, the
                 * constructor and writeToParcel in step.
                 */
                public void readFromParcel(Parcel in) {
                    id = in.readInt();
                    key_name = in.readString();
                    relay_name = in.readString();
                    room = in.readString();
                }

                @Override
                public void writeToParcel(Parcel dest, int flags) {
                    // The order here defines the layout that both the constructor and
                    // readFromParcel expect.
                    dest.writeInt(id);
                    dest.writeString(key_name);
                    dest.writeString(relay_name);
                    dest.writeString(room);
                }

                @Override
                public int describeContents() {
                    // Zero because the written content holds no file descriptors.
                    return 0;
                }

                public int getId() {
                    return id;
                }

                public String getKey_name() {
                    return key_name;
                }

                public String getRelay_name() {
                    return relay_name;
                }

                public String getRoom() {
                    return room;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setKey_name(String key_name) {
                    this.key_name = key_name;
                }

                public void setRelay_name(String relay_name) {
                    this.relay_name = relay_name;
                }

                public void setRoom(String room) {
                    this.room = room;
                }
                /**
                 * Looked up by Android through this exact field name. createFromParcel uses the
                 * Parcel constructor, and newArray returns an array whose slots are all null.
                 */
                public static final Creator<DeviceAliasArrBean> CREATOR = new Creator<DeviceAliasArrBean>() {
                    @Override
                    public DeviceAliasArrBean createFromParcel(Parcel in) {
                        return new DeviceAliasArrBean(in);
                    }

                    @Override
                    public DeviceAliasArrBean[] newArray(int size) {
                        return new DeviceAliasArrBean[size];
                    }
                };
            }
        }
    }
}
