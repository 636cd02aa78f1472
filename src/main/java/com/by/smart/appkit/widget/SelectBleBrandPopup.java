/*
 * Shows a popup that slides in from the bottom with a vertical list of BLE brand rows and a close
 * icon. The constructor inflates the layout first, because initData looks its views up by id
 * inside that content view. initData then builds the list adapter from the brand table and the
 * selected index, and turns off dismissal by outside taps. initEvent wires the close icon and the
 * row taps, and each of them dismisses the popup before it calls the optional listener the caller
 * set. The back key also notifies the close listener and then leaves the rest to the base class.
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
import com.by.smart.appkit.adpter.SelectResetBleBrandAdapter;
import com.by.smart.appkit.utils.ByLog;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.TranslationConfig;

public class SelectBleBrandPopup extends BasePopupWindow {
    private ImageView mIvClose;
    private RecyclerView mRecyclerView;
    private SelectResetBleBrandAdapter mAdapter;

    private View.OnClickListener mCloseListener;
    private ByOnItemClickListener mOnItemClickListener;
    static final String TAG = "SelectBleBrandPopup";

    /**
     * bleBrand and resetBleBrandSelect go straight to the adapter and are not checked here, so the
     * adapter defines what a null table or an out-of-range index does.
     */
    public SelectBleBrandPopup(Context context,String[][] bleBrand , int resetBleBrandSelect) {
        super(context);
        setContentView(createPopupById(R.layout.select_reset_ble_brand_popup));
        initData(bleBrand , resetBleBrandSelect);
    }

    private void initData(String[][] bleBrand , int resetBleBrandSelect){
        mIvClose = findViewById(R.id.iv_close_popup);
        mRecyclerView = findViewById(R.id.rv_brand_type_list);

        LinearLayoutManager mLinearLayoutManager=new LinearLayoutManager(getContext());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        mAdapter = new SelectResetBleBrandAdapter(bleBrand , resetBleBrandSelect);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        // With outside touch and outside dismiss both off, the popup can only be closed through
        // the close icon, a row tap or the back key.
        setOutSideTouchable(false);
        setOutSideDismiss(false);
        setFitSize(true);

        initEvent();
    }

    /**
     * Both handlers read the listener fields when the click happens, so the setters work whether
     * they are called before or after the popup is shown.
     */
    private void initEvent(){
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG,"close onClick");
                dismiss();
                if (mCloseListener != null){
                    mCloseListener.onClick(v);
                }
            }
        });

        // The popup dismisses itself first and then passes the tapped row's position unchanged to
        // the caller's listener.
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                dismiss();
                if (mOnItemClickListener != null){
                    mOnItemClickListener.onItemClick(view , position);
                }
            }
        });
    }

    @Override
    public boolean onBackPressed() {
        ByLog.d(TAG,"onBackPressed");
        if (mCloseListener != null){
            mCloseListener.onClick(mIvClose);
        }
        return super.onBackPressed();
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

    public void setCloseClickListener(View.OnClickListener listener){
        mCloseListener = listener;
    }

    public void setOnItemClickListener(ByOnItemClickListener listener){
        mOnItemClickListener = listener;
    }
}
