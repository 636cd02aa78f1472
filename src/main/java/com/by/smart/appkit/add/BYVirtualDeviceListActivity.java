/*
 * Shows the devices that make up one virtual device in a house, lets the user create that virtual
 * device, and once it exists shows whether its area is occupied. onCreate reads the selected
 * house-type device bean from the intent and the project id from preferences, builds the views,
 * then posts GET_VIRTUAL_LIST to a main-looper Handler. Each network callback posts a handler_key
 * ordinal back to that Handler, which updates the UI. The magnetic and unmagnetic lists are filled
 * by the list callback and read by refreshData. Whether a device counts as matched or created
 * depends on lookups in the shared BYSmartDeploy.gHDTLMap.
 */
package com.by.smart.appkit.add;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.VirtualDeviceListBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

/**
 * The spf preferences and setActionBar used below are inherited, since neither is declared in this
 * class.
 */
public class BYVirtualDeviceListActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "BYVirtualDeviceListActivity";

    /**
     * Replaced as a whole on each successful list response; element 0 is shown as the main sensor
     * and the rest are only logged.
     */
    private List<VirtualDeviceListBean.DataBean.MagneticBean> magneticList;
    /**
     * The source for the rows in subDeviceList; each entry is checked against gHDTLMap to decide
     * its matched text.
     */
    private List<VirtualDeviceListBean.DataBean.UnmagneticBean> unmagneticList;

    private TextView mainSensorName;
    private TextView mainSensorState;
    private RelativeLayout mRlResult;
    private TextView mTvSensorResult;
    private ListView listView;
    private Button mCreateButton;

    /**
     * Backing list of itemAdapter; ArrayAdapter keeps this same reference, so refreshData clears
     * and refills it in place rather than assigning a new list.
     */
    private List<Item> subDeviceList; // 数据集合
    private ItemAdapter itemAdapter; //适配器

    /**
     * Read from the "ProjectId" preference, 0 when absent, and sent with the create and occupancy
     * requests.
     */
    private int project_id;

    /**
     * Parcelable from the intent; its housetypedevice_id is the key into gHDTLMap for isCreated
     * and the occupancy request.
     */
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;

    /**
     * Created in onCreate on the main looper; every UI update from a network callback goes through
     * it.
     */
    private Handler mHandler;

    /**
     * Each constant's ordinal is used as Message.what and decoded with values()[what], so senders
     * and handleMessage agree as long as both use ordinal().
     */
    private enum handler_key {
        GET_VIRTUAL_LIST, // 获取虚拟设备关联
        GET_VIRTUAL_LIST_SUCCESS, // 获取虚拟设备关联成功
        GET_VIRTUAL_LIST_FAIL, // 获取虚拟设备关联失败

        CREATE_VIRTUAL_DEVICE_SUCCESS, // 创建虚拟设备成功
        CREATE_VIRTUAL_DEVICE_FAIL, // 创建虚拟设备失败

        GET_VIRTUAL_RESULT, // 获取虚拟设备检测统计结果
        GET_VIRTUAL_RESULT_SUCCESS, // 获取虚拟设备检测统计结果成功
        GET_VIRTUAL_RESULT_FAILED, // 获取虚拟设备检测统计结果失败

        MAX
    }

    /**
     * Returns true for every key it handles; false, reached only for MAX, lets the Handler fall
     * back to its own handleMessage.
     */
    Handler.Callback handleMessage = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            boolean matched = true;

            handler_key key = handler_key.values()[msg.what];
            switch (key) {
                case GET_VIRTUAL_LIST:
                    getVirtualDeviceList();
                    break;
                case GET_VIRTUAL_LIST_SUCCESS:
                    // refreshData runs first so the create button reflects the new lists;
                    // updateResultView may then start the occupancy request.
                    refreshData();
                    updateResultView();
                    break;
                case GET_VIRTUAL_LIST_FAIL:
                    MyToastUtils.showToast("获取虚拟设备列表失败");
                    break;
                case CREATE_VIRTUAL_DEVICE_SUCCESS:
                    createSuccessResponse();
                    break;
                case CREATE_VIRTUAL_DEVICE_FAIL:
                    MyToastUtils.showToast("虚拟设备创建失败");
                    break;
                case GET_VIRTUAL_RESULT:
                    getVirtualResult();
                    break;
                case GET_VIRTUAL_RESULT_SUCCESS:
                    // The progress dialog dismissed here and in the failure case was opened by
                    // getVirtualResult.
                    handleVirtualResultResponse(msg.obj);
                    ProgressUtil.dismissProgressDialog();
                    break;
                case GET_VIRTUAL_RESULT_FAILED:
                    mTvSensorResult.setText("获取失败");
                    ProgressUtil.dismissProgressDialog();
                    break;
                default:
                    matched = false;
                    break;
            }

            return matched;
        }
    };

    /**
     * 创建虚拟设备成功响应
     */
    private void createSuccessResponse() {
        ByLog.d(TAG, "createSuccessResponse");
        // commit writes the flag synchronously, so it is stored before finish closes the screen.
        spf.edit().putBoolean("SyncFlag", true).commit();

        MyToastUtils.showToast("虚拟设备创建成功");

        mCreateButton.setVisibility(View.GONE);

        finish();
    }

    /**
     * 发送 创建虚拟设备 请求
     */
    private void createVirtualDevice() {
        String url = "https://appservice.example/smartservice/mobile/housedevice/buildvirtual";

        Map<String, Object> params = new HashMap<>();
        // Integer.parseInt on the bean ids throws NumberFormatException if an id is not numeric,
        // before any request is sent.
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        params.put("type_def", houseDeviceTypeListBean.getType_def());
        String paramsString = new Gson().toJson(params);

        Request createRequest = CommonRequest.createPostRequest(url, paramsString);

        CommonOkHttpClient.post(createRequest, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG,"createVirtualDevice onSuccess: 创建虚拟设备请求成功");
                // Goes through the Handler so that createSuccessResponse, which changes views and
                // finishes, runs on the main thread.
                mHandler.sendEmptyMessage(handler_key.CREATE_VIRTUAL_DEVICE_SUCCESS.ordinal());
            }

            @Override
            public void onFailure(Object responseObj) {
                ByLog.w(TAG,"createVirtualDevice onFailure: 创建虚拟设备请求失败");
                try {
                    // Only a JSONObject failure gets feedback: its result_message as a toast, or
                    // the generic CREATE_VIRTUAL_DEVICE_FAIL toast when that key is absent; any
                    // other failure object is only logged.
                    if (responseObj instanceof org.json.JSONObject) {
                        org.json.JSONObject temp = (org.json.JSONObject) responseObj;
                        if (temp.has("result_message")) {
                            MyToastUtils.showToast(temp.getString("result_message"));
                        } else {
                            mHandler.sendEmptyMessage(handler_key.CREATE_VIRTUAL_DEVICE_FAIL.ordinal());
                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        }));
    }

    /**
     * 获取指定虚拟设备的子设备数据
     */
    private void getVirtualDeviceList() {
        String url = "https://appservice.example/smartservice/mobile/housedevice/get_virtual_constit";

        Map<String, Object> params = new HashMap<>();
        // The request is keyed by house type and house-type device id, so it returns the devices
        // making up this virtual device.
        params.put("house_type_id", Integer.parseInt(houseDeviceTypeListBean.getHousetype_id()));
        params.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        String paramsString = new Gson().toJson(params);

        Request createRequest = CommonRequest.createPostRequest(url, paramsString);

        CommonOkHttpClient.post(createRequest, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object responseObj) {
                mHandler.sendEmptyMessage(handler_key.GET_VIRTUAL_LIST_FAIL.ordinal());
                ByLog.w(TAG,"getVirtualDeviceList onFailure");
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG,"getVirtualDeviceList onSuccess");
                // The DisposeDataHandle is given VirtualDeviceListBean.class, so the success
                // object is cast to that type here.
                VirtualDeviceListBean data = (VirtualDeviceListBean) responseObj;
                VirtualDeviceListBean.DataBean deviceBean = data.getData();

                // Clearing before addAll replaces any earlier result instead of appending to it
                // when the list is fetched again.
                BYVirtualDeviceListActivity.this.magneticList.clear();
                BYVirtualDeviceListActivity.this.unmagneticList.clear();

                BYVirtualDeviceListActivity.this.magneticList.addAll(deviceBean.getMagnetic());
                BYVirtualDeviceListActivity.this.unmagneticList.addAll(deviceBean.getUnmagnetic());

                mHandler.sendEmptyMessage(handler_key.GET_VIRTUAL_LIST_SUCCESS.ordinal());
            }
        }, VirtualDeviceListBean.class));
    }

    /**
     * 获取虚拟设备判断结果
     */
    private void getVirtualResult() {
        String url = "https://appservice.example/optservice/mobile/house/occupy/state";

        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        String hydId = houseDeviceTypeListBean.getHousetypedevice_id();
        params.put("house_type_device_id", Integer.parseInt(hydId));
        // device_id is the housedevice_id stored in gHDTLMap for this virtual device's
        // housetypedevice_id, so it is only available once the device has been created.
        params.put("device_id", Integer.parseInt(BYSmartDeploy.gHDTLMap.get(hydId).getHousedevice_id()));
        String paramsString = new Gson().toJson(params);

        // Shown only when not already visible, so repeated taps do not stack dialogs; both result
        // messages dismiss it.
        if (!ProgressUtil.isShow()) ProgressUtil.showProgressDialog(BYVirtualDeviceListActivity.this, "加载中...");

        Request createRequest = CommonRequest.createPostRequest(url, paramsString);
        CommonOkHttpClient.post(createRequest, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object responseObj) {
                ByLog.w(TAG,"getVirtualResult onFailure: 获取虚拟设备有人无人请求失败");
                try {
                    if (responseObj instanceof org.json.JSONObject) {
                        org.json.JSONObject resultJson = (org.json.JSONObject) responseObj;
                        if (resultJson.has("result_message")) {
                            MyToastUtils.showToast(resultJson.getString("result_message"));
                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
                // Sent after any toast, so the result text always changes to the failure text and
                // the dialog closes.
                mHandler.sendEmptyMessage(handler_key.GET_VIRTUAL_RESULT_FAILED.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG,"getVirtualResult onSuccess: 获取虚拟设备有人无人请求成功");

                // The raw response travels in msg.obj and is parsed later on the main thread by
                // handleVirtualResultResponse.
                Message msg = new Message();
                msg.what = handler_key.GET_VIRTUAL_RESULT_SUCCESS.ordinal();
                msg.obj = responseObj;
                mHandler.sendMessage(msg);
            }
        }));
    }

    /**
     * Maps occupy_state to the result text; when data or occupy_state is missing, the text is left
     * as it was. Example: state 1 with occupy_duration 3725 shows "无人，01小时:02分钟:05秒".
     */
    private void handleVirtualResultResponse(Object responseObj) {
        org.json.JSONObject resultObj = (org.json.JSONObject) responseObj;
        if (resultObj.has("data")) {
            try {
                org.json.JSONObject dataObj = resultObj.getJSONObject("data");
                if (dataObj.has("occupy_state")) {
                    int occupyState = dataObj.getInt("occupy_state");
                    ByLog.d(TAG, "handleVirtualResultResponse occupyState:" + occupyState);
                    // -1：异常，0：有人，1：无人
                    if (-1 == occupyState) {
                        mTvSensorResult.setText("异常");
                    } else if (0 == occupyState) {
                        mTvSensorResult.setText("有人");
                    } else if (1 == occupyState) {
                        // When occupy_duration is missing, the unoccupied time shows as
                        // 00小时:00分钟:00秒.
                        int duration = 0;
                        if (dataObj.has("occupy_duration")) {
                            duration = dataObj.getInt("occupy_duration");
                        }
                        String timeStr = s2HMS(duration);
                        mTvSensorResult.setText("无人，" + timeStr);
                    } else {
                        mTvSensorResult.setText("未知状态");
                    }
                }
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Name and match text for one row; refreshData sets the private fields directly, which Java
     * allows from the enclosing class.
     */
    public class Item {
        private String name;
        private String state;

        public Item(String n, String s) {
            name = n;
            state = s;
        }

        public String getName() {
            return name;
        }

        public String getState() {
            return state;
        }
    }

    public class ItemAdapter extends ArrayAdapter<Item> {

        /**
         * The row layout passed in as the resource id, inflated by getView for each new row.
         */
        private int layoutId;

        public ItemAdapter(Context context, int textViewRessourceId, List<Item> objects) {
            super(context, textViewRessourceId, objects);
            layoutId = textViewRessourceId;
        }

        @NonNull
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Item item = getItem(position); //获取当前项的Item实例
            View view;
            ViewHolder holder;
            // Inflates and caches a holder only when there is no recycled row; recycled rows reuse
            // the holder kept in their tag, so both paths reach the same two setText calls.
            if (convertView == null) {
                //防止ListView滑动时重复加载布局文件带来的性能消耗
                view = LayoutInflater.from(getContext())
                        .inflate(layoutId, parent, false);
                holder = new ViewHolder();
                holder.nameView = view.findViewById(R.id.tv_asensor_name);
                holder.stateView = view.findViewById(R.id.tv_asensor_state);
                view.setTag(holder);
            } else {
                //如果convertView不为空，首先取出缓存
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            holder.nameView.setText(item.getName());
            holder.stateView.setText(item.getState());

            return view;
        }

        class ViewHolder {
            TextView nameView;
            TextView stateView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_byvirtual_device_list);
        // initData must run before initView, which reads houseDeviceTypeListBean and attaches
        // itemAdapter.
        initData();
        initView();
        initEvent();

        // The Handler is created after the views, and the first list request waits 100 ms before
        // it is posted.
        mHandler = new Handler(Looper.getMainLooper(), handleMessage);
        mHandler.sendEmptyMessageDelayed(handler_key.GET_VIRTUAL_LIST.ordinal(), 100);
    }

    private void initData() {
        project_id = spf.getInt("ProjectId", 0);

        Intent intent = this.getIntent();
        Bundle HouseDeviceBundle = intent.getExtras();
        // Keyed "HouseDeviceBean"; the bean is read later by initView and all three requests.
        houseDeviceTypeListBean = HouseDeviceBundle.getParcelable("HouseDeviceBean");

        magneticList = new ArrayList<>();
        unmagneticList = new ArrayList<>();
        subDeviceList = new ArrayList<>();
        // Binds the adapter to subDeviceList with the virtual_list_item row layout.
        itemAdapter = new ItemAdapter(BYVirtualDeviceListActivity.this, R.layout.virtual_list_item, subDeviceList);
    }

    private void initEvent() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Tapping a row only shows its position; no other action is taken.
                MyToastUtils.showToast("选择Item：" + position);
            }
        });

        this.mCreateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A create request is sent only when gHDTLMap has no housedevice_id yet for this
                // virtual device; otherwise a toast says it was already created.
                if (!isCreated()) {
                    createVirtualDevice();
                } else {
                    MyToastUtils.showToast("虚拟设备已创建过");
                }
            }
        });

        this.mRlResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Posted to the Handler instead of calling getVirtualResult directly, so the
                // request starts from the main thread like the automatic fetch.
                mHandler.sendEmptyMessage(handler_key.GET_VIRTUAL_RESULT.ordinal());

            }
        });
    }

    private void initView() {
        setActionBar(true, true, houseDeviceTypeListBean.getDevice_name());

        TextView roomName = findViewById(R.id.tv_room_name);
        // The "door_id" extra is shown as the room name and "room_type" as the room type.
        roomName.setText("房间名称： " + this.getIntent().getStringExtra("door_id"));

        TextView roomType = findViewById(R.id.tv_room_type);
        roomType.setText(this.getIntent().getStringExtra("room_type"));

        mainSensorName = findViewById(R.id.tv_sensor_name);
        mainSensorState = findViewById(R.id.tv_sensor_state);

        mRlResult = findViewById(R.id.rl_sensor_occupy);
        mTvSensorResult = findViewById(R.id.tv_sensor_occupy_value);

        listView = findViewById(R.id.lv_auxiliary);

        listView.setAdapter(itemAdapter);
        listView.setFooterDividersEnabled(true); // 设置listview和FooterView之间是否间隔

        mCreateButton = findViewById(R.id.btn_create);
    }

    /**
     * 刷新显示虚拟设备列表关联的子设备数据
     */
    private void refreshData() {
        // Starts true; any device, main or unmagnetic, whose gHDTLMap entry lacks a housedevice_id
        // sets it to false.
        boolean matched = true;
        int magsize = this.magneticList.size();
        if (magsize > 0) {
            // Every magnetic id is logged, but only index 0 sets the main sensor name and state.
            for (int i = 0; i < magsize; i++) { // 非磁性设备是附属子设备，磁性[0]设备是主设备
                ByLog.d(TAG,"magnetic house type device id: " + magneticList.get(i).getHousetypedevice_id());
                if (0 == i) {
                    mainSensorName.setText(magneticList.get(i).getDevice_name());
                    String hydId = magneticList.get(i).getHousetypedevice_id();
                    String housedeviceId = BYSmartDeploy.gHDTLMap.get(hydId).getHousedevice_id();
                    // A null or empty housedevice_id means the device is shown as unmatched
                    // ("未匹配").
                    if ((null == housedeviceId) || (TextUtils.isEmpty(housedeviceId))) {
                        mainSensorState.setText("未匹配");
                        matched = false;
                    } else {
                        mainSensorState.setText("已匹配");
                    }
                }
            }
        }
        // 附属子设备信息，用itemView显示
        int unmagneticSize = this.unmagneticList.size();
        ByLog.d(TAG, "unmagneticList size " + unmagneticSize);
        subDeviceList.clear(); // reset

        if (unmagneticSize > 0) {
            for (int i = 0; i < unmagneticSize; i++) {
                // The placeholder values are overwritten right away from the list entry and the
                // map lookup.
                Item item = new Item("name", "match");

                item.name = unmagneticList.get(i).getDevice_name();
                String hydId = unmagneticList.get(i).getHousetypedevice_id();
                ByLog.d(TAG, "hydId:" + hydId);
                // If the lookup throws, for example when gHDTLMap has no entry for hydId, the row
                // is skipped and matched is left unchanged.
                try {
                    String housedeviceId = BYSmartDeploy.gHDTLMap.get(hydId).getHousedevice_id();
                    if ((null == housedeviceId) || (TextUtils.isEmpty(housedeviceId))) {
                        item.state = "未匹配";
                        matched = false;
                    } else {
                        item.state = "已匹配";
                    }
                    subDeviceList.add(item);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Runs after both loops so matched covers the main sensor and every unmagnetic row that
        // was checked.
        updateCreateButton(matched);

        // Needed because subDeviceList was changed in place; without it the ListView keeps showing
        // the old rows.
        this.itemAdapter.notifyDataSetChanged();
    }

    /**
     * 是否已创建虚拟设备
     *
     * @return true：已创建；false：未创建
     */
    private boolean isCreated() {
        // Created means the virtual device's own housetypedevice_id maps to a non-empty
        // housedevice_id in gHDTLMap.
        boolean result = true;
        String hydId = houseDeviceTypeListBean.getHousetypedevice_id();
        String housedeviceId = BYSmartDeploy.gHDTLMap.get(hydId).getHousedevice_id();
        if ((null == housedeviceId) || (TextUtils.isEmpty(housedeviceId))) {
            result = false;
        }

        return result;
    }

    /**
     * 更新创建虚拟设备按钮状态
     */
    private void updateCreateButton(boolean isAllMatched) {
        // Once created, the button only shows a done text and a click just shows a toast. If not
        // created, it is shown as a create button only when every device matched; otherwise its
        // visibility is left unchanged.
        if (isCreated()) {
            this.mCreateButton.setText("设备已创建完成");
            this.mCreateButton.setVisibility(View.VISIBLE);
        } else {
            if (isAllMatched) {
                this.mCreateButton.setText("创建虚拟设备");
                this.mCreateButton.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * 更新虚拟设备有人无人判定按钮
     */
    private void updateResultView() {
        // The occupancy row is shown, and its result fetched at once, only for a created device,
        // since the request needs its housedevice_id.
        if (isCreated()) {
            mRlResult.setVisibility(View.VISIBLE);
            getVirtualResult();
        } else {
            mRlResult.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending message and callback so none of them updates views of a destroyed
        // activity.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 秒 转为 时分秒
     */
    private String s2HMS(int sourceSeconds) {
        // Splits seconds with integer division; 3725 gives 1 hour, 125 % 60... precisely (3725 %
        // 3600) / 60 = 2 minutes and 3725 % 60 = 5 seconds.
        int hours = sourceSeconds / 3600;
        int minutes = (sourceSeconds % 3600) / 60;
        int seconds = sourceSeconds % 60;
        String hourStr = String.valueOf(hours);
        // Each part below 10 gets a leading zero; hours of 100 or more are printed with all their
        // digits.
        if (hours < 10) {
            hourStr = "0" + hourStr;
        }
        String minuteStr = String.valueOf(minutes);
        if (minutes < 10) {
            minuteStr = "0" + minuteStr;
        }
        String secondStr = String.valueOf(seconds);
        if (seconds < 10) {
            secondStr = "0" + secondStr;
        }
        return hourStr + "小时" + ":" + minuteStr + "分钟" + ":" + secondStr + "秒";
    }
}
