/*
 * Lets the user pick a brand and a model (kfid) for an infrared remote's code library and passes
 * the result to ConfirmIrCodeActivity. The starting type, brand and model come from the device
 * info in the intent. onCreate loads that device and its global house-device entry, fills the
 * three text views and wires the brand and model rows. Network work runs through MyHandler: a
 * click posts a GET_* message, and the request callbacks post a SUCCESS or FAIL message back,
 * which onHandleMessage dispatches on the main thread. Choices are kept as indices into mBrandList
 * and mModelList, where -1 falls back to the stored device values; mModelAction tells the
 * model-list reply what to do with the fetched list.
 */
package com.by.smart.appkit.privated;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.ByRemoteModeListBean;
import com.by.smart.appkit.bean.IrBrandListBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.RoomIrInfoBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.CommonSelectOnePopup;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Function: 选择红外遥控器码库码库类别
 */
public class SelectIrCodeActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "SelectIrCodeActivity";

    /**
     * Message codes for baseHandler: senders put ordinal() in Message.what and onHandleMessage
     * maps it back with values()[what], so both sides stay in step as long as they both go through
     * ordinal(); MAX is never sent by the code here.
     */
    private enum handler_key {
        GET_IR_BRAND_LIST,
        GET_IR_BRAND_LIST_SUCCESS,
        GET_IR_BRAND_LIST_FAIL,
        GET_MODEL_LIST,
        GET_MODEL_LIST_SUCCESS,
        GET_MODEL_LIST_FAIL,
        MAX
    }

    /**
     * Tells getModelListSuccess why the list was fetched: USER_ACTION opens the model picker,
     * BRAND_CHANGED auto-selects the first model, and MAX (the resting value) looks up the stored
     * kfid in the list.
     */
    private enum model_action {
        USER_ACTION,
        BRAND_CHANGED,
        MAX
    }

    /**
     * Keeps the activity only through a weak reference, so pending network replies don't keep a
     * finished activity alive; replies that arrive after it has been collected are dropped in
     * handleMessage.
     */
    private MyHandler baseHandler = new MyHandler(this);

    @BindView(R.id.tv_ir_type)
    TextView mTvType;
    @BindView(R.id.rl_brand)
    RelativeLayout mRlBrand;
    @BindView(R.id.tv_ir_brand)
    TextView mTvBrand;
    @BindView(R.id.rl_kfid)
    RelativeLayout mRlKfid;
    @BindView(R.id.tv_ir_kifd)
    TextView mTvKfid;

    private List<IrBrandListBean.DataBean.BrandListBean> mBrandList;
    private List<ByRemoteModeListBean.DataBean.ModelListBean> mModelList;
    private Gson mGson;
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    private RoomIrInfoBean.DataBean.DeviceListBean mDeviceIrInfo;    // 设备详情
    /**
     * -1 means nothing picked in this screen yet, or no model picked since the brand changed.
     * Lookups then fall back to the brand and model stored in mDeviceIrInfo.
     */
    private int mSelectedBrandIndex;
    /**
     * Index into mModelList, or -1 when no model is chosen; it is reset to -1 whenever a different
     * brand is picked, so an index into the old brand's list is never reused.
     */
    private int mSelectedModelIndex;
    /**
     * True after the user picks a brand that differs from the current selection; while it is set,
     * the model row refetches the list and the model picker does not preselect the stored kfid.
     */
    private boolean mIsBrandChanged;
    /**
     * Set just before each GET_MODEL_LIST message is posted, and reset to MAX once a success reply
     * has been processed.
     */
    private model_action mModelAction = model_action.MAX;

    private static class MyHandler extends Handler {
        private WeakReference<SelectIrCodeActivity> mActivity;

        public MyHandler(SelectIrCodeActivity activity) {
            mActivity = new WeakReference<SelectIrCodeActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SelectIrCodeActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    private void onHandleMessage(Message msg) {
        // Turns Message.what back into a constant; a value outside the enum's range would throw
        // ArrayIndexOutOfBoundsException.
        handler_key key = handler_key.values()[msg.what];
        switch (key) {
            case GET_IR_BRAND_LIST:
                getIrBrandList();
                break;
            case GET_IR_BRAND_LIST_SUCCESS:
                getBrandListSuccess(msg.obj);
                break;
            case GET_IR_BRAND_LIST_FAIL:
                getBrandListFail(msg.obj);
                break;
            case GET_MODEL_LIST:
                getModelList();
                break;
            case GET_MODEL_LIST_SUCCESS:
                getModelListSuccess(msg.obj);
                break;
            case GET_MODEL_LIST_FAIL:
                getModelListFail(msg.obj);
            default:
                break;
        }
    }

    /**
     * Posts the stored device's type id to the brand-list endpoint while a progress dialog is
     * shown. The reply is parsed as IrBrandListBean and reposted to baseHandler, so the success or
     * fail handler runs on the main thread and dismisses the dialog there.
     */
    private void getIrBrandList() {
        ByLog.d(TAG, "getIrBrandList");
        Map<String, Object> params = new HashMap<>();
        params.put("type_id", mDeviceIrInfo.getIr_type().getType_id());

        String jsonParams = mGson.toJson(params);
        ProgressUtil.showProgressDialog(SelectIrCodeActivity.this, "获取中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/irdevice/brandlist",
                jsonParams), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getIrBrandList onFailure");
                Message msg = new Message();
                msg.what = handler_key.GET_IR_BRAND_LIST_FAIL.ordinal();
                msg.obj = reasonObj;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getIrBrandList onSuccess");
                Message msg = new Message();
                msg.what = handler_key.GET_IR_BRAND_LIST_SUCCESS.ordinal();
                msg.obj = responseObj;
                baseHandler.sendMessage(msg);
            }
        }, IrBrandListBean.class));
    }


    /**
     * A non-empty result replaces mBrandList and opens the picker at once, so the first click on
     * the brand row goes straight from fetch to selection. An empty or missing list empties the
     * cache, so the next click fetches again. Exceptions such as a failed cast are caught and only
     * printed.
     */
    private void getBrandListSuccess(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        try {
            ByLog.d(TAG, "getBrandListSuccess");
            IrBrandListBean irBrandListBean = (IrBrandListBean)responseObj;
            if (irBrandListBean == null || irBrandListBean.getData() == null || irBrandListBean.getData().getBrand_list() == null) {
                mBrandList.clear();
                MyToastUtils.showToast("获取品牌为空");
            } else {
                mBrandList = irBrandListBean.getData().getBrand_list();
                showSelectBrandPopup();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getBrandListFail(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取品牌列表失败", responseObj);
    }


    /**
     * The brand id is the one picked on this screen, or the stored device brand while
     * mSelectedBrandIndex is -1; for example, before any brand pick this fetches the models of the
     * device's current brand.
     */
    private void getModelList() {
        ByLog.d(TAG, "getModeList");
        Map<String, Object> params = new HashMap<>();
        params.put("type_id", mDeviceIrInfo.getIr_type().getType_id());
        params.put("brand_id", mSelectedBrandIndex < 0 ? mDeviceIrInfo.getIr_brand().getBrand_id() : mBrandList.get(mSelectedBrandIndex).getId());
        params.put("housetype_device_id", mDeviceIrInfo.getHousetype_device_id());

        String jsonParams = mGson.toJson(params);
        ProgressUtil.showProgressDialog(SelectIrCodeActivity.this, "获取中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.example/smartservice/mobile/irdevice/modellist",
                jsonParams), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getModelList onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_MODEL_LIST_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getModelList onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_MODEL_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, ByRemoteModeListBean.class));
    }


    /**
     * Handles the model-list reply according to mModelAction, after dismissing the progress
     * dialog; an empty reply clears the cache and shows a toast, whatever the action.
     */
    private void getModelListSuccess(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        try {
            ByLog.d(TAG, "getModelListSuccess mModelAction:" + mModelAction);
            ByRemoteModeListBean byRemoteModeListBean = (ByRemoteModeListBean)responseObj;
            if (byRemoteModeListBean == null || byRemoteModeListBean.getData() == null || byRemoteModeListBean.getData().getModel_list() == null) {
                mModelList.clear();
                MyToastUtils.showToast("获取型号为空");
            } else {
                mModelList = byRemoteModeListBean.getData().getModel_list();
                if (mModelAction == model_action.USER_ACTION) {
                    showSelectModelPopup();
                } else if (mModelAction == model_action.BRAND_CHANGED) {
                    // After a brand change, the first model becomes the choice, so confirming
                    // without opening the model picker sends that model's kfid instead of the old
                    // brand's kfid.
                    mTvKfid.setText(mModelList.get(0).getKfid());
                    mSelectedModelIndex = 0;
                } else {
                    // When no action was recorded, this finds the stored kfid's position in the
                    // list; for example, a match at entry 3 sets the index to 3, and no match
                    // leaves the index unchanged.
                    for (int i=0; i<mModelList.size(); i++) {
                        ByRemoteModeListBean.DataBean.ModelListBean modelList = mModelList.get(i);
                        if (mDeviceIrInfo.getIr_model().getIr_model_kfid().equals(modelList.getKfid())) {
                            mSelectedModelIndex = i;
                            break;
                        }
                    }
                    ByLog.d(TAG, "getModelListSuccess first time mSelectedModelIndex:" + mSelectedModelIndex);
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        // Cleared so that the next fetch has to set its own reason.
        mModelAction = model_action.MAX;
    }

    private void getModelListFail(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取型号列表失败", responseObj);
    }

    /**
     * Finds the house-device entry in BYSmartDeploy.gHDTLMap under the intent's
     * housetype_device_id as a string; a missing extra gives the key "0". If no entry is found, it
     * shows a toast and returns with the other fields unset, and onCreate then finishes. The
     * device info is read from the "irDeviceInfo" bundle; a missing bundle throws, which
     * onCreate's catch turns into finish().
     */
    private void initData() {
        ByLog.d(TAG, "initData");
        String hTDidStr = Integer.toString(getIntent().getIntExtra("housetype_device_id", 0));
        //通过hTDidStr在全局map中查询相关HouseDeviceBean;
        if (BYSmartDeploy.gHDTLMap.containsKey(hTDidStr)) {
            houseDeviceTypeListBean = BYSmartDeploy.gHDTLMap.get(hTDidStr);
        }
        if (houseDeviceTypeListBean == null) {
            ByLog.d(TAG, "initData invalid hTDidStr");
            MyToastUtils.showToast("未找到相关红外设备");
            return;
        }

        mGson = new Gson();
        //获得当前数据库中存储的相应设备的码库类别;
        Bundle bundle = getIntent().getBundleExtra("irDeviceInfo");
        mDeviceIrInfo = (RoomIrInfoBean.DataBean.DeviceListBean) bundle.getSerializable("irDeviceInfo");
        mModelList = new ArrayList<>();
        mBrandList = new ArrayList<>();
        // Both indices start at -1, so every lookup uses the stored device values until the user
        // picks something.
        mSelectedBrandIndex = -1;
        mSelectedModelIndex = -1;
        mIsBrandChanged = false;
    }

    private void initEvent() {
        ByLog.d(TAG, "initEvent");
        mRlBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The brand list is fetched only on the first click; later clicks show the cached
                // list.
                if (mBrandList.size() == 0) {
                    baseHandler.sendEmptyMessage(handler_key.GET_IR_BRAND_LIST.ordinal());
                } else {
                    showSelectBrandPopup();
                }
            }
        });
        mRlKfid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mIsBrandChanged stays true until the same brand is picked again, so every
                // model-row click after a brand change refetches the list before the picker opens.
                if (mModelList.size() == 0) {
                    mModelAction = model_action.USER_ACTION;
                    baseHandler.sendEmptyMessage(handler_key.GET_MODEL_LIST.ordinal());
                } else if (mIsBrandChanged) {
                    mModelAction = model_action.USER_ACTION;
                    baseHandler.sendEmptyMessage(handler_key.GET_MODEL_LIST.ordinal());
                } else {
                    showSelectModelPopup();
                }
            }
        });
    }

    /**
     * Shows the type, brand and kfid stored on the device; this relies on initData having set
     * mDeviceIrInfo.
     */
    private void initView() {
        ByLog.d(TAG, "initView");
        mTvType.setText(mDeviceIrInfo.getIr_type().getType_name());
        mTvBrand.setText(mDeviceIrInfo.getIr_brand().getBrand_name());
        mTvKfid.setText(mDeviceIrInfo.getIr_model().getIr_model_kfid());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_ir_code);
        ButterKnife.bind(this);
        setActionBar(true, true, "选择码库类别");

        // If the house device is not found or parsing throws, the activity finishes before
        // initView and initEvent run, so no listeners are attached.
        try {
            initData();
            if (houseDeviceTypeListBean == null) {
                finish();
                return;
            }
        }catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showToast("数据解析错误！");
            finish();
            return;
        }

        initView();
        initEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.ble_select, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ByLog.d(TAG, "onOptionsItemSelected getItemId():" + item.getItemId());
        switch (item.getItemId()) {
            case R.id.choose_next:
                intentToChangeIrCode();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * The type always comes from the stored device; the brand and kfid come from the picked
     * indices, or from the stored values when an index is -1. For example, after switching to
     * brand 2 but before the BRAND_CHANGED reply arrives, brand_id is mBrandList[2]'s id while
     * kfid is still the stored one.
     */
    private void intentToChangeIrCode() {
        Intent intent = new Intent(SelectIrCodeActivity.this, ConfirmIrCodeActivity.class);
        intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        intent.putExtra("type_id", mDeviceIrInfo.getIr_type().getType_id());
        intent.putExtra("brand_id", mSelectedBrandIndex < 0 ? mDeviceIrInfo.getIr_brand().getBrand_id() : mBrandList.get(mSelectedBrandIndex).getId());
        String kfid = mSelectedModelIndex < 0 ? mDeviceIrInfo.getIr_model().getIr_model_kfid() : mModelList.get(mSelectedModelIndex).getKfid();
        ByLog.d(TAG, "intentToChangeIrCode mSelectedModelIndex:" + mSelectedModelIndex + ", kfid:" + kfid);
        intent.putExtra("model_kfid", kfid);
        startActivity(intent);
    }

    /**
     * Preselects the current choice; with none, it preselects the row whose id equals the stored
     * brand id, and stays at -1 when no row matches.
     */
    private void showSelectBrandPopup() {
        ByLog.d(TAG, "showSelectBrandPopup");
        final CommonSelectOnePopup popup = new CommonSelectOnePopup(SelectIrCodeActivity.this, "品牌");
        List<String> content = new ArrayList<>();
        int selectedIndex = mSelectedBrandIndex < 0 ? -1 : mSelectedBrandIndex;
        for(int i = 0;i < mBrandList.size(); i++){
            IrBrandListBean.DataBean.BrandListBean brandListBean = mBrandList.get(i);
            content.add(brandListBean.getBrand());
            if (selectedIndex < 0 && mDeviceIrInfo.getIr_brand().getBrand_id() == brandListBean.getId()) {
                selectedIndex = i;
            }
        }
        popup.setData(content, selectedIndex);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ByLog.d(TAG, "showSelectBrandPopup onItemClick position:" + position);
                popup.dismiss();
                if (position >= 0 && position < mBrandList.size()) {
                    // On the first pick mSelectedBrandIndex is -1, so any position counts as a
                    // change, even the device's current brand. A change marks the model as
                    // invalid, clears its index and fetches the new brand's models with
                    // BRAND_CHANGED.
                    if (mSelectedBrandIndex != position) {
                        mTvKfid.setText("请重新选择，品牌已更换");
                        mIsBrandChanged = true;
                        mSelectedModelIndex = -1;
                    } else {
                        mIsBrandChanged = false;
                    }
                    mSelectedBrandIndex = position;
                    mTvBrand.setText(mBrandList.get(position).getBrand());
                    if (mIsBrandChanged) {
                        mModelAction = model_action.BRAND_CHANGED;
                        baseHandler.sendEmptyMessage(handler_key.GET_MODEL_LIST.ordinal());
                    }
                }
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Preselects the chosen model while the brand is unchanged, otherwise the stored kfid's row;
     * after a brand change nothing is preselected, even though BRAND_CHANGED has set the index to
     * 0.
     */
    private void showSelectModelPopup() {
        final CommonSelectOnePopup popup = new CommonSelectOnePopup(SelectIrCodeActivity.this, "型号");
        List<String> content = new ArrayList<>();
        int selectedIndex = (mSelectedModelIndex < 0 || mIsBrandChanged) ? -1 : mSelectedModelIndex;
        for(int i = 0;i < mModelList.size(); i++){
            ByRemoteModeListBean.DataBean.ModelListBean modelListBean = mModelList.get(i);
            content.add(modelListBean.getKfid());
            if (selectedIndex < 0 && !mIsBrandChanged) {
                if (mDeviceIrInfo.getIr_model().getIr_model_kfid().equals(modelListBean.getKfid())) {
                    selectedIndex = i;
                }
            }
        }
        ByLog.d(TAG, "showSelectModelPopup mSelectedModelIndex:" + mSelectedModelIndex);

        popup.setData(content, selectedIndex);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ByLog.d(TAG, "showSelectModelPopup onItemClick position:" + position);
                popup.dismiss();
                if (position >= 0 && position < mModelList.size()) {
                    mSelectedModelIndex = position;
                    mTvKfid.setText(mModelList.get(position).getKfid());
                }
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Back navigation asks for confirmation first; the activity closes only through the dialog's
     * positive button.
     */
    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        showTipAlert();
    }

    private void showTipAlert() {
        // The dialog cannot be cancelled, so tapping outside it or pressing back does not dismiss
        // it; only its buttons do.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("未完成码库更换，需点击右上方【重新匹配】继续。是否确定退出？")
                .positiveText("确定")
                .negativeText("取消")
                .cancelable(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ByLog.d(TAG, "showTipAlert onClick");
                        finish();
                    }
                })
                .show();
    }
}
