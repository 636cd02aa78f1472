/*
 * Holds one launch entry of twelve fields, ints and strings plus a value of no fixed type, and
 * passes it between Android components as a Parcelable. writeToParcel, the Parcel constructor used
 * by CREATOR, and readFromParcel all walk the fields in one fixed order. A Parcel carries no field
 * names, so adding, removing or reordering a field in one of them without the other two shifts
 * every later read. value crosses the parcel as Gson JSON text, which changes the runtime type of
 * some values on the way back.
 */
package com.by.smart.appkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

public class LaunchBean implements Parcelable {

    private int by_sc_id;
    private String by_value_name;
    private int enable;
    private String key;
    private String model;
    private String name;
    private int switch_num;
    private Object value;
    private int housetype_scene_device_id;
    private int housetype_device_id;
    private int device_type_id;
    private String device_name;

    /**
     * Leaves every int at 0 and every string, and value, at null until the setters run.
     */
    public LaunchBean() {
    }

    public int getBy_sc_id() {
        return by_sc_id;
    }

    public String getBy_value_name() {
        return by_value_name;
    }

    public String getDevice_name() {
        return device_name;
    }

    public int getDevice_type_id() {
        return device_type_id;
    }

    public int getEnable() {
        return enable;
    }

    public int getHousetype_device_id() {
        return housetype_device_id;
    }

    public int getHousetype_scene_device_id() {
        return housetype_scene_device_id;
    }

    public String getKey() {
        return key;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public int getSwitch_num() {
        return switch_num;
    }

    /**
     * Returns whatever object was set or parsed. After a parcel round trip a JSON object comes
     * back as a Map and a number as a Double, so check the type before casting.
     */
    public Object getValue() {
        return value;
    }

    /**
     * Reads fields in the same order writeToParcel writes them, and parses value from its JSON
     * text the same way the Parcel constructor does.
     */
    public void readFromParcel(Parcel source) {
        this.by_sc_id = source.readInt();
        this.by_value_name = source.readString();
        this.enable = source.readInt();
        this.key = source.readString();
        this.model = source.readString();
        this.name = source.readString();
        this.switch_num = source.readInt();
        this.value = new Gson().fromJson(source.readString(), Object.class);
        this.housetype_scene_device_id = source.readInt();
        this.housetype_device_id = source.readInt();
        this.device_type_id = source.readInt();
        this.device_name = source.readString();
    }

    public void setBy_sc_id(int by_sc_id) {
        this.by_sc_id = by_sc_id;
    }

    public void setBy_value_name(String by_value_name) {
        this.by_value_name = by_value_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public void setDevice_type_id(int device_type_id) {
        this.device_type_id = device_type_id;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public void setHousetype_device_id(int housetype_device_id) {
        this.housetype_device_id = housetype_device_id;
    }

    public void setHousetype_scene_device_id(int housetype_scene_device_id) {
        this.housetype_scene_device_id = housetype_scene_device_id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSwitch_num(int switch_num) {
        this.switch_num = switch_num;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Dumps all twelve fields on one line, with strings in single quotes. value is printed
        // through its own toString, so after unparceling a map prints as {k=v} and an Integer 3
        // that was set earlier prints as 3.0.
        return "LaunchListBean{" +
                "by_sc_id=" + by_sc_id +
                ", by_value_name='" + by_value_name + '\'' +
                ", enable=" + enable +
                ", key='" + key + '\'' +
                ", model='" + model + '\'' +
                ", name='" + name + '\'' +
                ", switch_num=" + switch_num +
                ", value=" + value +
                ", housetype_scene_device_id=" + housetype_scene_device_id +
                ", housetype_device_id=" + housetype_device_id +
                ", device_type_id=" + device_type_id +
                ", device_name='" + device_name + '\'' +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor, so the parcel needs no special content
     * flag.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(by_sc_id);
        dest.writeString(by_value_name);
        dest.writeInt(enable);
        dest.writeString(key);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeInt(switch_num);
        // value has no fixed type, so it travels through the parcel as JSON
        String valueJson = new Gson().toJson(value);
        // Gson writes a null value as the text null, which fromJson turns back into null, so an
        // unset value survives the round trip.
        dest.writeString(valueJson);
        dest.writeInt(housetype_scene_device_id);
        dest.writeInt(housetype_device_id);
        dest.writeInt(device_type_id);
        dest.writeString(device_name);
    }

    /**
     * Rebuilds an instance from a parcel produced by writeToParcel, reading each int and string
     * back at exactly the position where it was written.
     */
    protected LaunchBean(Parcel in) {
        this.by_sc_id = in.readInt();
        this.by_value_name = in.readString();
        this.enable = in.readInt();
        this.key = in.readString();
        this.model = in.readString();
        this.name = in.readString();
        this.switch_num = in.readInt();
        String valueJson = in.readString();
        // Gson parses into Object by JSON shape, not by the original class. Numbers come back as
        // Double, so an Integer 2 written as 2 is read as 2.0, and objects come back as maps.
        this.value = new Gson().fromJson(valueJson , Object.class);
        this.housetype_scene_device_id = in.readInt();
        this.housetype_device_id = in.readInt();
        this.device_type_id = in.readInt();
        this.device_name = in.readString();
    }

    /**
     * Android reads this static CREATOR field to unparcel a LaunchBean. createFromParcel delegates
     * to the Parcel constructor, and newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<LaunchBean> CREATOR = new Parcelable.Creator<LaunchBean>() {
        @Override
        public LaunchBean createFromParcel(Parcel source) {
            return new LaunchBean(source);
        }

        @Override
        public LaunchBean[] newArray(int size) {
            return new LaunchBean[size];
        }
    };

}
