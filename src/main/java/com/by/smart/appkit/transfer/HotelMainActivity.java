/*
 * Lets the user view and edit a private IP range for the current project: broker address, subnet
 * mask, default gateway, start and end addresses, and a list of excluded addresses shown through
 * DisableIpAdapter. On create it posts a delayed load message. The load and save requests run
 * through CommonOkHttpClient, and their callbacks post messages back to MyHandler, which calls
 * onHandleMessage to update the screen. Saving first validates four address fields and marks the
 * invalid ones, then posts the form and finishes the activity on success. onDestroy clears the
 * handler queue and sets mIsStop, which stops late replies from touching the views.
 */
package com.by.smart.appkit.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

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
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HotelMainActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "HotelMainActivity";
    @BindView(R.id.et_hotel_main_ip)
    EditText mEtMainIP;

    @BindView(R.id.et_subnet_mask)
    EditText mEtSubnetMask;

    @BindView(R.id.et_default_gateway)
    EditText mEtGateway;

    @BindView(R.id.et_split_left)
    EditText mEtIpLeft;

    @BindView(R.id.et_split_right)
    EditText mEtIpRight;

    @BindView(R.id.rv_avoid_list)
    RecyclerView mRecyclerView;

    @BindView(R.id.rl_create_item)
    RelativeLayout mRlCreate;

    @BindView(R.id.btn_save_config)
    Button mBtnSave;

    /**
     * Shows the excluded addresses; it receives data through setData only after a load that
     * returns them.
     */
    private DisableIpAdapter mAdapter;
    private int mProjectId;
    /**
     * Sent as disable_ips on save. It starts as an empty list that is not handed to the adapter.
     * When the server returns a list, that list replaces it, and the adapter then holds the same
     * object.
     */
    private List<String> mItemList;
    /**
     * Created while the activity is constructed on the main thread, so its messages, including the
     * network replies, are handled on that thread.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * 16dp in pixels, reapplied as left and right padding after each validation background change.
     */
    private int mPaddingConst;
    /**
     * Read from the intentType extra, defaulting to 1; the value 1 opens TransferInfoActivity
     * after a successful save.
     */
    private int mIntentType;

    private boolean mIsStop = false;   //页面是否停止

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotail_main);
        // Must run before initData, which uses mRecyclerView.
        ButterKnife.bind(this);
        setActionBar(true, true, "门店接口机信息");
        initData();
        
        initView();
        initEvent();
        // The first load runs 300 ms after creation through the handler, so onDestroy can still
        // remove it if the activity closes first.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOTEL_MAIN_INFO.ordinal(), 300);
    }

    private void initView() {
    }

    @Override
    protected void onDestroy() {
        mIsStop = true;
        // Drops queued messages. Replies that arrive later are still queued but ignored, because
        // mIsStop was set first.
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initData() {
        // Defaults to 0 when absent; the value is sent unchanged with both requests.
        mProjectId = spf.getInt("ProjectId", 0);
        mItemList = new ArrayList<>();
        mIntentType = getIntent().getIntExtra("intentType", 1);
        mRecyclerView.setHasFixedSize(false);
        mRecyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mAdapter = new DisableIpAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mPaddingConst = DensityUtil.dip2px(this, 16.0f);
    }

    private void initEvent() {
        mRlCreate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "mRlCreate onClick");
                try {
                    mAdapter.addItem();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "mBtnSave onClick");
                // Focus is taken from every edit field and the keyboard hidden before the fields
                // are read and validated.
                if (mEtGateway.isFocused()) {
                    mEtGateway.clearFocus();
                }
                if (mEtMainIP.isFocused()) {
                    mEtMainIP.clearFocus();
                }
                if (mEtIpLeft.isFocused()) {
                    mEtIpLeft.clearFocus();
                }
                if (mEtIpRight.isFocused()) {
                    mEtIpRight.clearFocus();
                }
                if (mEtSubnetMask.isFocused()) {
                    mEtSubnetMask.clearFocus();
                }
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mRecyclerView.getWindowToken(), 0);

                savePrivateIpConfig();
            }
        });
    }

    /**
     * Opens the loading dialog only if none is showing, then posts the house and project ids. The
     * reply is parsed as GetPrivateIpConfigInfoResponse and forwarded to the handler as SUCCESS or
     * FAIL, with the object in msg.obj.
     */
    private void getPrivateIpConfigInfo() {
        ByLog.d(TAG, "getPrivateIpConfigInfo");
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "加载中");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("house_id", BYSmartDeploy.gHouseId);
        map.put("project_id", mProjectId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/private/ipconfig", new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getPrivateIpConfigInfo onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_HOTEL_MAIN_INFO_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getPrivateIpConfigInfo onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_HOTEL_MAIN_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, GetPrivateIpConfigInfoResponse.class));
    }

    private void getPrivateIpConfigInfoFail(Object msgObj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("", msgObj);
    }

    /**
     * Dismisses the dialog first so it closes even when the data is absent. Fields are filled only
     * when data is present and ip_range_enable is true; otherwise the form stays as it was. A
     * reply of another type throws ClassCastException, which the catch swallows.
     */
    private void getPrivateIpConfigInfoSuccess(Object msgObj) {
        ProgressUtil.dismissProgressDialog();
        GetPrivateIpConfigInfoResponse response;
        try {
            response = (GetPrivateIpConfigInfoResponse) msgObj;
            if (response.getData() != null && response.getData().isIp_range_enable()) {
                GetPrivateIpConfigInfoResponse.DataBean.IpRangeBean ip_range = response.getData().getIp_range();
                if (ip_range != null) {
                    mEtMainIP.setText(ip_range.getBroker_ip());
                    mEtGateway.setText(ip_range.getDefault_gw());
                    mEtSubnetMask.setText(ip_range.getNetmask());
                    mEtIpLeft.setText(ip_range.getBegin_ip());
                    mEtIpRight.setText(ip_range.getEnd_ip());
                    // Without disable_ips, both mItemList and the adapter keep their previous
                    // contents.
                    if (ip_range.getDisable_ips() != null) {
                        mItemList = ip_range.getDisable_ips();
                        mAdapter.setData(mItemList);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing is sent when validation fails: the toast is shown and checkIps has already marked
     * the invalid fields.
     */
    private void savePrivateIpConfig() {
        ByLog.d(TAG, "savePrivateIpConfig");
        boolean isValidAllIps = checkIps();
        if (!isValidAllIps) {
            ByLog.d(TAG, "savePrivateIpConfig include invalid ip, return");
            MyToastUtils.showCustomToast("格式不正确，请重新输入", 2, 1);
            return;
        }
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "保存中");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("project_id", mProjectId);
        map.put("broker_ip", mEtMainIP.getText().toString().trim());
        map.put("begin_ip", mEtIpLeft.getText().toString().trim());
        map.put("end_ip", mEtIpRight.getText().toString().trim());
        map.put("netmask", mEtSubnetMask.getText().toString().trim());

        // The gateway is not validated and is sent as an empty string when blank.
        String gateway = "";
        if (mEtGateway.getText() != null && mEtGateway.getText().toString() != null) {
            gateway = mEtGateway.getText().toString().trim();
        }
        map.put("default_gw", gateway);
        // Sent as the current list object, which Gson writes as a JSON array of strings.
        map.put("disable_ips", mItemList);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/private/iprange/edit", new Gson().toJson(map)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "savePrivateIpConfig onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.SAVE_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "savePrivateIpConfig onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.SAVE_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, HttpStrResult.class));
    }

    /**
     * finish runs in both branches, so the activity always leaves the back stack after a
     * successful save.
     */
    private void savePrivateIpConfigSuccess() {
        ByLog.d(TAG, "savePrivateIpConfigSuccess");
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showSuccessToast("保存成功");
        if (mIntentType == 1) {
            startActivity(new Intent(HotelMainActivity.this, TransferInfoActivity.class));
        }
        finish();
    }

    /**
     * Validates all four fields before combining the results, so every invalid field gets its
     * error background in one pass; chaining the calls with && would skip the checks after the
     * first failure. For example, a bad mask and a bad end address both turn red, and the result
     * is false.
     */
    private boolean checkIps() {
        boolean isValidIpMain = isValidIp(mEtMainIP);

        boolean isMaskValid = isValidIp(mEtSubnetMask);
        ByLog.d(TAG, "checkIps isMaskValid:" + isMaskValid);
        boolean isValidGw = isValidIp(mEtIpLeft);
        boolean isValidIpEnd = isValidIp(mEtIpRight);

        boolean isValidAllIps = isValidIpMain && isMaskValid;

        if (isValidAllIps) {
            isValidAllIps = isValidGw;
        }

        if (isValidAllIps) {
            isValidAllIps = isValidIpEnd;
        }

        return isValidAllIps;
    }

    /**
     * Checks the untrimmed text, so spaces around an address make the field invalid.
     */
    private boolean isValidIp(EditText editText) {
        String ip = editText.getText().toString();
        boolean isValid = isValidIPAddress(ip);
        if (isValid) {
            editText.setBackgroundResource(R.drawable.btn_remote_by);
        } else {
            editText.setBackgroundResource(R.drawable.invalid_ip_tip);
        }
        // Setting a background can replace the view's padding with the drawable's, so the
        // horizontal padding is restored after every change.
        editText.setPadding(mPaddingConst, 0, mPaddingConst, 0);
        return isValid;
    }

    // dotted IPv4 address whose first octet is 1-255
    public boolean isValidIPAddress(final String ip) {
        if (ip == null || ip.isEmpty()) {
            return false;
        }
        return Pattern.matches("^([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}$", ip);
    }

    /**
     * Ordinals serve as Message.what values and are mapped back with values(). A what outside 0..6
     * would throw in onHandleMessage.
     */
    private enum handler_key {
        GET_HOTEL_MAIN_INFO,
        GET_HOTEL_MAIN_INFO_SUCCESS,
        GET_HOTEL_MAIN_INFO_FAIL,
        SAVE,
        SAVE_SUCCESS,
        SAVE_FAIL,
        MAX,
    }

    /**
     * Holds the activity weakly so queued messages do not keep it alive; once it has been
     * collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<HotelMainActivity> mActivity;

        public MyHandler(HotelMainActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            HotelMainActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    private void onHandleMessage(@NonNull Message msg) {
        // The lookup runs before the mIsStop check, so what must be a valid ordinal even after
        // destroy.
        handler_key event = handler_key.values()[msg.what];
        if (mIsStop) return;

        switch (event) {
            case GET_HOTEL_MAIN_INFO:
                getPrivateIpConfigInfo();
                break;

            case GET_HOTEL_MAIN_INFO_SUCCESS:
                getPrivateIpConfigInfoSuccess(msg.obj);
                break;

            case GET_HOTEL_MAIN_INFO_FAIL:
                getPrivateIpConfigInfoFail(msg.obj);
                break;

            case SAVE:
                savePrivateIpConfig();
                break;

            case SAVE_SUCCESS:
                savePrivateIpConfigSuccess();
                break;

            // A failed save closes the dialog but keeps the activity open with the user's input
            // intact.
            case SAVE_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("保存失败", msg.obj);
                break;

            default:
                break;
        }
    }
}
