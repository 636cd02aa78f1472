/*
 * Shows remote keys as fixed-width buttons, where each item is an arbitrary object turned into
 * JSON with Gson and parsed back into either an air-conditioner key bean or a general key bean.
 * The mode flag given to setData picks which bean type every row is decoded as, so list and mode
 * must be passed together. Labels come from the decoded bean, with "unknown" as the fallback.
 * Clicks report the holder's current adapter position through the one OnClickItemListener.
 */
package com.by.smart.appkit.adpter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.IRRemoteMatchBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 远程遥控器 item
 */
public class RemoteDeviceAdapter extends RecyclerView.Adapter<RemoteDeviceAdapter.VideoHolder> {
    private static final String TAG = "RemoteDeviceAdapter";
    /**
     * Elements may be any object whose JSON form fits the bean type selected by mIsAcMode.
     */
    private List<Object>        mDataList;
    private Context             context;
    private int                 mItemWidth;
    /**
     * Decides how every row is decoded; set only by setData.
     */
    private boolean             mIsAcMode;
    private OnClickItemListener mOnClickItemListener;

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        mOnClickItemListener = onClickItemListener;
    }

    public interface OnClickItemListener {
        void onItemClick(int position);
    }

    public RemoteDeviceAdapter(Context context) {
        this.context = context;
        // Same quarter-width rule as the other remote adapters: screen width minus 50 dp, divided
        // by 4.
        mItemWidth = (context.getResources().getDisplayMetrics().widthPixels - DensityUtil.dip2px(context, 50.0F)) / 4;
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        public Button btnKey;

        VideoHolder(View itemView) {
            super(itemView);
            btnKey = itemView.findViewById(R.id.btn_key_name);
        }
    }

    @Override
    public int getItemCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    /**
     * 设置数据
     */
    public void setData(List<Object> list, boolean isAcMode) {
        // Whichever branch runs, the field ends up referencing the caller's list itself, so later
        // changes to that list appear here after a notify call.
        if (mDataList != null && mDataList != list) {
            mDataList.clear();
        } else {
            mDataList = new ArrayList<>();
        }
        mIsAcMode = isAcMode;
        mDataList = list;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull VideoHolder holder, final int position) {
        if (mDataList == null || mDataList.size() == 0) {
            return;
        }
        try {
            // A new Gson is built on every bind; the JSON round trip lets any element whose fields
            // match the bean be read as that bean.
            Gson gson = new Gson();
            String json = gson.toJson(mDataList.get(position));
            if (mIsAcMode) {
                IRRemoteMatchBean.DataBean.ACKeysBean keysBean = gson.fromJson(json, IRRemoteMatchBean.DataBean.ACKeysBean.class);
                String ackey = keysBean.getAc_key();
                // power_on and power_off get fixed labels, and the prefixes M0_ to M4_ map to mode
                // labels. Any other key is shown as it is. A null ac_key throws, the exception is
                // caught below, and the button is labelled "unknown".
                if (ackey.equals("power_on")) {
                    holder.btnKey.setText("开");
                } else if (ackey.equals("power_off")) {
                    holder.btnKey.setText("关");
                } else if (ackey.startsWith("M0_")) {
                    holder.btnKey.setText("制冷");
                } else if (ackey.startsWith("M1_")) {
                    holder.btnKey.setText("制热");
                } else if (ackey.startsWith("M2_")) {
                    holder.btnKey.setText("制动");
                } else if (ackey.startsWith("M3_")) {
                    holder.btnKey.setText("送风");
                } else if (ackey.startsWith("M4_")) {
                    holder.btnKey.setText("除湿");
                } else {
                    holder.btnKey.setText(ackey);
                }
            } else {
                // The label falls back from display_name to name, then to "unknown" when both are
                // null or empty.
                IRRemoteMatchBean.DataBean.KeysBean keysBean = gson.fromJson(json, IRRemoteMatchBean.DataBean.KeysBean.class);
                String displayName = keysBean.getDisplay_name();
                if (displayName != null && !TextUtils.isEmpty(displayName)) {
                    holder.btnKey.setText(displayName);
                } else {
                    String name = keysBean.getName();
                    if (name != null && !TextUtils.isEmpty(name)) {
                        holder.btnKey.setText(name);
                    } else {
                        holder.btnKey.setText("unknown");
                    }
                }
            }
        } catch (Exception e) {
            // Conversion errors are printed and the label reset, and the click listener is still attached.
            e.printStackTrace();
            holder.btnKey.setText("unknown");
        }
        holder.itemView.setTag(position);
        holder.btnKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, not bind time, so the reported index follows moves since
                // binding; it is RecyclerView.NO_POSITION (-1) if the holder no longer maps to an
                // item.
                int adapterPosition = holder.getAdapterPosition();
                ByLog.d(TAG, "onClick  adapterPosition:" + adapterPosition);
                try {
                    if (mOnClickItemListener != null) {
                        // Listener exceptions are printed and swallowed.
                        mOnClickItemListener.onItemClick(adapterPosition);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates the device item layout and forces its width to mItemWidth.
        View view = LayoutInflater.from(context).inflate(R.layout.remote_device_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = mItemWidth;
        return new VideoHolder(view);
    }
}
