/*
 * Shows a popup that slides up from the bottom with a vertical list of device models and passes
 * the tapped row back to a listener the caller supplies. The constructor inflates the layout and
 * then calls initData, which sets up the list and popup behaviour before initEvent attaches the
 * handlers, so every view lookup happens before any handler exists. Callers fill the list with
 * setData and register with setOnItemClickListener. A row tap forwards the view and position to
 * that listener and then closes the popup.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.SelectProjectUpgradeAdapter;
import com.by.smart.appkit.bean.UpgradeProjectModelListBean;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.TranslationConfig;

public class SelectProjectUpgradeModelPopup extends BasePopupWindow {
    static final String TAG = "SelectProjectUpgradeModelPopup";
    private ImageView mIvClose;
    private RecyclerView mRecyclerView;
    private SelectProjectUpgradeAdapter mAdapter;
    private ByOnItemClickListener mOnItemClickListener;

    public SelectProjectUpgradeModelPopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.select_reset_ble_brand_popup));
        initData(context);
    }

    private void initData(Context context) {
        TextView tvTitle = findViewById(R.id.tv_title);
        // The title is set in code, so it replaces whatever text the layout supplies.
        tvTitle.setText("指定设备类型升级");
        mIvClose = findViewById(R.id.iv_close_popup);
        mRecyclerView = findViewById(R.id.rv_brand_type_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SelectProjectUpgradeAdapter(context);
        mRecyclerView.setAdapter(mAdapter);

        // Touches outside the popup do not reach the views behind it; an outside tap dismisses the
        // popup instead.
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);
        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss callback is invoked directly, and then dismiss(true) starts closing
                // the popup.
                onDismiss();
                dismiss(true);
            }
        });

        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // With no listener registered, a tap still closes the popup. When a listener is
                // set, it is notified before dismiss is called, so it runs while the popup is
                // still showing.
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(view, position);
                }
                dismiss();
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
     * The list and selectedIndex go to the adapter unchanged, and the adapter decides how the
     * selection is drawn.
     */
    public void setData(List<UpgradeProjectModelListBean.DataBean.WifiDeviceListBean> list, int selectedIndex) {
        mAdapter.setData(list, selectedIndex);
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
