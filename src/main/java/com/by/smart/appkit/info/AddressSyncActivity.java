/*
 * Runs a two-step panel address sync for one house device passed in the intent. Step one polls the
 * server every 2 seconds, for a limited number of tries, until it reports a non-zero panel
 * address. The current and configured addresses are then shown, and step two sends a set request 3
 * seconds later. Network callbacks post enum-ordinal messages to a handler, which calls back into
 * the activity on the main thread. Pressing back during step one cancels queued messages and
 * requests a restore; while the set is pending, back is refused.
 */
package com.by.smart.appkit.info;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetSyncAddressBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AddressSyncActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "AddressSyncActivity";

    @BindView(R.id.rl_step1)
    RelativeLayout mRlStep1;
    @BindView(R.id.rl_step2)
    RelativeLayout mRlStep2;
    @BindView(R.id.tv_current_addr)
    TextView mTvCurrent;
    @BindView(R.id.tv_web_addr)
    TextView mTvWeb;
    @BindView(R.id.tv_sync_title2)
    TextView mTvSyncRes;

    /**
     * The address the panel reports and the address the server holds for this house type; both are
     * shown as two-digit text.
     */
    private int mCurrentAddress;
    private int mWebAddress;

    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    private int project_id;
    /**
     * True from the moment step two is shown until a set request fails. While it is true,
     * onBackPrevious refuses to leave.
     */
    private boolean mIsStep2;
    /**
     * Set once a restore has been requested, so a poll response already in flight is ignored
     * instead of moving on to step two.
     */
    private boolean mIsRollingBack;
    /**
     * Polls left before giving up. It starts at 15 in initData and is decremented only when the
     * server returns address 0.
     */
    private int mTryStep1Times;

    private MyHandler baseHandler = new MyHandler(this);

    private enum handler_key {
        CHECK_PANEL_CLICKED,
        GET_PANEL_ADDR_SUCCESS,
        GET_PANEL_ADDR_FAILED,

        SET_PANEL_ADDR,
        SET_PANEL_ADDR_SUCCESS,
        SET_PANEL_ADDR_FAIL,

        MAX
    }

    private void checkPanelClicked() {
        HashMap paramsMap = new HashMap();
        // The get, restore and set requests all send this same body, built from the intent's
        // device bean.
        String real_did = houseDeviceTypeListBean.getReal_id();

        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        // The housetype device id comes as a String and is parsed here. A non-numeric value throws
        // NumberFormatException before any request is sent.
        paramsMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        //real_did 可为空
        paramsMap.put("real_did", real_did != null ? real_did : "");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(paramsMap);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smartdeploy.example/smartservice/mobile/housedevice/panel/addr/get", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reason) {
                        ByLog.d(TAG, "checkPanelClicked onFailure");
                        // Only server-level failures (HttpStrResult) go through the handler and
                        // close the screen. Any other failure just shows a toast and schedules no
                        // further poll, so step one stops waiting.
                        if (reason instanceof HttpStrResult) {
                            Message msg = new Message();
                            msg.obj = reason;
                            msg.what = handler_key.GET_PANEL_ADDR_FAILED.ordinal();
                            getBaseHandler().sendMessage(msg);
                        } else {
                            MyToastUtils.showToast("获取设备当前地址失败!");
                        }
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkPanelClicked onSuccess");
                        GetSyncAddressBean resoultBean = (GetSyncAddressBean) responseObj;

                        Message msg = new Message();
                        msg.obj = resoultBean;
                        msg.what = handler_key.GET_PANEL_ADDR_SUCCESS.ordinal();
                        getBaseHandler().sendMessage(msg);
                    }
                }, GetSyncAddressBean.class));
    }

    private void getPanelFailed(HttpStrResult reason) {
        mTryStep1Times = 15;
        HttpStrResult resoultBean = (HttpStrResult) reason;
        // The server's result message is shown before the screen closes.
        MyToastUtils.showCustomToast(resoultBean.getResult_message(), 2, 1);
        finish();
    }

    private void getPanelResponseSuccess(GetSyncAddressBean responseObj) {
        ByLog.d(TAG, "getPanelResponseSuccess mTryStep1Times:" + mTryStep1Times);
        // A response that was already queued before the restore began is dropped here.
        if (mIsRollingBack) {
            return;
        }
        // Example: if every reply is 0, responses 1 to 15 each schedule a new poll and count down
        // to 0, so the 16th response ends here, about 30 seconds after the first poll plus network
        // time.
        if (mTryStep1Times <= 0) {
            mTryStep1Times = 15;
            MyToastUtils.showToast("未获取到按键响应，请重试！");
            finish();
            return;
        }
        GetSyncAddressBean resoultBean = responseObj;
        int pane_addr = resoultBean.getData().getPanel_addr();
        if (pane_addr == 0) {
            //未获取到数据
            baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PANEL_CLICKED.ordinal(), 2000);
            mTryStep1Times--;
        } else {
            //已经获取到了
            mCurrentAddress = pane_addr;
            mWebAddress = resoultBean.getData().getHousetype_addr();

            String s = Integer.toString(mCurrentAddress);
            // Single-digit values are zero-padded, so 7 shows as "07" while 12 stays "12".
            mTvCurrent.setText(s.length() == 1 ? "0" + s : s);
            String s1 = Integer.toString(mWebAddress);
            mTvWeb.setText(s1.length() == 1 ? "0" + s1 : s1);

            updateUI();
        }
    }

    private void initData() {
        mTryStep1Times = 15;
        mCurrentAddress = 0;
        mWebAddress = 0;
        mIsStep2 = false;

        project_id = spf.getInt("ProjectId", 0);

        // The first poll runs 500 ms after setup; later polls are scheduled from
        // getPanelResponseSuccess.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PANEL_CLICKED.ordinal(), 500);
    }

    //rollback
    private void rollbackPanel() {
        HashMap paramsMap = new HashMap();
        String real_did = houseDeviceTypeListBean.getReal_id();

        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        //real_did 可为空
        paramsMap.put("real_did", real_did != null ? real_did : "");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(paramsMap);
        // Both callbacks dismiss the dialog and finish the activity, so the screen closes either
        // way once the restore answers.
        ProgressUtil.showProgressDialog(AddressSyncActivity.this, "设备恢复中...");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smartdeploy.example/smartservice/mobile/housedevice/panel/addr/restore", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reason) {
                        ByLog.d(TAG, "rollbackPanel onFailure");
                        ProgressUtil.dismissProgressDialog();

                        if (reason instanceof HttpStrResult) {
                            HttpStrResult resoultBean = (HttpStrResult) reason;
                            MyToastUtils.showToast(resoultBean.getResult_message());
                        } else {
                            MyToastUtils.showToast("设备恢复失败!");
                        }

                        finish();
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "rollbackPanel onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showToast("设备已恢复！");
                        finish();
                    }
                }, HttpStrResult.class));
    }

    private void setAddress() {
        HashMap paramsMap = new HashMap();
        String real_did = houseDeviceTypeListBean.getReal_id();

        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        //real_did 可为空
        paramsMap.put("real_did", real_did != null ? real_did : "");

        Gson gson = new Gson();
        String jsonStr = gson.toJson(paramsMap);
        ProgressUtil.showProgressDialog(AddressSyncActivity.this, "设置中...");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smartdeploy.example/smartservice/mobile/housedevice/panel/addr/set", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reason) {
                        ByLog.d(TAG, "setAddress onFailure");
                        ProgressUtil.dismissProgressDialog();

                        if (reason instanceof HttpStrResult) {
                            HttpStrResult resoultBean = (HttpStrResult) reason;
                            MyToastUtils.showCustomToast(resoultBean.getResult_message(), 2, 1);
                        } else {
                            MyToastUtils.showToast("设置设备地址失败!");
                        }

                        // A failure is still routed to the handler, so the step-two state is reset
                        // on the main thread after the toast.
                        Message msg = new Message();
                        msg.what = handler_key.SET_PANEL_ADDR_FAIL.ordinal();
                        getBaseHandler().sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "setAddress onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        Message msg = new Message();
                        msg.what = handler_key.SET_PANEL_ADDR_SUCCESS.ordinal();
                        getBaseHandler().sendMessage(msg);
                    }
                }, HttpStrResult.class));
    }

    private void setAddressFail() {
        // Clearing mIsStep2 lets the next back press start a restore instead of being refused.
        mIsStep2 = false;
        mTvSyncRes.setText("同步失败");
        mTvSyncRes.setTextColor(Color.RED);
    }

    private void setAddressSuccess() {
        MyToastUtils.showCustomToast("同步成功", 1, 1);
        finish();
    }

    private void updateUI() {
        mRlStep1.setVisibility(View.GONE);
        mRlStep2.setVisibility(View.VISIBLE);

        mIsStep2 = true;
        // The set request is scheduled through the handler rather than called directly, so it can
        // be removed from the queue.
        baseHandler.sendEmptyMessageDelayed(handler_key.SET_PANEL_ADDR.ordinal(), 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_sync);

        ButterKnife.bind(this);

        // getExtras() must be non-null. A null bean shows a toast and finishes before any request
        // is scheduled.
        houseDeviceTypeListBean = getIntent().getExtras().getParcelable("HouseDeviceBean");

        if (houseDeviceTypeListBean == null) {
            MyToastUtils.showToast("传入参数异常！");
            finish();
            return;
        }
        setActionBar(true, true, houseDeviceTypeListBean.getDevice_name() + "同步地址");

        // Called only once the bean is known to be non-null, because every request reads it.
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending polls and a scheduled set request once the activity is gone.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        if (mIsStep2) {
            MyToastUtils.showCustomToast("正在同步地址，请耐心等待！", 3, 1);
        } else {
            mIsRollingBack = true;
            // Cancels any queued poll or set before the restore. A poll already on the network is
            // caught by the mIsRollingBack check.
            baseHandler.removeCallbacksAndMessages(null);
            rollbackPanel();
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<AddressSyncActivity> mActivity;

        public MyHandler(AddressSyncActivity activity) {
            mActivity = new WeakReference<AddressSyncActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            AddressSyncActivity activity = mActivity.get();
            // Maps what back to the enum by ordinal and dispatches to the matching activity
            // method.
            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case CHECK_PANEL_CLICKED:
                    activity.checkPanelClicked();
                    break;
                case GET_PANEL_ADDR_SUCCESS:
                    activity.getPanelResponseSuccess((GetSyncAddressBean) msg.obj);
                    break;
                case GET_PANEL_ADDR_FAILED:
                    activity.getPanelFailed((HttpStrResult) msg.obj);
                    break;

                case SET_PANEL_ADDR:
                    activity.setAddress();
                    break;
                case SET_PANEL_ADDR_SUCCESS:
                    activity.setAddressSuccess();
                    break;
                case SET_PANEL_ADDR_FAIL:
                    activity.setAddressFail();
                    break;
                default:
                    break;
            }
        }
    }

    private AddressSyncActivity.MyHandler getBaseHandler() {
        return baseHandler;
    }
}
