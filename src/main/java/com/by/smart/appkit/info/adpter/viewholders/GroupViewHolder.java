/*
 * Renders one collapsible group row in a device property list. Tapping the arrow fetches the
 * group's properties from the server, turns each into a typed child item and shows them in a
 * nested RecyclerView driven by MultiChildAdapter. bind must run before any tap, because the
 * request reads the group's project, device and prop ids from the bound GroupViewData. Children
 * report edits back through the OnDeviceInfoChangeListener methods. Common-property changes are
 * posted to the server here and the affected child row is refreshed by prop id, while raw info
 * changes and action commands are passed on to mListener. mElements is the list shared by the
 * fetch, the row lookups and the adapter.
 */
package com.by.smart.appkit.info.adpter.viewholders;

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

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.OnDeviceInfoChangeListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.info.adpter.MultiChildAdapter;
import com.by.smart.appkit.info.entities.ActionData;
import com.by.smart.appkit.info.entities.ColorViewData;
import com.by.smart.appkit.info.entities.CountData;
import com.by.smart.appkit.info.entities.DatePickerData;
import com.by.smart.appkit.info.entities.DefaultData;
import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.info.entities.FirmwareData;
import com.by.smart.appkit.info.entities.GroupViewData;
import com.by.smart.appkit.info.entities.InputAnyData;
import com.by.smart.appkit.info.entities.InputTextViewData;
import com.by.smart.appkit.info.entities.InputViewData;
import com.by.smart.appkit.info.entities.InvalidViewData;
import com.by.smart.appkit.info.entities.ProgressData;
import com.by.smart.appkit.info.entities.RadioGroupData;
import com.by.smart.appkit.info.entities.SwitchData;
import com.by.smart.appkit.info.entities.TitlesViewData;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupViewHolder extends AbstractViewHolder<GroupViewData>
        implements OnDeviceInfoChangeListener {

    private static final String TAG = "GroupViewHolder";

    @BindView(R.id.group_item_title)
    TextView propTitle;

    @BindView(R.id.iv_arrow_down)
    ImageView mIvExpand;

    @BindView(R.id.rv_group_child)
    RecyclerView mRvGroup;

    /**
     * Adapter for the nested child rows. It is created with this holder as its callback, so child
     * edits arrive in the listener methods below.
     */
    private MultiChildAdapter mGroupAdapter;

    private GroupViewData mGroupViewData;

    /**
     * Child items built by getGroupSuccess, one per property in server order. It is null until the
     * first response arrives, then cleared and refilled on each expand.
     */
    private List<DeviceItemBean> mElements;

    @LayoutRes
    public static final int LAYOUT = R.layout.group_view_item;

    public GroupViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create GroupViewHolder");

        mGroupAdapter = new MultiChildAdapter(this, true);

        // Children are laid out as a vertical list with a divider between rows.
        mRvGroup.setLayoutManager(new LinearLayoutManager(itemView.getContext()));
        mRvGroup.addItemDecoration(new DividerItemDecoration(itemView.getContext(), DividerItemDecoration.VERTICAL));
        mRvGroup.setAdapter(mGroupAdapter);

        // Change animations are switched off so that rows refreshed in place by updateOneItem
        // redraw without the default crossfade.
        RecyclerView.ItemAnimator animator = mRvGroup.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    @Override
    public void bind(GroupViewData content) {
        ByLog.d(TAG, "bind");
        // The group data is kept because the expand request and later property writes read its
        // ids.
        mGroupViewData = content;
        updateDefaultView();

        // Holders are reused for other groups, so each bind starts collapsed and hides any
        // children shown for a previous group until the next expand.
        mRvGroup.setVisibility(View.GONE);
        mIvExpand.setImageResource(R.drawable.unexpand_icon);
        mIvExpand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Expanding only switches the icon; the list becomes visible later in
                // getGroupSuccess, and only if the response parsed into a non-empty list. After a
                // failed or empty fetch the list is still GONE, so the next tap fetches again
                // rather than collapsing.
                if (mRvGroup.getVisibility() == View.GONE) {
                    mIvExpand.setImageResource(R.drawable.expand_icon);
                    getGroupProp();
                } else {
                    mRvGroup.setVisibility(View.GONE);
                    mIvExpand.setImageResource(R.drawable.unexpand_icon);
                }
            }
        });
    }

    /**
     * Builds the group query from the bound group's ids plus the global house id and posts it as
     * JSON. A progress dialog stays up until either callback dismisses it. The response is parsed
     * as DeviceCommonPropBean before onSuccess receives it.
     */
    private void getGroupProp() {
        ByLog.d(TAG, "getGroupProp");
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", mGroupViewData.getProjectId());
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("device_id", mGroupViewData.getHouseDeviceId());
        map.put("prop_group_id", mGroupViewData.getProp_id());
        map.put("side", "app");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);

        ProgressUtil.showProgressDialog(itemView.getContext(), "获取中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/optservice/device/control/getprop/v3/group",
                jsonStr), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ProgressUtil.dismissProgressDialog();
                getGroupSuccess(responseObj);
            }

            @Override
            public void onFailure(Object reasonObj) {
                // On failure nothing is shown and the children stay hidden, although the icon
                // already shows the expanded state.
                ProgressUtil.dismissProgressDialog();
            }
        }, DeviceCommonPropBean.class));
    }

    /**
     * Rebuilds mElements from the fetched property list, mapping each ui_type to its child item
     * type after checking the fields that item needs. A property that fails its check, or whose
     * ui_type has no case (such as 7), becomes an InvalidViewData row instead of being dropped, so
     * each property yields exactly one element in the same order. The list is shown and handed to
     * the adapter only after every property has been processed.
     */
    private void getGroupSuccess(Object responseObj) {
        if (mElements == null) {
            mElements = new ArrayList<>();
        } else {
            mElements.clear();
        }

        // A null response, null data or empty prop_list returns before the list is shown, leaving
        // the group collapsed with mElements empty. Any exception, such as a response of another
        // type failing the cast, is printed and has the same effect.
        try {
            DeviceCommonPropBean commonProps = (DeviceCommonPropBean) responseObj;
            if (commonProps == null) {
                return;
            }

            DeviceCommonPropBean.DataBean dataBean = commonProps.getData();
            if (dataBean == null) {
                return;
            }

            List<DeviceCommonPropBean.DataBean.PropListBean> propList = dataBean.getProp_list();
            if (propList == null || propList.size() <= 0) {
                return;
            }

            outer: for (DeviceCommonPropBean.DataBean.PropListBean propListBean : propList) {
                int ui_type = propListBean.getUi_type();
                // prop_id is the numeric id as a string. propName prefixes it (prop 12 gives
                // CommonPropService12) and is passed only to the item types that take a name.
                String prop_id = Integer.toString(propListBean.getProp_id());
                String propName = "CommonPropService" + propListBean.getProp_id();

                switch (ui_type) {
                    // A switch needs a current value and a value list that is neither empty nor
                    // "[]", and its value_type may not be float or string. For example, value_type
                    // int with a non-empty list passes, while a list of "[]" makes the row
                    // invalid.
                    case 0: // 0--Switch
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_list() == null
                                || TextUtils.isEmpty(propListBean.getValue_list())
                                || propListBean.getValue_list().equals("[]")
                                || propListBean.getValue_type() == null
                                || propListBean.getValue_type().equals("float")
                                || propListBean.getValue_type().equals("string")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean switchViewData = new SwitchData(prop_id);
                        switchViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(switchViewData);
                        break;

                    // The choose-one check is the same as the switch check, except that no current
                    // value is required.
                    case 1: // 1-- 多选一（下拉框、Radio、StateButton）
                        if (propListBean.getValue_list() == null
                                || TextUtils.isEmpty(propListBean.getValue_list())
                                || propListBean.getValue_list().equals("[]")
                                || propListBean.getValue_type() == null
                                || propListBean.getValue_type().equals("float")
                                || propListBean.getValue_type().equals("string")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean radioGViewData = new RadioGroupData(propName, prop_id, "");
                        radioGViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(radioGViewData);
                        break;

                    // The counter rejects the bool and string value types, so int and float both
                    // pass.
                    case 2: // 2-- 计数器(step)
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_list() == null
                                || TextUtils.isEmpty(propListBean.getValue_list())
                                || propListBean.getValue_list().equals("[]")
                                || propListBean.getValue_type() == null
                                || propListBean.getValue_type().equals("bool")
                                || propListBean.getValue_type().equals("string")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean stepViewData = new CountData(propName, prop_id, "16");
                        stepViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(stepViewData);
                        break;

                    // Progress accepts only value_type int; a float range, for example, turns the
                    // row invalid.
                    case 3: //  3--Progress
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_list() == null
                                || TextUtils.isEmpty(propListBean.getValue_list())
                                || propListBean.getValue_list().equals("[]")
                                || propListBean.getValue_type() == null
                                || !propListBean.getValue_type().equals("int")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean progressViewData = new ProgressData(prop_id);
                        progressViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(progressViewData);
                        break;

                    // Firmware rows, like title rows in case 6, need only a current value.
                    case 4: // 4-- 固件升级
                        if (propListBean.getCurr_value() == null) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean firmWareViewData = new FirmwareData("");
                        firmWareViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(firmWareViewData);
                        break;

                    // The content list needs a current value and a non-empty value list, but
                    // places no limit on value_type.
                    case 5: // 5-- 内容列表(默认、状态页面)
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_list() == null
                                || TextUtils.isEmpty(propListBean.getValue_list())
                                || propListBean.getValue_list().equals("[]")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean defaultViewData = new DefaultData(propName, prop_id, "");
                        defaultViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(defaultViewData);
                        break;

                    case 6: // 6--group item title(标题)
                        if (propListBean.getCurr_value() == null) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean titlesViewData = new TitlesViewData(prop_id);
                        titlesViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(titlesViewData);
                        break;

                    // The colour picker and the number input in case 9 both require value_type
                    // int.
                    case 8: // 8--color view(颜色选择器)
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_type() == null
                                || !propListBean.getValue_type().equals("int")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean colorViewData = new ColorViewData(prop_id);
                        colorViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(colorViewData);
                        break;

                    case 9: // 9--input view(输入控件)
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_type() == null
                                || !propListBean.getValue_type().equals("int")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean inputViewData = new InputViewData(prop_id);
                        inputViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(inputViewData);
                        break;

                   // An action needs a name and a ui_conf_data with a serv_url. A current value
                   // and value type are also required, but only when show_value is set.
                   case 10: // 10--action(动作控件)
                        if ((propListBean.getProp_name() == null)
                                || (propListBean.getUi_conf_data() == null)
                                || (propListBean.getUi_conf_data().getServ_url() == null)) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }

                        if (propListBean.getUi_conf_data().isShow_value()) {
                            if (propListBean.getCurr_value() == null || propListBean.getValue_type() == null) {
                                setInvalidItem(prop_id, propListBean);
                                continue outer;
                            }
                        }

                        // Unlike the other cases, this copies the base info with setCommonPropInfo
                        // and then sets the value, value list and UI config separately. As a
                        // result, the current value is stored only when show_value is true, and
                        // the list only when present.
                        DeviceItemBean actionViewData = new ActionData(prop_id);
                        actionViewData.setCommonPropInfo(propListBean);
                        if (propListBean.getUi_conf_data().isShow_value()) {
                            actionViewData.setCommon_curr_value(propListBean.getCurr_value());
                        }
                        if (propListBean.getValue_list() != null) {
                            actionViewData.setCommon_value_list(propListBean.getValue_list());
                        }
                        actionViewData.setUi_conf_data(propListBean.getUi_conf_data());
                        mElements.add(actionViewData);
                        break;

                    // Text input and the date picker in case 13 require value_type string, while
                    // case 12 accepts any value type as long as one is set.
                    case 11: // 11--text input view(文本输入控件)
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_type() == null
                                || !propListBean.getValue_type().equals("string")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean inputTextViewData = new InputTextViewData(prop_id);
                        inputTextViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(inputTextViewData);
                        break;

                    case 12: // 12--input view(输入控件)
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_type() == null) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean inputAnyData = new InputAnyData(prop_id);
                        inputAnyData.setCommonPropAllInfo(propListBean);
                        mElements.add(inputAnyData);
                        break;

                    case 13: // 13--date picker view(时间控件)
                        if (propListBean.getCurr_value() == null
                                || propListBean.getValue_type() == null
                                || !propListBean.getValue_type().equals("string")) {
                            setInvalidItem(prop_id, propListBean);
                            continue outer;
                        }
                        DeviceItemBean dateViewData = new DatePickerData(prop_id);
                        dateViewData.setCommonPropAllInfo(propListBean);
                        mElements.add(dateViewData);
                        break;

                    default:
                        setInvalidItem(prop_id, propListBean);
                        break;
                }

            }

            // Reached only when the loop completes without an exception; this is the only place
            // the child list becomes visible.
            mRvGroup.setVisibility(View.VISIBLE);
            mGroupAdapter.setData(mElements);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a placeholder row carrying the full property info. Every caller moves on to the next
     * property right after, so an invalid property is added exactly once.
     */
    private void setInvalidItem(String prop_id, DeviceCommonPropBean.DataBean.PropListBean propListBean) {
        DeviceItemBean invalidItem = new InvalidViewData(prop_id);
        invalidItem.setCommonPropAllInfo(propListBean);
        mElements.add(invalidItem);
    }

    private int getItemPosition(DeviceItemBean item) {
        ByLog.d(TAG, "getItemPosition");
        int position = -1;
        for (int i = 0; i < mElements.size(); i++) {
            if (item.getProp_id() == mElements.get(i).getProp_id()) {
                position = i;
                break;
            }
        }
        return position;
    }

    private void updateDefaultView() {
        propTitle.setText(mGroupViewData.getPropValue());
    }

    /**
     * Finds the first element with the same prop id and asks the adapter to redraw only that
     * position. If the item is not in mElements, the position stays -1 and nothing is refreshed.
     * mElements exists by then, because children only exist after getGroupSuccess has run.
     */
    private void updateOneItem(DeviceItemBean item) {
        ByLog.d(TAG, "updateOneItem");
        int position = -1;
        for (int i = 0; i < mElements.size(); i++) {
            if (item.getProp_id() == mElements.get(i).getProp_id()) {
                position = i;
                break;
            }
        }

        if (position >= 0 && position < mElements.size()) {
            mGroupAdapter.updateOneItem(position);
        }
    }

    /**
     * Raw info changes are not handled here; they are passed unchanged to the mListener held by
     * the base holder.
     */
    @Override
    public void onDeviceInfoChanged(DeviceItemBean contentBean, String rawInfo) {
        mListener.onDeviceInfoChanged(contentBean, rawInfo);
    }

    /**
     * Writes one child's new value to the server for this group's device. The bean is updated only
     * in onSuccess, so on failure the row is refreshed against the unchanged bean after a toast.
     * For example, a switch toggle whose write fails shows the toast and then re-renders from the
     * switch's stored value.
     */
    @Override
    public void onDeviceCommonPropChanged(final DeviceItemBean contentBean, Object curr_value) {
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", mGroupViewData.getProjectId());
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("device_id", mGroupViewData.getHouseDeviceId());
        map.put("prop_id", contentBean.getProp_id());
        map.put("curr_value", curr_value);

        Gson gson = new Gson();
        String jsonStr = gson.toJson(map);

        ProgressUtil.showProgressDialog(itemView.getContext(), "设置中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/optservice/device/control/setprop",
                jsonStr), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "onDeviceCommonPropChanged T onSuccess");
                ProgressUtil.dismissProgressDialog();
                contentBean.setCommon_curr_value(curr_value);
                updateOneItem(contentBean);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast("设置失败", 2, 1, 0);
                updateOneItem(contentBean);
            }
        }, HttpStrResult.class));
    }

    /**
     * Action commands are passed up to mListener together with the given serv_url.
     */
    @Override
    public void onActionCommand(DeviceItemBean contentBean, String serv_url) {
        mListener.onActionCommand(contentBean, serv_url);
    }
}
