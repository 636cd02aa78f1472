/*
 * Shows a popup that slides in from the top with a vertical list of house types and reports row
 * taps to a listener the caller supplies. Construction inflates the layout, finds the close icon
 * and the list, and attaches a vertical LinearLayoutManager and the adapter before wiring the
 * handlers. A row tap only notifies the listener and leaves the popup open. The popup closes
 * through the close icon, an outside tap or the caller.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.SelectHouseTypeAdapter;
import com.by.smart.appkit.bean.GetHouseTypeListBean;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.TranslationConfig;

public class SelectQlHouseTypePopup extends BasePopupWindow {
    static final String TAG = "SelectQlHouseTypePopup";
    private ImageView mIvClose;
    private RecyclerView mRecyclerView;
    private SelectHouseTypeAdapter mAdapter;
    private ByOnItemClickListener mOnItemClickListener;

    public SelectQlHouseTypePopup(Context context) {
        super(context);
        setContentView(createPopupById(R.layout.select_ql_house_type_popup));
        initData(context);
    }

    private void initData(Context context) {
        mIvClose = findViewById(R.id.iv_close_popup);
        mRecyclerView = findViewById(R.id.rv_house_type_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SelectHouseTypeAdapter(context);
        mRecyclerView.setAdapter(mAdapter);

        // An outside tap dismisses the popup instead of reaching the views behind it.
        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);
        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dismiss callback is invoked directly before dismiss(true) starts the exit
                // animation.
                onDismiss();
                dismiss(true);
            }
        });

        // Adapter taps are relayed through this popup, so the caller's listener can be replaced,
        // or cleared with removeOnItemClickListener, after the adapter has been built.
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // No dismiss follows, so after a selection the popup stays open until the caller,
                // the close icon or an outside tap closes it.
                if (null != mOnItemClickListener) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // The popup slides in from the top edge and leaves toward it on dismiss.
        return razerdp.util.animation.AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_TOP)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return razerdp.util.animation.AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_TOP)
                .toDismiss();
    }

    public void removeOnItemClickListener() {
        this.mOnItemClickListener = null;
    }

    /**
     * The list and selected index go straight to the adapter, which decides how the selection is
     * drawn.
     */
    public void setData(List<GetHouseTypeListBean.DataBean.HousetypeListBean> list, int selectedIndex) {
        mAdapter.setData(list, selectedIndex);
    }

    public void setOnItemClickListener(ByOnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
