/*
 * Holds one device property as a list row. It copies the UI description fields from a
 * QingPropUiBean and adds a current value, a four-byte buffer and group header fields. There are
 * three constructors: one for a property with a given value, one for a property with value -1, and
 * one for a group header that sets only the group id and name. Subclasses override type() so the
 * factory picks their layout, and this base class returns the default layout.
 */
package com.by.smart.appkit.qinlian.info.data;

import androidx.annotation.NonNull;

import com.blankj.utilcode.util.ConvertUtils;
import com.by.smart.appkit.bean.QingDevicePropUiList;
import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingInfoViewHolderTypeEnum;
import com.by.smart.appkit.qinlian.info.QingTypeFactory;
import com.by.smart.appkit.utils.ByLog;

/**
 * 设置和获取属性的后发生的变化并缓存
 */
public class QingPropItemBean extends QingPropUiBean implements VisitableQing {
    //当前值 原始值
    private long currentValue;
    //需要发送设备值
    private byte[] originalBytes;
    //是否是属性组
    private boolean isGroup = false;

    //属性组id
    private int group_id;
    //属性组名称
    private String group_name;

    /**
     * 构造返回对象
     *
     * @param o
     */
    public QingPropItemBean(QingPropUiBean o, long currentValue) {
        // The int values passed by the subclass constructors widen to long here.
        this.currentValue  = currentValue;
        // The buffer is always four bytes, allocated here and later filled only through
        // setOriginalBytes.
        originalBytes = new byte[4];
        isGroup = false;
        // Only nine fields are carried over: access, id, piid, prop mark, prop name, siid, UI
        // type, value list and value type.
        setAccess(o.getAccess());
        setId(o.getId());
        setPiid(o.getPiid());
        setProp_mark(o.getProp_mark());
        setProp_name(o.getProp_name());
        setSiid(o.getSiid());
        setUi_type(o.getUi_type());
        setValue_list(o.getValue_list());
        setValue_type(o.getValue_type());
    }

    public long getCurrentValue() {
        return currentValue;
    }

    public int getGroup_id() {
        return group_id;
    }

    public String getGroup_name() {
        return group_name;
    }

    /**
     * Returns the internal array itself, so a caller writing into it changes this item's bytes.
     */
    public byte[] getOriginalBytes() { return originalBytes;}

    public boolean isGroup() {
        return isGroup;
    }

    /**
     * 属性值
     *
     * @param val 属性值
     */
    public void setCurrentValue(long val) {
        this.currentValue = val;
    }

    public void setGroup(boolean group) {
        isGroup = group;
    }

    public void setOriginalBytes(byte[] val) {
        // Copies exactly four bytes into the existing buffer, so the caller's array is not kept. A
        // null array throws NullPointerException, an array shorter than four throws
        // ArrayIndexOutOfBoundsException, and bytes past index 3 are ignored.
        System.arraycopy(val, 0, originalBytes, 0, 4);
        ByLog.d(TAG, "setOriginalBytes originalBytes:" + ConvertUtils.bytes2HexString(val));
    }

    /**
     * Items built directly from this class get default_view_item and are drawn by
     * DefaultViewHolder.
     */
    @Override
    public int type(QingTypeFactory typeFactory) {
        return typeFactory.type(QingInfoViewHolderTypeEnum.DefaultViewHolder);
    }

    private static final String TAG = "QingPropItemBean";

    public QingPropItemBean(@NonNull QingPropUiBean o) {
        // With no value supplied, the current value is -1 until setCurrentValue runs.
        currentValue = -1;
        originalBytes = new byte[4];
        isGroup = false;
        setAccess(o.getAccess());
        setId(o.getId());
        setPiid(o.getPiid());
        setProp_mark(o.getProp_mark());
        setProp_name(o.getProp_name());
        setSiid(o.getSiid());
        setUi_type(o.getUi_type());
        setValue_list(o.getValue_list());
        setValue_type(o.getValue_type());
    }

    /**
     * Group header constructor. Unlike the other two, it runs none of the property setters, so
     * only the group id and group name carry data.
     */
    public QingPropItemBean(QingDevicePropUiList.DataBean.QingPropGroupIdBean o) {
        ByLog.d(TAG, "groupPropBean groupName:" + o.getGroup_name());
        currentValue = -1;
        originalBytes = new byte[4];
        // isGroup is the only flag here that marks a row as a header, and only this constructor
        // sets it to true.
        isGroup = true;
        group_id = o.getProp_group_id();
        group_name = o.getGroup_name();
    }
}
