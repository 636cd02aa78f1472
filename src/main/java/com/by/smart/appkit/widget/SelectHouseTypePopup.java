/*
 * Bottom-sheet popup that lists house types in a RecyclerView and reports the tapped row. The
 * constructor hands the list and the selected index to the adapter, and it writes the chosen name
 * or a dash placeholder into the summary line. A row tap or the reset button dismisses the popup
 * first and then calls the matching listener set by the caller. The close icon only dismisses.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.SelectHouseTypeAdapter;
import com.by.smart.appkit.bean.GetHouseTypeListBean;
import com.by.smart.appkit.utils.ByLog;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.TranslationConfig;

public class SelectHouseTypePopup extends BasePopupWindow {
    static final String TAG = "SelectHouseTypePopup";

    private ImageView mIvClose;
    private RecyclerView mRecyclerView;
    private SelectHouseTypeAdapter mAdapter;
    private Button mBtnReset;
    private TextView mSelectedHouseTypeName;
    /**
     * Called by the reset button after the popup dismisses; the close icon has no callback.
     */
    private View.OnClickListener mCloseListener;
    private ByOnItemClickListener mOnItemClickListener;

    /**
     * @param list 用于适配显示的数据
     * @param type 选中下标，负数或超出列表范围时显示为未选中
     */
    public SelectHouseTypePopup(Context context,List<GetHouseTypeListBean.DataBean.HousetypeListBean> list, int type) {
        super(context);
        setContentView(createPopupById(R.layout.select_house_type_popup));
        // list must not be null, since initData reads its size.
        initData(list,type);
    }

    private void initData(List<GetHouseTypeListBean.DataBean.HousetypeListBean> list,int selectedIndex) {
        mIvClose = findViewById(R.id.iv_close_popup);
        mBtnReset = findViewById(R.id.btn_clear_all);
        mSelectedHouseTypeName = findViewById(R.id.tv_select_name);

        mRecyclerView = findViewById(R.id.rv_house_type_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new SelectHouseTypeAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);

        // The same index goes to the adapter, which decides the row highlight.
        mAdapter.setData(list,selectedIndex);

        // Any index outside 0 to size-1 shows the placeholder. Example: with 3 types, both -1 and
        // 3 show it, while 2 shows the third type's name.
        if (selectedIndex < 0 || selectedIndex >= list.size()) {
            mSelectedHouseTypeName.setText(getContext().getString(R.string.popup_selected_name,"——"));
        } else {
            mSelectedHouseTypeName.setText(getContext().getString(R.string.popup_selected_name,list.get(selectedIndex).getHousetype_name()));
        }

        setOutSideTouchable(false);
        setOutSideDismiss(true);
        setFitSize(true);

        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "close onClick");
                dismiss();
            }
        });

        mBtnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "reset onClick");
                dismiss();
                if (mCloseListener != null) {
                    mCloseListener.onClick(view);
                }
            }
        });

        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Dismisses before forwarding, so the listener gets the row's view and its
                // position in list after the popup starts closing.
                dismiss();

                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(view, position);
                }
            }
        });
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        mCloseListener = listener;
    }

    /**
     * Receives the tapped row's view and its position after the popup dismisses.
     */
    public void setOnItemClickListener(ByOnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    @Override
    protected Animation onCreateShowAnimation() {
        // Slides in from the bottom edge; the dismiss animation slides back out the same way.
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.FROM_BOTTOM)
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }
}
