/*
 * Base for list-style config screens: it inflates a shared layout with a RecyclerView, send and
 * clear buttons, an empty-state image and a pull-to-refresh layout, and gives subclasses lazy
 * loading, dialogs, error toasts and a message handler. Subclasses supply requestData for the
 * first load, sendRefreshRequest for later refreshes and onHandleMessage for messages on
 * baseHandler. isViewInitiated and isDataLoaded gate loading: onViewCreated sets the view flag,
 * tryLoadData loads at most once per view, and onDestroyView resets both. The fragment is
 * registered with EventBus only between onStart and onStop.
 */
package com.by.smart.appkit.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;

public abstract class ConfigBaseFragment extends Fragment {

    private static final String TAG = "ConfigBaseFragment";
    /**
     * Created with the fragment on the constructing thread's looper; messages reach
     * onHandleMessage while the fragment is still reachable.
     */
    protected MyHandler baseHandler = new MyHandler(this);
    protected RecyclerView mRecyclerView;
    protected Button mBtnSend;

    protected Button mBtnClear;

    protected ImageView mIvEmpty;
    protected RefreshLayout mRefreshLayout;

    /**
     * True between onViewCreated and onDestroyView; tryLoadData requires it before calling
     * requestData.
     */
    protected boolean isViewInitiated;

    /**
     * Set once requestData has run for the current view; refreshData uses it to choose between a
     * first load and a refresh.
     */
    protected boolean isDataLoaded;

    public abstract void requestData();

    public abstract void sendRefreshRequest();

    public abstract void onHandleMessage(Message msg);

    /**
     * Shows a two-button dialog unless the activity is missing or finishing; each button closes
     * the dialog first and then calls its listener, if set, with the dialog's custom view.
     */
    public void handleAlert(String title, String content, String negativeText,
                             String positiveText, final ByOnClickListener positiveListener,
                             final ByOnClickListener negativeListener) {
        if (getActivity() == null || getActivity().isFinishing()) return;
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
        builder.title(title);
        builder.content(content);
        builder.positiveText(positiveText);
        builder.negativeText(negativeText);
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                if (positiveListener != null) {
                    positiveListener.onClick(dialog.getCustomView());
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                if (negativeListener != null) {
                    negativeListener.onClick(dialog.getCustomView());
                }
            }
        });
        MaterialDialog dialog = builder.build();
        dialog.show();
    }

    /**
     * Picks the toast text: the server's result message when reason is an HttpStrResult with a
     * non-empty message, the exception's message for an OkHttpException, and the caller's fallback
     * text otherwise.
     */
    protected void handleFailureEvent(String toast, Object reason) {
        if (reason instanceof HttpStrResult) {
            String errorString = ((HttpStrResult) reason).getResult_message();
            if (errorString == null || errorString.isEmpty()) {
                MyToastUtils.showCustomToast(toast, 2, 1, 0);
            } else {
                MyToastUtils.showCustomToast(errorString, 2, 1, 0);
            }
        } else if (reason instanceof OkHttpException) {
            MyToastUtils.showToast(((OkHttpException) reason).getMsg());
        } else {
            MyToastUtils.showCustomToast(toast, 2, 1, 0);
        }
    }

    /**
     * One-button alert with the default confirm text and no action on confirm.
     */
    protected void noIDAlert(Context context, String message) {
        noIDAlert(context, message, "确定", null);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_config_base, container, false);
        mRecyclerView = rootView.findViewById(R.id.rv_linkage_list);
        mBtnSend = rootView.findViewById(R.id.btn_send_linkage);
        mBtnClear = rootView.findViewById(R.id.btn_clear_linkage);
        mRefreshLayout = (RefreshLayout) rootView.findViewById(R.id.linkage_refreshLayout);
        // Load-more is turned off and marked as finished, so only pull-to-refresh stays active.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setNoMoreData(true);
        mRefreshLayout.setEnableNestedScroll(true);
        mIvEmpty = (ImageView) rootView.findViewById(R.id.iv_empty);
        return rootView;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels HTTP work tied to this fragment and drops queued messages so callbacks don't
        // reach a destroyed view.
        CommonOkHttpClient.cancel(this);
        if (baseHandler != null) {
            baseHandler.removeCallbacksAndMessages(null);
        }
        // Resetting both flags makes the next view run requestData again instead of a refresh.
        isViewInitiated = false;
        isDataLoaded = false;
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("isDataLoaded", isDataLoaded);
    }

    @Override
    public void onStart() {
        super.onStart();
        ByLog.d(TAG, "onStart");
        // The isRegistered check avoids registering twice, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        ByLog.d(TAG, "onStop");
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        isViewInitiated = true;
        // A new view always starts as not loaded, even after a state restore.
        isDataLoaded = false;
    }

    public void refreshData() {
        //看是否已经加载过数据，如果加载过直接刷新
        if (isDataLoaded) {
            sendRefreshRequest();
        } else {
            //如果没有加载过数据，尝试加载数据
            tryLoadData();
        }
    }

    //尝试加载数据，当且仅当视图初始化结束且没有第一次加载时加载数据
    public void tryLoadData() {
        if (isViewInitiated && !isDataLoaded) {
            requestData();
            isDataLoaded = true;
        }
    }

    /**
     * Disabled buttons are drawn at 20% opacity and enabled ones fully opaque.
     */
    public void updateButtonUI(Button button, boolean enabled) {
        button.setEnabled(enabled);
        if (enabled)
            button.setAlpha(1);
        else
            button.setAlpha((float) 0.2);
    }

    /**
     * Builds a non-cancellable alert from a custom layout, so it closes only through the confirm
     * area, which dismisses it before calling the listener; getActivity() must be non-null here.
     */
    protected void noIDAlert(Context context, String message, String confirmText, final ByOnClickListener listener) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.alert_smart_no_id, null);
        dialog.setView(dialogView);

        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        LinearLayout llSure = (LinearLayout) dialogView.findViewById(R.id.llSure);
        TextView tvMessage = dialogView.findViewById(R.id.tvAlert);
        tvMessage.setText(message);
        TextView textView2 = dialogView.findViewById(R.id.textView2);
        textView2.setText(confirmText);

        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
        dialog.show();
    }

    /**
     * Keeps the fragment weakly and forwards every message to onHandleMessage; messages that
     * arrive after it is collected are dropped.
     */
    protected static class MyHandler extends Handler {
        private WeakReference<ConfigBaseFragment> mActivity;

        public MyHandler(ConfigBaseFragment activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ConfigBaseFragment activity = mActivity.get();
            if (activity == null) return;
            activity.onHandleMessage(msg);
        }

    }

}
