/*
 * Shows a popup that slides up from the bottom for choosing one scene from a list, with a header
 * row above the scene rows. The choice is reported only when the confirm button is pressed. The
 * inner CommonSelectAdapter turns the scene list into display rows: a header at row 0, then one
 * row for each non-null scene, with a check mark drawn on the selected row. A row tap updates the
 * adapter's row-based selection and passes the popup the row minus one, which the popup keeps in
 * mSelectedPosition. The confirm button then forwards that stored value to the caller's item
 * listener, and neither a row tap nor confirm closes the popup.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.XiaomiSceneTempListBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.TranslationConfig;

public class SelectXiaomiScenePopup extends BasePopupWindow {
    private static final String TAG = "ConfigPlugCurrentPopup";

    private ImageView mIvClose;
    private RecyclerView mRecyclerView;
    private Button mBtnConfirm;

    private CommonSelectAdapter mAdapter;
    private ByOnItemClickListener mOnItemClickListener;
    private ByOnClickListener mOnClickListener;

    /**
     * setData stores the row position passed in minus one for the header. After a row tap it holds
     * the data index the adapter reports, which is the row position minus one for the header.
     */
    private int mSelectedPosition;

    public SelectXiaomiScenePopup(Context context, String title) {
        super(context);
        setContentView(createPopupById(R.layout.common_select_popup));
        initData(context, title);
    }

    private void initData(Context context, String title) {
        TextView tvSelectTitle = findViewById(R.id.tv_select_title);
        // The title supplied by the caller is shown above the list.
        tvSelectTitle.setText(title);
        mIvClose = findViewById(R.id.iv_close_popup);
        mBtnConfirm = findViewById(R.id.btn_confirm);
        mRecyclerView = findViewById(R.id.rv_current_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new CommonSelectAdapter(context);
        mRecyclerView.setAdapter(mAdapter);

        // Outside taps dismiss the popup instead of reaching the views behind it.
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);
        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
                dismiss(true);
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm sends the stored index as the position and the button as the view. If no
                // row has been tapped, it sends the value that setData derived.
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(v, mSelectedPosition);
                }
            }
        });

        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A row tap only records the choice; the caller hears nothing until confirm is
                // pressed.
                mSelectedPosition = position;
            }
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return razerdp.util.animation.AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return razerdp.util.animation.AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }

    public void removeOnItemClickListener() {
        this.mOnItemClickListener = null;
    }

    /**
     * selectedPosition is a row position that counts the header as row 0. With three scenes,
     * passing 2 checks the second scene and stores 1. Passing 0 checks nothing, because row 0 is
     * the header, and confirm would then send -1.
     */
    public void setData(List<XiaomiSceneTempListBean.DataBean> data, int selectedPosition) {
        mAdapter.setData(data, selectedPosition);
        mSelectedPosition = selectedPosition - 1;
    }

    public void setOnBtnClickListener(ByOnClickListener listener) {
        this.mOnClickListener = listener;
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Each entry in the adapter's display list is either the header (type 0) or a scene row that
     * holds its bean and its index counted from 1.
     */
    private static class RowItem {
        int type;            // 0 主表头 1 设备行
        XiaomiSceneTempListBean.DataBean deviceBean;
        int deviceIndex;     // 从1开始，对应列表中第几个设备

        static RowItem createMainHeader() {
            RowItem item = new RowItem();
            item.type = 0;
            return item;
        }
        static RowItem createDeviceItem(XiaomiSceneTempListBean.DataBean bean, int deviceIndex) {
            RowItem item = new RowItem();
            item.type = 1;
            item.deviceBean = bean;
            item.deviceIndex = deviceIndex;
            return item;
        }
    }

    /**
     * The adapter keeps two lists: mData as supplied, and mDisplayRows built from it. Item counts,
     * view types and binding all read mDisplayRows, so it must be rebuilt whenever mData changes.
     */
    public class CommonSelectAdapter extends RecyclerView.Adapter {
        private Context mContext;
        private LayoutInflater inflater;
        private List<XiaomiSceneTempListBean.DataBean> mData;
        /**
         * This is the row position of the checked row, counting the header at 0. The popup's field
         * of the same name holds one less.
         */
        private int mSelectedPosition;
        private ByOnItemClickListener mOnItemClickListener;

        private final List<RowItem> mDisplayRows = new ArrayList<>();

        public CommonSelectAdapter(Context context) {
            inflater = LayoutInflater.from(context);
            mContext = context;
        }


        /**
         * Null or empty data produces no rows at all, not even the header. Null entries are
         * skipped without taking up an index, so each scene's index equals its row position. For
         * [a, null, b] the rows are header, a (1) and b (2).
         */
        private void rebuildDisplayRows() {
            mDisplayRows.clear();
            if (mData == null || mData.isEmpty()) {
                return;
            }
            mDisplayRows.add(RowItem.createMainHeader());
            int deviceIndex = 1;
            for (XiaomiSceneTempListBean.DataBean item : mData) {
                if (item == null) {
                    continue;
                }
                mDisplayRows.add(RowItem.createDeviceItem(item, deviceIndex));
                deviceIndex++;
            }
        }

        @Override
        public int getItemCount() {
            return mDisplayRows.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Positions outside the list are treated as scene rows.
            if (position < 0 || position >= mDisplayRows.size()) {
                return 1;
            }
            return mDisplayRows.get(position).type;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            int viewType = getItemViewType(position);
            // The header row shows only fixed column titles and has no click handler.
            if (viewType == 0) {
                CopySceneHeadViewHolder viewHolder = (CopySceneHeadViewHolder) holder;
                viewHolder.tvName.setText("场景名称");
                viewHolder.tvLaunch.setText("触发条件");
                return;
            }

            CommonSelectViewHolder commonSelectViewHolder = (CommonSelectViewHolder) holder;
            if (position < 0 || position > mDisplayRows.size()) return;

            RowItem row = mDisplayRows.get(position);
            XiaomiSceneTempListBean.DataBean item = row.deviceBean;
            // The number shown is the row position, which starts at 1 for the first scene because
            // the header is row 0.
            commonSelectViewHolder.tvNumber.setText(String.valueOf(position));
            commonSelectViewHolder.tvName.setText(item.getName());
            commonSelectViewHolder.tvLaunch.setText(item.getTrigger_name());

            // Only the row whose position equals mSelectedPosition shows the check mark. The
            // others use INVISIBLE rather than GONE, so the mark's space stays reserved and the
            // columns stay aligned.
            if (position == mSelectedPosition) {
                commonSelectViewHolder.mImageView.setVisibility(View.VISIBLE);
            } else {
                commonSelectViewHolder.mImageView.setVisibility(View.INVISIBLE);
            }

            // A click handler is attached only if a listener exists at bind time; the popup sets
            // one in initEvent, before any data arrives. The handler keeps the position from this
            // bind.
            if (null != mOnItemClickListener) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != mOnItemClickListener) {
                            mSelectedPosition = position;
                            // Rebinding every row clears the old check mark and draws the new one.
                            notifyDataSetChanged();
                            ByLog.d("SelectCurrentAdapter", "onClick " + " position:" + mSelectedPosition);
                            // the header row occupies position 0, so report the data index
                            mOnItemClickListener.onItemClick(holder.itemView, mSelectedPosition - 1);
                        }
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // View type 0 inflates the header layout and every other type inflates the scene row
            // layout, matching the types that getItemViewType returns.
            if (viewType == 0) {
                View headView = LayoutInflater.from(parent.getContext()).inflate(R.layout.qing_ccpy_scene_head_item, parent, false);
                return new CopySceneHeadViewHolder(headView);
            }
            View view = inflater.inflate(R.layout.qing_xiaomi_choose_scene_item, parent, false);
            return new CommonSelectViewHolder(view);
        }

        public void removeOnItemClickListener() {
            this.mOnItemClickListener = null;
        }

        /**
         * The display rows are rebuilt before the change is announced, so the item count and view
         * types already match the new list when the RecyclerView asks for them.
         */
        public void setData(List<XiaomiSceneTempListBean.DataBean> data, int selectedPosition) {
            this.mData = data;
            this.mSelectedPosition = selectedPosition;
            rebuildDisplayRows();
            notifyDataSetChanged();
        }

        public void setOnItemClickListener(ByOnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        /**
         * The header holder looks up the same view ids as a scene row, but binding fills only the
         * name and trigger columns.
         */
        class CopySceneHeadViewHolder extends RecyclerView.ViewHolder {
            public TextView tvNumber;
            public TextView tvName;
            public TextView tvLaunch;
            public ImageView mImageView;

            public CopySceneHeadViewHolder(View itemView) {
                super(itemView);
                tvNumber = itemView.findViewById(R.id.tv_scene_no);
                tvName = itemView.findViewById(R.id.tv_scene_name);
                tvLaunch = itemView.findViewById(R.id.tv_scene_launch);
                mImageView = itemView.findViewById(R.id.iv_selected_item);
            }
        }

        class CommonSelectViewHolder extends RecyclerView.ViewHolder {
            public TextView tvNumber;
            public TextView tvName;
            public TextView tvLaunch;
            public ImageView mImageView;

            public CommonSelectViewHolder(View itemView) {
                super(itemView);
                tvNumber = itemView.findViewById(R.id.tv_scene_no);
                tvName = itemView.findViewById(R.id.tv_scene_name);
                tvLaunch = itemView.findViewById(R.id.tv_scene_launch);
                mImageView = itemView.findViewById(R.id.iv_selected_item);
            }
        }
    }
}
