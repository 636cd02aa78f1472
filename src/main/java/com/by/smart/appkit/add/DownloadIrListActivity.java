/*
 * Sends a list of IR code library files to a Bluetooth remote, one file at a time, and shows a
 * status string for each file in a list. onCreate reads the intent extras and schedules a
 * permission check. When permission is granted the activity binds ByService, and once the device
 * reports SERVICE_READY an UPLOAD_SELECTED_TYPE message runs downloadCodeLibrary for the entry at
 * mCurrentPosition. That method reuses a cached file whose MD5 matches, or downloads it first, and
 * then sends the device a hex payload of kfid, little-endian size and MD5. Device callbacks are
 * turned into baseHandler messages whose what is a handler_key ordinal, and onHandleMessage
 * updates the rows, advances the position, enables retry or exits.
 */
package com.by.smart.appkit.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.IrDownloadAdapter;
import com.by.smart.appkit.bean.IrCodeListBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.privated.ChangeMeshDeviceActivity;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.CreateBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.FileHelper;
import com.by.smart.appkit.utils.MyToastUtils;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下发码库界面
 */
public class DownloadIrListActivity extends ByBleBaseActivity {

    private final static String TAG = "DownloadIrListActivity";

    @BindView(R.id.rv_ir_list)
    RecyclerView mRvIrList; // 待上传码库文件列表

    @BindView(R.id.btnRetry)
    Button mBtnRetry; // 重试

    /**
     * Set by onHandleMessage for every key except DEVICE_STATUS, and also set directly by
     * downloadCodeLibrary and handleFirstAction; handleDeviceStatus and onBackPrevious read it to
     * decide whether to restart, report a disconnect or ask for confirmation.
     */
    protected handler_key mCurrentKey; // 当前执行功能标识

    private IrDownloadAdapter mDownloadAdapter;
    /**
     * Index into both mIrCodeList and mDownLoadStatusList, so the two lists must keep the same
     * size and order; it only moves forward on success or in the final completion scan.
     */
    private int mCurrentPosition = 0;
    private List<IrCodeListBean.DataBean.IrcodeListBean> mIrCodeList; // 码库列表
    /**
     * Holds one display string per code library, starting as "未下载"; the completion check looks
     * only for "已下载", and failures or progress overwrite the entry with device or error text.
     */
    private List<String> mDownLoadStatusList; // 码库下载状态列表
    private String mDeviceMac; // 设备mac
    private String mDeviceModel; // 设备型号
    /**
     * Defaults to 1 when the extra is absent; backToPreviousView uses it to pick which earlier
     * screens to finish on an incomplete exit.
     */
    private int mIntentType; // 请求类型
    /**
     * Timestamp that throttles UPLOAD_PROGRESS row refreshes to at most one per 1000 ms.
     */
    private long currentTime; // 上次刷新进度时间
    /**
     * Values of 2 or more are treated as connected (handleFirstAction, queryCodeLibrary,
     * backToPreviousView) and 0 as disconnected.
     */
    private int mBleDeviceStatus; // 设备连接状态

    /**
     * 处理界面更新标识
     */
    private enum handler_key {
        /**
         * Each constant's ordinal() is used as Message.what, and onHandleMessage turns it back
         * with values()[what], so senders must always use ordinal() of this enum.
         */
        CHECK_PERMISSION,
        INIT_SERVICE,
        UPLOAD_SELECTED_TYPE,
        UPLOAD_SELECTED_TYPE_SUCCESS,
        UPLOAD_SELECTED_TYPE_FAIL,
        DEVICE_STATUS,
        UPLOAD_PROGRESS,
        DOWNLOAD_PHONE_SUCCESS,
        MAX,
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_ir_list);
        ButterKnife.bind(this);
        // initData throws if the "ir_list" extra is missing, because the null result is
        // dereferenced; the exception is swallowed here, so mIrCodeList stays null and the check
        // below catches it.
        try {
            initData(); // 初始化参数
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Without a MAC or a code list, the title, views and click handler are not set up and no
        // permission check is scheduled.
        if (mDeviceMac == null || mIrCodeList == null) {
            ByLog.w(TAG, "onCreate invalid input param");
            MyToastUtils.showToast("参数异常");
            return;
        }

        // 公共title
        setActionBar(true, true, "下发码库");
        initView(); // 初始化UI
        initEvent(); // 初始化按钮点击事件

        // 延时300ms检查蓝牙权限
        baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(), 300);
    }

    private void initData() {
        ByLog.d(TAG, "initData");

        Intent intent = getIntent();
        mDeviceMac = intent.getStringExtra("device_mac");
        mDeviceModel = intent.getStringExtra("device_model");
        mIntentType = intent.getIntExtra("intent_type", 1);
        mIrCodeList = ((IrCodeListBean.DataBean) intent.getSerializableExtra("ir_list")).getIrcode_list();

        mDownLoadStatusList = new ArrayList<>();

        // One "未下载" per entry keeps the status list index-aligned with mIrCodeList before the
        // adapter is built on both.
        for (int n = 0; n < mIrCodeList.size(); n++) {
            mDownLoadStatusList.add("未下载");
        }
        ByLog.d(TAG, "initData mIrCodeList:" + mIrCodeList.size());
    }

    private void initEvent() {
        ByLog.d(TAG, "initEvent");

        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling first stops a second tap from starting a parallel attempt; the button
                // is enabled again only by showFailedDialog, a FAIL message or an incomplete final
                // scan.
                mBtnRetry.setEnabled(false);
                mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);

                // The retry resumes at the current mCurrentPosition rather than from the first
                // entry.
                retryCodeLibraryDownload(DownloadIrListActivity.this);
            }
        });
    }

    private void initView() {
        ByLog.d(TAG, "initView");

        mDownloadAdapter = new IrDownloadAdapter(this, mIrCodeList, mDownLoadStatusList);
        mRvIrList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRvIrList.setAdapter(mDownloadAdapter);
        mDownloadAdapter.notifyDataSetChanged();
        // The retry button starts disabled and is only offered after a failure.
        mBtnRetry.setEnabled(false);
        mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
    }

    /**
     * 检查蓝牙权限
     */
    private void checkPermission() {
        // A grant continues through an INIT_SERVICE message, and a denial exits with isCompleted
        // false, which also finishes the earlier screens of the flow.
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionGranted() {
                // 启动蓝牙服务
                baseHandler.sendEmptyMessage(handler_key.INIT_SERVICE.ordinal());
            }

            @Override
            public void onBlePermissionDenied() {
                // 未授权蓝牙权限，结束当前界面
                exitToPreviousView(DownloadIrListActivity.this, false);
            }
        });
    }

    /**
     * 重新下载码库
     */
    static void retryCodeLibraryDownload(DownloadIrListActivity Activity) {
        // Lets the anonymous click listener reach the private instance method through the activity
        // reference.
        Activity.downloadCodeLibrary();
    }

    /**
     * 下载码库
     */
    private void downloadCodeLibrary() {
        // Set directly because the retry path calls this method without a handler message, so a
        // disconnect during this attempt is still reported by handleDeviceStatus.
        mCurrentKey = handler_key.UPLOAD_SELECTED_TYPE;

        String url = "";
        try {
            mDownLoadStatusList.set(mCurrentPosition, "下载中");
            mDownloadAdapter.notifyItemChanged(mCurrentPosition);

            // 获取下载地址
            url = mIrCodeList.get(mCurrentPosition).getUrl();

            // A "/" is required because the file name is taken after the last slash, e.g.
            // "a/b/lib.zip" gives "lib.zip".
            if (url == null || TextUtils.isEmpty(url) || !url.contains("/")) {
                ByLog.w(TAG, "downloadCodeLibrary onFailure");
                sendFileErr("码库url格式错误，请检查下载链接");
                return;
            }

            ByLog.e(TAG, "downloadCodeLibrary url:" + url);

            // 获取文件名
            String fileName = url.substring(url.lastIndexOf("/") + 1);
            ByLog.d(TAG, "downloadCodeLibrary fileName:" + fileName);

            String zipPath = FileHelper.getZipCodePath() + fileName;
            File file = new File(FileHelper.getZipCodePath(), fileName);
            ByLog.d(TAG, "downloadCodeLibrary file Path:" + file.getAbsolutePath());

            // A cached file is reused only when its lowercased MD5 equals the server value with a
            // case-sensitive equals; otherwise it is deleted and downloaded again.
            if (file.exists()) {
                // 文件存在则校验md5
                String localMd5 = FileHelper.getFileMD5ToString(zipPath).toLowerCase();
                ByLog.d(TAG, "downloadCodeLibrary file localMd5:" + localMd5);

                if (mIrCodeList.get(mCurrentPosition).getMd5().equals(localMd5)) {
                    // 获取文件大小
                    String sizeStr = Long.toHexString(file.length());
                    ByLog.d(TAG, "downloadCodeLibrary original sizeStr:" + sizeStr);

                    // 文件大小限制头部八位长度
                    int subLength = sizeStr.length();
                    // More than 8 hex digits means a length of 0x100000000 bytes or more, which
                    // cannot fit the 4-byte size field.
                    if (subLength > 8) {
                        sendFileErr("码库文件过大，无法写入至遥控器，请联系产研核查码库文件。");
                        return;
                    }

                    // hexToBytes works on whole bytes, so an odd digit count gets a leading zero.
                    if (subLength % 2 != 0) {
                        sizeStr = "0" + sizeStr;
                    }

                    // 高低位反转
                    byte[] decodeZiped = ByteUtils.hexToBytes(sizeStr);
                    byte[] decodeZipedBack = new byte[decodeZiped.length];
                    for (int i = 0; i < decodeZiped.length; i++) {
                        decodeZipedBack[i] = decodeZiped[decodeZiped.length - 1 - i];
                    }

                    // 尾部补零到八位（小端，高位字节在后）
                    sizeStr = ByteUtils.bytesToHex(decodeZipedBack);
                    ByLog.d(TAG, "downloadCodeLibrary reverse sizeStr:" + sizeStr);

                    sizeStr = DensityUtil.addZeroForNum(sizeStr, 8);
                    ByLog.d(TAG, "downloadCodeLibrary changed sizeStr:" + sizeStr);

                    // 组件数据
                    byte[] fileKfid = mIrCodeList.get(mCurrentPosition).getKfid().getBytes();
                    String kfidHex = ByteUtils.bytesToHex(fileKfid);
                    // The delegate is given the file name before the query so it refers to the
                    // same cached file.
                    mByService.getDelegate(CreateBleImp.class).setCodeLibraryName(fileName);
                    queryCodeLibrary(kfidHex + sizeStr + localMd5);
                } else {
                    ByLog.d(TAG, "downloadCodeLibrary delete md5 not same file:" + file.getAbsolutePath());
                    FileHelper.deleteFile(file.getAbsolutePath());
                    downloadToPhone(url, zipPath, fileName);
                }
            } else {
                downloadToPhone(url, zipPath, fileName);
            }
        } catch (Exception e) {
            // Any runtime failure, such as a null md5 or kfid on the entry, ends as a FAIL message
            // so the row shows the error and retry is enabled.
            e.printStackTrace();
            sendFileErr("服务器文件解析错误");
        }
    }

    /**
     * 码库下载到手机
     */
    private void downloadToPhone(String url, String zipPath, String fileName) {
        // The delegate reports the result through the "download" command callback, which leads to
        // DOWNLOAD_PHONE_SUCCESS or a FAIL message.
        updateDownloadingUI();
        mByService.getDelegate(CreateBleImp.class).downloadCodeLibrary(url, zipPath, fileName);
    }

    @Override
    public void handleFirstAction() {
        // Picks the next step from the service state: scan by model and MAC if there is no device,
        // enable the download service and start the upload after 1000 ms if already connected,
        // otherwise connect.
        mBleDeviceStatus = mByService.getBleDeviceStatus(); // 获取设备蓝牙状态
        ByLog.d(TAG, "handleFirstAction mBleDeviceStatus:" + mBleDeviceStatus);

        // Set before any branch so a later SERVICE_READY from the scan or connect path restarts
        // the upload in handleDeviceStatus.
        mCurrentKey = handler_key.UPLOAD_SELECTED_TYPE;
        if (mByService.getBleDevice() == null) {
            mByService.startBleScan(mDeviceModel, mDeviceMac);
        } else if (mBleDeviceStatus >= 2) {
            mByService.getDelegate(CreateBleImp.class).enableDownloadService();
            baseHandler.sendEmptyMessageDelayed(mCurrentKey.ordinal(), 1000);
        } else {
            ByLog.d(TAG, "service connectBleDevice");
            mByService.connectBleDevice();
        }
    }

    /**
     * 启动蓝牙服务
     */
    private void startService() {
        Intent intent = new Intent(DownloadIrListActivity.this, ByService.class);
        // BIND_AUTO_CREATE creates ByService if it is not running; the conn callback comes from
        // the base activity.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void initService() {
        mBleDeviceStatus = mByService.getBleDeviceStatus();
        ByLog.d(TAG, "service mBleDeviceStatus:" + mBleDeviceStatus);

        // Configures the BLE delegate only when none exists, so an already configured service is
        // reused.
        if (mByService.getDelegate(CreateBleImp.class) == null) {
            mByService.initBleConfiguration(CreateBleImp.class, "8f01");
        }

        // Each callback only posts a handler message, so all row, button and position changes
        // happen in onHandleMessage.
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            /**
             * 设备返回命令数据回调
             * @param cmd      命令
             * @param resCode  返回相应结果码
             * @param cmdData  回复数据
             */
            @Override
            public void onCommandResponse(String cmd, int resCode, String cmdData) {
                ByLog.d(TAG, "onCommandResponse cmd:" + cmd + ",resCode:" + resCode + ",reason:" + cmdData);

                switch (cmd) {
                    // Result code 2 means the file reached the phone and 3 means the download
                    // failed with cmdData as the row text; other codes are ignored.
                    case "download":
                        if (resCode == 2) {
                            Message message = new Message();
                            message.obj = cmdData;
                            message.what = handler_key.DOWNLOAD_PHONE_SUCCESS.ordinal();
                            baseHandler.sendMessage(message);
                        } else if (resCode == 3) {
                            Message message = new Message();
                            message.obj = cmdData;
                            message.what = handler_key.UPLOAD_SELECTED_TYPE_FAIL.ordinal();
                            baseHandler.sendMessage(message);
                        }
                        break;

                    // Result code 1 counts as success for the entry; any other code fails it with
                    // cmdData as the text.
                    case "ef04":
                        if (resCode == 1) {
                            baseHandler.sendEmptyMessage(handler_key.UPLOAD_SELECTED_TYPE_SUCCESS.ordinal());
                        } else {
                            Message message = new Message();
                            message.obj = cmdData;
                            message.what = handler_key.UPLOAD_SELECTED_TYPE_FAIL.ordinal();
                            baseHandler.sendMessage(message);
                        }

                        break;

                    // Result code 2 finishes the entry, 1 carries progress text, and anything else
                    // fails it.
                    case "ef05":
                        if (resCode == 2) {
                            baseHandler.sendEmptyMessage(handler_key.UPLOAD_SELECTED_TYPE_SUCCESS.ordinal());
                        } else if (resCode == 1) {
                            Message message = new Message();
                            message.obj = cmdData;
                            message.what = handler_key.UPLOAD_PROGRESS.ordinal();
                            baseHandler.sendMessage(message);
                        } else {
                            Message message = new Message();
                            message.obj = cmdData;
                            message.what = handler_key.UPLOAD_SELECTED_TYPE_FAIL.ordinal();
                            baseHandler.sendMessage(message);
                        }

                        break;

                    default:
                        break;
                }
            }

            /**
             * 设备连接状态回调
             * @param deviceStatus 连接状态
             */
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d(TAG, "onStatusChanged deviceStatus:" + deviceStatus);
                Message message = new Message();
                message.what = handler_key.DEVICE_STATUS.ordinal();
                // The status is boxed into obj and cast back to int in onHandleMessage.
                message.obj = deviceStatus;
                baseHandler.sendMessage(message);
            }
        });
    }

    /**
     * 码库下载到手机后组装文件信息
     */
    private void checkCodeInfo() {
        // 获取文件名
        String url = mIrCodeList.get(mCurrentPosition).getUrl();
        // Builds the same payload as downloadCodeLibrary after a fresh download, but without an
        // MD5 comparison and using the MD5 string as returned, without lowercasing.
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        ByLog.d(TAG, "checkCodeInfo fileName:" + fileName);

        String zipPath = FileHelper.getZipCodePath() + fileName;
        File file = new File(FileHelper.getZipCodePath(), fileName);
        ByLog.d(TAG, "checkCodeInfo file Path:" + file.getAbsolutePath());

        // If the downloaded file is not found, nothing is sent and no FAIL message is posted, so
        // the row keeps its current text.
        if (file.exists()) {
            // 文件存在则计算md5
            String localMd5 = FileHelper.getFileMD5ToString(zipPath);
            ByLog.d(TAG, "checkCodeInfo file localMd5:" + localMd5);

            // 获取文件大小
            String sizeStr = Long.toHexString(file.length());
            ByLog.d(TAG, "checkCodeInfo original sizeStr:" + sizeStr);

            // 文件大小限制头部八位长度
            int subLength = sizeStr.length();
            if (subLength > 8) {
                sendFileErr("码库文件过大，无法写入至遥控器，请联系产研核查码库文件。");
                return;
            }

            if (subLength % 2 != 0) {
                sizeStr = "0" + sizeStr;
            }

            // 高低位反转
            byte[] decodeZiped = ByteUtils.hexToBytes(sizeStr);
            byte[] decodeZipedBack = new byte[decodeZiped.length];
            for (int i = 0; i < decodeZiped.length; i++) {
                decodeZipedBack[i] = decodeZiped[decodeZiped.length - 1 - i];
            }

            // 尾部补零到八位（小端，高位字节在后）
            sizeStr = ByteUtils.bytesToHex(decodeZipedBack);
            ByLog.d(TAG, "checkCodeInfo reverse sizeStr:" + sizeStr);

            sizeStr = DensityUtil.addZeroForNum(sizeStr, 8);
            ByLog.d(TAG, "checkCodeInfo changed sizeStr:" + sizeStr);

            // 组件数据
            byte[] fileKfid = mIrCodeList.get(mCurrentPosition).getKfid().getBytes();
            String kfidHex = ByteUtils.bytesToHex(fileKfid);
            mByService.getDelegate(CreateBleImp.class).setCodeLibraryName(fileName);
            queryCodeLibrary(kfidHex + sizeStr + localMd5);
        }
    }

    /**
     * 向设备查询码库文件信息，未连接时先连接设备
     */
    private void queryCodeLibrary(String fileInfo) {
        ByLog.d(TAG, "queryCodeLibrary fileInfo:" + fileInfo);
        // When not connected, the payload is not sent here; only a connect is requested, and a
        // later SERVICE_READY restarts the entry only if mCurrentKey is INIT_SERVICE,
        // UPLOAD_SELECTED_TYPE or UPLOAD_SELECTED_TYPE_FAIL.
        if (mBleDeviceStatus >= 2) {
            updateDownloadingUI();
            mByService.getDelegate(CreateBleImp.class).queryCodeLibrary(fileInfo);
        } else {
            mByService.connectBleDevice();
        }
    }

    /**
     * 更新UI为下载中
     */
    private void updateDownloadingUI() {
        mDownLoadStatusList.set(mCurrentPosition, "下载中");
        mDownloadAdapter.notifyItemChanged(mCurrentPosition);
    }

    /**
     * 处理设备连接状态
     */
    private void handleDeviceStatus(int deviceStatus) {
        ByLog.d(TAG, "handleDeviceStatus deviceStatus:" + deviceStatus);
        // CONNECT_FAILED is only logged, while not-found and missing-service states open a dialog
        // that enables retry.
        if (deviceStatus == ByService.NOT_FOUND_DEVICE) {
            // 未搜索到设备
            showFailedDialog("未找到遥控器", "请尽量保持1m内距离，检查遥控器是否上电。如要继续，请点重试按钮，尝试重新连接");
        } else if (deviceStatus == ByService.CONNECT_FAILED) {
            // 连接失败或异常
            ByLog.d(TAG, "handleDeviceStatus 设备连接失败或异常");
        } else if (deviceStatus == ByService.NOT_FOUND_SERVICE) {
            // 未发现ef01服务
            showFailedDialog("遥控器不支持", "遥控器连接上，但未发现ef01服务！请检查固件版本！");
        } else if (deviceStatus == 0) {
            // 蓝牙状态断开
            if (mCurrentKey == handler_key.UPLOAD_SELECTED_TYPE || mCurrentKey == handler_key.UPLOAD_PROGRESS) {
                // A disconnect is reported on the row only while an upload or progress step is the
                // current key.
                mDownLoadStatusList.set(mCurrentPosition, "中止下载，蓝牙连接异常");
                mDownloadAdapter.notifyItemChanged(mCurrentPosition);
                showFailedDialog("已断开连接", "如要继续，请点重试按钮，尝试重新连接");
            }
        } else if (deviceStatus == ByService.SERVICE_READY) {
            ByLog.i(TAG, "handleDeviceStatus mCurrentKey:" + mCurrentKey);
            // Restarts the upload when the connection becomes ready during setup, after a failure,
            // or in the middle of an upload.
            if (mCurrentKey == handler_key.INIT_SERVICE || mCurrentKey == handler_key.UPLOAD_SELECTED_TYPE_FAIL || mCurrentKey == handler_key.UPLOAD_SELECTED_TYPE) {
                // 开始下发码库
                baseHandler.sendEmptyMessage(handler_key.UPLOAD_SELECTED_TYPE.ordinal());
            }
        }

        // Stored after the branches so queryCodeLibrary and backToPreviousView see the newest
        // state.
        mBleDeviceStatus = deviceStatus;
    }

    /**
     * 弹出错误对话框
     */
    private void showFailedDialog(String title, String content) {
        // Enables retry before showing the dialog; the dialog's button has no action of its own.
        mBtnRetry.setEnabled(true);
        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
        ByLog.d(TAG, "showFailedDialog");
        new MaterialDialog.Builder(DownloadIrListActivity.this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .canceledOnTouchOutside(false)
                .show();
    }

    /**
     * 退出下发码库界面
     */
    static void exitToPreviousView(DownloadIrListActivity Activity, boolean isCompleted) {
        Activity.backToPreviousView(isCompleted);
    }

    /**
     * 回到上一层界面
     */
    private void backToPreviousView(boolean isCompleted) {
        ByLog.d(TAG, "backToPreviousView mIsCompleted:" + isCompleted);

        // The order matters: the callback is cleared first so no new messages arrive, then the
        // download is cancelled and pending messages and runnables are dropped before
        // disconnecting and releasing.
        if (mByService != null) {
            mByService.setBleCallBack(null);
            if (mIsServiceConn && mByService != null) {
                mByService.getDelegate(CreateBleImp.class).setCancelDownload(true);
            }
            // 移除处理handler内容
            baseHandler.removeCallbacksAndMessages(null);

            if (mBleDeviceStatus >= 2) {
                mByService.disconnectBleDevice(mByService.getBleDevice());
            }

            mByService.releaseBleResource();
        }

        // On an incomplete exit, the earlier screens of the flow chosen by mIntentType are also
        // finished.
        if (!isCompleted) {
            if (mIntentType == 1) {
                // 销毁找附近遥控器界面
                if (AppManager.getAppManager().getActivity(FindBleElementActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(FindBleElementActivity.class);
                }

                // 销毁选择蓝牙设备界面
                if (AppManager.getAppManager().getActivity(ChooseBleDeviceActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(ChooseBleDeviceActivity.class);
                }
            } else {
                // 销毁更换设备界面
                if (AppManager.getAppManager().getActivity(ChangeMeshDeviceActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(ChangeMeshDeviceActivity.class);
                }

                // 销毁扫描蓝牙设备界面
                if (AppManager.getAppManager().getActivity(ScanBleActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(ScanBleActivity.class);
                }
            }
        }

        finish();
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // msg.what must be a handler_key ordinal, because values()[what] throws for any other
        // value.
        handler_key key = handler_key.values()[msg.what];

        // Status messages do not overwrite mCurrentKey, so handleDeviceStatus can still see which
        // step was running when the status changed.
        if (msg.what != handler_key.DEVICE_STATUS.ordinal()) {
            mCurrentKey = key;
            ByLog.d(TAG, "onHandleMessage key:" + key);
        }

        switch (key) {
            case CHECK_PERMISSION:
                checkPermission(); // 检查蓝牙权限
                break;
            case INIT_SERVICE:
                startService(); // 启动后台任务ByService
                break;
            case DEVICE_STATUS:
                handleDeviceStatus((int) msg.obj); // 处理连接状态
                break;
            case UPLOAD_SELECTED_TYPE:
                downloadCodeLibrary();
                // Resetting the timestamp suppresses progress updates during the first second of
                // each entry.
                currentTime = System.currentTimeMillis();
                break;
            case DOWNLOAD_PHONE_SUCCESS:
                checkCodeInfo();
                break;
            case UPLOAD_SELECTED_TYPE_SUCCESS:
                mDownLoadStatusList.set(mCurrentPosition, "已下载");
                mDownloadAdapter.notifyItemChanged(mCurrentPosition);
                // Entries advance one by one; after the last one, the scan finds the first entry
                // not marked "已下载", points mCurrentPosition at it and offers retry instead of
                // exiting.
                if (mCurrentPosition < mIrCodeList.size() - 1) {
                    mCurrentPosition++;
                    baseHandler.sendEmptyMessage(handler_key.UPLOAD_SELECTED_TYPE.ordinal());
                } else {
                    boolean downlodaCompleted = true;
                    for (int n = 0; n < mDownLoadStatusList.size(); n++) {
                        if (!mDownLoadStatusList.get(n).equals("已下载")) {
                            mCurrentPosition = n;
                            downlodaCompleted = false;
                            break;
                        }
                    }
                    if (downlodaCompleted) {
                        MyToastUtils.showSuccessToast("全部下载完成");

                        // The exit runs after 1000 ms on baseHandler, so a manual exit first
                        // cancels it through removeCallbacksAndMessages.
                        baseHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                exitToPreviousView(DownloadIrListActivity.this, true);
                            }
                        }, 1000);
                    } else if (!mBtnRetry.isEnabled()) {
                        mBtnRetry.setEnabled(true);
                        mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
                    }
                }
                break;
            case UPLOAD_SELECTED_TYPE_FAIL:
                // The row shows the device's cmdData or the sendFileErr text, and the position is
                // not advanced, so a retry repeats this entry.
                mDownLoadStatusList.set(mCurrentPosition, (String) msg.obj);
                mDownloadAdapter.notifyItemChanged(mCurrentPosition);
                mBtnRetry.setEnabled(true);
                mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
                break;
            case UPLOAD_PROGRESS:
                // Progress that arrives within a second of the last refresh is dropped, not
                // queued.
                if (System.currentTimeMillis() - currentTime >= 1000) {
                    String progressInfo = (String) msg.obj;

                    mDownLoadStatusList.set(mCurrentPosition, progressInfo);
                    mDownloadAdapter.notifyItemChanged(mCurrentPosition);

                    currentTime = System.currentTimeMillis();
                }
                break;
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Asks for confirmation through quitMaterialAlert unless the last step failed; a confirmed
        // quit reaches onQuitMaterialAlert, which exits the same way.
        if (mCurrentKey != handler_key.UPLOAD_SELECTED_TYPE_FAIL) {
            quitMaterialAlert(DownloadIrListActivity.this, "终止下载", "取消下载，会影响设备更换");
        } else {
            backToPreviousView(false);
        }
    }

    @Override
    public void onQuitMaterialAlert() {
        backToPreviousView(false);
    }

    /**
     * 发送文件错误消息至handler
     */
    private void sendFileErr(String value) {
        // Routes local file errors through the same FAIL path as device errors, so the row text
        // and retry button update the same way.
        Message message = new Message();
        message.obj = value;
        message.what = handler_key.UPLOAD_SELECTED_TYPE_FAIL.ordinal();
        baseHandler.sendMessage(message);
    }
}
