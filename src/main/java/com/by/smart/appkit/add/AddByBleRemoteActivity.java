/*
 * Drives IR remote model matching over BLE: it loads the candidate models for a device type and
 * brand from the server, then loads the key list of the current model into a four-column grid.
 * Tapping a key fetches that key's compressed IR code, which is sent to a remote found by a BLE
 * scan filtered by model and MAC. An "ef03" reply from the remote leads to a popup where the user
 * marks whether the appliance reacted. Network and BLE callbacks never act directly: they post
 * handler_key messages to baseHandler, and onHandleMessage runs each step on that handler. The
 * mIsStop flag silences that handler once the user leaves. The next menu needs at least one
 * matched key, then passes the chosen kfid to NewByBleRemoteActivity.
 */
package com.by.smart.appkit.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.EncodeUtils;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.adpter.RemoteByAdapter;
import com.by.smart.appkit.bean.ByRemoteConstitBean;
import com.by.smart.appkit.bean.ByRemoteKeyListBean;
import com.by.smart.appkit.bean.ByRemoteModeListBean;
import com.by.smart.appkit.bean.IrMatchKeyBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import okhttp3.Request;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.DownloadBleFileImp;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.ConfirmKeyPopup;
import com.by.smart.appkit.widget.SelectRemoteTypePopup;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddByBleRemoteActivity extends ByBleBaseActivity {

    private static final String TAG = "AddByBleRemoteActivity";

    /**
     * Last status reported by the BLE service callback; rescan and sendKeyToBleDevice switch on
     * it, and it is reset to NOT_SCAN before each first scan.
     */
    private int                 mBleDeviceStatus;
    private int                 mBrandId;
    /**
     * Decoded IR code for the last tapped key; null means no code is pending, which keeps
     * onStatusChanged silent; cleared on timeout or when the rescan dialog is cancelled.
     */
    private byte[]              mZipCode;
    /**
     * Reused across fetches: cleared, then refilled from the server's comma-separated key string.
     */
    private List <String>       mKeyList;
    /**
     * Model and upper-cased MAC taken from the parent device's gHDTLMap entry; a null MAC makes
     * onCreate finish at once.
     */
    private String              mFilterKey;
    private String              mFilterMac;
    private TextView            mTvRemoteType;
    private ImageView           mIvRemoveArrow;
    private RemoteByAdapter     mViewAdapter;
    /**
     * Adapter position of the last tapped key; the server gets it as key_id plus one, and the
     * confirm popup marks this item.
     */
    private int                 mSelectedPosition;
    /**
     * Replaced by each model list response; mCurrentIndex indexes into it.
     */
    private List<ByRemoteModeListBean.DataBean.ModelListBean> mModelList;
    private LocalHouseDeviceTypeBean           houseDeviceTypeListBean;
    private int                 project_id = 0;
    /**
     * Stays -1 until initData reads it from the constit JSON.
     */
    private int                 mTypeId    = -1;
    /**
     * kfid of the current model; seeded from the server's preferred model, then kept equal to
     * mModelList.get(mCurrentIndex) by updateActionUI.
     */
    private String              mCurrentKFid;
    /**
     * Once true, onHandleMessage drops every message; set on back navigation and when moving to
     * the next screen.
     */
    private boolean             mIsStop    = false;
    private int                 mCurrentIndex = 0;

    @BindView(R.id.rv_choose_type)
    RecyclerView mRecyclerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_by_remote);
        ButterKnife.bind(this);
        setActionBar(true, true, "");
        // initData must run first because it sets mFilterMac; the return after finish skips
        // building the action bar and listeners.
        initData();
        if (mFilterMac == null) {
            MyToastUtils.showToast("查找红外遥控器Mac地址失败！");
            finish();
            return;
        }
        addChangeAction();
        initEvent();
        // Everything else is chained from this delayed permission check, which runs 300 ms later
        // on the handler.
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smart_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ByLog.d(TAG,"onOptionsItemSelected item.getItemId():" + item.getItemId());
        if (item.getItemId() == R.id.smart_next) {
            // Moving on is allowed only when the adapter reports a matched key; otherwise an alert
            // asks that a key respond.
            if (mViewAdapter.isOneKeyMatch()) {
                handleAlert("next");
            } else {
                noIDAlert(this, "请保证有按钮响应！");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStop() {
        ByLog.d(TAG, "onStop");
        super.onStop();
        // Drops pending messages, including a queued 2000 ms send timeout or the delayed
        // permission check, so none fire while stopped.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "backToPrevious");
        // Set first so that messages already queued are ignored; the callback is detached before
        // disconnecting so that disconnect statuses raise no dialogs.
        mIsStop = true;
        if (mByService != null && mIsServiceConn) {
            mByService.setBleCallBack(null);
            if (mByService.getBleDevice() != null && mByService.getBleDevice().isConnected()) {
                mByService.disconnectBleDevice(mByService.getBleDevice());
            }
            mByService.releaseBleResource();
        }
        finish();
    }

    @Override
    public void initService() {
        ByLog.d(TAG,"initService");
        // Configures BLE with the DownloadBleFileImp delegate and "ef01", the same identifier
        // named in the missing-service toast in sendKeyToBleDevice.
        mByService.initBleConfiguration(DownloadBleFileImp.class, "ef01");
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG,"onStatusChanged deviceStatus:" + deviceStatus);
                // The status is always stored, but it only produces UI while a code is pending,
                // i.e. after a key was tapped.
                mBleDeviceStatus = deviceStatus;
                if (null != mZipCode) {
                    if (mBleDeviceStatus == ByService.NOT_FOUND_DEVICE) {
                        ProgressUtil.dismissProgressDialog();
                        handleAlert("rescan");
                    } else if (mBleDeviceStatus == 0) {
                        ProgressUtil.dismissProgressDialog();
                        handleAlert("rescan");
                    } else if (mBleDeviceStatus == ByService.NOT_FOUND_SERVICE) {
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("未发现相关服务，请检查设备！", 2,1);
                    } else if (mBleDeviceStatus == ByService.SERVICE_READY) {
                        ProgressUtil.dismissProgressDialog();
                        // On SERVICE_READY the pending code is not resent here; the toast asks the
                        // user to press the key again.
                        MyToastUtils.showCustomToast("刚连接上遥控器，请重新按键！", 1,1);
                    } else if (mBleDeviceStatus == ByService.NOT_SUPPORTED) {
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showToast("蓝牙异常，请检查是否开启！");
                    }
                }
            }

            @Override
            public void onCommandResponse(String command, int resCode, String obj) {
                // Only "ef03" replies are handled; the pending timeout is cancelled so
                // sendCmdTimeout cannot also fire.
                if (command.equals("ef03")) {
                    ProgressUtil.dismissProgressDialog();
                    ByLog.d(TAG, "onCommandResponse ef03 resCode:" + resCode);
                    baseHandler.removeMessages(handler_key.CHECK_ACTION_TIMEOUT.ordinal());
                    Message msg = new Message();
                    // resCode 1 leads to the confirm popup for the selected key; any other code is
                    // reported as a match failure with the reply's text.
                    if (resCode == 1) {
                        msg.what = handler_key.CHECK_ACTION_USER.ordinal();
                        msg.obj = mSelectedPosition;
                    } else {
                        msg.what = handler_key.IR_MATCH_KEY_FAIL.ordinal();
                        msg.obj = obj;
                    }
                    baseHandler.sendMessage(msg);
                }
            }
        });
    }

    @Override
    public void handleFirstAction() {
        // Resets the status, then scans with the model and MAC filters that initData resolved.
        mBleDeviceStatus = ByService.NOT_SCAN;
        ByLog.d(TAG,"handleFirstAction mFilterMac:" + mFilterMac);
        mByService.startBleScan(mFilterKey, mFilterMac);
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // msg.what holds a handler_key ordinal, so values()[what] maps it back; a value outside
        // the enum range would throw ArrayIndexOutOfBoundsException.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG,"onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        if (mIsStop) return;
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case GET_MODE_LIST:
                getModeList();
                break;
            case GET_MODE_LIST_SUCCESS:
                updateModeListUI();
                break;
            case GET_MODE_LIST_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取型号失败", msg.obj);
                break;
            case GET_KEY_LIST:
                // The progress dialog is shown only if none is showing, so repeated requests do
                // not stack dialogs.
                if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this,"获取中");
                getKeyList();
                break;
            case GET_KEY_LIST_SUCCESS:
                updateKeysUI();
                break;
            case GET_KEY_LIST_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取码库失败", msg.obj);
                break;
            case IR_MATCH_KEY_SUCCESS:
                checkMatchAction();
                break;
            case IR_MATCH_KEY_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取匹配的压缩码失败", msg.obj);
                break;
            case CHECK_ACTION_USER:
                checkActionByUser();
                break;
            case CHECK_ACTION_TIMEOUT:
                sendCmdTimeout();
                break;
            default:
                break;
        }
    }

    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                // On grant, the service is bound through the base class's conn and the model list
                // fetch is queued at once, without waiting for the binding to finish.
                Intent service = new Intent(AddByBleRemoteActivity.this, ByService.class);
                bindService(service, conn, BIND_AUTO_CREATE);
                baseHandler.sendEmptyMessage(handler_key.GET_MODE_LIST.ordinal());
            }

            @Override
            public void onBlePermissionDenied() {
                finish();
            }
        });
    }

    private void initData() {
        // Requires the "HouseDeviceBean" parcelable extra; a missing extras bundle throws
        // NullPointerException here.
        houseDeviceTypeListBean = (LocalHouseDeviceTypeBean) getIntent().getExtras().getParcelable("HouseDeviceBean");
        project_id = spf.getInt("ProjectId",0);
        ByLog.d(TAG, "initData" + " constit:" + houseDeviceTypeListBean.getConstit());
        // The constit field is JSON; Gson maps it to ByRemoteConstitBean, whose extra_data
        // supplies the type and brand IDs used in every request.
        ByRemoteConstitBean remoteConstitBean = new Gson().fromJson(houseDeviceTypeListBean.getConstit(), ByRemoteConstitBean.class);
        mTypeId = remoteConstitBean.getExtra_data().getIr_kinds_id();
        mBrandId = remoteConstitBean.getExtra_data().getIr_brand_id();
        mViewAdapter = new RemoteByAdapter(this);
        // Four keys per row, separated by an 8 dp white divider.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4);
        RecycleViewDivider divider = new RecycleViewDivider(this, 0, DensityUtil.dip2px(getBaseContext(), 8f),
                ContextCompat.getColor(this, R.color.white));
        mRecyclerView.addItemDecoration(divider);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mViewAdapter);
        mBleDeviceStatus = ByService.NOT_SCAN;
        // Any exception here, such as a null MAC on toUpperCase, is caught and leaves mFilterMac
        // null, which makes onCreate finish.
        try {
            String parentHouseTypeDeviceId = remoteConstitBean.getExtra_data().getParent_house_type_device_id();
            if (BYSmartDeploy.gHDTLMap.containsKey(parentHouseTypeDeviceId)) {
                mFilterKey = BYSmartDeploy.gHDTLMap.get(parentHouseTypeDeviceId).getModel();
                mFilterMac = BYSmartDeploy.gHDTLMap.get(parentHouseTypeDeviceId).getMac().toUpperCase();
                ByLog.d(TAG, "initData" + " mFilterKey:" + mFilterKey + ",mFilterMac:" + mFilterMac);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mFilterMac == null) return;
        mSelectedPosition = 0;
    }

    private void addChangeAction() {
        ByLog.d(TAG, "addChangeAction");
        actionBar = getSupportActionBar();
        // ORs in DISPLAY_SHOW_CUSTOM so the existing display options stay set; the centred custom
        // view holds the model counter and arrow that updateActionUI updates.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() |
                ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View customTitleView = getLayoutInflater().inflate(R.layout.choose_remote_type, null);
        customTitleView.setVisibility(View.VISIBLE);
        mTvRemoteType = customTitleView.findViewById(R.id.tv_type_info);
        mIvRemoveArrow = customTitleView.findViewById(R.id.iv_choose_arrow);
        customTitleView.setLayoutParams(layoutParams);
        actionBar.setCustomView(customTitleView);
    }

    private void initEvent() {
        // Relies on addChangeAction having created mIvRemoveArrow; onCreate calls the two in that
        // order.
        mIvRemoveArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSelectTypePopup();
            }
        });
        mViewAdapter.setOnClickItemListener(new RemoteByAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                sendKeyDirect(position);
            }

            @Override
            public void onTransferNext(int position) {
                // Advances only while a later model exists: with 3 models, index 1 moves to 2,
                // while index 2 shows the end toast and resets the tapped item.
                if (mCurrentIndex < mModelList.size() - 1) {
                    mCurrentIndex++;
                    updateActionUI();
                    baseHandler.sendEmptyMessage(handler_key.GET_KEY_LIST.ordinal());
                } else {
                    MyToastUtils.showCustomToast("已经到最后了！", 3, 1, 0);
                    mViewAdapter.resetOneItem(position);
                }
            }
        });
    }

    private void rescan(){
        // Statuses without their own case below start a scan in the default branch.
        switch (mBleDeviceStatus) {
            case ByService.NOT_SCAN:
            case ByService.NOT_FOUND_DEVICE:
                if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this, "连接遥控器中");
                mByService.startBleScan(mFilterKey, mFilterMac);
                break;
            // Status 0 and CONNECT_FAILED reconnect to the known device instead of scanning again.
            case 0:
            case ByService.CONNECT_FAILED:
                if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this, "连接遥控器中");
                mByService.connectBleDevice();
                break;

            // Statuses that are still connecting only show progress; the status callback moves
            // things on.
            case ByService.START_SCAN:
            case 1:
            case 2:
                if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this, "连接遥控器中");
                break;

            case ByService.FOUND_SERVICE:
                if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this, "连接遥控器中");
                break;

            // Already connected, so the pending mZipCode is sent straight to the remote.
            case ByService.SERVICE_READY:
                if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this, "匹配中");
                mByService.getDelegate(DownloadBleFileImp.class).sendIRZipCode(null, mZipCode);
                break;
            default:
                mByService.startBleScan(mFilterKey, mFilterMac);
                break;
        }
    }

    private void handleAlert(final String type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        // "next" asks to confirm syncing this model to the same house type; any other type shows
        // the find-remote dialog.
        if (type.equals("next")) {
            builder.title("是否确定一下步？");
            builder.content("确定后，将会把该页型号信息同步至同户型下其他房间，其他房间设备将跳过匹配流程（若其他房间此设备已配对，请删除后重新添加）？");
        } else {
            builder.title("是否查找红外遥控器？");
            builder.content("确定后，将会查找红外遥控器先，请确保它已经上电，否则无法进行匹配操作？");
        }
        builder.negativeText("取消");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                // The positive button acts only for "next" or "rescan"; other types just close.
                if (type.equals("next")) {
                    intentToAddByDevice();
                } else if (type.equals("rescan")) {
                    rescan();
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                 if (type.equals("rescan")) {
                    // Cancelling the rescan drops the pending code, so later status changes show
                    // nothing.
                    mZipCode = null;
                }
            }
        });
        builder.autoDismiss(true);
        builder.build().show();
    }

    private void showSelectTypePopup() {
        if (mModelList == null || mModelList.size() == 0) return;
        SelectRemoteTypePopup typePopup = new SelectRemoteTypePopup(this);
        // The popup receives indices 0 to n-1 rather than model objects; the chosen index becomes
        // mCurrentIndex.
        List <Integer> typeNumberList = new ArrayList<>();
        for (int i = 0; i < mModelList.size(); i++) {
            typeNumberList.add(i);
        }
        typePopup.setData(typeNumberList);
        typePopup.setTypeListener(new SelectRemoteTypePopup.TypeClickListener() {
            @Override
            public void onTypeClick(int position) {
                ByLog.d(TAG, "showSelectTypePopup" + " onTypeClick position:" + position);
                // Checked again because the list can be replaced by a later fetch while the popup
                // is open.
                if (mModelList == null || mModelList.size() == 0) return;
                mCurrentIndex = position;
                updateActionUI();
                baseHandler.sendEmptyMessage(handler_key.GET_KEY_LIST.ordinal());
            }
        });
        typePopup.showPopupWindow();
    }

    /**
     * Posted 2000 ms after a code is sent and cancelled by an "ef03" reply; clearing mZipCode
     * stops later status changes from prompting.
     */
    private void sendCmdTimeout() {
        ByLog.d(TAG,"!!!!!sendCmdTimeout!!!!!");
        mZipCode = null;
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showCustomToast("设备无响应！", 2,1);
    }

    private void checkMatchAction() {
        sendKeyToBleDevice();
    }

    private void checkActionByUser() {
        if (ProgressUtil.isShow()) ProgressUtil.dismissProgressDialog();
        // Any progress dialog is closed before asking the user whether the appliance reacted to
        // mSelectedPosition.
        showConfirmPopup(mSelectedPosition);
    }

    /**
     * Requests the compressed IR code for the given key and keeps it for sending to the remote.
     */
    private void sendKeyDirect(int sendPosition) {
        mSelectedPosition = sendPosition;
        if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this, "匹配中");
        HashMap<String, Object> map = new HashMap <>();
        map.put("type_id", mTypeId);
        map.put("kfid", mCurrentKFid);
        // key_id is 1-based: the first grid item, position 0, is sent as key_id 1.
        map.put("key_id", sendPosition + 1);
        map.put("project_id", project_id);
        map.put("house_id", BYSmartDeploy.gHouseId);
        // The stored ID is a string; a non-numeric value throws NumberFormatException before the
        // request is made.
        map.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));

        Request request = CommonRequest.createPostRequest(
                "https://appservice.smarthome.example/smartservice/mobile/irdevice/irkey/match", new Gson().toJson(map));
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG,"sendKeyDirect onSuccess");
                        IrMatchKeyBean irMatchKeyBean = (IrMatchKeyBean) responseObj;
                        // dk_data is Base64 text; the decoded bytes become the pending code, and
                        // IR_MATCH_KEY_SUCCESS then routes to sendKeyToBleDevice.
                        mZipCode = EncodeUtils.base64Decode(irMatchKeyBean.getData().getDk_data());
                        baseHandler.sendEmptyMessage(handler_key.IR_MATCH_KEY_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG,"sendKeyDirect onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.IR_MATCH_KEY_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                },IrMatchKeyBean.class));
    }

    private void sendKeyToBleDevice(){
        // Locks on baseHandler, so only one thread at a time can read the status and send a code
        // here.
        synchronized (baseHandler) {
            ByLog.d(TAG,"sendKeyToBleDevice mBleDeviceStatus:" + mBleDeviceStatus);
            switch (mBleDeviceStatus) {
                // Not scanned, not found or status 0: the rescan dialog is offered and the code
                // stays pending for rescan to send.
                case ByService.NOT_SCAN:
                case ByService.NOT_FOUND_DEVICE:
                case 0:
                    handleAlert("rescan");
                    break;
                // Still connecting: only progress is shown; the code waits and onStatusChanged
                // asks for another key press when ready.
                case ByService.START_SCAN:
                case 1:
                case 2:
                case ByService.FOUND_SERVICE:
                    if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this, "连接遥控器中");
                    break;
                case ByService.NOT_FOUND_SERVICE:
                    MyToastUtils.showToast("未发现红外遥控器EF01服务");
                    break;
                // Sends the code and arms the 2000 ms timeout that an "ef03" reply cancels.
                case ByService.SERVICE_READY:
                    if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(this, "匹配中");
                    mByService.getDelegate(DownloadBleFileImp.class).sendIRZipCode(null,mZipCode);
                    baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_ACTION_TIMEOUT.ordinal(),2000);
                    break;
                // Any status not listed, such as CONNECT_FAILED, leaves the switch with no action.
                case ByService.NOT_SUPPORTED:
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showToast("蓝牙异常,请检查是否开启!");
                    break;
            }
        }
    }

    private void intentToAddByDevice(){
        ByLog.d(TAG,"intentToAddByDevice");
        // Detaches the BLE callback and sets mIsStop so that queued messages are ignored; this
        // activity is not finished here.
        mByService.setBleCallBack(null);
        mIsStop = true;
        Intent add = new Intent(this, NewByBleRemoteActivity.class);
        add.putExtra("HouseID", BYSmartDeploy.gHouseId);
        add.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        // The next screen gets the kfid of the model shown when the user confirmed.
        add.putExtra("kfid", mCurrentKFid);
        startActivity(add);
    }

    private void showConfirmPopup(final int selectPosition){
        ByLog.d(TAG,"showConfirmPopup position:" + selectPosition);
        ConfirmKeyPopup confirmKeyPopup = new ConfirmKeyPopup(this, false);
        confirmKeyPopup.setButtonListener(new ConfirmKeyPopup.ButtonListener() {
            @Override
            public void onClick(boolean active) {
                // The user's answer is stored on the adapter item: 1 when the appliance reacted, 2
                // when it did not.
                int flag = active? 1:2;
                mViewAdapter.updateOneItem(selectPosition, flag);
            }
        });
        confirmKeyPopup.showPopupWindow();
    }

    private void getModeList() {
        // Shown unconditionally; it stays open until a failure, an empty result or updateKeysUI
        // dismisses it.
        ProgressUtil.showProgressDialog(AddByBleRemoteActivity.this,"获取中");
        HashMap<String,Object> params = new HashMap<>();
        params.put("type_id",mTypeId);
        params.put("brand_id",mBrandId);
        params.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        Request commonRequest = CommonRequest.createPostRequest(
                "https://appservice.smarthome.example/smartservice/mobile/irdevice/modellist",new Gson().toJson(params));
        CommonOkHttpClient.post(commonRequest, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG,"getModeList onSuccess");
                // The list is emptied before parsing, so an empty response leaves it empty;
                // updateModeListUI then returns early.
                if (mModelList == null) {
                    mModelList = new ArrayList <>();
                } else {
                    mModelList.clear();
                }
                ByRemoteModeListBean modeList = (ByRemoteModeListBean) responseObj;
                if (modeList == null || modeList.getData() == null || modeList.getData().getModel_list() == null) {
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showToast("品牌型号为空");
                } else {
                    // The server's model_kfid becomes the preferred model, which updateModeListUI
                    // tries to find in the list.
                    mCurrentKFid = modeList.getData().getModel_kfid();
                    mModelList = modeList.getData().getModel_list();
                }
                // Posted even after an empty response, so the UI step always runs on the handler
                // thread.
                baseHandler.sendEmptyMessage(handler_key.GET_MODE_LIST_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG,"getModeList onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_MODE_LIST_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        },ByRemoteModeListBean.class));
    }

    private void getKeyList() {
        HashMap<String,Object> params = new HashMap<>();
        params.put("type_id",mTypeId);
        params.put("brand_id",mBrandId);
        params.put("kfid",mCurrentKFid);
        Request commonRequest = CommonRequest.createPostRequest(
                "https://appservice.smarthome.example/smartservice/mobile/irdevice/keylist",new Gson().toJson(params));
        CommonOkHttpClient.post(commonRequest, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG,"getKeyList onSuccess");
                if (mKeyList == null) {
                    mKeyList = new ArrayList<>();
                } else {
                    mKeyList.clear();
                }
                ByRemoteKeyListBean keyListBean = (ByRemoteKeyListBean) responseObj;
                // key_list is one comma-separated string; "a,b,c" yields three keys in that order.
                if (keyListBean == null || keyListBean.getData() == null || TextUtils.isEmpty(keyListBean.getData().getKey_list())) {
                    ProgressUtil.dismissProgressDialog();
                    MyToastUtils.showToast("数据为空");
                } else {
                    String[] keys = keyListBean.getData().getKey_list().split(",");
                    for (int i = 0; i < keys.length; i++) {
                        mKeyList.add(keys[i]);
                    }
                }
                // On an empty result mKeyList is still non-null and empty, so the grid is cleared
                // rather than left stale.
                baseHandler.sendEmptyMessage(handler_key.GET_KEY_LIST_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG,"getKeyList onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_KEY_LIST_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        },ByRemoteKeyListBean.class));
    }

    private void updateModeListUI(){
        if (mModelList == null || mModelList.size() == 0) return;
        // Shows 1/n first; updateActionUI overwrites it once the index is resolved.
        String type = "设备型号匹配1/" + mModelList.size();
        mTvRemoteType.setText(type);
        // Selects the model whose kfid matches the server's preferred one, falling back to index
        // 0; a match at index 2 of 5 shows 3/5.
        if (mCurrentKFid != null && !TextUtils.isEmpty(mCurrentKFid)) {
            boolean isFind = false;
            for (int i = 0; i < mModelList.size(); i++) {
                if (mCurrentKFid.equals(mModelList.get(i).getKfid())) {
                    isFind = true;
                    mCurrentIndex = i;
                    break;
                }
            }
            if (!isFind) {
                mCurrentIndex = 0;
                mCurrentKFid = mModelList.get(0).getKfid();
            }
        } else {
            mCurrentIndex = 0;
            mCurrentKFid = mModelList.get(0).getKfid();
        }
        updateActionUI();
        // Fetches directly instead of posting GET_KEY_LIST, reusing the progress dialog that
        // getModeList opened; updateKeysUI dismisses it.
        getKeyList();
    }

    private void updateActionUI() {
        int size = mModelList.size();
        String type = "设备型号匹配" + (mCurrentIndex + 1) + "/" + size;
        if (mTvRemoteType.getVisibility() != View.VISIBLE) mTvRemoteType.setVisibility(View.VISIBLE);
        mTvRemoteType.setText(type);
        // Syncs mCurrentKFid with the selected index, so the next key list and match requests use
        // this model.
        mCurrentKFid = mModelList.get(mCurrentIndex).getKfid();

        // The arrow is shown only when there is more than one model to choose from.
        if (size > 1) {
            if (mIvRemoveArrow.getVisibility() != View.VISIBLE) mIvRemoveArrow.setVisibility(View.VISIBLE);
        } else if (mIvRemoveArrow.getVisibility() == View.VISIBLE) {
            mIvRemoveArrow.setVisibility(View.GONE);
        }
        // On the last model the arrow uses a different image.
        if (mCurrentIndex == size - 1) {
            mIvRemoveArrow.setImageResource(R.drawable.btn_uparrow);
        } else {
            mIvRemoveArrow.setImageResource(R.drawable.btn_matchingpage_unfold);
        }
    }

    private void updateKeysUI() {
        // Always closes progress, including after an empty key list.
        ProgressUtil.dismissProgressDialog();
        if (mKeyList == null) return;
        mViewAdapter.setData(mKeyList);
    }

    /**
     * Ordinals serve as Message.what values, so each constant must keep a distinct position; MAX
     * has no case and falls to default.
     */
    private enum handler_key {
        CHECK_PERMISSION,
        GET_MODE_LIST,
        GET_MODE_LIST_SUCCESS,
        GET_MODE_LIST_FAIL,
        GET_KEY_LIST,
        GET_KEY_LIST_SUCCESS,
        GET_KEY_LIST_FAIL,
        IR_MATCH_KEY_SUCCESS,
        IR_MATCH_KEY_FAIL,
        CHECK_ACTION_USER,
        CHECK_ACTION_TIMEOUT,
        MAX,
    }
}
