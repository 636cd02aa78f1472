/*
 * Models an action entry with device, property and timing fields, a list of value groups, and
 * inside each group a list of value choices. All three levels can travel through an Android
 * Parcel, and the top level can be sorted. Each level writes its fields in one fixed order and
 * reads them back in that same order, both in its Parcel constructor, which its CREATOR calls, and
 * in readFromParcel. Fields typed Object go out as a Gson JSON string and come back parsed. Nested
 * lists go out with writeList and come back with readList, which rebuilds each element through
 * that element's CREATOR.
 */
package com.by.smart.appkit.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActionListBean implements Parcelable,Comparable<ActionListBean>{

    private String attr;
    private String by_control;
    private int by_sa_id;
    private String by_value_name;
    private int enable;
    private String key_name;
    private String model;
    private String name;
    private String spec_relate;
    private int switch_num;
    private int type;
    /**
     * Holds whatever the setter was given. After a parcel round trip it holds what Gson makes of
     * the JSON text: null stays null, a JSON object becomes a map, and a number such as the int 3,
     * written as 3, comes back as the Double 3.0.
     */
    private Object value;
    private int housetype_scene_device_id;
    private int housetype_device_id;
    private int device_type_id;
    private String device_name;
    /**
     * Primary sort key in compareTo; a smaller delay sorts first.
     */
    private int delay_time;
    /**
     * Each element is itself Parcelable, which writeList relies on to store the group through its
     * own writeToParcel.
     */
    private List<ValueGroupBean> value_group;

    public String getAttr() {
        return attr;
    }

    public void setAttr(String attr) {
        this.attr = attr;
    }

    public String getBy_control() {
        return by_control;
    }

    public void setBy_control(String by_control) {
        this.by_control = by_control;
    }

    public int getBy_sa_id() {
        return by_sa_id;
    }

    public void setBy_sa_id(int by_sa_id) {
        this.by_sa_id = by_sa_id;
    }

    public String getBy_value_name() {
        return by_value_name;
    }

    public void setBy_value_name(String by_value_name) {
        this.by_value_name = by_value_name;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    public String getKey_name() {
        return key_name;
    }

    public void setKey_name(String key_name) {
        this.key_name = key_name;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpec_relate() {
        return spec_relate;
    }

    public void setSpec_relate(String spec_relate) {
        this.spec_relate = spec_relate;
    }

    public int getSwitch_num() {
        return switch_num;
    }

    public void setSwitch_num(int switch_num) {
        this.switch_num = switch_num;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public int getHousetype_scene_device_id() {
        return housetype_scene_device_id;
    }

    public void setHousetype_scene_device_id(int housetype_scene_device_id) {
        this.housetype_scene_device_id = housetype_scene_device_id;
    }

    public int getHousetype_device_id() {
        return housetype_device_id;
    }

    public void setHousetype_device_id(int housetype_device_id) {
        this.housetype_device_id = housetype_device_id;
    }

    public int getDevice_type_id() {
        return device_type_id;
    }

    public void setDevice_type_id(int device_type_id) {
        this.device_type_id = device_type_id;
    }

    public String getDevice_name() {
        return device_name;
    }

    public void setDevice_name(String device_name) {
        this.device_name = device_name;
    }

    public int getDelay_time() {
        return delay_time;
    }

    public void setDelay_time(int delay_time) {
        this.delay_time = delay_time;
    }

    public List<ValueGroupBean> getValue_group() {
        return value_group;
    }

    public void setValue_group(List<ValueGroupBean> value_group) {
        this.value_group = value_group;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field for logs; value and value_group print through
        // their own toString, so nested groups and choices appear in full.
        return "ActionListBean{" +
                "attr='" + attr + '\'' +
                ", by_control='" + by_control + '\'' +
                ", by_sa_id=" + by_sa_id +
                ", by_value_name='" + by_value_name + '\'' +
                ", enable=" + enable +
                ", key_name='" + key_name + '\'' +
                ", model='" + model + '\'' +
                ", name='" + name + '\'' +
                ", spec_relate='" + spec_relate + '\'' +
                ", switch_num=" + switch_num +
                ", type=" + type +
                ", value=" + value +
                ", housetype_scene_device_id=" + housetype_scene_device_id +
                ", housetype_device_id=" + housetype_device_id +
                ", device_type_id=" + device_type_id +
                ", device_name='" + device_name + '\'' +
                ", delay_time='" + delay_time + '\'' +
                ", value_group=" + value_group +
                '}';
    }

    @Override
    public int describeContents() {
        // Zero flags that no file descriptors are written into the parcel.
        return 0;
    }

    /**
     * Refills this existing instance from a parcel, reading in the same order as the Parcel
     * constructor and writeToParcel. If one of the three sequences changes alone, every later read
     * lands on the wrong slot and gets the wrong value or type.
     */
    public void readFromParcel(Parcel in) {
        attr = in.readString();
        by_control = in.readString();
        by_sa_id = in.readInt();
        by_value_name = in.readString();
        enable = in.readInt();
        key_name = in.readString();
        model = in.readString();
        name = in.readString();
        spec_relate = in.readString();
        switch_num = in.readInt();
        type = in.readInt();
        // Reads the JSON string written for value; the text null, which Gson writes for a null
        // value, parses back to null.
        value = new Gson().fromJson(in.readString(), Object.class);
        housetype_scene_device_id = in.readInt();
        housetype_device_id = in.readInt();
        device_type_id = in.readInt();
        device_name = in.readString();
        delay_time = in.readInt();
        // A fresh list replaces any earlier one, so after this call value_group is never null and
        // holds only the parceled groups; an empty source list gives an empty list.
        value_group = new ArrayList<ValueGroupBean>();
        // The ValueGroupBean class loader lets readList resolve the class name stored with each
        // element and reach its CREATOR.
        in.readList(value_group, ValueGroupBean.class.getClassLoader());

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order is the wire format. The readers expect attr first and value_group last, with
        // the JSON string for value sitting between type and housetype_scene_device_id.
        dest.writeString(attr);
        dest.writeString(by_control);
        dest.writeInt(by_sa_id);
        dest.writeString(by_value_name);
        dest.writeInt(enable);
        dest.writeString(key_name);
        dest.writeString(model);
        dest.writeString(name);
        dest.writeString(spec_relate);
        dest.writeInt(switch_num);
        dest.writeInt(type);
        // value is stored as JSON so any runtime type survives the parcel
        dest.writeString(new Gson().toJson(value));
        dest.writeInt(housetype_scene_device_id);
        dest.writeInt(housetype_device_id);
        dest.writeInt(device_type_id);
        dest.writeString(device_name);
        dest.writeInt(delay_time);
        // writeList stores each group as a Parcelable by class name followed by its own
        // writeToParcel output, so ValueGroupBean's layout is nested inside this one.
        dest.writeList(value_group);
    }

    /**
     * Android looks up this public static field by the name CREATOR when rebuilding objects, for
     * example in readList. createFromParcel delegates to the Parcel constructor, and newArray only
     * allocates a typed array of nulls.
     */
    public static final Creator<ActionListBean> CREATOR = new Creator<ActionListBean>() {
        @Override
        public ActionListBean createFromParcel(Parcel source) {
            return new ActionListBean(source);
        }

        @Override
        public ActionListBean[] newArray(int size) {
            return new ActionListBean[size];
        }
    };

    /**
     * Used by CREATOR; mirrors readFromParcel line for line, so a field added to one must be added
     * to the other and to writeToParcel at the same position.
     */
    protected ActionListBean(Parcel in) {
        attr = in.readString();
        by_control = in.readString();
        by_sa_id = in.readInt();
        by_value_name = in.readString();
        enable = in.readInt();
        key_name = in.readString();
        model = in.readString();
        name = in.readString();
        spec_relate = in.readString();
        switch_num = in.readInt();
        type = in.readInt();
        // Paired with the Gson().toJson call in writeToParcel. Both sides must change together.
        value = new Gson().fromJson(in.readString(), Object.class);
        housetype_scene_device_id = in.readInt();
        housetype_device_id = in.readInt();
        device_type_id = in.readInt();
        device_name = in.readString();
        delay_time = in.readInt();
        value_group = new ArrayList<ValueGroupBean>();
        in.readList(value_group, ValueGroupBean.class.getClassLoader());
    }

    /**
     * Leaves ints at 0 and references null; callers fill it through the setters.
     */
    public ActionListBean() {

    }

    // Orders by delay, then device, then action id
    @Override
    public int compareTo(ActionListBean o) {
        // Example: entries (delay 0, device 7, sa 3), (delay 0, device 7, sa 1) and (delay 5,
        // device 2, sa 9) sort as the sa 1 entry, then sa 3, then the delay 5 entry, because delay
        // is decided before device is looked at.
        int delay_time1 = this.getDelay_time();
        int delay_time2 = o.getDelay_time();
        if (delay_time1 != delay_time2) {
            return compare(delay_time1, delay_time2);
        }
        int deviceid1 = this.getHousetype_device_id();
        int deviceid2 = o.getHousetype_device_id();
        // Returns 0 only when delay, device id and by_sa_id all match, so a stable sort such as
        // Collections.sort keeps such entries in their original order.
        if (deviceid1 == deviceid2) {
            return compare(this.getBy_sa_id(), o.getBy_sa_id());
        }
        return compare(deviceid1, deviceid2);
    }

    /**
     * Compares instead of subtracting, so extreme values keep the right sign:
     * compare(Integer.MIN_VALUE, 1) gives -1, where MIN_VALUE minus 1 would wrap to a large
     * positive int.
     */
    public int compare(int value1, int value2) {
        return value1 > value2 ? 1 : (value1 == value2 ? 0 : -1);
    }

    /**
     * One property group of an action, with identifiers siid and piid, display fields, a current
     * value and the list of allowed choices; it parcels itself the same way as the outer class.
     */
    public static class ValueGroupBean implements Parcelable {
        private int un_edit;
        private String prop_name;
        private int siid;
        private int piid;
        private List<ValueListBean> value_list;
        /**
         * Parceled as a single byte, 1 for true and 0 for false; the readers treat any nonzero
         * byte as true.
         */
        private boolean value_map;
        private String unit_mark;
        private int ui_type;
        /**
         * Same Gson JSON round trip as the outer value, so the same null, map and Double results
         * apply.
         */
        private Object value;
        private String value_type;
        private String prop_desc;

        public int getUn_edit() {
            return un_edit;
        }

        public void setUn_edit(int un_edit) {
            this.un_edit = un_edit;
        }

        public String getProp_name() {
            return prop_name;
        }

        public void setProp_name(String prop_name) {
            this.prop_name = prop_name;
        }

        public int getSiid() {
            return siid;
        }

        public void setSiid(int siid) {
            this.siid = siid;
        }

        public int getPiid() {
            return piid;
        }

        public void setPiid(int piid) {
            this.piid = piid;
        }

        public List<ValueListBean> getValue_list() {
            return value_list;
        }

        public void setValue_list(List<ValueListBean> value_list) {
            this.value_list = value_list;
        }

        public boolean isValue_map() {
            return value_map;
        }

        public void setValue_map(boolean value_map) {
            this.value_map = value_map;
        }

        public String getUnit_mark() {
            return unit_mark;
        }

        public void setUnit_mark(String unit_mark) {
            this.unit_mark = unit_mark;
        }

        public int getUi_type() {
            return ui_type;
        }

        public void setUi_type(int ui_type) {
            this.ui_type = ui_type;
        }

        public Object getValue() {
            return value;
        }

        public void setValue(Object value) {
            this.value = value;
        }

        public String getValue_type() {
            return value_type;
        }

        public void setValue_type(String value_type) {
            this.value_type = value_type;
        }

        public String getProp_desc() {
            return prop_desc;
        }

        public void setProp_desc(String prop_desc) {
            this.prop_desc = prop_desc;
        }

        public ValueGroupBean() {

        }

        @Override
        public String toString() {
            // Lists fields in a different order from the parcel layout; it is only text and has no
            // bearing on parceling.
            return "ValueGroupBean{" +
                    "un_edit=" + un_edit +
                    ", prop_name='" + prop_name + '\'' +
                    ", siid=" + siid +
                    ", piid=" + piid +
                    ", unit_mark='" + unit_mark + '\'' +
                    ", value=" + value +
                    ", value_map=" + value_map +
                    ", ui_type=" + ui_type +
                    ", value_type='" + value_type + '\'' +
                    ", value_list=" + value_list +
                    "', prop_desc=" + prop_desc +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Refills this group in parcel order, which puts unit_mark before value unlike the field
         * declarations, and must stay identical to writeToParcel.
         */
        public void readFromParcel(Parcel in) {
            un_edit = in.readInt();
            prop_name = in.readString();
            siid = in.readInt();
            piid = in.readInt();
            unit_mark = in.readString();
            value = new Gson().fromJson(in.readString(), Object.class);
            value_map = in.readByte() != 0;
            ui_type = in.readInt();
            value_type = in.readString();
            // A fresh list replaces the old one, so value_list is never null after the read.
            value_list = new ArrayList<ValueListBean>();
            in.readList(value_list, ValueListBean.class.getClassLoader());
            prop_desc = in.readString();

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes prop_desc last, after the list, so a reader must finish the whole nested
            // value_list before it can reach prop_desc.
            dest.writeInt(un_edit);
            dest.writeString(prop_name);
            dest.writeInt(siid);
            dest.writeInt(piid);
            dest.writeString(unit_mark);
            dest.writeString(new Gson().toJson(value));
            dest.writeByte((byte) (value_map ? 1 : 0));
            dest.writeInt(ui_type);
            dest.writeString(value_type);
            // Each ValueListBean is written with its class name and its own three-slot layout.
            dest.writeList(value_list);
            dest.writeString(prop_desc);
        }

        /**
         * Rebuilds groups through the Parcel constructor; the outer readList finds this field by
         * name.
         */
        public static final Creator<ValueGroupBean> CREATOR = new Creator<ValueGroupBean>() {
            @Override
            public ValueGroupBean createFromParcel(Parcel source) {
                return new ValueGroupBean(source);
            }

            @Override
            public ValueGroupBean[] newArray(int size) {
                return new ValueGroupBean[size];
            }
        };

        /**
         * Mirrors readFromParcel and writeToParcel slot for slot.
         */
        protected ValueGroupBean(Parcel in) {
            un_edit = in.readInt();
            prop_name = in.readString();
            siid = in.readInt();
            piid = in.readInt();
            unit_mark = in.readString();
            value = new Gson().fromJson(in.readString(), Object.class);
            value_map = in.readByte() != 0;
            ui_type = in.readInt();
            value_type = in.readString();
            value_list = new ArrayList<ValueListBean>();
            in.readList(value_list, ValueListBean.class.getClassLoader());
            prop_desc = in.readString();
        }

        /**
         * One selectable choice within a group: a mark, a display name and an Object value that
         * crosses the parcel as Gson JSON.
         */
        public static class ValueListBean implements Parcelable {
            private String mark;
            private String name;
            private Object value;

            public String getMark() {
                return mark;
            }

            public void setMark(String mark) {
                this.mark = mark;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public Object getValue() {
                return value;
            }

            public void setValue(Object value) {
                this.value = value;
            }


            public ValueListBean() {

            }

            @Override
            public String toString() {
                return "ValueListBean{" +
                        "mark='" + mark + '\'' +
                        ", name='" + name + '\'' +
                        ", value=" + value +
                        '}';
            }

            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * Reads mark, name and the JSON for value in the order writeToParcel writes them; a
             * null value comes back as null.
             */
            public void readFromParcel(Parcel in) {
                mark = in.readString();
                name = in.readString();
                value = new Gson().fromJson(in.readString(), Object.class);
            }

            /**
             * Must match the order of the Parcel constructor. value passes through the same
             * Gson().toJson call used by the outer beans.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(mark);
                dest.writeString(name);
                dest.writeString(new Gson().toJson(value));
            }

            /**
             * Used by the enclosing group's readList to rebuild each choice.
             */
            public static final Creator<ValueListBean> CREATOR = new Creator<ValueListBean>() {
                @Override
                public ValueListBean createFromParcel(Parcel source) {
                    return new ValueListBean(source);
                }

                @Override
                public ValueListBean[] newArray(int size) {
                    return new ValueListBean[size];
                }
            };

            /**
             * Same three reads as readFromParcel, used by CREATOR.
             */
            protected ValueListBean(Parcel in) {
                mark = in.readString();
                name = in.readString();
                value = new Gson().fromJson(in.readString(), Object.class);
            }
        }
    }
}
