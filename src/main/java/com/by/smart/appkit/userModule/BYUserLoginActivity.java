/*
 * Runs the app's entry login screen: it first secures permissions, then either skips login when a
 * saved user token exists or shows a two-step login of name and password followed by an SMS code.
 * Every network reply, delayed action and permission outcome is posted to baseHandler as a
 * handler_key ordinal and handled on the main thread by callback. State shared across steps lives
 * in mIsVerifyPhase, mPhoneNumber and mTryCount, plus the inherited preferences spf. After login,
 * project information decides whether to open the main screen, the project editor or the project
 * list.
 */
package com.by.smart.appkit.userModule;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.MainActivity;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.CheckCodeBean;
import com.by.smart.appkit.bean.MobileProjectListBean;
import com.by.smart.appkit.bean.ProjectBean;
import com.by.smart.appkit.bean.UserCheckBean;
import com.by.smart.appkit.bean.UserVerifyBean;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.utils.StatusBarUtil;
import com.by.smart.appkit.view.CheckCodeCountDown;
import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.util.HashMap;
import java.util.List;

public class BYUserLoginActivity extends BYUserModuleBaseActivity implements View.OnClickListener {
    private static final String TAG = BYUserLoginActivity.class.getName();
    private EditText mEtUserName, mEtUserPsw;
    private Button mBtnLogin;
    private CheckBox mCbLaws;
    private LinearLayout mLlPhoneVerify, mLlUserLogin;
    private EditText mEtPhoneNO, mEtCheckCode;
    /**
     * Countdown view beside the phone field; its listeners, set in initEvent, send the SMS request
     * and relabel it when the count ends.
     */
    private CheckCodeCountDown mCCCountDown;

    /**
     * False shows the name/password form, true shows the SMS step. Set by userCheckSuccess and
     * cleared by onBackPressed; handleLoginButton branches on it.
     */
    private boolean mIsVerifyPhase = false;
    /**
     * Phone number returned by the server's user check; it is sent with the verify request and
     * saved by saveLoginInfo.
     */
    private String mPhoneNumber;
    /**
     * Failed user checks left before the lockout alert. Each onFailure of userCheck lowers it, and
     * it is reset to 5 when it reaches zero.
     */
    private int mTryCount = 5;

    /**
     * Message codes for baseHandler. Senders put ordinal() in msg.what and callback maps it back
     * with values(), so both sides stay in step if constants are reordered. MAX has no case and
     * falls to default.
     */
    private enum handler_key {
        LOGIN_CHECK_SUCCESS,
        LOGIN_CHECK_FAIL,
        REQUEST_CHECK_CODE,
        REQUEST_CHECK_CODE_SUCCESS,
        REQUEST_CHECK_CODE_FAIL,
        LOGIN_VERIFY,
        LOGIN_VERIFY_SUCCESS,
        LOGIN_VERIFY_FAIL,
        CHECK_PERMISSION,
        PROJECT_INFO,
        PROJECT_INFO_FAIL,
        FINISH_ACTIVITY,
        INTENT_APP_DETAIL,
        MAX
    }

    /**
     * Lets keepInView build the form only once, whichever path reaches it first.
     */
    private boolean mIsNeedInit = true;
    /**
     * Marks that the low-SDK permission request has already been denied once; the second denial
     * takes the stricter branch. It is never cleared, so it holds for the rest of the activity's
     * life.
     */
    private boolean mIsReTryPermission = false;

    /**
     * Runs each posted message on the main thread. Returning false for unknown codes lets the
     * Handler fall back to its default handling.
     */
    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            // A what outside 0..13 would throw ArrayIndexOutOfBoundsException here, so only
            // handler_key ordinals may be sent.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case LOGIN_CHECK_SUCCESS:
                    ProgressUtil.dismissProgressDialog();
                    userCheckSuccess((UserCheckBean) msg.obj);
                    break;
                case LOGIN_CHECK_FAIL:
                    handleAlert();
                    break;
                // Any non-empty text in the phone field counts as valid; the countdown view gets
                // that flag.
                case REQUEST_CHECK_CODE:
                    boolean is_phone_number = isPhoneNumber(mEtPhoneNO.getText().toString().trim());
                    mCCCountDown.performOnClick(is_phone_number);
                    break;
                case REQUEST_CHECK_CODE_SUCCESS:
                    MyToastUtils.showCustomToast((String) msg.obj, 1, 1);
                    break;
                case REQUEST_CHECK_CODE_FAIL:
                    handleCheckCodeFailed(msg.obj);
                    break;
                case LOGIN_VERIFY:
                    ProgressUtil.showProgressDialog(BYUserLoginActivity.this, "登录中...");
                    userLoginVerify(mEtUserName.getText().toString().trim(),
                            mEtUserPsw.getText().toString().trim(),
                            mPhoneNumber,
                            mEtUserPsw.getText().toString().trim());
                    break;
                case LOGIN_VERIFY_SUCCESS:
                    loginVerifySuccess();
                    break;
                case LOGIN_VERIFY_FAIL:
                    // Dismisses the progress dialog before the toast. keepInView does nothing here
                    // once the form exists, because mIsNeedInit is already false.
                    ProgressUtil.dismissProgressDialog();
                    handleFailureToast("登录失败，请重试", msg.obj);
                    keepInView();
                    break;
                case PROJECT_INFO:
                    handleProjectInfo(msg.obj);
                    break;
                case PROJECT_INFO_FAIL:
                    handleProjectFailed(msg.obj);
                    break;
                case CHECK_PERMISSION:
                    checkPermission();
                    break;
                // Finishes every tracked activity and then ends the process, so no screen of the
                // app stays behind. Reached 1.5 s after the second storage denial.
                case FINISH_ACTIVITY:
                    Log.d(TAG, "exit form BYUserLoginActivity");
                    AppManager.getAppManager().finishAllActivity();
                    Process.killProcess(Process.myPid());
                    System.exit(0);
                    break;
                // Opens the system page for this app so storage access can be granted by hand. Its
                // result, code 10111, queues the permission check again.
                case INTENT_APP_DETAIL:
                    Intent localIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
                    startActivityForResult(localIntent, 10111);//去设置打开权限
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        }
    };

    /**
     * Bound to the main looper so that OkHttp callbacks, which may arrive on other threads, touch
     * views only through callback.
     */
    private Handler baseHandler = new Handler(Looper.getMainLooper(), callback);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            /*set layout*/
        setContentView(R.layout.activity_smart_user_login);
        // Posted instead of called directly, so the permission check runs 100 ms later, after
        // onCreate has returned.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 100);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // mCCCountDown is null until keepInView has built the form, for example while permissions
        // are still pending.
        if (mCCCountDown != null) {
            mCCCountDown.stopTime();
        }
        ProgressUtil.dismissProgressDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MyToastUtils.cancelToast();
        // Drops only the messages queued right now, including a pending FINISH_ACTIVITY or
        // INTENT_APP_DETAIL; messages sent later by network callbacks are still delivered.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes: 10099 returns from the all-files access screen, 10111 from the app
        // details page, 10112 from the Bluetooth enable prompt. On 10099 below Android R nothing
        // happens, since only checkHighSdkPermission starts that screen.
        if (requestCode == 10099) {
            ByLog.d(TAG, "onActivityResult 10099");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                if (Environment.isExternalStorageManager()) {
                    checkPermission();
                } else {
                    MyToastUtils.showToast("申请权限异常！");
                    finish();
                }
            }
        } else if (requestCode == 10111) {
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        } else if (requestCode == 10112) {
            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
        }
    }

    /**
     * Builds the login form once: status bar style, views, then listeners. Called when there is no
     * saved token and after a failed verify.
     */
    private void keepInView() {
        if (mIsNeedInit) {
            try {
                StatusBarUtil.StatusBarLightMode(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
            initView();
            initEvent();
            mIsNeedInit = false;
        }
    }

    /**
     * Common next step once permissions are settled, whether granted or denied without stopping
     * the app. It may open the log file, then autoLogin picks between the form and skipping login.
     */
    private void handleFirstAction() {
        if (ByLog.BYLOG_WRITE_TO_FILE) {
            ByLog.initLogFile();
        }
        ByLog.d(TAG, "!!!!!!!!handleFirstAction!!!!!!!");
        autoLogin();
    }

    /**
     * On Android R and above, all-files access comes first. Without it the per-app settings screen
     * is opened, falling back to the general list; if neither can start, the activity finishes.
     * With it, the runtime permissions are asked, and both grant and denial move on to
     * handleFirstAction.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void checkHighSdkPermission() {
        Log.d(TAG, "checkHighSdkPermission sdk >= " + Build.VERSION_CODES.R);
        if (!Environment.isExternalStorageManager()) {
            Log.d(TAG, "checkHighSdkPermission ask MANAGE_EXTERNAL_STORAGE");
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(intent, 10099);
            } catch (Exception e) {
                Log.d(TAG, "checkHighSdkPermission " + e.getMessage());
                try {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                    startActivityForResult(intent, 10099);
                } catch (Exception e1) {
                    Log.e(TAG, "checkHighSdkPermission " + e1.getMessage());
                    MyToastUtils.showToast("请开启文件读写权限！");
                    finish();
                }
            }
        } else {
            Log.d(TAG, "checkPermission has external permission");

            AndPermission.with(this).runtime().permission(
                    Constants.APP_PERMISSION30
            ).rationale(new Rationale<List<String>>() {
                @Override
                public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                    Log.d(TAG, "checkHighSdkPermission showRationale");
                    // Continues the request at once without showing any explanation first.
                    executor.execute();
                }
            }).onGranted(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    Log.d(TAG, "checkHighSdkPermission onGranted");
                    handleFirstAction();
                }
            }).onDenied(new Action<List<String>>() {
                @Override
                public void onAction(List<String> permissions) {
                    Log.e(TAG, "checkHighSdkPermission onDenied");
                    for (String s : permissions) {
                        Log.d(TAG, "onDenied deniedItem:" + s);
                    }

                    MyToastUtils.showToast("未授权所需权限，部分功能不能使用！");
                    handleFirstAction();
                }
            }).start();
        }
    }

    /**
     * Below Android R, asks for Constants.APP_PERMISSION. Granting moves on to handleFirstAction;
     * denial follows the two-round rules in onDenied.
     */
    private void checkLowSdkPermission() {
        AndPermission.with(this).runtime().permission(
                Constants.APP_PERMISSION
        ).rationale(new Rationale<List<String>>() {
            @Override
            public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
                Log.d(TAG, "checkPermission showRationale");
                executor.execute();
            }
        }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.d(TAG, "checkPermission onGranted");
                handleFirstAction();
            }
        }).onDenied(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                Log.e(TAG, "checkPermission onDenied mIsReTryPermission:" + mIsReTryPermission);
                // The loop stops at the first storage entry, so storage wins over Bluetooth.
                // Example: denied [BLUETOOTH_SCAN, WRITE_EXTERNAL_STORAGE] sets both flags and
                // takes the storage branch. [BLUETOOTH_CONNECT] alone sets only
                // hasExternalPermission.
                boolean hasStoragePermission = false;
                boolean hasExternalPermission = false;
                for (String s : permissions) {
                    Log.e(TAG, "checkPermission onDenied deniedItem:" + s);
                    if (s.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                        hasStoragePermission = true;
                        break;
                    }
                    if (s.contains("android.permission.BLUETOOTH")) {
                        hasExternalPermission = true;
                    }
                }

                // Second denial: a storage denial ends the app after 1.5 s, while any other denial
                // only warns and continues.
                if (mIsReTryPermission) {
                    if (hasStoragePermission) {
                        MyToastUtils.showToast("请开启文件读写权限！");
                        baseHandler.sendEmptyMessageDelayed(handler_key.FINISH_ACTIVITY.ordinal(), 1500);
                    } else {
                        MyToastUtils.showToast("未授权所需权限，部分功能不能使用！");
                        handleFirstAction();
                    }
                } else {
                    // Set before branching, so whatever denial follows takes the branch above. The
                    // first storage denial opens app settings after 1.5 s; any other denial asks
                    // again straight away.
                    mIsReTryPermission = true;
                    if (hasStoragePermission) {
                        MyToastUtils.showToast("请开启文件读写权限！");
                        baseHandler.sendEmptyMessageDelayed(handler_key.INTENT_APP_DETAIL.ordinal(), 1500);
                    } else if (hasExternalPermission) {
                        // Asks to switch Bluetooth on; onActivityResult 10112 checks the permissions again.
                        startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 10112);
                    } else {
                        baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
                    }
                }
            }
        }).start();
    }

    /**
     * Routes to the flow for the running SDK. It is reached at start and again after each settings
     * or Bluetooth screen returns.
     */
    private void checkPermission() {
        Log.d(TAG, "checkPermission");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            checkHighSdkPermission();
        } else {
            checkLowSdkPermission();
        }
    }

    /**
     * A server error shows its message and a network exception shows a generic text; both offer a
     * retry that calls getProjectList again. Any other object type shows nothing.
     */
    private void handleProjectFailed(Object obj) {
        ByLog.d(TAG, "handleProjectFailed");
        if (obj instanceof HttpStrResult) {
            alertTwoButtonPopup(this, "请求项目失败",
                    ((HttpStrResult) obj).getResult_message() + ",是否重试?",
                    "确定", "取消",
                    new ByOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getProjectList();
                        }
                    });
        } else if (obj instanceof OkHttpException) {
            alertTwoButtonPopup(this, "请求项目失败",
                    "网络异常,是否重试?",
                    "确定", "取消",
                    new ByOnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getProjectList();
                        }
                    });
        }
    }

    /**
     * With exactly one project, rc_type 0 opens EditProjectActivity and finishes, while other
     * rc_type values are stored and lead to the main screen. Any other count opens the project
     * list. Any exception, such as a null field or an empty list, also goes to the project list.
     */
    private void handleProjectInfo(Object obj) {
        try {
            MobileProjectListBean projectListBean = (MobileProjectListBean) obj;
            int projectCount = projectListBean.getData().getPage().getData_count();
            ByLog.d(TAG, "handleProjectInfo projectCount:" + projectCount);
            if (1 == projectCount) {
                List<MobileProjectListBean.DataBean.DataListBean> list = projectListBean.getData().getData_list();
                int project_id = list.get(0).getId();
                int rc_type = list.get(0).getRc_type();
                if (rc_type == 0) {
                    Intent intent = new Intent(BYUserLoginActivity.this, EditProjectActivity.class);
                    intent.putExtra("ProjectId", project_id);
                    intent.putExtra("ProjectName", list.get(0).getProject_name());
                    startActivity(intent);
                    finish();
                } else {
                    String project_name = list.get(0).getProject_name();
                    // These values feed intentToNextActivity on the next start. Example: count 1,
                    // id 12, RcType 2 are stored, so the next start goes straight to MainActivity;
                    // a project with rc_type 0 is never stored here.
                    spf.edit().putInt("ProjectId", project_id).commit();
                    spf.edit().putString("ProjectName", project_name).commit();
                    spf.edit().putInt("RcType", rc_type).commit();
                    int house_num = list.get(0).getHouse_num();
                    spf.edit().putInt("house_num", house_num).commit();
                    spf.edit().putInt("ProjectCount", projectCount).commit();
                    moveToMainView();
                }
            } else {
                moveToProjectView();
            }
        } catch (Exception e) {
            e.printStackTrace();
            moveToProjectView();
        }
    }

    /**
     * Asks for page 1 with up to 3 entries. handleProjectInfo takes the count from the page's
     * data_count, not from the list length, and reads only the first entry.
     */
    private void getProjectList() {
        ProjectBean projectBean = new ProjectBean();
        ProjectBean.PageBean pageBean = new ProjectBean.PageBean();
        pageBean.setPage_index(1);
        pageBean.setPage_size(3);
        projectBean.setPage(pageBean);
        Gson gson = new Gson();
        String strJson = gson.toJson(projectBean);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/project/pagelist", strJson), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getProjectList onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.PROJECT_INFO_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getProjectList onSuccess");
                ProgressUtil.dismissProgressDialog();
                Message msg = new Message();
                msg.what = handler_key.PROJECT_INFO.ordinal();
                msg.obj = responseObj;
                baseHandler.sendMessage(msg);
            }
        }, MobileProjectListBean.class));
    }

    private void moveToMainView() {
        ByLog.d(TAG, "moveToMainView");
        Intent intent = new Intent(BYUserLoginActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Unlike moveToMainView, this does not finish, so the login screen stays beneath the project
     * list, which is told where it was opened from.
     */
    private void moveToProjectView() {
        ByLog.d(TAG, "moveToProjectView");
        Intent intent = new Intent(BYUserLoginActivity.this, ProjectListActivity.class);
        intent.putExtra("from", "BYUserLoginActivity");
        startActivity(intent);
    }

    /**
     * A saved token skips the form; the token is written by saveLoginInfo after a successful SMS
     * verify.
     */
    private void autoLogin() {
        String userToken = spf.getString("UserToken", "");
        if (TextUtils.isEmpty(userToken)) {
            keepInView();
        } else {
            intentToNextActivity();
        }
    }

    /**
     * Goes to the main screen only when the stored project id, count and rc type are all non-zero;
     * otherwise the project list is fetched. Example: ProjectId 12, ProjectCount 1, RcType 0 gives
     * a fetch.
     */
    private void intentToNextActivity() {
        int project_id = spf.getInt("ProjectId", 0);
        int projectCount = spf.getInt("ProjectCount", 0);
        int rcType = spf.getInt("RcType", 0);
        ByLog.d(TAG, "intentToNextActivity spf project_id:" + project_id + ", ProjectCount:" + projectCount);
        if (project_id != 0 && projectCount != 0 && rcType != 0) {
            moveToMainView();
        } else {
            getProjectList();
        }
    }

    private void loginVerifySuccess() {
        intentToNextActivity();
    }

    /**
     * Second login step: sends name, password, phone and code to the phone-login endpoint. On
     * success the token is saved inside the network callback before LOGIN_VERIFY_SUCCESS is
     * posted, so autoLogin can find it on the next start.
     */
    private void userLoginVerify(String loginName, String loginPWD, String loginPhone, String loginCode) {
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("login_name", loginName);
        maps.put("login_password", loginPWD);
        maps.put("login_phone", loginPhone);
        maps.put("login_code", loginCode);
        Gson gson = new Gson();
        String strJson = gson.toJson(maps);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/user/phone/login", strJson), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "userLoginVerify onFailure");
                Message msg = new Message();
                msg.what = handler_key.LOGIN_VERIFY_FAIL.ordinal();
                msg.obj = reasonObj;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "userLoginVerify onSuccess");
                UserVerifyBean loginVerifyBean = (UserVerifyBean) responseObj;
                saveLoginInfo(loginVerifyBean.getData().getUserToken());
                baseHandler.sendEmptyMessage(handler_key.LOGIN_VERIFY_SUCCESS.ordinal());
            }
        }, UserVerifyBean.class));
    }

    /**
     * Each commit writes synchronously. The stored password is removed, so a later initView fills
     * only the user name. The token saved here is what autoLogin checks, and the crash reporter is
     * tagged with the user name.
     */
    private void saveLoginInfo(String token) {
        String user_name = mEtUserName.getText().toString().trim();
        spf.edit().putString("UserName", user_name).commit();
        spf.edit().remove("PassWord").commit();
        spf.edit().putString("UserPhone", mPhoneNumber).commit();
        spf.edit().putString("UserToken", token).commit();
        CrashReport.setUserId(user_name);
    }

    /**
     * Switches the form to the SMS step, showing the phone number the server returned in a field
     * that cannot be edited.
     */
    private void userCheckSuccess(UserCheckBean loginCheckBean) {
        UserCheckBean.DataBean dataBean = loginCheckBean.getData();
        mLlUserLogin.setVisibility(View.GONE);
        mLlPhoneVerify.setVisibility(View.VISIBLE);
        mIsVerifyPhase = true;
        mBtnLogin.setText("短信验证");
        mPhoneNumber = dataBean.getMobile();
        mEtPhoneNO.setText(mPhoneNumber);
        mEtPhoneNO.setFocusable(false);
        mEtPhoneNO.setEnabled(false);
    }

    /**
     * First login step: checks name and password with the server while a progress dialog is shown.
     * Success moves on to the SMS step through LOGIN_CHECK_SUCCESS.
     */
    private void userCheck(String loginName, String loginPWD) {
        ByLog.d(TAG, "userCheck loginName:" + loginName);
        HashMap<String, Object> maps = new HashMap<String, Object>();
        maps.put("login_name", loginName);
        maps.put("login_password", loginPWD);

        Gson gson = new Gson();
        String strJson = gson.toJson(maps);
        ProgressUtil.showProgressDialog(this, "登录中...");

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/user/check", strJson), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "userCheck onFailure");
                ProgressUtil.dismissProgressDialog();
                // Example: from 5, failures one to four show a toast; the fifth brings it to 0,
                // posts the lockout alert after 500 ms and resets it to 5. A successful check does
                // not reset it.
                mTryCount--;
                if (mTryCount <= 0) {
                    baseHandler.sendEmptyMessageDelayed(handler_key.LOGIN_CHECK_FAIL.ordinal(), 500);
                    mTryCount = 5;
                } else {
                    handleFailureToast("登录失败，请重试", reasonObj);
                }
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "userCheck onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.LOGIN_CHECK_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, UserCheckBean.class));
    }

    /**
     * Picks the toast text in this order: the server's result message, then the exception message,
     * then the given default when the chosen text is empty.
     */
    private void handleFailureToast(String defaultLoginToast, Object reasonObj) {
        String errorMSG = "";
        if (reasonObj instanceof HttpStrResult) {
            errorMSG = ((HttpStrResult) reasonObj).getResult_message();
        } else if (reasonObj instanceof OkHttpException) {
            errorMSG = ((OkHttpException) reasonObj).getMsg();
        }
        if (!errorMSG.isEmpty()) {
            defaultLoginToast = errorMSG;
        }

        MyToastUtils.showCustomToast(defaultLoginToast, 2, 1);
    }

    /**
     * Fills the name and password fields from preferences when a user name is saved. The
     * phone-verify views are only looked up; they start in whatever state the layout gives them.
     */
    private void initView() {
        getWindow().setBackgroundDrawableResource(R.color.background_color);

        LinearLayout linearLayout = findViewById(R.id.ll_app_info);
        mLlUserLogin = findViewById(R.id.ll_user_login);
        mEtUserName = findViewById(R.id.et_user_name);
        mEtUserPsw = findViewById(R.id.et_user_password);
        mBtnLogin = findViewById(R.id.btn_Login);
        mCbLaws = findViewById(R.id.cbLaws);

        String userName = spf.getString("UserName", "");
        String userPwd = spf.getString("PassWord", "");
        if (!TextUtils.isEmpty(userName)) {
            mEtUserName.setText(userName);
            mEtUserPsw.setText(userPwd);
        }

        linearLayout.setVisibility(View.VISIBLE);
        mLlUserLogin.setVisibility(View.VISIBLE);
        mBtnLogin.setVisibility(View.VISIBLE);

        mLlPhoneVerify = findViewById(R.id.ll_phone_verify);
        mEtPhoneNO = findViewById(R.id.et_phone_number);
        mEtCheckCode = findViewById(R.id.et_check_code);
        mEtCheckCode.setInputType(InputType.TYPE_CLASS_NUMBER);
        mCCCountDown = findViewById(R.id.checkcode);
    }

    /**
     * Wires the login button, the show-password checkbox and the three countdown listeners; called
     * once from keepInView.
     */
    private void initEvent() {
        mBtnLogin.setOnClickListener(this);
        /*display password*/
        mCbLaws.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String password = mEtUserPsw.getText().toString().trim();
                if (isChecked) {
                    mEtUserPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    mEtUserPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Changing the input type moves the caret, so it is put back at the length of the
                // trimmed text.
                mEtUserPsw.setSelection(password.length());//光标的位置改变
            }
        });

        // The countdown is given whether the phone field has text; the number is logged only when
        // it does.
        mCCCountDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean is_phone_number = isPhoneNumber(mEtPhoneNO.getText().toString().trim());
                mCCCountDown.performOnClick(is_phone_number);

                if (is_phone_number) {
                    ByLog.d(TAG, "mCCCountDown mEtPhoneNO: " + mEtPhoneNO.getText().toString().trim());
                }
            }
        });

        // Sends the SMS request for the number currently in the phone field.
        mCCCountDown.setOnSendCheckCodeListener(new CheckCodeCountDown.OnSendCheckCodeListener() {
            @Override
            public void sendCheckCode() {
                ByLog.d(TAG, "mCheckCodeCountDown sendCheckCode: " + mEtCheckCode.getText().toString().trim());
                requestCheckCode(mEtPhoneNO.getText().toString().trim());
            }
        });

        mCCCountDown.setOnFinishListener(new CheckCodeCountDown.OnFinishListener() {
            @Override
            public void OnFinish() {
                mCCCountDown.setText("重新发送");
                ByLog.d(TAG, "mCheckCodeCountDown OnFinish: " + mEtCheckCode.getText().toString().trim());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_Login:
                handleLoginButton();
                break;
            default:
                break;
        }
    }

    /**
     * In the SMS step the code is sent without any empty check. In the first step, name and
     * password must not be empty, then the keyboard is hidden before the server check.
     */
    private void handleLoginButton() {
        String username = mEtUserName.getText().toString().trim();
        String password = mEtUserPsw.getText().toString().trim();
        if (mIsVerifyPhase) {
            String checkCode = mEtCheckCode.getText().toString().trim();
            userLoginVerify(username, password, mPhoneNumber, checkCode);
        } else {
            if (TextUtils.isEmpty(username)) {
                MyToastUtils.showCustomToast(getString(R.string.toast_name_wrong), 3, 1);
                return;
            }
            if (TextUtils.isEmpty(password)) {
                MyToastUtils.showCustomToast(getString(R.string.toast_psw_wrong), 3, 1);
                return;
            }
            hideSoftInputFromWindow();
            userCheck(username, password);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mBtnLogin.getWindowToken(), 0);
    }

    /**
     * Any non-empty text counts; the number's format is not checked.
     */
    private boolean isPhoneNumber(String phoneNo) {
        return !TextUtils.isEmpty(phoneNo);
    }

    /**
     * Requests an SMS code for the number. On success the server's message is shown as a toast; on
     * failure the countdown is stopped and an error toast is shown.
     */
    private void requestCheckCode(String phoneNumber) {
        HashMap<String, Object> maps = new HashMap<>();
        maps.put("phone", phoneNumber);

        Gson gson = new Gson();
        String strJson = gson.toJson(maps);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/sms/send",
                strJson), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "requestCheckCode onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.REQUEST_CHECK_CODE_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "requestCheckCode onSuccess");
                CheckCodeBean checkCodeBean = (CheckCodeBean) responseObj;
                Message msg = new Message();
                msg.obj = checkCodeBean.getResult_message();
                msg.what = handler_key.REQUEST_CHECK_CODE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, CheckCodeBean.class));
    }

    private void handleCheckCodeFailed(Object reasonObj) {
        mCCCountDown.stopTime();
        handleFailureToast("获取短信验证码失败，请重新发送！", reasonObj);
    }

    /**
     * In the SMS step Back returns to the name/password form instead of leaving, and mPhoneNumber
     * stays set. In the first step it finishes the activity.
     */
    @Override
    public void onBackPressed() {
        ProgressUtil.dismissProgressDialog();
        if (mIsVerifyPhase) {
            mLlPhoneVerify.setVisibility(View.GONE);
            mLlUserLogin.setVisibility(View.VISIBLE);
            mBtnLogin.setText("登录");
            mIsVerifyPhase = false;
        } else {
            finish();
        }
    }

    /**
     * Lockout notice after five failed checks. The dialog cannot be cancelled by Back or by
     * touching outside, and both of its buttons just close it.
     */
    private void handleAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog alertDialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.alert_smart_quit, null);
        alertDialog.setView(view);
        alertDialog.setCancelable(false);

        LinearLayout llNO = (LinearLayout) view.findViewById(R.id.llNo);
        LinearLayout llYes = (LinearLayout) view.findViewById(R.id.llSure);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_alert_title);
        TextView tvPrompt = (TextView) view.findViewById(R.id.tv_prompt);
        tvPrompt.setGravity(Gravity.LEFT);
        tvTitle.setText("忘记密码");
        tvPrompt.setText("您已经连续5次输入密码错误，如果忘记密码，请联系示例科技，重置登录密码");
        tvPrompt.setTextColor(getResources().getColor(R.color.c_black1));
        llNO.setOnClickListener(new View.OnClickListener() {// 取消
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        llYes.setOnClickListener(new View.OnClickListener() {// 确定
            @Override
            public void onClick(View view) {
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }
}
