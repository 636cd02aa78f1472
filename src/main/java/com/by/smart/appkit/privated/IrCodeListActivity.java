/*
 * Shows the infrared code-library devices of the current house. When a row is tapped, it checks
 * over BLE that the row's gateway is recent enough, then opens SelectIrCodeActivity for that
 * device. Network callbacks, BLE service callbacks and delayed starts all post a handler_key
 * ordinal to baseHandler, and onHandleMessage turns it back into a call. mIrRoomList and
 * mCurrentPosition are shared by the list, the gateway lookup and the final intent. The check
 * needs a bound ByService; without one, confirming the dialog first checks BLE permission and
 * binds it, and releaseBleResource unbinds it after each version result.
 */
package com.by.smart.appkit.privated;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.IrRoomInfoAdapter;
import com.by.smart.appkit.bean.RoomIrInfoBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.PrivateGatewayBleImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 红外设备码库选择界面
 */
public class IrCodeListActivity extends ByBleBaseActivity {
    private static final String TAG = "IrCodeListActivity";
    @BindView(R.id.rv_ir_device_list)
    RecyclerView mRvIrList;
    @BindView(R.id.iv_ir_device_empty)
    ImageView mIvEmpty;
    /**
     * Replaced by the server's list on each successful load, not appended to; adapter row
     * positions index into it.
     */
    private List<RoomIrInfoBean.DataBean.DeviceListBean> mIrRoomList;
    private IrRoomInfoAdapter mAdapter;
    /**
     * Read from shared preferences in initData, 0 when no ProjectId was saved, and sent as-is in
     * the list request.
     */
    private int project_id = 0;
    /**
     * Stays -1 until a row is tapped; a lookup before that makes mIrRoomList.get(-1) throw, and
     * the catch shows the error toast.
     */
    private int mCurrentPosition = -1;

    @Override
    public void initService() {
        // Selects PrivateGatewayBleImp as the BLE delegate that handleFirstAction later fetches
        // with getDelegate, then registers this screen's callback.
        mByService.initBleConfiguration(PrivateGatewayBleImp.class, "af00");
        setServiceCallback();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ir_code_list);
        ButterKnife.bind(this);
        setActionBar(true, true, "房间设备码库");
        initData();
        initView();
        initEvent();
        // The first load is posted 300 ms later through baseHandler. Pending messages are
        // removed only when the activity is destroyed.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_ROOM_IR_LIST.ordinal(), 300);
    }

    @Override
    protected void onDestroy() {
        // The callback is cleared first so the service posts no new messages before the queue is
        // emptied.
        if (mByService != null) {
            mByService.setBleCallBack(null);
        }
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // msg.what must be a handler_key ordinal, or the array lookup throws. The int casts rely
        // on the senders boxing an Integer into obj.
        handler_key key = handler_key.values()[msg.what];
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case GET_ROOM_IR_LIST:
                getRoomIrList();
                break;
            case GET_ROOM_IR_LIST_SUCCESS:
                getRoomIrListSuccess(msg.obj);
                break;
            case GET_ROOM_IR_LIST_FAIL:
                getRoomIrListFail(msg.obj);
                break;
            case GATEWAY_VERSION_RESULT:
                handleGatewayVersionResult((int) msg.obj);
                break;
            case DEVICE_STATUS:
                handleBleDeviceStatus((int) msg.obj);
                break;
        }
    }

    private void initData() {
        ByLog.d(TAG, "initData");
        project_id = spf.getInt("ProjectId", 0);
        mIrRoomList = new ArrayList<>();
    }

    private void initView() {
        ByLog.d(TAG, "initView");
        mAdapter = new IrRoomInfoAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRvIrList.setLayoutManager(layoutManager);
        mRvIrList.setAdapter(mAdapter);
    }

    private void initEvent() {
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The tapped position is kept both for the gateway lookup and for the intent built
                // after a passing version check.
                mCurrentPosition = position;
                showSearchGatewayConfirmPop();
            }
        });
    }

    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                Intent intent = new Intent(IrCodeListActivity.this, ByService.class);
                // BIND_AUTO_CREATE creates ByService if it is not running; conn receives the
                // connection.
                bindService(intent, conn, BIND_AUTO_CREATE);
            }

            @Override
            public void onBlePermissionDenied() {
                // Without BLE permission the screen closes, since the gateway check cannot run.
                IrCodeListActivity.this.finish();
            }
        });
    }

    private void showSearchGatewayConfirmPop() {
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("请手机先靠近网关设备，校验网关版本是否支持")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // A null service means none is bound yet, or it was released after an
                        // earlier check, so the permission and bind path runs instead of the scan.
                        if (mByService == null) {
                            baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
                        } else {
                            handleFirstAction();
                        }
                    }
                })
                .show();
    }

    @Override
    public void handleFirstAction() {
        // The dialog stays open once the scan starts; the version result or a NOT_FOUND_DEVICE
        // status dismisses it later.
        ProgressUtil.showProgressDialog(this, "网关版本校验中...");
        boolean isFound = false;
        try {
            // Example: a row with housetype_device_id 12 looks up key "12" in gHDTLMap. If its
            // parent_id is "5" and entry "5" has real_id "255", then gwDidInt is 255 and gwDidHex
            // is "FF", the value passed to the scan.
            String hDidStr = Integer.toString(mIrRoomList.get(mCurrentPosition).getHousetype_device_id());
            ByLog.d(TAG, "handleFirstAction hTDidStr:" + hDidStr);
            if (BYSmartDeploy.gHDTLMap.containsKey(hDidStr)) {
                String parentHTDid = BYSmartDeploy.gHDTLMap.get(hDidStr).getParent_id(); //查询网关的平台设备ID
                ByLog.d(TAG, "handleFirstAction parentHTDid:" + parentHTDid);
                // A missing parent entry or real id leaves isFound false and ends in the error
                // toast.
                if (parentHTDid != null && BYSmartDeploy.gHDTLMap.containsKey(parentHTDid)) {
                    String gwDid = BYSmartDeploy.gHDTLMap.get(parentHTDid).getReal_id(); //网关真实设备ID
                    if (gwDid != null) {
                        // A real id that is not a decimal integer throws here and is caught below
                        // as a failure.
                        int gwDidInt = Integer.parseInt(gwDid);
                        ByLog.d(TAG, "handleFirstAction gwDidInt:" + gwDidInt);
                        String gwDidHex = com.blankj.utilcode.util.ConvertUtils.int2HexString(gwDidInt).toUpperCase();
                        ByLog.d(TAG, "handleFirstAction gwDidHex:" + gwDidHex);
                        isFound = true;
                        // Scan-only mode is set on the delegate before scanning; results come back
                        // through the callback set in setServiceCallback.
                        mByService.getDelegate(PrivateGatewayBleImp.class).setOnlyScan(true);
                        mByService.startBleScan("", gwDidHex);
                        isFound = true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception, including a bad position or a null service, resets isFound so the
            // progress dialog is dismissed.
            isFound = false;
        }
        if (!isFound) {
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showCustomToast("查询网关数据异常！", 2, 1);
        }
    }

    private void setServiceCallback() {
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                // Status 1 releases the service's BLE resources at once and delays the
                // DEVICE_STATUS message by 1500 ms; every other status is posted immediately.
                if (deviceStatus == 1) {
                    mByService.releaseBleResource();
                }
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                if (deviceStatus == 1) {
                    baseHandler.sendMessageDelayed(msg, 1500);
                } else {
                    baseHandler.sendMessage(msg);
                }
            }

            @Override
            public void onCommandResponse(String cmd, int resCode, String reason) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ", resCode:" + resCode + ",reason:" + reason);
                // Only the version command is forwarded; its resCode is the value
                // handleGatewayVersionResult compares against 83.
                if (cmd.equals("version")) {
                    Message msg = new Message();
                    msg.obj = resCode;
                    msg.what = handler_key.GATEWAY_VERSION_RESULT.ordinal();
                    baseHandler.sendMessage(msg);
                }
            }
        });
    }

    private void getRoomIrList() {
        ByLog.d(TAG, "getRoomIrList");
        ProgressUtil.showProgressDialog(this, "加载中");
        HashMap<String, Object> params = new HashMap<>();
        // The body is the JSON of project_id and the global house id, and the response is parsed
        // into RoomIrInfoBean.
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/irlist",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            // Both outcomes are posted to baseHandler, so the list and dialogs are updated from
            // onHandleMessage rather than inside the HTTP callback.
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getRoomIrList onSuccess");
                Message msg = new Message();
                msg.what = handler_key.GET_ROOM_IR_LIST_SUCCESS.ordinal();
                msg.obj = responseObj;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getRoomIrList onFailure");
                Message msg = new Message();
                msg.what = handler_key.GET_ROOM_IR_LIST_FAIL.ordinal();
                msg.obj = reasonObj;
                baseHandler.sendMessage(msg);
            }
        }, RoomIrInfoBean.class));
    }

    private void getRoomIrListFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取房间红外设备信息失败", obj);
    }

    private void getRoomIrListSuccess(Object obj) {
        try {
            ProgressUtil.dismissProgressDialog();
            // The old list is cleared first, so an empty or missing result also empties the list
            // the adapter was already given.
            if (mIrRoomList.size() > 0) {
                mIrRoomList.clear();
            }
            RoomIrInfoBean roomIrInfoBean = (RoomIrInfoBean) obj;
            if (roomIrInfoBean != null && roomIrInfoBean.getData() != null && roomIrInfoBean.getData().getDevice_list() != null
                    && roomIrInfoBean.getData().getDevice_list().size() > 0) {
                // On a non-empty result the field now refers to the response's own list instead of
                // the cleared one.
                mIrRoomList = roomIrInfoBean.getData().getDevice_list();
                mIvEmpty.setVisibility(View.GONE);
            } else {
                MyToastUtils.showToast("未发现红外码库设备");
                mIvEmpty.setVisibility(View.VISIBLE);
            }
            ByLog.d(TAG, "getRoomIrList onSuccess mIrRoomList.size():" + mIrRoomList.size());
            // The adapter gets the list in both branches, so an empty result shows an empty list
            // behind the empty-state image.
            mAdapter.setData(mIrRoomList);
        } catch (Exception e) {
            // A response of another type fails the cast and is only logged; the progress dialog
            // was already dismissed.
            e.printStackTrace();
        }
    }

    private void handleGatewayVersionResult(int version) {
        ByLog.d(TAG, "handleGatewayVersionResult version:" + version);
        // The service is released and unbound on every version result, so the next confirm goes
        // through the permission and bind path again.
        releaseBleResource();
        // Example: a gateway reporting 83 or 100 proceeds after 1500 ms; one reporting 82 gets the
        // unsupported alert.
        if (version >= 83) {
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ProgressUtil.dismissProgressDialog();
                    // mCurrentPosition is read when this delayed runnable runs, not when the
                    // result arrived.
                    intentToSelectIrCodeActivity(mCurrentPosition);
                }
            }, 1500);
        } else {
            ProgressUtil.dismissProgressDialog();
            noIDAlert(this, "网关版本验证失败，不支持更换码库");
        }
    }

    private void handleBleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleGatewayVersionResult deviceStatus:" + deviceStatus);
        // Only NOT_FOUND_DEVICE gets a reaction. Retry re-runs the lookup and scan for the same
        // position, and cancel releases BLE and unbinds.
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            ProgressUtil.dismissProgressDialog();
            new MaterialDialog.Builder(this)
                    .title("网关验证失败")
                    .content("可能原因：\n 1.网关版本不支持： mini网关(0083版本以上)，请先完成网关升级。 \n 2.距离网关较远，请靠近网关后【重试】")
                    .positiveText("重试")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ProgressUtil.showProgressDialog(IrCodeListActivity.this, "网关版本校验中...");
                            handleFirstAction();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            ProgressUtil.dismissProgressDialog();
                            releaseBleResource();
                        }
                    })
                    .build()
                    .show();
        }
    }

    private void intentToSelectIrCodeActivity(int position) {
        try {
            Intent intent = new Intent(this, SelectIrCodeActivity.class);
            // The device id goes as a plain int extra. The whole row bean goes into a Bundle
            // stored under irDeviceInfo, with the same key inside that Bundle.
            intent.putExtra("housetype_device_id", mIrRoomList.get(position).getHousetype_device_id());
            Bundle bundle = new Bundle();
            bundle.putSerializable("irDeviceInfo", mIrRoomList.get(position));
            intent.putExtra("irDeviceInfo", bundle);
            startActivity(intent);
        } catch (Exception e) {
            // A position no longer valid for a reloaded list throws and is only logged, so nothing
            // opens.
            e.printStackTrace();
        }
    }

    private void releaseBleResource() {
        ByLog.d(TAG, "releaseBleResource");
        // A second call after a release does nothing, because mByService is already null.
        if (mByService != null) {
            mByService.setBleCallBack(null);
            mByService.releaseBleResource();
            // unbindService runs only while mIsServiceConn is set, and the flag is then cleared so
            // the connection is not unbound twice.
            if (mIsServiceConn) {
                ByLog.d(TAG, "releaseBleResource to unbindService");
                unbindService(conn);
                mIsServiceConn = false;
            }
            mByService = null;
        }
    }

    /**
     * Messages carry these constants by ordinal as msg.what, and onHandleMessage maps them back
     * through values().
     */
    private enum handler_key {
        CHECK_PERMISSION,
        GET_ROOM_IR_LIST,
        GET_ROOM_IR_LIST_SUCCESS,
        GET_ROOM_IR_LIST_FAIL,
        DEVICE_STATUS,
        GATEWAY_VERSION_RESULT,
        MAX
    }
}
