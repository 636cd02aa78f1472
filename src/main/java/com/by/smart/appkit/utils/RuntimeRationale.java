package com.by.smart.appkit.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.afollestad.materialdialogs.b_2;
import com.afollestad.materialdialogs.f_2;
import com.afollestad.materialdialogs.h_2;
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
        String message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", permissionNames));
        new f_2.d_2(context)
                .J(h_2.LIGHT)
                .L("权限申请")
                .i(message)
                .G("好的")
                .y("取消")
                .E(new f_2.m_2() {
            @Override
            public void onClick(@NonNull f_2 dialog, @NonNull b_2 which) {
                Log.d("RuntimeRationale", "onClick PositiveButton");
                executor.execute();
            }
        })
                .C(new f_2.m_2() {
            @Override
            public void onClick(@NonNull f_2 dialog, @NonNull b_2 which) {
                Log.d("RuntimeRationale", "onClick NegativeButton");
                executor.cancel();
            }
        })
        .H();
    }
}
