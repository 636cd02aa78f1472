/*
 * Base activity that tracks each instance in AppManager, forces portrait orientation and opens the
 * private "BYSmart" preferences as spf when created, then removes itself from AppManager when
 * destroyed. A MainActivity is not added when AppManager already holds one. Subclasses call
 * setActionBar to paint the status bar and action bar with the sample_deploy color and tint the
 * title with BYDeploy's navigation bar text color. Each dialog helper inflates a layout into a
 * dialog that back and outside taps cannot close, dismisses it before calling an optional
 * listener, and after show() sizes its window to screen width minus 80 dp, centered.
 * handleFailureEvent chooses a toast message from the type of a failure result.
 */
package com.by.smart.appkit.CommonModule;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.MainActivity;
import com.by.smart.appkit.R;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.githang.statusbar.StatusBarCompat;

public class BYBaseActivity extends AppCompatActivity {
    /**
     * Stays null until a setActionBar overload runs, which stores getSupportActionBar() here.
     */
    public ActionBar actionBar;
    public static final String SPF_Name = "BYSmart";
    /**
     * Assigned in onCreate, so it is null until super.onCreate of a subclass has returned.
     */
    public SharedPreferences spf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to registering; only a MainActivity can skip it.
        boolean isAdd = true;
        if (this instanceof MainActivity) {
            // If a MainActivity is already tracked, the new MainActivity instance is not added, so
            // AppManager keeps the earlier one.
            MainActivity targetClass = (MainActivity) AppManager.getActivity(MainActivity.class);
            if (targetClass != null) {
                isAdd = false;
                ByLog.e("BYBaseActivity","exit MainActivity");
            }
        }
        //防止多开
        if (isAdd)
            AppManager.getAppManager().addActivity(this);

        // Applies to every subclass; a subclass that wants another orientation must set it after
        // this call.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // All subclasses share this one preferences file through SPF_Name.
        spf = getSharedPreferences(SPF_Name, Context.MODE_PRIVATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish Activity
        AppManager.getAppManager().finishActivity(this);
    }



    /**
     * 设置自定义ActionBar
     * @param titleResId ActionBar标题内容
     */
    public void setActionBar(Boolean showHomeAsUp, Boolean showHomeIcon,int titleResId) {
        // Needs a theme that supplies an action bar: getSupportActionBar returns null otherwise,
        // and the calls below would throw.
        actionBar = getSupportActionBar();
        //设置返回键可用
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        //设置是否显示icon
        actionBar.setDisplayShowHomeEnabled(showHomeIcon);
        // The status bar gets the same sample_deploy color that is set as the action bar
        // background below.
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.sample_deploy), false);
        SpannableString spannableString = new SpannableString(getString(titleResId));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(BYDeploy.getNavigationBarTextColor());
        // The span covers the whole title, from 0 to its length, so every character is drawn in
        // the navigation bar text color.
        spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        actionBar.setTitle( spannableString);
        actionBar.setBackgroundDrawable(new ColorDrawable (ContextCompat.getColor(this,R.color.sample_deploy)));
    }
    /**
     * 设置自定义ActionBar
     * @param title ActionBar标题内容
     */
    public void setActionBar(Boolean showHomeAsUp, Boolean showHomeIcon,CharSequence title) {
        actionBar = getSupportActionBar();
        //设置返回键可用
        actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        //设置是否显示icon
        actionBar.setDisplayShowHomeEnabled(showHomeIcon);
        StatusBarCompat.setStatusBarColor(this, ContextCompat.getColor(this,R.color.sample_deploy), false);

        // A null title keeps whatever title the bar already shows, while the colors are still
        // applied.
        if (title != null){
            SpannableString spannableString = new SpannableString(title);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(BYDeploy.getNavigationBarTextColor());
            spannableString.setSpan(foregroundColorSpan, 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            actionBar.setTitle( spannableString);
        }
        actionBar.setBackgroundDrawable(new ColorDrawable (ContextCompat.getColor(this,R.color.sample_deploy)));
    }

    /**
     * 仅标题含有两个按键的dialog
     */
    public void alertTwoButtonPopup(Activity mActivity, String title, String slogan, String yesButton, String noButton, final ByOnClickListener clickYes, final ByOnClickListener clickNo){
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        // The dialog is built empty and the inflated view is set on it directly, so the builder's
        // own title and buttons are never used.
        final AlertDialog dialog = builder.create();
        // Inflated with no parent, so the root's layout params are dropped; the window size is set
        // after show() instead.
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.alert_smart_empty, null);
        //将自定义好的布局设置进dialog
        dialog.setView(dialogView);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Together with the next line, only the two buttons can close this dialog.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView)dialogView.findViewById(R.id.tv_alert_title)).setText(title);
        ((TextView) dialogView.findViewById(R.id.tv_prompt)).setText(slogan);
        ((TextView) dialogView.findViewById(R.id.tv_yes)).setText(yesButton);
        ((TextView) dialogView.findViewById(R.id.tv_no)).setText(noButton);

        dialogView.findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, and a null listener just
                // closes it.
                dialog.dismiss();
                if (clickYes != null){
                    clickYes.onClick(v);
                }
            }
        });
        dialogView.findViewById(R.id.llNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickNo != null){
                    clickNo.onClick(v);
                }
            }
        });
        // Window size and gravity are changed only after show(), on the window returned here.
        dialog.show();
        Window window = dialog.getWindow();
        if (window !=null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            // The width is ScreenUtils.getScreenWidth() minus 80 dp in pixels. For example, if b() returned
            // 1080 and dip2px returned 240, the width would be 840.
            layoutParams.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this,80);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }
    //无法获得设备id
    public void noIDAlert(Activity mActivity, String title, String slogan, final ByOnClickListener clickListener){
        // Same pattern as the two-button dialog, with one button; the transparent background is
        // set only after show().
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog dialog = builder.create();
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.alert_smart_no_id, null);
        //将自定义好的布局设置进dialog
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView) dialogView.findViewById(R.id.tvAlert)).setText(title);
        ((TextView) dialogView.findViewById(R.id.textView2)).setText(slogan);

        dialogView.findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickListener != null){
                    clickListener.onClick(v);
                }
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window !=null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();

            layoutParams.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this,80);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }
    public void noIDAlert(Activity mActivity,String message){
        // Puts the message in the title view, the fixed text in the prompt view, and passes no
        // listener, so the button only closes the dialog.
        noIDAlert(mActivity,message,"知道了",null);
    }
    /**
     * 仅标题含有一个按键的dialog
     */
    public void titleOneButtonAlert(Activity mActivity, String title, String slogan, String sureText, final ByOnClickListener clickSure){
        // Single-button dialog: a null clickSure just closes it.
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        final AlertDialog dialog = builder.create();
        View dialogView = mActivity.getLayoutInflater().inflate(R.layout.alert_title_one_button, null);
        //将自定义好的布局设置进dialog
        dialog.setView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        ((TextView)dialogView.findViewById(R.id.tv_alert_title)).setText(title);
        ((TextView) dialogView.findViewById(R.id.tv_prompt)).setText(slogan);
        ((TextView) dialogView.findViewById(R.id.tv_one_button)).setText(sureText);
        dialogView.findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (clickSure != null){
                    clickSure.onClick(v);
                }
            }
        });
        dialog.show();
        Window window = dialog.getWindow();
        if (window !=null){
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // Same width rule as the other dialogs: screen width minus 80 dp converted to pixels.
            layoutParams.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this,80);
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = Gravity.CENTER;
            window.setAttributes(layoutParams);
        }
    }

/**
 * 仅标题含有两个按键的dialog
 */
    public void alertTwoButtonPopup(Activity mActivity, String title, String slogan, String yesButton, String noButton, final ByOnClickListener clickListener){
        // Gives the No button no listener, so it only dismisses the dialog.
        alertTwoButtonPopup(mActivity,title,slogan,yesButton,noButton,clickListener,null);
    }

    /**
     * Checks result types in order; null or any unlisted type falls through to the default
     * message.
     */
    protected void handleFailureEvent(String defaultErrorMessage, Object result) {
        // This method is for showing framework customized error message
        if (result instanceof HttpStrResult) {
            String serverError = ((HttpStrResult) result).getResult_message();
            // A null or empty server message falls back to the caller's default text.
            if (serverError != null && !serverError.isEmpty()) {
                MyToastUtils.showCustomToast(serverError, 2, 1, 0);
            } else {
                MyToastUtils.showCustomToast(defaultErrorMessage, 2, 1, 0);
            }
        } else if (result instanceof OkHttpException) {
            // An OkHttpException goes through showToast with its own message rather than the
            // custom toast.
            MyToastUtils.showToast(((OkHttpException) result).getMsg());
        } else if (result instanceof String) {
            // A String is shown as given, so an empty string yields an empty toast, not the
            // default text.
            MyToastUtils.showCustomToast(((String) result), 2, 1, 0);
        } else {
            MyToastUtils.showCustomToast(defaultErrorMessage, 2, 1, 0);
        }
    }
}
