/*
 * Fills one switch-panel row of the scene editor with an icon, a name, an edit label with an
 * arrow, and a vertical list of key scenes. The label and arrow show only when the panel reports
 * keys. When keys are reported, the first key numbered 0 that has scenes is pulled out of the list
 * and shown as a single backlight label. Clicks on the edit label, the list items and the
 * backlight label go to listeners set through the two setters. The listeners are read at click
 * time, so setting them after construction or between binds still works.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import butterknife.BindView;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.BYApplication;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByQlOnLaunchItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.by.smart.appkit.qinlian.edit.QingEditSwitchPanelAdapter;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.widget.NoEndLineDecoration;

import java.util.ArrayList;
import java.util.List;

//开关
public class SwitchPanelViewHolder extends AbstractEditViewHolder {
    private static final String TAG = "SwitchPanelViewHolder";
    @LayoutRes
    public static final int LAYOUT = R.layout.qing_edit_switch_panel_item;

    @BindView(R.id.iv_qing_switch_icon)
    ImageView mDeviceIcon;

    @BindView(R.id.tv_qing_switch_name)
    TextView mTvPanelName;

    @BindView(R.id.tv_edit_panel_name)
    TextView mTvEditName;

    @BindView(R.id.iv_arrow_right)
    ImageView mIvRight;

    @BindView(R.id.rv_switch_panel)
    RecyclerView mRv;

    @BindView(R.id.view_line)
    View mLine;

    @BindView(R.id.tv_bk_light)
    TextView mTvBkLight;

    private QingEditSwitchPanelAdapter mAdapter;

    /**
     * Both stay null until set; a click that arrives first is dropped.
     */
    private ByOnClickListener mNameListener;
    private ByQlOnLaunchItemClickListener mLaunchListener;

    public SwitchPanelViewHolder(View view){
        super(view);
        ByLog.d(TAG, "Create SwitchPanelViewHolder");

        mAdapter = new QingEditSwitchPanelAdapter();
        mRv.setLayoutManager(new LinearLayoutManager(view.getContext()));
        mRv.addItemDecoration(new NoEndLineDecoration(view.getContext(),
                LinearLayoutManager.VERTICAL, false));
        mRv.setAdapter(mAdapter);
        // Turning off change animations keeps refreshed rows from cross-fading each time the list
        // data is replaced.
        RecyclerView.ItemAnimator itemAnimator = mRv.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }

        mTvEditName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mNameListener != null){
                    mNameListener.onClick(view);
                }
            }
        });
        // Wraps the field rather than passing it, so a listener set later still receives list
        // clicks.
        mAdapter.setLaunchListener(new ByQlOnLaunchItemClickListener() {
            @Override
            public void onItemClick(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean.SceneListBean scene) {
                if(mLaunchListener != null){
                    mLaunchListener.onItemClick(scene);
                }
            }
        });
    }
    public void setLaunchListener(ByQlOnLaunchItemClickListener listener){
        mLaunchListener = listener;
    }
    public void setNameListener(ByOnClickListener listener){
        mNameListener = listener;
    }

    /**
     * Same icon rule as the action row. With no url, the Glide load is cleared and the default
     * icon shows. Otherwise the image loads with that default as placeholder and error image.
     */
    private void updateDeviceIcon(String url){
        if(url == null || TextUtils.isEmpty(url)){
            ByLog.d(TAG, "updateDeviceIcon default icon");
            Glide.with(BYApplication.mContext).clear(mDeviceIcon);
            mDeviceIcon.setImageResource(R.drawable.icn_null);
            return;
        };
        Glide.with(BYApplication.mContext)
                .load(url)
                .placeholder(R.drawable.icn_null)
                .error(R.drawable.icn_null)
                .centerCrop()
                .into(mDeviceIcon);
    }

    @Override
    public void bind(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean dataItem) {
        try {
            if (dataItem.getDevice_name() != null){
                mTvPanelName.setText(dataItem.getDevice_name());
                ByLog.d(TAG,"LTT bind dataItem.getDevice_name():"+dataItem.getDevice_name());
            }else {
                mTvPanelName.setText("");
            }

            // The edit label and arrow appear only when the panel reports at least one key.
            if (dataItem.getKey_total_num() > 0){
                mIvRight.setVisibility(View.VISIBLE);
                mTvEditName.setVisibility(View.VISIBLE);
            }else {
                mIvRight.setVisibility(View.GONE);
                mTvEditName.setVisibility(View.GONE);
            }

            if (dataItem.getKey_scene() != null && dataItem.getKey_scene().size() > 0){
                mLine.setVisibility(View.VISIBLE);
                mRv.setVisibility(View.VISIBLE);
                boolean isShowBkLight = false;
                // Without reported keys the backlight split is skipped, and every key scene,
                // including number 0, goes to the list.
                if (dataItem.getKey_total_num() > 0){

                    //如果有背光灯  单独显示idea的item类型
                    List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean> keyScene = new ArrayList<>();
                    for (GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean bean : dataItem.getKey_scene()){

                        // Example: for keys numbered 0, 1 and 2, the label shows the first scene
                        // name of key 0 and the list gets keys 1 and 2. A key 0 with no scenes, or
                        // a second key 0, appears nowhere.
                        if (bean.getSwitch_num() == 0){
                            if (!isShowBkLight && bean.getScene_list() != null && bean.getScene_list().size() > 0){
                                isShowBkLight = true;
                                mTvBkLight.setText(bean.getScene_list().get(0).getBy_value_name());
                                mTvBkLight.setVisibility(View.VISIBLE);

                                // The listener is reset on every bind and captures this bean, so a
                                // reused row reports its current backlight scene.
                                mTvBkLight.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if(mLaunchListener != null){
                                            mLaunchListener.onItemClick(bean.getScene_list().get(0));
                                        }
                                    }
                                });
                            }


                        }else {
                            keyScene.add(bean);
                        }

                    }

                    mAdapter.setData(keyScene);
                }else {

                    mAdapter.setData(dataItem.getKey_scene());

                }

                // Hide the label when no backlight was found, since a reused row may still show
                // one from an earlier item.
                if (!isShowBkLight){
                    mTvBkLight.setVisibility(View.GONE);
                }
            }else {
                // With no key scenes the list is hidden, but its adapter keeps the previous data.
                mTvBkLight.setVisibility(View.GONE);
                mLine.setVisibility(View.GONE);
                mRv.setVisibility(View.GONE);
            }
            // The icon is updated last, so an exception above leaves the previous icon in place.
            updateDeviceIcon(dataItem.getIcon_path());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
