/*
 * Shows a list of strings in a popup that slides up from the bottom, with a separate cancel view.
 * The constructor inflates the layout and connects the RecyclerView to the inner adapter, and
 * setData passes the list on to that adapter. The adapter's row click handlers read
 * mOnItemClickListener at tap time, so the listener can be set before or after setData. A row tap
 * only reports the row's position; the popup stays open until the caller dismisses it.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

/**
 * Bottom list of commands. A row tap reports its position at once; the caller dismisses. The
 * cancel row only dismisses.
 */
public class MultiSelectOnePopup extends BasePopupWindow {

    /**
     * The adapter is a non-static inner class, so its click handlers read this popup's current
     * listener directly.
     */
    private final MultiSelectAdapter mAdapter;
    /**
     * Stays null until setOnItemClickListener is called; row taps are ignored while it is null.
     */
    private ByOnItemClickListener mOnItemClickListener;

    public MultiSelectOnePopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.multi_select_one_popup));
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_multi_select_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        mAdapter = new MultiSelectAdapter(context);
        recyclerView.setAdapter(mAdapter);
        findViewById(R.id.tv_multi_select_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // A tap outside the content closes the popup.
        setOutSideDismiss(true);
        setFitSize(true);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public void setData(List<String> data) {
        mAdapter.setData(data);
    }

    private class MultiSelectAdapter extends RecyclerView.Adapter<MultiSelectAdapter.ItemHolder> {
        private final LayoutInflater mInflater;
        private List<String> mData;

        MultiSelectAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Keeps the caller's list by reference. Later edits the caller makes to it only show after
         * another notify, and notifyDataSetChanged rebinds every visible row.
         */
        void setData(List<String> data) {
            mData = data;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            // Before setData, or with a null list, the list shows no rows.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView adds the row view itself.
            return new ItemHolder(mInflater.inflate(R.layout.multi_select_one_item, parent, false));
        }

        @Override
        public void onBindViewHolder(final ItemHolder holder, int position) {
            holder.mTextView.setText(mData.get(position));
            // A fresh listener is set on every bind, replacing the one left on a reused row view.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured at bind time,
                    // because the captured value can be stale after list changes. NO_POSITION,
                    // meaning the row is being removed or is not yet laid out again, is ignored.
                    int pos = holder.getAdapterPosition();
                    if (mOnItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                        mOnItemClickListener.onItemClick(v, pos);
                    }
                }
            });
        }

        class ItemHolder extends RecyclerView.ViewHolder {
            final TextView mTextView;

            ItemHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.tv_multi_select_item);
            }
        }
    }
}
