/*
 * Shows the infrared remote keys of one house device and lets the user send a key, view the
 * device's code info, or run an integrity check. The device record arrives as a Parcelable intent
 * extra, and its constit JSON is parsed once into mRemoteConstitBean, which most requests need.
 * onCreate schedules getKeyList through MyHandler. Its reply fills mKeyList and mCurrentKFid, and
 * the 4-column grid is rebuilt from that list. Key taps post to the key-match endpoint. A check
 * that fails with code 8104 stores mNewKfid and asks for confirmation before downloadCodeLibrary
 * re-sends the code library. Network replies that touch the UI for keys go through the handler as
 * enum ordinals.
 */
package com.by.smart.appkit.info;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.AddByRemoteActivity;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.adpter.RemoteByAdapter;
import com.by.smart.appkit.bean.ByIRCodeInfoBean;
import com.by.smart.appkit.bean.ByRemoteConstitBean;
import com.by.smart.appkit.bean.ByRemoteKeyListBean;
import com.by.smart.appkit.bean.ByRemoteModeListBean;
import com.by.smart.appkit.bean.CheckIRBean;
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
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen for one infrared remote device: loads its key list from the server, shows it as buttons
 * and sends the tapped key; the menu offers reselect, code info and integrity check.
 */
public class ByRemoteInfoActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "ByRemoteInfoActivity";

    @BindView(R.id.rv_selected_type)
    RecyclerView mRecyclerView;

    /**
     * Read from shared preferences in initData and sent as project_id in every request body; 0
     * when the preference is absent.
     */
    private int project_id = 0;

    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;//详情数据

    /**
     * Key labels in server order; a label's index plus one is the key_id that sendKeyDirect sends
     * for it.
     */
    private List<String> mKeyList;

    private RemoteByAdapter mViewAdapter;

    /**
     * Built during activity construction on the main thread, so its messages are handled on the
     * main looper.
     */
    private MyHandler baseHandler = new ByRemoteInfoActivity.MyHandler(this);

    private List<ByRemoteModeListBean.DataBean.ModelListBean> mModelList;

    /**
     * mCurrentKFid comes from the key-list reply and is used for key sends; mNewKfid comes only
     * from an 8104 check reply and is used only for re-sending the code library.
     */
    private String mCurrentKFid;
    private String mNewKfid;

    /**
     * Null when the device's constit string is null or empty; getIRCodeInfo, downloadCodeLibrary,
     * sendKeyDirect and getKeyList then show a toast and send nothing.
     */
    private ByRemoteConstitBean mRemoteConstitBean;

    /**
     * Message codes for MyHandler: senders put ordinal() in msg.what and the handler maps it back
     * with values(), so both sides follow the declaration order.
     */
    public enum handler_key {
        GET_MODE_LIST,
        GET_MODE_LIST_SUCCESS,
        GET_MODE_LIST_FAIL,
        GET_KEY_LIST,
        GET_KEY_LIST_SUCCESS,
        GET_KEY_LIST_FAIL,
        IR_MATCH_KEY_SUCCESS,
        IR_MATCH_KEY_FAIL,
        IR_CHECK_CODE_FAIL,
        MAX,
    }

    /**
     * Static with a weak reference so that pending messages do not keep a finished activity alive;
     * when the activity has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ByRemoteInfoActivity> mActivity;

        private MyHandler(ByRemoteInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ByRemoteInfoActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // A what value outside the enum's range would throw ArrayIndexOutOfBoundsException
            // here, so only ordinals of handler_key may be sent to this handler.
            handler_key han_key = handler_key.values()[msg.what];
            switch (han_key) {
                case GET_KEY_LIST:
                    activity.getKeyList();
                    break;

                case GET_KEY_LIST_SUCCESS:
                    activity.updateKeysUI();
                    break;

                case GET_KEY_LIST_FAIL:
                    ProgressUtil.dismissProgressDialog();
                    activity.handleFailureEvent("获取码库失败", msg.obj);
                    break;

                // Failure paths close the progress dialog before reporting, because the request
                // that opened it will not close it.
                case IR_MATCH_KEY_FAIL:
                    ProgressUtil.dismissProgressDialog();
                    activity.handleFailureEvent("发送失败", msg.obj);
                    break;

                // No dialog to close here: checkIRCode closes its own progress dialog, and no code
                // in this class sends this message.
                case IR_CHECK_CODE_FAIL:
                    activity.handleFailureEvent("检查失败", msg.obj);
                    break;

                case IR_MATCH_KEY_SUCCESS:
                    ProgressUtil.dismissProgressDialog();
                    break;

                default:
                    break;
            }

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_by_remote_info);
        ButterKnife.bind(this);
        // initData must run first: the action bar title and every later request read
        // houseDeviceTypeListBean.
        initData();
        setActionBar(true, true, houseDeviceTypeListBean.getDevice_name() + "信息");

        initView();
        // initEvent needs the adapter that initView creates.
        initEvent();
        // The key list is requested 100 ms after creation through the handler instead of by a
        // direct call.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_KEY_LIST.ordinal(), 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smart_by_remote_info, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_reselect) {
            // All three actions need the device online (isOnline() == 1); otherwise only a toast
            // is shown.
            if (houseDeviceTypeListBean.isOnline() == 1) {
                intentToReselect();
            } else {
                MyToastUtils.showToast("设备离线，不支持该操作");
            }
        } else if (itemId == R.id.action_type_info) {
            if (houseDeviceTypeListBean.isOnline() == 1) {
                getIRCodeInfo();
            } else {
                MyToastUtils.showToast("设备离线，不支持该操作");
            }
        } else if (itemId == R.id.check_ircode) {
            if (houseDeviceTypeListBean.isOnline() == 1) {
                checkIRCode();
            } else {
                MyToastUtils.showToast("设备离线，不支持该操作");
            }
        }
        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }


    private void intentToReselect() {
        // Passes the same device record back to the add screen so that the remote can be chosen
        // again.
        Intent intent = new Intent(this, AddByRemoteActivity.class);
        intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        startActivity(intent);
    }

    private void getIRCodeInfo() {
        // type_id and brand_id come from the constit bean, so this request cannot be built without
        // it.
        if (mRemoteConstitBean == null) {
            MyToastUtils.showCustomToast("请检查户型参数配置", 3, 1);
            return;
        }
        String real_id = houseDeviceTypeListBean.getReal_id();
        // A null real id is sent as an empty string, as the other requests do.
        if (real_id == null) {
            real_id = "";
        }
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("project_id", project_id);
        mapData.put("house_id", BYSmartDeploy.gHouseId);
        // housetypedevice_id must be a decimal integer string; otherwise Integer.parseInt throws
        // NumberFormatException and no request is made.
        mapData.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        mapData.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        mapData.put("brand_id", mRemoteConstitBean.getExtra_data().getIr_brand_id());
        mapData.put("real_did", real_id);
        String json_str = new Gson().toJson(mapData);
        ProgressUtil.showProgressDialog(this, "获取中...");
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://service.smarthome.example/smartservice/mobile/irdevice/ircode/info", json_str)
                , new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "getIRCodeInfo onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("红外设备详情失败", reasonObj);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getIRCodeInfo onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        ByIRCodeInfoBean ircodeInfoBean = (ByIRCodeInfoBean) responseObj;
                        // A reply with no data closes the progress dialog and shows nothing.
                        if (ircodeInfoBean == null || ircodeInfoBean.getData() == null)
                            return;
                        ByIRCodeInfoBean.DataBean dataBean = ircodeInfoBean.getData();
                        showIRCodeInfoPopup(dataBean);
                    }
                }, ByIRCodeInfoBean.class)
        );
    }

    /**
     * Builds three lines (type, brand and model names) and shows them in a dialog that the button
     * or a back press closes.
     */
    private void showIRCodeInfoPopup(ByIRCodeInfoBean.DataBean dataBean) {
        StringBuilder sb = new StringBuilder();
        sb.append("设备品类：").append(dataBean.getIr_type_name()).append("\n");
        sb.append("设备品牌：").append(dataBean.getIr_brand_name()).append("\n");
        sb.append("设备型号：").append(dataBean.getIr_model_name());
        new MaterialDialog.Builder(this)
                .title("设备信息")
                .content(sb.toString())
                .positiveText("关闭")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true)
                .show();
    }

    /**
     * Unlike the other requests, this one does not need the constit bean; it sends only project,
     * house, device and real ids.
     */
    private void checkIRCode() {
        ProgressUtil.showProgressDialog(this, "检查中...");
        Map<String, Object> mapData = new HashMap<>();
        String real_id = houseDeviceTypeListBean.getReal_id();
        if (real_id == null)
            real_id = "";
        mapData.put("project_id", project_id);
        mapData.put("house_id", BYSmartDeploy.gHouseId);
        mapData.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        mapData.put("real_did", real_id);
        String json_str = new Gson().toJson(mapData);

        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://service.smarthome.example/smartservice/mobile/irdevice/ircode/check", json_str)
                , new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.d(TAG, "checkIRCode onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleIRCheckFailed(reasonObj);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "checkIRCode onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        // Any successful reply counts as a passed integrity check; its body is not
                        // read.
                        MyToastUtils.showCustomToast("完整性正常", 1, 1, 0);
                    }
                }, HttpStrResult.class)
        );
    }

    /**
     * Handles a failed integrity check by server result code. 8104 offers to re-send the code
     * library, 8103 shows the no-id alert, and any other code shows the server message or a
     * generic text.
     */
    private void handleIRCheckFailed(Object reasonObj) {
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult failMsg = (HttpStrResult) reasonObj;
            String resultMsg = failMsg.getResult_message();
            String resultCode = failMsg.getResult_code();
            if (resultCode.equals("8104")) {
                // 如果是8104，表示需要下发比对更新库
                try {
                    // The data's string form is parsed as JSON; a null data or a malformed string
                    // throws, and the catch below then shows the same parameter toast.
                    String di = failMsg.getData().toString();
                    CheckIRBean checkIRBean = new Gson().fromJson(di, CheckIRBean.class);
                    if (checkIRBean == null) {
                        ByLog.e(TAG, "mNewKfid is null");
                        MyToastUtils.showCustomToast("请检查户型中型号参数", 3, 1);
                        return;
                    }
                    // Stored for downloadCodeLibrary. The value is only set on this 8104 path, and
                    // it is used once the user confirms the alert.
                    mNewKfid = checkIRBean.getKfid();
                    // The alert's confirm button is what calls downloadCodeLibrary, so nothing is
                    // sent until the user agrees.
                    handleAlert("IRCODE", resultMsg);
                } catch (Exception e) {
                    e.printStackTrace();
                    MyToastUtils.showCustomToast("请检查户型中型号参数", 3, 1);
                }
            } else if (resultCode.equals("8103")) {
                if (resultMsg != null) {
                    noIDAlert(this, resultMsg);
                } else {
                    noIDAlert(this, "请检查户型中型号参数");
                }
            } else {
                if (resultMsg == null || TextUtils.isEmpty(resultMsg)) {
                    MyToastUtils.showToast("红外设备完整性检查失败");
                } else {
                    MyToastUtils.showToast(resultMsg);
                }
            }
        } else if (reasonObj instanceof OkHttpException) {
            // Transport-level failures show the exception's message instead of a server result
            // message.
            MyToastUtils.showToast(((OkHttpException) reasonObj).getMsg());
        } else {
            MyToastUtils.showToast("红外设备完整性检查失败");
        }
    }


    /**
     * Re-sends the code library using the kfid taken from an 8104 check reply. It needs both the
     * constit bean and mNewKfid; otherwise it only shows a toast.
     */
    private void downloadCodeLibrary() {
        if (mRemoteConstitBean == null) {
            MyToastUtils.showCustomToast("请检查户型参数配置", 3, 1);
            return;
        }
        if (mNewKfid == null) {
            MyToastUtils.showCustomToast("请检查户型中型号配置", 3, 1);
            return;
        }
        // The request has the same body as a key send except that it carries the kfid from the
        // check reply and the brand and real ids, and it goes to the remote-match endpoint.
        String real_id = houseDeviceTypeListBean.getReal_id();
        if (real_id == null)
            real_id = "";
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        mapData.put("brand_id", mRemoteConstitBean.getExtra_data().getIr_brand_id());
        mapData.put("kfid", mNewKfid);
        mapData.put("project_id", project_id);
        mapData.put("house_id", BYSmartDeploy.gHouseId);
        mapData.put("real_did", real_id);
        mapData.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        String json_str = new Gson().toJson(mapData);
        // Both result callbacks close this dialog before they report.
        ProgressUtil.showProgressDialog(this, "下发中");

        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://service.smarthome.example/smartservice/mobile/irdevice/irremote/match", json_str)
                , new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "downloadCodeLibrary onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("重新下发失败", reasonObj);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "downloadCodeLibrary onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MyToastUtils.showToast("重新下发成功");
                    }
                }, HttpStrResult.class)
        );

    }


    /**
     * Sends the key at the given grid position. key_id is position + 1: tapping the first button
     * (position 0) sends key_id 1, and the third sends 3.
     */
    private void sendKeyDirect(final int position) {
        if (mRemoteConstitBean == null) {
            MyToastUtils.showCustomToast("请检查户型参数配置", 3, 1);
            return;
        }
        Map<String, Object> mapData = new HashMap<>();
        mapData.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        // Before getKeyList has succeeded this is null, and Gson by default leaves null values out
        // of the JSON. After an empty key-list reply it is an empty string.
        mapData.put("kfid", mCurrentKFid);
        mapData.put("key_id", position + 1);
        mapData.put("project_id", project_id);
        mapData.put("house_id", BYSmartDeploy.gHouseId);
        mapData.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        String json_str = new Gson().toJson(mapData);
        ProgressUtil.showProgressDialog(this, "发送中");
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://service.smarthome.example/smartservice/mobile/irdevice/irkey/match", json_str)
                , new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "sendKeyDirect onFailure");
                        // Both outcomes are posted to the handler, which closes the progress
                        // dialog and, on failure, reports the reason carried in msg.obj.
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.IR_MATCH_KEY_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "sendKeyDirect onSuccess");
                        Message msg = new Message();
                        msg.what = handler_key.IR_MATCH_KEY_SUCCESS.ordinal();
                        // The position is attached but the handler only closes the dialog for this
                        // message.
                        msg.obj = position;
                        baseHandler.sendMessage(msg);
                    }
                }, ByRemoteKeyListBean.class)
        );
    }

    private void initView() {
        mViewAdapter = new RemoteByAdapter(this);
        // Keys are laid out four per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);
        // Spacing between items is a 6 dp divider in the white color resource.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.HORIZONTAL,
                DensityUtil.dip2px(getBaseContext(), 6), ContextCompat.getColor(this, R.color.white)));
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mViewAdapter);
    }

    private void initEvent() {
        mViewAdapter.setOnClickItemListener(new RemoteByAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int postion) {
                sendKeyDirect(postion);
            }

            @Override
            public void onTransferNext(int postion) {
            }
        });
    }

    private void initData() {
        // The intent must carry the device record under "HouseDeviceBean"; without extras this
        // line throws.
        houseDeviceTypeListBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        project_id = spf.getInt("ProjectId", 0);
        String consti = houseDeviceTypeListBean.getConstit();
        ByLog.d(TAG, "initData constit:" + consti);
        // The constit string is parsed only when it is non-empty; malformed JSON would make Gson
        // throw here during onCreate.
        if (consti != null && !TextUtils.isEmpty(consti)) {
            mRemoteConstitBean = new Gson().fromJson(consti, ByRemoteConstitBean.class);
        }
    }

    /**
     * Shared confirm dialog. "upgradeVersion" puts msg into the version text (msg "1.2" shows as
     * V1.2), and "IRCODE" shows msg as is. Any other type keeps the layout's default texts.
     */
    private void handleAlert(final String type, String msg) {

        //  AlertDialog 创建对话框
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final AlertDialog dialog = builder.create();
        //获取布局
        View pView = getLayoutInflater().inflate(R.layout.alert_smart_quit, null);
        //绑定到对话框上
        dialog.setView(pView);
        // Not cancelable, so the dialog closes only through one of its two buttons.
        dialog.setCancelable(false);

        LinearLayout ll_no = pView.findViewById(R.id.llNo);
        LinearLayout ll_sure = pView.findViewById(R.id.llSure);
        TextView tv_alert_title = pView.findViewById(R.id.tv_alert_title);
        TextView tv_content = pView.findViewById(R.id.tv_prompt);
        TextView tv_no = pView.findViewById(R.id.tv_no);
        TextView tv_yes = pView.findViewById(R.id.tv_yes);
        if (type.equals("upgradeVersion")) {
            tv_alert_title.setText("设备升级");
            tv_content.setText(" 发现新版本V" + msg + "， 是否现在升级？");
            tv_no.setText("取消");
            tv_yes.setText("升级");
        } else if (type.equals("IRCODE")) {
            tv_alert_title.setText("检查失败");
            tv_content.setText(msg);
            tv_no.setText("取消");
            tv_yes.setText("确定");
        }
        ll_no.setOnClickListener(v -> dialog.cancel());
        // The dialog is closed before the follow-up request starts. Only the IRCODE type triggers
        // a request; for other types confirming only closes the dialog.
        ll_sure.setOnClickListener(v -> {
            dialog.cancel();
            if (type.equals("IRCODE")) {
                downloadCodeLibrary();
            }
        });

        dialog.show();
    }

    /**
     * 获取码库列表详情
     */
    private void getKeyList() {
        if (mRemoteConstitBean == null) {
            MyToastUtils.showCustomToast("请检查户型参数配置", 3, 1);
            return;
        }
        Map<String, Object> mapData = new HashMap<>();
        String real_id = houseDeviceTypeListBean.getReal_id();
        if (real_id == null)
            real_id = "";
        mapData.put("project_id", project_id);
        mapData.put("house_id", BYSmartDeploy.gHouseId);
        mapData.put("housetype_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        mapData.put("real_did", real_id);
        String json_str = new Gson().toJson(mapData);
        // The progress dialog opened here is closed by the GET_KEY_LIST_FAIL handler, by the
        // empty-reply branch, or by updateKeysUI.
        ProgressUtil.showProgressDialog(this, "获取中");
        CommonOkHttpClient.post(
                CommonRequest.createPostRequest("https://service.smarthome.example/smartservice/mobile/irdevice/ircode/device/detail", json_str)
                , new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getKeyList onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_KEY_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getKeyList onSuccess");
                        // The list is reset and the kfid cleared before the reply is read, so an
                        // empty reply leaves no stale keys or kfid. A failed request leaves both
                        // as they were.
                        if (mKeyList == null) {
                            mKeyList = new ArrayList<>();
                        } else {
                            mKeyList.clear();
                        }
                        mCurrentKFid = "";
                        ByRemoteKeyListBean keyListBean = (ByRemoteKeyListBean) responseObj;
                        if (keyListBean == null || keyListBean.getData() == null || TextUtils.isEmpty(keyListBean.getData().getKey_list())) {
                            ProgressUtil.dismissProgressDialog();
                            MyToastUtils.showToast("数据为空");
                            return;
                        }
                        // key_list is a comma-separated string: "a,b,c" gives three entries and
                        // three grid buttons. Java's split drops trailing empty strings, so "a,b,"
                        // also gives two.
                        String[] strArray = keyListBean.getData().getKey_list().split(",");
                        for (int i = 0; i < strArray.length; i++) {
                            mKeyList.add(strArray[i]);
                        }
                        // This kfid is set only when at least one key was parsed, and every later
                        // key send uses it.
                        mCurrentKFid = keyListBean.getData().getKfid();
                        Message msg = new Message();
                        msg.what = handler_key.GET_KEY_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, ByRemoteKeyListBean.class)
        );

    }

    /**
     * Hands the key list to the adapter. For an empty list it returns early, so the progress
     * dialog stays open.
     */
    private void updateKeysUI() {
        if (mKeyList == null || mKeyList.size() == 0)
            return;
        mViewAdapter.setData(mKeyList);
        ProgressUtil.dismissProgressDialog();
    }


}
