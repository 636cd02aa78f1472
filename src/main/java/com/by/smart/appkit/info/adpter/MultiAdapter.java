/*
 * Backs a RecyclerView with a keyed map of DeviceItemBean entries. Positions are turned into keys
 * through a second map, which setData fills with each key's index in iteration order. The view
 * type is the factory's layout id, so one id picks both the layout to inflate and the holder
 * class. Binding attaches the change listener, or, while the adapter counts the device as offline,
 * gives most items a click handler that only shows a toast. setData must run before updateOneItem.
 */
package com.by.smart.appkit.info.adpter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.OnDeviceInfoChangeListener;
import com.by.smart.appkit.info.adpter.viewholders.AbstractViewHolder;
import com.by.smart.appkit.info.adpter.viewholders.InfoViewHolderTypeEnum;
import com.by.smart.appkit.info.entities.DeviceItemBean;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class MultiAdapter extends RecyclerView.Adapter<AbstractViewHolder> {
    private static final String TAG = "MultiAdapter";

    /**
     * Keyed items shown in iteration order; this is the caller's own map, so the index map
     * reflects it only as of the last setData.
     */
    private LinkedHashMap<String, DeviceItemBean> mItemMap;
    /**
     * Key to adapter position, rebuilt by setData; for example keys a, b, c map to 0, 1, 2.
     */
    private LinkedHashMap<String, Integer> mIndexMap;
    /**
     * Set only in the constructor; onBindViewHolder reads it to decide which items get the change
     * listener.
     */
    private boolean mIsDeviceOnline;

    private TypeFactory typeFactory;
    private OnDeviceInfoChangeListener mListener;

    @Override
    public int getItemCount() {
        return mItemMap == null ? 0 : mItemMap.size();
    }

    public MultiAdapter(OnDeviceInfoChangeListener listener, boolean isOnline) {
        ByLog.d(TAG, "MultiAdapter");
        typeFactory = new TypeFactoryForList();
        mListener = listener;
        mIsDeviceOnline = isOnline;
        mIndexMap = new LinkedHashMap<>();
    }

    /**
     * Reverse lookup by a linear scan of the index map, so each call costs O(n); it returns null
     * when no key holds that position.
     */
    private String getKeyValue(int nPosition) {
        String keyValue = null;

        for (Map.Entry<String, Integer> entry : mIndexMap.entrySet()) {
            if (entry.getValue() == nPosition) {
                keyValue = entry.getKey();
                break;
            }
        }

        return keyValue;
    }

    @Override
    public int getItemViewType(int position) {
        int type;

        String keyValue = getKeyValue(position);

        // A missing key falls back to the invalid-item layout instead of throwing, so the list
        // still renders.
        if (keyValue != null && mItemMap.containsKey(keyValue)) {
            DeviceItemBean deviceItemBean = mItemMap.get(keyValue);
            type = deviceItemBean.type(typeFactory);
        } else {
            ByLog.d(TAG, "getItemViewType not found keyValue:" + keyValue);
            type = typeFactory.type(InfoViewHolderTypeEnum.InvalidViewHolder);
        }

        return type;
    }

    /**
     * itemMap must not be null because the loop reads it; positions follow its iteration order,
     * starting at 0.
     */
    public void setData(LinkedHashMap<String, DeviceItemBean> itemMap) {
        mItemMap = itemMap;
        int i = 0;
        // Clearing first drops keys removed since the previous call, so no stale key keeps a
        // position.
        mIndexMap.clear();
        for (Map.Entry<String, DeviceItemBean> entry : mItemMap.entrySet()) {
            String key = entry.getKey();
            mIndexMap.put(key, i++);
        }

        notifyDataSetChanged();
    }

    public void updateOneItem(String changeKeyValue) {
        ByLog.d(TAG, "updateOneItem");

        // Keys unknown to either map are ignored, and a call before setData fails because mItemMap
        // is still null; after keys a, b, c, updateOneItem("b") redraws position 1.
        if (mItemMap.containsKey(changeKeyValue) && mIndexMap.containsKey(changeKeyValue)) {
            int nIndex = mIndexMap.get(changeKeyValue);
            notifyItemChanged(nIndex);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull AbstractViewHolder holder, int position) {
        // Guards against a bind before setData; mIndexMap itself is created in the constructor.
        if (null == mItemMap || null == mIndexMap) {
            return;
        }

        String keyValue = getKeyValue(position);
        if (keyValue == null || !mItemMap.containsKey(keyValue)) {
            ByLog.d(TAG, "onBindViewHolder not found keyValue:" + keyValue);
            return;
        }
        final DeviceItemBean item = mItemMap.get(keyValue);

        holder.bind(item);

        // Online, every item gets the listener; offline, only the exceptions below keep it and the
        // rest get a click handler that just shows a toast.
        if (mIsDeviceOnline) {
            holder.addOnCheckedChangeListener(mListener);
        } else {
            // Some items stay usable while the device is offline
            String propName = item.getProp();
            // Offline exceptions are exact string matches on two different fields: getProp for
            // check_version, getPropName for the other two.
            if (propName != null && propName.equals("check_version")) {
                holder.addOnCheckedChangeListener(mListener);
            } else {
                String reset = item.getPropName();
                if (reset != null && (reset.equals("BleReset")
                        || reset.equals("QueryZkp4Did"))) {
                    holder.addOnCheckedChangeListener(mListener);
                } else {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyToastUtils.showToast("设备离线，无法进行操作！");
                        }
                    });
                }
            }
        }
    }

    @NonNull
    @Override
    public AbstractViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // viewType is a layout id from TypeFactoryForList.type, so it is inflated directly and the
        // same id then selects the holder class.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
        return typeFactory.createViewHolder(itemView, viewType);
    }
}
