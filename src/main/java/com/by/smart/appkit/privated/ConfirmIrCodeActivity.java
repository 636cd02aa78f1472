/*
 * Walks the user through confirming an infrared remote's code set: it fetches the candidate models
 * for a device type and brand, shows the chosen model's keys in a grid, and for each tapped key
 * asks the server for the key's IR data and sends it to a BLE infrared blaster. Every network
 * result and device event is turned into a message on baseHandler, so onHandleMessage runs each
 * step in order. The pending decoded IR payload in mZipCode, together with mBleDeviceStatus,
 * decides whether a tap sends right away, connects first or asks to scan again. Once at least one
 * key is marked as working, the Next action opens the code-editing screen with the same
 * identifiers.
 */
package com.by.smart.appkit.privated;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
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
import java.util.Map;

/**
 * The BLE service connection, baseHandler, spf and the action bar come from the base activity.
 * Views are usable only after onCreate passes the MAC check.
 */
public class ConfirmIrCodeActivity extends ByBleBaseActivity {
    /**
     * ---------------------------------------------"红外匹配界面UI"--------------------------------------------------*
     * -----------------------------------主要功能：处理确认码库，并匹配成功----------------------------------------*
     */
    private static final String TAG = "ConfirmIrCodeActivity";

    /**
     * Each message sent to baseHandler uses a constant's ordinal as msg.what, and onHandleMessage
     * maps it back by the same ordinal. Sender and receiver always agree, whatever order the
     * constants are in.
     */
    private enum handler_key {
        CHECK_PERMISSION,
        GET_MODEL_LIST, GET_MODEL_LIST_SUCCESS, GET_MODEL_LIST_FAIL,
        GET_KEY_LIST, GET_KEY_LIST_SUCCESS, GET_KEY_LIST_FAIL,
        SEND_MATCH_KEY, IR_MATCH_KEY_SUCCESS, IR_MATCH_KEY_FAIL,
        CHECK_ACTION_USER, CHECK_ACTION_TIMEOUT, MAX
    }

    /**
     * Device record passed in by the caller. Its constit JSON gives the parent id used to look up
     * the remote's model and MAC filter, and its housetype device id goes into every request.
     */
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    /**
     * mSelectedPosition is the grid position of the last key sent. It is reused when the device
     * confirms the command. mCurrentIndex points into mModelList and picks the model whose kfid is
     * used for requests.
     */
    private int mBleDeviceStatus, mTypeId, mBrandId, mSelectedPosition, project_id = 0, mCurrentIndex = 0;
    private RemoteByAdapter mViewAdapter;
    /**
     * Key names from the last key-list response, in server order. A key's grid position plus one
     * is the key_id sent for matching.
     */
    private List<String> mKeyList;
    /**
     * mFilterKey and mFilterMac narrow the BLE scan to the paired remote. mCurrentKFid always
     * mirrors the model at mCurrentIndex once a model list has loaded.
     */
    private String mFilterKey, mFilterMac, mCurrentKFid;
    /**
     * Models returned for the current type and brand. It starts empty, so the type popup lists
     * nothing until the first successful response.
     */
    private List<ByRemoteModeListBean.DataBean.ModelListBean> mModelList;
    private TextView mTvRemoteType;
    private ImageView mIvRemoveArrow;
    private Gson mGson;
    @BindView(R.id.rv_choose_type)
    RecyclerView mRecyclerView;

    /**
     * 红外zip包
     */
    private byte[] mZipCode;

    /**
     * Reads the extras first because the rest of setup needs the remote's MAC. Without a MAC the
     * screen shows a toast and closes before any view is bound to listeners. The first model-list
     * request is posted 100 ms later through the handler rather than called directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_ir_code);
        ButterKnife.bind(this);
        setActionBar(true, true, "");
        initData();
        // The null check is redundant with isEmpty, which already treats null as empty. Either
        // way, a remote missing from the lookup map ends up here.
        if (mFilterMac == null || TextUtils.isEmpty(mFilterMac)) {
            MyToastUtils.showToast("查找红外遥控器Mac地址失败！");
            finish();
            return;
        }
        addChangeAction();
        initView();
        initEvent();
        // Starts the chain: the model list, then the key list for the selected model.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_MODEL_LIST.ordinal(), 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.smart_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Next is allowed only when the adapter reports at least one key marked as matched. Otherwise
     * a notice asks the user to make sure some button responds.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ByLog.d(TAG, "onOptionsItemSelected item.getItemId():" + item.getItemId());
        int id = item.getItemId();
        //noinspection SimplifiableIfStatement
        if (id == R.id.smart_next) {
            // Asks for confirmation first, because continuing copies this model to other rooms of
            // the same house type.
            if (mViewAdapter.isOneKeyMatch()) {
                handleAlert("next");
            } else {
                noIDAlert(this, "请保证有按钮响应！");
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Dispatches every step of the flow on the handler's thread. SEND_MATCH_KEY and MAX have no
     * case, so messages with those codes are ignored.
     */
    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // A msg.what outside the enum's ordinal range would throw ArrayIndexOutOfBoundsException
        // here.
        handler_key key = handler_key.values()[msg.what];
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case GET_MODEL_LIST:
                getModelList();
                break;
            case GET_MODEL_LIST_SUCCESS:
                getModelListSuccess(msg.obj);
                break;
            case GET_MODEL_LIST_FAIL:
                getModelListFail(msg.obj);
                break;
            case GET_KEY_LIST:
                getKeyList();
                break;
            case GET_KEY_LIST_SUCCESS:
                updateKeysUI(msg.obj);
                break;
            case GET_KEY_LIST_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取码库失败", msg.obj);
                break;
            case IR_MATCH_KEY_SUCCESS:
                checkMatchAction();
                break;
            case CHECK_ACTION_TIMEOUT:
                sendCmdTimeout();
                break;
            case CHECK_ACTION_USER:
                checkActionByUser();
                break;
            case IR_MATCH_KEY_FAIL:
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("获取简码信息失败", msg.obj);
                break;
        }
    }

    /**
     * Missing extras fall back to type and brand id 1. The model kfid has no default and stays
     * null if absent. In that case getModelListSuccess keeps index 0.
     */
    private void initData() {
        ByLog.d(TAG, "initData");
        // getExtras() returns null when the intent has no extras, so this line needs the caller to
        // pass at least the device bean.
        houseDeviceTypeListBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        mTypeId = getIntent().getIntExtra("type_id", 1);
        mBrandId = getIntent().getIntExtra("brand_id", 1);
        mCurrentKFid = getIntent().getStringExtra("model_kfid");
        ByLog.d(TAG, "initData mTypeId:" + mTypeId + ",mBrandId:" + mBrandId + ",mCurrentKFid:" + mCurrentKFid);
        // Falls back to project 0 when no project id has been saved.
        project_id = spf.getInt("ProjectId", 0);
        mGson = new Gson();
        mModelList = new ArrayList<>();
        mKeyList = new ArrayList<>();
        // The starting status is neither SERVICE_READY nor 2, so the first match always takes the
        // connect path in checkMatchAction until the service reports otherwise.
        mBleDeviceStatus = ByService.NOT_SCAN;
        //处理Mac、型号过滤
        String parent_house_type_device_id =
                new Gson().fromJson(houseDeviceTypeListBean.getConstit(),
                        ByRemoteConstitBean.class).getExtra_data().getParent_house_type_device_id();
        // If the parent id is not in the global map, both filters stay null and onCreate closes
        // the screen.
        if (BYSmartDeploy.gHDTLMap.containsKey(parent_house_type_device_id)) {
            mFilterKey = BYSmartDeploy.gHDTLMap.get(parent_house_type_device_id).getModel();
            mFilterMac = BYSmartDeploy.gHDTLMap.get(parent_house_type_device_id).getMac();
            ByLog.d(TAG, "initData mFilterKey:" + mFilterKey + ", mFilterMac:" + mFilterMac);
        }
    }

    /**
     * Replaces the action bar title with a custom centered view that holds the "model i/n" text
     * and the arrow that opens the model picker. Both stay at their layout defaults until
     * updateActionUI runs.
     */
    private void addChangeAction() {
        ByLog.d(TAG, "addChangeAction");
        actionBar = getSupportActionBar();
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        View mTopBarView = getLayoutInflater().inflate(R.layout.choose_remote_type, null);
        mTopBarView.setVisibility(View.VISIBLE);
        mTvRemoteType = (TextView) mTopBarView.findViewById(R.id.tv_type_info);
        mIvRemoveArrow = (ImageView) mTopBarView.findViewById(R.id.iv_choose_arrow);
        mTopBarView.setLayoutParams(layout);
        actionBar.setCustomView(mTopBarView);
    }

    /**
     * Four keys per row, with an 8 dp white divider between items.
     */
    private void initView() {
        ByLog.d(TAG, "initView");
        mViewAdapter = new RemoteByAdapter(this);
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL, DensityUtil.dip2px(getBaseContext(), 8), ContextCompat.getColor(this, R.color.white)));
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mViewAdapter);
    }

    /**
     * The arrow opens the model picker. Tapping a key starts a match. The adapter's transfer-next
     * callback moves on to the next model and reloads its keys.
     */
    private void initEvent() {
        mIvRemoveArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSelectTypePopup();
            }
        });
        // onItemClick passes the grid position, which sendKeyDirect turns into key_id position+1.
        mViewAdapter.setOnClickItemListener(new RemoteByAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                sendKeyDirect(position);
            }

            @Override
            public void onTransferNext(int position) {
                // Example: with 3 models and index 1, the index becomes 2 and keys for the third
                // model are requested. At index 2 the else branch runs instead.
                if (mCurrentIndex < mModelList.size() - 1) {
                    mCurrentIndex++;
                    updateActionUI();
                    baseHandler.sendEmptyMessage(handler_key.GET_KEY_LIST.ordinal());
                } else {
                    MyToastUtils.showCustomToast("已经到最后了！", 3, 1, 0);
                    // On the last model nothing can be advanced to, so the adapter is told to
                    // restore that item's state.
                    mViewAdapter.resetOneItem(position);
                }
            }
        });
    }

    /**
     * Routes the service's file-transfer work through the DownloadBleFileImp delegate with command
     * "ef01". It also installs the single callback that reports connection state and command
     * replies back to this screen.
     */
    @Override
    public void initService() {
        mByService.initBleConfiguration(DownloadBleFileImp.class, "ef01");
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                mBleDeviceStatus = deviceStatus;
                // Status changes only matter while a decoded payload is pending. After a timeout
                // or a declined rescan, mZipCode is null and the status is just recorded.
                if (mZipCode != null) {
                    // No device was found during the scan, so the user is offered a rescan.
                    // Declining the rescan drops the pending payload.
                    if (mBleDeviceStatus == ByService.NOT_FOUND_DEVICE) {
                        ProgressUtil.dismissProgressDialog();
                        handleAlert("rescan");
                    } else if (mBleDeviceStatus == ByService.CONNECT_FAILED) {
                        // CONNECT_FAILED leaves the progress dialog showing.
                        ;
                    } else if (mBleDeviceStatus == ByService.NOT_FOUND_SERVICE) {
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("未发现相关服务，请检查设备！", 2, 1);
                    } else if (mBleDeviceStatus == ByService.SERVICE_READY) {
                        ProgressUtil.dismissProgressDialog();
                        // Reaching SERVICE_READY here does not resend the stored code; the user has
                        // to tap the key again, which starts a new match request.
                        MyToastUtils.showCustomToast("刚连接上遥控器，请重新按键！", 1, 1);
                    } else if (mBleDeviceStatus == 0) {
                        // Status 0 offers a reconnect. Declining it keeps mZipCode, so later
                        // status changes can still prompt.
                        ProgressUtil.dismissProgressDialog();
                        handleAlert("reconnect");
                    }
                }
            }

            // Only "ef03" replies are handled, and each one ends the pending send, so the timeout
            // scheduled in checkMatchAction is cancelled.
            @Override
            public void onCommandResponse(String cmd, int resCode, String data) {
                if (cmd.equals("ef03")) {
                    ProgressUtil.dismissProgressDialog();
                    ByLog.d(TAG, "onCommandResponse ef03 resCode:" + resCode);
                    // Removing the timeout first stops sendCmdTimeout from clearing the payload
                    // and showing a no-response toast after a real reply.
                    baseHandler.removeMessages(handler_key.CHECK_ACTION_TIMEOUT.ordinal());
                    Message msg = new Message();
                    // resCode 1 means the blaster accepted the code, so the user is asked whether
                    // the appliance reacted. Any other code shows the reply data as a failure.
                    if (resCode == 1) {
                        msg.what = handler_key.CHECK_ACTION_USER.ordinal();
                        msg.obj = mSelectedPosition;
                    } else {
                        msg.what = handler_key.IR_MATCH_KEY_FAIL.ordinal();
                        msg.obj = data;
                    }
                    baseHandler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Detaches the callback only while bound, so a late BLE event cannot reach a finishing
     * activity.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        if (mByService != null && mIsServiceConn) {
            mByService.setBleCallBack(null);
        }
        finish();
    }

    /**
     * Scans for the remote using the model and MAC filters from initData. A progress dialog that
     * is already showing is reused rather than stacked.
     */
    @Override
    public void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "连接遥控器中");
        }
        mByService.startBleScan(mFilterKey, mFilterMac);
    }

    /**
     * Binding happens only after BLE permission is granted. Once bound, the base activity's
     * connection presumably sets up mByService. Denial closes the screen.
     */
    private void checkPermission() {
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                Intent intent = new Intent(ConfirmIrCodeActivity.this, ByService.class);
                bindService(intent, conn, BIND_AUTO_CREATE);
            }

            @Override
            public void onBlePermissionDenied() {
                finish();
            }
        });
    }

    /**
     * 跳转至红外码库编辑界面
     */
    private void intentToChangeIrCode() {
        ByLog.d(TAG, "intentToChangeIrCode");
        // The callback is cleared before leaving, so BLE events no longer update this screen's
        // state while the next screen is in front.
        mByService.setBleCallBack(null);
        Intent intent = new Intent(this, ChangeIrCodeActivity.class);
        intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        intent.putExtra("kfid", mCurrentKFid);
        intent.putExtra("brand_id", mBrandId);
        intent.putExtra("type_id", mTypeId);
        startActivity(intent);
    }

    /**
     * Posts type_id, brand_id and the numeric housetype device id as JSON. The reply is parsed
     * into ByRemoteModeListBean and comes back as GET_MODEL_LIST_SUCCESS or GET_MODEL_LIST_FAIL.
     */
    private void getModelList() {
        ByLog.d(TAG, "getModeList");
        Map<String, Object> params = new HashMap<>();
        params.put("type_id", mTypeId);
        params.put("brand_id", mBrandId);
        // Integer.parseInt throws NumberFormatException if the stored id is not a decimal integer.
        // That happens before any request is made.
        params.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        String dataParams = mGson.toJson(params);
        ProgressUtil.showProgressDialog(this, "获取中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/irdevice/modellist", dataParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getModelList onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_MODEL_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getModelList onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_MODEL_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, ByRemoteModeListBean.class));
    }

    /**
     * A non-empty list replaces mModelList and selects the model matching the kfid the screen was
     * opened with. The key list is then requested. An empty or missing list clears the models, and
     * no key request follows.
     */
    private void getModelListSuccess(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        try {
            ByRemoteModeListBean bean = (ByRemoteModeListBean) responseObj;
            if (bean != null && bean.getData() != null && bean.getData().getModel_list() != null
                    && !bean.getData().getModel_list().isEmpty()) {
                mModelList = bean.getData().getModel_list();
                // Linear search by kfid. Example: models with kfids [A, B, C] and mCurrentKFid B
                // give index 1. If nothing matches, the previous index, 0 at first, is kept, and
                // updateActionUI then overwrites mCurrentKFid with that model's kfid.
                for (int i = 0; i < mModelList.size(); i++) {
                    if (mModelList.get(i).getKfid().equals(mCurrentKFid)) {
                        mCurrentIndex = i;
                        break;
                    }
                }
                ByLog.d(TAG, "getModelListSuccess mCurrentIndex:" + mCurrentIndex);
                // The model list is not empty here, so updateActionUI can read the current model
                // before the key list is requested.
                updateActionUI();
                baseHandler.sendEmptyMessage(handler_key.GET_KEY_LIST.ordinal());
            } else {
                mModelList.clear();
                MyToastUtils.showToast("获取型号为空");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the loading dialog and hands the failure reason to the base class's common handler.
     */
    private void getModelListFail(Object reasonObj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取型号列表失败", reasonObj);
    }

    /**
     * Uses mCurrentKFid, which updateActionUI has just set from the selected model. The progress
     * dialog from the model request was already dismissed, so this request runs without one.
     */
    private void getKeyList() {
        ByLog.d(TAG, "getKeyList");
        Map<String, Object> params = new HashMap<>();
        params.put("type_id", mTypeId);
        params.put("brand_id", mBrandId);
        params.put("kfid", mCurrentKFid);
        String dataParams = mGson.toJson(params);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/irdevice/keylist", dataParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getKeyList onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_KEY_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getKeyList onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_KEY_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, ByRemoteKeyListBean.class));
    }

    /**
     * Rebuilds mKeyList on every response and always pushes it to the adapter. An empty or failed
     * response leaves the grid empty, with a notice.
     */
    private void updateKeysUI(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        try {
            ByRemoteKeyListBean bean = (ByRemoteKeyListBean) responseObj;
            mKeyList.clear();
            if (bean != null && bean.getData() != null && !TextUtils.isEmpty(bean.getData().getKey_list())) {
                // Example: a key_list of "power,mode,temp+" gives three keys at positions 0 to 2.
                // Later they are sent as key_id 1 to 3.
                String[] keys = bean.getData().getKey_list().split(",");
                for (int i = 0; i < keys.length; i++) {
                    mKeyList.add(keys[i]);
                }
            } else {
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showToast("数据为空");
            }
            // The same list object is handed over each time, so the adapter sees later clears and
            // refills of mKeyList.
            mViewAdapter.setData(mKeyList);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * "next" confirms moving on to the editing screen. Any other type, such as "rescan" or
     * "reconnect", asks the user to power the remote and start a scan.
     */
    private void handleAlert(final String type) {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        if (type.equals("next")) {
            builder.title("是否确定一下步？");
            builder.content("确定后，将会把该页型号信息同步至同户型下其他房间，其他房间设备将跳过匹配流程（若其他房间此设备已配对，请删除后重新添加）？");
        } else {
            builder.title("是否查找红外遥控器？");
            builder.content("确定后，将会查找红外遥控器先，请确保它已经上电，并在1m范围内。否则无法进行匹配操作？");
        }
        builder.negativeText("取消");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();
                if (type.equals("next")) {
                    intentToChangeIrCode();
                } else {
                    // With no bound service, the scan is deferred until permission is granted and
                    // the service is bound. Otherwise the scan starts now.
                    if (mByService == null) {
                        baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());
                    } else {
                        handleFirstAction();
                    }
                }
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                materialDialog.dismiss();
                // Only declining a rescan drops the pending payload. Declining "next" or
                // "reconnect" leaves it in place.
                if (type.equals("rescan")) {
                    mZipCode = null;
                }
            }
        });
        builder.autoDismiss(true);
        builder.build().show();
    }

    /**
     * Records the tapped position and asks the server for that key's IR data for the current model
     * and house. On success the base64 data is decoded into mZipCode, and the handler then decides
     * how to deliver it.
     */
    private void sendKeyDirect(int position) {
        mSelectedPosition = position;
        if (!ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "匹配中");
        }
        Map<String, Object> params = new HashMap<>();
        params.put("type_id", mTypeId);
        params.put("kfid", mCurrentKFid);
        // Grid positions are zero-based while key ids start at 1, so position 0 becomes key_id 1.
        params.put("key_id", position + 1);
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        String dataParams = new Gson().toJson(params);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/irdevice/irkey/match", dataParams),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "sendKeyDirect onSuccess");
                        IrMatchKeyBean bean = (IrMatchKeyBean) responseObj;
                        // The decoded bytes stay pending until a device reply, a timeout or a
                        // declined rescan. A failed base64 decode or missing data would throw
                        // inside this callback.
                        mZipCode = EncodeUtils.base64Decode(bean.getData().getDk_data());
                        baseHandler.sendEmptyMessage(handler_key.IR_MATCH_KEY_SUCCESS.ordinal());
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "sendKeyDirect onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.IR_MATCH_KEY_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, IrMatchKeyBean.class));
    }

    /**
     * Delivers mZipCode, or sets up a connection first when the remote is not ready. A missing
     * service or an unknown device falls back to the rescan prompt.
     */
    private void checkMatchAction() {
        // Permission was never granted in this session, so no service is bound yet. The rescan
        // prompt goes through the permission request and binding.
        if (mByService == null) {
            ProgressUtil.dismissProgressDialog();
            handleAlert("rescan");
            return;
        }
        // SERVICE_READY or status 2: the remote is ready, send the IR code; else reconnect first
        if (mBleDeviceStatus == ByService.SERVICE_READY || mBleDeviceStatus == 2) {
            if (!ProgressUtil.isShow()) {
                ProgressUtil.showProgressDialog(this, "匹配中");
            }
            mByService.getDelegate(DownloadBleFileImp.class).sendIRZipCode(null, mZipCode);
            // If no "ef03" reply arrives within 2 seconds, sendCmdTimeout gives up on this
            // payload.
            baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_ACTION_TIMEOUT.ordinal(), 2000L);
        } else {
            // No known device means there is nothing to connect to. The user must scan again
            // first.
            if (mByService.getBleDevice() == null) {
                ProgressUtil.dismissProgressDialog();
                handleAlert("rescan");
                return;
            }
            mByService.connectBleDevice();
        }
    }

    /**
     * Dropping the payload here stops later status changes from acting on a send that has already
     * failed.
     */
    private void sendCmdTimeout() {
        ByLog.d(TAG, "!!!!!sendCmdTimeout!!!!!");
        mZipCode = null;
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showCustomToast("设备无响应！", 2, 1);
    }

    /**
     * Refreshes the "model i/n" title and makes the selected model's kfid current for key and
     * match requests. The picker arrow is shown only when there is more than one model.
     */
    private void updateActionUI() {
        int mSum = mModelList.size();
        // Uses one-based display numbering. Example: index 1 of 3 models shows "2/3".
        String actionTitle = "设备型号匹配" + (mCurrentIndex + 1) + "/" + mSum;
        if (mTvRemoteType.getVisibility() != View.VISIBLE) {
            mTvRemoteType.setVisibility(View.VISIBLE);
        }
        mTvRemoteType.setText(actionTitle);
        // This assignment is what makes a model choice take effect. Every later key-list and match
        // request reads mCurrentKFid.
        mCurrentKFid = mModelList.get(mCurrentIndex).getKfid();
        if (mSum > 1) {
            if (mIvRemoveArrow.getVisibility() != View.VISIBLE) {
                mIvRemoveArrow.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIvRemoveArrow.getVisibility() == View.VISIBLE) {
                mIvRemoveArrow.setVisibility(View.GONE);
            }
        }
        // The last model gets a different arrow icon. With a single model this still runs, but the
        // arrow is hidden.
        if (mCurrentIndex == mSum - 1) {
            mIvRemoveArrow.setImageResource(R.drawable.btn_uparrow);
        } else {
            mIvRemoveArrow.setImageResource(R.drawable.btn_matchingpage_unfold);
        }
    }

    /**
     * The popup receives only the indices 0 to n-1, not the model names. The chosen index becomes
     * mCurrentIndex, and that model's keys are reloaded.
     */
    private void showSelectTypePopup() {
        SelectRemoteTypePopup popup = new SelectRemoteTypePopup(this);
        List<Integer> dataList = new ArrayList<>();
        for (int i = 0; i < mModelList.size(); i++) {
            dataList.add(i);
        }
        popup.setData(dataList);
        popup.setTypeListener(new SelectRemoteTypePopup.TypeClickListener() {
            @Override
            public void onTypeClick(int position) {
                ByLog.d(TAG, "showSelectTypePopup onTypeClick position:" + position);
                mCurrentIndex = position;
                updateActionUI();
                baseHandler.sendEmptyMessage(handler_key.GET_KEY_LIST.ordinal());
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Asks the user whether the appliance reacted to the key, and records the answer on that grid
     * item.
     */
    private void showConfirmPopup(final int position) {
        ByLog.d(TAG, "showConfirmPopup position:" + position);
        ConfirmKeyPopup popup = new ConfirmKeyPopup(this, false);
        popup.setButtonListener(new ConfirmKeyPopup.ButtonListener() {
            @Override
            public void onClick(boolean isOk) {
                // 1 marks the key as working and 2 as not working. The adapter's isOneKeyMatch
                // check reads these marks to decide whether Next is allowed.
                int status = isOk ? 1 : 2;
                mViewAdapter.updateOneItem(position, status);
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Runs after the blaster accepts the code. It clears any leftover progress dialog so the
     * confirmation popup is not covered.
     */
    private void checkActionByUser() {
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        // Reads the field rather than the message's obj. Both hold the position of the key last
        // sent.
        showConfirmPopup(mSelectedPosition);
    }
}
