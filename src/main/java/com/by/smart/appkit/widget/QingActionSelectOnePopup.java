/*
 * Shows a popup that slides up from the bottom, with a title, a close icon, a confirm button and a
 * vertical list of strings from which one row can be picked. The caller fills the list with
 * setData and also passes the row to highlight first. A row tap makes the inner adapter recolor
 * the rows and report the position up to the popup, which keeps it in its own mSelectedPosition.
 * The confirm button hands that stored position to the listener set with setOnItemClickListener,
 * so the popup's and the adapter's selected positions must start equal, which setData ensures.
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

import androidx.annotation.NonNull;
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

/**
 * 通用单选弹窗
 */
public class QingActionSelectOnePopup extends BasePopupWindow {

    private static final String TAG = "ConfigPlugCurrentPopup";

    private RecyclerView mRecyclerView;

    private QingActionSelectAdapter mAdapter;

    private ImageView mIvClose;

    private Button mBtnConfirm;

    private String mTitle;

    private ByOnItemClickListener mOnItemClickListener;

    private ByOnClickListener mOnClickListener;

    /**
     * Stays -1 until setData or a row tap changes it; confirm passes it on as is, so the listener
     * may receive -1 when no row was chosen.
     */
    private int mSelectedPosition = -1;

    public QingActionSelectOnePopup(Context context,String title) {
        super(context);
        // The content view must be set before initData, whose findViewById calls look inside it;
        // mTitle is assigned before initData because initData reads it.
        setContentView(createPopupById(R.layout.common_select_popup));
        this.mTitle = title;
        initData(context);
    }

    private void initData(Context context) {
        TextView textView = findViewById(R.id.tv_select_title);
        textView.setText(mTitle);

        mIvClose = findViewById(R.id.iv_close_popup);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mRecyclerView = findViewById(R.id.rv_current_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mAdapter = new QingActionSelectAdapter(context);
        mRecyclerView.setAdapter(mAdapter);
        // Touches outside the popup do not reach the views below it, while a touch outside closes
        // it.
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);
        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Runs the onDismiss hook first, then dismiss(true) closes the popup with the
                // slide-to-bottom animation.
                onDismiss();
                dismiss(true);
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the stored position rather than asking the adapter, with the button as
                // the view argument.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view,mSelectedPosition);
                }
            }
        });
        // Registered before any setData, so every row bound afterwards gets a click handler; this
        // listener only copies the adapter's choice into the popup.
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mSelectedPosition = position;
            }
        });
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // Slides down on close, mirroring the slide up from the bottom on show.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.FROM_BOTTOM).toShow();
    }

    /**
     * Keeps its own selected index, separate from the popup's, and uses it to draw the highlight;
     * the popup learns of a change only through the item listener.
     */
    public class QingActionSelectAdapter extends RecyclerView.Adapter{

        private LayoutInflater inflater;

        private Context mContext;

        private List<String> mData;

        private ByOnItemClickListener mOnItemClickListener;

        private int mSelectedPosition;

        public QingActionSelectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public int getItemCount() {
            // A null list, as before the first setData, shows as empty instead of failing.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            CommonSelectViewHolder baseViewHolder = (CommonSelectViewHolder)holder;
            String item = mData.get(position);
            baseViewHolder.mTextView.setText(item);
            // Example: with mSelectedPosition 2, row 2 gets the sample_deploy color and a visible
            // check icon, and every other row is gray with the icon gone.
            if (position == mSelectedPosition) {
                baseViewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext,R.color.sample_deploy));
                baseViewHolder.mImageView.setVisibility(View.VISIBLE);
            } else {
                baseViewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
                baseViewHolder.mImageView.setVisibility(View.GONE);
            }
            // The handler is attached only if a listener exists at bind time; the inner check
            // covers rows bound earlier whose listener was removed later.
            if (mOnItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mOnItemClickListener != null) {
                            // Tapping row 4 while row 2 is selected stores 4 and rebinds all rows,
                            // so row 4 gains the highlight and row 2 loses it; the position used
                            // is the one captured at this bind.
                            mSelectedPosition = position;
                            notifyDataSetChanged();
                            ByLog.d("SelectCurrentAdapter", "onClick  position:" + position);
                            mOnItemClickListener.onItemClick(holder.itemView, position);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = inflater.inflate(R.layout.select_house_type_item, parent, false);
            CommonSelectViewHolder viewHolder = new CommonSelectViewHolder(inflate);
            return viewHolder;
        }

        public void removeOnItemClickListener() {
            mOnItemClickListener = null;
        }

        /**
         * selectedPosition marks the row highlighted at first; -1 or any index outside the list
         * highlights none.
         */
        public void setData(List<String> data,int selectedPosition) {
            this.mData = data;
            this.mSelectedPosition = selectedPosition;
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ByOnItemClickListener onItemClickListener) {
            this.mOnItemClickListener = onItemClickListener;
        }

        class CommonSelectViewHolder extends RecyclerView.ViewHolder{

            public TextView mTextView;

            public ImageView mImageView;

            public CommonSelectViewHolder(@NonNull View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.tv_select_floor_item);
                mImageView = itemView.findViewById(R.id.iv_selected_item);
            }
        }

    }

    /**
     * Clears only the confirm callback; row taps still update the stored position.
     */
    public void removeOnItemClickListener() {
        this.mOnItemClickListener = null;
    }

    /**
     * Sets both selected positions to the same value, so confirm reports the highlighted row even
     * if the user taps none.
     */
    public void setData(List<String> data,int selectedPosition) {
        mSelectedPosition = selectedPosition;
        mAdapter.setData(data,selectedPosition);
    }

    public void setOnBtnClickListener(ByOnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
