/*
 * Binds one device row of the add-condition list, showing its name, its icon and either a nested
 * list of its scene-launch keys or a right arrow. The choice depends on key_total_num, and the
 * same visibility decides where a click goes. When the nested list is visible, a tap on a nested
 * item reaches the group listener with both the row position and the item position. When the
 * nested list is gone, a tap anywhere on the row reaches the name listener with the row position
 * only. bind must run before any click, so that both handlers report the right row.
 */
package com.by.smart.appkit.qinlian.edit;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.Interface.ByOnGroupItemClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingConditionDeviceList;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.widget.NoEndLineDecoration;

public class QingAddConditionViewHolder extends RecyclerView.ViewHolder {

    private static final String TAG = "QingAddConditionViewHolder";

    @LayoutRes
    public static final int LAYOUT = R.layout.qing_add_condition_item;

    private ByOnGroupItemClickListener mGroupListener;
    private ByOnItemClickListener mNameListener;
    private QingAddConditionSubAdapter mAdapter;

    /**
     * Position passed to the most recent bind; both click handlers report it, so a click before
     * the first bind reports 0.
     */
    private int mCurrentPosition;

    @BindView(R.id.iv_qing_device_icon)
    ImageView mDeviceIcon;

    @BindView(R.id.tv_qing_device_name)
    TextView mTvDeviceName;

    @BindView(R.id.rv_scene_condition)
    RecyclerView mRv;

    @BindView(R.id.view_line)
    View mLine;

    @BindView(R.id.iv_arrow_right)
    ImageView mIvRight;

    public QingAddConditionViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);
        ByLog.d(TAG, "Create QingAddConditionViewHolder");

        // One sub-adapter is created per holder and kept for its whole life; bind only swaps its
        // data, so a recycled holder reuses the same nested list setup.
        mAdapter = new QingAddConditionSubAdapter();

        mRv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRv.addItemDecoration(new NoEndLineDecoration(view.getContext(), LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(mAdapter);

        // Only SimpleItemAnimator exposes this switch; any other animator type is left with its
        // default behaviour.
        RecyclerView.ItemAnimator itemAnimator = mRv.getItemAnimator();
        //关闭刷新变更动画
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mAdapter.setListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mGroupListener == null) {
                    return;
                }

                // Nested clicks count only while the list is shown, that is when the last bound
                // item had key_total_num greater than 0.
                if (mRv.getVisibility() == View.VISIBLE) {
                    mGroupListener.onItemClick(view, mCurrentPosition, position);
                }
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mNameListener == null) {
                    return;
                }

                // With keys present the list is VISIBLE, so taps on the row body outside the
                // nested items are dropped here.
                if (mRv.getVisibility() == View.GONE) {
                    mNameListener.onItemClick(view, mCurrentPosition);
                }
            }
        });
    }

    private void updateDeviceIcon(String deviceIconPath) {
        // A null or empty path cancels any pending load and shows icn_null. A path that fails to
        // load also ends on icn_null.
        if (deviceIconPath == null || TextUtils.isEmpty(deviceIconPath)) {
            // 设置默认图标
            ByLog.d(TAG, "updateDeviceIcon default icon");
            Glide.with(BYApplication.mContext).clear(mDeviceIcon);
            mDeviceIcon.setImageResource(R.drawable.icn_null);
        } else {
            Glide.with(BYApplication.mContext)
                    .load(deviceIconPath)
                    .placeholder(R.drawable.icn_null)
                    .error(R.drawable.icn_null)
                    .centerCrop()
                    .into(mDeviceIcon);

        }
    }

    /**
     * For example, key_total_num 3 shows the divider and list, hides the arrow and hands
     * key_scene_launch to the sub-adapter. A value of 0 or less hides both and shows the arrow,
     * while the sub-adapter keeps whatever data it held before. Any exception, including a null
     * item, is printed and leaves the row partly updated.
     */
    public void bind(GetQingConditionDeviceList.DataBean item, int currentPosition) {
        try {
            if (item.getDevice_name() != null) {
                mTvDeviceName.setText(item.getDevice_name());
            } else {
                mTvDeviceName.setText("");
            }

            mCurrentPosition = currentPosition;

            if (item.getKey_total_num() > 0) {
                mLine.setVisibility(View.VISIBLE);
                mRv.setVisibility(View.VISIBLE);
                // INVISIBLE rather than GONE keeps the arrow's space in the layout.
                mIvRight.setVisibility(View.INVISIBLE);
                mAdapter.setData(item.getKey_scene_launch());
            } else {
                mLine.setVisibility(View.GONE);
                mRv.setVisibility(View.GONE);
                mIvRight.setVisibility(View.VISIBLE);
            }

            // The icon is set last, so an exception in the steps above leaves the previous icon in
            // place.
            updateDeviceIcon(item.getIcon_path());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any earlier listener; null makes nested-item clicks do nothing.
     */
    public void setGroupListener(ByOnGroupItemClickListener l) {
        mGroupListener = l;
    }

    /**
     * Replaces any earlier listener; null makes row clicks do nothing.
     */
    public void setNameListener(ByOnItemClickListener l) {
        mNameListener = l;
    }

}
