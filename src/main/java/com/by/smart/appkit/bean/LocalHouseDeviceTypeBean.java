/*
 * Holds one device of a house type: catalog fields that either field-copying constructor copies
 * in, and runtime fields (did, real_id, mac, online, device_status and the like) that updateByMi,
 * updateByMiAll and updateByMatch fill in and reset clears again. The update methods write through
 * the setters, so the same instance moves from catalog-only to matched state and back. equals and
 * hashCode look at networking_method alone, and compareTo orders by its integer value.
 * writeToParcel and the Parcel constructor move all 30 fields in one fixed order, and CREATOR
 * rebuilds instances from that stream.
 */
package com.by.smart.appkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

public class LocalHouseDeviceTypeBean implements Comparable<LocalHouseDeviceTypeBean>, Parcelable {

    /**
     * String fields start as "" so an untouched value prints as empty rather than null, but the
     * constructors overwrite them with whatever their sources hold, which may be null.
     */
    private  String device_name = "";
    private  String devicetype_id = "";
    private  String housetype_id = "";
    private  String housetypedevice_id= "";
    private  String is_virtual = "";
    private  String mix = "";
    private  String model = "";
    private  String mi_model = "";
    private  String parent_id = "";
    private  String room_name = "";
    private  String type_def = "";
    private  String mi_type_def = "";
    /**
     * -1 is the state before any update. updateByMi and updateByMatch write only 0 or 1,
     * updateByMiAll copies whatever int its source returns, and reset puts -1 back.
     */
    private int online = -1;  // 0:不在线，1：在线
    private  String real_id = "";
    private  String did = "";
    /**
     * Used as bit flags. updateByMi and updateByMiAll OR in 1 and keep other bits, while
     * updateByMatch assigns 16 outright and so drops bit 1. Example: starting at 0, updateByMi
     * then updateByMatch ends at 16, while updateByMatch then updateByMi ends at 17.
     */
    private int device_status = 0; // 绑定设备并且局域网在线的设备 1：小米的设备，16：bylink的设备。
    private  String mac = "";
    private  String housedevice_id = "";
    private  String constit = "";
    /**
     * All three constructors assign this, two of them to -1 and the Parcel one from the stream, so
     * the 0 initializer never survives construction; reset leaves it as is.
     */
    private int bind_status = 0;

    private  String mesh_net_status = "";

    /**
     * Every constructor overwrites these defaults. networking_method can end up null, which
     * compareTo and updateByMatch both tolerate.
     */
    private  String networking_method = "999";
    /**
     * The description travels with networking_method: the catalog-bean constructor nulls both when
     * the source method is null, and neither reset nor any update method changes either of them.
     */
    private  String networking_method_desc = "未知";

    private  String plug_house_type_device_id = "";
    private  String ota = "0";
    private  String icon_path = "";
    /**
     * Distinct from parent_id, which comes from the catalog; this one is set by updateByMiAll,
     * taken as an argument by the second constructor, and cleared by reset.
     */
    private  String parentId = ""; // 子设备所属的网关的id（小米）

    private  String master_gateway_desc = "";   // 主网关描述

    /**
     * Unlike the other strings it has no "" initializer; every constructor assigns it from its
     * source, which may be null.
     */
    private  String bus_type;   // 设备总线类型
    /**
     * Starts at 0, is copied from the match result by updateByMatch, and is set back to 0 by
     * reset.
     */
    private  int group_num_sync_status;   // 设备分组同步状态
    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public String getDevicetype_id() {
        return devicetype_id;
    }

    public void setDevicetype_id(String devicetype_id) {
        this.devicetype_id = devicetype_id;
    }

    public String getHousetype_id() {
        return housetype_id;
    }

    public void setHousetype_id(String housetype_id) {
        this.housetype_id = housetype_id;
    }

    public String getHousetypedevice_id() {
        return housetypedevice_id;
    }

    public void setHousetypedevice_id(String housetypedevice_id) {
        this.housetypedevice_id = housetypedevice_id;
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

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getMi_model() {
        return mi_model;
    }

    public void setMi_model(String mi_model) {
        this.mi_model = mi_model;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getType_def() {
        return type_def;
    }

    public void setType_def(String type_def) {
        this.type_def = type_def;
    }

    public String getMi_type_def() {
        return mi_type_def;
    }

    public void setMi_type_def(String mi_type_def) {
        this.mi_type_def = mi_type_def;
    }

    /**
     * Returns the int state, not a boolean: -1 before any update, 0 or 1 from updateByMi and
     * updateByMatch, or whatever int updateByMiAll copied.
     */
    public int isOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getReal_id() {
        return real_id;
    }

    public void setReal_id(String real_id) {
        this.real_id = real_id;
    }

    public String getDid() {
        return did;
    }

    public int getDevice_status() {
        return device_status;
    }

    public void setDevice_status(int device_status) {
        this.device_status = device_status;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHousedevice_id() {
        return housedevice_id;
    }

    public void setHousedevice_id(String housedevice_id) {
        this.housedevice_id = housedevice_id;
    }

    public String getConstit() {
        return constit;
    }

    public void setConstit(String constit) {
        this.constit = constit;
    }

    public int getBind_status() {
        return bind_status;
    }

    public void setBind_status(int bind_status) {
        this.bind_status = bind_status;
    }

    public String getMeshNet_status() {
        return mesh_net_status;
    }

    public void setMesh_net_status(String mesh_net_status) {
        this.mesh_net_status = mesh_net_status;
    }

    public String getNetworking_method() {
        return networking_method;
    }

    public void setNetworking_method(String networking_method) {
        this.networking_method = networking_method;
    }

    public String getNetworking_method_desc() {
        return networking_method_desc;
    }

    public void setNetworking_method_desc(String networking_method_desc) {
        this.networking_method_desc = networking_method_desc;
    }

    public String getPlug_house_type_device_id() {
        return plug_house_type_device_id;
    }

    public void setPlug_house_type_device_id(String plug_house_type_device_id) {
        this.plug_house_type_device_id = plug_house_type_device_id;
    }

    public String getOta() {
        return ota;
    }

    public void setOta(String ota) {
        this.ota = ota;
    }

    public String getIcon_path() {
        return icon_path;
    }

    public void setIcon_path(String icon_path) {
        this.icon_path = icon_path;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getMaster_gateway_desc() {
        return master_gateway_desc;
    }

    public void setMaster_gateway_desc(String master_gateway_desc) {
        this.master_gateway_desc = master_gateway_desc;
    }

    public String getBus_type() {
        return bus_type;
    }

    public void setBus_type(String bus_type) {
        this.bus_type = bus_type;
    }

    /**
     * Copies the catalog fields from a server list entry and starts every runtime field at its
     * empty value: blank strings, online -1, device_status 0, bind_status -1 and
     * group_num_sync_status 0. mi_model, mi_type_def and parentId are not read from the source.
     */
    public LocalHouseDeviceTypeBean(DeviceModel.DataBean.HouseDeviceTypeListBean bean){
        this.device_name = bean.getDevice_name();
        this.devicetype_id = bean.getDevicetype_id();
        this.housetype_id = bean.getHousetype_id();
        this.housetypedevice_id = bean.getHousetypedevice_id();
        this.is_virtual = bean.getIs_virtual();
        this.mix = bean.getMix();
        this.model = bean.getModel();
        this.mi_model = "";
        this.parent_id = bean.getParent_id();
        this.room_name = bean.getRoom_name();
        this.type_def = bean.getType_def();
        this.mi_type_def = "";
        this.online = -1;  // 0:不在线，1：在线
        this.real_id = "";
        this.did = "";
        this.device_status = 0; // 绑定设备并且局域网在线的设备 1：小米的设备，0x10：bylink的设备。
        this.mac = "";
        this.housedevice_id = "";
        this.constit = bean.getConstit();
        this.bind_status = -1;

        this.mesh_net_status = "";
        // With a null source method both fields become null rather than keeping the "999" and "未知"
        // defaults; compareTo then ranks the bean as -1 and updateByMatch marks it offline.
        if(bean.getNetworking_method()!=null){
            this.networking_method =  bean.getNetworking_method();
            this.networking_method_desc = bean.getNetworking_method_desc();
        }else {
            this.networking_method = null;
            this.networking_method_desc = null;
        }

        this.plug_house_type_device_id = bean.getPlug_house_type_device_id();
        this.ota = bean.getOta();
        this.icon_path = bean.getIcon_path();
        this.parentId = "";

        this.master_gateway_desc = bean.getMaster_gateway_desc();
        this.bus_type = bean.getBus_type();

        this.group_num_sync_status = 0;
    }
    /**
     * Builds the same catalog-only state from explicit values. Unlike the other constructor it
     * takes parentId from the caller, stores networking_method and its description as given even
     * when only one of them is null, and leaves group_num_sync_status at its int default of 0.
     */
    public  LocalHouseDeviceTypeBean(String device_name,
                                     String devicetype_id,
                                     String housetype_id,
                                     String housetypedevice_id,
                                     String is_virtual,
                                     String mix,
                                     String model,
                                     String parent_id,
                                     String room_name,
                                     String type_def,
                                     String constit,
                                     String networking_method,
                                     String networking_method_desc,
                                     String plug_house_type_device_id,
                                     String ota,
                                     String icon_path,
                                     String parentId,
                                     String master_gateway_desc,
                                     String bus_type){
        this.device_name = device_name;
        this.devicetype_id = devicetype_id;
        this.housetype_id = housetype_id;
        this.housetypedevice_id = housetypedevice_id;
        this.is_virtual = is_virtual;
        this.mix = mix;
        this.model = model;
        this.mi_model = "";
        this.parent_id = parent_id;
        this.room_name = room_name;
        this.type_def = type_def;
        this.mi_type_def = "";
        this.online = -1;  // 0:不在线，1：在线
        this.real_id = "";
        this.did = "";
        this.device_status = 0; // 绑定设备并且局域网在线的设备 1：小米的设备，0x10：bylink的设备。
        this.mac = "";
        this.housedevice_id = "";
        this.constit = constit;
        this.bind_status = -1;

        this.mesh_net_status = "";
        this.networking_method = networking_method;
        this.networking_method_desc = networking_method_desc;

        this.plug_house_type_device_id = plug_house_type_device_id;
        this.ota = ota;
        this.icon_path = icon_path;
        this.parentId = parentId;

        this.master_gateway_desc = master_gateway_desc;
        this.bus_type = bus_type;
    }

    /**
     * Returns the runtime fields to their constructor values so the bean can be matched again.
     * Catalog fields, bind_status and networking_method are kept; model is not restored either, so
     * a value that updateByMi wrote stays after reset.
     */
    public void reset(){
        setDevice_status(0);
        setDid("");
        setReal_id("");
        setOnline(-1);
        setMac("");
        setHousedevice_id("");
        setMesh_net_status("");
        setMi_type_def("");
        setMi_model("");
        setParentId("");
        setGroup_num_sync_status(0);
    }

    /**
     * Merges a Mi device record: ORs bit 1 into device_status, so a bean already at 16 becomes 17,
     * takes did and type, maps the boolean online flag to 1 or 0, and overwrites the catalog model
     * field with the Mi model.
     */
    public void updateByMi(MiiotDeviceBean.DataBean.MiiotDeviceListBean bean){
        setDevice_status(getDevice_status()|1);
        setDid(bean.getDid());
        setMi_type_def(bean.getType());
        setModel(bean.getModel());

        setOnline(bean.isOnline()?1:0);
    }

    /**
     * Merges a record from the full Mi list with the same OR of bit 1 as updateByMi. The online
     * int is copied unchanged, the model goes into mi_model so the catalog model survives, and
     * parentId is taken from the source; did is not set here.
     */
    public void updateByMiAll(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean bean){
        setDevice_status(getDevice_status()|1);
        setOnline(bean.getOnline());
        setMi_model(bean.getModel());//小米设备类型赋值
        setParentId(bean.getParentId());
    }

    /**
     * Fills in runtime state from a match result. A null networking_method is treated like any
     * other unlisted method.
     */
    public  void updateByMatch(MatchDeviceBean.DataBean bean){
        setDid(bean.getDid());
        setReal_id(bean.getReal_id());
        setHousedevice_id(bean.getHousedevice_id());
        setMac(bean.getMac_addr());
        setMesh_net_status(bean.getStatus());
        // Assigns rather than ORs, so bit 1 set earlier by updateByMi or updateByMiAll is cleared:
        // 17 becomes 16. To end with both bits, updateByMatch has to run before the Mi updates.
        setDevice_status(16);
        setGroup_num_sync_status(bean.getGroup_num_sync_status());

        // A switch on a null String throws NullPointerException, so null is mapped to "" first and
        // falls to the default. Example: "13" sets online to 1, while "999", "" or null set it to
        // 0.
        String net_method = getNetworking_method();
        // 以下联网方式的设备直接视为在线
        switch (net_method == null ? "" : net_method) {
            case "13":
            case "12":
            case "15":
            case "17":
            case "20":
                setOnline(1);
                break;
            default:
                setOnline(0);
                break;
        }
    }

    /**
     * Two beans are equal exactly when their networking_method strings are equal, two nulls
     * included, whatever their other fields hold; in a HashSet or as map keys, devices that share
     * a method collapse into one entry.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        return Objects.equals(getNetworking_method(), ((LocalHouseDeviceTypeBean) o).getNetworking_method());
    }

    /**
     * Hashes only networking_method, in step with equals; a null method hashes to 0.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(getNetworking_method());
    }

    /**
     * Lists all 30 fields; group_num_sync_status is quoted like the strings although it is an int.
     */
    @Override
    public String toString() {
        return "LocalHouseDeviceTypeBean{" +
                " device_name='" + device_name + '\'' +
                ", devicetype_id='" + devicetype_id + '\'' +
                ", housetype_id='" + housetype_id + '\'' +
                ", housetypedevice_id='" + housetypedevice_id + '\'' +
                ", is_virtual='" + is_virtual + '\'' +
                ", mix='" + mix + '\'' +
                ", model='" + model + '\'' +
                ", mi_model='" + mi_model + '\'' +
                ", parent_id='" + parent_id + '\'' +
                ", room_name='" + room_name + '\'' +
                ", type_def='" + type_def + '\'' +
                ", mi_type_def='" + mi_type_def + '\'' +
                ", online=" + online +
                ", real_id='" + real_id + '\'' +
                ", did='" + did + '\'' +
                ", device_status=" + device_status +
                ", mac='" + mac + '\'' +
                ", housedevice_id='" + housedevice_id + '\'' +
                ", constit='" + constit + '\'' +
                ", bind_status=" + bind_status +
                ", mesh_net_status='" + mesh_net_status + '\'' +
                ", networking_method='" + networking_method + '\'' +
                ", networking_method_desc='" + networking_method_desc + '\'' +
                ", plug_house_type_device_id='" + plug_house_type_device_id + '\'' +
                ", ota='" + ota + '\'' +
                ", icon_path='" + icon_path + '\'' +
                ", parentId='" + parentId + '\'' +
                ", master_gateway_desc='" + master_gateway_desc + '\'' +
                ", bus_type='" + bus_type + '\'' +
                ", group_num_sync_status='" + group_num_sync_status + '\'' +
                '}';
    }

    /**
     * 0 because no file descriptors are written to the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the fields in exactly the order the Parcel constructor reads them, ints through
     * writeInt. A field added, removed or moved here must change the same way there, or every
     * later value is read into the wrong field. Null strings are written and read back as null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.device_name);
        dest.writeString(this.devicetype_id);
        dest.writeString(this.housetype_id);
        dest.writeString(this.housetypedevice_id);
        dest.writeString(this.is_virtual);
        dest.writeString(this.mix);
        dest.writeString(this.model);
        dest.writeString(this.mi_model);
        dest.writeString(this.parent_id);
        dest.writeString(this.room_name);
        dest.writeString(this.type_def);
        dest.writeString(this.mi_type_def);
        dest.writeInt(this.online);
        dest.writeString(this.real_id);
        dest.writeString(this.did);
        dest.writeInt(this.device_status);
        dest.writeString(this.mac);
        dest.writeString(this.housedevice_id);
        dest.writeString(this.constit);
        dest.writeInt(this.bind_status);
        dest.writeString(this.mesh_net_status);
        dest.writeString(this.networking_method);
        dest.writeString(this.networking_method_desc);
        dest.writeString(this.plug_house_type_device_id);
        dest.writeString(this.ota);
        dest.writeString(this.icon_path);
        dest.writeString(this.parentId);
        dest.writeString(this.master_gateway_desc);
        dest.writeString(this.bus_type);
        dest.writeInt(this.group_num_sync_status);
    }

    /**
     * Sorts ascending by networking_method parsed as an int; any value that fails to parse,
     * including null, counts as -1. Each side is parsed on its own. For example, "abc" against
     * "13" gives -1, while "13" against "abc" gives 1. Each failure prints a stack trace.
     */
    @Override
    public int compareTo(LocalHouseDeviceTypeBean o) {

        // nor holds this bean's value and nel the other's. Each stays -1 if its parse throws, so a
        // null or non-numeric method sorts before any method that parses to 0 or more.
        int nel = -1;
        int nor = -1;
        try{
            nor = Integer.parseInt(getNetworking_method());
        }catch (Exception e){
            e.printStackTrace();
        }
        try{
            nel = Integer.parseInt(o.getNetworking_method());

        }catch (Exception e){
            e.printStackTrace();
        }

        return compare(nor,nel);
    }
    // 按数值大小升序比较
    public int compare(int a1, int a2) {
        // Returns only -1, 0 or 1 from comparisons and never a difference, so extreme values
        // cannot overflow: compare(Integer.MIN_VALUE, 1) gives -1.
        if(a1>a2){
            return 1;
        }else if(a1 == a2){
            return 0;
        }else {
            return -1;
        }
    }
    /**
     * CREATOR calls this. It reads the fields in writeToParcel's order, so the bean comes back
     * with its runtime state intact, unlike a bean from the other constructors.
     */
    protected LocalHouseDeviceTypeBean(Parcel in) {
        this.device_name = in.readString();
        this.devicetype_id = in.readString();
        this.housetype_id = in.readString();
        this.housetypedevice_id = in.readString();
        this.is_virtual = in.readString();
        this.mix = in.readString();
        this.model = in.readString();
        this.mi_model = in.readString();
        this.parent_id = in.readString();
        this.room_name = in.readString();
        this.type_def = in.readString();
        this.mi_type_def = in.readString();
        this.online = in.readInt();
        this.real_id = in.readString();
        this.did = in.readString();
        this.device_status = in.readInt();
        this.mac = in.readString();
        this.housedevice_id = in.readString();
        this.constit = in.readString();
        this.bind_status = in.readInt();
        this.mesh_net_status = in.readString();
        this.networking_method = in.readString();
        this.networking_method_desc = in.readString();
        this.plug_house_type_device_id = in.readString();
        this.ota = in.readString();
        this.icon_path = in.readString();
        this.parentId = in.readString();
        this.master_gateway_desc = in.readString();
        this.bus_type = in.readString();
        this.group_num_sync_status = in.readInt();
    }

    /**
     * Android looks up this static field by name to rebuild beans from a Parcel; newArray only
     * allocates an array of null slots.
     */
    public static final Creator<LocalHouseDeviceTypeBean> CREATOR = new Creator<LocalHouseDeviceTypeBean>() {
        @Override
        public LocalHouseDeviceTypeBean createFromParcel(Parcel source) {
            return new LocalHouseDeviceTypeBean(source);
        }

        @Override
        public LocalHouseDeviceTypeBean[] newArray(int size) {
            return new LocalHouseDeviceTypeBean[size];
        }
    };

    public int getGroup_num_sync_status() {
        return group_num_sync_status;
    }

    public void setGroup_num_sync_status(int group_num_sync_status) {
        this.group_num_sync_status = group_num_sync_status;
    }
}
