/*
 * Binds one device's actions in the scene edit list to a row showing the device name and a
 * one-line summary of what the actions set. bind picks one of two formats from the first action.
 * Switch-type actions become HTML with each name colored by its control type. Property actions
 * list each editable property value, turning raw values into display names through the value list
 * when one is mapped. A row tap reports the holder's adapter position to the listener held by the
 * base class.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.utils.ByLog;
import com.google.gson.Gson;

import java.util.List;

/**
 * 场景编辑界面Adapter中item布局
 */
public class QingTimeEditActionViewHolder extends AbstractMesh2EditActionVH<List<ActionListBean>> {

    @LayoutRes
    public static final int LAYOUT = R.layout.qing_mesh2_edit_scene_action_item;
    private static final String TAG = "QingTimeEditActionViewHolder";

    @BindView(R.id.ll_one_scene_edit_action)
    LinearLayout llActionItem;

    @BindView(R.id.tv_qing_action_area)
    TextView tvActionAreaName;

    @BindView(R.id.tv_qing_action_name)
    public TextView tvActionName;

    public QingTimeEditActionViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Wraps text in a font tag so Html.fromHtml in bind renders it in the given color; the text is
     * inserted as is.
     */
    private String getColoredSpanned(String text, String color) {
        String input = "<font color=" + color + ">" + text + "</font>";
        return input;
    }

    @Override
    public void bind(List<ActionListBean> data) {
        // Callers must pass at least one action, since data.get(0) is read below for the format
        // choice and the device name.
        if (data == null) {
            return;
        }
        int len = data.size();
        ByLog.e(TAG, "onBindViewHolder len:" + len);
        StringBuilder builder = new StringBuilder();
        // The switch format applies when switch_num is non-zero or by_control is set. The names
        // are then rendered as colored HTML. Otherwise property values are listed as plain text.
        if (data.get(0).getSwitch_num() != 0 || !TextUtils.isEmpty(data.get(0).getBy_control())) {
            // 开关类
            for (int i = 0; i < len; i++) {
                ActionListBean actionListBean = data.get(i);

                builder.append("【");
                builder.append(actionListBean.getBy_value_name());
                builder.append("】");
                // key and bk_light names share one color, and every other control, relay included,
                // gets a second color.
                if ("key".equals(actionListBean.getBy_control())) {
                    builder.append(getColoredSpanned(actionListBean.getName(), "#E1C008"));
                } else if ("bk_light".equals(actionListBean.getBy_control())) {
                    builder.append(getColoredSpanned(actionListBean.getName(), "#E1C008"));
                } else {
                    builder.append(getColoredSpanned(actionListBean.getName(), "#14E14F"));
                }
                // A separator follows every item but the last, and a line break follows every
                // second item. With three items a, b and c the text is 【a】A、【b】B、<br/>【c】C, so the
                // break comes after the separator.
                if (len > 1) {
                    if (i != len - 1) {
                        builder.append("、");
                    }
                }
                if ((i+1) % 2 == 0) {
                    builder.append("<br/>");
                }
            }
            tvActionName.setText(Html.fromHtml(builder.toString()));
        }else {
            // Each action's groups are appended right after that action's bracketed name; nothing
            // separates the last group of one action from the next action's bracket.
            for (ActionListBean actionListBean : data) {
                builder.append("【").append(actionListBean.getBy_value_name()).append("】");
                if (actionListBean.getValue_group() != null && actionListBean.getValue_group().size() > 0) {
                    Gson gson = new Gson();
                    for (int j = 0; j < actionListBean.getValue_group().size(); j++) {
                        ActionListBean.ValueGroupBean valueGroupBean = actionListBean.getValue_group().get(j);
                        // Groups marked un_edit 1 or without a value_type are left out, and
                        // continue also skips the separator at the end of the loop.
                        if (valueGroupBean.getUn_edit() == 1) {
                            continue;
                        }

                        String valueType = valueGroupBean.getValue_type();
                        if (valueType == null) {
                            continue;
                        }
                        ByLog.d(TAG, "onBindViewHolder valueType:" + valueType);
                        // For every type except int, the label is written before the value is
                        // read. int defers the label so that a value of -1 drops the whole entry,
                        // label included.
                        if (!valueType.equals("int")) { //处理int 特殊类型
                            builder.append(valueGroupBean.getProp_name()).append(":");
                        }
                        try {
                            // The value is round-tripped through Gson JSON so it can be read back
                            // as the type named by value_type.
                            String valueSting = gson.toJson(valueGroupBean.getValue());
                            if (valueType.equals("int")) {
                                int selectI = gson.fromJson(valueSting, Integer.class);
                                if (selectI == -1) {
                                    continue;
                                }
                                builder.append(valueGroupBean.getProp_name()).append(":");
                                // With value_map set, the selected value is replaced by the name
                                // of the first value_list entry whose value equals it; if none
                                // matches, only the label is written.
                                if (valueGroupBean.isValue_map()) {
                                    for (ActionListBean.ValueGroupBean.ValueListBean bean: valueGroupBean.getValue_list()) {
                                        int  valueInt = gson.fromJson(gson.toJson(bean.getValue()), Integer.class);
                                        if (valueInt == selectI) {
                                            builder.append(bean.getName());
                                            break;
                                        }
                                    }
                                }else {
                                    builder.append(selectI);
                                }
                            }else if (valueType.equals("string")) {
                                String selectStr = gson.fromJson(valueSting, String.class);
                                if (valueGroupBean.isValue_map()) {
                                    for (ActionListBean.ValueGroupBean.ValueListBean bean: valueGroupBean.getValue_list()) {
                                        String valueString = gson.fromJson(gson.toJson(bean.getValue()), String.class);
                                        if (valueString.equals(selectStr)) {
                                            builder.append(bean.getName());
                                            break;
                                        }
                                    }
                                } else{
                                    builder.append(selectStr);
                                }
                            }else if (valueType.equals("bool")) {
                                Boolean selectB = gson.fromJson(valueSting, Boolean.class);
                                if (valueGroupBean.isValue_map()) {
                                    for (ActionListBean.ValueGroupBean.ValueListBean bean: valueGroupBean.getValue_list()) {
                                        Boolean b = gson.fromJson(gson.toJson(bean.getValue()), Boolean.class);
                                        if (b.equals(selectB)) {
                                            builder.append(bean.getName());
                                            break;
                                        }
                                    }
                                } else{
                                    builder.append(Boolean.toString(selectB));
                                }
                            }else if (valueType.equals("float")) {
                                float select = gson.fromJson(valueSting, Float.class);
                                if (valueGroupBean.isValue_map()) {
                                    for (ActionListBean.ValueGroupBean.ValueListBean bean: valueGroupBean.getValue_list()) {
                                        float value = gson.fromJson(gson.toJson(bean.getValue()), Float.class);
                                        // Floats match within 0.1, so a selected 25.0 picks a list
                                        // entry of 25.05.
                                        if ((Math.abs(select - value)) < 0.1) {
                                            builder.append(bean.getName());
                                            break;
                                        }
                                    }
                                }else{
                                    builder.append(Float.toString(select));
                                }
                            }else {
                                // Any other value_type is shown as its raw JSON.
                                builder.append(gson.toJson(valueGroupBean.getValue()));
                            }

                            // The unit mark, when present, follows the value, so a value of 26
                            // with unit_mark °C shows as 26°C.
                            if (valueGroupBean.getUnit_mark() != null && !TextUtils.isEmpty(valueGroupBean.getUnit_mark())) {
                                builder.append(valueGroupBean.getUnit_mark());
                            }
                        } catch (Exception e) {
                            // A parse failure is printed and the entry stays partial; the
                            // separator after the catch is still appended.
                            e.printStackTrace();
                        }
                        // The separator test uses the group index, so when the last group is
                        // skipped, the text written before it ends in a separator. The check after
                        // the loops strips one separator from the end of the whole text.
                        if (j != actionListBean.getValue_group().size() - 1) {
                            builder.append("、");
                        }
                        ByLog.d(TAG, "content:" + builder.toString());
                    }
                }
            }
            String content = builder.toString();
            if (content.endsWith("、")) {
                content = content.substring(0, content.length() - 1);
            }
            tvActionName.setText(content);
        }
        // The area label comes from the first action only, so every action in the list appears
        // under that one device name.
        tvActionAreaName.setText(data.get(0).getDevice_name());

        // The listener is read at click time and given getBindingAdapterPosition, so it receives
        // the holder's current position rather than the one at bind.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, getBindingAdapterPosition());
                }
            }
        });
    }
}
