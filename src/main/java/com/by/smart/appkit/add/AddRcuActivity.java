/*
 * Adds an RCU device by running a chain of stages on baseHandler, with mCurrentKey holding the
 * current stage. Once the Wi-Fi scan permission is granted, it asks the server for unpaired
 * devices of this kind. The user can then pick one of those, or the code starts fresh pairing.
 * Fresh pairing listens on UDP port 6666 for the device's announcement to learn its IP and MAC. It
 * then gets a token, sends the Wi-Fi credentials, bind key and control unit id over the miio local
 * RPC, and polls the device list until the device shows up online, fetches its MAC and moves on to
 * the base class's list and sync steps. A 60-second countdown, retry, resume and timeout handling
 * all re-send or branch on the stored stage, and save results come back through the
 * AddBaseDelegate callbacks.
 */
package com.by.smart.appkit.add;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.WifiModule.ByWiFiManager;
import com.by.smart.appkit.bean.DeviceMacBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.configModule.BYResetInfoActivity;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;
import com.xiaomi.miio.MiioLocalAPI;
import com.xiaomi.miio.MiioLocalRpcResponse;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.lang.ref.WeakReference;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AddBaseDelegate so the device-list and save results from the base class come back
 * here; setDelegate(this) in initData does the wiring.
 */
public class AddRcuActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "AddRcuActivity";
    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;
    @BindView(R.id.tv_ip_state)
    TextView mIpStatus;
    @BindView(R.id.tv_rpc_state)
    TextView mRpcStatus;
    @BindView(R.id.tv_miiot_state)
    TextView mMiiotStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.tv_reset_instruction)
    TextView mResetInstruction;
    @BindView(R.id.tv_diagnosis_info)
    TextView mTvDiagnosis;

    /**
     * Bound by UdpReceiveThread and shared with handleTimeOut and onDestroy, which close it to end
     * a blocked receive; the thread and handleTimeOut set it back to null after closing.
     */
    private DatagramSocket mSocket;
    private static final int CHECK_WIFI_PERMISSION = 2001;//检查WiFi扫描权限
    private static final int CHECK_ALREADY_MIIOT_SERVER = 2002;//向服务器获取当前用户家庭的设备列表
    private static final int CHECK_ALREADY_MIIOT_SERVER_SUCCESS = 2003;
    private static final int CHECK_ALREADY_MIIOT_SERVER_FAIL = 2004;
    /**
     * Each of these codes serves both as a Handler message and as the stage stored in mCurrentKey,
     * so retry, resume and timeout code can re-send it or switch on it.
     */
    private static final int GET_DEVICE_MAC = 2005;
    private static final int GET_DEVICE_MAC_FINISH = 2006;
    private static final int GET_DEVICE_IP = 2007;
    private static final int GET_DEVICE_IP_SUCCESS = 2008;
    private static final int CONNET_MIOT_RPC = 2009;
    private static final int GET_TOKEN_FAILED = 2010;
    private static final int CONNECT_RPC_SUCCESS = 2011;
    private static final int CONNECT_RPC_FAILED = 2012;
    /**
     * Set in onStop and cleared in onResume; while it is set handleMiotRPC returns without
     * sending, and onResume re-sends CONNET_MIOT_RPC to carry on.
     */
    private boolean mIsStopStatus;
    /**
     * Seconds left in the countdown; startCutDownTimer resets it to 60, each tick lowers it by
     * one, and 0 fires TIME_OUT.
     */
    private int mSecondLeft = 60;
    /**
     * Filled only for mix "1" types: the model string with dots turned into dashes, split on
     * "|@|", e.g. "a.b|@|c.d" gives ["a-b", "c-d"].
     */
    private String[] mDeviceApStartArray;
    /**
     * True while one of this class's dialogs is up; the dialog methods return early when it is
     * set, and onResume does not resume the flow, so the dialog's buttons drive the next step.
     */
    private boolean mIsDialogShowing;
    /**
     * Text shown by the diagnosis dialog for sync, token and RPC failures; each RPC failure branch
     * sets it, RPC success clears it, and saveFailure fills it.
     */
    private String mFailureReason;

    /**
     * Read once from the "BindKey" preference, empty if unset, and sent to the device in the
     * config_router params.
     */
    private String bindKey;
    /**
     * Non-null while a countdown runs; it is nulled when time runs out and in saveFailure, which
     * is how retryConnectingDevice knows to start a new one.
     */
    private Timer mCutDownTimer;
    /**
     * UDP port the phone listens on for the device's "by,mac" announcement.
     */
    private static final int RCU_PORT = 6666;
    /**
     * Request code whose result in onActivityResult restarts pairing through startConnecting.
     */
    private static final int PRIVATE_CODE = 1315;
    /**
     * Unpaired devices of this type found by checkMoreInMIotServer; its size chooses between the
     * one-device dialog, the pick-list dialog and fresh pairing.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
    /**
     * did reported by the device in the token response; getMiIOtDeviceSuccess accepts only a
     * server entry with this did. Empty until the token call succeeds.
     */
    private String device_real_did = "";

    private boolean mIsCheckingMore; //是否查询歌更多已经配对的设备
    /**
     * Set in onResume and cleared in onPause; the match dialogs, the duplicate dialog and the
     * timeout screen are shown only while it is true.
     */
    private boolean mIsMyForground;
    /**
     * Set when TIME_OUT arrives and cleared by startCutDownTimer; while it is set and the screen
     * is in front, RPC, device-list polling and sync return without acting.
     */
    private boolean mIsTimeOut = false;
    private int mVersionIndex = 0; // an RCU announces no hotspot to tell its model by: the reset link shows the first model's steps
    private String mRcuDeviceIp = "";
    /**
     * Allows one more request after a denial; a second denial closes the screen.
     */
    private boolean mIsPermissionRecheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rcu);
        ByLog.d(TAG, "onCreate");
        ButterKnife.bind(this);
        // Keeps the screen lit while the timed pairing and the UDP listen run.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initData creates baseHandler, so it must run before the message posted at the end of
        // onCreate.
        initData();
        setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
        initView();
        initEvent();
        // The first stage also goes through the handler, so every step starts from
        // onHandleCustomMessage.
        baseHandler.sendEmptyMessageDelayed(CHECK_WIFI_PERMISSION, 300);
    }

    private void initData() {
        // Starting at the permission stage makes onResume leave the pending permission message
        // alone.
        mCurrentKey = CHECK_WIFI_PERMISSION;
        // While this is true, onResume clears the queue and re-sends the current stage during the
        // server-side check.
        mIsCheckingMore = true;
        if (houseDeviceTypeListBean.getMix().equals("1")) {
            // The separator is escaped because "|" means alternation in a regex; the dot-to-dash
            // replace runs first and does not touch the separator.
            mDeviceApStartArray = houseDeviceTypeListBean.getModel().replace(".", "-").split("\\|@\\|");
        }
        bindKey = spf.getString("BindKey", "");
        initWifi();
        mSynDeviceList = new ArrayList<>();
        mIsDialogShowing = false;
        // The handler is created here before any stage is posted; setDelegate routes base-class
        // results to this class.
        baseHandler = new BaseHandler(this);
        setDelegate(this);
    }

    private void initEvent() {
        mResetInstruction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AddRcuActivity.this, BYResetInfoActivity.class);
                // Mix types pass the dashed model at mVersionIndex; other types pass the raw model
                // string.
                if (houseDeviceTypeListBean.getMix().equals("1")) {
                    intent.putExtra("model", mDeviceApStartArray[mVersionIndex]);
                } else {
                    intent.putExtra("model", houseDeviceTypeListBean.getModel());
                }
                startActivity(intent);
            }
        });

        mTvDiagnosis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The diagnosis link shows an explanation picked from the stage that failed.
                handleFailureEvent();
            }
        });

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryConnectingDevice();
            }
        });
    }

    private void initView() {
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        // Retry stays disabled until a timeout or a save failure turns it on.
        mBtnRetry.setEnabled(false);
        // Each status row stays hidden until its stage starts.
        mRpcStatus.setVisibility(View.INVISIBLE);
        mMiiotStatus.setVisibility(View.INVISIBLE);
        mSyncStatus.setVisibility(View.INVISIBLE);
        mTvDiagnosis.setVisibility(View.INVISIBLE);
        mRpbConfig.setProgress(0.0);
    }

    /**
     * 返回时提示是否终止添加设备
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
    }


    /**
     * mIsCheckingMore 如果是查看米home更多获取列表返回的，会判定该设备在其他房间是否已经配对了
     */
    @Override
    protected void onResume() {
        super.onResume();
        mIsMyForground = true;
        mIsStopStatus = false;
        ByLog.d(TAG, "onResume mCurrentKey:" + mCurrentKey);
        // At this stage the delayed permission message from onCreate or from a recheck is still
        // pending, so nothing is re-sent.
        if (mCurrentKey == CHECK_WIFI_PERMISSION) {
            ByLog.d(TAG, "onResume CHECK_WIFI_PERMISSION do nothing");
        } else if (!mIsDialogShowing) {
            // TIME_OUT skips the failure UI while in the background, so it is shown on return.
            if (mIsTimeOut) {
                handleTimeOut();
            } else if (mIsCheckingMore) {
                // Clearing first keeps the stage from being queued twice when it is re-sent.
                baseHandler.removeCallbacksAndMessages(null);
                baseHandler.sendEmptyMessage(mCurrentKey);
            } else {
                // After the checking phase, only these two stages are re-sent here; an RPC paused
                // by onStop resumes this way, and other stages continue from their own callbacks
                // or pending messages.
                if (mCurrentKey == SYNC_BY_SERVER_SUCCESS) {
                    baseHandler.sendEmptyMessageDelayed(mCurrentKey, 300);
                } else if (mCurrentKey == CONNET_MIOT_RPC) {
                    baseHandler.sendEmptyMessage(mCurrentKey);

                }
            }
        }
    }

    /**
     * Waits for a single device announcement off the main thread; it holds the activity weakly so
     * a long receive does not keep a closed screen in memory.
     */
    private static class UdpReceiveThread extends Thread {
        private final String TAG = "UdpReceiveThread";
        private final WeakReference<AddRcuActivity> mActivity;

        private UdpReceiveThread(AddRcuActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (mActivity == null) {
                return;
            }
            AddRcuActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // The ByWiFiManager lock is held for the whole receive and released on both the normal
            // and the exception path.
            ByWiFiManager.getInstance().requireLock();
            try {
                if (activity.mSocket == null) {
                    // An open socket is reused; the 60-second receive timeout matches the
                    // countdown.
                    activity.mSocket = new DatagramSocket(RCU_PORT);
                    activity.mSocket.setSoTimeout(60_000);
                }
                // One packet of up to 1024 bytes is read; DatagramPacket cuts off anything longer.
                byte[] buffer = new byte[1024];
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    ByLog.d(TAG, "UDP waiting receive");
                    // Blocks until a packet arrives, the timeout passes, or handleTimeOut or
                    // onDestroy closes the socket; the last two end in the catch below.
                    activity.mSocket.receive(packet);
                    String result = new String(packet.getData(), packet.getOffset(), packet.getLength(), "utf-8");
                    ByLog.d(TAG, "UDP result: " + result);
                    // Only a packet containing "by,mac" moves the flow on; any other packet ends
                    // the thread without posting, so the stage then waits for the timeout.
                    if (result.contains("by,mac")) {
                        InetAddress addr = packet.getAddress();
                        if (!TextUtils.isEmpty(addr.toString())) {
                            ByLog.d(TAG, "UDP get ip:" + addr);
                            // substring(1) drops the "/" that starts the address text, as in the
                            // mRcuDeviceIp example.
                            activity.mRcuDeviceIp = addr.toString().substring(1);
                        }
                        // Keeps everything after the first six characters, the length of "by,mac",
                        // e.g. "by,macAABBCC" gives "AABBCC".
                        String mac = result.substring(6);
                        ByLog.d(TAG, "rcu device mac:" + mac);
                        activity.device_mac = mac;
                        // The fields are written on this thread before posting; the handler brings
                        // the next stage back to the main thread.
                        activity.baseHandler.sendEmptyMessageDelayed(GET_DEVICE_IP_SUCCESS, 300);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ByLog.d(TAG, "mSocket to close");
                if (activity.mSocket != null) {
                    activity.mSocket.close();
                }
                // Nulling lets the next GET_DEVICE_IP bind a new socket.
                activity.mSocket = null;
                ByWiFiManager.getInstance().releaseLock();
            } catch (Exception e) {
                e.printStackTrace();
                ByWiFiManager.getInstance().releaseLock();
            }
        }
    }

    @Override
    protected void syncHouseDevice() {
        // Skips saving while the timed-out screen is in front, so a late callback does not start a
        // sync behind the failure dialog.
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        super.syncHouseDevice();
    }

    /**
     * 查看更下是否 存在同一大类的已知设备，或未知设备
     */
    private void checkMoreInMIotServer() {
        ByLog.d(TAG, "checkMoreInMIotServer");
        mCurrentKey = CHECK_ALREADY_MIIOT_SERVER;
        // The stage is recorded before the request; onResume's re-send of
        // CHECK_ALREADY_MIIOT_SERVER does nothing, so only this request's callback moves on.
        mIsCheckingMore = true;
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("control_unit", BYSmartDeploy.gControlUnitId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        String url = "https://appservice.example/smartservice/mobile/housedevice/gethousemiiotdevices/all";
        Request reportRequest = CommonRequest.createPostRequest(url, gson.toJson(params));
        CommonOkHttpClient.post(reportRequest, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "checkMoreInMIotServer onSuccess");
                try {
                    MiiotDeviceAllBean mcDeviceBean = (MiiotDeviceAllBean) responseObj;
                    List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = mcDeviceBean.getData().getMiiot_device_list();
                    if (list != null && list.size() > 0) {
                        ByLog.d(TAG, "checkMoreInMIotServer list.size()=" + list.size());
                        ByLog.e(TAG, "checkMoreInMIotServer onSuccess houseDeviceTypeListBean:" + houseDeviceTypeListBean.getModel());
                        for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean deviceListBean : list) {
                            // Each entry goes through checkNewDevice, and only the ones it accepts
                            // are kept.
                            handleMiIotDataBean(deviceListBean);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Any match leads to the choice dialogs; none leads to fresh pairing.
                if (mSynDeviceList.size() > 0) {
                    ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
                    mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_SUCCESS;
                } else {
                    mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_FAIL;
                }
                baseHandler.sendEmptyMessage(mCurrentKey);
            }

            @Override
            public void onFailure(Object reasonObj) {
                // A request failure also falls back to fresh pairing.
                mCurrentKey = CHECK_ALREADY_MIIOT_SERVER_FAIL;
                baseHandler.sendEmptyMessage(mCurrentKey);
            }
        }, MiiotDeviceAllBean.class));
    }

    /**
     * 处理miiot服务器返回的单个设备数据，检查是否是新设备
     *
     * @param deviceListBean 设备信息bean
     */
    private void handleMiIotDataBean(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean deviceListBean) {
        // Only a result of 1 adds the entry to mSynDeviceList; other values are just logged.
        int resValue = checkNewDevice(deviceListBean);
        ByLog.i(TAG, "handleMiIotDataBean resValue:" + resValue);
        if (resValue == 1) {
            mSynDeviceList.add(deviceListBean);
            ByLog.i(TAG, "handleMiIotDataBean found new device:" + deviceListBean.getName());
        }
    }


    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean miiotDeviceAllBean) {
        ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = miiotDeviceAllBean.getData().getMiiot_device_list();
        boolean isFound = false;
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean deviceListBean : list) {
                String device_model = deviceListBean.getModel();
                //判断当前添加的设备是否是同种类型的设备
                boolean isSameType = houseDeviceTypeListBean.getMix().equals("1") ? houseDeviceTypeListBean.getModel().contains(device_model) : houseDeviceTypeListBean.getModel().equals(device_model);
                // The entry must also carry the did from the token response and report online ==
                // 1, so an entry that is listed but offline keeps the polling going.
                if (isSameType && deviceListBean.getDid().equals(device_real_did) && deviceListBean.getOnline() == 1) {
                    mChosenDeviceBean = deviceListBean;
                    isFound = true;
                    break;
                }
            }
        }
        if (isFound) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else {
            mCurrentKey = GET_MI_IOT_DEVICE;
            // Not found yet: polls again in 4 s until found or the timeout guard stops it.
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 4000);
        }
    }

    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        // Only an OkHttpException changes the stage; otherwise the current key is re-sent
        // unchanged, e.g. GET_MI_IOT_DEVICE polls again after 500 ms.
        if (reasonObj instanceof OkHttpException) {
            mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
        }
        baseHandler.sendEmptyMessageDelayed(mCurrentKey, 500);

    }

    @Override
    public void onHandleCustomMessage(Message msg) {
        switch (msg.what) {
            case CHECK_WIFI_PERMISSION:
                checkPermission();
                break;
            case CHECK_ALREADY_MIIOT_SERVER:
                // Does nothing, because the server check's callback posts the next step.
                break;
            case CHECK_ALREADY_MIIOT_SERVER_SUCCESS:
                selectMoreInMIotServerDevice();
                break;
            case CHECK_ALREADY_MIIOT_SERVER_FAIL:
                startConnecting();
                break;
            case GET_MI_IOT_DEVICE:
            // A polling stage and its failure both run the same list request again.
            case GET_MI_IOT_DEVICE_FAILED:
                invokeMiIotDeviceList();
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                mMiiotStatus.setText("设备连接网络成功");
                mMiiotStatus.setTextColor(Color.GREEN);
                mMiiotStatus.setVisibility(View.VISIBLE);
                handleMiIotSuccessEvent();
                break;
            case GET_DEVICE_MAC:
                getDeviceMac();
                break;
            case GET_DEVICE_MAC_FINISH:
                getNormalMiIotList();
                break;
            case GET_DEVICE_IP:
                mIpStatus.setText("手机获取设备IP中...");
                mIpStatus.setTextColor(Color.BLACK);
                mIpStatus.setVisibility(View.VISIBLE);
                getDeviceIp();
                break;
            case GET_DEVICE_IP_SUCCESS:
                getIpSuccess();
                mIpStatus.setText("手机获取设备IP成功, ip:" + mRcuDeviceIp);
                mIpStatus.setTextColor(Color.GREEN);
                mIpStatus.setVisibility(View.VISIBLE);
                break;
            case CONNET_MIOT_RPC:
            // Token and RPC failures post these after 200 ms and retry the whole exchange; the
            // loop ends when handleMiotRPC's timeout guard stops it.
            case GET_TOKEN_FAILED:
            case CONNECT_RPC_FAILED:
                invokeMiIotRPC();
                break;
            case CONNECT_RPC_SUCCESS:
                mRpcStatus.setText("向设备传输信息成功");
                mRpcStatus.setTextColor(Color.GREEN);
                mRpcStatus.setVisibility(View.VISIBLE);
                ByLog.d(TAG, "try to reconnect to default wifi");
                // After the device accepts the credentials, polling of the device list starts 2 s
                // later.
                baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 2000);
                break;
            case TIME_OUT:
                // The flag is set even in the background, so onResume can show the failure later.
                mIsTimeOut = true;
                if (mIsMyForground) {
                    ByLog.e(TAG, "Time out");
                    handleTimeOut();
                }
                break;
            default:
                break;
        }
    }

    private void checkPermission() {
        AndPermission.with(AddRcuActivity.this)
                .runtime()
                .permission(Constants.WIFI_SCAN_PERMISSION)
                .rationale(new Rationale<List<String>>() {
                    @Override
                    public void showRationale(Context context, List<String> permissions, RequestExecutor executor) {
                        // The rationale step goes on with the request at once, without explaining
                        // anything.
                        executor.execute();
                    }
                })
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ByLog.d(TAG, "onGranted");
                        // Granting the permission starts the server-side check.
                        checkMoreInMIotServer();
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        ByLog.d(TAG, "onDenied");
                        // The first denial asks again after 500 ms; the second one closes the
                        // screen.
                        if (mIsPermissionRecheck) {
                            MyToastUtils.showToast("未获取位置权限，返回上一级界面！");
                            finish();
                        } else {
                            mIsPermissionRecheck = true;
                            baseHandler.sendEmptyMessageDelayed(CHECK_WIFI_PERMISSION, 500);
                        }
                    }
                })
                .start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ByLog.d(TAG, "onActivityResult resultCode:" + resultCode);
        switch (requestCode) {
            // Returning from that request starts fresh pairing.
            case PRIVATE_CODE:
                startConnecting();
                break;
            case 201:
                MyToastUtils.showToast("获取到权限");
                break;
        }
    }

    /**
     * 查询设备是否已经连网
     */
    private void invokeMiIotDeviceList() {
        // Skips polling once the timed-out screen is in front.
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        mMiiotStatus.setText("设备连接网络中...");
        mMiiotStatus.setTextColor(Color.BLACK);
        mMiiotStatus.setVisibility(View.VISIBLE);
        getMiIotDeviceList();
    }

    private void getDeviceIp() {
        try {
            ByLog.e(TAG, "getDeviceIp");
            // A new thread per call, because the receive blocks for up to 60 s.
            UdpReceiveThread udpReceiveThread = new UdpReceiveThread(this);
            udpReceiveThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getIpSuccess() {
        ByLog.d(TAG, "getIpSuccess");
        // The stage is recorded before posting, so a timeout or retry sees the RPC stage.
        mCurrentKey = CONNET_MIOT_RPC;
        baseHandler.sendEmptyMessage(CONNET_MIOT_RPC);
    }

    /**
     * 处理配对miot失败情况的界面
     */
    private void handleTimeOut() {
        ByLog.d(TAG, "handleTimeOut");
        // Drops pending polls and retries so nothing runs behind the failure dialog.
        baseHandler.removeCallbacksAndMessages(null);
        // The message depends on the stage where time ran out.
        switch (mCurrentKey) {
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
            // After credentials were sent, a device that never shows up online is reported as a
            // network join failure.
            case CONNECT_RPC_SUCCESS:
                mMiiotStatus.setText("设备连网失败");
                mMiiotStatus.setTextColor(Color.RED);
                mMiiotStatus.setVisibility(View.VISIBLE);
                showFailedDialog("设备无法连网", "可能原因 \n 1、网络延时，时间太短 \n 2、添加设备类别错误 \n 请检查设备名称或者点击重试");
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_FINISH:
            case SYNC_BY_SERVER_FAILED:
                mSyncStatus.setText("设备保存失败");
                mSyncStatus.setTextColor(Color.RED);
                mSyncStatus.setVisibility(View.VISIBLE);
                showFailedDialog("设备信息无法同步", "可能原因 \n 1、网络延时，时间太短 \n 2、数据异常 \n 点击重试");
                break;
            case GET_DEVICE_IP:
                // Closing the socket makes the blocked receive throw and ends UdpReceiveThread.
                try {
                    if (mSocket != null) {
                        mSocket.close();
                        mSocket = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mFailureReason = "手机未获取设备的IP";
                mIpStatus.setText("手机接收设备IP地址失败");
                mIpStatus.setTextColor(Color.RED);
                mIpStatus.setVisibility(View.VISIBLE);
                showFailedDialog("未获取到设备IP", "可能是设备没有被重置，或者重置后未短按重置键，请重置设备后再试");
                break;
            case CONNET_MIOT_RPC:
            case CONNECT_RPC_FAILED:
            case GET_TOKEN_FAILED:
                mRpcStatus.setText("向设备传输信息失败");
                mRpcStatus.setTextColor(Color.RED);
                mRpcStatus.setVisibility(View.VISIBLE);
                mFailureReason = "RCU设备的token验证失败";
                showFailedDialog("无法连接设备", "可能是设备没有被重置，或者手机与设备距离过远，请重置设备后再试");
                break;
            default:
                break;
        }
        // Retry is enabled and the progress ring is filled for every stage, including ones with no
        // message.
        mBtnRetry.setEnabled(true);
        mBtnRetry.setText("重试");
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        mRpbConfig.setProgress(100.0);
        mTvDiagnosis.setVisibility(View.VISIBLE);
    }

    /**
     * RCU类产品发送wifi密码和uid给设备，配网并设置uid
     */
    private void invokeMiIotRPC() {
        ByLog.d(TAG, "invokeMiIotRPC");
        mRpcStatus.setVisibility(View.VISIBLE);
        mRpcStatus.setTextColor(Color.BLACK);
        mRpcStatus.setVisibility(View.VISIBLE);
        mRpcStatus.setText("向设备传输信息中...");
        ByLog.d(TAG, "invokeMiIotRPC: workSSID:" + workSSID);
        ByLog.d(TAG, "invokeMiIotRPC: uid:" + BYSmartDeploy.gControlUnitId);
        String ipAddress = mRcuDeviceIp;
        ByLog.e(TAG, "invokeMiIotRPC ipAddress:" + ipAddress);
        if (ipAddress == null || ipAddress.equals("0.0.0.0")) {
            ByLog.e(TAG, "invokeMiIotRPC gateway ip is invalid!");
            if (mIsMyForground) {
                MyToastUtils.showToast("RPC阶段IP获取异常");
            }
        }
        handleMiotRPC(ipAddress);
    }

    private void handleMiotRPC(String ipAddress) {
        // Paused while the screen is stopped; onResume re-sends CONNET_MIOT_RPC.
        if (mIsStopStatus) return;
        if (mIsTimeOut && mIsMyForground) {
            return;
        }
        // The first call gets the device's token and did from the given address; code 0 in the
        // reply means success.
        MiioLocalAPI.async_get_token(ipAddress, new MiioLocalRpcResponse() {
            @Override
            public void onResponse(String content) {
                ByLog.d(TAG, "handleMiotRPC async_get_token response received");
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {
                        JSONObject result = jsonObject.getJSONObject("result");
                        String did = result.optString("did");
                        device_real_did = did;
                        String token = result.optString("token");
                        ByLog.d(TAG, "handleMiotRPC:" + "async_get_token:" + did);
                        //配网设置uid给设备
                        JSONObject param = new JSONObject();
                        try {
                            // Random in [0,1) times 9 plus 1 gives [1,10), times 100000 gives
                            // 100000..999999, e.g. 0.5 gives 550000.
                            int id = (int) ((Math.random() * 9 + 1) * 100000);
                            param.put("id", id);
                            // Sends the work Wi-Fi name and password, the bind key and the control
                            // unit id as uid.
                            param.put("method", "miIO.config_router");
                            JSONObject par = new JSONObject();
                            par.put("ssid", workSSID);
                            par.put("passwd", workSSIDPsw);
                            par.put("bindkey", bindKey);
                            par.put("uid", BYSmartDeploy.gControlUnitId);
                            param.put("params", par);
                            // The RPC uses the token and the did as a long; a did that is not a
                            // number throws NumberFormatException, which the catch below treats as
                            // an RPC failure.
                            MiioLocalAPI.async_rpc(ipAddress, param.toString(), Long.parseLong(did), token, new MiioLocalRpcResponse() {
                                @Override
                                public void onResponse(String content) {
                                    ByLog.d(TAG, "handleMiotRPC:async_rpc config_router" + content);
                                    try {
                                        JSONObject jsonObject1 = new JSONObject(content);
                                        int code = jsonObject1.getInt("code");
                                        if (code == 0) {
                                            mFailureReason = "";
                                            // The stage is set before posting so a timeout or
                                            // retry branches on the right step.
                                            mCurrentKey = CONNECT_RPC_SUCCESS;
                                            baseHandler.sendEmptyMessage(CONNECT_RPC_SUCCESS);
                                            ByLog.d(TAG, "handleMiotRPC: CONNECT_RPC_SUCCESS");
                                        } else {
                                            mFailureReason = "获取RPC失败";
                                            mCurrentKey = CONNECT_RPC_FAILED;
                                            baseHandler.sendEmptyMessageDelayed(CONNECT_RPC_FAILED, 200);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        mFailureReason = "获取RPC返回值时，解析JSON失败";
                                        mCurrentKey = CONNECT_RPC_FAILED;
                                        baseHandler.sendEmptyMessageDelayed(CONNECT_RPC_FAILED, 200);
                                    }
                                }
                            });
                        } catch (JSONException | NumberFormatException e) {
                            e.printStackTrace();
                            mFailureReason = "获取RPC时，解析JSON失败";
                            mCurrentKey = CONNECT_RPC_FAILED;
                            baseHandler.sendEmptyMessageDelayed(CONNECT_RPC_FAILED, 200);
                            ByLog.d(TAG, "handleMiotRPC: CONNECT_RPC_FAILED");
                        }
                    } else {
                        ByLog.d(TAG, "handleMiotRPC GET_TOKEN_FAILED: async_get_token failed code:" + code);
                        mFailureReason = "获取Token失败";
                        mCurrentKey = GET_TOKEN_FAILED;
                        baseHandler.sendEmptyMessageDelayed(GET_TOKEN_FAILED, 200);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    mCurrentKey = GET_TOKEN_FAILED;
                    mFailureReason = "获取Token中时，解析JSON失败";
                    baseHandler.sendEmptyMessageDelayed(mCurrentKey, 200);
                    ByLog.d(TAG, "handleMiotRPC: GET_TOKEN_FAILED");
                }
            }
        }, 1);
    }

    /**
     * 点击重试时的重试方法
     */
    private void retryConnectingDevice() {
        // The timer is null after a timeout or saveFailure, so a new 60 s window starts;
        // startCutDownTimer also clears mIsTimeOut, without which the guards would block the
        // retried step.
        if (mCutDownTimer == null) {
            ByLog.i(TAG, "RetryConnectingDevice mCurrentKey: " + mCurrentKey);
            mRpbConfig.setProgress(0.0);
            startCutDownTimer();
        }
        mTvDiagnosis.setVisibility(View.INVISIBLE);
        // A failed sync is re-run through syncHouseDevice; other stages are re-sent as messages.
        if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
            syncHouseDevice();
        } else {
            baseHandler.sendEmptyMessage(mCurrentKey);
        }
        // Stays disabled until the next failure enables it.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
        mTvDiagnosis.setVisibility(View.INVISIBLE);
    }

    /**
     * 从遍历匹配设备列表中选择该设备添加还是继续连接新设备
     */
    private void selectMoreInMIotServerDevice() {
        if (mSynDeviceList != null) {
            int addDeviceCount = mSynDeviceList.size();
            // Example: one match leads to the yes/no dialog, two or more to the pick list, zero to
            // fresh pairing.
            if (addDeviceCount == 1) {
                mChosenDeviceBean = mSynDeviceList.get(0);
                if (mIsMyForground) {
                    // In the background no dialog opens; mIsCheckingMore is still true, so
                    // onResume re-sends this stage and comes back here.
                    showOneMatchDeviceDialog();
                }
            } else if (addDeviceCount > 1) {
                if (mIsMyForground) {
                    showSelectMatchDeviceDialog();
                }
            } else {
                startConnecting();
            }
        } else {
            startConnecting();
        }
    }

    private void startConnecting() {
        ByLog.d(TAG, "startConnecting");
        // Leaves the checking phase, so onResume no longer re-sends every stage.
        mIsCheckingMore = false;
        // With no Wi-Fi name to send to the device, the screen closes.
        if (TextUtils.isEmpty(workSSID)) {
            ByLog.e(TAG, "startConnecting wifi is empty");
            MyToastUtils.showToast("WIFI名为空，请检查WIFI配置！");
            finish();
            return;
        }
        startCutDownTimer();
        mCurrentKey = GET_DEVICE_IP;
        ByLog.e(TAG, "startConnecting GET_DEVICE_IP");
        baseHandler.sendEmptyMessage(mCurrentKey);
    }

    private void startCutDownTimer() {
        ByLog.d(TAG, "startCutDownTimer");
        // Clearing the timeout flag lets the guarded steps run again.
        mIsTimeOut = false;
        mSecondLeft = 60;
        mRpbConfig.setProgress(0.0);
        // Cancels any running countdown so only one counts at a time.
        if ((mCutDownTimer != null)) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        mCutDownTimer = new Timer();
        // The first tick comes after 100 ms and then one every 1000 ms, so 60 ticks end about 60.1
        // s later.
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecondLeft--;
                // 100 / 60.0 is a double; integer 100 / 60 would give 1 and cap progress at 60.
                // Example: 45 s left gives 15 × 1.667 = 25.
                mRpbConfig.setProgress((60 - mSecondLeft) * (100 / 60.0));
                if (mSecondLeft == 0) {
                    if (mCutDownTimer != null) {
                        // The timer stops itself, and TIME_OUT is handled on the main thread
                        // through the handler.
                        mCutDownTimer.cancel();
                        mCutDownTimer = null;
                    }
                    baseHandler.sendEmptyMessage(TIME_OUT);
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }

    /**
     * 匹配到同一类设备的是否继续添加该pid
     */
    private void showOneMatchDeviceDialog() {
        ByLog.d(TAG, "showOneMatchDeviceDialog");
        // Only one dialog at a time; a repeat call while one is showing does nothing.
        if (mIsDialogShowing) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title("发现未配对的" + mChosenDeviceBean.getName())
                .content("是否添加此设备？")
                .negativeText("取消")
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Accepting goes straight to the MAC lookup for the chosen device and
                        // skips the UDP and RPC stages.
                        mCurrentKey = GET_DEVICE_MAC;
                        baseHandler.sendEmptyMessage(GET_DEVICE_MAC);
                        mIsDialogShowing = false;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Declining pairs a new device instead.
                        startConnecting();
                        mIsDialogShowing = false;
                    }
                })
                .show();
        // Set after show(); each button clears it.
        mIsDialogShowing = true;
    }

    /**
     * 匹配到的同一类的不止一台设备
     */
    private void showSelectMatchDeviceDialog() {
        ByLog.d(TAG, "showSelectMatchDeviceDialog");
        if (mIsDialogShowing) {
            return;
        }
        final ArrayList<String> deviceNameList = new ArrayList<>();
        // Names follow mSynDeviceList's order, so the selected index maps straight to its bean.
        for (int i = 0; i < mSynDeviceList.size(); i++) {
            deviceNameList.add(mSynDeviceList.get(i).getName());
        }
        new MaterialDialog.Builder(AddRcuActivity.this)
                .title("发现同一类型未配对设备:")
                .items(deviceNameList)
                .positiveText("添加")
                .negativeText("取消")
                .autoDismiss(false)
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                        return false;
                    }
                }).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                int choosePosition = dialog.getSelectedIndex();
                ByLog.d(TAG, "popDiffData select index" + choosePosition);
                // -1 means no item is checked; the list starts with -1 as its selection.
                if (choosePosition == -1) {
                    MyToastUtils.showToast("取消选择");
                } else if (choosePosition >= 0) {
                    mIsDialogShowing = false;
                    dialog.dismiss();
                    String chooseText = deviceNameList.get(choosePosition);
                    mChosenDeviceBean = mSynDeviceList.get(choosePosition);
                    ByLog.d(TAG, "showSelectMatchDeviceDialog choose index:" + which);
                    // A second dialog confirms the chosen device before the MAC lookup.
                    new MaterialDialog.Builder(AddRcuActivity.this)
                            .title("确定添加设备:")
                            .content(chooseText)
                            .positiveText("添加")
                            .negativeText("取消")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    dialog.dismiss();
                                    ByLog.d(TAG, "popDiffData onClick ok:" + which);
                                    mCurrentKey = GET_DEVICE_MAC;
                                    baseHandler.sendEmptyMessage(GET_DEVICE_MAC);
                                }
                            }).onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            startConnecting();
                        }
                    }).show();
                }
            }
        }).onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                // Cancelling the list pairs a new device instead.
                mIsDialogShowing = false;
                dialog.dismiss();
                startConnecting();
            }
        }).show();
        mIsDialogShowing = true;
    }

    private void handleMiIotSuccessEvent() {
        ByLog.d(TAG, "handleMiIotSuccessEvent");
        mSyncStatus.setVisibility(View.VISIBLE);
        // A non-null value from isAlreadyInThisRoom is treated as a duplicate and reported with
        // that key; null moves on to the MAC lookup.
        String enno = isAlreadyInThisRoom(mChosenDeviceBean);
        if (enno != null) {
            syncWifiDeviceAlert(enno);
        } else {
            getDeviceMac();
        }

    }

    private void getDeviceMac() {
        ByLog.d(TAG, "getDeviceMac");
        // The stage is recorded so a retry repeats the lookup.
        mCurrentKey = GET_DEVICE_MAC;
        // This path is reached both from a confirmed existing device and after polling, so the
        // earlier rows are marked successful here too.
        mRpcStatus.setText("向设备传输信息成功");
        mRpcStatus.setTextColor(Color.GREEN);
        mRpcStatus.setVisibility(View.VISIBLE);
        mMiiotStatus.setText("设备连接网络成功");
        mMiiotStatus.setTextColor(Color.GREEN);
        mMiiotStatus.setVisibility(View.VISIBLE);
        mSyncStatus.setText("保存设备信息中...");
        mSyncStatus.setTextColor(Color.BLACK);
        mSyncStatus.setVisibility(View.VISIBLE);
        Gson gson = new Gson();
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        // The lookup uses the chosen device's did.
        params.put("real_did", mChosenDeviceBean.getDid());
        String url = "https://appservice.example/smartservice/mobile/housedevice/getwifidevmac";
        Request reportRequest = CommonRequest.createPostRequest(url, gson.toJson(params));
        CommonOkHttpClient.post(reportRequest, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                DeviceMacBean deviceMacBean = (DeviceMacBean) responseObj;
                device_mac = deviceMacBean.getData();
                mCurrentKey = GET_DEVICE_MAC_FINISH;
                baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FINISH);
            }

            @Override
            public void onFailure(Object reasonObj) {
                // Failure still moves on, leaving device_mac as it was, e.g. the value from the
                // UDP announcement on the fresh-pairing path.
                mCurrentKey = GET_DEVICE_MAC_FINISH;
                baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FINISH);
            }
        }, DeviceMacBean.class));
    }

    private void syncWifiDeviceAlert(String enno) {
        ByLog.d(TAG, "syncWifiDeviceAlert");
        try {
            if (mIsMyForground) {
                // The DUPLICATE_DEVICE stage makes the failure dialog's dismiss listener close the
                // screen.
                mCurrentKey = DUPLICATE_DEVICE;
                mFailureReason = "该设备已经添加在：" + BYSmartDeploy.gHDTLMap.get(enno).getRoom_name() + "名称为：" + BYSmartDeploy.gHDTLMap.get(enno).getDevice_name() + "，请前往删除再操作";
                showFailedDialog("重复添加", mFailureReason);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示保存信息失败后的对话框
     *
     * @param title   标题
     * @param content 描述
     */
    private void showFailedDialog(String title, String content) {
        // A failure dialog requested while another dialog is showing is dropped.
        if (mIsDialogShowing) {
            return;
        }
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        mIsDialogShowing = false;
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        mIsDialogShowing = false;
                        if (mCurrentKey == DUPLICATE_DEVICE) {
                            finish();
                        }
                    }
                }).show();
        mIsDialogShowing = true;
    }

    /**
     * 处理执行过程中的报错提示
     */
    private void handleFailureEvent() {
        ByLog.d(TAG, "handleFailureEvent");
        // Stages not listed show nothing.
        switch (mCurrentKey) {
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                showFailedDialog("设备未连网", "可能原因 \n 1、网络延时，时间太短 \n 2、添加设备类别错误 \n 3、添此房间已经添加过 \n 请检查设备名称或者点击重试");
                break;
            case GET_DEVICE_IP:
                showFailedDialog("未获取到设备信息", "设备未重置，或者重置后为短按重置键，手机未收到设备消息");
                break;
            case SYNC_BY_SERVER_FAILED:
                showFailedDialog("设备保存失败", mFailureReason);
                break;
            case GET_TOKEN_FAILED:
            case CONNECT_RPC_FAILED:
                showFailedDialog("设备与手机通信异常", mFailureReason + "，请重置设备后再试");
                break;
            default:
                break;
        }
    }

    @Override
    public void saveFailure(String failureReason) {
        mFailureReason = failureReason;
        // Cancelling and nulling the timer makes retry start a new countdown.
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mRpbConfig.setProgress(0.0);
            mCutDownTimer = null;
        }
        // Retry is turned on so the failed sync can be re-run through syncHouseDevice.
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        mBtnRetry.setVisibility(View.VISIBLE);
        mTvDiagnosis.setVisibility(View.VISIBLE);
        mSyncStatus.setText("设备信息保存失败");
        mSyncStatus.setTextColor(Color.RED);
        mSyncStatus.setVisibility(View.VISIBLE);
    }

    /**
     * 设备添加保存信息成功
     */
    @Override
    public void saveFinish() {
        mSyncStatus.setText("保存设备信息成功");
        mSyncStatus.setTextColor(Color.GREEN);
        mSyncStatus.setVisibility(View.VISIBLE);
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
        }
        MyToastUtils.showCustomToast("设备添加成功！", 1, 1);
        // commit() writes the flag synchronously, before the screen closes.
        spf.edit().putBoolean("SyncFlag", true).commit();
        // Clears pending stages so nothing runs in the 800 ms before finish.
        baseHandler.removeCallbacksAndMessages(null);
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsMyForground = false;
        // The quit dialog from onBackPrevious is closed and dropped when the screen leaves the
        // front.
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ByLog.d(TAG, "onStop");
        // Pauses the RPC step until onResume.
        mIsStopStatus = true;
    }

    @Override
    protected void onDestroy() {
        ByLog.d(TAG, "onDestroy");
        super.onDestroy();
        if (mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        // Closing the socket ends a receive that is still blocked.
        if (mSocket != null) {
            mSocket.close();
        }
        // Drops pending messages so no stage runs after the screen is destroyed.
        baseHandler.removeCallbacksAndMessages(null);
    }
}
