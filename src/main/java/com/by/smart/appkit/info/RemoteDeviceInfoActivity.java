/*
 * Shows a grid of infrared remote keys for one house device and sends a tapped key to a server.
 * onCreate reads the device bean and its constit JSON from the intent, then posts a delayed
 * GET_MATCH message, and MyHandler runs getMatch on the thread that created the activity. For
 * category 1, getMatch loads keys from the bundled stb_match.json asset and asks the server for a
 * MAC to use as controller id; for other categories it requests matches by category and brand. The
 * match result returns through the handler to updateView, which picks mControllerId and filters
 * the keys into mKeyBeanList. A tap maps the adapter position back into mKeyBeanList and posts a
 * send-key request.
 */
package com.by.smart.appkit.info;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.AddRemoteFragment;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.adpter.RemoteDeviceAdapter;
import com.by.smart.appkit.bean.IRRemoteMatchBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.LockerDeviceMacBean;
import com.by.smart.appkit.bean.RemoteConstitBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Uses spf, setActionBar and handleFailureEvent without declaring them, so they come from
 * BYConfigModuleBaseActivity.
 */
public class RemoteDeviceInfoActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = "RemoteDeviceInfoActivity";

    @BindView(R.id.rv_remote_device)
    RecyclerView mRecyclerView;

    private RemoteDeviceAdapter mViewAdapter;
    /**
     * Set from the "HouseDeviceBean" parcelable extra; its constit string becomes
     * mRemoteConstitBean and its housetypedevice id drives getMac.
     */
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    /**
     * Nodes from the latest load; updateView takes the controller id from the first one for most
     * categories.
     */
    private List<IRRemoteMatchBean.DataBean.NodesBean> mNodesBeanList;
    /**
     * Keys shown by the adapter in display order, so a grid position indexes straight into this
     * list in sendKeyDirect; entries are either raw Gson-parsed objects or KeysBean instances from
     * the asset.
     */
    private List<Object>mKeyBeanList;
    /**
     * Read from the "ProjectId" preference, 0 when absent, and sent in the match and send-key
     * requests.
     */
    private int project_id = 0;
    private RemoteConstitBean mRemoteConstitBean;
    /**
     * Stays 0 until updateView or a successful getMac sets it; sent as controllerId with every
     * key.
     */
    private int mControllerId;
    /**
     * Null when the intent has no "parentRealDid" extra; sent as parentId.
     */
    private String mParentRealDid;

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity
     * reachable; onDestroy also empties the queue.
     */
    private MyHandler baseHandler = new MyHandler(this);
    private static class MyHandler extends Handler {
        private final WeakReference<RemoteDeviceInfoActivity> mActivity;

        public MyHandler(RemoteDeviceInfoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already have been collected, in which case the message is dropped.
            RemoteDeviceInfoActivity activity = mActivity.get();
            if (activity == null)
                return;

            RemoteDeviceInfoActivity.handler_key event;
            // msg.what must be a handler_key ordinal, because a value past the last constant
            // throws ArrayIndexOutOfBoundsException. GET_DEVICE_MAC_SUCCESS falls through to
            // default.
            event = RemoteDeviceInfoActivity.handler_key.values()[msg.what];
            switch (event) {
                case GET_MATCH:
                    activity.getMatch();
                    break;
                case GET_MATCH_SUCCESS: {
                    // The dialog shown by getMatch is dismissed after updateView, including when
                    // updateView returns early.
                    activity.updateView((IRRemoteMatchBean) msg.obj);
                    ProgressUtil.dismissProgressDialog();
                    break;
                }
                case GET_MATCH_FAIL: {
                    ProgressUtil.dismissProgressDialog();
                }
                break;
                case GET_DEVICE_MAC_FAIL: {
                    // msg.obj here is the String built in getMac's onFailure.
                    MyToastUtils.showCustomToast((String) msg.obj, 3, 1);
                }
                break;
                default:
                    break;
            }
        }
    }
    /**
     * Ordinals serve as Message.what codes for every send and for the lookup in handleMessage, so
     * the constant order defines the message codes; MAX is never sent.
     */
    public enum handler_key {
        GET_MATCH,
        GET_MATCH_SUCCESS,
        GET_MATCH_FAIL,
        GET_DEVICE_MAC_SUCCESS,
        GET_DEVICE_MAC_FAIL,
        MAX
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_remote_device_info);
        ButterKnife.bind(this);

        // initData has to run first because the title and the delayed GET_MATCH both read the
        // beans it fills. On bad extras it toasts and calls finish(), and onCreate stops there.
        initData();
        if (isFinishing()) {
            return;
        }
        // The title is the device name followed by a fixed suffix.
        setActionBar(true, true, houseDeviceTypeListBean.getDevice_name() + "信息");

        initView();
        initEvent();

        // Defers the match request by 300 ms through the handler, so it runs after onCreate
        // returns.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_MATCH.ordinal(), 300);
    }

    @Override
    protected void onDestroy() {
        // Drops a queued GET_MATCH or result message so none reaches a destroyed activity.
        baseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels any toast still showing once the screen is no longer visible.
        MyToastUtils.cancelToast();
    }

    private void initData() {
        try {
            // A missing extras Bundle throws here; a missing bean yields null and the getConstit
            // call below throws; both land in the catch.
            houseDeviceTypeListBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
            mParentRealDid = getIntent().getStringExtra("parentRealDid");

            project_id = spf.getInt("ProjectId", 0);
            Gson gson = new Gson();
            ByLog.d(TAG, "initData constit:" + houseDeviceTypeListBean.getConstit());
            // Malformed constit JSON throws and is caught; a null constit gives a null bean, which
            // getMatch checks before doing anything.
            mRemoteConstitBean = gson.fromJson(houseDeviceTypeListBean.getConstit(), RemoteConstitBean.class);

        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showCustomToast("输入参数错误！", 3, 1);
            finish();
        }
    }

    private void initEvent() {
        // Any exception from sendKeyDirect, such as a bad position or missing bean, is caught so a
        // tap cannot crash the screen.
        mViewAdapter.setOnClickItemListener(new RemoteDeviceAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                try {
                    sendKeyDirect(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void initView() {
        mViewAdapter = new RemoteDeviceAdapter(RemoteDeviceInfoActivity.this);
        // Four keys per row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 4);

        // Spacing between cells is an 8 dp white divider.
        mRecyclerView.addItemDecoration(new RecycleViewDivider(
                this, LinearLayoutManager.HORIZONTAL,
                DensityUtil.dip2px(getBaseContext(), 8), ContextCompat.getColor(this, R.color.white)));

        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mViewAdapter);
    }

    /**
     * Builds a JSON body of project_id, controlUnitId, parentId, controllerId and keyId and posts
     * it; which key field is read depends on the remote's category.
     */
    private void sendKeyDirect(int position) {
        ByLog.d(TAG,"sendKeyDirect position:"+position);

        Map<String, Object> mapData = new HashMap<>();
        mapData.put("project_id", project_id);
        mapData.put("controlUnitId", BYSmartDeploy.gControlUnitId);

        mapData.put("parentId", mParentRealDid);

        int category = mRemoteConstitBean.getCategory();
        ByLog.d(TAG,"sendKeyDirect category:"+category);

        mapData.put("controllerId", mControllerId);
        Gson gson = new Gson();

        try {
            // The list entry may be a generic Gson object or a KeysBean, so it is serialized back
            // to JSON and re-parsed as the class for this category; an out-of-range position also
            // throws and takes the toast path.
            String keyObject = gson.toJson( mKeyBeanList.get(position) );
            // AC remotes send the ac_key value as keyId; every other category sends the numeric id
            // as a decimal string, e.g. id 12 becomes "12".
            if (category == AddRemoteFragment.device_category.AC.ordinal() ) {
                IRRemoteMatchBean.DataBean.ACKeysBean keysBean = gson.fromJson(keyObject, IRRemoteMatchBean.DataBean.ACKeysBean.class);
                mapData.put("keyId", keysBean.getAc_key());
            } else {
                IRRemoteMatchBean.DataBean.KeysBean keysBean = gson.fromJson(keyObject, IRRemoteMatchBean.DataBean.KeysBean.class);
                int keyId = keysBean.getId();

                ByLog.d(TAG,"sendKey keyId:"+keyId);
                mapData.put("keyId", Integer.toString(keyId));
            }

        } catch (Exception e) {
            e.printStackTrace();
            MyToastUtils.showToast("KeyObject格式解析错误，请检查参数!");
            return;
        }

        String jsonString = gson.toJson(mapData);

        // The dialog is dismissed in both callbacks below.
        ProgressUtil.showProgressDialog(RemoteDeviceInfoActivity.this, "发送中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://service.smarthome.example/optservice/api/v1/irdevice/sendkeydirect", jsonString),
                new DisposeDataHandle(
                        new DisposeDataListener() {
                            @Override
                            public void onFailure(Object object) {
                                ByLog.w(TAG, "sendKeyDirect onFailure");
                                ProgressUtil.dismissProgressDialog();
                                // Failure reporting is left to the inherited handleFailureEvent
                                // with a fixed fallback text.
                                handleFailureEvent("发送失败", object);
                            }

                            @Override
                            public void onSuccess(Object responseEntity) {
                                ByLog.d(TAG, "sendKeyDirect onSuccess");
                                ProgressUtil.dismissProgressDialog();
                                MyToastUtils.showToast("发送成功");
                            }
                        }
                ));
    }

    private void getMatch() {
        ByLog.d(TAG,"getMatch");

        if (mRemoteConstitBean == null) {
            return;
        }
        // Category 1 takes a local path: keys come from the asset, the controller id from getMac,
        // and no match request is made.
        if ( mRemoteConstitBean.getCategory() == 1) {
            getIPTVData();
            getMac();
            return;
        }

        // Dismissed either in onFailure or by the handler after GET_MATCH_SUCCESS.
        ProgressUtil.showProgressDialog(RemoteDeviceInfoActivity.this, "获取中");
        Map<String, Object> mapData = new HashMap<>();

        mapData.put("project_id", project_id);
        if (mRemoteConstitBean == null) {
            return;
        }
        // Match request body: project_id, category and brand; the response is parsed into
        // IRRemoteMatchBean.
        mapData.put("category", mRemoteConstitBean.getCategory());
        mapData.put("brand", mRemoteConstitBean.getBrand());

        Gson gson = new Gson();
        String jsonString = gson.toJson(mapData);

        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://service.smarthome.example/optservice/api/v1/ircode/match", jsonString),
                new DisposeDataHandle(
                        new DisposeDataListener() {
                            @Override
                            public void onFailure(Object object) {
                                ByLog.w(TAG, "getMatch onFailure");
                                String errMsg = null;
                                // Shows the server's result_message when the failure object is a
                                // JSONObject with a non-empty one, otherwise the generic text;
                                // e.g. a plain String failure shows the generic text.
                                if (object instanceof JSONObject) {
                                    JSONObject jsonObject = (JSONObject) object;
                                    if (jsonObject.has("result_message")) {
                                        errMsg = jsonObject.optString("result_message");
                                        if (!TextUtils.isEmpty(errMsg)) {
                                            MyToastUtils.showCustomToast(errMsg, 3, 1);
                                        }
                                    }
                                }

                                if (TextUtils.isEmpty(errMsg)) {
                                    MyToastUtils.showCustomToast("获取失败", 3, 1);
                                }

                                ProgressUtil.dismissProgressDialog();
                            }

                            @Override
                            public void onSuccess(Object responseEntity) {
                                ByLog.d(TAG, "getMatch onSuccess");
                                // The result is handed to the handler, which calls updateView and
                                // then dismisses the dialog.
                                IRRemoteMatchBean irRemoteMatch = (IRRemoteMatchBean) responseEntity;

                                Message msg = new Message();
                                msg.obj = irRemoteMatch;
                                msg.what = handler_key.GET_MATCH_SUCCESS.ordinal();
                                baseHandler.sendMessage(msg);
                            }
                        },IRRemoteMatchBean.class
                ));
    }

    /**
     * Returns without touching the view when the response, its data or its keys are null.
     */
    private void updateView(IRRemoteMatchBean irRemoteMatch) {
        if ( irRemoteMatch == null ) return;

        if ( irRemoteMatch.getData() == null ) return;

        if ( irRemoteMatch.getData().getKeys() == null ) return;

        ByLog.d(TAG,"updateView");

        // Cleared before refilling so keys from an earlier load do not stay in the grid.
        if (mKeyBeanList == null) {
            mKeyBeanList = new ArrayList<>();
        }else {
            mKeyBeanList.clear();
        }

        try {
            if (mNodesBeanList == null) {
                mNodesBeanList = new ArrayList<>();
            }else {
                mNodesBeanList.clear();
            }

            // Replaces the list with the response's nodes; a null node list throws on size() and
            // the catch leaves the grid as it was.
            mNodesBeanList = irRemoteMatch.getData().getNodes();
            // With no nodes there is nothing to pick a controller from, so no keys are shown.
            if ( mNodesBeanList.size() < 1) {
                ProgressUtil.dismissProgressDialog();
                return;
            }

            // Chooses the controller id: AC uses the first node unless the brand override below
            // applies, the STB branch keeps the current mControllerId (from getMac or an earlier
            // load), and every other category uses the first node.
            if ( mRemoteConstitBean.getCategory() == AddRemoteFragment.device_category.AC.ordinal() ) {
                ByLog.d(TAG,"sendKeyDirect mNodesBeanList.size():"+mNodesBeanList.size());

                // brand 207 uses a fixed controller id
                if (mRemoteConstitBean.getBrand() == 207) {
                    mControllerId = 7421;
                } else {
                    mControllerId = mNodesBeanList.get(0).getController_id();
                }
            } else if ( mRemoteConstitBean.getCategory() == AddRemoteFragment.device_category.STB.ordinal() ) {

            }else {
                mControllerId = mNodesBeanList.get(0).getController_id();
            }

            ByLog.d(TAG,"updateView mControllerId:"+mControllerId);

            Gson gson = new Gson();

            // Set when some node with the chosen controller id carries a key whose JSON contains
            // "ac_key"; this chooses both the key filter and the adapter's display mode.
            boolean isAcKeyBean = false;
            {
                for (IRRemoteMatchBean.DataBean.NodesBean bean: mNodesBeanList) {
                    if (bean.getController_id() == mControllerId) {
                        // The check is a plain substring test on the serialized key, so the text
                        // may appear as a field name or as a value.
                        String json = gson.toJson( bean.getKey() );
                        if ( json.contains("ac_key") ){
                            isAcKeyBean = true;
                            break;
                        }
                    }
                }
            }

            ByLog.d(TAG,"updateView isAcKeyBean:"+isAcKeyBean);

            // AC mode keeps entries whose JSON contains "ac_key"; otherwise an entry needs both
            // "display_name" and "id" somewhere in its JSON.
            List<Object> keysJsonBeanList = irRemoteMatch.getData().getKeys();
            if (keysJsonBeanList != null ) {
                for (Object object : keysJsonBeanList ) {
                    String json = gson.toJson(object);

                    if ( isAcKeyBean ) {
                        if (json.contains("ac_key"))
                            mKeyBeanList.add(object);
                    } else {
                        if (json.contains("display_name") && json.contains("id"))
                            mKeyBeanList.add(object);
                    }
                }
            }

            // The flag tells the adapter which key shape to render.
            mViewAdapter.setData(mKeyBeanList, isAcKeyBean);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads keys and nodes from the stb_match.json asset; an empty or unreadable asset parses to
     * null and the catch below leaves the grid unchanged.
     */
    private void getIPTVData() {
        StringBuilder stringBuilder = new StringBuilder();
        try {
            final InputStream inputStream = getResources().getAssets().open("stb_match.json");
            final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
            final BufferedReader bf = new BufferedReader(inputStreamReader);
            String line;
            // Lines are concatenated without separators, which leaves JSON content intact.
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }

            bf.close();
            inputStreamReader.close();
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        String jsonDataString = stringBuilder.toString();
        ByLog.d(TAG,"getIPTVData json:"+jsonDataString);

        Gson gson = new Gson();
        IRRemoteMatchBean.DataBean dataBean = gson.fromJson(jsonDataString, IRRemoteMatchBean.DataBean.class);

        if (mKeyBeanList == null) {
            mKeyBeanList = new ArrayList<>();
        } else {
            mKeyBeanList.clear();
        }

        try {
            // A TypeToken is needed to keep the List<KeysBean> element type that erasure would
            // otherwise lose.
            Type type_KeysList = new com.google.gson.reflect.TypeToken<List<IRRemoteMatchBean.DataBean.KeysBean>>(){}.getType();
            List<IRRemoteMatchBean.DataBean.KeysBean> mKeysBeanList = gson.fromJson(gson.toJson(dataBean.getKeys()), type_KeysList);
            if (mKeysBeanList != null) {
                for (int i = 0; i < mKeysBeanList.size(); i++) {

                    // Gson leaves a missing int field at 0, so keys without an id are skipped.
                    if (mKeysBeanList.get(i).getId() != 0)
                        mKeyBeanList.add(mKeysBeanList.get(i));
                }
            }

            if (mNodesBeanList == null) {
                mNodesBeanList = new ArrayList<>();
            } else {
                mNodesBeanList.clear();
            }

            mNodesBeanList = dataBean.getNodes();
            // Asset keys are always shown in non-AC mode.
            mViewAdapter.setData(mKeyBeanList, false);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //尝试获取mac
    private void getMac(){
        Map<String, Object> mapData = new HashMap<>();
        int id;
        String houseTypeDeviceId=houseDeviceTypeListBean.getHousetypedevice_id();
        if (BYSmartDeploy.gHDTLMap.containsKey(houseTypeDeviceId)) {
            id = Integer.parseInt(BYSmartDeploy.gHDTLMap.get(houseTypeDeviceId).getHousedevice_id());
        }else {
            MyToastUtils.showToast("未找到相关deviceId");
            return;
        }
        mapData.put("device_id", id);

        Gson gson = new Gson();
        String jsonString = gson.toJson(mapData);
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://service.smarthome.example/smartservice/ota/getmac", jsonString),
                new DisposeDataHandle(
                        new DisposeDataListener() {
                            @Override
                            public void onFailure(Object object) {
                                ByLog.w(TAG, "getMac onFailure");
                                Message msg = new Message();
                                // Uses the server's result message when the failure is an
                                // HttpStrResult, else a fixed text.
                                msg.obj = (object instanceof HttpStrResult) ? ((HttpStrResult) object).getResult_message() : "获取controller_id失败";
                                msg.what = handler_key.GET_DEVICE_MAC_FAIL.ordinal();
                                baseHandler.sendMessage(msg);
                            }

                            @Override
                            public void onSuccess(Object responseEntity) {
                                ByLog.d(TAG, "getMac onSuccess");
                                LockerDeviceMacBean deviceBean = (LockerDeviceMacBean) responseEntity;
                                // The returned MAC string is used as the controller id and must be
                                // a decimal number; e.g. "1024" sets 1024, while text that does
                                // not parse is logged and the previous mControllerId stays.
                                final String controller_id=deviceBean.getData().getMac();

                                if(controller_id!=null&&!TextUtils.isEmpty(controller_id)) {
                                    try{
                                        mControllerId = Integer.parseInt(controller_id);
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                }
                                // This code falls to the handler's default branch, so success
                                // causes no further UI change.
                                Message msg = new Message();
                                msg.what = handler_key.GET_DEVICE_MAC_SUCCESS.ordinal();
                                baseHandler.sendMessage(msg);
                            }
                        }, LockerDeviceMacBean.class
                ));
    }
}
