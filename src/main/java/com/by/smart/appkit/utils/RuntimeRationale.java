/*
 * Shows a light-themed dialog that lists the requested runtime permissions in readable form and
 * explains why they are needed. The user's choice on the dialog is passed to the permission
 * library's RequestExecutor: confirming continues the request, and cancelling stops it.
 */
package com.by.smart.appkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.by.smart.appkit.R;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * <p>自定义运行时权限请求描述，弹框说明所需的权限。</p>
 */
public class RuntimeRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        Log.d("RuntimeRationale", "custom");

    //自定义
        List<String> permissionNames = Permission.transformText(context, permissions);
        // Joins the translated permission names with newlines and fills them into the string
        // resource template, giving one permission per line.
        String message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", permissionNames));
        new MaterialDialog.Builder(context)
                .theme(Theme.LIGHT)
                .title("权限申请")
                .content(message)
                .positiveText("好的")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Log.d("RuntimeRationale", "onClick PositiveButton");
                // Resumes the pending request, so the system permission prompt can follow.
                executor.execute();
            }
        })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                Log.d("RuntimeRationale", "onClick NegativeButton");
                // Cancels the request, so the permission library reports it as denied rather than
                // leaving it pending.
                executor.cancel();
            }
        })
        .show();
    }
}
