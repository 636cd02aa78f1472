/*
 * Base fragment that runs requestData once, when the fragment is both visible to the user and past
 * onActivityCreated, and supplies shared alert and error-toast helpers. onActivityCreated and
 * setUserVisibleHint both call prepareRequestData, so whichever comes second triggers the load.
 * isDataLoaded then stops later calls from repeating it unless forceUpdate is passed. noIDAlert
 * and titleOneButtonAlert build the same non-cancellable one-button dialog, handleAlert uses a
 * two-button MaterialDialog, and handleFailureEvent chooses toast text from a failure object.
 */
package com.by.smart.appkit.Fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;

public abstract class LazyLoadFragment extends Fragment {

    /**
     * Determine whether the view has been initialized
     */
    protected boolean isViewInitiated;
    /**
     * Determine if the data is initialized
     */
    protected boolean isDataLoaded;

    /**
     * Marks the view as ready; if the fragment is already visible, this call loads the data.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isViewInitiated = true;
        prepareRequestData();
    }

    public boolean prepareRequestData() {
        return prepareRequestData(false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        prepareRequestData();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding the fragment cancels the current MyToastUtils toast.
        if(hidden)
            MyToastUtils.cancelToast();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The method of request data should be based on the actual service logic
     */
    public abstract void requestData();

    public abstract void sendRefreshRequest();


    /*
     * @param forceUpdate Forced data reloading
     * @return Is execute requestData()
     */
    public boolean prepareRequestData(boolean forceUpdate) {
        // All three must hold: visible, view ready, and not yet loaded unless forced. isDataLoaded
        // is set only after requestData returns, so an exception there leaves it false and a later
        // call tries again.
        if (getUserVisibleHint() && isViewInitiated && (!isDataLoaded || forceUpdate)) {
            requestData();
            isDataLoaded = true;
            return true;
        }
        return false;
    }

    /**
     * The dialog can only be closed through llSure, since back and outside touches are disabled;
     * the optional listener runs after dismissal. getActivity() must be non-null for the
     * inflation.
     */
    protected void noIDAlert(Context context,String alertTxt,String okText, final ByOnClickListener onClickListener){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.alert_smart_no_id, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvAlert = (TextView) dialogView.findViewById(R.id.tvAlert);
        tvAlert.setText(alertTxt);
        TextView textView2 = (TextView) dialogView.findViewById(R.id.textView2);
        textView2.setText(okText);
        View llSure = dialogView.findViewById(R.id.llSure);
        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(onClickListener != null){
                    onClickListener.onClick(view);
                }
            }
        });
        // The width is ScreenUtils.getScreenWidth() minus 80 dp in pixels, centred, with height wrapping the
        // content.
        dialog.show();
        // Sizing is applied after show(), once the dialog window exists.
        Window window = dialog.getWindow();
        if (window != null) {
            //去掉默认背景和默认的上下边框
            //去掉window的任何装饰，用window设置对应的宽度、高度
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getActivity(),
                    80f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }


    /**
     * Same dialog as noIDAlert, but it takes a CharSequence so spans such as image dots stay
     * intact.
     */
    public void titleOneButtonAlert(Context context,CharSequence cs,String okText, final ByOnClickListener onClickListener){
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.alert_smart_no_id, null);
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        TextView tvAlert = (TextView) dialogView.findViewById(R.id.tvAlert);
        tvAlert.setText(cs);
        TextView textView2 = (TextView) dialogView.findViewById(R.id.textView2);
        textView2.setText(okText);
        View llSure = dialogView.findViewById(R.id.llSure);
        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if(onClickListener != null){
                    onClickListener.onClick(view);
                }
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            //去掉默认背景和默认的上下边框
            //去掉window的任何装饰，用window设置对应的宽度、高度
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getActivity(),
                    80f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }
    }


    /**
     * noText is placed on the positive button and fires yesClick; yesText is placed on the
     * negative button and fires noClick. Either callback may be null.
     */
    public void handleAlert(String title,String content, String noText,String yesText, final ByOnClickListener yesClick,
                            final ByOnClickListener noClick){
        MaterialDialog.Builder myDialog = new MaterialDialog.Builder(getActivity());
        myDialog.title(title);
        myDialog.content(content);
        myDialog.negativeText(yesText);
        myDialog.positiveText(noText);
        myDialog.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                dialog.dismiss();
                if(yesClick != null){
                    yesClick.onClick(dialog.getView());
                }
            }
        });
        myDialog.onNegative(new MaterialDialog.SingleButtonCallback () {
            @Override
            public void onClick(@NonNull MaterialDialog dialog,
                                @NonNull DialogAction which) {
                dialog.dismiss();
                if(noClick != null){
                    noClick.onClick(dialog.getView());
                }
            }
        });
        myDialog.build().show();
    }



    /**
     * @param alertTxt
     */
    protected void noIDAlert(Context context,String alertTxt){
        // Uses a fixed confirm label and no listener.
        noIDAlert(context,alertTxt,"确定",null);
    }

    /**
     * 显示请求失败提示，优先使用服务器返回的信息
     */
    protected void handleFailureEvent(String defalutTxt,Object errObj){
        // Preference order: a non-empty server message from HttpStrResult, then the
        // OkHttpException message in a plain toast, otherwise defalutTxt. A null errObj, an empty
        // message or any other type all fall back to defalutTxt.
        if(errObj != null){
            if( errObj instanceof HttpStrResult){
                String errMsg = ((HttpStrResult)errObj).getResult_message();
                if(errMsg == null || errMsg.isEmpty()){
                    MyToastUtils.showCustomToast(defalutTxt,2,1,0);
                }else{
                    MyToastUtils.showCustomToast(errMsg,2,1,0);
                }
            }else if( errObj instanceof OkHttpException){
                MyToastUtils.showToast(((OkHttpException) errObj).getMsg());
            }else{
                MyToastUtils.showCustomToast(defalutTxt,2,1,0);
            }
        }else{
            MyToastUtils.showCustomToast(defalutTxt,2,1,0);
        }
    }


}
