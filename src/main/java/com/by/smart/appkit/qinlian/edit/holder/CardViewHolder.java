/*
 * Shows a key-card device row with its name and up to two buttons that name its key scenes. bind
 * copies the entry's key-scene list into the holder's own list, then fills each button from the
 * first scene of one key scene. When there are no key scenes, the whole button area is hidden. Any
 * exception while binding, such as a key scene with an empty scene list, is printed, and the row
 * keeps whatever was set before it.
 */
package com.by.smart.appkit.qinlian.edit.holder;

import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;

import butterknife.BindView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetQingDeviceAndSceneList;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 亲邻 编辑-按键列表项
 */
public class CardViewHolder extends AbstractEditViewHolder {
    private static final String TAG = "CardViewHolder";
    @LayoutRes
    public static final int LAYOUT = R.layout.qing_edit_card_item;

    @BindView(R.id.tv_qing_card_name)
    TextView mTvName;
    @BindView(R.id.rl_card_scene)
    RelativeLayout mRlCardScene;
    @BindView(R.id.btn_card_second)
    Button mBtnSecond;
    @BindView(R.id.btn_card_first)
    Button mBtnFirst;

    /**
     * Holder-owned copy of the last bound entry's key scenes, kept as a separate list so clearing
     * it never empties the bean's own list.
     */
    private List<GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean.KeySceneBean> mDeviceSceneList;

    public CardViewHolder(View itemView) {
        super(itemView);
        ByLog.d(TAG, "Create CardViewHolder");
    }

    @Override
    public void bind(GetQingDeviceAndSceneList.DataBean.DeviceSceneListBean deviceSceneListBean) {
        ByLog.d(TAG, "CardViewHolder bind");
        try {
            // 设置设备名称
            mTvName.setText(deviceSceneListBean.getDevice_name());

            // Emptied at the start of every bind so a recycled row carries nothing over from its
            // previous entry.
            if (mDeviceSceneList == null) {
                mDeviceSceneList = new ArrayList<>();
            } else {
                mDeviceSceneList.clear();
            }

            // A null or empty key-scene list skips the buttons and hides the scene area.
            if (deviceSceneListBean.getKey_scene() != null && deviceSceneListBean.getKey_scene().size() > 0) {
                // 拷贝一份，避免下次 clear() 清空数据源
                mDeviceSceneList = new ArrayList<>(deviceSceneListBean.getKey_scene());

                // 更新场景列表UI
                if (mDeviceSceneList.size() == 1) {
                    // With one key scene only the second button is used, and the first is made
                    // INVISIBLE rather than GONE, so it keeps its space in the layout.
                    mBtnSecond.setText(mDeviceSceneList.get(0).getScene_list().get(0).getBy_value_name());
                    mBtnSecond.setVisibility(View.VISIBLE);
                    mBtnFirst.setVisibility(View.INVISIBLE);
                } else {
                    // With two or more key scenes each button shows its key scene's first name:
                    // key scene 1 goes to the second button, key scene 0 to the first.
                    mBtnSecond.setText(mDeviceSceneList.get(1).getScene_list().get(0).getBy_value_name());
                    mBtnSecond.setVisibility(View.VISIBLE);

                    mBtnFirst.setText(mDeviceSceneList.get(0).getScene_list().get(0).getBy_value_name());
                    mBtnFirst.setVisibility(View.VISIBLE);
                }

                // Shown again on each filled bind, because a recycled holder may have hidden it
                // for an entry without key scenes.
                mRlCardScene.setVisibility(View.VISIBLE);
            } else {
                mRlCardScene.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
