/*
 * Backs a RecyclerView of editable IP rows, held as strings in a single list. Each row's EditText
 * writes every change back into the list through its own text watcher, whose index is refreshed on
 * each bind. A delete icon removes its row. addItem appends an empty row and marks the next bound
 * row to take focus. Other binds show a valid or invalid background. isAllValid redraws all rows
 * and reports whether every entry is a valid IPv4 address.
 */
package com.by.smart.appkit.transfer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class DisableIpAdapter extends RecyclerView.Adapter<DisableIpAdapter.VideoHolder> {
    private static final java.lang.String TAG = "DisableIpAdapter";
    protected Context mContext;
    private List<String> mItemList;
    /**
     * Set by addItem and cleared by the first bind after it. Every other change also clears it, so
     * a later rebind does not take focus again.
     */
    private boolean mIsAdded = false;
    /**
     * Holds 16dp of horizontal padding in pixels, applied again after each background change.
     */
    private int paddingConst;

    public DisableIpAdapter(Context context) {
        mContext = context;

        paddingConst = DensityUtil.dip2px(context, 16F);
    }

    private boolean isValidIPAddress(String masterIp) {
        if (masterIp == null || masterIp.isEmpty()) {
            return false;
        }

        String ipAddressRegex = "^([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}$";
        return Pattern.matches(ipAddressRegex, masterIp);
    }

    public void addItem() {
        if (mItemList == null) {
            mItemList = new ArrayList();
        }
        mIsAdded = true;
        mItemList.add("");
        notifyItemInserted(mItemList.size() - 1);
    }

    @Override
    public int getItemCount() {
        return mItemList == null ? 0 : mItemList.size();
    }

    public boolean isAllValid() {
        ByLog.d(TAG, "");
        // Clears the focus flag and rebinds every row so each shows its valid or invalid
        // background. An empty list returns true.
        mIsAdded = false;
        notifyDataSetChanged();
        for (String ip : mItemList) {
            if (!isValidIPAddress(ip)) {
                return false;
            }
        }
        return true;
    }

    public void removeItem(int position) {
        mIsAdded = false;
        mItemList.remove(position);
        this.notifyItemRemoved(position);
        // Rows after the removed one move down by one, so they are rebound to give their watchers
        // the new indices. Removing index 1 of 4 leaves 3 rows, and indices 1 and 2 are rebound.
        this.notifyItemRangeChanged(position, mItemList.size() - position);
    }

    public void setData(List<String> avoidIpList) {
        if (mItemList == null) {
            mItemList = new ArrayList<>();
        }
        mIsAdded = false;
        // Keeps the caller's list itself, so row edits are written straight into that list.
        mItemList = avoidIpList;
        notifyDataSetChanged();
    }

    /**
     * The watcher's index is set before the text because setText fires onTextChanged. In the other
     * order, a recycled holder would overwrite the entry it showed last.
     */
    @Override
    public void onBindViewHolder(@NonNull VideoHolder viewHolder, final int position) {
        ByLog.d(TAG, "onBindViewHolder position:" + position);

        // Skips positions outside the list instead of reading past its end.
        if (mItemList == null || mItemList.size() <= position || position < 0) {
            return;
        }

        ((VideoHolder) viewHolder).myCustomEditTextListener.updatePosition(((VideoHolder) viewHolder).getBindingAdapterPosition());
        ((VideoHolder) viewHolder).etDisableIp.setText(mItemList.get(((VideoHolder) viewHolder).getBindingAdapterPosition()));

        ((VideoHolder) viewHolder).ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The logged position was captured at bind time and can be stale after earlier
                // removals.
                ByLog.e(TAG, "delete onClick position:" + position);
                try {
                    // Hides the keyboard before the row goes away. Any exception from hiding or
                    // removing is only printed. The row's position is read now: a row already
                    // removed, still fading out, has none and removes nothing.
                    InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(((VideoHolder) viewHolder).ivDelete.getWindowToken(), 0);
                    int current = ((VideoHolder) viewHolder).getBindingAdapterPosition();
                    if (current != RecyclerView.NO_POSITION) {
                        removeItem(current);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // After addItem, opens the keyboard and focuses this row, then clears the flag so only one
        // row is focused.
        if (mIsAdded) {
            InputMethodManager inputManager = (InputMethodManager) ((VideoHolder) viewHolder).etDisableIp.getContext().
                    getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            ((VideoHolder) viewHolder).etDisableIp.requestFocus();
            mIsAdded = false;
        } else {
            // Empty or invalid entries get the warning background. Padding is set afterwards
            // because setting a background resource can replace the view's padding with the
            // drawable's.
            if (isValidIPAddress(mItemList.get(position))) {
                ((VideoHolder) viewHolder).etDisableIp.setBackgroundResource(R.drawable.btn_remote_by);
            } else {
                ((VideoHolder) viewHolder).etDisableIp.setBackgroundResource(R.drawable.invalid_ip_tip);
            }

            ((VideoHolder) viewHolder).etDisableIp.setPadding(paddingConst, 0, paddingConst, 0);
        }
    }

    @NonNull
    @Override
    public VideoHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each holder gets its own new watcher, so no watcher is shared between rows.
        View layout = LayoutInflater.from(mContext).inflate(R.layout.transfer_avoid_item, viewGroup, false);
        return new VideoHolder(layout, new MyCustomEditTextListener());
    }

    /**
     * The watcher is attached once, when the holder is created. Only its index changes as the
     * holder is recycled.
     */
    class VideoHolder extends RecyclerView.ViewHolder {
        public EditText etDisableIp;
        public ImageView ivDelete;
        public MyCustomEditTextListener myCustomEditTextListener;

        public VideoHolder(@NonNull View v, MyCustomEditTextListener myCustomEditTextListener) {
            super(v);
            etDisableIp = (EditText) v.findViewById(R.id.et_disable_ip);
            ivDelete = (ImageView) v.findViewById(R.id.iv_red_delete_icon);
            this.myCustomEditTextListener = myCustomEditTextListener;
            etDisableIp.addTextChangedListener(myCustomEditTextListener);
        }
    }

    private class MyCustomEditTextListener implements TextWatcher {
        /**
         * The list index this watcher writes to, set on each bind and 0 until then.
         */
        private int position;

        @Override
        public void afterTextChanged(Editable editable) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Replaces the whole entry with the field's current text on every change.
            mItemList.set(position, s.toString());
        }

        public void updatePosition(int position) {
            this.position = position;
        }
    }
}
