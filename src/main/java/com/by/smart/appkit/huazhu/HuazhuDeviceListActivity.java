/*
 * Shows a vertical list of the devices fetched for the current house and control unit. onCreate
 * binds the views, gives the adapter a shared list and posts a fetch 200 ms later. The network
 * callbacks never touch views: they post SUCCESS or FAIL messages, and the handler routes these
 * back to onHandleMessage on the main thread, where the list is filled or the failure is reported.
 * Message codes are enum ordinals, and queued messages are discarded when the activity pauses.
 */
package com.by.smart.appkit.huazhu;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HuazhuDeviceListActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "HuazhuDeviceListActivity";
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout swipeLayout;

    @BindView(R.id.rv_huazhu_devices)
    RecyclerView recyclerView;

    /**
     * Shared with the adapter by reference. It is only assigned once in initData and afterwards
     * changed in place, so the adapter always sees the current contents.
     */
    private List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> mDevicesList;
    private HuazhuDeviceAdapter adapter;

    /**
     * Created during construction with no Looper argument, so it runs its messages on the
     * activity's main thread, where views may be updated.
     */
    private MyHandler baseHandler = new MyHandler(this);

    private int project_id;

    private String door_id = "";
    private String housetype_id = "";

    /**
     * Each constant's ordinal travels as Message.what. For example, GET_HUAZHU_DEVICES_FAIL is
     * sent as 2 and mapped back by values()[2]. MAX has no case.
     */
    private enum handler_key {
        GET_HUAZHU_DEVICES,
        GET_HUAZHU_DEVICES_SUCCESS,
        GET_HUAZHU_DEVICES_FAIL,

        MAX
    }

    private handler_key mCurrentKey;

    private void getHuazhuDeviceList() {
        // The JSON body carries the project id read from preferences (0 when unset) and the global
        // house and control-unit ids.
        HashMap param = new HashMap();
        param.put("project_id", project_id);
        param.put("house_id", BYSmartDeploy.gHouseId);
        param.put("control_unit", BYSmartDeploy.gControlUnitId);
        Gson gson = new Gson();
        String jsonStr = gson.toJson(param);
        // The dialog opened here is closed by whichever of the success or failure handlers runs.
        ProgressUtil.showProgressDialog(HuazhuDeviceListActivity.this, "加载中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smartdeploy.example/smartservice/mobile/housedevice/gethzdevices", jsonStr),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reason) {
                        ByLog.w(TAG, "getNewMiiotDeviceList onFailure ");
                        // Results are forwarded as messages instead of being handled inline, so
                        // the list and dialog are updated on the handler's thread.
                        Message msg = new Message();
                        msg.obj = reason;
                        msg.what = handler_key.GET_HUAZHU_DEVICES_FAIL.ordinal();
                        getBaseHandler().sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getNewMiiotDeviceList onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_HUAZHU_DEVICES_SUCCESS.ordinal();
                        getBaseHandler().sendMessage(msg);
                    }
                }, MiiotDeviceAllBean.class));
    }

    private void getHuazhuDevicesFail(Object reason) {
        ByLog.d(TAG, "getHuazhuDevicesFail");
        ProgressUtil.dismissProgressDialog();

        handleFailureEvent("获取远山设备列表失败", reason);
    }

    private void getHuazhuDevicesSuccess(Object obj) {
        ByLog.d(TAG, "getHuazhuDevicesSuccess");
        ProgressUtil.dismissProgressDialog();
        MiiotDeviceAllBean allBean;
        try {
            allBean = (MiiotDeviceAllBean) obj;
            List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> beans = allBean.getData().getMiiot_device_list();
            // A non-empty result is appended to what the list already holds. A null or empty
            // result empties the list and shows a toast, so no old rows remain after an empty
            // reply.
            if (beans != null && beans.size() > 0) {
                mDevicesList.addAll(beans);
            } else {
                mDevicesList.clear();
                MyToastUtils.showCustomToast("数据为空！", 3, 1);
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initData() {
        door_id = getIntent().getStringExtra("door_name");
        housetype_id = String.valueOf(getIntent().getIntExtra("housetype_id", 0));
        mDevicesList = new ArrayList<>();
        project_id = spf.getInt("ProjectId", 0);
        // The adapter gets the same list instance that getHuazhuDevicesSuccess fills later.
        adapter = new HuazhuDeviceAdapter(HuazhuDeviceListActivity.this, mDevicesList, true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.getItemAnimator().setChangeDuration(300);
        recyclerView.getItemAnimator().setMoveDuration(300);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huazhu_device_list);
        // Views must be bound before initData, because initData configures recyclerView.
        ButterKnife.bind(this);
        // If setup throws, the method returns early: no title is set and no fetch is posted.
        try {
            initData();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        setActionBar(true, true, door_id + "房间私有化设备列表");

        // The first fetch goes through the handler after 200 ms instead of being called directly.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_HUAZHU_DEVICES.ordinal(), 200);
    }

    private void onHandleMessage(Message msg) {
        // Turns what back into the enum. A value outside 0..MAX throws
        // ArrayIndexOutOfBoundsException.
        HuazhuDeviceListActivity.handler_key key = HuazhuDeviceListActivity.handler_key.values()[msg.what];
        mCurrentKey = key;
        switch (key) {
            case GET_HUAZHU_DEVICES:
                getHuazhuDeviceList();
                break;
            case GET_HUAZHU_DEVICES_SUCCESS:
                getHuazhuDevicesSuccess(msg.obj);
                break;
            case GET_HUAZHU_DEVICES_FAIL:
                getHuazhuDevicesFail(msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Drops every queued message, including the delayed first fetch if it has not run yet and
        // any result not yet handled. A result posted by a later callback is still delivered.
        baseHandler.removeCallbacksAndMessages(null);
    }
    private static class MyHandler extends Handler {
        /**
         * The weak reference lets the activity be collected while messages are queued; messages
         * that arrive after that are ignored.
         */
        private WeakReference<HuazhuDeviceListActivity> mActivity;

        public MyHandler(HuazhuDeviceListActivity activity) {
            mActivity = new WeakReference<HuazhuDeviceListActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            HuazhuDeviceListActivity activity = mActivity.get();
            if(activity == null){
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    private MyHandler getBaseHandler() {
        return baseHandler;
    }

}
