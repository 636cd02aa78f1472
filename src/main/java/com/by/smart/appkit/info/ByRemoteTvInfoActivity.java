/*
 * Drives an infrared TV remote screen for one house device: a list of named TV actions is loaded
 * from the server each time the screen starts, and each button looks up its action name in that
 * list and posts the matching aiid. A channel-number dialog sends the typed text through the
 * "SetChannelNumber" aiid. The options menu, usable only while the device is online, adds four
 * operations: reading and setting a "detecting-current" property, reselecting the remote, showing
 * IR code info, and an IR code integrity check. When the check fails with code 8104, the kfid
 * returned is kept and the user is offered a re-download, either through the BLE remote page via
 * the parent device or through a server match request. Every step reads the device bean and the
 * constit bean that are loaded from the launching intent in onCreate.
 */
package com.by.smart.appkit.info;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.AddByBleRemoteActivity;
import com.by.smart.appkit.add.AddByRemoteActivity;
import com.by.smart.appkit.add.NewByBleRemoteActivity;
import com.by.smart.appkit.bean.ByIRCodeInfoBean;
import com.by.smart.appkit.bean.ByIrTvDetailBean;
import com.by.smart.appkit.bean.ByRemoteConstitBean;
import com.by.smart.appkit.bean.CheckIRBean;
import com.by.smart.appkit.bean.DeviceCommonPropBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.ConfigPlugCurrentPopup;
import com.by.smart.appkit.widget.MenuViewItem;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ByRemoteTvInfoActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "ByRemoteTvInfoActivity";

    @BindView(R.id.btn_power_tv)
    Button mBtnOpenTv;
    @BindView(R.id.btn_power_tv_close)
    Button mBtnCloseTv;
    @BindView(R.id.btn_mute_tv)
    Button mBtnMuteOn;
    @BindView(R.id.control_up)
    MenuViewItem mControlUp;
    @BindView(R.id.control_down)
    MenuViewItem mControlDown;
    @BindView(R.id.control_left)
    MenuViewItem mControlLeft;
    @BindView(R.id.control_right)
    MenuViewItem mControlRight;
    @BindView(R.id.control_center)
    MenuViewItem mControlCenter;

    /**
     * Read from shared preferences under "ProjectId" with default 0 in initData, and sent as
     * "project_id" in every request body.
     */
    private int project_id = 0;
    /**
     * Starts empty in initData and is replaced by the server list in getDeviceProp; until that
     * list arrives, updateData finds no action name and every button click sends nothing.
     */
    private List<ByIrTvDetailBean.DataBean> mInfoBeanList;
    /**
     * Parcelable taken from the "HouseDeviceBean" extra; most methods dereference it without a
     * null check, and its id strings must be numeric because they go through Integer.parseInt.
     */
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    /**
     * Parsed from the device's constit JSON only when that string is non-empty; while it is null,
     * getIRCodeInfo and downloadCodeLibrary stop with a toast and the current-info menu item is
     * not made visible.
     */
    private ByRemoteConstitBean mRemoteConstitBean;
    /**
     * aiid of the "SetChannelNumber" entry from the TV detail list. It is reset to 0 when a later
     * detail list has no such entry.
     */
    private int mChannelNumberAiid;

    // 电流属性
    private DeviceCommonPropBean.DataBean.PropListBean mCurrentPropBean;
    /**
     * Index in the current property's value list whose value equals the device's current value, or
     * -1 when none matches; reset before each property request and handed to the popup as the
     * preselected row.
     */
    private int mSelectedPosition = -1;

    // 红外遥控器
    private String mNewKfid;

    /**
     * Posts the device ids together with the IR kind and brand ids from the constit extra data,
     * then shows the returned category, brand and model names in a dialog.
     */
    private void getIRCodeInfo() {
        if (mRemoteConstitBean == null) {
            MyToastUtils.showCustomToast("请检查户型参数配置", 3, 1);
            return;
        }

        // A null real id is replaced by an empty string, so the request always carries a
        // "real_did" string value.
        String real_did = houseDeviceTypeListBean.getReal_id();
        if (real_did == null) {
            real_did = "";
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        // The housetype device id must be a numeric string; Integer.parseInt throws on anything
        // else, and nothing here catches it.
        paramsMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        paramsMap.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        paramsMap.put("brand_id", mRemoteConstitBean.getExtra_data().getIr_brand_id());
        paramsMap.put("real_did", real_did);
        String jsonStr = new Gson().toJson(paramsMap);

        // The progress dialog is shown before posting, and both callbacks dismiss it first, so it
        // closes whether the call succeeds or fails.
        ProgressUtil.showProgressDialog(this,"获取中...");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/smartservice/mobile/irdevice/ircode/info", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getIRCodeInfo onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        // The handle is built with ByIRCodeInfoBean.class, which is why the
                        // response object is cast to that type; a null bean or null data simply
                        // shows no dialog.
                        ByIRCodeInfoBean irCodeInfoBean = (ByIRCodeInfoBean) responseObj;
                        if (irCodeInfoBean != null && irCodeInfoBean.getData() != null) {
                            showIRCodeInfoPopup(irCodeInfoBean.getData());
                        }
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getIRCodeInfo onFailure");
                        ProgressUtil.dismissProgressDialog();

                        handleFailureEvent("红外设备详情失败", reasonObj);
                    }
                }, ByIRCodeInfoBean.class));
    }

    /**
     * Runs the IR code integrity check. Success only shows a toast, while any failure goes to
     * handleIRCheckFailed, which may record a new kfid and offer a re-download.
     */
    private void checkIRCode() {
        ProgressUtil.showProgressDialog(this, "检查中...");
        Map<String, Object> paramsMap = new HashMap<>();
        String real_did = houseDeviceTypeListBean.getReal_id();
        if (real_did == null) {
            real_did = "";
        }
        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        paramsMap.put("real_did", real_did);
        String jsonStr = new Gson().toJson(paramsMap);

        // Registered with HttpStrResult.class, so a server-side rejection reaches onFailure as an
        // HttpStrResult carrying the result code that handleIRCheckFailed branches on.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/smartservice/mobile/irdevice/ircode/check", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkIRCode onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        MyToastUtils.showCustomToast("完整性正常", 1, 1, 0);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "checkIRCode onFailure");
                        ProgressUtil.dismissProgressDialog();

                        handleIRCheckFailed(reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Asks the server to match the remote again, using the kfid saved by a failed integrity check.
     * It is reached from the "IRCODE" alert's confirm button when the networking method is not
     * "9".
     */
    private void downloadCodeLibrary() {
        if (mRemoteConstitBean == null) {
            MyToastUtils.showCustomToast("请检查户型参数配置", 3, 1);
            return;
        }

        // mNewKfid is only assigned in handleIRCheckFailed on a code 8104 response, so calling
        // this before such a check stops here with a toast.
        if (mNewKfid == null) {
            MyToastUtils.showCustomToast("请检查户型中型号配置", 3, 1);
            return;
        }

        String real_did = houseDeviceTypeListBean.getReal_id();
        if (real_did == null) {
            real_did = "";
        }

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        paramsMap.put("brand_id", mRemoteConstitBean.getExtra_data().getIr_brand_id());
        paramsMap.put("kfid", mNewKfid);
        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("real_did", real_did);
        // As in the other requests, a non-numeric housetype device id makes parseInt throw before
        // anything is posted, and the progress dialog is never shown.
        paramsMap.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        String jsonStr = new Gson().toJson(paramsMap);

        ProgressUtil.showProgressDialog(this, "下发中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/smartservice/mobile/irdevice/irremote/match", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "downloadCodeLibrary onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        MyToastUtils.showToast("重新下发成功");
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "downloadCodeLibrary onFailure");
                        ProgressUtil.dismissProgressDialog();

                        handleFailureEvent("重新下发失败", reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Builds a non-cancelable dialog from the shared quit layout and fills its texts by alert
     * type. Only "IRCODE" confirm triggers further work; "upgradeVersion" confirm just closes, and
     * any other type keeps the layout's own texts.
     */
    private void handleAlert(String alertType, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ByRemoteTvInfoActivity.this);
        AlertDialog alertDialog = builder.create();
        View view = getLayoutInflater().inflate(R.layout.alert_smart_quit, null);
        alertDialog.setView(view);
        // Back and outside taps cannot close it, so the user must pick one of the two buttons.
        alertDialog.setCancelable(false);
        LinearLayout llNo = (LinearLayout) view.findViewById(R.id.llNo);
        LinearLayout llSure = (LinearLayout) view.findViewById(R.id.llSure);
        TextView tv_alert_title = (TextView) view.findViewById(R.id.tv_alert_title);
        TextView tv_alert_content = (TextView) view.findViewById(R.id.tv_prompt);
        TextView tv_cancel = (TextView) view.findViewById(R.id.tv_no);
        TextView tv_sure = (TextView) view.findViewById(R.id.tv_yes);

        if (alertType.equals("upgradeVersion")) {
            tv_alert_title.setText("设备升级");
            tv_alert_content.setText(" 发现新版本V" + message + "， 是否现在升级？");
            tv_cancel.setText("取消");
            tv_sure.setText("升级");
        } else if (alertType.equals("IRCODE")) {
            tv_alert_title.setText("检查失败");
            tv_alert_content.setText(message);
            tv_cancel.setText("取消");
            tv_sure.setText("确定");
        }

        llNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();

                // Networking method "9" starts the BLE download page through the parent device,
                // and every other method posts the server match request. getNetworking_method must
                // not return null here, or equals throws inside the click handler.
                if (alertType.equals("IRCODE")) {
                    if (houseDeviceTypeListBean.getNetworking_method().equals("9")) {
                        intentToDownloadCode();
                    } else {
                        downloadCodeLibrary();
                    }
                }
            }
        });
        alertDialog.show();
    }

    /**
     * Turns a failed check into feedback. Code 8104 parses the data as CheckIRBean, stores its
     * kfid and shows the re-download alert; code 8103 shows noIDAlert with the server message or a
     * default; other codes toast the message or a default. A transport OkHttpException toasts its
     * message, and any other object gets the default toast.
     */
    private void handleIRCheckFailed(Object reasonObj) {
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult info = (HttpStrResult) reasonObj;
            String result_message = info.getResult_message();
            String result_code = info.getResult_code();

            if (result_code.equals("8104")) {
                //检查不通过
                try {
                    Gson loadingGSON = new Gson();
                    // The data's string form must be CheckIRBean JSON. Any parse error lands in
                    // the catch block and shows the model-parameter toast, so no kfid is stored
                    // and no alert appears.
                    CheckIRBean checkIRBean = loadingGSON.fromJson(info.getData().toString(), CheckIRBean.class);
                    if (checkIRBean != null) {
                        mNewKfid = checkIRBean.getKfid();
                        handleAlert("IRCODE", result_message);
                    } else {
                        ByLog.e(TAG, "mNewKfid is null");
                        MyToastUtils.showCustomToast("请检查户型中型号参数", 3, 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToastUtils.showCustomToast("请检查户型中型号参数", 3, 1);
                }
            } else if (result_code.equals("8103")) {
                if (result_message != null) {
                    noIDAlert(this, result_message);
                } else {
                    noIDAlert(this, "请检查户型中型号参数");
                }
            } else {
                // An empty or missing server message falls back to the generic integrity-failure
                // text, so the toast is never blank.
                if (result_message == null || TextUtils.isEmpty(result_message)) {
                    MyToastUtils.showToast("红外设备完整性检查失败");
                } else {
                    MyToastUtils.showToast(result_message);
                }
            }
        } else if (reasonObj instanceof OkHttpException) {
            OkHttpException bean = (OkHttpException) reasonObj;
            MyToastUtils.showToast(bean.getMsg());
        } else {
            MyToastUtils.showToast("红外设备完整性检查失败");
        }
    }

    /**
     * Order matters: the views are bound before initEvent attaches listeners to them, and initData
     * loads the device bean before the action bar title reads its device name.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_by_remote_tv_info);
        ButterKnife.bind(this);

        initData();
        setActionBar(true, true, houseDeviceTypeListBean.getDevice_name() + "信息");

        initEvent();
    }

    /**
     * The current-info item is made visible only when the constit bean exists and its plug house
     * type device id is non-empty. In every other case the item keeps whatever visibility the menu
     * resource gives it.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smart_by_remote_info, menu);

        if (mRemoteConstitBean != null) {
            String plug_house_type_device_id = mRemoteConstitBean.getExtra_data().getPlug_house_type_device_id();
            if (plug_house_type_device_id == null || TextUtils.isEmpty(plug_house_type_device_id)) {
                return super.onCreateOptionsMenu(menu);
            }

            menu.findItem(R.id.action_current_info).setVisible(true);
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each of the four handled items first requires isOnline() == 1, and an offline device gets
     * the same toast every time; all items, handled or not, then fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_current_info:
                if (houseDeviceTypeListBean.isOnline() == 1) {
                    requestCommonProp();
                } else {
                    MyToastUtils.showToast("设备离线，不支持该操作");
                }
                break;
            case R.id.action_reselect:
                if (houseDeviceTypeListBean.isOnline() == 1) {
                    intentToReselect();
                } else {
                    MyToastUtils.showToast("设备离线，不支持该操作");
                }
                break;
            case R.id.action_type_info:
                if (houseDeviceTypeListBean.isOnline() == 1) {
                    getIRCodeInfo();
                } else {
                    MyToastUtils.showToast("设备离线，不支持该操作");
                }
                break;
            case R.id.check_ircode:
                if (houseDeviceTypeListBean.isOnline() == 1) {
                    checkIRCode();
                } else {
                    MyToastUtils.showToast("设备离线，不支持该操作");
                }
                break;
            default: break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens the matching add page with the current device bean, so the remote can be set up again
     * from scratch.
     */
    private void intentToReselect() {
        Intent intent;
        // 联网方式 9 和 17 进入蓝牙遥控添加页
        if (!houseDeviceTypeListBean.getNetworking_method().equals("9") && !houseDeviceTypeListBean.getNetworking_method().equals("17")) {
            intent = new Intent(this, AddByRemoteActivity.class);
        } else {
            intent = new Intent(this, AddByBleRemoteActivity.class);
        }

        intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        startActivity(intent);
    }

    /**
     * Looks up the parent device in BYSmartDeploy.gHDTLMap by parent id. It needs the parent to
     * exist, be online and have a non-empty real id, and then opens the BLE download page with
     * this device, the parent's real id and mNewKfid. Each failed condition sets exactly one error
     * message, which is shown as a toast at the end.
     */
    private void intentToDownloadCode() {
        String errorMsg = "";
        String parentId = houseDeviceTypeListBean.getParent_id();
        if (parentId != null && BYSmartDeploy.gHDTLMap.containsKey(parentId)) {
            if (BYSmartDeploy.gHDTLMap.get(parentId).isOnline() == 1) {
                String parentDid = BYSmartDeploy.gHDTLMap.get(parentId).getReal_id();
                if (parentDid != null && !TextUtils.isEmpty(parentDid)) {
                    Intent intent = new Intent(this, NewByBleRemoteActivity.class);
                    intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
                    intent.putExtra("parentRealDid", parentDid);
                    intent.putExtra("kfid", mNewKfid);
                    startActivity(intent);
                } else {
                    errorMsg = "未找到父设备RealDid！";
                }
            } else {
                errorMsg = "父设备不在线！";
            }
        } else {
            errorMsg = "未找到父设备！";
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            MyToastUtils.showCustomToast(errorMsg, 3, 1);
        }
    }

    /**
     * Expects the launching intent to carry the "HouseDeviceBean" extra; without extras, getExtras
     * returns null and the next line throws, because nothing here checks for it.
     */
    private void initData() {
        //获取传递过来的设备信息
        Bundle bundle = getIntent().getExtras();
        houseDeviceTypeListBean = bundle.getParcelable("HouseDeviceBean");
        project_id = spf.getInt("ProjectId", 0);

        String constit = houseDeviceTypeListBean.getConstit();
        ByLog.d(TAG, "initData constit:" + constit);
        // An empty or null constit leaves mRemoteConstitBean null, which the IR info, download and
        // menu code all check before use.
        if (constit != null && !TextUtils.isEmpty(constit)) {
            Gson gson = new Gson();
            mRemoteConstitBean = gson.fromJson(constit, ByRemoteConstitBean.class);
        }

        // The list is created empty so that clicks made before getDeviceProp returns iterate over
        // nothing instead of a null list.
        mInfoBeanList = new ArrayList<>();
    }

    /**
     * Maps each control to a server action name: power on and off, mute, volume on up and down,
     * and channel on right and left. The centre key opens the channel-number dialog instead of
     * sending a fixed action.
     */
    private void initEvent() {
        mBtnOpenTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mBtnOpenTv onClick");
                updateData("TurnOn");
            }
        });

        mBtnCloseTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mBtnOpenTv onClick");
                updateData("TurnOff");
            }
        });

        mBtnMuteOn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mBtnMuteOn onClick");
                updateData("MuteOn");
            }
        });

        mControlDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mControlDown onClick");
                updateData("VolumeDown");
            }
        });

        mControlUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mControlUp onClick");
                updateData("VolumeUp");
            }
        });

        mControlCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mControlCenter onClick");
                showChannelInputPopup();
            }
        });

        mControlRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mControlRight onClick");
                updateData("ChannelUp");
            }
        });

        mControlLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mControlLeft onClick");
                updateData("ChannelDown");
            }
        });
    }

    /**
     * Scans the loaded list for the first entry whose action equals the given name and copies its
     * action and aiid into a fresh bean. For example, "VolumeUp" matching an entry with aiid 7
     * sends aiid 7. With no match, the action stays null and nothing is sent. Any exception in the
     * scan, such as an entry with a null action, is caught and printed, so the click has no
     * effect.
     */
    private void updateData(String name) {
        try {
            ByIrTvDetailBean.DataBean dataBean = new ByIrTvDetailBean.DataBean();
            for (ByIrTvDetailBean.DataBean bean : mInfoBeanList) {
                if (bean.getAction().equals(name)) {
                    dataBean.setAction(bean.getAction());
                    dataBean.setAiid(bean.getAiid());
                    break;
                }
            }

            if (dataBean.getAction() != null) {
                ByLog.d(TAG, "dataBean action:" + dataBean.getAction() + ", aiid:" + dataBean.getAiid());
                setTvAction(dataBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends one TV action. The action itself is identified only by aiid, and the action text is
     * forwarded as "channel_number" only for the channel-number aiid.
     */
    private void setTvAction(ByIrTvDetailBean.DataBean dataBean) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("device_id", Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));
        paramsMap.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        paramsMap.put("aiid", dataBean.getAiid());

        ByLog.v(TAG, "setTvAction dataBean action:" + dataBean.getAction());
        // The channel dialog puts the typed number into the action field. For example, with input
        // "12" and aiid equal to mChannelNumberAiid, the body carries channel_number "12", while
        // an ordinary button such as "MuteOn" sends an empty channel_number.
        paramsMap.put("channel_number", dataBean.getAiid() == mChannelNumberAiid ? dataBean.getAction() : "");
        String jsonStr = new Gson().toJson(paramsMap);

        ProgressUtil.showProgressDialog(this, "发送中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/optservice/api/v1/irdevice/tv/action",jsonStr), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "setTvAction onSuccess");
                ProgressUtil.dismissProgressDialog();

            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "setTvAction onFailure");
                ProgressUtil.dismissProgressDialog();

                handleFailureEvent("控制电视失败", reasonObj);
            }
        }, HttpStrResult.class));
    }

    /**
     * Loads the TV's action list by device type and house device id. It is called from onStart, so
     * the list is refreshed every time the screen becomes visible again.
     */
    private void getDeviceProp() {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id", project_id);
        paramsMap.put("device_type", houseDeviceTypeListBean.getType_def());
        paramsMap.put("device_id", Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));
        String jsonStr = new Gson().toJson(paramsMap);

        ProgressUtil.showProgressDialog(this, "加载中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/optservice/api/v1/irdevice/tv/detail", jsonStr), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getDeviceProp onSuccess");

                ByIrTvDetailBean data = (ByIrTvDetailBean) responseObj;
                mChannelNumberAiid = 0;
                if (data.getData() != null) {
                    // The server list replaces the local one, and the scan takes the first
                    // "SetChannelNumber" entry's aiid. A null data field instead clears the old
                    // list, so after that the buttons send nothing.
                    mInfoBeanList = data.getData();
                    for (ByIrTvDetailBean.DataBean bean : mInfoBeanList) {
                        if (bean.getAction().equals("SetChannelNumber")) {
                            mChannelNumberAiid = bean.getAiid();
                            break;
                        }
                    }
                } else {
                    mInfoBeanList.clear();
                }

                ProgressUtil.dismissProgressDialog();
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getDeviceProp onFailure");
                ProgressUtil.dismissProgressDialog();

                handleFailureEvent("获取电视信息失败", reasonObj);
            }
        }, ByIrTvDetailBean.class));
    }

    /**
     * Reloading here rather than in onCreate also refreshes the actions after returning from the
     * reselect or download pages.
     */
    @Override
    protected void onStart() {
        super.onStart();

        getDeviceProp();
    }

    /**
     * Shows a non-cancelable dialog for typing a channel number and sends it through setTvAction
     * with mChannelNumberAiid; the input is not checked, so an empty entry sends that aiid with an
     * empty channel_number.
     */
    private void showChannelInputPopup() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(ByRemoteTvInfoActivity.this);
        View view = getLayoutInflater().inflate(R.layout.alert_channel_input, null);
        builder.setView(view);
        builder.setCancelable(false);
        final AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        Button llNo = (Button) view.findViewById(R.id.llNo);
        Button llSure = (Button) view.findViewById(R.id.llSure);
        llNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
            }
        });
        llSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The EditText is looked up at click time from the shown dialog, and its text is
                // read before the dialog is cancelled.
                EditText editText = (EditText) alertDialog.findViewById(R.id.et_channel_no);
                String channelNo = editText.getText().toString();
                ByLog.v(TAG, "showChannelInputPopup channelNumber:" + channelNo);
                if (alertDialog.isShowing()) {
                    alertDialog.cancel();
                }

                ByIrTvDetailBean.DataBean dataBean = new ByIrTvDetailBean.DataBean();
                dataBean.setAction(channelNo);
                dataBean.setAiid(mChannelNumberAiid);
                setTvAction(dataBean);
            }
        });

        alertDialog.show();
        // The window background is made fully transparent, and the width is set to the screen
        // width less dip2px of 60 with content height, so the layout's own shape and margins show.
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alertDialog.getWindow().setLayout(ScreenUtils.getScreenWidth() - DensityUtil.dip2px(this, 60.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Requests the device's property list with side "app". The selection index is reset before
     * posting, so a failed request cannot leave a stale index from an earlier popup.
     */
    private void requestCommonProp() {
        ByLog.d(TAG, "requestCommonProp");
        ProgressUtil.showProgressDialog(this, "获取中");

        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("device_id", Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));
        params.put("side", "app");
        String jsonStr = new Gson().toJson(params);

        mSelectedPosition = -1;
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/optservice/device/control/getprop/v3", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "requestCommonProp onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        getCommonPropSuccess(responseObj);
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "requestCommonProp onFailure");
                        ProgressUtil.dismissProgressDialog();

                        handleFailureEvent("获取电流配置失败", reasonObj);
                    }
                }, DeviceCommonPropBean.class));
    }

    /**
     * Chooses the current property and builds the popup rows. It takes the first property with
     * ui_type 1, a value list that is non-empty and not "[]", value type "int", and prop
     * "detecting-current"; if none matches, it shows a toast and no popup.
     */
    private void getCommonPropSuccess(Object responseObj) {
        ByLog.d(TAG, "getCommonPropSuccess");

        try {
            mCurrentPropBean = null;

            DeviceCommonPropBean deviceCommonPropBean = (DeviceCommonPropBean) responseObj;
            if (deviceCommonPropBean == null) {
                return;
            }

            DeviceCommonPropBean.DataBean data = deviceCommonPropBean.getData();
            if (data == null) {
                return;
            }

            List<DeviceCommonPropBean.DataBean.PropListBean> propList = data.getProp_list();
            if (propList != null && propList.size() > 0) {
                for (DeviceCommonPropBean.DataBean.PropListBean bean : propList) {
                    if (bean.getUi_type() == 1
                            && (bean.getValue_list() != null && !TextUtils.isEmpty(bean.getValue_list()) && !bean.getValue_list().equals("[]"))
                            && (bean.getValue_type() != null && bean.getValue_type().equals("int"))
                            && bean.getProp().equals("detecting-current")) {
                        mCurrentPropBean = bean;
                        break;
                    }
                }
            }

            if (mCurrentPropBean == null) {
                MyToastUtils.showCustomToast("未找到电流属性配置", 3, 1);
            } else {
                Gson gson = new Gson();

                // value_list is a JSON array string and each element is parsed as a
                // CommonPropBean. A value list that is not a JSON array throws, and the catch
                // block reports a data error.
                JsonArray valueListJson = gson.fromJson(mCurrentPropBean.getValue_list(), JsonArray.class);
                int outerCount = valueListJson.size();

                // Values are round-tripped through JSON into Integer so that numeric forms such as
                // 10.0 compare equal to 10; a fractional value such as 10.5 throws and ends in the
                // data-error toast.
                String currValueStr = gson.toJson(mCurrentPropBean.getCurr_value());
                Integer intCurValue = gson.fromJson(currValueStr, Integer.class);
                ByLog.d(TAG, "getCommonPropSuccess inCurValue:" + intCurValue);

                List<DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean> tempList = new ArrayList<>();
                for (int idxOuter = 0; idxOuter < outerCount; idxOuter++) {
                    DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean tempCommonPropBean = gson.fromJson(valueListJson.get(idxOuter),
                            DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean.class);
                    String jsonStr = gson.toJson(tempCommonPropBean.getValue());
                    Integer intValue = gson.fromJson(jsonStr, Integer.class);
                    // The loop has no break, so if several rows equal the current value, the last
                    // one wins. For example, values [5, 10, 10] with current 10 give
                    // mSelectedPosition 2, and a null current value leaves it at -1.
                    if (intValue.equals(intCurValue)) {
                        ByLog.d(TAG, "getCommonPropSuccess match index:" + idxOuter);
                        mSelectedPosition = idxOuter;
                    }

                    tempList.add(tempCommonPropBean);
                }

                showCurrentPopup(tempList);
            }
        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showCustomToast("数据异常，请检查当前值类型", 3, 1);
        }
    }

    /**
     * Shows the candidate values with mSelectedPosition preselected. A tap dismisses the popup,
     * converts that row's value to Integer and sends it through setProp; a conversion failure only
     * shows a toast.
     */
    private void showCurrentPopup(List<DeviceCommonPropBean.DataBean.PropListBean.CommonPropBean> propValueList) {
        ConfigPlugCurrentPopup popup = new ConfigPlugCurrentPopup(this);
        popup.setData(propValueList, mSelectedPosition);

        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popup.dismiss();

                try {
                    Gson gson = new Gson();
                    Integer intCurValue = gson.fromJson(gson.toJson(propValueList.get(position).getValue()), Integer.class);
                    ByLog.d(TAG, "showCurrentPopup to change to inCurValue:" + intCurValue);
                    setProp(intCurValue);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToastUtils.showToast("数据解析失败");
                }
            }
        });

        popup.showPopupWindow();
    }

    /**
     * Uses mCurrentPropBean's prop id, so it must only follow a getCommonPropSuccess call that
     * found the property, as the popup flow ensures.
     */
    private void setProp(int currValue) {
        ProgressUtil.showProgressDialog(this, "设置中");

        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("project_id", project_id);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        paramsMap.put("device_id", Integer.parseInt(houseDeviceTypeListBean.getHousedevice_id()));
        paramsMap.put("prop_id", mCurrentPropBean.getProp_id());

        paramsMap.put("curr_value", currValue);
        String jsonStr = new Gson().toJson(paramsMap);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://service.example/optservice/device/control/setprop", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "onDeviceCommonPropChanged float onSuccess");
                        ProgressUtil.dismissProgressDialog();

                        MyToastUtils.showSuccessToast("设置成功");
                    }

                    @Override
                    public void onFailure(Object reasonObj) {
                        ProgressUtil.dismissProgressDialog();

                        handleFailureEvent("设置失败", reasonObj);
                    }
                }, HttpStrResult.class));
    }

    /**
     * Joins category, brand and model names on separate lines; a missing name appears as the text
     * "null" because of string concatenation. The dialog can be closed by its button or by
     * cancelling.
     */
    private void showIRCodeInfoPopup(ByIRCodeInfoBean.DataBean data) {
        String message = "设备品类："+ data.getIr_type_name() + "\n设备品牌：" + data.getIr_brand_name()
                + "\n设备型号：" + data.getIr_model_name();
        new MaterialDialog.Builder(this).title("设备信息").content(message)
                .positiveText("关闭")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true).show();
    }
}
