/*
 * Walks a Bluetooth mesh device through being added to a house, one step at a time: bind to
 * ByService, check Bluetooth and permissions, connect, read the product id, relay mesh
 * configuration between a server endpoint and the device, create the device under a parent
 * gateway, poll a device list until the new did appears, then sync through the base class. Each
 * step is queued on baseHandler and run by onHandleCustomMessage, which records it in mCurrentKey
 * so that failure, timeout and retry logic know where to resume. BLE and HTTP callbacks report
 * back by posting messages. A 60-second Timer drives the progress ring and posts TIME_OUT, and
 * short COMMAND_TIME_OUT messages guard single BLE commands.
 */
package com.by.smart.appkit.add;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ConfigMeshSubDeviceBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.StartRcuJoinBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.CreateBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * setDelegate(this) in initData registers this activity as its own AddBaseDelegate. The step
 * fields it uses but does not declare here (mCurrentKey, baseHandler, device_mac, project_id,
 * houseDeviceTypeListBean) come from AddBaseActivity.
 */
public class ConnectBleActivity extends AddBaseActivity implements AddBaseDelegate {
	private final static String TAG = "ConnectBleActivity";
	/**
	 * Status rows are numbered 1 to 5 in the UI. Each step turns its row black while running,
	 * green on success and red on failure.
	 */
	@BindView(R.id.btnRetry)
	Button mBtnRetry;
	@BindView(R.id.tv_sync_state)
	TextView mSyncStatus;
	@BindView(R.id.rpbConfig)
	RoundProgressBar mRpbConfig;
	@BindView(R.id.tv_connect_state)
	TextView mMeshConnectStatus;
	@BindView(R.id.tv_mesh_state)
	TextView mMeshVerifyStatus;
	@BindView(R.id.tv_rcu_state)
	TextView mTvCreateStatus;
	@BindView(R.id.tv_miiot_state)
	TextView mMiiotStatus;
	@BindView(R.id.tv_diagnosis_info)
	TextView mTvDiagnosis;

	/**
	 * These codes are both handler message types and step markers stored in mCurrentKey.
	 * retryAddDevice resends mCurrentKey as a message, so any stored value must be handled by
	 * onHandleCustomMessage or remapped by the retry switch.
	 */
	private static final int DEVICE_STATUS = 3000;
	private static final int CONNECT_BLE_DEVICE = 3001;
	private static final int READ_PRODUCTID = 3002;
	private static final int READ_PRODUCTID_SUCCESS = 3003;
	private static final int READ_PRODUCTID_FAILED = 3004;
	private static final int COMMAND_TIME_OUT = 3005;
	private static final int GET_FIRST_MESH_INFO = 3006;
	private static final int NOTIFY_UPDATED_SUCCESS = 3007;
	private static final int NOTIFY_UPDATED_FAILED = 3008;
	private static final int VERIFY_MESH_SUCCESS = 3009;
	private static final int VERIFY_MESH_FAILED = 3010;
	private static final int ENABLE_RCU_PARENT_DEVICE = 3011;
	private static final int ENABLE_RCU_PARENT_DEVICE_SUCCESS = 3012;
	private static final int ENABLE_RCU_PARENT_DEVICE_FAIL = 3013;


	/**
	 * Set true before an expected onResume (creation or a permission dialog) so that resume does
	 * not resend or clear the running step.
	 */
	private boolean mIsFirst;
	private Boolean mIsServiceConn = false;
	private ByService mByService;
	private Timer mCutDownTimer;
	/**
	 * Counted down on the Timer thread, one per tick, from 60 to 0.
	 */
	private int mSecondLeft = 60;
	/**
	 * Set when TIME_OUT is handled. Only retryAddDevice clears it, and only when it starts a new
	 * countdown.
	 */
	private boolean mIsTimeOut = false;
	private String mFailureReason;
	/**
	 * True between onResume and onPause. Timeout handling, the success exit and syncing in the
	 * background depend on it.
	 */
	private boolean mIsMyForground;
	/**
	 * Last status reported by the service. Values of 2 or more are treated as connected by
	 * handleFirstAction, retryAddDevice and sendData.
	 */
	private int mBleDeviceStatus = 0;
	/**
	 * Once true, onHandleCustomMessage drops every message, so queued steps cannot run while the
	 * activity is leaving.
	 */
	private Boolean mIsStop = false;
	/**
	 * Stays 0 until the device reports its product id. A positive value lets retries and
	 * SERVICE_READY skip reading it again.
	 */
	private int mProductId;
	/**
	 * Did returned by the creation request. getMiIOtDeviceSuccess matches list entries against it.
	 */
	private String mDeviceRealDid;
	/**
	 * Read from the launching intent. startRCUJoin parses it with Integer.parseInt, so it must be
	 * a decimal integer string.
	 */
	private String mParentRealDid;
	/**
	 * At most one failure dialog is kept. onResume only resumes work when this is null.
	 */
	private MaterialDialog mFailureDialog;

	/**
	 * initService runs before checkBlueStatus so the status callback is installed before any
	 * connect can start.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			ByLog.e(TAG, "onServiceConnected");
			mByService = ((ByService.ByBinder) service).getService();
			mIsServiceConn = true;
			initService();
			checkBlueStatus();
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			ByLog.e(TAG, "onServiceDisconnected");
			// Only the flag is cleared. mByService keeps its last reference, and every use site
			// checks mIsServiceConn where it matters.
			mIsServiceConn = false;
		}
	};

	/**
	 * Sets mIsStop first so any queued step is ignored. It then removes the BLE callback before
	 * disconnecting, so the disconnect cannot post a status that would raise a failure.
	 */
	private void backToDeviceListActivity() {
		ByLog.d(TAG, "backToDeviceListActivity");

		mIsStop = true;

		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
			mCutDownTimer = null;
		}
		if (null != mByService && mIsServiceConn) {
			mByService.setBleCallBack(null);
			if (mByService.getBleDevice() != null && mByService.getBleDevice().isConnected()) {
				mByService.disconnectBleDevice(mByService.getBleDevice());
			}
		}
		// The scan screen is also closed, so finishing lands on whatever activity was beneath it.
		if (AppManager.getAppManager().getActivity(ScanBleActivity.class) != null){
			AppManager.getAppManager().finishActivity(ScanBleActivity.class);
		}
		finish();
	}

	/**
	 * Does nothing until the service is bound. Otherwise it chooses between three cases: BLE
	 * unsupported ends the flow with a quit alert, BLE enabled moves on to permissions, and BLE
	 * disabled asks the service to turn it on.
	 */
	private void checkBlueStatus() {
		if (null == mByService || !mIsServiceConn) {
			return;
		}
		if (!mByService.isSupportBle()) {
			quitMaterialAlert(this,  "扫码蓝牙失败", "设备不支持蓝牙功能");
		} else {
			if (mByService.isBleEnable()) {
				requestPermission();
			} else {
				ByLog.d(TAG, "enableBle");
				mByService.turnOnBlueTooth(this);
			}
		}
	}

	/**
	 * One round of mesh configuration against the server. GET_FIRST_MESH_INFO sends config_cmd 0
	 * with empty proxy_data, and NOTIFY_UPDATED_SUCCESS sends config_cmd 1 with the device's
	 * reply. The response data goes to configMeshSuccess, which either relays more data to the
	 * device or ends the loop.
	 */
	private void configMeshSubDevice(int configCmd, String proxyData) {
		ByLog.d(TAG, "configMeshSubDevice");
		// If device_mac is still empty, it is taken from the service's current BLE device, which
		// must exist at this point.
		if (TextUtils.isEmpty(device_mac)) {
			device_mac = mByService.getBleDevice().getBleAddress();
		}
		mMeshVerifyStatus.setText("2、设备接入Mesh网中...");
		mMeshVerifyStatus.setTextColor(Color.BLACK);
		mMeshVerifyStatus.setVisibility(View.VISIBLE);
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("project_id", project_id);
		paramsMap.put("house_id", BYSmartDeploy.gHouseId);
		paramsMap.put("product_id", mProductId);
		paramsMap.put("mac_addr", device_mac);
		paramsMap.put("config_cmd", configCmd);
		paramsMap.put("proxy_data", proxyData);
		CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/mesh/config/router",
				new Gson().toJson(paramsMap)), new DisposeDataHandle(new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				ByLog.d(TAG, "configMeshSubDevice onSuccess");
				ConfigMeshSubDeviceBean configMeshRspBean = (ConfigMeshSubDeviceBean) responseObj;
				Message message = new Message();
				message.what = VERIFY_MESH_SUCCESS;
				message.obj = configMeshRspBean.getData();
				baseHandler.sendMessage(message);
			}

			@Override
			public void onFailure(Object reasonObj) {
				ByLog.w(TAG, "configMeshSubDevice onFailure");
				if (reasonObj instanceof HttpStrResult) {
					HttpStrResult httpStrResult = (HttpStrResult) reasonObj;
					String failureReason = httpStrResult.getResult_message();
					// An empty server message keeps whatever mFailureReason already held.
					if (null != failureReason && !TextUtils.isEmpty(failureReason)) {
						mFailureReason = failureReason;
					}
				} else if (reasonObj instanceof OkHttpException) {
					OkHttpException okHttpException = (OkHttpException) reasonObj;
					mFailureReason = okHttpException.getMsg();
				}
				baseHandler.sendEmptyMessage(VERIFY_MESH_FAILED);
			}
		}, ConfigMeshSubDeviceBean.class));
	}

	/**
	 * When isProxy is true, the server's proxy_data is written to the device. The device's reply
	 * returns as a configMesh command response, becomes NOTIFY_UPDATED_SUCCESS and triggers
	 * another configMeshSubDevice round. When isProxy is false, the mesh join is finished.
	 */
	private void configMeshSuccess(ConfigMeshSubDeviceBean.DataBean dataBean) {

		if (dataBean.isProxy()) {
			sendData(dataBean.getProxy_data());
		} else {
			ByLog.d(TAG, "configMeshSuccess verify success, next to startRcuJoin");
			// The callback is cleared before BLE resources are released, so later status changes
			// (including status 0, which would raise a connection failure) no longer reach
			// handleDeviceStatus.
			mByService.setBleCallBack(null);

			mByService.releaseBleResource();

			mMeshVerifyStatus.setText("2、设备接入Mesh网成功");
			mMeshVerifyStatus.setTextColor(Color.GREEN);
			baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE);
		}
	}

	/**
	 * Resets rows 2 and 3 for a fresh attempt. The outcome arrives asynchronously as DEVICE_STATUS
	 * messages from the service callback.
	 */
	private void connectDevice() {
		ByLog.d(TAG, "connectDevice");
		mMeshConnectStatus.setText("1、手机连接设备中...");
		mMeshConnectStatus.setTextColor(Color.BLACK);
		mMeshVerifyStatus.setVisibility(View.INVISIBLE);
		mTvCreateStatus.setVisibility(View.INVISIBLE);
		mByService.connectBleDevice();
	}

	/**
	 * COMMAND_TIME_OUT never overwrites mCurrentKey, so the current key still names the command
	 * that went unanswered. VERIFY_MESH_SUCCESS covers the 5-second wait set in sendData. This
	 * path shows no dialog; it only stops the countdown and enables retry.
	 */
	private void deviceCommandTimeOutEvent() {
		ByLog.d(TAG, "deviceCommandTimeOutEvent");
		MyToastUtils.showToast("设备无响应");
		if (mCurrentKey == READ_PRODUCTID) {
			mMeshVerifyStatus.setText("2、设备接入Mesh网失败，读取设备ProductId超时，请检查固件版本");
			mMeshVerifyStatus.setTextColor(Color.RED);
		} else if (mCurrentKey == CONNECT_BLE_DEVICE) {
			mMeshConnectStatus.setText("1、 手机连接设备超时，请距离设备1m内");
			mMeshConnectStatus.setTextColor(Color.RED);
		} else if (mCurrentKey == VERIFY_MESH_SUCCESS) {
			mMeshVerifyStatus.setText("2、设备接入Mesh网失败，设备配网超时，请检查固件版本");
			mMeshVerifyStatus.setTextColor(Color.RED);
		}
		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
			mCutDownTimer = null;
		}

		mBtnRetry.setEnabled(true);
		mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
	}

	/**
	 * reasonObj is round-tripped through Gson to read it as a StartRcuJoinBean, but its fields are
	 * used only if it already is one. Result code 8004 takes the did from the body and continues
	 * as a success. Code 8002 with a non-empty device_list shows that list instead of a failure
	 * dialog. Any other code uses result_message. A null result code or a parse error is caught,
	 * which keeps "创建设备失败" as the reason.
	 */
	private void failEnableRcuParent(Object reasonObj) {
		ByLog.w(TAG, "failEnableRcuParent");

		mFailureReason = "创建设备失败";

		boolean already_created = false;
		if (reasonObj instanceof OkHttpException) {
			OkHttpException okHttpException = (OkHttpException) reasonObj;
			mFailureReason = okHttpException.getMsg();
		} else {
			try {
				Gson gson = new Gson();
				StartRcuJoinBean startRcuJoinBean = gson.fromJson(gson.toJson(reasonObj),
						StartRcuJoinBean.class);
				if (reasonObj instanceof StartRcuJoinBean) {
					String resultCode = startRcuJoinBean.getResult_code();
					if (resultCode.equals("8004")) {
						ByLog.d(TAG,"startRCUJoin onFailure already created");
						mDeviceRealDid = startRcuJoinBean.getData().getDid();
						baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
						return;
					} else if (resultCode.equals("8002")) {
						if (startRcuJoinBean.getData() != null && startRcuJoinBean.getData().getDevice_list() != null &&
								startRcuJoinBean.getData().getDevice_list().size() > 0) {
							// For example, code 8002 with device_list ["A","B"] opens the list
							// dialog, and handleFailureEvent is skipped below.
							already_created = true;
							popRcuToAddDeviceList(startRcuJoinBean.getData().getDevice_list());
						}
					} else {
						mFailureReason = startRcuJoinBean.getResult_message();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!already_created) {
			handleFailureEvent(mFailureReason,ENABLE_RCU_PARENT_DEVICE_FAIL);
		}
	}

	/**
	 * Only status 0 and SERVICE_READY change the flow. The other statuses are only logged, but
	 * every status is stored in mBleDeviceStatus at the end.
	 */
	private void handleDeviceStatus(int deviceStatus) {
		ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus + ",mCurrentKey:" + mCurrentKey);
		if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
			ByLog.d(TAG, "handleDeviceStatus 未找到设备");
		} else if (deviceStatus == 2) {
			ByLog.d(TAG, "handleDeviceStatus 设备已连接");
		} else if (deviceStatus == ByService.CONNECT_FAILED) {
			ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常");
		} else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
			ByLog.d(TAG, "handleDeviceStatus 未发现设备ServiceID");
		} else if (deviceStatus == ByService.NOT_FOUND_CHAR) {
			ByLog.d(TAG, "handleDeviceStatus 未发现设备CharUUID");
		} else if (deviceStatus == 0) {
			ByLog.d(TAG, "handleDeviceStatus 设备已断开连接");
			// The pending command timeout is removed so deviceCommandTimeOutEvent cannot fire
			// after this connection failure has been reported.
			if (baseHandler.hasMessages(COMMAND_TIME_OUT)) {
				ByLog.d(TAG, "handleDeviceStatus 设备已断开连接 remove COMMAND_TIME_OUT");
				baseHandler.removeMessages(COMMAND_TIME_OUT);
			}
			handleFailureEvent("手机连接设备失败",CONNECT_BLE_DEVICE);

		} else if (deviceStatus == ByService.SERVICE_READY) {
			ByLog.d(TAG, "handleDeviceStatus 设备准备好了, mCurrentKey:" + mCurrentKey);
			// Without a product id, a read is queued only when the step is already READ_PRODUCTID.
			// With one, for example id 3 at step CONNECT_BLE_DEVICE, mesh configuration starts
			// through GET_FIRST_MESH_INFO.
			if (mProductId <= 0) {
				if (mCurrentKey == READ_PRODUCTID) {
					baseHandler.sendEmptyMessage(READ_PRODUCTID);
				}
			} else if (mCurrentKey == GET_FIRST_MESH_INFO || mCurrentKey == CONNECT_BLE_DEVICE) {
				baseHandler.sendEmptyMessage(GET_FIRST_MESH_INFO);
			}
		}
		mBleDeviceStatus = deviceStatus;
	}

	/**
	 * Stores the failure key as the step, so retryAddDevice can map it back to the step to rerun.
	 * It stops the countdown, enables retry and the diagnosis link, and picks the dialog text from
	 * the key. Keys not listed here show no dialog.
	 */
	private void handleFailureEvent(String failureReason, int currentKey) {
		ByLog.i(TAG, "handleFailureEvent failureReason: " + failureReason);

		mCurrentKey = currentKey;
		mFailureReason = failureReason;

		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
			mCutDownTimer = null;
		}

		if (!mBtnRetry.isEnabled()) {
			mBtnRetry.setEnabled(true);
			mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
		}
		mTvDiagnosis.setVisibility(View.VISIBLE);

		if (mCurrentKey == VERIFY_MESH_FAILED) {
			showFailedDialog("接入Mesh网失败", "可能原因:" + mFailureReason);
		} else if (mCurrentKey == ENABLE_RCU_PARENT_DEVICE_FAIL) {
			showFailedDialog("创建设备失败", "可能原因:" + mFailureReason);
		} else if (mCurrentKey == GET_MI_IOT_DEVICE_FAILED) {
			showFailedDialog("设备上线失败",mFailureReason);
		} else if (mCurrentKey == SYNC_BY_SERVER_FAILED) {
			showFailedDialog( "设备同步到服务器失败",mFailureReason);
		} else if (mCurrentKey == CONNECT_BLE_DEVICE) {
			mMeshConnectStatus.setText("1、手机连接设备失败");
			mMeshConnectStatus.setTextColor(Color.RED);
			mMeshVerifyStatus.setVisibility(View.INVISIBLE);
			mTvCreateStatus.setVisibility(View.INVISIBLE);
			showFailedDialog("设备已断开连接", "如要继续，请点重试按钮，尝试重新连接" );
		}

	}

	/**
	 * A status of 2 or more means the device is already connected, so the flow jumps straight to
	 * reading the product id. Otherwise it connects first. Either way the 60-second countdown
	 * starts here.
	 */
	private void handleFirstAction() {
		mBleDeviceStatus = mByService.getBleDeviceStatus();
		Log.e("ConnectBleActivity", "handleFirstAction mBleDeviceStatus:" + mBleDeviceStatus);
		if (mBleDeviceStatus >= 2) {
			baseHandler.sendEmptyMessage(READ_PRODUCTID);
		} else {
			baseHandler.sendEmptyMessage(CONNECT_BLE_DEVICE);
		}
		startCutDownTimer();
	}

	private void handleMiIotSuccessEvent() {
		ByLog.d(TAG, "handleMiIotSuccessEvent");
		mSyncStatus.setVisibility(View.VISIBLE);
		getNormalMiIotList();
	}

	/**
	 * Marks the status row that belongs to the timed-out step. Some cases rewrite mCurrentKey so a
	 * retry reruns the right step: creation goes back to ENABLE_RCU_PARENT_DEVICE, and coming
	 * online goes to GET_MI_IOT_DEVICE_FAILED, which retry maps to GET_MI_IOT_DEVICE.
	 */
	private void handleTimeOut() {

		switch (mCurrentKey) {
			case VERIFY_MESH_SUCCESS:
			case READ_PRODUCTID:
			case GET_FIRST_MESH_INFO:
			case NOTIFY_UPDATED_SUCCESS:
				mMeshVerifyStatus.setText("2、接入Mesh网失败，超时");
				mMeshVerifyStatus.setTextColor(Color.RED);
				showFailedDialog("接入Mesh网超时",  "可能原因 \n 1、设备未在服务器注册 \n 2、设备固件版本太低 \n 请检查各项配置，然后重置设备后再试");
				break;
			case CONNECT_BLE_DEVICE:
				mMeshConnectStatus.setText("1、手机连接设备失败，超时");
				mMeshConnectStatus.setTextColor(Color.RED);
				showFailedDialog("连接设备超时", "可能原因 \n 1、手机距离设备太远   2、蓝牙权限未开启 \n 请距离1m内 后重试");
				break;
			case GET_MI_IOT_DEVICE_SUCCESS:
			case SYNC_BY_SERVER:
			case GET_MI_IOT_NORMAL_LIST:
			case GET_MI_IOT_NORMAL_LIST_FINISH:
				mSyncStatus.setText("5、设备信息同步到服务器失败， 超时");
				mSyncStatus.setTextColor(Color.RED);
				mSyncStatus.setVisibility(View.VISIBLE);
				showFailedDialog("设备信息同步超时", "可能原因 \n 1、网络延时，时间太短 \n 2、数据异常 \n 点击重试");
				break;
			case ENABLE_RCU_PARENT_DEVICE:
			case ENABLE_RCU_PARENT_DEVICE_FAIL:
				mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
				mTvCreateStatus.setText("3、设备创建失败，超时");
				mTvCreateStatus.setTextColor(Color.RED);
				showFailedDialog("设备创建超时", "可能原因 \n 1、和网关通信异常 \n 2、网络延时，时间太短  " + "\n 请检查各项配置，点击重试");
				break;
			case GET_MI_IOT_DEVICE:
			case GET_MI_IOT_DEVICE_FAILED:
			case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
				mMiiotStatus.setText("4、设备上线失败，超时");
				mMiiotStatus.setTextColor(Color.RED);
				mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
				showFailedDialog("设备上线超时", "可能原因 \n 1、网络延时，时间太短 \n 2、设备型号不支持 \n 3、网关离线 \n 点击重试");
				break;
			default:
				break;
		}
		if (mFailureReason == null || TextUtils.isEmpty(mFailureReason)) {
			mFailureReason = "设备添加超时，请重试！";
		}
		if (!mBtnRetry.isEnabled()) {
			mBtnRetry.setEnabled(true);
			mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
		}
		mTvDiagnosis.setVisibility(View.VISIBLE);
		// The ring is forced to full. Every pending handler message is then dropped, including
		// device-list polls and command timeouts.
		mRpbConfig.setProgress(100);
		baseHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * The flow starts at CONNECT_BLE_DEVICE. bindService returns at once and onServiceConnected
	 * arrives later on the main thread, so baseHandler exists by the time the connection callback
	 * uses it.
	 */
	private void initData() {
		ByLog.d(TAG, "initData");
		mCurrentKey = CONNECT_BLE_DEVICE;
		mIsFirst = true;
		mParentRealDid = getIntent().getStringExtra("parentRealDid");
		this.bindService(new Intent(ConnectBleActivity.this, ByService.class), conn, BIND_AUTO_CREATE);
		baseHandler = new BaseHandler(this);
		setDelegate(this);
	}

	private void initEvent() {
		mBtnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The click handler reruns the step recorded in mCurrentKey.
				retryAddDevice();
			}
		});

		mTvDiagnosis.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ByLog.d(TAG, "initEvent mTvDiagnosis mFailureReason:" + mFailureReason);
				showFailedDialog("失败诊断", mFailureReason);
			}
		});
	}

	/**
	 * The CreateBleImp delegate is set up only if the service does not already hold one. The
	 * callback turns BLE events into handler messages.
	 */
	private void initService() {
		ByLog.d(TAG, "initService");
		if (mByService.getDelegate(CreateBleImp.class) == null)
			mByService.initBleConfiguration(CreateBleImp.class, "8f01");

		mByService.setBleCallBack(new BleDeviceStatusCallback() {
			@Override
			public void onStatusChanged(int deviceStatus) {
				ByLog.e(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
				Message message = new Message();
				message.what = DEVICE_STATUS;
				message.obj = deviceStatus;
				baseHandler.sendMessage(message);
			}

			@Override
			public void onCommandResponse(String command, int resCode, String reason) {
				ByLog.e(TAG, "onCommandResponse cmd:" + command + ",resCode:" + resCode + ",reason:" + reason);
				// Any command response cancels the pending command timeout before it is
				// dispatched.
				baseHandler.removeMessages(COMMAND_TIME_OUT);
				if (command.equals("readProductIdSuccess")) {
					Message message = new Message();
					message.what = READ_PRODUCTID_SUCCESS;
					// On a successful read, resCode carries the product id.
					message.obj = resCode;
					baseHandler.sendMessage(message);
				} else if (command.equals("readProductIdFailed")) {
					Message message = new Message();
					message.what = READ_PRODUCTID_FAILED;
					message.obj = reason;
					baseHandler.sendMessage(message);
				} else if (command.equals("configMesh")) {
					Message message = new Message();
					// A configMesh resCode of 1 means the reason string holds the device's reply
					// for the next server round. Any other value is shown as a failure reason by
					// readFailed.
					if (resCode == 1) {
						message.what = NOTIFY_UPDATED_SUCCESS;
					} else {
						message.what = NOTIFY_UPDATED_FAILED;
					}
					message.obj = reason;
					baseHandler.sendMessage(message);
				}
			}
		});
	}


	/**
	 * Retry stays disabled until a failure or timeout enables it.
	 */
	private void initView() {
		mBtnRetry.setEnabled(false);
		mTvDiagnosis.setVisibility(View.INVISIBLE);
	}

	/**
	 * Polling stops once the overall timeout has been reached while in the foreground. In the
	 * background it keeps going, and onResume deals with the timeout later.
	 */
	private void invokeMiIotDeviceList() {
		if (mIsTimeOut && mIsMyForground) {
			return;
		}
		mMiiotStatus.setText("4、设备上线中...");
		mMiiotStatus.setTextColor(Color.BLACK);
		mMiiotStatus.setVisibility(View.VISIBLE);
		getMiIotDeviceList();
	}

	/**
	 * Both choosing a listed item and pressing cancel leave the add flow through
	 * backToDeviceListActivity.
	 */
	private void popRcuToAddDeviceList(List<String> nameList) {
		ByLog.d(TAG, "popRcuToAddDeviceList nameList.size():" + nameList.size());
		new MaterialDialog.Builder(this)
				.title("请先匹配完以下设备，再匹配此设备")
				.content("")
				.items(nameList)
				.negativeText("取消")
				.itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
					@Override
					public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
						backToDeviceListActivity();
						return false;
					}
				})
				.onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
						backToDeviceListActivity();
					}
				})
				.cancelable(true)
				.show();
	}

	/**
	 * Used for both a failed product-id read and a failed configMesh command. It stops the
	 * countdown and enables retry without showing a dialog.
	 */
	private void readFailed(String reason) {
		ByLog.e(TAG, "readFailed");
		mMeshVerifyStatus.setText("2、设备接入Mesh网失败，" + reason);
		mMeshVerifyStatus.setTextColor(Color.RED);
		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
			mCutDownTimer = null;
		}
		mBtnRetry.setEnabled(true);
		mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
	}

	/**
	 * Requires the CreateBleImp delegate installed by initService. The answer comes through
	 * onCommandResponse, and a COMMAND_TIME_OUT fires if nothing arrives within 2 seconds.
	 */
	private void readProductId() {
		ByLog.d(TAG, "readProductId");
		mMeshConnectStatus.setText("1、 手机连接设备成功");
		mMeshConnectStatus.setTextColor(Color.GREEN);
		mMeshVerifyStatus.setText("2、设备接入Mesh网中...");
		mMeshVerifyStatus.setTextColor(Color.BLACK);
		mMeshVerifyStatus.setVisibility(View.VISIBLE);

		mByService.getDelegate(CreateBleImp.class).readProductId();
		baseHandler.sendEmptyMessageDelayed(COMMAND_TIME_OUT, 2000);
	}

	private void readProductIdSuccess(int productId) {
		ByLog.d(TAG, "readProductIdSuccess productId:" + productId);
		// Stored before GET_FIRST_MESH_INFO is queued, because configMeshSubDevice sends
		// mProductId.
		mProductId = productId;
		mMeshConnectStatus.setText("1、 手机连接设备成功");
		mMeshConnectStatus.setTextColor(Color.GREEN);
		mMeshVerifyStatus.setText("2、设备接入Mesh网中...");
		mMeshVerifyStatus.setTextColor(Color.BLACK);
		mMeshVerifyStatus.setVisibility(View.VISIBLE);
		baseHandler.sendEmptyMessage(GET_FIRST_MESH_INFO);
	}

	/**
	 * Both scan and connect permissions must be granted before continuing. Otherwise they are
	 * requested with code 10987, and onRequestPermissionsResult continues from there.
	 */
	private void requestBleScan() {
		int scanPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
		ByLog.i(TAG, "requestBleScan scanPermission:" + scanPermission);
		int conPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
		ByLog.i(TAG, "requestBleScan conPermission:" + conPermission);
		if (scanPermission != PackageManager.PERMISSION_GRANTED || conPermission != PackageManager.PERMISSION_GRANTED) {
			ActivityCompat.requestPermissions(this, new String[]{
					Manifest.permission.BLUETOOTH_SCAN,
					Manifest.permission.BLUETOOTH_CONNECT
			}, 10987);
		} else {
			handleFirstAction();
		}
	}

	/**
	 * Location permission is checked first. On API 31 and above the Bluetooth scan and connect
	 * permissions are checked next, and only then does handleFirstAction run.
	 */
	private void requestPermission() {
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			ByLog.i(TAG, "requestPermission 已有定位权限");
			if (Build.VERSION.SDK_INT >= 31) {
				requestBleScan();
			} else {
				handleFirstAction();
			}
		} else {
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 10086);
			ByLog.e(TAG, "没有定位权限，请求权限");
		}
	}

	/**
	 * A failure or timeout stops the countdown and sets the timer field to null, so here a null
	 * timer restarts the full 60 seconds and clears the timeout flag. The recorded step is then
	 * mapped to the step to rerun.
	 */
	private void retryAddDevice() {
		mFailureReason = "";
		if (mCutDownTimer == null) {
			ByLog.i(TAG, "retryAddDevice mCurrentKey: " + mCurrentKey);
			mIsTimeOut = false;
			mRpbConfig.setProgress(0);
			startCutDownTimer();
		}
		switch (mCurrentKey) {
			case READ_PRODUCTID:
			case READ_PRODUCTID_SUCCESS:
			case READ_PRODUCTID_FAILED:
			case COMMAND_TIME_OUT:
			case NOTIFY_UPDATED_SUCCESS:
			case NOTIFY_UPDATED_FAILED:
			case VERIFY_MESH_SUCCESS:
			case VERIFY_MESH_FAILED:
				// For example, VERIFY_MESH_FAILED with status 2 and product id 5 reruns
				// GET_FIRST_MESH_INFO. With status 0 it reconnects. Keys not listed, such as
				// CONNECT_BLE_DEVICE, are resent unchanged.
				if (mBleDeviceStatus >= 2) {
					if (mProductId > 0) {
						mCurrentKey = GET_FIRST_MESH_INFO;
					} else {
						mCurrentKey = READ_PRODUCTID;
					}
				} else {
					mCurrentKey = CONNECT_BLE_DEVICE;
				}
				break;
			case ENABLE_RCU_PARENT_DEVICE:
			case ENABLE_RCU_PARENT_DEVICE_FAIL:
				mCurrentKey = ENABLE_RCU_PARENT_DEVICE;
				break;
			case GET_MI_IOT_DEVICE_FAILED:
				mCurrentKey = GET_MI_IOT_DEVICE;
				break;
			case SYNC_BY_SERVER_FAILED:
				mCurrentKey = SYNC_BY_SERVER;
				break;
		}
		ByLog.i(TAG, "retryAddDevice out mCurrentKey: " + mCurrentKey);
		baseHandler.sendEmptyMessage(mCurrentKey);

		mBtnRetry.setEnabled(false);
		mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
		mTvDiagnosis.setVisibility(View.INVISIBLE);
	}

	/**
	 * Writes server proxy data to the device only while connected, with a 5-second command
	 * timeout. Otherwise it restarts from the connect step.
	 */
	private void sendData(String data) {
		ByLog.d(TAG, "sendData original str:" + data);
		if (mBleDeviceStatus >= 2) {
			mByService.getDelegate(CreateBleImp.class).configMeshData(data);
			baseHandler.sendEmptyMessageDelayed(COMMAND_TIME_OUT, 5000);
		} else {
			baseHandler.sendEmptyMessage(CONNECT_BLE_DEVICE);
		}

	}

	/**
	 * Any open failure dialog is dismissed first, so only the latest one stays on screen. The
	 * field is cleared again when the user confirms.
	 */
	private void showFailedDialog(String title, String content) {
		ByLog.d(TAG, "showFailedDialog");
		if (mFailureDialog != null) {
			ByLog.d(TAG, "showFailedDialog dismiss due to not null");
			mFailureDialog.dismiss();
			mFailureDialog = null;
		}
		mFailureDialog = new MaterialDialog.Builder(this)
				.title(title)
				.content(content)
				.positiveText("确定")
				.canceledOnTouchOutside(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						ByLog.d(TAG, "showFailedDialog onClick");
						dialog.dismiss();
						mFailureDialog = null;
					}
				})
				.show();
	}

	/**
	 * The request is made under the gateway did from the intent. gateway_did and
	 * house_type_device_id are sent as integers. On success the did is kept for the device-list
	 * match; on failure the raw reason object goes to failEnableRcuParent through the handler.
	 */
	private void startRCUJoin() {
		ByLog.d(TAG, "startRCUJoin");
		mTvCreateStatus.setVisibility(View.VISIBLE);
		mTvCreateStatus.setText("3、设备创建中...");
		mTvCreateStatus.setTextColor(Color.BLACK);
		Map<String, Object> paramsMap = new HashMap<>();
		paramsMap.put("project_id", project_id);
		paramsMap.put("house_id", BYSmartDeploy.gHouseId);
		paramsMap.put("gateway_did", Integer.parseInt(mParentRealDid));
		paramsMap.put("model", houseDeviceTypeListBean.getModel());
		paramsMap.put("mac_addr", device_mac);
		paramsMap.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
		CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/housedevice/startrcujoin",
				new Gson().toJson(paramsMap)), new DisposeDataHandle(new DisposeDataListener() {

			@Override
			public void onSuccess(Object responseObj) {
				ByLog.d(TAG, "startRCUJoin onSuccess");
				StartRcuJoinBean startRcuJoinBean = (StartRcuJoinBean) responseObj;
				mDeviceRealDid = startRcuJoinBean.getData().getDid();
				baseHandler.sendEmptyMessage(ENABLE_RCU_PARENT_DEVICE_SUCCESS);
			}

			@Override
			public void onFailure(Object reasonObj) {
				ByLog.w(TAG, "startRCUJoin onFailure");
				Message message = new Message();
				message.what = ENABLE_RCU_PARENT_DEVICE_FAIL;
				message.obj = reasonObj;
				baseHandler.sendMessage(message);
			}
		}, StartRcuJoinBean.class));
	}

	/**
	 * Scans the list for the did from the creation step. On a match it keeps the entry in
	 * mChosenDeviceBean and moves to the success step. Otherwise it schedules another poll in 4
	 * seconds, which repeats until the device appears, a request fails, or a timeout clears the
	 * handler.
	 */
	@Override
	public void getMiIOtDeviceSuccess(MiiotDeviceAllBean miiotDeviceAllBean) {
		List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> miiotDeviceList = miiotDeviceAllBean.getData().getMiiot_device_list();
		boolean find = false;
		if (miiotDeviceList != null && miiotDeviceList.size() > 0) {
			ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + miiotDeviceList.size());

			for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean item : miiotDeviceList) {
				if (item.getDid().equals(mDeviceRealDid)) {
					find = true;
					mChosenDeviceBean = item;
					break;
				}
			}
		}
		if (find) {
			ByLog.d(TAG, "invokeMiIotDeviceList onSuccess found");
			mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
			baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
		} else {
			// not listed yet, query again later
			mCurrentKey = GET_MI_IOT_DEVICE;
			baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 4000);
		}
	}

	/**
	 * Same reason handling as the mesh config failure: a non-empty server message or the exception
	 * text replaces mFailureReason. The step then becomes GET_MI_IOT_DEVICE_FAILED.
	 */
	@Override
	public void getMiIotDeviceFailed(Object reasonObj) {
		ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
		if (reasonObj instanceof HttpStrResult) {
			HttpStrResult httpStrResult = (HttpStrResult) reasonObj;
			String failureReason = httpStrResult.getResult_message();
			if (null != failureReason && !TextUtils.isEmpty(failureReason)) {
				mFailureReason = failureReason;
			}
		} else if (reasonObj instanceof OkHttpException) {
			OkHttpException okHttpException = (OkHttpException) reasonObj;
			mFailureReason = okHttpException.getMsg();
		}
		mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
		baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_FAILED);
	}

	/**
	 * Mark: life cycle
	 *
	 * @param requestCode request type
	 * @param resultCode  result code
	 * @param data        Intent data params
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		// For request code 1, RESULT_OK continues into the permission checks. Any other result
		// shows a toast and leaves the flow.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				requestPermission();
			} else {
				MyToastUtils.showToast("请开启蓝牙权限再进入！");
				backToDeviceListActivity();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Mark: life cycle
	 * the click event for back in actionbar
	 */
	@Override
	public void onBackPrevious() {
		ByLog.d(TAG, "onBackPrevious");
		// onQuitMaterialAlert, overridden below, leaves through backToDeviceListActivity.
		quitMaterialAlert( this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
	}

	/**
	 * Views must be bound before initView and initEvent use them. setActionBar reads
	 * houseDeviceTypeListBean for the title.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ByLog.d(TAG, "onCreate");
		setContentView(R.layout.activity_connect_ble);
		ButterKnife.bind(this);

		initData();
		setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name() );
		initView();
		initEvent();
	}

	/**
	 * The countdown and any failure dialog are torn down with the activity.
	 */
	@Override
	protected void onDestroy() {
		ByLog.d(TAG, "onDestroy");
		super.onDestroy();
		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
			mCutDownTimer = null;
		}
		// Releases the binding made in initData, whether or not the service is connected now.
		unbindService(conn);
		mIsServiceConn = false;
		if (null != mFailureDialog) {
			mFailureDialog.dismiss();
			mFailureDialog = null;
		}
	}


	/**
	 * Central dispatcher. DEVICE_STATUS, COMMAND_TIME_OUT and TIME_OUT are events, not steps, so
	 * they leave mCurrentKey as it is. Every other key becomes the current step before it runs.
	 */
	@Override
	public void onHandleCustomMessage(Message msg) {
		int key = msg.what;
		ByLog.d(TAG, "onHandleCustomMessage key:" + key);
		if (mIsStop) {
			return;
		}
		switch (key) {
			case DEVICE_STATUS:
			case COMMAND_TIME_OUT:
			case TIME_OUT:
				break;
			default:
				mCurrentKey = key;
				break;
		}

		// 9009: countdown timer expired
		if (key == TIME_OUT) {
			// The flag is always set. Timeout handling runs now only if the activity is in the
			// foreground; otherwise onResume runs handleTimeOut when the user returns.
			mIsTimeOut = true;
			if (mIsMyForground) {
				ByLog.e(TAG, "Time out");
				handleTimeOut();
			}
			return;
		}
		switch (key) {
			case DEVICE_STATUS:
				handleDeviceStatus((Integer) msg.obj);
				break;
			case CONNECT_BLE_DEVICE:
				connectDevice();
				break;
			case READ_PRODUCTID:
				readProductId();
				break;
			case READ_PRODUCTID_SUCCESS:
				readProductIdSuccess((Integer) msg.obj);
				break;
			case READ_PRODUCTID_FAILED:
			case NOTIFY_UPDATED_FAILED:
				readFailed((String) msg.obj);
				break;
			case COMMAND_TIME_OUT:
				deviceCommandTimeOutEvent();
				break;
			case GET_FIRST_MESH_INFO:
				// First server round: command 0 with no proxy data.
				configMeshSubDevice(0, "");
				break;
			case NOTIFY_UPDATED_SUCCESS:
				// msg.obj is the device's reply from the configMesh command response.
				configMeshSubDevice(1, (String) msg.obj);
				break;
			case VERIFY_MESH_SUCCESS:
				configMeshSuccess((ConfigMeshSubDeviceBean.DataBean) msg.obj);
				break;
			case VERIFY_MESH_FAILED:
				// mFailureReason was set by the HTTP failure callback before this message was
				// posted.
				mMeshVerifyStatus.setText("2、设备接入Mesh网失败，" + mFailureReason);
				mMeshVerifyStatus.setTextColor(Color.RED);
				handleFailureEvent(mFailureReason,VERIFY_MESH_FAILED);
				break;
			case ENABLE_RCU_PARENT_DEVICE:
				startRCUJoin();
				break;
			case ENABLE_RCU_PARENT_DEVICE_SUCCESS:
				mTvCreateStatus.setText("3、设备创建完成");
				mTvCreateStatus.setTextColor(Color.GREEN);
				invokeMiIotDeviceList();
				break;
			case ENABLE_RCU_PARENT_DEVICE_FAIL:
				mTvCreateStatus.setText("3、设备创建失败");
				mTvCreateStatus.setTextColor(Color.RED);
				failEnableRcuParent(msg.obj);
				break;
			case GET_MI_IOT_DEVICE:
				invokeMiIotDeviceList();
				break;
			case GET_MI_IOT_DEVICE_FAILED:
				mMiiotStatus.setText("4、设备上线失败");
				mMiiotStatus.setTextColor(Color.RED);
				handleFailureEvent(mFailureReason,GET_MI_IOT_DEVICE_FAILED);
				break;
			case GET_MI_IOT_DEVICE_SUCCESS:
				mMiiotStatus.setText("4、设备上线成功");
				mMiiotStatus.setTextColor(Color.GREEN);
				mMiiotStatus.setVisibility(View.VISIBLE);
				handleMiIotSuccessEvent();
				break;
			case SYNC_BY_SERVER:
				syncHouseDevice();
				break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

		// Foreground-only work (timeout dialogs, the success exit) is skipped from here until the
		// next onResume.
		mIsMyForground = false;
		if (mQuitDialog != null) {
			mQuitDialog.dismiss();
			mQuitDialog = null;
		}
	}

	@Override
	public void onQuitMaterialAlert() {
		// Runs when the user confirms a quit alert from checkBlueStatus or onBackPrevious.
		backToDeviceListActivity();
	}


	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A location grant for code 10086 goes straight to handleFirstAction. Code 10987 needs
		// both results granted. Any denial leaves the flow. mIsFirst is set so the resume after
		// the dialog does not disturb the step just started.
		if (requestCode == 10086) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				ByLog.d(TAG, "location permission back");
				mIsFirst = true;
				handleFirstAction();
			} else {
				MyToastUtils.showToast("请开启定位权限！");
				backToDeviceListActivity();
			}
		} else if (requestCode == 10987) {
			ByLog.d(TAG, "onRequestPermissionsResult 10987");
			if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
				ByLog.d(TAG, "android high sdk back");
				mIsFirst = true;
				handleFirstAction();
			} else {
				MyToastUtils.showToast("请开启蓝牙权限！");
				backToDeviceListActivity();
			}
		}
	}

	/**
	 * Skipped on the first resume. On later resumes with no failure dialog open, a timeout reached
	 * in the background is shown now. Otherwise all queued messages are dropped and only
	 * SYNC_BY_SERVER is resent; for example, returning during the sync runs syncHouseDevice again.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		mIsMyForground = true;

		ByLog.d(TAG, "onResume mCurrentKey:" + mCurrentKey + ", mIsFirst:" + mIsFirst);

		if (mIsFirst) {
			mIsFirst = false;
		} else {
			if (mFailureDialog == null) {

				if (mIsTimeOut) {
					handleTimeOut();
				} else {
					baseHandler.removeCallbacksAndMessages(null);
					switch (mCurrentKey) {
						case SYNC_BY_SERVER:
							baseHandler.sendEmptyMessage(mCurrentKey);
							break;
						default:
							break;
					}
				}
			}
		}
	}

	/**
	 * Mark: life cycle
	 * syncing the device info to the server failed
	 *
	 * @param failMessage fail reason
	 */
	@Override
	public void saveFailure(String failMessage) {
		// Marks row 5 as failed. handleFailureEvent records SYNC_BY_SERVER_FAILED, which a retry
		// maps back to SYNC_BY_SERVER.
		mSyncStatus.setText("5、设备信息同步到服务器失败");
		mSyncStatus.setTextColor(Color.RED);
		mSyncStatus.setVisibility(View.VISIBLE);
		handleFailureEvent(failMessage,SYNC_BY_SERVER_FAILED);
	}

	/**
	 * Mark: life cycle
	 * finish all process
	 */
	@Override
	public void saveFinish() {
		// Stops the countdown and stores SyncFlag as true. Queued messages are cleared before the
		// delayed exit is posted, so the exit survives. The toast and the return to the device
		// list after 800 ms happen only in the foreground.
		mSyncStatus.setText("5、保存设备信息成功");
		mSyncStatus.setTextColor(Color.GREEN);
		mSyncStatus.setVisibility(View.VISIBLE);

		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
		}

		spf.edit().putBoolean("SyncFlag", true).commit();
		baseHandler.removeCallbacksAndMessages(null);
		if (mIsMyForground) {
			MyToastUtils.showCustomToast("设备添加成功！", 1, 1);
			baseHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					backToDeviceListActivity();
					MyToastUtils.cancelToast();
				}
			}, 800);
		}
	}

	//开始倒计时
	public void startCutDownTimer() {
		// The first tick runs after 100 ms, then one every second. Progress is (60 - secondsLeft)
		// * 5/3; for example, 30 seconds left gives 50, and 0 gives 100.
		ByLog.d(TAG, "startCutDownTimer");
		mSecondLeft = 60;

		mRpbConfig.setProgress(0);
		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
			mCutDownTimer = null;
		}

		// The local reference lets the task tell whether mCutDownTimer still points to this timer.
		final Timer timer = new Timer();
		mCutDownTimer = timer;
		mCutDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mSecondLeft -= 1;
				mRpbConfig.setProgress((60 - mSecondLeft) * (5 / 3.0));
				if (mSecondLeft == 0) {
					timer.cancel();
					// The field is cleared only if no newer timer has replaced this one, so a
					// restarted countdown is not lost.
					if (mCutDownTimer == timer) {
						mCutDownTimer = null;
					}
					// TIME_OUT is posted to the handler rather than handled on the Timer thread.
					baseHandler.sendEmptyMessage(TIME_OUT);
					ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
				}
			}
		}, 100, 1000);
	}

	/**
	 * Mark: life cycle
	 * sync device info to the server
	 */
	@Override
	protected void syncHouseDevice() {
		// Records SYNC_BY_SERVER so onResume can resend it. If the sync starts in the background,
		// the countdown is stopped so no timeout fires while away.
		ByLog.d(TAG, "syncHouseDevice");
		mCurrentKey = SYNC_BY_SERVER;
		if (!mIsMyForground) {
			if (mCutDownTimer != null) {
				mCutDownTimer.cancel();
				mCutDownTimer = null;
			}
		}
		super.syncHouseDevice();
	}

}
