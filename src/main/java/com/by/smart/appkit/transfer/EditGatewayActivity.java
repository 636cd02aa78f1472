/*
 * Lets the user edit one gateway device's IP settings and save them to a remote service. onCreate
 * binds the views, reads the project id and the gateway record, fills four fields and wires the
 * save button. Saving goes through a weakly held Handler. The button posts SAVE, and the save step
 * checks the current IP and the mask, shows a progress dialog and posts the fields as JSON. The
 * request callbacks post SAVE_SUCCESS or SAVE_FAIL back, which close the dialog and then either
 * finish the screen or report the failure.
 */
package com.by.smart.appkit.transfer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetPrivateIpConfigInfoResponse;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class EditGatewayActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "EditGatewayActivity";
    @BindView(R.id.btn_save_config)
    Button mBtnSave;
    @BindView(R.id.et_current_gw_ip)
    EditText mEtCurrentGateway;
    @BindView(R.id.et_default_gateway)
    EditText mEtDefaultGateway;
    @BindView(R.id.et_hotel_main_ip)
    EditText mEtShopIp;
    @BindView(R.id.et_subnet_mask)
    EditText mEtSubnetMask;

    private GetPrivateIpConfigInfoResponse.DataBean.DeviceListBean mGatewayData;
    /**
     * While this is true, every handler message is dropped.
     */
    private boolean mIsStop = false;
    private int mPaddingConst;
    private int mProjectId;

    /**
     * Created with the activity, so it runs on the looper of the thread that builds the activity.
     * Network results are handled on that thread too.
     */
    private EditGatewayActivity.MyHandler baseHandler = new EditGatewayActivity.MyHandler(this);

    /**
     * A message's what field holds the key's ordinal, and onHandleMessage maps it back through
     * values().
     */
    private enum handler_key {
        SAVE,
        SAVE_SUCCESS,
        SAVE_FAIL,
        MAX
    }

    /**
     * Both fields are checked before the results are combined, so each gets its background
     * updated. The result is true only if both pass. The shop IP and the default gateway are not
     * checked.
     */
    private boolean checkIps() {
        boolean isValid = isValidIp(mEtCurrentGateway);
        boolean isMaskValid = isValidIp(mEtSubnetMask);

        ByLog.d(TAG, "checkIps isMaskValid:" + isMaskValid);
        return isValid ? isMaskValid : isValid;
    }

    private void initData() {
        // The project id defaults to 0. The intent must carry extras with a gateway_data
        // parcelable, which initView reads without a null check.
        mProjectId = spf.getInt("ProjectId", 0);
        mGatewayData = getIntent().getExtras().getParcelable("gateway_data");

        mPaddingConst = DensityUtil.dip2px(this, 16f);
    }

    private void initEvent() {
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap goes through the handler, so it is ignored while mIsStop is set.
                getHandler(EditGatewayActivity.this).sendEmptyMessage(EditGatewayActivity.handler_key.SAVE.ordinal());
            }
        });
    }

    private void initView() {
        mEtCurrentGateway.setText(mGatewayData.getIp());
        mEtShopIp.setText(mGatewayData.getBroker_ip());
        mEtDefaultGateway.setText(mGatewayData.getGateway());
        mEtSubnetMask.setText(mGatewayData.getNetmask());
    }

    /**
     * Checks the raw text without trimming, so surrounding spaces fail even though saving sends
     * trimmed values.
     */
    private boolean isValidIp(EditText et) {
        boolean isValid = isValidIPAddress(et.getText().toString());

        if (isValid) {
            et.setBackgroundResource(R.drawable.btn_remote_by);
        } else {
            et.setBackgroundResource(R.drawable.invalid_ip_tip);
        }
        // Padding is set again because the new background resource can change it.
        et.setPadding(mPaddingConst, 0, mPaddingConst, 0);

        return isValid;
    }

    private void onHandleMessage(Message msg) {
        // A what value outside the enum's range throws here.
        EditGatewayActivity.handler_key key = EditGatewayActivity.handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        // The stop check comes after logging, so dropped messages still appear in the log.
        if (mIsStop) {
            return;
        }

        switch (key) {
            case SAVE: {
                saveGatewayIpConfig();
                break;
            }
            case SAVE_SUCCESS: {
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showSuccessToast("编辑成功");
                finish();
                break;
            }
            case SAVE_FAIL: {
                ProgressUtil.dismissProgressDialog();
                // msg.obj carries the failure reason passed to the request callback.
                handleFailureEvent("编辑失败", msg.obj);
                break;
            }
            default:
                break;
        }
    }

    private void saveGatewayIpConfig() {
        ByLog.d(TAG, "savePrivateIpConfig");
        // On an invalid IP or mask, shows a toast and sends nothing. The invalid fields keep their
        // warning backgrounds.
        if (!checkIps()) {
            ByLog.d(TAG, "savePrivateIpConfig include invalid ip, return");
            MyToastUtils.showCustomToast("规避IP有格式不正确，请检查", 2, 1);
            return;
        }

        // Avoids opening a second dialog when one is already showing.
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "保存中");
        }

        // The body holds the project and house ids, the device's real_id, and the trimmed IP, mask
        // and default gateway. The default gateway is sent as an empty string when null.
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", mProjectId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("real_id", mGatewayData.getReal_id());
        params.put("ip", mEtCurrentGateway.getText().toString().trim());
        params.put("netmask", mEtSubnetMask.getText().toString().trim());
        params.put("default_gw", mEtDefaultGateway.getText() == null ? "" :
                (mEtDefaultGateway.getText().toString() == null ? "" : mEtDefaultGateway.getText().toString().trim()));

        // The response is parsed as HttpStrResult, and both callbacks only forward the result
        // object to the handler.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/private/devip/edit",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "savePrivateIpConfig onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = EditGatewayActivity.handler_key.SAVE_FAIL.ordinal();
                getHandler(EditGatewayActivity.this).sendMessage(msg);
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "savePrivateIpConfig onSuccess");
                Message msg = new Message();
                msg.obj = obj;
                msg.what = EditGatewayActivity.handler_key.SAVE_SUCCESS.ordinal();
                getHandler(EditGatewayActivity.this).sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * Uses the same rule as DisableIpAdapter: the first octet is 1 to 255, the others 0 to 255,
     * with no leading zeros. Null or empty text fails.
     */
    public boolean isValidIPAddress(String masterIp) {
        if (masterIp == null || masterIp.isEmpty()) {
            return false;
        }

        String ipAddressRegex = "^([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}$";
        return Pattern.matches(ipAddressRegex, masterIp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_gateway);

        // Binding must come after setContentView, and initView needs both the bound views and the
        // gateway record from initData.
        ButterKnife.bind(this);
        setActionBar(true, true, "网关IP信息修改");
        initData();
        initView();
        initEvent();
    }

    /**
     * The handler and the callbacks use these static helpers to reach the activity's handler and
     * message method.
     */
    static MyHandler getHandler(EditGatewayActivity context) {
        return context.baseHandler;
    }

    static void dispatchHandleMessage(EditGatewayActivity context, Message msg) {
        context.onHandleMessage(msg);
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive. A message that arrives
     * after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<EditGatewayActivity> mActivity;

        public MyHandler(EditGatewayActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            EditGatewayActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            dispatchHandleMessage(activity, msg);
        }
    }
}
