/*
 * Runs a four-step add-device flow for a metered device, driven by messages on baseHandler that
 * onHandleCustomMessage dispatches. First, startRCUJoin registers the device under its parent
 * gateway and gets back a did. Next, the device list is polled until that did shows as online.
 * Then syncHouseDevice fetches the initial meter reading, with a manual-entry dialog if that
 * fails. Finally, saveToServer saves the device. mCurrentKey always holds the step in progress or
 * the last result, so onResume and the retry button can restart from it; mFailureReason carries
 * the error text into the red status lines and dialogs.
 */
package com.by.smart.appkit.add;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.FirstCurrentDataResponse;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewCurrentActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "NewCurrentActivity";

    /**
     * These are the message keys for step 1, and the 110x keys are for step 3. Steps 2 and 4 use
     * the AddBaseActivity keys 1001 to 1008, which are also stored in mCurrentKey.
     */
    private static final int ENABLE_RCU_PARENT_DEVICE = 2004;
    private static final int ENABLE_RCU_PARENT_DEVICE_SUCCESS = 2005;
    private static final int ENABLE_RCU_PARENT_DEVICE_FAIL = 2006;
    protected static final int RECORD_DATA = 1101;
    protected static final int RECORD_DATA_SUCCESS = 1102;
    protected static final int RECORD_DATA_FAILED = 1103;

    /**
     * One status line per step (1 create, 2 network, 3 initial reading, 4 sync): black while
     * running, green on success, red with mFailureReason appended on failure.
     */
    @BindView(R.id.tv_create_state)
    TextView mTvCreateStatus;
    @BindView(R.id.tv_miiot_state)
    TextView mMiotStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.tv_record_data)
    TextView mTvRecordData;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    /**
     * Real id of the parent gateway, looked up in initData; it stays null when the parent is not
     * in BYSmartDeploy.gHDTLMap, and startRCUJoin then fails at once.
     */
    private String mParentRealDid;
    /**
     * Did returned by step 1; step 2 matches it against the device list, and step 3 sends it as
     * real_id.
     */
    private String mDeviceDid;
    private String mBarcode;
    /**
     * Set when showFailedDialog opens a dialog and cleared by that dialog's dismiss listener, so
     * at most one failure dialog is shown at a time.
     */
    private boolean mIsDialogShowing;
    /**
     * Text appended after the comma in the red status lines and used as the failure dialog
     * content; retryAddDevice resets it to an empty string.
     */
    private String mFailureReason;

    /**
     * True only until the first onResume, which starts step 1; later resumes go through
     * retryAddDevice instead.
     */
    boolean mIsFirst = true;

    /**
     * Step 2 polling budget, decremented on each list response in getMiIOtDeviceSuccess and reset
     * to 15 by retryAddDevice.
     */
    private int mTryTimes = 15;

    /**
     * Initial reading and its time: either from the firstreadingnum response, or only mFirstData
     * from the manual dialog; both are sent by saveToServer.
     */
    private float mFirstData = 0;
    private String mFirstTime = "";

    /**
     * Nothing in this class clears it again, so after a quit no later message is acted on,
     * including replies to requests still in flight.
     */
    private boolean mIsQuiting = false; // 主动退出标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_current);
        // Views must be bound before initView and initEvent touch mBtnRetry and the status lines.
        ButterKnife.bind(this);

        // Creates baseHandler, which onResume and every step rely on, and resolves mParentRealDid
        // and mBarcode before step 1 can run.
        initData();
        setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        ByLog.d(TAG, "onPause");
        super.onPause();
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        if (baseHandler != null) {
            // This removes pending polls and delayed retries, and cancels the requests in flight,
            // so nothing runs while paused. onResume relies on mCurrentKey alone to restart the step.
            baseHandler.removeCallbacksAndMessages(null);
            CommonOkHttpClient.cancel(this);
        }
    }

    @Override
    public void onQuitMaterialAlert() {
        // 主动退出，之后不再处理消息
        mIsQuiting = true;
        super.onQuitMaterialAlert();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mIsFirst) {
            mIsFirst = false;
            // 首次进入时创建设备，之后恢复时重试当前步骤
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE);
        } else {
            // onPause dropped all pending messages and requests, so the current step is started
            // again from mCurrentKey.
            retryAddDevice();
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // 在这些失败状态下直接退出
        if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL || mCurrentKey == RECORD_DATA_FAILED || mCurrentKey == SYNC_BY_SERVER_FAILED) {
            mIsQuiting = true;
        } else {
            // 其他情况提示用户是否退出
            quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
            return;
        }
        finish();
    }

    /**
     * Prints whole values without a fraction: 12.0f gives "12" and 12.5f gives "12.5". Values
     * outside int range saturate in the cast, fail the comparison, and print through %s, e.g.
     * "3.0E10".
     */
    public String fmt(float d) {
        int i = (int) d;
        if (d == i) {
            return String.format("%d", i);
        } else {
            return String.format("%s", d);
        }
    }

    /**
     * handler messages to act.
     */
    @Override
    public void onHandleCustomMessage(Message msg) {
        // Drops every message once the user has chosen to quit, so no step advances or updates
        // views afterwards.
        if (mIsQuiting) {
            // 如果退出了就不再处理消息了
            return;
        }

        ByLog.d(TAG, "onHandleCustomMessage message.what:" + msg.what);
        switch (msg.what) {
            case ENABLE_RCU_PARENT_DEVICE:
                // 发送触发RCU设备绑定的命令.
                mTvCreateStatus.setVisibility(View.VISIBLE);
                mTvCreateStatus.setText("1、设备创建中...");
                mTvCreateStatus.setTextColor(Color.BLACK);
                startRCUJoin();
                break;
            case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
                // 使能RCU控制器成功
                mTvCreateStatus.setText("1、设备创建完成");
                mTvCreateStatus.setTextColor(Color.GREEN);
                // Step 2 starts here with a direct call; the reply arrives through
                // getMIOtDeviceSuccess or getMiIotDeviceFailed, which queue
                // GET_MI_IOT_DEVICE_FAILED to poll again.
                getMiIotDeviceList();
                break;
            case ENABLE_RCU_PARENT_DEVICE_FAIL:
                // 使能RCU控制器失败
                failEnableRcuParent(msg.obj);
                break;
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                // Worked count: mTryTimes starts at 15, and each list reply without the target
                // online lowers it and queues another poll one second later. After the 15th such
                // reply it is 0, so the next FAILED message goes to handleTimeOut instead.
                if (mTryTimes > 0) {
                    mMiotStatus.setText("2、设备连接网络中...");
                    mMiotStatus.setTextColor(Color.BLACK);
                    mMiotStatus.setVisibility(View.VISIBLE);
                    getMiIotDeviceList();
                } else {
                    handleTimeOut();
                }
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                mMiotStatus.setText("2、设备连网成功");
                mMiotStatus.setTextColor(Color.GREEN);
                mMiotStatus.setVisibility(View.VISIBLE);
                // The device is online and mChosenDeviceBean is set; getNormalMiIotList is the
                // next call in the flow.
                getNormalMiIotList();
                break;
            case RECORD_DATA:
                syncHouseDevice();
                break;
            case RECORD_DATA_SUCCESS:
                // 处理录入数据成功
                recordDataSuccess(msg.obj);
                break;
            case RECORD_DATA_FAILED:
                handleTimeOut();
                showRecordInputDialog(); // 第三步到第四步必须要先抄表
                break;
            case SYNC_BY_SERVER:
                mSyncStatus.setVisibility(View.VISIBLE);
                mSyncStatus.setTextColor(Color.BLACK);
                mSyncStatus.setText("4、设备信息同步到服务器中...");
                // 去同步到服务器
                saveToServer();
                break;
        }
    }

    /**
     * 处理超时，无法进入第四步.
     */
    private void handleTimeOut() {
        // Picks the status line to mark red from mCurrentKey. Other keys change no text, but they
        // still enable retry and clear the queue.
        switch (mCurrentKey) {
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                mMiotStatus.setText("2、设备连接网络失败，" + mFailureReason);
                mMiotStatus.setTextColor(Color.RED);

                // Normalizes the key so retryAddDevice resends GET_MI_IOT_DEVICE_FAILED, which,
                // with mTryTimes reset to 15, resumes polling.
                mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
                break;
            case SYNC_BY_SERVER_FAILED:
                mSyncStatus.setText("4、设备信息同步到服务器失败，" + mFailureReason);
                mSyncStatus.setTextColor(Color.RED);
                mSyncStatus.setVisibility(View.VISIBLE);
                break;
            case RECORD_DATA_FAILED:
                mTvRecordData.setText("3、设备初始抄表失败，" + mFailureReason);
                mTvRecordData.setTextColor(Color.RED);
                if (mTvRecordData.getVisibility() != View.VISIBLE) {
                    mTvRecordData.setVisibility(View.VISIBLE);
                }
                break;
        }
        // Only the retry button can restart the step after this point, because every queued
        // message is removed below.
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
        // 原来的消息全部扔掉，之后只有重试就再来保存
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 发送开启自动上行的命令，无论是新建还是已有设备，都发
     */
    private void startRCUJoin() {
        // With no parent gateway id the request cannot be built. The FAIL message carries no obj,
        // so failEnableRcuParent shows its default text.
        if (mParentRealDid == null) {
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE_FAIL;
            baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_FAIL);
            return;
        }
        HashMap<String, Object> httpParams = new HashMap<>();
        httpParams.put("project_id", project_id);
        httpParams.put("house_id", BYSmartDeploy.gHouseId);
        // The gateway and house-type-device ids are sent as integers, so both strings must parse
        // as decimal ints or Integer.parseInt throws.
        httpParams.put("gateway_did", Integer.parseInt(mParentRealDid));
        httpParams.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        httpParams.put("bar_code", mBarcode);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/housedevice/startrcujoin",
                this, new Gson().toJson(httpParams)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.w(TAG, "startRCUJoin onFailure");
                if (obj instanceof HttpStrResult) {
                    HttpStrResult result = (HttpStrResult) obj;

                    // Result code 8004 is treated as success: the device already exists and the
                    // response still carries its did.
                    if (result.getResult_code().equals("8004")) {
                        ByLog.d(TAG, "startRCUJoin onFailure already created");
                        // Round-trips the HttpStrResult through Gson JSON to read it as a
                        // StartRcuJoinBean, whose data holds the existing device's did.
                        StartRcuJoinBean response = new Gson().fromJson(new Gson().toJson(obj), StartRcuJoinBean.class);
                        mDeviceDid = response.getData().getDid();
                        mCurrentKey = ENABLE_RCU_PARENT_DEVICE_SUCCESS;
                        baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
                        return;
                    }
                }

                // Any other failure passes its obj (HttpStrResult or OkHttpException) on to
                // failEnableRcuParent, which chooses the message.
                Message msg = new Message();
                mCurrentKey = ENABLE_RCU_PARENT_DEVICE_FAIL;
                msg.what = ENABLE_RCU_PARENT_DEVICE_FAIL;
                msg.obj = obj;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "startRCUJoin onSuccess");
                StartRcuJoinBean response = (StartRcuJoinBean) obj;
                // The did is stored before the SUCCESS message is sent, since step 2 matches list
                // entries against it.
                mDeviceDid = response.getData().getDid();

                mCurrentKey = ENABLE_RCU_PARENT_DEVICE_SUCCESS;
                baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
            }
        }, StartRcuJoinBean.class));
    }

    private void failEnableRcuParent(Object reasonObj) {
        ByLog.w(TAG, "failEnableRcuParent");
        boolean handled = false;
        String strFailed = "创建设备失败";
        // Picks the failure text: code 8002 with a device_list lists the devices that must be
        // added first; other HttpStrResult codes use the server message; OkHttpException uses its
        // getMsg; anything else, including null, keeps "创建设备失败".
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult result = (HttpStrResult) reasonObj;
            // If 8002 arrives but yields no non-empty names, handled stays false and the generic
            // failure dialog shows the default text.
            if (result.getResult_code().equals("8002")) {
                if (result.getData() != null) {
                    Gson gson = new Gson();
                    String dataStr = gson.toJson(result.getData());
                    JsonObject dataObj = gson.fromJson(dataStr, JsonObject.class);

                    ByLog.d(TAG, "enableRCUParentDevice onFailure data");
                    if (dataObj != null && dataObj.has("device_list")) {
                        JsonArray deviceListJsonArray = dataObj.getAsJsonArray("device_list");
                        if (deviceListJsonArray != null && deviceListJsonArray.size() > 0) {
                            ArrayList<String> nameList = new ArrayList<>();
                            for (int i = 0; i < deviceListJsonArray.size(); ++i) {
                                // Blank entries are skipped so the dialog lists only usable names;
                                // the dependency dialog replaces the failure dialog only when at
                                // least one name remains.
                                String name = deviceListJsonArray.get(i).getAsString();
                                if (name == null || name.isEmpty()) {
                                    ByLog.d(TAG, "failEnableRcuParent toString failure or null, index:" + i);
                                    continue;
                                }
                                nameList.add(name);
                            }
                            if (nameList.size() > 0) {
                                handled = true;
                                popRcuToAddDeviceList(nameList);
                                strFailed = "请先创建依赖设备";
                            }
                        }
                    }
                }
            } else {
                // show result message.
                strFailed = result.getResult_message();
            }
        } else if (reasonObj instanceof OkHttpException) {
            OkHttpException ex = (OkHttpException) reasonObj;
            strFailed = ex.getMsg();
        }

        mFailureReason = strFailed;

        // show error message.
        mTvCreateStatus.setTextColor(Color.RED);
        mTvCreateStatus.setText("1、设备创建失败，" + mFailureReason);

        // The dependency list dialog already explains the failure, so the generic dialog is shown
        // only when that list was not opened.
        if (!handled) {
            showFailedDialog("设备创建失败", mFailureReason);
        }
        if (!mBtnRetry.isEnabled()) {
            mBtnRetry.setEnabled(true);
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        }
    }

    private void popRcuToAddDeviceList(ArrayList<String> nameList) {
        ByLog.d(TAG, "popRcuToAddDeviceList nameList.size():" + nameList.size());
        // Informational list of the dependency devices; -1 means no item starts checked, and the
        // negative button or a cancel closes it.
        new MaterialDialog.Builder(this)
                .title("请先匹配完以下设备，再匹配此设备")
                .content("")
                .items(nameList)
                .negativeText("取消")
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        return false;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true)
                .show();
    }

    /**
     * 获取米家设备列表成功，查找在线的目标设备，找不到则一秒后重试
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean miIotDeviceList) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        // Counted on every list reply, whether or not the device is found.
        --mTryTimes;
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = miIotDeviceList.getData().getMiiot_device_list();
        boolean successFlag = false;
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean device : list) {
                // The device must match the did from step 1 and report online == 1; the matching
                // bean is kept in mChosenDeviceBean for saveToServer.
                if (device.getDid().equals(mDeviceDid) && device.getOnline() == 1) {
                    mChosenDeviceBean = device;
                    successFlag = true;
                    break;
                }
            }
        }

        if (successFlag) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else {
            mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
            // Retries through the FAILED case in onHandleCustomMessage, which checks mTryTimes
            // before polling again.
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE_FAILED, 1 * 1000); // 一秒后重试
        }
    }

    /**
     * 获取米家设备列表时接口失败，半秒后重试
     */
    @Override
    public void getMiIotDeviceFailed(Object obj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        // Uses the same FAILED message as a miss, so this retry also goes through the mTryTimes
        // check in onHandleCustomMessage.
        baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE_FAILED, 500); // 半秒后重试
    }

    /**
     * 录入数据时同步房间设备成功
     */
    private void recordDataSuccess(Object result) {
        ByLog.d(TAG, "recordDataSuccess");
        try {
            // Any cast or null-data error below lands in the catch, which marks step 3 as failed
            // instead.
            mCurrentKey = RECORD_DATA_SUCCESS;
            FirstCurrentDataResponse responseBody = (FirstCurrentDataResponse) result;
            mFirstData = responseBody.getData().getFirst_read_num();
            mFirstTime = responseBody.getData().getFirst_read_time();
            mTvRecordData.setText("3、设备初始抄表成功（" + mFirstData + "）");
            mTvRecordData.setTextColor(Color.GREEN);
            mTvRecordData.setVisibility(View.VISIBLE);

            mCurrentKey = SYNC_BY_SERVER;
            baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
        } catch (Exception e) {
            e.printStackTrace();
            // handleTimeOut is called directly, not through the RECORD_DATA_FAILED message, so no
            // manual input dialog opens here; retry maps this key back to RECORD_DATA and asks the
            // server again.
            mCurrentKey = RECORD_DATA_FAILED;
            mFailureReason = "数据解析异常";
            handleTimeOut();
        }
    }

    /**
     * 保存设备到服务器的时候失败
     */
    @Override
    public void saveFailure(String failureReason) {
        // 接口调用失败先处理失败的界面提示，再弹窗.
        mFailureReason = failureReason;
        handleTimeOut();
        showFailedDialog("设备保存失败", mFailureReason);
    }

    /**
     * 同步到服务器成功
     */
    @Override
    public void saveFinish() {
        mSyncStatus.setText("4、设备信息同步到服务器成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        // commit writes synchronously, so the flag is stored before the page closes.
        spf.edit().putBoolean("SyncFlag", true).commit(); // 保存同步标志
        // Closes the page after a short delay so the green status stays visible.
        finishSuccessToBack();
    }

    /**
     * 录入数据同步房间设备信息成功以后就准备保存到服务器
     * 保存逻辑一二三步全对了，现在要做的就是尝试保存到服务器
     */
    private void saveToServer() {
        ByLog.d(TAG, "saveToServer");
        // mChosenDeviceBean is set only when step 2 finds the device online; the failure message
        // carries its text in msg.obj.
        if (mChosenDeviceBean == null) {
            Message msg = new Message();
            msg.obj = "保存数据为空";
            msg.what = SYNC_BY_SERVER_FAILED;
            baseHandler.sendMessage(msg);
        } else {
            HashMap<String, Object> httpParams = new HashMap<>();
            httpParams.put("project_id", project_id);
            httpParams.put("control_unit_id", BYSmartDeploy.gControlUnitId);
            httpParams.put("house_id", BYSmartDeploy.gHouseId);
            httpParams.put("device_type_id", Integer.parseInt(houseDeviceTypeListBean.getDevicetype_id()));
            httpParams.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
            // A non-null miIot_Did or miType_def takes precedence over the chosen device's did and
            // the house type's type_def; real_id is always the chosen device's did.
            if (miIot_Did == null) {
                httpParams.put("did", mChosenDeviceBean.getDid());
            } else {
                httpParams.put("did", miIot_Did);
            }
            httpParams.put("device_name", houseDeviceTypeListBean.getDevice_name());
            if (miType_def == null) {
                httpParams.put("type_def", houseDeviceTypeListBean.getType_def());
            } else {
                httpParams.put("type_def", miType_def);
            }
            httpParams.put("model", mChosenDeviceBean.getModel());
            httpParams.put("real_id", mChosenDeviceBean.getDid());

            httpParams.put("house_type_id", Integer.parseInt(houseDeviceTypeListBean.getHousetype_id()));
            httpParams.put("room_name", houseDeviceTypeListBean.getRoom_name());
            httpParams.put("mac_addr", device_mac);
            httpParams.put("bar_code", mBarcode);
            // Holds either the server reading from step 3 or the manual entry; first_read_time is
            // omitted when empty, as after a manual entry with no earlier server reading.
            httpParams.put("first_read_num", mFirstData);
            if (!TextUtils.isEmpty(mFirstTime)) {
                httpParams.put("first_read_time", mFirstTime);
            }

            ByLog.d(TAG, "saveToServer device_mac:" + device_mac);
            CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/housedevice/save",
                    this, new Gson().toJson(httpParams)), new DisposeDataHandle(new DisposeDataListener() {
                @Override
                public void onFailure(Object obj) {
                    ByLog.d(TAG, "saveToServer onFailure");
                    // Error text falls back to "保存失败" when obj is neither an OkHttpException nor
                    // an HttpStrResult; it travels to the failure handling in msg.obj.
                    String error = "保存失败";
                    if (obj instanceof OkHttpException) {
                        OkHttpException okhttpException = (OkHttpException) obj;
                        error = okhttpException.getMsg();
                    } else if (obj instanceof HttpStrResult) {
                        error = ((HttpStrResult) obj).getResult_message();
                    }

                    mCurrentKey = SYNC_BY_SERVER_FAILED;
                    Message msg = new Message();
                    msg.what = mCurrentKey;
                    msg.obj = error;
                    baseHandler.sendMessage(msg);
                }

                @Override
                public void onSuccess(Object obj) {
                    ByLog.d(TAG, "saveToServer onSuccess");
                    mCurrentKey = SYNC_BY_SERVER_SUCCESS;

                    baseHandler.sendEmptyMessage(SYNC_BY_SERVER_SUCCESS);
                }
            }, HttpStrResult.class));
        }
    }

    @Override
    protected void syncHouseDevice() {
        ByLog.d(TAG, "syncHouseDevice");

        // Marks step 3 as running, so a pause during the request lets onResume resend RECORD_DATA.
        mCurrentKey = RECORD_DATA;
        mTvRecordData.setVisibility(View.VISIBLE);
        mTvRecordData.setTextColor(Color.BLACK);
        mTvRecordData.setText("3、设备初始抄表中...");
        HashMap<String, Object> httpParams = new HashMap<>();
        httpParams.put("house_id", BYSmartDeploy.gHouseId);
        httpParams.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        httpParams.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        httpParams.put("project_id", project_id);
        httpParams.put("real_id", mDeviceDid);
        // 这里的device_type_id传的是housetype_id.
        httpParams.put("device_type_id", Integer.parseInt(houseDeviceTypeListBean.getHousetype_id()));

        // Asks the server for the meter's first reading; success passes the
        // FirstCurrentDataResponse to recordDataSuccess through RECORD_DATA_SUCCESS.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/housemeterdevice/firstreadingnum",
                this, new Gson().toJson(httpParams)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.d(TAG, "recordDataSuccess onFailure");
                // Only an HttpStrResult supplies a reason; other failure types leave
                // mFailureReason as it was.
                mCurrentKey = RECORD_DATA_FAILED;
                if (obj instanceof HttpStrResult) {
                    mFailureReason = ((HttpStrResult) obj).getResult_message();
                }
                baseHandler.sendEmptyMessage(RECORD_DATA_FAILED);
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "recordDataSuccess onSuccess");

                Message msg = new Message();
                msg.obj = obj;
                msg.what = RECORD_DATA_SUCCESS;
                baseHandler.sendMessage(msg);
            }
        }, FirstCurrentDataResponse.class));
    }

    /**
     * 抄表失败时弹出输入框
     */
    private void showRecordInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View view = getLayoutInflater().inflate(R.layout.alert_current_input, null);
        builder.setView(view);
        // Not cancelable by back or outside touch, so the dialog closes only through the OK
        // button.
        builder.setCancelable(false);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        Button buttonOk = (Button) view.findViewById(R.id.btn_one_sure);
        final EditText et = (EditText) view.findViewById(R.id.et_current_data);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // 截取两位小数.
                String content = s.toString().trim();
                if (content.contains(".")) {
                    int last = content.lastIndexOf(".") + 1;
                    // Keeps at most two digits after the last dot. For "12.345", last is 3, and 3
                    // + 2 < 6, so the text becomes "12.34". setText fires the watcher again, where
                    // 5 < 5 is false, so the trimming stops.
                    if ((last + 2) < content.length()) {
                        String precision = "仅支持2位小数";
                        MyToastUtils.showToast(precision);
                        String clip = content.substring(0, last + 2);
                        et.setText(clip);
                        et.setSelection(clip.length());
                    }
                }
            }
        });
        buttonOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isValid = true;
                EditText et = (EditText) dialog.findViewById(R.id.et_current_data);
                if (dialog.isShowing()) {
                    // The dialog closes first whatever the input; an invalid entry is reported
                    // through the status line and the retry button.
                    dialog.cancel();
                }
                String numStr = et.getText().toString().trim();
                try {
                    if (numStr == null || TextUtils.isEmpty(numStr)) {
                        mFailureReason = "数据为空";
                        isValid = false;
                    } else {
                        ByLog.d(TAG, "showRecordInputDialog inputStr:" + numStr);
                        // Unparseable text throws here and is caught below, which sets the format
                        // reason and takes the invalid path.
                        float number = Float.parseFloat(numStr);
                        ByLog.d(TAG, "showRecordInputDialog parseFloat number:" + number);
                        // Shown with two decimals, so 12.3 displays as "12.30", while mFirstData
                        // keeps the parsed float for saveToServer.
                        mTvRecordData.setText("3、设备初始抄表成功（" + String.format("%.2f", number) + "）");
                        mTvRecordData.setTextColor(Color.GREEN);
                        mTvRecordData.setVisibility(View.VISIBLE);

                        mFirstData = number;
                        mCurrentKey = SYNC_BY_SERVER;
                        mBtnRetry.setEnabled(false);
                        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
                        baseHandler.sendEmptyMessage(SYNC_BY_SERVER);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    mFailureReason = "数据格式异常，请输入符合小数点数据";
                    isValid = false;
                    ByLog.d(TAG, "showRecordInputDialog ex:" + ex.getMessage());
                }

                // Invalid input returns to the step 3 failure state; retry then maps
                // RECORD_DATA_FAILED to RECORD_DATA and requests the server reading again rather
                // than reopening this dialog.
                if (!isValid) {
                    ByLog.d(TAG, "showRecordInputDialog empty");
                    mCurrentKey = RECORD_DATA_FAILED;
                    handleTimeOut();
                }
            }
        });
        dialog.show();
        //调整弹出框的大小
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Applied after show() so this size is the one used: the full screen width minus 60 dp,
        // with height wrapping the content.
        dialog.getWindow().setLayout(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 60), LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * 展示失败提示弹窗.
     * @param title   标题
     * @param content 内容
     */
    private void showFailedDialog(String title, String content) {
        // Skips while a failure dialog is already open, so repeated failures do not stack dialogs.
        if (mIsDialogShowing) {
            return;
        }

        if (mQuitDialog != null) {
            mQuitDialog.cancel();
            mQuitDialog = null;
        }

        // mQuitDialog is cancelled above so the quit prompt and this dialog are never both open.
        new MaterialDialog.Builder(this).title(title).content(content).positiveText("确定").dismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ByLog.d(TAG, "showFailedDialog onDismiss");
                mIsDialogShowing = false;
            }
        }).show();
        mIsDialogShowing = true;
    }

    /**
     * The delayed finish is posted on baseHandler, so removeCallbacksAndMessages in onPause or
     * handleTimeOut drops it if either runs within the 800 ms.
     */
    private void finishSuccessToBack() {
        // 闭合添加设备的页面.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }

    private void retryAddDevice() {
        // Restores the full step 2 polling budget for any retry.
        mTryTimes = 15;
        if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
            mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
        } else if (mCurrentKey == RECORD_DATA_FAILED) {
            mCurrentKey = RECORD_DATA;
        } else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            mCurrentKey = SYNC_BY_SERVER;
        }
        mFailureReason = "";
        // Failure keys are first mapped to their step's start message. Any other key is resent
        // unchanged: GET_MI_IOT_DEVICE_FAILED resumes polling, and an in-progress key such as
        // RECORD_DATA restarts that step.
        baseHandler.sendEmptyMessage(mCurrentKey);

        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    private void initData() {
        // The handler and delegate must exist before onResume sends the first message and before
        // the base class delivers list results here.
        baseHandler = new BaseHandler(this);
        setDelegate(this);

        mIsDialogShowing = false;
        String parent_id = houseDeviceTypeListBean.getParent_id();
        // mParentRealDid stays null when parent_id has no entry in gHDTLMap.
        if (BYSmartDeploy.gHDTLMap.containsKey(parent_id)) {
            mParentRealDid = BYSmartDeploy.gHDTLMap.get(parent_id).getReal_id();
        }

        // May be null if the intent has no "barCode" extra; it is sent as bar_code in steps 1 and
        // 4.
        mBarcode = getIntent().getStringExtra("barCode");
    }

    private void initEvent() {
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 重试按钮
                retryAddDevice();
            }
        });
    }

    private void initView() {
        // The retry button starts disabled and is enabled only by a failure path (handleTimeOut or
        // failEnableRcuParent).
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mBtnRetry.setEnabled(false);
        mSyncStatus.setVisibility(View.INVISIBLE);
    }
}
