/*
 * Lets the user step through the infrared remote models returned for one device type and brand,
 * and try each model's keys against the real device before adding it. onCreate parses the device's
 * constit JSON, builds a four-column key grid and a custom action-bar title, then posts
 * GET_MODE_LIST. Every network callback posts a handler_key message to MyHandler, which runs the
 * next step: the model list picks the current model and fetches its key list, the key list fills
 * the grid, and a tapped key sends a match request whose result is confirmed in a popup.
 * mCurrentIndex and mCurrentKFid are shared by the model list response, the type popup and the
 * "next model" action, and they must always point at the same entry of mModelList.
 */
package com.by.smart.appkit.add;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.adpter.RemoteByAdapter;
import com.by.smart.appkit.bean.ByRemoteConstitBean;
import com.by.smart.appkit.bean.ByRemoteKeyListBean;
import com.by.smart.appkit.bean.ByRemoteModeListBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import okhttp3.Request;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.ConfirmKeyPopup;
import com.by.smart.appkit.widget.SelectRemoteTypePopup;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddByRemoteActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "AddByRemoteActivity";


    /**
     * Key grid; bound by ButterKnife in onCreate, so it is null until ButterKnife.bind runs.
     */
    @BindView(R.id.rv_choose_type)
    RecyclerView mRecyclerView;
    private RemoteByAdapter mViewAdapter;
    /**
     * Arrow in the custom action-bar view that opens the model picker; assigned in
     * addChangeAction, not by ButterKnife.
     */
    private ImageView mIvRemoveArrow;
    private TextView mTvRemoteType;

    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    /**
     * Read from shared preferences in initData, falling back to 0, and sent with every key match
     * request.
     */
    private int project_id = 0;
    private ByRemoteConstitBean mRemoteConstitBean;
    /**
     * kfid of the model now shown; sent with key-list and match requests and passed to the next
     * screen.
     */
    private String mCurrentKFid;
    /**
     * Index into mModelList of the model now shown; kept in step with mCurrentKFid by
     * updateModeListUI and updateActionUI.
     */
    private int mCurrentIndex = 0;
    /**
     * Key labels of the current model, filled in place by each key-list response.
     */
    private List<String> mKeyList;
    private List<ByRemoteModeListBean.DataBean.ModelListBean> mModelList;

    /**
     * Ordinals of these constants are used as Message.what, so reordering them changes which case
     * MyHandler runs for every sender.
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

        MAX,
    }

    /**
     * Runs network results on the thread that created the activity, since the no-argument Handler
     * constructor binds to that thread's Looper.
     */
    private static class MyHandler extends Handler {
        /**
         * Weak so that queued messages do not keep a finished activity alive; a message arriving
         * after collection is dropped.
         */
        private final WeakReference<AddByRemoteActivity> mActivity;

        private MyHandler(AddByRemoteActivity activity) {
            mActivity = new WeakReference<>(activity);
        }
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddByRemoteActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            // Maps what back to a constant; every sender in this class sets what from
            // handler_key.ordinal(), so the index stays in range.
            handler_key HandleWriteState = handler_key.values()[msg.what];
            switch (HandleWriteState) {
                case GET_MODE_LIST:
                    activity.getModeList();
                    break;
                case GET_MODE_LIST_SUCCESS:
                    activity.updateModeListUI();
                    break;
                case GET_MODE_LIST_FAIL:
                    ProgressUtil.dismissProgressDialog();
                    activity.handleFailureEvent("获取型号失败", msg.obj);
                    break;

                case GET_KEY_LIST_SUCCESS:
                    activity.updateKeysUI();
                    break;
                case GET_KEY_LIST_FAIL:
                    ProgressUtil.dismissProgressDialog();
                    activity.handleFailureEvent("获取码库失败", msg.obj);
                    break;

                case IR_MATCH_KEY_SUCCESS:
                    ProgressUtil.dismissProgressDialog();
                    // obj is the Integer grid position that sendKeyDirect put in the success
                    // message, not the server response.
                    activity.checkMatchAction((Integer) msg.obj);
                    break;
                case IR_MATCH_KEY_FAIL:
                    ProgressUtil.dismissProgressDialog();
                    activity.handleFailureEvent("匹配码失败", msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
    /**
     * Created during construction, so its Looper is the one of the thread building the activity.
     */
    private MyHandler baseHandler = new MyHandler(AddByRemoteActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_by_remote);

        ButterKnife.bind(AddByRemoteActivity.this);

        setActionBar(true, true, "");

        // Order matters: initData creates mViewAdapter and addChangeAction creates mIvRemoveArrow,
        // and initEvent sets listeners on both, so it must run last.
        initData();
        addChangeAction();
        initEvent();

        // Posted through the handler instead of called directly, so the model list request starts
        // after onCreate has returned.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_MODE_LIST.ordinal(), 100);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.smart_next, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ByLog.d(TAG, "onOptionsItemSelected item.getItemId():" + item.getItemId());
        if (item.getItemId() == R.id.smart_next) {
            // Moves on only when the adapter's isOneKeyMatch reports true; otherwise the user is
            // told to make sure a button got a response.
            if (mViewAdapter.isOneKeyMatch()) {
                handleAlert();
            } else {
                noIDAlert(this, "请保证有按钮响应！");
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    private void initData()
    {
        // The caller must supply the "HouseDeviceBean" extra; its constit field holds JSON with
        // the type and brand ids used by all three requests.
        houseDeviceTypeListBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        project_id = spf.getInt("ProjectId", 0);


        Gson gson = new Gson();
        ByLog.d(TAG, "initData constit:" + houseDeviceTypeListBean.getConstit());
        // Gson returns null for null JSON, and in that case getModeList, getKeyList and
        // sendKeyDirect all return without sending anything.
        mRemoteConstitBean = gson.fromJson(houseDeviceTypeListBean.getConstit(), ByRemoteConstitBean.class);

        mViewAdapter = new RemoteByAdapter(this);
        int numbers = 4;
        // Divider width in dp, converted to pixels by DensityUtil before it reaches the
        // decoration.
        int space = 8;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, numbers);
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                this,
                RecyclerView.HORIZONTAL, DensityUtil.dip2px(getBaseContext(), space),
                ContextCompat.getColor(this, R.color.white)));

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mViewAdapter);
    }

    private void initEvent()
    {
        mIvRemoveArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showSelectTypePopup();
            }
        });

        mViewAdapter.setOnClickItemListener(new RemoteByAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position)
            {
                ByLog.d(TAG, "onItemClick position:" + position);
                // A tapped key is tested on the device at once through a match request.
                sendKeyDirect(position);
            }

            @Override
            public void onTransferNext(int position)
            {
                ByLog.d(TAG, "onTransferNext position:" + position);
                // Advances to the next model when one exists: with 3 models and index 1, the index
                // becomes 2 and that model's keys are fetched; at index 2 a toast is shown and the
                // tapped item is reset instead.
                if (mCurrentIndex < (mModelList.size() - 1))
                {//not last item
                    mCurrentIndex++;
                    // updateActionUI must run before getKeyList because it copies the new model's
                    // kfid into mCurrentKFid, which the request sends.
                    updateActionUI();
                    ProgressUtil.showProgressDialog(AddByRemoteActivity.this, "获取中");
                    getKeyList();

                } else {
                    MyToastUtils.showCustomToast("已经到最后了！", 3, 1, 0);
                    mViewAdapter.resetOneItem(position);
                }

            }
        });
    }

    private void addChangeAction()
    {
        ByLog.d(TAG, "addChangeAction");
        actionBar = getSupportActionBar();
        // ORs in DISPLAY_SHOW_CUSTOM so the existing display options are kept and the custom title
        // view is shown as well.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

        // Inflated without a parent, so the centered WRAP_CONTENT layout params are set explicitly
        // before the view is handed to the action bar.
        View view = getLayoutInflater().inflate(R.layout.choose_remote_type, null);
        view.setVisibility(View.VISIBLE);
        mTvRemoteType = view.findViewById(R.id.tv_type_info);
        mIvRemoveArrow = view.findViewById(R.id.iv_choose_arrow);
        view.setLayoutParams(layoutParams);

        actionBar.setCustomView(view);

    }

    private void intentToAddByDevice() {
        Intent intent;
        // A networking_method of "15" opens NewByRemoteVirtualActivity; any other value opens
        // NewByRemoteActivity.
        if(houseDeviceTypeListBean.getNetworking_method().equals("15")) {
            intent = new Intent(this, NewByRemoteVirtualActivity.class);
        } else {
            intent = new Intent(this, NewByRemoteActivity.class);
        }

        intent.putExtra("HouseID", BYSmartDeploy.gHouseId);
        intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
        // The chosen model's kfid goes with the device bean so the next screen adds the device
        // with this model.
        intent.putExtra("kfid", mCurrentKFid);

        startActivity(intent);

    }

    /**
     * Posts a key match for the current model; the outcome returns through IR_MATCH_KEY_SUCCESS or
     * IR_MATCH_KEY_FAIL, and both dismiss the dialog shown here.
     */
    private void sendKeyDirect(int position)
    {
        if (mRemoteConstitBean == null) {
            return;
        }

        ProgressUtil.showProgressDialog(AddByRemoteActivity.this, "匹配中");

        Map<String, Object> params = new HashMap<>();

        params.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        params.put("kfid", mCurrentKFid);
        // key_id is one-based: grid position 0 is sent as key 1, position 3 as key 4.
        params.put("key_id", position + 1);
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("housetype_device_id", Integer.valueOf(houseDeviceTypeListBean.getHousetypedevice_id()));

        String postJson = new Gson().toJson(params);
        Request request = CommonRequest.createPostRequest("https://appservice.iot-platform.example/smartservice/mobile/irdevice/irkey/match", postJson);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "sendKeyDirect onFailure");
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = handler_key.IR_MATCH_KEY_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object reasonObj) {
                        ByLog.d(TAG, "sendKeyDirect onSuccess");
                        Message message = new Message();
                        message.what = handler_key.IR_MATCH_KEY_SUCCESS.ordinal();
                        // The captured grid position, not the response, is passed on so
                        // checkMatchAction knows which grid item to mark.
                        message.obj = position;
                        baseHandler.sendMessage(message);
                    }
                }, ByRemoteKeyListBean.class)
        );

    }

    /**
     * Confirms moving on, since the dialog text warns that the model choice is synced to other
     * rooms of the same house type; only the positive button opens the next screen.
     */
    private void handleAlert() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title("是否确定一下步？");
        builder.content("确定后，将会把该页型号信息同步至同户型下其他房间，其他房间设备将跳过匹配流程（若其他房间此设备已配对，请删除后重新添加）？");
        builder.negativeText("取消");
        builder.positiveText("确定");
        builder.onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
                intentToAddByDevice();
            }
        });
        builder.onNegative(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                dialog.dismiss();
            }
        });
        builder.cancelable(true);
        builder.build().show();
    }

    private void showConfirmPopup(int position) {
        ConfirmKeyPopup confirmKeyPopup = new ConfirmKeyPopup(this, false);
        confirmKeyPopup.setButtonListener(new ConfirmKeyPopup.ButtonListener() {
            @Override
            public void onClick(boolean ret) {
                // The user's answer is stored on the grid item as 1 when the device responded and
                // 2 when it did not.
                int retVal = ret ? 1 : 2;
                mViewAdapter.updateOneItem(position, retVal);
            }
        });
        confirmKeyPopup.showPopupWindow();
    }

    private void checkMatchAction(int position) {
        showConfirmPopup(position);
    }

    private void showSelectTypePopup() {
        // Opens the picker only when models are loaded; it is given the indices 0 to n-1 rather
        // than model objects, and the chosen index becomes mCurrentIndex.
        if (mModelList != null && mModelList.size() != 0)
        {
            SelectRemoteTypePopup mSelectTypePopup = new SelectRemoteTypePopup(this);
            List<Integer> deviceList = new ArrayList<>();
            for (int i = 0; i < mModelList.size(); ++i) {
                deviceList.add(i);
            }
            mSelectTypePopup.setData(deviceList);
            mSelectTypePopup.setTypeListener(new SelectRemoteTypePopup.TypeClickListener() {
                @Override
                public void onTypeClick(int index) {
                    ByLog.d(TAG, "showSelectTypePopup onTypeClick position:" + index);
                    // Checked again because the list may have been refreshed between opening the
                    // popup and choosing from it.
                    if (mModelList != null && mModelList.size() != 0) {
                        mCurrentIndex = index;
                        updateActionUI();
                        ProgressUtil.showProgressDialog(AddByRemoteActivity.this, "获取中");
                        getKeyList();
                    }
                }
            });
            mSelectTypePopup.showPopupWindow();
        }
    }

    /**
     * Shows the one-based position of the current model and syncs mCurrentKFid from mModelList, so
     * mCurrentIndex must already be in range.
     */
    private void updateActionUI()
    {
        int totalSize = mModelList.size();
        ByLog.d(TAG, "updateActionUI totalSize:" + totalSize);
        // For index 2 of 5 models the title reads "设备型号匹配3/5".
        String sType = "设备型号匹配" + (mCurrentIndex + 1) + "/" + totalSize;
        if (mTvRemoteType.getVisibility() != View.VISIBLE) {
            mTvRemoteType.setVisibility(View.VISIBLE);
        }
        mTvRemoteType.setText(sType);
        mCurrentKFid = mModelList.get(mCurrentIndex).getKfid();
        // The picker arrow only makes sense with more than one model, so it is hidden for a
        // single-model list.
        if (totalSize > 1) {
            if (mIvRemoveArrow.getVisibility() != View.VISIBLE) {
                ByLog.d(TAG, "updateActionUI to show!!!");
                mIvRemoveArrow.setVisibility(View.VISIBLE);
            }
        } else {
            if (mIvRemoveArrow.getVisibility() == View.VISIBLE) {
                mIvRemoveArrow.setVisibility(View.GONE);
            }
        }

        // The last model gets the up-arrow icon and every other position the unfold icon.
        if (mCurrentIndex == (totalSize - 1)) {//last item ui
            mIvRemoveArrow.setImageResource(R.drawable.btn_uparrow);
        } else {
            ByLog.d(TAG, "updateActionUI down arrow");
            mIvRemoveArrow.setImageResource(R.drawable.btn_matchingpage_unfold);
        }
    }

    /**
     * Also closes the dialog left open by getModeList or by the picker and next-model paths; an
     * empty key list still reaches setData and clears the grid.
     */
    private void updateKeysUI() {
        ProgressUtil.dismissProgressDialog();
        if (mKeyList == null) {
            return;
        }
        mViewAdapter.setData(mKeyList);
    }

    private void updateModeListUI() {
        // With no models the title is hidden and no key list is requested.
        if (mModelList == null || mModelList.size() == 0) {
            if (mTvRemoteType.getVisibility() == View.VISIBLE) {
                mTvRemoteType.setVisibility(View.GONE);
            }
        } else {
            String sType = "设备型号匹配" + 1 + "/" + mModelList.size();
            mTvRemoteType.setText(sType);    //默认第一个遥控器型号
            // mCurrentKFid holds the server's suggested model_kfid at this point; it is kept if
            // found in the list, otherwise the first model is used. Example: suggested "b" in [a,
            // b, c] gives index 1 and title 2/3.
            if (mCurrentKFid == null || TextUtils.isEmpty(mCurrentKFid)) {
                mCurrentIndex = 0;
                mCurrentKFid = mModelList.get(0).getKfid();
            } else {
                boolean find = false;
                for (int i = 0; i < mModelList.size(); i++) {
                    if (mCurrentKFid.equals(mModelList.get(i).getKfid())) {
                        find = true;
                        mCurrentIndex = i;
                        break;
                    }
                }
                if (!find) {
                    mCurrentIndex = 0;
                    mCurrentKFid = mModelList.get(0).getKfid();
                }
            }

            // Overwrites the provisional 1/n title with the real index, then fetches keys while
            // the progress dialog from getModeList is still shown.
            updateActionUI();
            getKeyList();
        }
    }

    /**
     * Requests the models for the constit's type and brand; the progress dialog is shown before
     * the null check.
     */
    private void getModeList()
    {
        ProgressUtil.showProgressDialog(AddByRemoteActivity.this, "获取中");

        Map<String, Object> params = new HashMap<>();

        if (mRemoteConstitBean == null) {
            return;
        }
        params.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        params.put("brand_id", mRemoteConstitBean.getExtra_data().getIr_brand_id());
        params.put("housetype_device_id", Integer.valueOf(houseDeviceTypeListBean.getHousetypedevice_id()));

        String postJson = new Gson().toJson(params);
        Request request = CommonRequest.createPostRequest("https://appservice.iot-platform.example/smartservice/mobile/irdevice/modellist", postJson);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getModeList onFailure");
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = handler_key.GET_MODE_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object reasonObj) {
                        ByLog.d(TAG, "getModeList onSuccess");

                        // The list is reset on every success, so an empty or malformed response
                        // leaves no models, and no success message is posted.
                        if (mModelList == null) {
                            mModelList = new ArrayList<ByRemoteModeListBean.DataBean.ModelListBean>();
                        } else {
                            mModelList.clear();
                        }

                        ByRemoteModeListBean remoteModeListBean = (ByRemoteModeListBean) reasonObj;
                        if (remoteModeListBean == null || remoteModeListBean.getData() == null
                                || remoteModeListBean.getData().getModel_list() == null)
                        {
                            ProgressUtil.dismissProgressDialog();
                            MyToastUtils.showToast("品牌型号为空");

                        } else {
                            // The server's suggested kfid is stored before the handler runs so
                            // updateModeListUI can look it up in the new list.
                            mCurrentKFid = remoteModeListBean.getData().getModel_kfid();
                            mModelList = remoteModeListBean.getData().getModel_list();
                            baseHandler.sendEmptyMessage(handler_key.GET_MODE_LIST_SUCCESS.ordinal());
                        }

                    }
                }, ByRemoteModeListBean.class)

        );

    }


    /**
     * Shows no progress dialog itself; callers show one, and updateKeysUI or the failure case
     * dismisses it.
     */
    private void getKeyList() {
        Map<String, Object> params = new HashMap<>();

        if (mRemoteConstitBean == null) {
            return;
        }
        params.put("type_id", mRemoteConstitBean.getExtra_data().getIr_kinds_id());
        params.put("brand_id", mRemoteConstitBean.getExtra_data().getIr_brand_id());

        params.put("kfid", mCurrentKFid);

        String postJson = new Gson().toJson(params);
        Request request = CommonRequest.createPostRequest("https://appservice.iot-platform.example/smartservice/mobile/irdevice/keylist", postJson);
        CommonOkHttpClient.post(request,
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getKeyList onFailure");
                        Message message = new Message();
                        message.obj = reasonObj;
                        message.what = handler_key.GET_KEY_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(message);
                    }

                    @Override
                    public void onSuccess(Object reasonObj) {
                        ByLog.d(TAG, "getKeyList onSuccess");

                        // The same list object is refilled so the adapter receives a fresh set of
                        // labels each time a model is chosen.
                        if (mKeyList == null) {
                            mKeyList = new ArrayList<>();
                        } else {
                            mKeyList.clear();
                        }

                        ByRemoteKeyListBean remoteKeyListBean = (ByRemoteKeyListBean) reasonObj;
                        // On an empty key_list a toast is shown and the list stays empty, but
                        // success is still posted so the grid is cleared.
                        if (remoteKeyListBean == null || remoteKeyListBean.getData() == null
                                || TextUtils.isEmpty(remoteKeyListBean.getData().getKey_list())) {
                            ProgressUtil.dismissProgressDialog();
                            MyToastUtils.showToast("数据为空");
                        } else {
                            String keyList = remoteKeyListBean.getData().getKey_list();
                            // Comma-separated labels, e.g. "1,2,5" gives ["1", "2", "5"];
                            // String.split drops trailing empty entries but keeps inner ones.
                            String[] keyArray = keyList.split(",");
                            for (int i = 0; i < keyArray.length; i++) {
                                mKeyList.add(keyArray[i]);
                            }
                        }
                        baseHandler.sendEmptyMessage(handler_key.GET_KEY_LIST_SUCCESS.ordinal());
                    }
                }, ByRemoteKeyListBean.class)
        );
    }


}
