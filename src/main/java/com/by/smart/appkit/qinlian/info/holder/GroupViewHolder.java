/*
 * Shows one expandable property group: bind sets the group title and starts collapsed, and tapping
 * the arrow while collapsed asks the outer listener through onGroupCommand, passing this holder as
 * the group callback. The listener answers by calling onGroupProp with the group's properties.
 * Each property is turned into a typed view-data object chosen by its ui type, the list goes to
 * the nested adapter, and only then is the nested list made visible. The nested adapter reports
 * events back to this holder, which forwards them to mListener. mElements is shared between
 * onGroupProp, which rebuilds it, and getItemPosition, which searches it.
 */
package com.by.smart.appkit.qinlian.info.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.by.smart.appkit.Interface.OnQingPropChangeListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingPropUiBean;
import com.by.smart.appkit.qinlian.info.QingMultiChildAdapter;
import com.by.smart.appkit.qinlian.info.data.ActionData;
import com.by.smart.appkit.qinlian.info.data.ColorViewData;
import com.by.smart.appkit.qinlian.info.data.CountData;
import com.by.smart.appkit.qinlian.info.data.DefaultData;
import com.by.smart.appkit.qinlian.info.data.FirmwareData;
import com.by.smart.appkit.qinlian.info.data.GroupViewData;
import com.by.smart.appkit.qinlian.info.data.InputTextViewData;
import com.by.smart.appkit.qinlian.info.data.InputViewData;
import com.by.smart.appkit.qinlian.info.data.InvalidViewData;
import com.by.smart.appkit.qinlian.info.data.MoreChooseOneData;
import com.by.smart.appkit.qinlian.info.data.OnQingPropGroupListener;
import com.by.smart.appkit.qinlian.info.data.ProgressData;
import com.by.smart.appkit.qinlian.info.data.QingPropItemBean;
import com.by.smart.appkit.qinlian.info.data.SwitchData;
import com.by.smart.appkit.qinlian.info.data.TitlesViewData;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 属性组对应的 ViewHolder
 */
public class GroupViewHolder extends AbstractViewHolder<GroupViewData> implements OnQingPropChangeListener, OnQingPropGroupListener {

    /**
     * Layout resource inflated for this row type.
     */
    @LayoutRes
    public static final int LAYOUT = R.layout.group_view_item;
    private static final String TAG = "GroupViewHolder";

    @BindView(R.id.group_item_title)
    TextView propTitle;
    @BindView(R.id.rv_group_child)
    RecyclerView mRvGroup;
    @BindView(R.id.iv_arrow_down)
    ImageView mIvExpand;
    /**
     * Child view-data entries in display order, one per property; onGroupProp clears and refills
     * this same list and passes it to the adapter's setData.
     */
    private List<QingPropItemBean> mElements;

    /**
     * Group shown by this row; null until bind, and used by updateDefaultView and as the "group"
     * action payload.
     */
    private GroupViewData mGroupViewData;
    /**
     * Nested adapter created once per holder with this holder as its callback, so child events
     * arrive at the listener overrides below.
     */
    private QingMultiChildAdapter mGroupAdapter;

    /**
     * Sets up the nested list once per holder: a vertical linear layout, divider lines between
     * rows, and the shared adapter. Later binds reuse this setup and only swap data.
     */
    public GroupViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create GroupViewHolder");
        mElements = new ArrayList<>();
        mGroupAdapter = new QingMultiChildAdapter(this);  // adapter 的回调交给当前 holder
        mRvGroup.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        mRvGroup.addItemDecoration(new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL));
        mRvGroup.setAdapter(mGroupAdapter);
        // With change animations switched off, a single-row refresh from updateOneItem redraws in
        // place instead of running the animator's change animation.
        RecyclerView.ItemAnimator itemAnimator = mRvGroup.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * Linear search by piid that returns the first matching index, or -1 when nothing matches.
     * Example: with element piids [3, 7, 9] and a bean with piid 7, the result is 1.
     */
    private int getItemPosition(QingPropItemBean bean) {
        ByLog.d(TAG, "getItemPosition");
        for (int i = 0; i < mElements.size(); i++) {
            if (bean.getPiid() == mElements.get(i).getPiid()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rejected properties are not dropped; an InvalidViewData placeholder is appended in their
     * place, so the entries keep the input order.
     */
    private void setInvalidItem(QingPropUiBean bean) {
        InvalidViewData invalidViewData = new InvalidViewData(bean);
        mElements.add(invalidViewData);
    }

    @Override
    public void onSetSubProp(QingPropItemBean troubleBean, Object value) {

    }

    /**
     * Needs bind to have set mGroupViewData first; otherwise getGroup_name is called on null.
     */
    private void updateDefaultView() {
        propTitle.setText(mGroupViewData.getGroup_name());
    }

    /**
     * Refreshes one child row by piid instead of the whole list. The bounds check also covers the
     * -1 that getItemPosition returns when the piid is not in the list.
     */
    private void updateOneItem(QingPropItemBean bean) {
        ByLog.d(TAG, "updateOneItem");
        int index = getItemPosition(bean);
        if (index >= 0 && index < mElements.size()) {
            mGroupAdapter.updateOneItem(index);
        }
    }

    /**
     * Order matters: the listener first gets an action command carrying this group's data and the
     * type "group", and then the child property change itself. With no listener, the change goes
     * nowhere.
     */
    @Override
    public void onDeviceCommonPropChanged(QingPropItemBean propItemBean, Object object) {
        if (mListener != null) {
            mListener.onActionCommand(mGroupViewData, "group");
            mListener.onDeviceCommonPropChanged(propItemBean, object);
        }
    }

    /**
     * Pass-through from the nested adapter to the outer listener, unchanged.
     */
    @Override
    public void onActionCommand(QingPropItemBean itemBean, String type) {
        if (mListener != null) {
            mListener.onActionCommand(itemBean, type);
        }
    }

    @Override
    public void onDeviceInfoChanged(QingPropItemBean bean, String key) {
        if (mListener != null) {
            mListener.onDeviceInfoChanged(bean, key);
        }
    }

    /**
     * Nested groups are not expanded here; the request and its callback go straight to the outer
     * listener.
     */
    @Override
    public void onGroupCommand(QingPropItemBean propUiBean, OnQingPropGroupListener groupListener) {
        if (mListener != null) {
            mListener.onGroupCommand(propUiBean, groupListener);
        }
    }

    /**
     * Rebuilds the child list from scratch for each call. The whole rebuild sits in a try block.
     * If an exception occurs partway through, for example on a null list, the adapter is not given
     * the new data and the nested list is not made visible.
     */
    @Override
    public void onGroupProp(List<QingPropItemBean> propItemBeanList) {
        try {
            if (mElements.size() > 0) {
                mElements.clear();
            }
            for (QingPropItemBean bean : propItemBeanList) {
                // A nested group becomes only a header entry built from its id and name. Its own
                // properties are not added here.
                if (bean.isGroup()) {  //如果有组，则显示组标题
                    GroupViewData groupViewData = new GroupViewData(bean.getGroup_id(), bean.getGroup_name());
                    mElements.add(groupViewData);
                } else {
                    // 根据 ui 类型, 获取相应的 view data
                    int uiType = bean.getUi_type();
                    ByLog.d(TAG,"onGroupProp propBean Prop_name:" + bean.getProp_name() + ",uiType:" + uiType + ", getCurrentValue:" + bean.getCurrentValue());
                    switch (uiType) {
                        // Multi-choice requires a value_list that is non-null, non-empty and not
                        // "[]", plus a non-null value_type other than "float" and "string".
                        // Example: value_type "int" with value_list "[0,1]" is accepted, while
                        // value_type "string" becomes an invalid placeholder.
                        case 1:  // 多项选择一项
                            // value_type 不为空、不是 float、不是 string、value_list 不为空、不是空字符串
                            if (bean.getValue_list() != null &&
                                    !TextUtils.isEmpty(bean.getValue_list()) && !bean.getValue_list().equals("[]")
                                    && bean.getValue_type() != null && !bean.getValue_type().equals("float") &&
                                    !bean.getValue_type().equals("string")) {
                                MoreChooseOneData moreChooseData = new MoreChooseOneData(bean);
                                moreChooseData.setCurrentValue(bean.getCurrentValue());
                                mElements.add(moreChooseData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        // Switch has the same checks as multi-choice and also requires
                        // currentValue >= 0. A negative current value turns the row into a
                        // placeholder.
                        case 0: //开关
                            // 当前 value 为负时不显示
                            // value_type 不为 float，不为字符串
                            if (bean.getCurrentValue() >= 0 && bean.getValue_list() != null && !TextUtils.isEmpty(bean.getValue_list()) && !bean.getValue_list().equals("[]")
                                    && bean.getValue_type() != null && !bean.getValue_type().equals("float") && !bean.getValue_type().equals("string")) {
                                SwitchData switchData = new SwitchData(bean);
                                switchData.setCurrentValue(bean.getCurrentValue());
                                mElements.add(switchData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        // Countdown excludes "bool" instead of "float", so a float countdown is
                        // accepted. It also carries the raw bytes from the device.
                        case 2://倒计时
                            // 当前 value 为负时不显示
                            // value_type 不为 bool，不为字符串
                            if (bean.getCurrentValue() >= 0 && bean.getValue_list() != null
                                    && !TextUtils.isEmpty(bean.getValue_list()) && !bean.getValue_list().equals("[]")
                                    && bean.getValue_type() != null && !bean.getValue_type().equals("bool") && !bean.getValue_type().equals("string")) {
                                CountData countData = new CountData(bean);
                                countData.setCurrentValue(bean.getCurrentValue());
                                countData.setOriginalBytes(bean.getOriginalBytes());
                                mElements.add(countData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        // Progress accepts only value_type exactly "int", together with a usable
                        // value_list and a non-negative current value.
                        case 3: // 进度条
                            // value_list 不为空，value_type 为 int
                            if (bean.getCurrentValue() >= 0 &&
                                    bean.getValue_list() != null && !TextUtils.isEmpty(bean.getValue_list()) && !bean.getValue_list().equals("[]")
                                    && bean.getValue_type() != null && bean.getValue_type().equals("int")) {
                                ProgressData progressData = new ProgressData(bean);
                                progressData.setCurrentValue(bean.getCurrentValue());
                                mElements.add(progressData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        // Default display checks no value_type, so any type with a usable
                        // value_list and a non-negative current value passes.
                        case 5://默认显示
                            // cv 非负且 value_list 有效时加入列表
                            if (bean.getCurrentValue() >= 0 && bean.getValue_list() != null
                                    && !TextUtils.isEmpty(bean.getValue_list()) && !bean.getValue_list().equals("[]")) {
                                DefaultData defaultData = new DefaultData(bean);
                                defaultData.setCurrentValue(bean.getCurrentValue());
                                defaultData.setOriginalBytes(bean.getOriginalBytes());
                                mElements.add(defaultData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        // Firmware and fault-reset title rows check only that currentValue is
                        // non-negative.
                        case 4: // 普通的设备升级
                            if (bean.getCurrentValue() >= 0) {
                                FirmwareData firmwareData = new FirmwareData(bean);
                                firmwareData.setCurrentValue(bean.getCurrentValue());
                                firmwareData.setOriginalBytes(bean.getOriginalBytes());
                                mElements.add(firmwareData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        case 6://故障重置提示
                            if (bean.getCurrentValue() >= 0) {
                                TitlesViewData titleData = new TitlesViewData(bean);
                                titleData.setCurrentValue(bean.getCurrentValue());
                                titleData.setOriginalBytes(bean.getOriginalBytes());
                                mElements.add(titleData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        // The braces only scope the block; colour needs value_type "int" and a
                        // non-negative value, with no value_list check.
                        case 8://颜色
                        { // value_type 应该为 int 值
                            // 同时考虑，当前色值返回的 currentValue  为正值
                            if (bean.getCurrentValue() >= 0 && bean.getValue_type() != null && bean.getValue_type().equals("int")) {
                                ColorViewData colorData = new ColorViewData(bean);
                                colorData.setCurrentValue(bean.getCurrentValue());
                                mElements.add(colorData);
                            } else {
                                setInvalidItem(bean);
                            }
                        }
                        break;
                        // Numeric input follows the same rule as colour: value_type "int" and
                        // currentValue >= 0.
                        case 9://通用输入框
                            // value_type 应该为 int 值
                            // 同时考虑，当前value 返回的 currentValue  为正值
                            if (bean.getCurrentValue() >= 0 && bean.getValue_type() != null && bean.getValue_type().equals("int")) {
                                InputViewData inputData = new InputViewData(bean);
                                inputData.setCurrentValue(bean.getCurrentValue());
                                mElements.add(inputData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        // Text input needs value_type "string" and passes the raw bytes, which
                        // InputTextViewHolder decodes into the shown text.
                        case 11://可输入字符：value_type 为 string
                            if (bean.getCurrentValue() >= 0 && bean.getValue_type() != null && bean.getValue_type().equals("string")) {
                                InputTextViewData inputData = new InputTextViewData(bean);
                                inputData.setCurrentValue(bean.getCurrentValue());
                                inputData.setOriginalBytes(bean.getOriginalBytes());
                                mElements.add(inputData);
                            } else {
                                setInvalidItem(bean);
                            }
                            break;
                        // Action rows need a prop name, ui conf data and a serv url. When
                        // show_value is set, they also need a non-negative current value and a
                        // non-null value_type.
                        case 10:
                            // 不含 serv_url 为空的属性；需显示 cv 时，不含 cv 无效的数据
                        {
                            if (bean.getProp_name() != null && bean.getUi_conf_data() != null && bean.getUi_conf_data().getServ_url() != null) {
                                if (bean.getUi_conf_data().isShow_value()) { //需要显示 cv 值
                                    if (bean.getCurrentValue() < 0 || bean.getValue_type() == null) {
                                        // This break leaves the whole switch, so no ActionData is
                                        // added for this bean; only the placeholder remains.
                                        setInvalidItem(bean);
                                        break;
                                    }
                                }
                                ByLog.d(TAG,"updateUI  ActionData propBean Prop_name:" + bean.getProp_name());
                                ActionData actionData = new ActionData(bean);
                                // value_list is copied only when present; ui conf data and the
                                // current value are always copied.
                                if (bean.getValue_list() != null) {
                                    actionData.setValue_list(bean.getValue_list());
                                }
                                actionData.setUi_conf_data(bean.getUi_conf_data());
                                actionData.setCurrentValue(bean.getCurrentValue());

                                mElements.add(actionData);
                            } else {
                                setInvalidItem(bean);
                            }
                        }
                        break;
                        // Any ui type without a case, such as 7, becomes a placeholder.
                        default://不适配
                            setInvalidItem(bean);
                            break;
                    }
                }

            }
            // This is the point where the group actually opens; the arrow click only requests the
            // data.
            mRvGroup.setVisibility(View.VISIBLE);
            mGroupAdapter.setData(mElements);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Holders are reused, so each bind resets the row to collapsed and installs a new click
     * listener that captures the current dataBean.
     */
    @Override
    public void bind(GroupViewData dataBean) {
        ByLog.d(TAG, "bind");
        mGroupViewData = dataBean;
        updateDefaultView();
        mRvGroup.setVisibility(View.GONE);
        mIvExpand.setImageResource(R.drawable.unexpand_icon);
        mIvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While collapsed, a click switches the icon and asks the listener for the group's
                // properties. The list appears only after onGroupProp runs. While expanded, a
                // click just hides the list.
                if (mRvGroup.getVisibility() == View.GONE) {
                    mIvExpand.setImageResource(R.drawable.expand_icon);
                    if (mListener != null) {
                        mListener.onGroupCommand(dataBean, GroupViewHolder.this);
                    }
                } else {
                    mRvGroup.setVisibility(View.GONE);
                    mIvExpand.setImageResource(R.drawable.unexpand_icon);
                }
            }
        });
    }
}
