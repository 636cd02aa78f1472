/*
 * Shows a property's allowed values as a grid of buttons, one per option, and highlights the
 * option matching the current value. setOriginalData parses a JSON array of options, records the
 * value type and whether the property is writable, finds the matching position and rebinds all
 * rows. A button click sends that option's value to the OnClickItemListener, as an int or a
 * boolean depending on the recorded type. The highlight itself changes only when the caller passes
 * the new value back through setOriginalData.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * 多选一的属性选择框
 */
public class MoreChooseOneAdapter extends RecyclerView.Adapter<MoreChooseOneAdapter.VideoHolder> {


    private static final String TAG = "MoreChooseOneAdapter";

    private List<DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean> mDataList;

    private Context context;
    //每行三个按钮的宽度
    private int mItemWidth;
    //当前选中项的位置，-1表示没有选中项
    private int mSelectedPosition = -1;
    private OnClickItemListener mListener;
    /**
     * 0 means read-only: clicks show a toast and send nothing.
     */
    private int mSetup;
    /**
     * Either "int" or "bool". Any other value leaves the grid empty, and clicks then only log.
     */
    private String mValueType;

    public MoreChooseOneAdapter(Context context) {
        this.context = context;
        // Screen width minus 80 dp, split into three, minus 16 px. For example, a 1080 px screen
        // where 80 dp comes to 240 px gives (1080 - 240) / 3 - 16 = 264 px.
        mItemWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 80)) / 3 - 16;
        mDataList = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    //内部接口,实现自定义回调
    public interface OnClickItemListener {
        /**
         * 点击整型取值的选项
         */
        public void onItemClick(int fanDirection);

        public void onItemClick(boolean switchStatus);


    }

    public void setOnClickItemListener(OnClickItemListener listener) {
        mListener = listener;
    }

    /**
     * 设置选项数据，并根据当前值确定选中项
     *
     * @param valueType    取值类型，"int" 或 "bool"
     * @param keysJsonArry 选项的json数组
     * @param setup        为0时属性只读
     * @param value        当前值
     */
    public void setOriginalData(String valueType, String keysJsonArry, int setup, Object value) {
        mDataList.clear();

        Gson gson = new Gson();
        // keysJsonArry must parse to a JSON array. Each element is read as a CommonPropBean
        // holding a name and a value.
        JsonArray jsonArray = gson.fromJson(keysJsonArry, JsonArray.class);
        int itemLen = jsonArray.size();
        mSetup = setup;
        mValueType = valueType;
        // Reset before matching, so no highlight carries over from earlier data when nothing
        // matches.
        mSelectedPosition = -1;
        if (valueType.equals("int")) {
            // The current value and each option value are serialized and reparsed as Integer, so
            // they compare by number whatever object type they arrived as. When several options
            // match, the last one is selected.
            Integer intCurrentValue = gson.fromJson(gson.toJson(value), Integer.class);
            for (int i = 0; i < itemLen; i++) {
                JsonElement jsonElement = jsonArray.get(i);
                DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = gson.fromJson(jsonElement, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                Integer intValueItem = gson.fromJson(gson.toJson(commonPropBean.getValue()), Integer.class);
                if (Objects.equals(intValueItem, intCurrentValue)) {
                    mSelectedPosition = i;
                }
                mDataList.add(commonPropBean);
            }
        } else if (valueType.equals("bool")) {
            Boolean boolCurrentValue = gson.fromJson(gson.toJson(value), Boolean.class);
            for (int i = 0; i < itemLen; i++) {
                JsonElement jsonElement = jsonArray.get(i);
                DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean commonPropBean = gson.fromJson(jsonElement, DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                Boolean booValueItem = gson.fromJson(gson.toJson(commonPropBean.getValue()), Boolean.class);
                // A null current value leaves nothing selected.
                if (boolCurrentValue != null && booValueItem.equals(boolCurrentValue)) {
                    mSelectedPosition = i;
                }
                mDataList.add(commonPropBean);
            }
        } else {
            ByLog.w(TAG, "updateCommonMode invalid value type:" + valueType);
        }

        // Also runs for an unknown type, which then shows an empty grid.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, final int position) {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        holder.btnKey.setText(mDataList.get(position).getName());
        if (mSelectedPosition == position) {
            ByLog.d(TAG, "onBindViewHolder selected position:" + mSelectedPosition);
            holder.btnKey.setBackgroundResource(R.drawable.btn_linkage_send_enable);
            holder.btnKey.setTextColor(Color.WHITE);
        } else {
            ByLog.d(TAG, "");
            holder.btnKey.setBackgroundResource(R.drawable.btn_linkage_clear_enable);
            holder.btnKey.setTextColor(Color.BLACK);
        }

        holder.btnKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read-only properties refuse the change with a toast. The selected position is
                // never changed by a click.
                if (mSetup == 0) {
                    MyToastUtils.showToast("此属性只读，无法更改设置！");
                } else {
                    if (mListener != null) {
                        Gson gson = new Gson();
                        if (mValueType.equals("int")) {
                            Integer intCurrentValue = gson.fromJson(gson.toJson(mDataList.get(position).getValue()), Integer.class);

                            mListener.onItemClick(intCurrentValue);

                        } else if (mValueType.equals("bool")) {
                            Boolean booCurrentValue = gson.fromJson(gson.toJson(mDataList.get(position).getValue()), Boolean.class);
                            mListener.onItemClick(booCurrentValue);
                        } else {
                            ByLog.d(TAG,"mListener mValueType:"+mValueType);
                        }

                    } else {
                        ByLog.d(TAG,"mListener is null");
                    }
                }

            }
        });
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.more_choose_one_item, parent, false);
        // A fixed width is set on the inflated row's layout params so that three buttons fit in
        // each row.
        view.getLayoutParams().width = mItemWidth;
        return new VideoHolder(view);
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public Button btnKey;

        VideoHolder(View itemView) {
            super(itemView);
            btnKey = itemView.findViewById(R.id.btn_choose_name);
        }
    }

}
