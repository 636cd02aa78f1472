package com.by.smart.appkit.qinlian.info;

/**
 * Each value is turned into a layout id by QingTypeFactoryForList.type; a value without a case
 * there, such as DefaultViewHolder, gets the default layout.
 */
public enum QingInfoViewHolderTypeEnum {
    /**
     * Switch开关控制
     */
    SwitchViewHolder,
    /**
     * 进度条设置
     */
    ProgressViewHolder,
    /**
     * 增加减少
     */
    CountViewHolder,
    /**
     * 固件升级
     */
    FirmwareViewHolder,
    /**
     * 文本显示
     */
    TextViewHolder,
    /**
     * 标题
     */
    TitleViewHolder,
    /**
     * 无效
     */
    InvalidViewHolder,
    /**
     * 属性组分割
     */
    GroupViewHolder,
    /**
     * 颜色设置
     */
    ColorViewHolder,
    /**
     * 输入值控制
     */
    InputViewHolder,
    /**
     * 多个选择里选择一个
     */
    MoreChooseOneViewHolder,
    /**
     * 执行操作
     */
    ActionViewHolder,
    /**
     * 输入值控制 输入类型为文本
     */
    InputTextViewHolder,
    /**
     * 默认(占位符)
     */
    DefaultViewHolder,
}
