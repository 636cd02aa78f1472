/*
 * Turns a flat list of scene actions into one list row per device. setData sorts the actions and
 * groups them by housetype device id into an insertion-ordered map, and each row position is
 * turned into a map key by walking the map in order. onBindViewHolder shows a group in one of two
 * ways: as colored HTML of action names, or, when the first action has no switch number and no
 * control type, as plain text of each action's visible property values, decoded with Gson.
 * Deleting a row removes its whole device group. Row clicks pass the holder's current adapter
 * position to the listener.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ActionListBean;
import com.by.smart.appkit.utils.ByLog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class QingEditOneSceneActionAdapter extends RecyclerView.Adapter<QingEditOneSceneActionAdapter.ViewHolder> {

    private static final String TAG = "QingEditOneSceneActionAdapter";
    /**
     * Null until setData runs, so every reader checks it first. Each key is one row, and rows
     * follow key insertion order. Every list holds at least one action, because a list is created
     * only just before an action is added to it.
     */
    private  LinkedHashMap<Integer, List<ActionListBean>> mItemMap;

    private ByOnItemClickListener mListener;

    public QingEditOneSceneActionAdapter(Context context) {
        ByLog.d(TAG,"QingEditOneSceneActionAdapter");
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tv_qing_action_name)
        TextView tvActionName;
        @BindView(R.id.tv_qing_action_area)
        TextView tvActionAreaName;
        @BindView(R.id.ll_one_scene_edit_action)
        LinearLayout llActionItem;

        public ViewHolder(View itemView) {
            super(itemView);
            //itemView为当前子Item layout，使用itemView.findViewById可以获取子Item中的子控件
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Counts entries in iteration order and returns the key at that index, or null when the index
     * is negative or not below the map size. For example, keys 7, 3, 9 with index 1 give 3. The
     * walk is linear, so each bind or delete costs one pass over the map.
     */
    private Integer getHashMapKeyFromIndex(Map<Integer, List<ActionListBean>> map, int index) {
        int counter = 0;
        Integer get_key = null;

        for (Map.Entry<Integer, List<ActionListBean>> entry : map.entrySet()) {
            if (index==counter) {
                get_key = entry.getKey();
                break;
            }
            counter++;
        }
        return get_key;
    }

    /**
     * Deletes an item from the adapter at the specified position.
     *
     *
     * @param position The adapter position of the item to delete.
     */
    public void deleteOneItem(int position) {
        try {
            // An out-of-range position gives a null key, and removing null changes nothing, since
            // all keys come from int ids. If no data was ever set, the resulting exception is
            // caught and printed below.
            Integer get_key = getHashMapKeyFromIndex(mItemMap, position);

            mItemMap.remove(get_key);
            // A full refresh is used because every row after the removed one moves up by one.
            notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no data is set. Otherwise it returns the device id behind that row, or null
     * for an out-of-range position, so callers must handle a null Integer.
     */
    public Integer getHouseTypeDeviceId(int position) {
        if(mItemMap == null) {
            return 0;
        }

        return getHashMapKeyFromIndex(mItemMap, position);
    }

    @Override
    public int getItemCount() {
        if(mItemMap == null) {
            return 0;
        }

        return mItemMap.size();
    }

    /**
     * Sorts the caller's list in place, then groups it. Example: sorted ids 2, 5, 5 give {2: [a],
     * 5: [b, c]}, which makes two rows, and device 2 comes first because its action was met first.
     */
    public void setData(List<ActionListBean> mMyActionList) {
        if(mItemMap == null) {
            mItemMap = new LinkedHashMap<Integer, List<ActionListBean>>();
        } else {
            mItemMap.clear();
        }

        // Sorting before grouping makes both the row order and the order of actions inside each
        // group follow ActionListBean's natural ordering. A null list throws here.
        Collections.sort(mMyActionList);
        for(ActionListBean myAction :mMyActionList) {
            int housetype_device_id = myAction.getHousetype_device_id();
            List<ActionListBean> actionList = mItemMap.get(housetype_device_id);
            if (actionList == null) {
                actionList = new ArrayList<ActionListBean>();

                mItemMap.put(housetype_device_id, actionList);
            }

            actionList.add(myAction);
        }

        notifyDataSetChanged();
    }

    public void setItemListener(ByOnItemClickListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Builds a font tag for Html.fromHtml in onBindViewHolder, which shows the text in that color.
     */
    private String getColoredSpanned(String text, String color) {
        String cs = "<font color=" + color + ">" + text + "</font>";
        return cs;
    }

    /**
     * Checks whether any later entry is shown, that is, has un_edit other than 1. Example: un_edit
     * values 0, 1, 1 at index 0 give false, so no separator follows the last visible entry.
     */
    private boolean hasVisibleValueAfter(List<ActionListBean.ValueGroupBean> group, int index) {
        for (int j = index + 1; j < group.size(); j++) {
            if (group.get(j).getUn_edit() != 1) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBindViewHolder(QingEditOneSceneActionAdapter.ViewHolder holder, int position) {
        if(mItemMap == null) {
            return ;
        }

        // A position past the map gives a null key, then a null list, and the bind stops.
        Integer get_key = getHashMapKeyFromIndex(mItemMap, position);
        List<ActionListBean> actionList = mItemMap.get(get_key);
        if(actionList == null) {
            return ;
        }

        int len = actionList.size();
        ByLog.e(TAG, "onBindViewHolder len:" + len);
        // The first action alone picks the display mode for the whole row. get(0) is valid because
        // groups are never empty.
        boolean show_detail = true;
        if(actionList.get(0).getSwitch_num()==0 && TextUtils.isEmpty(actionList.get(0).getBy_control())) {
            show_detail = false;
        }
        if(show_detail) {
            String content = "";
            // Each action adds "【value name】" and its colored name; a separator goes between
            // actions and a line break after every second one. Three actions a, b, c give
            // "【a】x、【b】y、<br/>【c】z".
            for(int i = 0; i < len; i++) {
                ActionListBean dbAction = actionList.get(i);
                content += "【" + dbAction.getBy_value_name() + "】";

                if("key".equals(dbAction.getBy_control())) {
                    content += getColoredSpanned(dbAction.getName(), "#E1C008");
                } else if("bk_light".equals(dbAction.getBy_control())) {
                    content += getColoredSpanned(dbAction.getName(), "#E1C008");
                } else {
                    content += getColoredSpanned(dbAction.getName(), "#14E14F");
                }
                if (len > 1 && i != (len - 1)) {
                    content += "、";
                }
                // With an even count, a trailing break also follows the last action.
                if(((i + 1) % 2) == 0) {
                    content += "<br/>";
                }
            }
            // fromHtml turns the font tags into colored spans; the plain branch below sets raw
            // text instead.
            holder.tvActionName.setText(Html.fromHtml(content));
        } else {
            String content = "";
            for (ActionListBean dbAction : actionList) {
                content += "【" + dbAction.getBy_value_name() + "】";
                // Actions without value groups add only their bracketed value name.
                if (dbAction.getValue_group() != null && dbAction.getValue_group().size() > 0) {
                    // Each value is written to JSON and read back as the type named by value_type,
                    // so whatever object getValue holds is read as that type.
                    Gson gson = new Gson();
                    for(int i = 0; i < dbAction.getValue_group().size(); i++) {
                        ActionListBean.ValueGroupBean valueProp = dbAction.getValue_group().get(i);
                        // Hidden entries are skipped, and the separator below is added only when a
                        // visible entry follows.
                        if(valueProp.getUn_edit() == 1) { // 不展现
                            continue ;
                        }
                        content += valueProp.getProp_name() + ":";
                        // 获取值
                        try {
                            // A null value_type throws here; the catch below keeps the "prop:"
                            // prefix already added and moves on.
                            String value_type = valueProp.getValue_type();
                            ByLog.d(TAG, "onBindViewHolder valueType:" + value_type);

                            String tool = gson.toJson(valueProp.getValue());
                            if(value_type.equals("int")) {
                                int dump_value = gson.fromJson(tool, Integer.class);
                                // With value_map set, the value is matched against value_list, and
                                // the matching entry's name is shown instead of the number. If
                                // nothing matches, nothing is added after the colon.
                                if (valueProp.isValue_map()) {
                                    List<ActionListBean.ValueGroupBean.ValueListBean> valueList =  valueProp.getValue_list();
                                    for (ActionListBean.ValueGroupBean.ValueListBean valueListModel : valueList) {
                                        String single_data_tool = gson.toJson(valueListModel.getValue());
                                        int flow_dump_value = gson.fromJson(single_data_tool, Integer.class);

                                        if (flow_dump_value == dump_value) {
                                            content += valueListModel.getName();
                                            break;
                                        }
                                    }
                                } else {
                                    content += dump_value;
                                }
                            } else if(value_type.equals("string")) {
                                String dump_string = gson.fromJson(tool, String.class);
                                if (valueProp.isValue_map()) {
                                    List<ActionListBean.ValueGroupBean.ValueListBean> valueList =  valueProp.getValue_list();
                                    for (ActionListBean.ValueGroupBean.ValueListBean valueListModel : valueList) {
                                        String single_data_tool = gson.toJson(valueListModel.getValue());
                                        String flow_dump_value = gson.fromJson(single_data_tool, String.class);

                                        if (flow_dump_value.equals(dump_string)) {
                                            content += valueListModel.getName();
                                            break;
                                        }
                                    }
                                } else {
                                    content += dump_string;
                                }
                            } else if(value_type.equals("bool")) {
                                Boolean dump_value = gson.fromJson(tool, Boolean.class);
                                if (valueProp.isValue_map()) {
                                    List<ActionListBean.ValueGroupBean.ValueListBean> valueList =  valueProp.getValue_list();
                                    for (ActionListBean.ValueGroupBean.ValueListBean valueListModel : valueList) {
                                        String single_data_tool = gson.toJson(valueListModel.getValue());
                                        Boolean flow_dump_value = gson.fromJson(single_data_tool, Boolean.class);

                                        if (flow_dump_value.equals(dump_value)) {
                                            content += valueListModel.getName();
                                            break;
                                        }
                                    }
                                } else {
                                    content += Boolean.toString(dump_value);
                                }
                            } else if(value_type.equals("float")) {
                                float dump_value = gson.fromJson(tool, Float.class);
                                if (valueProp.isValue_map()) {
                                    List<ActionListBean.ValueGroupBean.ValueListBean> valueList =  valueProp.getValue_list();
                                    for (ActionListBean.ValueGroupBean.ValueListBean valueListModel : valueList) {
                                        String single_data_tool = gson.toJson(valueListModel.getValue());
                                        float flow_dump_value = gson.fromJson(single_data_tool, Float.class);

                                        // Floats match within 0.1, so a stored 25.04 selects a
                                        // list entry of 25.0.
                                        if (Math.abs(flow_dump_value - dump_value) < 0.1) {
                                            content += valueListModel.getName();
                                            break;
                                        }
                                    }
                                } else {
                                    content += Float.toString(dump_value);
                                }
                            } else {
                                // Any other type is shown as its raw JSON text.
                                content += gson.toJson(valueProp.getValue());
                            }
                            // The unit is added only when the value was read without an exception.
                            if (valueProp.getUnit_mark() != null && !TextUtils.isEmpty(valueProp.getUnit_mark())) {
                                content += valueProp.getUnit_mark();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Example: entries visible, hidden, visible give "p1:v1、p3:v3" with no
                        // trailing separator.
                        if(hasVisibleValueAfter(dbAction.getValue_group(), i)) {
                            content += "、";
                        }

                        ByLog.d(TAG, "content:" + content);
                    }
                }
            }
            holder.tvActionName.setText(content);
        }

        // The area label comes from the first action, since all actions in the group share one
        // device id.
        holder.tvActionAreaName.setText(actionList.get(0).getDevice_name());

        // The position is read at click time, so it stays right after inserts or removes; it is
        // RecyclerView.NO_POSITION if the holder is no longer bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onItemClick(v, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public QingEditOneSceneActionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ByLog.d(TAG,"onCreateViewHolder");
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_edit_one_scene_action_item, parent, false);
        return new QingEditOneSceneActionAdapter.ViewHolder(view);
    }
}
