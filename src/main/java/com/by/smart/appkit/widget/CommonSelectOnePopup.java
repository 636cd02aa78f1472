/*
 * Shows a popup that slides up from the bottom and offers a single choice among strings, with a
 * title, a close icon and a confirm button. The selection is kept twice. The adapter's index
 * drives row highlighting, and the popup's index is what confirm reports. setData sets both to the
 * default, and the adapter's row-click listener copies each tap into the popup's field. Confirm
 * does not close the popup, so the caller decides when to dismiss it. The close icon dismisses and
 * then notifies the close listener.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class CommonSelectOnePopup extends BasePopupWindow {

    private static final String TAG = "ConfigPlugCurrentPopup";

    private ImageView mIvClose;
    private Button mBtnConfirm;
    private RecyclerView mRecyclerView;
    private CommonSelectAdapter mAdapter;
    private ByOnItemClickListener mOnItemClickListener;
    private ByOnClickListener mOnCloseListener;

    /**
     * This is the position that confirm reports. It is 0 until setData runs, and after that it
     * follows row taps.
     */
    private int mSelectedPosition;

    public CommonSelectOnePopup(Context context, String title) {
        super(context);
        setContentView(createPopupById(R.layout.common_select_popup));
        initData(context, title);
    }

    private void initData(Context context, String title ) {
        TextView tvSelectTitle = (TextView) findViewById(R.id.tv_select_title);
        tvSelectTitle.setText(title);
        mIvClose = (ImageView) findViewById(R.id.iv_close_popup);
        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_current_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CommonSelectAdapter(context);
        mRecyclerView.setAdapter(mAdapter);

        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);

        // initEvent gives the adapter its listener here, before any data exists, so every row
        // bound later gets a click handler.
        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onDismiss();
                dismiss(true);
                if (mOnCloseListener != null) {
                    mOnCloseListener.onClick(v);
                }
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirm passes the confirm button as the view, not a row, along with the current
                // selection. Without a listener the tap does nothing.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mSelectedPosition);
                }
            }
        });

        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // This only mirrors the adapter's choice; the adapter has already redrawn the
                // highlight itself.
                mSelectedPosition = position;
            }
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }

    /**
     * This clears only the popup-level listener, so confirm becomes a no-op. Row taps still move
     * the highlight.
     */
    public void removeOnItemClickListener() {
        mOnItemClickListener = null;
    }

    public void setOnItemClickListener(ByOnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setCloseClickListener(ByOnClickListener listener) {
        mOnCloseListener = listener;
    }

    /**
     * The list is held by reference, and defaultPosition is not range-checked. For example,
     * setData(threeItems, -1) highlights no row, and confirm would report -1 until a row is
     * tapped.
     */
    public void setData(List<String> data, int defaultPosition) {
        mAdapter.setData(data, defaultPosition);
        mSelectedPosition = defaultPosition;
    }

    /**
     * This inner adapter shows each string as a row and marks the row at its own
     * mSelectedPosition.
     */
    public class CommonSelectAdapter extends RecyclerView.Adapter {

        private Context mContext;
        private List<String> mData;
        private LayoutInflater inflater;
        private ByOnItemClickListener mOnItemClickListener;
        private int mSelectedPosition;

        public CommonSelectAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getItemCount() {
            // Null data yields zero rows, so nothing is bound before setData.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            CommonSelectViewHolder viewHolder = (CommonSelectViewHolder) holder;

            String dev = mData.get(position);
            viewHolder.mTextView.setText(dev);
            // Both branches set color and visibility because row views are recycled. A row reused
            // from a selected position would otherwise keep its check mark.
            if (position == mSelectedPosition) {
                viewHolder.mTextView
                        .setTextColor(ContextCompat.getColor(mContext, R.color.sample_deploy));
                viewHolder.mImageView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.mTextView
                        .setTextColor(ContextCompat.getColor(mContext, R.color.gray));
                viewHolder.mImageView.setVisibility(View.GONE);
            }

            // The handler captures the position at bind time. notifyDataSetChanged rebinds the
            // visible rows, which refreshes that captured value.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // Suppose row 2 is selected and row 0 is tapped. The index becomes 0,
                            // and the full rebind turns row 2 gray without its check mark and
                            // highlights row 0. Then the listener receives 0.
                            mSelectedPosition = position;
                            notifyDataSetChanged();
                            ByLog.d("SelectCurrentAdapter", "onClick  position:" + position);
                            mOnItemClickListener.onItemClick(holder.itemView, position);
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the row itself. The parent is
            // still passed so the row's layout params are resolved.
            View view = inflater.inflate(R.layout.select_house_type_item, parent, false);
            CommonSelectViewHolder holder = new CommonSelectViewHolder(view);
            return holder;
        }

        /**
         * Rows already bound keep their handler, but its inner null check makes them do nothing.
         * Rows bound later get no handler.
         */
        public void removeOnItemClickListener() {
            mOnItemClickListener = null;
        }

        /**
         * The selection is reset together with the data, and a full redraw applies both.
         */
        public void setData(List<String> data, int defaultPosition) {
            this.mData = data;
            mSelectedPosition = defaultPosition;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ByOnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        /**
         * Holds the row's text view and its selected-mark image, looked up once per inflated row.
         */
        class CommonSelectViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public ImageView mImageView;

            public CommonSelectViewHolder(View itemView) {
                super(itemView);
                mTextView = (TextView) itemView.findViewById(R.id.tv_select_floor_item);
                mImageView = (ImageView) itemView.findViewById(R.id.iv_selected_item);
            }
        }
    }
}
