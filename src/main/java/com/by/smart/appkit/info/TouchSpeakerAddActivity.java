/*
 * Adds a smart speaker to a house through two paths on one screen. In the account path, a scanned
 * code is posted as a login. A countdown timer and a message-driven polling loop then fetch the
 * cloud device list and drop devices already in the room or dismissed by the user; the user picks
 * one, and its MAC is fetched before getNormalMiIotList is called. In the Bluetooth path, checks
 * run in turn (adapter on, location service on, runtime permissions) and lead to a BLE scan whose
 * matches fill a popup; picking one sends the preset Wi-Fi name, password, control unit id and
 * bind key to that device. Network and timer results are posted to baseHandler as messages and
 * routed by onHandleCustomMessage, so each step is run by the handler rather than inside the
 * callback that produced it. Once releaseResource sets mIsStop, that router drops every message.
 */
package com.by.smart.appkit.info;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.AddBaseActivity;
import com.by.smart.appkit.add.AddBaseDelegate;
import com.by.smart.appkit.bean.DeviceMacBean;
import com.by.smart.appkit.bean.GetBindKeyBean;
import com.by.smart.appkit.bean.MiBleDeviceConfigBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.ble.ProductList;
import com.by.smart.appkit.configModule.BYChooseDeviceWorkWiFiActivity;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.settingsModule.SelectWifiModeActivity;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.SelectBlePopup;
import com.google.gson.Gson;
import com.xiaomi.tools.bleconnector.BleConnectApp;
import com.xiaomi.tools.bleconnector.BleConnectHelper;
import com.xiaomi.tools.bleconnector.BleConnectInfo;
import com.xiaomi.tools.bleconnector.BleDeviceInfo;
import com.xiaomi.tools.bleconnector.IBleNetworkCallbackProxy;
import com.xiaomi.tools.bleconnector.IBleProductHandler;
import com.xiaomi.tools.bleconnector.OnBleConnectListener;
import com.xiaomi.tools.bleconnector.OnBleSearchListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import razerdp.basepopup.BasePopupWindow;

/**
 * Acts as its own AddBaseDelegate: setDelegate(this) in initData routes device-list and save
 * results back into the overridden callbacks below.
 */
public class TouchSpeakerAddActivity extends AddBaseActivity implements AddBaseDelegate {

	private static final String TAG = "TouchSpeakerAddActivity";

	/**
	 * These codes are handled in onHandleCustomMessage alongside the inherited codes
	 * GET_MI_IOT_DEVICE, GET_MI_IOT_DEVICE_FAILED, GET_MI_IOT_DEVICE_SUCCESS and TIME_OUT.
	 */
	private static final int LOG_SPEAKER_IN = 6001;
	private static final int LOG_IN_SPEAKER_SUCCESS = 6002;
	private static final int LOG_IN_SPEAKER_FAILED = 6003;
	private static final int GET_DEVICE_MAC = 6004;
	private static final int GET_DEVICE_MAC_SUCCESS = 6005;
	private static final int GET_DEVICE_MAC_FAIL = 6006;
	private static final int GET_BIND_KEY_SUCCESS = 6007;

	@BindView(R.id.ll_tv_login)
	LinearLayout mLlLogin;
	@BindView(R.id.ll_tv_sync)
	LinearLayout mLlSyncTv;
	@BindView(R.id.ll_ble_config_net)
	LinearLayout mLlBleConfig;
	@BindView(R.id.tv_qa_info)
	TextView mTvQAInfo;

	/**
	 * Text returned by the scan screen under the key SCAN_SUCCESS; it is sent as bar_code in the
	 * login request.
	 */
	private String barCode;
	/**
	 * Candidates from the latest poll, rebuilt on each success. The picker dialog indexes into it,
	 * so its order must match the adapter rows.
	 */
	private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mSynDeviceList;
	/**
	 * Devices the user cancelled out of the picker, matched by did; they stay excluded for the
	 * life of the screen.
	 */
	private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDismissList;
	/**
	 * Seconds left in the polling window. invokeMiIotDeviceList stops polling once it is 0, which
	 * happens on timeout and in saveFailure.
	 */
	private int mSecondLeft = 15;
	private Timer mCutDownTimer;

	/**
	 * Chooses the timeout message: true when polling began from the sync button, false when it
	 * began after a login.
	 */
	private boolean mIsSyncClicked = false;

	/**
	 * Filled by getBindKeySuccess and read when configBleDevice builds the connect info, so a
	 * device picked before the response arrives gets the earlier value.
	 */
	private String bindKey = "";

	/**
	 * Set by releaseResource; once true, onHandleCustomMessage ignores every message.
	 */
	private boolean mIsStop = false;

	private SelectBlePopup mBlePopup;
	private List<BleDeviceInfo> mDeviesInfos;
	private BleConnectHelper mHelper;
	/**
	 * Boxed flags with no initial value. scanBleDevices sets both before the first scan, and the
	 * popup listeners that read them exist only after that.
	 */
	private Boolean mIsScanning;
	/**
	 * True when the scan was stopped by a pick or a popup dismissal, so the cancel callback shows
	 * no "no device" toast.
	 */
	private Boolean mIsStopByUser;

	/**
	 * Product id to model table the BLE library consults through getModelByProductId;
	 * handleFirstAction fills it once.
	 */
	private SparseArray<String> mCurrentPidToModel = new SparseArray<String>();
	/**
	 * Intent extra "type", 0 when absent; 0 keeps the sync button hidden until a login succeeds.
	 */
	private int mIntentType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before ButterKnife.bind so the bound views exist. initData runs
		// before initView because initView reads mIntentType, and it creates baseHandler before
		// any listener can post to it.
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_touch_speaker_add);
		setActionBar(true, true, houseDeviceTypeListBean.getDevice_name() + "信息");
		ButterKnife.bind(this);

		initData();

		initView();

		initEvent();

	}

	private void initData() {
		mSynDeviceList = new ArrayList<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean>();
		mDismissList = new ArrayList<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean>();

		baseHandler = new BaseHandler(this);

		setDelegate(this);

		mIntentType = getIntent().getIntExtra("type", 0);
	}

	private void initView() {
		// Substring match: the BLE option is shown for any model string containing one of the
		// three fragments, and hidden for every other model.
		if (houseDeviceTypeListBean.getModel().contains("lx04") || houseDeviceTypeListBean.getModel().contains("l04m")
				|| houseDeviceTypeListBean.getModel().contains("x08c")) {
			mLlBleConfig.setVisibility(View.VISIBLE);
		} else {
			mLlBleConfig.setVisibility(View.GONE);
		}
		if(mIntentType == 0){
			mLlSyncTv.setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		mLlLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Login and sync share the polling loop; this flag only picks which message
				// handleTimeOut shows.
				mIsSyncClicked = false;
				scanQRCode();
			}
		});

		mLlSyncTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mIsSyncClicked = true;
				ProgressUtil.showProgressDialog(TouchSpeakerAddActivity.this, "同步小爱中...");
				// The countdown must start before polling, since invokeMiIotDeviceList does
				// nothing while mSecondLeft is 0 and startCutDownTimer resets it to 15.
				startCutDownTimer();
				invokeMiIotDeviceList();
			}
		});

		mLlBleConfig.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// initWifi is expected to load workSSID. With no preset network the user is sent
				// to set one; otherwise the bind key request and the Bluetooth check chain start
				// together, and the key is only read later, when a device is picked.
				initWifi();
				ByLog.e(TAG, "mLlBleConfig onClick:" + workSSID);
				if (TextUtils.isEmpty(workSSID)) {
					showWifiSettingAlert();
				} else {
					getBindKey();
					checkBleIsEnable();
				}
			}
		});

		mTvQAInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(TouchSpeakerAddActivity.this, TouchSpeakerQaActivity.class));
			}
		});
	}

	private void showWifiSettingAlert() {
		new MaterialDialog.Builder(this).title("无预设WIFI")
				.content("请先预设WIFI，再进行操作!").negativeText("取消")
				.positiveText("前往预设").onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						intentToWiFiSetting();
					}
				}).show();
	}

	private void intentToWiFiSetting() {
		// The mode is stored per project under project_id + "wifiMode". A missing key counts as
		// mode 1, which opens the mode chooser; any other value opens the work Wi-Fi chooser.
		int wifiMode = spf.contains(project_id + "wifiMode") ? spf.getInt(project_id + "wifiMode", 1) : 1;
		if (wifiMode == 1) {
			startActivity(new Intent(this, SelectWifiModeActivity.class));
		} else {
			startActivity(new Intent(this, BYChooseDeviceWorkWiFiActivity.class));
		}
	}

	/**
	 * Lists mSynDeviceList as single-choice rows. A tap opens a confirm dialog, and confirming
	 * posts GET_DEVICE_MAC. Row index equals list index because the adapter is filled in list
	 * order.
	 */
	private void syncAlert() {
		ByLog.d(TAG, "syncAlert");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(R.drawable.ic_launcher_app);
		builder.setTitle("选择需要添加的设备:");
		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.select_dialog_singlechoice);
		int len = mSynDeviceList.size();
		ByLog.d(TAG, "syncAlert mSynDeviceList len" + len);
		for (int i = 0; i < len; i++) {
			arrayAdapter.add(mSynDeviceList.get(i).getName());
		}
		
		ByLog.d(TAG, "syncAlert arrayAdapter len" + arrayAdapter.getCount());
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Cancelling moves every listed device into the dismiss list, so the next poll
				// does not offer them again. That poll is sent right away as GET_MI_IOT_DEVICE.
				mDismissList.addAll(mSynDeviceList);
				mSynDeviceList.clear();
				baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE);
			}
		});

		ByLog.d(TAG, "arrayAdapter count:" + arrayAdapter.getCount());
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, final int which) {
				String strName = arrayAdapter.getItem(which);
				// The pick is stored before confirmation, so leaving the inner dialog without
				// confirming keeps mChosenDeviceBean set but starts nothing.
				mChosenDeviceBean = mSynDeviceList.get(which);
				ByLog.d(TAG, "arrayAdapter choose item getItem(which):" + which);
				AlertDialog.Builder innerBuilder = new AlertDialog.Builder(TouchSpeakerAddActivity.this);
				innerBuilder.setMessage(strName);
				innerBuilder.setTitle("请选择需要添加的设备");
				innerBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						baseHandler.sendEmptyMessage(GET_DEVICE_MAC);
					}
				});
				innerBuilder.show();
			}
		});
		
		builder.show();
	}

	private void scanQRCode() {
		ByLog.d(TAG, "scanQRCode");
		Intent intent = new Intent(TouchSpeakerAddActivity.this, HwScanKitActivity.class);
		// Request code 301 ties the scan result to the login branch of onActivityResult.
		startActivityForResult(intent, 301);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		ByLog.d(TAG, "onActivityResult requestCode: " + requestCode + ", resultCode: " + resultCode);

		// Three request codes are handled here. 301 is the code scan. 1314 is the return from
		// location settings, which rechecks location whatever the result. 1315 is the Bluetooth
		// enable prompt, which goes on only when accepted.
		if (requestCode == 301) {
			if (resultCode == Activity.RESULT_OK) {
				barCode = data.getStringExtra("SCAN_SUCCESS");
				ByLog.d(TAG, "barcode: " + barCode);
				// A successful scan hands control to the handler, which calls login.
				baseHandler.sendEmptyMessage(LOG_SPEAKER_IN);
			} else {
				ByLog.e(TAG, "onActivityResult QR Scan failed!!!");
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 1314) {
			checkLocation();
		} else if (requestCode == 1315) {
			if (resultCode == Activity.RESULT_OK) {
				checkLocation();
			} else {
				ByLog.d(TAG, "checkBleIsEnable onDenied");
				MyToastUtils.showToast("请开启蓝牙权限！");
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Posts the project, house and scanned code. Each outcome is wrapped in a Message, with the
	 * response or the reason as obj, and sent to baseHandler.
	 */
	private void login() {
		HashMap<String, Object> params = new HashMap<>();
		params.put("project_id", project_id);
		params.put("house_id", BYSmartDeploy.gHouseId);
		params.put("bar_code", barCode);

		String url = "https://appservice.example/smartservice/mobile/housedevice/tvxiaomiaccountlogin";
		CommonOkHttpClient.post(CommonRequest.createPostRequest(url, new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
			@Override
			public void onFailure(Object reasonObj) {
				ByLog.d(TAG, "login onFailure");
				Message msg = new Message();
				msg.obj = reasonObj;
				msg.what = LOG_IN_SPEAKER_FAILED;
				baseHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(Object obj) {
				ByLog.d(TAG, "login onSuccess");
				Message msg = new Message();
				msg.obj = obj;
				msg.what = LOG_IN_SPEAKER_SUCCESS;
				baseHandler.sendMessage(msg);
			}
		}, HttpStrResult.class));
	}

	private void handleLoginFailed(Object obj) {
		ByLog.d(TAG, "handleLoginFailed");
		handleFailureEvent("扫码登录失败", obj);
	}

	private void handleLoginSuccess(Object obj) {
		HttpStrResult strResult = (HttpStrResult) obj;
		String data = String.valueOf(strResult.getData());

		// The server reports an expired code inside data rather than as a failure, so the text is
		// checked here. Only a live code shows the sync button and starts the countdown and
		// polling.
		if (data.contains("二维码已过期")) {
			MyToastUtils.showToast("二维码已过期,请刷新二维码");
		} else {
			MyToastUtils.showCustomToast("扫码登录成功", 1, 2);
			mLlSyncTv.setVisibility(View.VISIBLE);
			ProgressUtil.showProgressDialog(TouchSpeakerAddActivity.this, "设备信息保存中...");
			startCutDownTimer();
			invokeMiIotDeviceList();
		}
	}

	/**
	 * Entry to each poll round. It returns without polling once the countdown has run out, and
	 * that is what ends the loop after a timeout.
	 */
	private void invokeMiIotDeviceList() {
		if (mSecondLeft == 0) {
			return;
		}

		getMiIotDeviceList();

	}

	/**
	 * Reached only after the Bluetooth, location and permission checks pass. On the first call it
	 * fills mCurrentPidToModel: the two speaker models get fixed ids, and any other model takes
	 * the first product in gBleDeviceMap whose model matches. If nothing matches, the table stays
	 * empty and the next call tries again.
	 */
	private void handleFirstAction() {
		ByLog.d(TAG, "handleFirstAction");
		if (mCurrentPidToModel.size() == 0) {
			if (houseDeviceTypeListBean.getModel().equals("xiaomi.wifispeaker.lx04") ||
					houseDeviceTypeListBean.getModel().equals("xiaomi.wifispeaker.l04m")) {

				mCurrentPidToModel.append(65605, "xiaomi.wifispeaker.lx04");
				mCurrentPidToModel.append(4159, "xiaomi.wifispeaker.l04m");
			} else {
				List<MiBleDeviceConfigBean.DataBean.BleProductListBean> bleProductListBeans = new ArrayList<>(BYSmartDeploy.gBleDeviceMap.values());
				for (MiBleDeviceConfigBean.DataBean.BleProductListBean item : bleProductListBeans) {
					if (item.getModel().equals(houseDeviceTypeListBean.getModel())) {
						mCurrentPidToModel.append(item.getProductId(), item.getModel());
						break;
					}
				}
			}
		}

		// Scanning runs whether or not the table was filled.
		scanBleDevices();

	}

	/**
	 * The helper is built once and reused across scans. Each scan clears the found list and
	 * forgets the popup reference, so a new popup appears at the next hit.
	 */
	private void scanBleDevices() {
		ByLog.d(TAG, "scanBleDevices");
		if (mHelper == null) {
			BleConnectApp.init(this);
			mHelper = new BleConnectHelper();
			mHelper.setProductHandler(new IBleProductHandler() {
				@Override
				public String getMiId() {
					return Integer.toString(BYSmartDeploy.gControlUnitId);
				}

				@Override
				public int getProductIdByModel(String model) {
					ByLog.d(TAG, "getProductIdByModel model:" + model);
					int productId = ProductList.getProductIdByModel(model);
					if (productId == -1) {
						if (BYSmartDeploy.gBleDeviceMap.containsKey(model)) {
							productId = BYSmartDeploy.gBleDeviceMap.get(model).getProductId();
						}
					}
					return productId;
				}

				@Override
				public String getModelByProductId(int productId) {
					// SparseArray.get returns null for an id not in the table, so an unknown
					// product gives a null model.
					String model = mCurrentPidToModel.get(productId);
					ByLog.d(TAG, "getModelByProductId pid:" + productId + ", productModel:" + model);
					return model;
				}

				@Override
				public void sendRequest(String url, String method, HashMap<String, String> params, IBleNetworkCallbackProxy callback) {
					ByLog.d(TAG, "sendRequest path:" + url + ", method:" + method);
				}
			});
		}

		if (mDeviesInfos == null) {
			mDeviesInfos = new ArrayList<BleDeviceInfo>();
		} else {
			mDeviesInfos.clear();
		}

		if (mBlePopup != null) {
			mBlePopup = null;
		}

		mIsScanning = true;
		mIsStopByUser = false;
		// The progress dialog stays up until the first matching device or the end of the scan.
		ProgressUtil.showProgressDialog(this, "扫描中...");
		mHelper.startScan(1000, new OnBleSearchListener() {
			@Override
			public void onSearchFound(BleDeviceInfo bleDeviceInfo) {
				// Drops repeats by MAC and devices without a model. The two speaker models accept
				// each other, so a house type of either model lists both; any other type needs an
				// exact model match. Each accepted device is appended and the popup refreshed.
				BleDeviceInfo returnInfo;
				for (BleDeviceInfo deviceInfo : mDeviesInfos) {
					if (deviceInfo.getMac().equals(bleDeviceInfo.getMac())) {
						return;
					}
				}

				if (bleDeviceInfo.getModel() == null) {
					return;
				}

				ByLog.d(TAG, "onSearchFound bleDeviceInfo.getModel():" + bleDeviceInfo.getModel());

				if (houseDeviceTypeListBean.getModel().equals("xiaomi.wifispeaker.lx04") ||
						houseDeviceTypeListBean.getModel().equals("xiaomi.wifispeaker.l04m")) {
					if (bleDeviceInfo.getModel().equals("xiaomi.wifispeaker.lx04") ||
							bleDeviceInfo.getModel().equals("xiaomi.wifispeaker.l04m")) {
						returnInfo = bleDeviceInfo;
						ProgressUtil.dismissProgressDialog();
						mDeviesInfos.add(returnInfo);
						ByLog.d(TAG, "onSearchFound btDevice deviceInfo:" + returnInfo.toString());
						ByLog.d(TAG, "onSearchFound btDevice getScanRecord:" + ByteUtils.toHexString(returnInfo.getScanRecord()));
						updatePopup();
					}
				} else if (bleDeviceInfo.getModel().equals(houseDeviceTypeListBean.getModel())) {
					returnInfo = bleDeviceInfo;
					ProgressUtil.dismissProgressDialog();
					mDeviesInfos.add(returnInfo);
					ByLog.d(TAG, "onSearchFound btDevice deviceInfo:" + returnInfo.toString());
					ByLog.d(TAG, "onSearchFound btDevice getScanRecord:" + ByteUtils.toHexString(returnInfo.getScanRecord()));
					updatePopup();
				}
			}

			@Override
			public void onSearchCanceled() {
				ByLog.d(TAG, "onSearchCanceled");
				// A cancel caused by a pick or by closing the popup shows no "no device" toast;
				// any other cancel may show it.
				updateStopUI(!mIsStopByUser);
			}

			@Override
			public void onSearchFinished() {
				ByLog.d(TAG, "onSearchFinished");
				updateStopUI(true);
			}
		});
	}

	private void updatePopup() {
		ByLog.d(TAG, "updatePopup");
		// The first found device creates and shows the popup over mDeviesInfos; each later one
		// calls updateInfos on the existing popup.
		if (mBlePopup == null) {
			String titleStr = houseDeviceTypeListBean.getDevice_name();
			// The preference defaults to true. When true, a pick keeps the popup open and sends
			// without a progress dialog. When false, the popup closes and the progress dialog
			// shows until the result.
			boolean isToShowPhase2 = spf.getBoolean("touchSpeakPhase2", true);
			ByLog.d(TAG, "isToShowPhase2:" + isToShowPhase2);
			mBlePopup = new SelectBlePopup(this, titleStr, workSSID, workSSIDPsw, mDeviesInfos);
			mBlePopup.setOnBleClickListener(new SelectBlePopup.BleOnClickListener() {

				@Override
				public void onBleClick(int position) {
					// The scan is stopped first so new hits do not change the list while one
					// device is being configured. mIsStopByUser silences the "no device" toast
					// from the resulting cancel.
					mIsStopByUser = true;
					if (mIsScanning) {
						mIsScanning = false;
						mHelper.stopScan();
					}

					if (isToShowPhase2) {
						configBleDevice(position, false);
					} else {
						mBlePopup.dismiss();
						configBleDevice(position, true);
					}
				}
			});

			mBlePopup.setOnDismissListener(new BasePopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					ByLog.d(TAG, "mBlePopup onDismiss");
					// Clearing the reference lets the next hit build a fresh popup. A scan still
					// running is stopped and counted as a user stop.
					mBlePopup = null;
					if (mIsScanning) {
						mIsStopByUser = true;
						mIsScanning = false;
						mHelper.stopScan();
					}
				}
			});
			mBlePopup.showPopupWindow();
		} else {
			mBlePopup.updateInfos();
		}
	}

	/**
	 * position comes from the popup, and an index past the list end is logged and ignored. Sends
	 * the preset SSID, password, control unit id and bind key to the chosen device and records its
	 * MAC in device_mac. Result code 0 counts as success; any other code shows the failure toast.
	 */
	private void configBleDevice(int position, final boolean isShownRes) {
		ByLog.d(TAG, "configBleDevice workSSID:" + workSSID);
		if (position >= mDeviesInfos.size()) {
			ByLog.e(TAG, "configBleDevice invalid position");
			return;
		}
		BleDeviceInfo deviceInfo = mDeviesInfos.get(position);
		ByLog.e(TAG, "configBleDevice deviceInfo:" + deviceInfo.toString());

		BleConnectInfo bleConnectInfo = new BleConnectInfo();
		bleConnectInfo.setMac(deviceInfo.getMac());
		bleConnectInfo.setSsid(workSSID);
		bleConnectInfo.setPwd(workSSIDPsw);
		bleConnectInfo.setUid(BYSmartDeploy.gControlUnitId);
		bleConnectInfo.setBindKey(bindKey);
		ByLog.d(TAG, "configBleDevice bleConnectInfo mac:" + bleConnectInfo.getMac());
		ByLog.d(TAG, "configBleDevice bleConnectInfo Ssid:" + bleConnectInfo.getSsid());
		// The password and bind key are masked in the log; only whether each is present shows.
		ByLog.d(TAG, "configBleDevice bleConnectInfo Pwd:" + (TextUtils.isEmpty(bleConnectInfo.getPwd()) ? "" : "******"));
		ByLog.d(TAG, "configBleDevice bleConnectInfo Uid:" + bleConnectInfo.getUid());
		ByLog.d(TAG, "configBleDevice bleConnectInfo BindKey:" + (TextUtils.isEmpty(bleConnectInfo.getBindKey()) ? "" : "******"));

		device_mac = deviceInfo.getMac();
		if (isShownRes) {
			ProgressUtil.showProgressDialog(this, "配网信息发送中...");
		}
		mHelper.connect(deviceInfo, bleConnectInfo, new OnBleConnectListener() {
			@Override
			public void onConnectResult(int code, String msg) {
				ByLog.d(TAG, "onConnectResult connect code:" + code + ", message:" + msg + ", isShownRes:" + isShownRes);
				ProgressUtil.dismissProgressDialog();
				if (code == 0) {
					MyToastUtils.showCustomToast("配网信息发送成功！", 1, 1);
				} else {
					ByLog.w(TAG, "configBleDevice connect miot device failed code:" + code);
					MyToastUtils.showCustomToast("配网信息发送失败！", 2, 1);
				}
			}
		});
	}

	/**
	 * Shared end of a scan. It closes the progress dialog, warns when nothing matched and a toast
	 * is allowed, and marks the scan stopped so the popup listeners do not stop it again.
	 */
	private void updateStopUI(boolean isShowToast) {
		ProgressUtil.dismissProgressDialog();
		if (mDeviesInfos.size() == 0 && isShowToast) {
			MyToastUtils.showCustomToast("未发现设备", 3, 1);
		}
		mIsScanning = false;
	}

	/**
	 * A success is handed to the handler as GET_BIND_KEY_SUCCESS. A failure is only logged, which
	 * leaves bindKey as it was.
	 */
	private void getBindKey() {
		ByLog.d(TAG, "getBindKey");
		HashMap<String, Object> params = new HashMap<>();
		params.put("project_id", project_id);
		params.put("control_unit", BYSmartDeploy.gControlUnitId);
		Gson gson = new Gson();
		CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/getbindkey", gson.toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				ByLog.d(TAG, "getBindKey onSuccess");
				Message msg = new Message();
				msg.obj = responseObj;
				msg.what = GET_BIND_KEY_SUCCESS;
				baseHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Object reasonObj) {
				ByLog.w(TAG, "getBindKey onFailure");
			}
		}, GetBindKeyBean.class));
	}

	private void getBindKeySuccess(Object object) {
		GetBindKeyBean responseBean = (GetBindKeyBean) object;
		bindKey = responseBean.getData().getBindKey();
	}

	/**
	 * Looks up the Wi-Fi MAC for the chosen device's did, and a success stores it in device_mac.
	 * Either outcome leads to getNormalMiIotList through the handler, so a failed lookup continues
	 * with whatever device_mac held.
	 */
	private void getDeviceMac() {
		ByLog.d(TAG, "getDeviceMac");
		HashMap<String, Object> params = new HashMap<>();
		params.put("project_id", project_id);
		params.put("house_id", BYSmartDeploy.gHouseId);
		params.put("real_did", mChosenDeviceBean.getDid());
		Gson gson = new Gson();
		CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/getwifidevmac", gson.toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
			@Override
			public void onSuccess(Object responseObj) {
				DeviceMacBean mHousedBean = ((DeviceMacBean) responseObj);
				device_mac = mHousedBean.getData();
				baseHandler.sendEmptyMessage(GET_DEVICE_MAC_SUCCESS);
			}

			@Override
			public void onFailure(Object reasonObj) {
				baseHandler.sendEmptyMessage(GET_DEVICE_MAC_FAIL);
			}
		}, DeviceMacBean.class));
	}

	@Override
	public void onHandleCustomMessage(Message msg) {
		// Router for every message this screen posts. mCurrentKey records the last routed code for
		// the save callbacks' logs, and it is not updated once mIsStop is set.
		int key = msg.what;
		ByLog.d(TAG, "onHandleMessage key:" + key);
		if (mIsStop) {
			return;
		}

		mCurrentKey = key;

		switch (key) {
            // GET_MI_IOT_DEVICE (nothing new found, or the list was dismissed) and
            // GET_MI_IOT_DEVICE_FAILED (the list request failed) both re-enter the polling loop.
            case GET_MI_IOT_DEVICE:
            case GET_MI_IOT_DEVICE_FAILED:
                invokeMiIotDeviceList();
                break;
            case GET_MI_IOT_DEVICE_SUCCESS:
                selectSpeakerDevice();
                break;
            case LOG_SPEAKER_IN:
                login();
                break;
            case LOG_IN_SPEAKER_SUCCESS:
                handleLoginSuccess(msg.obj);
                break;
            case LOG_IN_SPEAKER_FAILED:
                handleLoginFailed(msg.obj);
                break;
            case GET_DEVICE_MAC:
                getDeviceMac(); // get mac first
                break;
            case GET_DEVICE_MAC_SUCCESS:
            case GET_DEVICE_MAC_FAIL:
                getNormalMiIotList();
                break;
            case TIME_OUT:
                handleTimeOut();
                break;
            case GET_BIND_KEY_SUCCESS:
                getBindKeySuccess(msg.obj);
                break;
		}
	}

	/**
	 * Exactly one candidate is taken without asking. Its MAC is fetched only when device_mac is
	 * empty; otherwise GET_MI_IOT_NORMAL_LIST is posted. Two or more candidates open the picker.
	 */
	private void selectSpeakerDevice() {
		ByLog.d(TAG, "selectSpeakerDevice");
		if (1 == mSynDeviceList.size()) {
			mChosenDeviceBean = mSynDeviceList.get(0);
			if (TextUtils.isEmpty(device_mac)) {
				baseHandler.sendEmptyMessage(GET_DEVICE_MAC);
			} else {
				baseHandler.sendEmptyMessage(GET_MI_IOT_NORMAL_LIST);
			}
		} else {
			syncAlert();
		}
	}

	/**
	 * Removing every pending message ends the polling loop that a delayed GET_MI_IOT_DEVICE or
	 * GET_MI_IOT_DEVICE_FAILED would otherwise continue.
	 */
	private void handleTimeOut() {
		ProgressUtil.dismissProgressDialog();
		// The sync button path gets a short toast; the login path gets an alert asking the user to
		// sync later by hand.
		if(mIsSyncClicked){
			MyToastUtils.showCustomToast("同步失败,请重试！",3,1);
		}else {
			noIDAlert(this, "同步失败，请一分钟后点击底部同步按钮！","知道了",null);
		}

		baseHandler.removeCallbacksAndMessages(null);
	}

	/**
	 * Linear match on did; an empty dismiss list returns false without looping.
	 */
	private boolean isExistsInDismissList(MiiotDeviceAllBean.DataBean.MiiotDeviceListBean curDevice) {
		boolean isExists = false;
		int dismissLen = mDismissList.size();
		if (dismissLen > 0) {
			String did;
			for (int i = 0; i < dismissLen; i++) {
				did = mDismissList.get(i).getDid();
				if (curDevice.getDid().equals(did)) {
					isExists = true;
					break;
				}
			}
		}
		ByLog.d(TAG, "isExistsInDismissList res:" + isExists);
		return isExists;
	}

	@Override
	public void saveFinish() {
		// Delegate callback after a successful save. It stops message handling and the countdown
		// before handing on to super.saveFinish.
		ByLog.d(TAG, "saveFinish mCurrentKey:" + mCurrentKey);
		releaseResource();
        ProgressUtil.dismissProgressDialog();
		super.saveFinish();
	}

	@Override
	public void saveFailure(String msg) {
		ByLog.d(TAG, "saveFailure mCurrentKey:" + mCurrentKey);
		// Setting mSecondLeft to 0 makes invokeMiIotDeviceList refuse any further poll, so a
		// failed save does not restart the loop. This happens only while a countdown is still
		// held.
		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
			mCutDownTimer = null;
			mSecondLeft = 0;
		}

		ProgressUtil.dismissProgressDialog();
		handleFailureEvent("保存失败", msg);
	}

	private void releaseResource() {
		// Called from saveFinish, onBackPrevious and onDestroy. Repeat calls do no harm, since the
		// timer reference is cleared after cancel.
		ByLog.d(TAG, "releaseResource");
		mIsStop = true;

		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
			mCutDownTimer = null;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// 10086 answers the location request and goes on to the scan. 10987 answers the three
		// Android 12 Bluetooth permissions; only when all three are granted does it restart at
		// checkBleIsEnable, so the adapter state is checked again.
		switch (requestCode) {
            case 10086:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    ByLog.d(TAG, "location permission back ok");
                    handleFirstAction();
                } else {
                    ByLog.d(TAG, "location permission back denied");
                    MyToastUtils.showToast("请开启定位权限！");
                }
                break;
            case 10987:
                ByLog.d(TAG, "onRequestPermissionsResult 10987");
                if (grantResults.length > 2 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    ByLog.d(TAG, "android high sdk back");
                    checkBleIsEnable();
                } else {
                    MyToastUtils.showToast("请开启蓝牙权限！");
                }
                break;
		}
	}

	private void checkBleIsEnable() {
		// The served AndPermission (2.0.2) has no Bluetooth request; the system's enable prompt
		// takes its place, and its answer comes back through request code 1315.
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		if (adapter != null && adapter.isEnabled()) {
			checkLocation();
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
			// From Android 12 the enable prompt needs BLUETOOTH_CONNECT, so the Bluetooth
			// permissions are asked first; once granted, 10987 comes back here.
			requestBleScan();
		} else {
			startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), 1315);
		}

	}

	private void checkLocation() {
		ByLog.d(TAG, "checkLocation");
		LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The GPS and the network provider are checked. When both are off, the user is sent to
		// location settings and the check repeats through request code 1314.
		boolean providerEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		if (providerEnabled) {
			checkPermission();
		} else {
			new AlertDialog.Builder(this)
					.setTitle("定位服务未开启")
					.setMessage("请开启定位服务以使用此功能。")
					.setPositiveButton("设置", (dlg, which) -> {
						startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1314);
					})
					.setNegativeButton("取消", (dlg, which) -> {
						dlg.dismiss();
						MyToastUtils.showToast("请开启定位权限！");
					})
					.show();
		}
	}

	private void checkPermission() {
		// From Android 12 the Bluetooth runtime permissions are handled by requestBleScan. Earlier
		// versions ask for Constants.BLE_PERMISSION through AndPermission, then for fine location,
		// before scanning.
		ByLog.d(TAG, "checkPermission");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			requestBleScan();
		} else { // android12以下
			AndPermission.with(this)
					.runtime()
					.permission(Constants.BLE_PERMISSION)
					.rationale(new Rationale<List<String>>() {
						@Override
						public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
							// The rationale step asks again at once and shows nothing.
							executor.execute();
						}
					})
					.onGranted(new Action<List<String>>() {
						@Override
						public void onAction(List<String> permissions) {
							ByLog.d(TAG, "checkPermission onGranted");
							requestLocationPermission();
						}
					})
					.onDenied(new Action<List<String>>() {
						@Override
						public void onAction(List<String> permissions) {
							ByLog.d(TAG, "checkPermission onDenied");
							for (String permission : permissions) {
								ByLog.w(TAG, "checkPermission onDenied deniedPermission:" + permission);
							}
							MyToastUtils.showToast("请开启蓝牙权限！");
						}
					}).start();
		}
	}

	private void requestBleScan() {
		// Requests all three Bluetooth permissions if any is missing, and the answer returns as
		// request code 10987. With all three held it goes straight to handleFirstAction, without
		// the fine location request used below Android 12.
		int permission1 = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_SCAN);
		ByLog.i(TAG, "requestBleScan scanPermission:" + permission1);

		int permission2 = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_ADVERTISE);
		ByLog.i(TAG, "requestBleScan adPermission:" + permission2);

		int permission3 = ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT);
		ByLog.i(TAG, "requestBleScan conPermission:" + permission3);

		if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED || permission3 != PackageManager.PERMISSION_GRANTED) {
			String[] permissions = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT};
			ActivityCompat.requestPermissions(
					this,
					permissions,
					10987);
		} else {
			handleFirstAction();
		}
	}

	private void requestLocationPermission() {
		// 1、检查是否有权限
		int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
		if (permission != PackageManager.PERMISSION_GRANTED) {
			// 2、没有权限就申请
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
					10086);
			ByLog.e(TAG, "没有权限，请求权限");
		} else {
			ByLog.i(TAG, "requestPermission " + "已有定位权限");
			handleFirstAction();
		}
	}

	/**
	 * The counter restarts at 15. The first tick comes after 100 ms and then one per second, so it
	 * reaches 0 about 14.1 s later; the timer then cancels itself and posts TIME_OUT.
	 */
	public void startCutDownTimer() {
		ByLog.d(TAG, "startCutDownTimer");
		mSecondLeft = 15;
		if (mCutDownTimer != null) {
			mCutDownTimer.cancel();
		}
		mCutDownTimer = new Timer();
		mCutDownTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's own thread, so TIME_OUT is posted to baseHandler for
				// handling there. The null check means a timer already cleared by releaseResource
				// posts nothing.
				mSecondLeft = mSecondLeft - 1;
				if (mSecondLeft == 0) {
					if (mCutDownTimer != null) {
						mCutDownTimer.cancel();
						mCutDownTimer = null;
						baseHandler.sendEmptyMessage(TIME_OUT);
					}
					ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
				}
			}
		}, 100, 1000);
	}

	/**
	 * Rebuilds the candidate list from the response. It keeps devices of the house model (either
	 * speaker model when the house is one of them) and skips any already in this room or dismissed
	 * by the user. Example: three speakers, one already in the room and one dismissed, yield one
	 * candidate. A non-empty list posts GET_MI_IOT_DEVICE_SUCCESS at once; an empty one polls
	 * again after 3 s.
	 */
	@Override
	public void getMiIOtDeviceSuccess(final MiiotDeviceAllBean bean) {
		ByLog.d(TAG, "invokeMiIotDeviceList onSuccess");
		List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = bean.getData().getMiiot_device_list();
		// The list is null after onDestroy releases it, so it is recreated here before use.
		if (mSynDeviceList == null) {
			mSynDeviceList = new ArrayList<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean>();
		}

		mSynDeviceList.clear();

		if (list != null && list.size() > 0) {
			ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
			String model;
			for (int i = 0; i < list.size(); i++) {
				MiiotDeviceAllBean.DataBean.MiiotDeviceListBean curDevice = list.get(i);
				model = curDevice.getModel();
				if (houseDeviceTypeListBean.getModel().equals("xiaomi.wifispeaker.lx04") ||
						houseDeviceTypeListBean.getModel().equals("xiaomi.wifispeaker.l04m")) {
					if (model.equals("xiaomi.wifispeaker.lx04") ||
							model.equals("xiaomi.wifispeaker.l04m")) {
						if (isAlreadyInThisRoom(curDevice) != null) {
							ByLog.i(TAG, "invokeMiIotDeviceList not found new device");
							continue;
						}

						if (isExistsInDismissList(curDevice)) {
							ByLog.i(TAG, "invokeMiIotDeviceList in dismissList");
						} else {
							mSynDeviceList.add(curDevice);
							ByLog.i(TAG, "invokeMiIotDeviceList found new device");
						}
					}
				} else {
					if (houseDeviceTypeListBean.getModel().equals(model)) {
						if (isAlreadyInThisRoom(curDevice) != null) {
							continue;
						}

						if (isExistsInDismissList(curDevice)) {
							continue;
						}
						mSynDeviceList.add(curDevice);
						ByLog.i(TAG, "invokeMiIotDeviceList found new device");
					}
				}
			}
		}

		if (mSynDeviceList.size() > 0) {
			ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
			baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
		} else {
			baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE, 3000);
		}
	}

	@Override
	public void getMiIotDeviceFailed(Object obj) {
		ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
		baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE_FAILED, 500);
	}

	@Override
	public void onBackPrevious() {
		ByLog.d(TAG, "onBackPrevious");
		// Stops message handling and the countdown before leaving through super.onBackPrevious.
		releaseResource();
		super.onBackPrevious();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ByLog.d(TAG, "onDestroy");
		// Every exit, not only onBackPrevious, stops the countdown, whose TIME_OUT would otherwise
		// show its alert after the screen is gone.
		releaseResource();
		// Drops any queued poll or result message so none reaches the router after the screen is
		// gone.
		baseHandler.removeCallbacksAndMessages(null);
		if (mSynDeviceList != null) {
			mSynDeviceList.clear();
			mSynDeviceList = null;
		}
		if (mDismissList != null) {
			mDismissList.clear();
			mDismissList = null;
		}

		if (mBlePopup != null) {
			mBlePopup = null;
		}
	}

}
