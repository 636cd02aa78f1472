/*
 * Lists gateway devices from the private IP config endpoint, lets the user tick rows, and posts
 * the ticked devices' real ids to the channel switch endpoint. Each step runs as a message on
 * baseHandler: onCreate queues a fetch, the HTTP callbacks post success or failure messages back,
 * and onHandleMessage dispatches them by enum ordinal. mItemList and mCheckedList are parallel
 * lists indexed by adapter position, shared by the fetch result, the click toggle and the transfer
 * request. When another screen is opened, mIsRefresh makes onResume refetch, and a successful
 * transfer closes this screen and HotelMainActivity.
 */
package com.by.smart.appkit.transfer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetPrivateIpConfigInfoResponse;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TransferInfoActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "TransferInfoActivity";

    @BindView(R.id.rv_gw_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_confirm_private)
    Button mBtnConfirmPrivate;

    private GatewayItemAdapter mAdapter;
    /**
     * Created with the activity on the main thread, so every list and button update below runs on
     * the UI thread.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * Holds the activity only weakly, so a queued or delayed message does not keep a finished
     * activity alive, and messages that arrive after it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<TransferInfoActivity> mActivity;
        public MyHandler(TransferInfoActivity activity) {
            mActivity = new WeakReference<TransferInfoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TransferInfoActivity theActivity = mActivity.get();
            if (theActivity == null) {
                return;
            }
            theActivity.onHandleMessage(msg);
        }
    }

    /**
     * Set once the screen starts closing after a successful transfer; from then on onHandleMessage
     * ignores every message.
     */
    private boolean mIsStop = false;
    /**
     * Marks that another activity was opened whose changes need a reload; onResume clears it and
     * refetches once.
     */
    private boolean mIsRefresh = false;

    /**
     * Device rows shown by the adapter, replaced by the list from each successful fetch.
     */
    private List<GetPrivateIpConfigInfoResponse.DataBean.DeviceListBean> mItemList;
    /**
     * Check state per row, same size and order as mItemList: 1 means ticked; a fetch seeds 1 for
     * rows whose dev_status is 1 and 0 otherwise, and a tap on a ticked row sets 2.
     */
    private List<Integer> mCheckedList;
    /**
     * Read from shared preferences with 0 as default and sent with both requests.
     */
    private int mProjectId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transfer_info);

        ButterKnife.bind(this);            //1、bindview
        setActionBar(true, true, "转私有化"); //2、set action bar

        initData();
        initView();
        initEvent();

        // Delays the first fetch by 300 ms; onPause clears pending messages, so leaving before it
        // fires skips that load unless mIsRefresh is set.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOTEL_MAIN_INFO.ordinal(), 300);    //3、send message to handle
    }

    private void initData() {
        mProjectId = spf.getInt("ProjectId", 0);

        mItemList = new ArrayList<>();
        mCheckedList = new ArrayList<>();

        //列表相关
        mRecyclerView.setHasFixedSize(true);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new GatewayItemAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void initView() {

    }

    private void initEvent() {
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Position indexes the parallel check list, so it must stay in step with the rows
                // the adapter shows.
                int currentStatus = mCheckedList.get(position);
                ByLog.d(TAG, "initView onItemClick position:" + position + ",currentStatus:" + currentStatus);

                //toggle checked state
                if(currentStatus == 1){
                    // Toggle rule: 1 becomes 2, and any other value (0 or 2) becomes 1; e.g.
                    // checks [1,0] tapped at 1 give [1,1], then tapped at 0 give [2,1].
                    mCheckedList.set(position, 2);
                }else {
                    mCheckedList.set(position, 1);
                }

                // Redraws only the tapped row.
                mAdapter.updateOneItem(position);
                // The button stays enabled while any row is still 1; with [2,1] it is enabled,
                // with [2,2] it is disabled.
                boolean hasChecked = false;
                for(Integer status : mCheckedList){
                    if(status.intValue() == 1){
                        hasChecked = true;
                    }
                }
                updateConfirmPrivateUI(hasChecked);
            }
        });

        mAdapter.setEditGwClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // The row bean travels as a Parcelable extra, so DeviceListBean must implement
                // Parcelable.
                GetPrivateIpConfigInfoResponse.DataBean.DeviceListBean itemBean = mItemList.get(position);

                //jump to EditGatewayActivity
                Intent intent = new Intent(TransferInfoActivity.this, EditGatewayActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("gateway_data",itemBean);
                intent.putExtras(bundle);
                // mIsRefresh is set so the list reloads in onResume when the edit screen returns.
                startActivity(intent);

                // refresh ui while back
                mIsRefresh = true;
            }
        });

        mBtnConfirmPrivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through the handler like the other steps, so the transfer also respects
                // mIsStop.
                baseHandler.sendEmptyMessage(handler_key.TRANSFER_GATEWAY_PRIVATE.ordinal());
            }
        });
    }

    /**
     * Fully opaque and enabled when something is ticked, otherwise dimmed to 0.2 alpha and
     * disabled.
     */
    private void updateConfirmPrivateUI(boolean isCanClick) {
        if(isCanClick){
            mBtnConfirmPrivate.setAlpha((float) 1.0);
        }else {
            mBtnConfirmPrivate.setAlpha((float) 0.2);
        }
        mBtnConfirmPrivate.setEnabled(isCanClick);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.transfer_ip, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.transfer_ip) {
            intentToIpEditActivity();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every queued or delayed message while the screen is not in front, including HTTP
        // results not yet handled; onResume only refetches when mIsRefresh is set.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if(mIsRefresh){
            ByLog.d(TAG, "onResume to GET_HOTEL_MAIN_INFO");
            mIsRefresh = false;
            baseHandler.sendEmptyMessage(handler_key.GET_HOTEL_MAIN_INFO.ordinal());
        }
    }

    /**
     * Opens HotelMainActivity with intentType 2 and flags a reload for when this screen resumes.
     */
    private void intentToIpEditActivity() {
        mIsRefresh = true;
        Intent intent = new Intent(this, HotelMainActivity.class);
        intent.putExtra("intentType", 2);
        startActivity(intent);
    }

    private void onHandleMessage(Message msg) {
        // msg.what is the enum ordinal set by the senders, and values() follows declaration order,
        // so reordering the constants changes which case each message reaches.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        // Checked after the lookup, so late messages are still logged but not acted on.
        if (mIsStop) return;

        // 处理逻辑
        switch (key) {
            case GET_HOTEL_MAIN_INFO:{
                getPrivateIpConfigInfo();
                break;
            }

            case GET_HOTEL_MAIN_INFO_SUCCESS:{
                getPrivateIpConfigInfoSuccess(msg.obj);
                break;
            }

            case GET_HOTEL_MAIN_INFO_FAIL:{
                getPrivateIpConfigInfoFail(msg.obj);
                break;
            }

            case TRANSFER_GATEWAY_PRIVATE:{
                transferGatewayPrivate();
                break;
            }

            case TRANSFER_GATEWAY_PRIVATE_SUCCESS:{
                transferGatewayPrivateSuccess();
                break;
            }

            case TRANSFER_GATEWAY_PRIVATE_FAIL:{
                ProgressUtil.dismissProgressDialog();
                handleFailureEvent("私有化失败",msg.obj);
                // After a failed transfer the list is reloaded 500 ms later to show the server's
                // current device state.
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOTEL_MAIN_INFO.ordinal(), 500);
                break;
            }

            default:
                break;
        }
    }


    // http request : get main info
    private void getPrivateIpConfigInfo() {
        ByLog.d(TAG, "getPrivateIpConfigInfo");
        // Reuses an open progress dialog instead of opening a second one.
        if(!ProgressUtil.isShow()){
            ProgressUtil.showProgressDialog(this, "加载中");
        }

        // Request body is a JSON object with house_id and project_id, built by Gson from this map.
        HashMap<String, Object> params = new HashMap<>();
        params.put("house_id",BYSmartDeploy.gHouseId);
        params.put("project_id",mProjectId);
        Gson gson = new Gson();

        // The reply is parsed into GetPrivateIpConfigInfoResponse; both callbacks only post a
        // message, leaving all UI work to onHandleMessage.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.vendor.example/smartservice/mobile/private/ipconfig", gson.toJson(params)),new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getPrivateIpConfigInfo onSuccess");
                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.GET_HOTEL_MAIN_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getPrivateIpConfigInfo onFailure");
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_HOTEL_MAIN_INFO_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }
        },GetPrivateIpConfigInfoResponse.class));
    }

    private void getPrivateIpConfigInfoSuccess(Object obj) {
        ProgressUtil.dismissProgressDialog();
        try {
            // The cast matches the class given to DisposeDataHandle; any exception in this block
            // is caught and only its stack trace printed.
            GetPrivateIpConfigInfoResponse response = (GetPrivateIpConfigInfoResponse)obj;
            // A null data block leaves the list and button untouched; only the dialog is
            // dismissed.
            if(response.getData() != null){
                // IP range enabled shows the device list; disabled jumps to HotelMainActivity
                // instead.
                if(response.getData().isIp_range_enable()){
                    //private enable is true
                    boolean hasChecked = false;
                    mItemList.clear();
                    mCheckedList.clear();
                    List<GetPrivateIpConfigInfoResponse.DataBean.DeviceListBean> deviceList = response.getData().getDevice_list();
                    if(deviceList != null){
                        // Takes the response's own list rather than filling the cleared one.
                        mItemList = response.getData().getDevice_list();
                        //set checked for default
                        for(int i =0; i< mItemList.size();i++){
                            // Rows already in status 1 start ticked; e.g. statuses [1,0,1] give
                            // checks [1,0,1] and an enabled confirm button.
                            if(mItemList.get(i).getDev_status() == 1){
                                mCheckedList.add(1);
                                if(!hasChecked){
                                    hasChecked = true;
                                }
                            }else {
                                mCheckedList.add(0);
                            }
                        }
                    }else {
                        mCheckedList.clear();
                    }
                    // Hands both lists to the adapter, which draws rows and ticks from them.
                    mAdapter.setData(mItemList,mCheckedList);

                    //update ui
                    updateConfirmPrivateUI(hasChecked);
                }else {
                    //private enable is false
                    intentToIpEditActivity();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void getPrivateIpConfigInfoFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("查询门店接口信息失败",obj);
    }


    // http request : transfer devices
    private void transferGatewayPrivate() {
        ByLog.d(TAG, "transferGatewayPrivate");
        if(!ProgressUtil.isShow()){
            ProgressUtil.showProgressDialog(this, "转化中");
        }

        // A row's real_id is sent only when its dev_status is 1 and its check is 1; e.g. statuses
        // [1,1,0] with checks [1,2,1] send just the first row's id.
        List<Object> real_id_list = new ArrayList<>();
        for(int i =0; i< mItemList.size(); i++){
            if(mItemList.get(i).getDev_status() == 1){
                if(mCheckedList.get(i).intValue() == 1){
                    real_id_list.add(mItemList.get(i).getReal_id());
                }
            }
        }

        // Same house and project keys as the fetch, plus the collected id list serialized as a
        // JSON array.
        HashMap<String, Object> params = new HashMap<>();
        params.put("house_id",BYSmartDeploy.gHouseId);
        params.put("project_id",mProjectId);
        params.put("real_id_list",real_id_list);

        Gson gson = new Gson();

        // The reply is parsed as HttpStrResult and not inspected; reaching onSuccess alone
        // triggers the alert.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.vendor.example/smartservice/mobile/private/devchannel/switch", gson.toJson(params)),new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "transferGatewayPrivate onSuccess");
                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.TRANSFER_GATEWAY_PRIVATE_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "transferGatewayPrivate onFailure");
                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.TRANSFER_GATEWAY_PRIVATE_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }
        }, HttpStrResult.class));
    }

    private void transferGatewayPrivateSuccess() {
        ByLog.d(TAG, "transferGatewayPrivateSuccess");
        ProgressUtil.dismissProgressDialog();

        //dialog alert
        titleOneButtonAlert(this,"转私有化成功！", "设备状态存在延时更新，请稍后刷新再看",
                "我知道了",new ByOnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closing waits until the user acknowledges the alert.
                        backToPrevious();
                    }
                });
    }

    private void backToPrevious() {
        ByLog.d(TAG, "backToPrevious");
        mIsStop = true; //ignore further handler messages

        // Also closes HotelMainActivity if AppManager still tracks one, so going back does not
        // land on it.
        if(AppManager.getAppManager().getActivity(HotelMainActivity.class) != null){
            //just finish hotel main activity
            AppManager.getAppManager().finishActivity(HotelMainActivity.class);
        }

        finish();
    }

    /**
     * Message codes for baseHandler, sent as ordinals; MAX matches no case and falls to default.
     */
    private enum handler_key {
        // network
        GET_HOTEL_MAIN_INFO,
        GET_HOTEL_MAIN_INFO_SUCCESS,
        GET_HOTEL_MAIN_INFO_FAIL,
        TRANSFER_GATEWAY_PRIVATE,
        TRANSFER_GATEWAY_PRIVATE_SUCCESS,
        TRANSFER_GATEWAY_PRIVATE_FAIL,

        // max
        MAX;
    }
}
