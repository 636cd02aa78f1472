/*
 * Names the seventeen holder kinds in a fixed order. This order does not follow the server ui_type
 * codes: ProgressViewHolder has ordinal 1, while progress rows come from ui_type 3. Inserting a
 * constant shifts the ordinal of every later one.
 */
package com.by.smart.appkit.info.adpter.viewholders;

/**
 * 这个枚举对应着不同的view holder,当新增布局类型时,请修改这个枚举
 * <p>
 * 另外也可以选择用其他的定义方式代替枚举,只要保证不同的类型对应不同的数字即可(getItemViewType的返回值)
 */
public enum InfoViewHolderTypeEnum {
    SwitchViewHolder,
    ProgressViewHolder,
    CountViewHolder,
    FirmwareViewHolder,
    ResetSwitchViewHolder,
    TextViewHolder,
    TitleViewHolder,
    InvalidViewHolder,       //无效控件
    GroupViewHolder,
    ColorViewHolder,         //颜色选择器
    InputViewHolder,         //输入控件
    MoreChooseOneViewHolder, //多选一(下拉框、Radio、StateButton)
    ActionViewHolder,        //自定义动作
    InputTextViewHolder,     //文本输入框
    InputAnyViewHolder,      //自由输入框
    DatePickerViewHolder,     //时间控件
    DefaultViewHolder
}
