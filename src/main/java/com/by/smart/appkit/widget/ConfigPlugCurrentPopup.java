/*
 * Shows a popup that slides up from the bottom, lists the entries passed to setData and lets the
 * user pick one. The inner adapter draws each row and keeps its own highlighted index. When a row
 * is tapped, the adapter redraws every row and reports the index to the popup, which stores it in
 * mSelectedPosition. The confirm button hands that stored index to the listener set with
 * setOnItemClickListener, while the close icon only dismisses. The popup and the adapter each keep
 * their own copy of the selected index, so setData sets both.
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
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class ConfigPlugCurrentPopup extends BasePopupWindow {

    /**
     * Index reported on confirm. It is set by setData and updated by each row tap through the
     * adapter's listener, separately from the adapter's own highlighted index.
     */
    private int mSelectedPosition;
    private ByOnClickListener mOnClickListener;
    private ImageView mIvClose;
    private Button mBtnConfirm;
    private RecyclerView mRecyclerView;
    private SelectCurrentAdapter mAdapter;
    private static final String TAG = "ConfigPlugCurrentPopup";
    /**
     * Receives confirm clicks with the chosen index; while null, confirm does nothing.
     */
    private ByOnItemClickListener mOnItemClickListener;

    public ConfigPlugCurrentPopup(Context context){
        super(context);
        setContentView(createPopupById(R.layout.plug_current_popup));
        initData(context);
    }

    /**
     * Looks up views in the inflated layout, so it must run after setContentView. It then attaches
     * a vertical list with an empty adapter, which shows zero rows until setData supplies a list.
     */
    private void initData(Context context) {
        mIvClose = (ImageView) this.findViewById(R.id.iv_close_popup);
        mBtnConfirm = (Button) this.findViewById(R.id.btn_confirm);
        mRecyclerView = (RecyclerView) this.findViewById(R.id.rv_current_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SelectCurrentAdapter(context);
        mRecyclerView.setAdapter(mAdapter);

        // Outside touches are not passed to the views behind; instead they dismiss the popup.
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);
        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Runs the onDismiss hook before starting the animated dismiss.
                ConfigPlugCurrentPopup.this.onDismiss();
                ConfigPlugCurrentPopup.this.dismiss(true);
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the popup; the listener receives the button view and
                // the last selected index and decides what happens next.
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, mSelectedPosition);
                }
            }
        });

        // Registered before any data is bound, which matters because the adapter attaches row
        // click handlers only while its listener is non-null.
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mSelectedPosition = position;
            }
        });
    }

    /**
     * Slides out toward the bottom, mirroring the show animation, which slides in from the bottom.
     */
    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }
    /**
     * Drops the confirm listener so later confirm taps are ignored.
     */
    public void removeOnItemClickListener(){
        mOnItemClickListener = null;
    }
    /**
     * Pass the list and the index to highlight first. For example, three entries with position 1
     * mark the second row, and confirm reports 1 until another row is tapped. A position outside
     * the list marks no row but is still reported.
     */
    public void setData(List<DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean> data,int position){
        mAdapter.setData(data,position);
        mSelectedPosition = position;
    }
    public void setOnBtnClickListener(ByOnClickListener onClickListener){
        this.mOnClickListener = onClickListener;
    }
    public void setOnItemClickListener(ByOnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Each row shows an entry's name. The row whose index equals the adapter's mSelectedPosition
     * gets the highlight color and a visible check image; every other row is gray with the image
     * gone.
     */
    public class SelectCurrentAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private Context mContext;
        private List<DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean> mData;
        private int mSelectedPosition;
        private ByOnItemClickListener mOnItemClickListener;

        public SelectCurrentAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }

        public int getItemCount() {
            // A null list, as before setData is called, shows zero rows.
            return mData == null ? 0 : mData.size();
        }

        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            SelectCurrentAdapter.SelectCurrentViewHolder viewHolder = (SelectCurrentAdapter.SelectCurrentViewHolder) holder;
            DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean data = mData.get(position);
            viewHolder.mTextView.setText(data.getName());
            if (position == mSelectedPosition) {
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext,R.color.sample_deploy));
                viewHolder.mImageView.setVisibility(View.VISIBLE);
            }else {
                viewHolder.mTextView.setTextColor(ContextCompat.getColor(mContext,R.color.gray));
                viewHolder.mImageView.setVisibility(View.GONE);
            }
            // A row bound while no listener is set gets no click handler and stays untappable
            // until it is rebound.
            if (mOnItemClickListener != null){

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Moves the highlight to the position captured at bind time and redraws
                        // every row so the old row loses its mark. Only then is the tap forwarded
                        // to the popup.
                        if (mOnItemClickListener != null) {
                            mSelectedPosition = position;
                            SelectCurrentAdapter.this.notifyDataSetChanged();
                            ByLog.d("SelectCurrentAdapter","onClick  position:"+position);
                            mOnItemClickListener.onItemClick(holder.itemView, position);
                        }
                    }
                });
            }
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Every row inflates the same layout, so viewType is not consulted.
            View view = this.inflater.inflate(R.layout.select_house_type_item, parent, false);
            SelectCurrentAdapter.SelectCurrentViewHolder holder = new SelectCurrentAdapter.SelectCurrentViewHolder(view);
            return holder;
        }
        public void removeOnItemClickListener(){
            mOnItemClickListener = null;
        }
        /**
         * Keeps the given list reference and redraws all rows with the new highlight.
         */
        public void setData(List<DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean> data,int position){
            this.mData = data;
            this.mSelectedPosition = position;
            notifyDataSetChanged();
        }
        public void setOnItemClickListener(ByOnItemClickListener onItemClickListener){
            this.mOnItemClickListener = onItemClickListener;
        }


        /**
         * Holds the row's name text and selection image so binding needs no repeated view lookups.
         */
        class SelectCurrentViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;
            public ImageView mImageView;

            public SelectCurrentViewHolder(View view) {
                super(view);
                this.mTextView = (TextView) view.findViewById(R.id.tv_select_floor_item);
                this.mImageView = (ImageView) view.findViewById(R.id.iv_selected_item);

            }
        }
    }

}
