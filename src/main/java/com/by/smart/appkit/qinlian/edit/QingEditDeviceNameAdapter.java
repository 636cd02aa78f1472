/*
 * Shows one row per key alias: the title "L<id>按键", an editable name capped at 6 characters, and
 * the relay name or a dash. Typing is debounced. Each change cancels the pending delayRun, records
 * the text and row in shared fields, and reposts delayRun for 500 ms, so the listener gets one
 * call with the latest text. The clear icon empties the field and reports right away. Each holder
 * keeps its watcher so a rebind can remove it before setting new text.
 */
package com.by.smart.appkit.qinlian.edit;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnEditClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.List;

/**
 * description : 编辑按键名称列表
 */

public class QingEditDeviceNameAdapter extends RecyclerView.Adapter<QingEditDeviceNameAdapter.ViewHolder> {
    private static final String TAG = "QingEditDeviceNameAdapter";

    // 按键列表
    private List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.DeviceAliasArrBean> mItemList;

    private ByOnEditClickListener mListener;

    /**
     * One text/position pair for all rows, filled by whichever row's watcher ran last and read by
     * delayRun.
     */
    private String mEditedText;
    private int mEditedPosition;

    /**
     * Created with the adapter in the activity's onCreate, so delayed runs happen on that thread's
     * looper.
     */
    private Handler handler = new Handler();

    public QingEditDeviceNameAdapter(Context context) {
        ByLog.d(TAG, "QingEditDeviceNameAdapter");
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return mItemList == null ? 0 : mItemList.size();
    }

    public void setData(List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.DeviceAliasArrBean> list) {
        mItemList = list;
        notifyDataSetChanged();
    }

    public void setItemClickListener(ByOnEditClickListener listener) {
        mListener = listener;
    }

    /**
     * 刷新RecyclerView中某个item
     * @param position
     */
    public void updateOneItem(int position) {
        ByLog.d(TAG, "updateOneItem");
        notifyItemChanged(position);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (mItemList == null){
            return ;
        }
        // The old watcher must be removed before setText below. Otherwise filling a recycled
        // holder would fire the previous row's watcher and report the bound text as an edit at the
        // old position.
        if (holder.keyNameWatcher != null) {
            holder.tvKeyName.removeTextChangedListener(holder.keyNameWatcher);
        }
        final GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.DeviceAliasArrBean item = mItemList.get(position);
        holder.tvTotalName.setText("L" + item.getId() + "按键");
        if (item.getKey_name() != null) {
            holder.tvKeyName.setText(item.getKey_name());
            // Puts the cursor after the existing name.
            holder.tvKeyName.setSelection(item.getKey_name().length());
        } else {
            holder.tvKeyName.setText("");
        }

        if (item.getRelay_name() != null) {
            holder.tvRelayName.setText(item.getRelay_name());
        } else {
            // A dash is shown as a placeholder when the item has no relay name.
            holder.tvRelayName.setText("——");
        }

        holder.keyNameWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (delayRun!=null) {
                    //每次editText有变化的时候，则移除上次未执行的runnable，使其不往下走
                    handler.removeCallbacks(delayRun);
                }
                String txt = s.toString();
                // Example: typing "1234567" shows the toast and cuts the text to "123456". setText
                // re-enters this watcher with 6 characters, which passes the check, and
                // setSelection keeps the cursor at the end.
                if (txt.length() > 6) {
                    MyToastUtils.showToast("仅支持6位数");
                    txt = txt.substring(0, 6);
                    holder.tvKeyName.setText(txt);
                    holder.tvKeyName.setSelection(txt.length());
                }

                mEditedText = txt;
                // position is the row index captured when this watcher was bound.
                mEditedPosition = position;
                //将runnable放入handler中延时500ms再执行，该runnable中代码只在500ms后调用一次，所以可以执行update的回调
                handler.postDelayed(delayRun, 500);
            }
        };
        holder.tvKeyName.addTextChangedListener(holder.keyNameWatcher);

        holder.ivCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setText("") fires this row's watcher first, which sets mEditedPosition to this
                // row and schedules delayRun. The immediate callback below therefore targets this
                // row, and the debounced call repeats it 500 ms later.
                holder.tvKeyName.setText("");
                mEditedText = "";
                if (mListener != null) {
                    mListener.onItemClick(mEditedText, mEditedPosition);
                }
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_edit_device_name_item, parent, false);
        return new ViewHolder(v);
    }

    // 延时回调编辑结果
    private Runnable delayRun = new Runnable() {
        @Override
        public void run() {
            if (mListener != null) {
                mListener.onItemClick(mEditedText, mEditedPosition);
            }
        }
    };

    /**
     * 通过ButterKnife为组件绑定控件等
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tv_key_name_tip)
        TextView tvTotalName;
        @BindView(R.id.tv_device_key_name)
        EditText tvKeyName;
        @BindView(R.id.iv_cancel_icon)
        ImageView ivCancel;

        @BindView(R.id.tv_device_relay_name)
        TextView tvRelayName;

        /**
         * Kept so the next onBindViewHolder can detach it before rebinding.
         */
        TextWatcher keyNameWatcher;

        public ViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
