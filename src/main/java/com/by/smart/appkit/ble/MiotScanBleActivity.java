/*
 * Adds a BLE device to the current project. It resolves the product entry for the device bean
 * passed in, may show reset instructions, scans for advertisements whose model matches, and on a
 * tap either provisions Wi-Fi (connect) or runs a standard auth bind. In the bind path, requests
 * handed to sendRequest are relayed to the app server: bltapplydid goes to getBldDeviceDid, and
 * ble_standard_bind or bltbind go to bindBleDevice, each answering through the stored callback
 * proxy. mIrBean, mDeviceDid, mBeaconKey and the props lists carry data between these steps. The
 * helper exists only after BLE permission is granted on first resume.
 */
package com.by.smart.appkit.ble;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.BindBleDeviceResponseBean;
import com.by.smart.appkit.bean.BltBindPropsBean;
import com.by.smart.appkit.bean.GetBindKeyBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MiApplyDidBean;
import com.by.smart.appkit.bean.MiBindConvertResultBean;
import com.by.smart.appkit.bean.MiBindResultBean;
import com.by.smart.appkit.bean.MiBleBindPropsV2Bean;
import com.by.smart.appkit.bean.MiBleDeviceConfigBean;
import com.by.smart.appkit.bean.MiBleLoginBean;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.xiaomi.tools.bleconnector.BleConnectApp;
import com.xiaomi.tools.bleconnector.BleConnectHelper;
import com.xiaomi.tools.bleconnector.BleConnectInfo;
import com.xiaomi.tools.bleconnector.BleDeviceInfo;
import com.xiaomi.tools.bleconnector.IBleNetworkCallbackProxy;
import com.xiaomi.tools.bleconnector.IBleProductHandler;
import com.xiaomi.tools.bleconnector.OnBleConnectListener;
import com.xiaomi.tools.bleconnector.OnBleSearchListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

/**
 * spf is not declared here, so it is the inherited preferences store; the project id and the Wi-Fi
 * settings are read from it, and checkBlePermission also comes from the base activity.
 */
public class MiotScanBleActivity extends BYPermissionRequestBaseActivity {
    private static final String TAG = "MiotScanBleActivity";
    /**
     * Read from the "HouseDeviceBean" extra. When it is null, onCreate finishes before any view
     * setup, so every later method can dereference it without a check.
     */
    private LocalHouseDeviceTypeBean currentLocalHouseDevice;
    /**
     * Project id from preferences, defaulting to 0. It is sent as project_id with each server
     * request made here.
     */
    private int projectId;
    /**
     * Filled by initWifi from preferences or the room's database row, and left null when neither
     * has a value. Connect mode refuses to start when it is empty.
     */
    private String workSSID;
    private String workSSIDPsw;
    /**
     * Did returned by the bltapplydid server call. bindBleDevice reuses it and intentToAddByDevice
     * forwards it, so those run correctly only after the apply step has succeeded.
     */
    private String mDeviceDid;
    /**
     * Set true in startScanBle and false when the search finishes or is cancelled.
     * Pull-to-refresh, the menu toggle and onDestroy read it to decide between starting and
     * stopping a scan.
     */
    private Boolean mIsScanning = false;
    /**
     * Makes onResume fetch the bind key and check permission only once, not each time the user
     * returns from a later screen.
     */
    private Boolean mIsFirst = true;
    /**
     * Beacon key from ble_standard_bind data. An empty value makes bindBleDevice answer the proxy
     * with a fixed success payload instead of converting the server result.
     */
    private String mBeaconKey = "";

    /**
     * Filled asynchronously by getBindKey. It can still be null when the user taps a device, in
     * which case setNetwork sends an empty bind key.
     */
    private String mBindKey;
    private MenuItem mScanMenu;
    private BleConnectHelper mHelper;
    /**
     * Devices listed on screen, in the same order as the adapter rows, so a click position indexes
     * straight into it.
     */
    private List<BleDeviceInfo> mInfos;
    /**
     * Props parsed from bltbind data. When both lists are set, bindBleDevice sends these in
     * preference to mV2Props.
     */
    private List<BltBindPropsBean.PropsBean> mProps;
    private List<MiBleBindPropsV2Bean.PropsBean> mV2Props;
    private ScanMiotBleAdapter mBleAdapter;
    /**
     * Callback from the most recent sendRequest call. Each routed request overwrites it, and the
     * server response handlers reply through whichever one is current.
     */
    private IBleNetworkCallbackProxy mCbProxy;
    /**
     * One instance reused for every device. bltapplydid overwrites its MAC, model, token and did,
     * or clears them to empty strings.
     */
    private MiBleLoginBean mIrBean;
    /**
     * Inverse of the deployed device map: product id to model key. getModelByProductId consults it
     * before the built-in ProductList.
     */
    private HashMap<Integer, String> mProductIdMap;
    /**
     * Deployed product whose key occurs in the current model. When it is null, the built-in
     * instructions and ProductList decide the connect mode.
     */
    private MiBleDeviceConfigBean.DataBean.BleProductListBean mCurrentProduct;

    @BindView(R.id.btn_ble_next)
    Button btnNext;
    @BindView(R.id.iv_empty)
    ImageView mIvEmpty;
    @BindView(R.id.rv_miot_ble)
    RecyclerView recyclerView;
    @BindView(R.id.srl_scan_ble)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.rl_mi_ble_info)
    RelativeLayout rlInstruction;
    @BindView(R.id.iv_mi_info)
    ImageView ivDeviceReset;
    @BindView(R.id.tv_mi_step_info)
    TextView tvMiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miot_scan_ble);
        ButterKnife.bind(this);
        // initData both reads the extra and builds the list, and it returns early when the bean is
        // missing. The null check that follows therefore stops setup before the action bar or
        // initView can dereference it.
        initData();
        if (currentLocalHouseDevice == null) {
            MyToastUtils.showToast("参数错误！");
            finish();
            return;
        }
        setActionBar(true, true, "发现" + currentLocalHouseDevice.getDevice_name());
        initView();
        initEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.smart_miot_scan, menu);
        // Kept so the scan callbacks can retitle the item. It may still be null if a scan starts
        // before the menu is created, which is why every use is null-checked.
        mScanMenu = menu.findItem(R.id.smart_scan);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only on the first resume. The bind-key request is sent before the permission
        // prompt, so it can complete while the user answers.
        if (mIsFirst) {
            mIsFirst = false;
            getBindKey();
            checkPermission();
        }
    }

    private void checkPermission() {
        ByLog.d(TAG, "checkPermission");
        // A denial closes the screen. A grant creates the helper and may start scanning, so
        // nothing touches mHelper before this callback.
        this.checkBlePermission(new ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionDenied() {
                ByLog.d(TAG, " onBlePermissionDenied");
                finish();
            }

            @Override
            public void onBlePermissionGranted() {
                ByLog.d(TAG, " onBlePermissionGranted");
                handleFirstAction();
            }
        });
    }

    private void initData() {
        // getExtras() is dereferenced directly, so this screen must be started with an extras
        // bundle.
        currentLocalHouseDevice = getIntent().getExtras().getParcelable("HouseDeviceBean");
        if (currentLocalHouseDevice == null) {
            return;
        }
        projectId = spf.getInt("ProjectId", 0);
        mIrBean = new MiBleLoginBean();
        mInfos = new ArrayList<>();
        // The adapter receives the device name, and the item animator uses 300 for both the change
        // and move durations.
        mBleAdapter = new ScanMiotBleAdapter(this, currentLocalHouseDevice.getDevice_name());
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(mBleAdapter);
        // Wi-Fi settings are loaded up front so setNetwork can use them without reading storage at
        // tap time.
        initWifi();
    }

    private void initEvent() {
        this.btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "onClick btnNext");
                // Dismisses the reset instructions. startScanBle hides the panel, and an exception
                // thrown while starting the scan is only printed.
                mIsInfoShown = false;
                try {
                    startScanBle();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.mBleAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Stops any running scan before a device is connected or bound; the position is
                // then bounds-checked against mInfos.
                mHelper.stopScan();
                ByLog.d(TAG, "onItemClick position:" + position);
                if (position >= mInfos.size()) {
                    MyToastUtils.showToast("非法数据");
                    return;
                }
                BleDeviceInfo deviceInfo = mInfos.get(position);
                setNetwork(deviceInfo);
            }
        });
        this.refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared at once because startScanBle shows its own progress
                // dialog. A swipe during a scan does nothing more.
                refreshLayout.setRefreshing(false);
                if (mIsScanning) {
                    return;
                }
                // Clears the old results and refreshes the adapter so stale devices are not shown
                // while the new scan runs.
                if (mInfos != null && mInfos.size() > 0) {
                    mInfos.clear();
                    mBleAdapter.updateDevices(mInfos);
                }
                startScanBle();
            }
        });
    }

    private void initView() {
        String model = currentLocalHouseDevice.getModel();
        // Matches by substring. For example, the current model "abc.sensor.v2" matches the key
        // "abc.sensor". If several keys match, the last one in iteration order wins.
        Iterator<Map.Entry<String, MiBleDeviceConfigBean.DataBean.BleProductListBean>> entries = BYSmartDeploy.gBleDeviceMap.entrySet().iterator();
        mProductIdMap = new HashMap<>();
        while (entries.hasNext()) {
            Map.Entry<String, MiBleDeviceConfigBean.DataBean.BleProductListBean> entry = entries.next();
            if (model.contains(entry.getKey())) {
                mCurrentProduct = entry.getValue();
            }
            // Every entry is added to the reverse map, whether or not it matches, so product id
            // lookups cover all deployed products.
            mProductIdMap.put(entry.getValue().getProductId(), entry.getKey());
        }

        // With no deployed product for this model, the built-in per-model instructions are used
        // instead.
        if (mCurrentProduct == null) {
            initLocalView();
        } else {
            ByLog.d(TAG, "initView");
            // Instructions are shown only when the product's flag is the string "1". Any other
            // value leaves mIsInfoShown as initialised.
            if (mCurrentProduct.getIsInstructionShown().equals("1")) {
                mIsInfoShown = true;
                String stepText = mCurrentProduct.getStepText();
                if (stepText != null) {
                    // Turns the two-character sequence backslash-n in the configured text into
                    // real line breaks, so "A\nB" becomes two lines.
                    this.tvMiInfo.setText(stepText.replace("\\n", "\n"));
                }
                String url = mCurrentProduct.getUrl();
                // The image is loaded with Glide only for a non-empty URL, with adjustViewBounds
                // set so it keeps its aspect ratio.
                if (url != null && !TextUtils.isEmpty(url)) {
                    this.ivDeviceReset.setAdjustViewBounds(true);
                    Glide.with(this)
                            .load(url)
                            .into(this.ivDeviceReset);
                }
            }
            // Showing the instruction panel hides both the empty image and the list until Next is
            // pressed.
            if (mIsInfoShown) {
                rlInstruction.setVisibility(View.VISIBLE);
                mIvEmpty.setVisibility(View.GONE);
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    private void initLocalView() {
        ByLog.d(TAG, "initLocalView");
        String model = currentLocalHouseDevice.getModel();
        // Six model substrings have built-in images and texts. Any other model clears
        // mIsInfoShown, so handleFirstAction scans straight away.
        if (model.contains("isa.magnet.dw2hl")) {
            this.ivDeviceReset.setImageResource(R.drawable.pic_an_mccgq);
            this.tvMiInfo.setText("请长按重置键3秒以上\n直到蓝灯连续闪烁3次后松开");
            mIsInfoShown = true;
        } else if (model.contains("lumi.motion.bmgl01")) {
            this.ivDeviceReset.setImageResource(R.drawable.pic_an_rccgq);
            this.tvMiInfo.setText("1、请长按重置键5秒以上\n直到蓝灯连续闪烁3次后松开\n2、松开后再短按重置键");
            mIsInfoShown = true;
        } else if (model.contains("chuangmi.plug.212a01")) {
            this.ivDeviceReset.setImageResource(R.drawable.pic_an_zncz);
            this.tvMiInfo.setText("请长按重置键5秒以上\n直到指示灯变为橙色松开");
            mIsInfoShown = true;
        } else if (model.contains("xiaomi.wifispeaker.l05c")) {
            this.ivDeviceReset.setImageResource(R.drawable.pic_an_xayx);
            this.tvMiInfo.setText("请长按重置键10秒以上\n直到听到成功语音提示后松开即可");
            mIsInfoShown = true;
        } else if (model.contains("miaomiaoce.sensor_ht.t2")) {
            this.ivDeviceReset.setImageResource(R.drawable.pic_an_wsdj);
            this.tvMiInfo.setText("请将手机与设备尽量靠近");
            mIsInfoShown = true;
        } else if (model.contains("xiaomi.wifispeaker.l05b")) {
            this.ivDeviceReset.setImageResource(R.drawable.pic_an_xayx2);
            this.tvMiInfo.setText("请长按重置键10秒以上\n直到听到成功语音提示后松开即可");
            mIsInfoShown = true;
        } else {
            mIsInfoShown = false;
        }

        if (mIsInfoShown) {
            rlInstruction.setVisibility(View.VISIBLE);
            mIvEmpty.setVisibility(View.GONE);
            refreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Called only after BLE permission is granted. An exception from initBle is printed, and
     * scanning still starts when no instructions are shown.
     */
    private void handleFirstAction() {
        ByLog.d(TAG, "handleFirstAction");
        try {
            initBle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 显示重置说明时，等用户点击下一步后再扫描
        if (!mIsInfoShown) {
            startScanBle();
        }
    }

    /**
     * Fire-and-forget request. On success it stores the key for setNetwork; on failure it only
     * logs, leaving mBindKey null.
     */
    private void getBindKey() {
        ByLog.d(TAG, "getBindKey");
        HashMap<String, Object> credentialMap = new HashMap<>();
        credentialMap.put("project_id", projectId);
        credentialMap.put("control_unit", BYSmartDeploy.gControlUnitId);

        String url = "https://appservice.example/smartservice/mobile/housedevice/getbindkey";
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, gson.toJson(credentialMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getBindKey onSuccess");
                        GetBindKeyBean result = (GetBindKeyBean) responseObj;
                        // Assumes the response was parsed into GetBindKeyBean with non-null data,
                        // since the listener was registered with that class.
                        mBindKey = result.getData().getBindKey();
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getBindKey onFailure");
                    }
                }, GetBindKeyBean.class));
    }

    private void initBle() {
        ByLog.d(TAG, "initBle BleConnectApp.init");
        // The library is initialised with the application context before the helper is built, and
        // the product handler is attached right after.
        BleConnectApp.init(getApplicationContext());
        mHelper = new BleConnectHelper();
        mHelper.setProductHandler(new IBleProductHandler() {
            @Override
            public String getMiId() {
                // Reports the control unit id as a decimal string, for example 1024 becomes
                // "1024".
                return Integer.toString(BYSmartDeploy.gControlUnitId);
            }

            @Override
            public String getModelByProductId(int productId) {
                ByLog.d(TAG, "getModelByProductId pid:" + productId);
                String productModel;
                // Deployed products take priority; otherwise the built-in ProductList answers,
                // which may be null for an unknown id.
                if (mProductIdMap.containsKey(productId)) {
                    productModel = mProductIdMap.get(productId);
                    ByLog.d(TAG, "getModelByProductId network:" + productModel);
                } else {
                    productModel = ProductList.getModelByProductId(productId);
                    ByLog.d(TAG, "getModelByProductId local productModel:" + productModel);
                }
                return productModel;
            }

            @Override
            public int getProductIdByModel(String model) {
                ByLog.d(TAG, "getProductIdByModel model:" + model);
                int productId;
                // Same priority as above but keyed by model. It also tolerates a null deployed
                // map, falling back to ProductList.
                if (BYSmartDeploy.gBleDeviceMap != null && BYSmartDeploy.gBleDeviceMap.containsKey(model)) {
                    productId = BYSmartDeploy.gBleDeviceMap.get(model).getProductId();
                    ByLog.d(TAG, "getProductIdByModel network:" + productId);
                } else {
                    productId = ProductList.getProductIdByModel(model);
                    ByLog.d(TAG, "getProductIdByModel local:" + productId);
                }
                return productId;
            }

            @Override
            public void sendRequest(String url, String method, HashMap<String, String> params, IBleNetworkCallbackProxy callback) {
                ByLog.d(TAG, "sendRequest path:" + url + ", method:" + method);
                // Routing is by URL suffix only, and each bind-related branch stores the callback
                // first so the async server handlers can answer it later.
                if (url.endsWith("bltapplydid")) {
                    mCbProxy = callback;
                    boolean found = false;
                    // 通过map.entrySet()获得键值对的set
                    Set<Map.Entry<String, String>> entrySet = params.entrySet();
                    // Only the "data" parameter is parsed, and the loop stops at it. A JSON error
                    // is printed and leaves found false.
                    for (Map.Entry<String, String> entry : entrySet) {
                        String sendRequest = entry.getKey();  // 得到每个key
                        String entryValue = entry.getValue();
                        ByLog.d(TAG, "sendRequest sendRequest:" + sendRequest + ", entryValue:" + entryValue);
                        if (sendRequest.equals("data")) {
                            try {
                                Gson gson = new Gson();
                                MiBleLoginBean dataBean = gson.fromJson(entryValue, MiBleLoginBean.class);
                                if (dataBean != null) {
                                    mIrBean.setDid(dataBean.getDid());
                                    mIrBean.setMac(dataBean.getMac());
                                    mIrBean.setModel(dataBean.getModel());
                                    mIrBean.setToken(dataBean.getToken());
                                    found = true;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                    }
                    // Without parsed data, all four fields are cleared so a previous device's MAC
                    // or token cannot be sent for this one.
                    if (!found) {
                        mIrBean.setToken("");
                        mIrBean.setModel("");
                        mIrBean.setMac("");
                        mIrBean.setDid("");
                    }
                    // An empty MAC ends the flow here, with the dialog dismissed and an error
                    // toast. The server is not called and the callback is not answered.
                    if (mIrBean.getMac() == null || TextUtils.isEmpty(mIrBean.getMac())) {
                        ByLog.d(TAG, "sendRequest json error");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("蓝牙设备MAC异常！", 2, 1);
                    } else {
                        getBldDeviceDid();
                    }
                } else if (url.endsWith("ble_standard_bind")) {
                    boolean found = false;
                    mCbProxy = callback;
                    MiBleBindPropsV2Bean bindPropsV2Bean = null;
                    Set<Map.Entry<String, String>> entrySet = params.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        String sendRequest = entry.getKey();
                        String entryValue = entry.getValue();
                        ByLog.d(TAG, "sendRequest sendRequest:" + sendRequest + ", entryValue:" + entryValue);
                        if (sendRequest.equals("data")) {
                            try {
                                Gson gson = new Gson();
                                bindPropsV2Bean = gson.fromJson(entryValue, MiBleBindPropsV2Bean.class);
                                mV2Props = bindPropsV2Bean.getProps();
                                if (mV2Props != null) {
                                    found = true;
                                } else {
                                    ByLog.e(TAG, "sendRequest gson json error");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // found guards against a props list left over from an earlier bind, since
                    // mV2Props is a field and is not reset here.
                    if (mV2Props == null || bindPropsV2Bean == null || !found) {
                        ByLog.e(TAG, "sendRequest json error");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("蓝牙设备ble_standard_bind回调异常！", 2, 1);
                    } else {
                        // The MAC comes from mIrBean, filled during the earlier bltapplydid step,
                        // not from this payload.
                        mBeaconKey = bindPropsV2Bean.getBeacon_key();
                        bindBleDevice(mIrBean.getMac(), bindPropsV2Bean.getToken());
                    }
                } else if (url.endsWith("bltbind")) {
                    mCbProxy = callback;
                    boolean found = false;
                    BltBindPropsBean bindBean = null;
                    Set<Map.Entry<String, String>> entrySet = params.entrySet();
                    for (Map.Entry<String, String> entry : entrySet) {
                        String sendRequest = entry.getKey();
                        String entryValue = entry.getValue();
                        ByLog.d(TAG, "sendRequest sendRequest:" + sendRequest + ", entryValue:" + entryValue);
                        if (sendRequest.equals("data")) {
                            try {
                                Gson gson = new Gson();
                                bindBean = gson.fromJson(entryValue, BltBindPropsBean.class);
                                mProps = bindBean.getProps();
                                if (mProps != null) {
                                    found = true;
                                } else {
                                    ByLog.e(TAG, "sendRequest gson json error");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (mProps == null || bindBean == null || !found) {
                        ByLog.e(TAG, "sendRequest json error");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("蓝牙设备bltbind回调异常！", 2, 1);
                    } else {
                        bindBleDevice(mIrBean.getMac(), bindBean.getToken());
                    }
                } else {
                    // Any other request is acknowledged with an empty success string, so the
                    // library is not left waiting.
                    if (callback != null) {
                        callback.onSuccess("");
                    }
                }
            }
        });
    }

    /**
     * Shows the empty image and a progress dialog until the first matching device arrives. The
     * instruction panel is hidden if it is still visible.
     */
    private void startScanBle() {
        if (mScanMenu != null) {
            mScanMenu.setTitle("扫描中");
        }
        ByLog.d(TAG, "startScanBle");
        this.mIvEmpty.setVisibility(View.VISIBLE);
        this.refreshLayout.setVisibility(View.GONE);
        if (rlInstruction.getVisibility() == View.VISIBLE) {
            rlInstruction.setVisibility(View.GONE);
        }
        ProgressUtil.showProgressDialog(this, "扫描中");
        mIsScanning = true;
        // The scan length is passed as 10 * 1000, that is 10000, and results arrive through the
        // listener below.
        mHelper.startScan(10 * 1000, new OnBleSearchListener() {
            @Override
            public void onSearchCanceled() {
                ByLog.d(TAG, "onSearchCanceled");
                mIsScanning = false;
                if (mScanMenu != null) {
                    mScanMenu.setTitle("重新扫描");
                }
            }

            @Override
            public void onSearchFinished() {
                ByLog.d(TAG, "onSearchFinished");
                // Finishing is posted to the UI thread before the flag, menu title and dialog are
                // reset. The no-device toast appears only when nothing matched.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mIsScanning = false;
                        if (mScanMenu != null) {
                            mScanMenu.setTitle("重新扫描");
                        }
                        ProgressUtil.dismissProgressDialog();
                        if (mInfos.size() == 0) {
                            MyToastUtils.showCustomToast("未发现设备", 3, 1);
                        }
                    }
                });
            }

            @Override
            public void onSearchFound(BleDeviceInfo device) {
                // Skips a device the list already holds, as judged by isSameDevice, so repeated
                // advertisements do not add duplicate rows.
                for (BleDeviceInfo btDevice : mInfos) {
                    if (btDevice.isSameDevice(device)) {
                        ByLog.d(TAG, "onSearchFound btDevice filter same deviceInfo:" + device.toString());
                        return;
                    }
                }
                LocalHouseDeviceTypeBean deviceTypeBean = currentLocalHouseDevice;
                String model = deviceTypeBean.getModel();

                // A device is kept only when its model occurs in the current model. For example,
                // an advertised "isa.magnet.dw2hl" matches a current model containing that text,
                // and a device with a null model is dropped.
                if (device.getModel() != null && model.contains(device.getModel())) {
                    // For these two models, devices whose isBonding is false are ignored, so only
                    // those reporting bonding are listed.
                    if (!device.isBonding()) {
                        if (model.contains("isa.magnet.dw2hl") || model.contains("lumi.motion.bmgl01")) {
                            return;
                        }
                    }

                    // The first accepted device swaps the empty image for the list. Later devices
                    // find it already visible.
                    if (refreshLayout.getVisibility() == View.GONE) {
                        mIvEmpty.setVisibility(View.GONE);
                        refreshLayout.setVisibility(View.VISIBLE);

                    }

                    ProgressUtil.dismissProgressDialog();
                    mInfos.add(device);
                    ByLog.d(TAG, "onSearchFound btDevice deviceInfo:" + device.toString());
                    ByLog.d(TAG, "onSearchFound btDevice getScanRecord:" + ByteUtils.bytesToString(device.getScanRecord()));
                    mBleAdapter.updateDevices(mInfos);
                }
            }
        });
    }

    /**
     * Sends the MAC, model, token and did captured by sendRequest to the server and returns the
     * issued did to the library through mCbProxy.
     */
    private void getBldDeviceDid() {
        ByLog.d(TAG, "getBldDeviceDid");
        HashMap<String, Object> credentialMap = new HashMap<>();
        credentialMap.put("project_id", projectId);
        credentialMap.put("controlUnitId", BYSmartDeploy.gControlUnitId);
        credentialMap.put("mac", mIrBean.getMac());
        credentialMap.put("model", mIrBean.getModel());
        credentialMap.put("token", mIrBean.getToken());
        // A null did is sent as an empty string; otherwise it is trimmed, so " 123 " is sent as
        // "123".
        if (mIrBean.getDid() == null) {
            credentialMap.put("did", "");
        } else {
            credentialMap.put("did", mIrBean.getDid().trim());
        }
        // The control unit id is sent both as controlUnitId and as uid.
        credentialMap.put("uid", BYSmartDeploy.gControlUnitId);
        String url = "https://appservice.example/smartservice/mobile/project/bltapplydid";
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, gson.toJson(credentialMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "BLE_APPLY_DID onSuccess");
                        MiApplyDidBean result = (MiApplyDidBean) responseObj;
                        mDeviceDid = result.getData();
                        // The proxy receives JSON with code 0 and the new did. Without a proxy the
                        // dialog is simply dismissed, since there is no one to answer.
                        if (mCbProxy != null) {
                            Map<String, Object> map = new HashMap<String, Object>();
                            map.put("code", 0);
                            map.put("did", mDeviceDid);
                            Gson gson = new Gson();
                            String toProxyCallbackData = gson.toJson(map);
                            ByLog.d(TAG, "BLE_APPLY_DID onSuccess toProxyCallbackData:" + toProxyCallbackData);
                            mCbProxy.onSuccess(toProxyCallbackData);
                        } else {
                            ProgressUtil.dismissProgressDialog();
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "BLE_APPLY_DID onFailure");
                        String message = "获取Did失败";
                        // A server result message, when present, replaces the default text. The
                        // failure is shown to the user and reported to the proxy with code -1.
                        if (reasonObj instanceof HttpStrResult) {
                            message = ((HttpStrResult) reasonObj).getResult_message();
                        }
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast(message, 2, 1);

                        if (mCbProxy != null) {
                            mCbProxy.onFailed(-1, message);
                        }
                    }
                }, MiApplyDidBean.class));
    }

    /**
     * Sends the server bind with the did from the apply step, so it depends on getBldDeviceDid
     * having succeeded first.
     */
    private void bindBleDevice(String mac, String token) {
        ByLog.d(TAG, "bindBleDevice");
        HashMap<String, Object> credentialMap = new HashMap<>();
        credentialMap.put("project_id", projectId);
        credentialMap.put("controlUnitId", BYSmartDeploy.gControlUnitId);
        credentialMap.put("did", mDeviceDid);
        credentialMap.put("mac", mac);
        credentialMap.put("token", token);
        credentialMap.put("name", currentLocalHouseDevice.getDevice_name());
        credentialMap.put("uid", BYSmartDeploy.gControlUnitId);
        // A null beacon key is sent as an empty string rather than left out.
        if (mBeaconKey == null || TextUtils.isEmpty(mBeaconKey)) {
            credentialMap.put("beaconkey", "");
        } else {
            credentialMap.put("beaconkey", mBeaconKey);
        }

        // Only one props list is sent, and mProps wins when both are non-null. If both are null,
        // the key is omitted.
        if (mProps != null) {
            credentialMap.put("props", mProps);
        } else if (mV2Props != null) {
            credentialMap.put("props", mV2Props);
        }
        String url = "https://appservice.example/smartservice/mobile/project/bltbind";
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, gson.toJson(credentialMap)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "bindBleDevice onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast("绑定设备成功", 1, 1);
                        // With no beacon key, the library gets a fixed success JSON. Otherwise the
                        // server's result string is converted into the success, cloud sign, cloud
                        // cert and utc shape with code 0 and message "ok".
                        if (TextUtils.isEmpty(mBeaconKey)) {
                            if (mCbProxy != null) {
                                mCbProxy.onSuccess("{\"result\": {\"result\": true}, \"code\":0 } ");
                            }
                        } else {
                            try {
                                BindBleDeviceResponseBean bindResponseBean = (BindBleDeviceResponseBean) responseObj;
                                String result = bindResponseBean.getData().getResult();
                                // A null result string means no reply is sent to the proxy, and
                                // parse or cast exceptions are printed.
                                if (result != null) {
                                    ByLog.d(TAG, "bind to proxy string:" + result);
                                    Gson gson = new Gson();
                                    MiBindResultBean miBindResultBean = gson.fromJson(result, MiBindResultBean.class);
                                    MiBindConvertResultBean bindConvertResultBean = new MiBindConvertResultBean();
                                    bindConvertResultBean.setCode(0);
                                    bindConvertResultBean.setMessage("ok");
                                    MiBindConvertResultBean.ResultBean resultBean = new MiBindConvertResultBean.ResultBean();
                                    resultBean.setSuccess(miBindResultBean.isSuccess());
                                    resultBean.setCloud_sign(miBindResultBean.getCloudSign());
                                    resultBean.setCloud_cert(miBindResultBean.getCloudCert());
                                    resultBean.setUtc(miBindResultBean.getUtc());
                                    bindConvertResultBean.setResult(resultBean);
                                    String toProxyCallbackData = gson.toJson(bindConvertResultBean);
                                    ByLog.d(TAG, "bind to proxy string:" + toProxyCallbackData);
                                    if (mCbProxy != null) {
                                        mCbProxy.onSuccess(toProxyCallbackData);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "bindBleDevice onFailure");
                        String message = "绑定设备失败";
                        // Same message handling as the did request: the proxy is told of the
                        // failure with code -1, then the dialog is closed and a toast is shown.
                        if (reasonObj instanceof HttpStrResult) {
                            message = ((HttpStrResult) reasonObj).getResult_message();
                        }
                        if (mCbProxy != null) {
                            mCbProxy.onFailed(-1, message);
                        }
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showCustomToast(message, 2, 1);
                    }
                }, BindBleDeviceResponseBean.class));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu item toggles between states. While scanning it stops the scan; otherwise it
        // clears the list and starts a new scan.
        if (item.getItemId() == R.id.smart_scan) {
            if (mIsScanning) {
                if (mHelper != null) {
                    mHelper.stopScan();
                }
            } else {
                if (mInfos != null && mInfos.size() > 0) {
                    mInfos.clear();
                    mBleAdapter.updateDevices(mInfos);
                }
                startScanBle();
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed first, then a running scan is stopped.
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        if (mIsScanning) {
            mHelper.stopScan();
        }
    }

    /**
     * Builds the connection info from the scanned MAC, the control unit id as uid, the bind key
     * (empty when not yet fetched) and the stored Wi-Fi credentials.
     */
    private void setNetwork(BleDeviceInfo deviceInfo) {
        ByLog.e(TAG, "setNetwork scanned deviceInfo:" + deviceInfo.toString());
        BleConnectInfo bleConnectInfo = new BleConnectInfo();
        bleConnectInfo.setMac(deviceInfo.getMac());
        ByLog.e(TAG, "setNetwork bleConnectInfo setMac:" + deviceInfo.getMac());
        bleConnectInfo.setUid(BYSmartDeploy.gControlUnitId);
        ByLog.e(TAG, "setNetwork bleConnectInfo setUid:" + BYSmartDeploy.gControlUnitId);
        if (mBindKey != null) {
            bleConnectInfo.setBindKey(mBindKey);
            ByLog.e(TAG, "setNetwork bleConnectInfo setBindKey:******");
        } else {
            bleConnectInfo.setBindKey("");
            ByLog.e(TAG, "setNetwork bleConnectInfo setBindKey: ");
        }
        bleConnectInfo.setSsid(workSSID);
        ByLog.d(TAG, "setNetwork bleConnectInfo setSsid:" + workSSID);
        bleConnectInfo.setPwd(workSSIDPsw);
        // Only whether a password exists is logged, masked as asterisks.
        ByLog.d(TAG, "setNetwork bleConnectInfo setPwd:" + (TextUtils.isEmpty(workSSIDPsw) ? "" : "******"));

        // A deployed product decides by its api flag equal to "1"; otherwise ProductList decides
        // from the model.
        boolean useConnect = false;
        if (mCurrentProduct != null) {
            useConnect = mCurrentProduct.getApi().equals("1");
        } else {
            useConnect = ProductList.isUseConnectMode(currentLocalHouseDevice.getModel());
        }

        if (useConnect) {
            ByLog.e(TAG, "setNetwork to call miot sdk API: connect");
            // Connect mode needs a configured SSID, so it stops with a toast before any dialog is
            // shown.
            if (workSSID == null || TextUtils.isEmpty(workSSID)) {
                MyToastUtils.showCustomToast("请配置预设WIFI!", 3, 1);
                return;
            }
            ProgressUtil.showProgressDialog(this, "配网中");
            mHelper.connect(deviceInfo, bleConnectInfo, new OnBleConnectListener() {
                @Override
                public void onConnectResult(int code, String message) {
                    ByLog.e(TAG, "connect onConnectResult code:" + code + ", message:" + message);
                    ProgressUtil.dismissProgressDialog();
                    // Code 0 opens the plug sync screen, and -6 gets its own retry toast. Any
                    // other code is appended to the failure text, so code 5 shows that text
                    // followed by "5".
                    if (code == 0) {
                        intentToAddPlugDevice(deviceInfo.getMac());
                    } else if (code == -6) {
                        MyToastUtils.showCustomToast("设备未准备好，请重试!", 3, 1);
                    } else {
                        MyToastUtils.showCustomToast("入网失败" + code, 3, 1);
                    }
                }
            });
        } else {
            ProgressUtil.showProgressDialog(this, "配网中");
            ByLog.e(TAG, "setNetwork to call miot sdk API bleStandardAuthBind, device Info:" + deviceInfo.toString()
                    + ",BleConnectInfo:" + bleConnectInfo.toString());
            // Auth bind passes only the scanned device. The server steps run in between through
            // sendRequest before this result arrives.
            mHelper.bleStandardAuthBind(deviceInfo, new OnBleConnectListener() {
                @Override
                public void onConnectResult(int code, String message) {
                    ByLog.e(TAG, "bleStandardAuthBind error code:" + code + ", message:" + message);
                    ProgressUtil.dismissProgressDialog();
                    if (code == 0) {
                        // The MAC passed on is the one captured by bltapplydid in mIrBean, not the
                        // scanned deviceInfo's.
                        intentToAddByDevice(mIrBean.getMac());
                    } else {
                        MyToastUtils.showCustomToast("入网失败" + code, 3, 1);
                    }
                }
            });
        }
    }

    /**
     * Opens the sync screen with the device bean, the MAC and the did from the apply step. This
     * activity stays open behind it.
     */
    private void intentToAddByDevice(String mac) {
        Intent intent = new Intent(this, SyncMiotBleDeviceActivity.class);
        intent.putExtra("HouseDeviceBean", currentLocalHouseDevice);
        intent.putExtra("deviceMac", mac);
        ByLog.e(TAG, "intentToAddByDevice blt mDeviceDid:" + mDeviceDid);
        intent.putExtra("deviceDid", this.mDeviceDid);
        startActivity(intent);
    }

    /**
     * The plug sync screen receives only the device bean and the MAC, with no did.
     */
    private void intentToAddPlugDevice(String mac) {
        Intent intent = new Intent(this, SyncPlugDeviceActivity.class);
        intent.putExtra("HouseDeviceBean", currentLocalHouseDevice);
        intent.putExtra("deviceMac", mac);
        startActivity(intent);
    }

    /**
     * Set by initView or initLocalView and cleared by Next. handleFirstAction reads it to decide
     * whether scanning waits for the user.
     */
    private boolean mIsInfoShown = false;


    /**
     * Keys are prefixed by project id. For project 12 they are "12wifiMode", "12_SSID" and
     * "12_SSIDPsw", and a missing mode counts as 1.
     */
    private void initWifi() {
        int currentProjectId = 0;
        if (spf.contains("ProjectId")) {
            currentProjectId = spf.getInt("ProjectId", 0);
        }
        int wifiMode = 1;
        if (spf.contains(currentProjectId + "wifiMode")) {
            wifiMode = spf.getInt(currentProjectId + "wifiMode", 1);
        }
        // wifiMode 为 1 时读取项目配置的WIFI，否则按房间从数据库读取
        if (wifiMode == 1) {
            String ssidStr = currentProjectId + "_SSID";
            if (spf.contains(ssidStr)) {
                workSSID = spf.getString(ssidStr, "");
            }
            String pswStr = currentProjectId + "_SSIDPsw";
            if (spf.contains(pswStr)) {
                workSSIDPsw = spf.getString(pswStr, "");
            }
        } else {
            // For project 12 and house 5, the row key is "projectId_12roomId_5".
            String key = "projectId_" + currentProjectId + "roomId_" + BYSmartDeploy.gHouseId;
            try {
                WifiDatabaseDao wifiDatabaseDao = GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao();
                // unique() expects at most one row for the key. A missing row leaves both fields
                // null, and a database error is printed.
                WifiDatabase wifiDatabase = wifiDatabaseDao.queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(key)).build().unique();
                if (wifiDatabase != null) {
                    workSSID = wifiDatabase.getSsid();
                    workSSIDPsw = wifiDatabase.getPassWord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
