/*
 * Base screen for adding a cloud-listed device to a house. onCreate reads the chosen house device
 * type from the intent extras, and the project and control unit ids from preferences. Subclasses
 * then fetch cloud device lists, filter them with checkNewDevice and isAlreadyInThisRoom, and save
 * the chosen device to the server. Network callbacks post codes to baseHandler, and
 * onHandleMessage chains the steps: fetch the normal list, then syncHouseDevice, then saveFinish
 * or saveFailure. This class reads baseHandler and mChosenDeviceBean but never assigns them, and
 * it dereferences both without a null check on the list and save paths.
 */
package com.by.smart.appkit.add;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.MiiotDeviceBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import org.greenrobot.greendao.query.Query;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddBaseActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "AddBaseActivity";
    /**
     * Message codes for baseHandler, also stored in mCurrentKey. onHandleMessage itself acts only
     * on GET_MI_IOT_NORMAL_LIST, GET_MI_IOT_NORMAL_LIST_FINISH, SYNC_BY_SERVER_SUCCESS and
     * SYNC_BY_SERVER_FAILED; every other code, TIME_OUT included, goes to the delegate.
     */
    protected static final int GET_MI_IOT_DEVICE = 1001;
    protected static final int GET_MI_IOT_DEVICE_FAILED = 1002;
    protected static final int GET_MI_IOT_DEVICE_SUCCESS = 1003;
    protected static final int SYNC_BY_SERVER = 1004;
    protected static final int GET_MI_IOT_NORMAL_LIST = 1005;
    protected static final int GET_MI_IOT_NORMAL_LIST_FINISH = 1006;
    protected static final int SYNC_BY_SERVER_SUCCESS = 1007;
    protected static final int SYNC_BY_SERVER_FAILED = 1008;
    protected static final int DUPLICATE_DEVICE = 1009;
    protected static final int TIME_OUT = 9009;

    /**
     * Device type the user picked, taken from the intent. Its model and mix drive checkNewDevice,
     * and its id strings are parsed to ints in syncHouseDevice.
     */
    protected LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    /**
     * Device picked from the cloud list. Its did is always sent as real_id, and it is the fallback
     * did when the normal list gave none.
     */
    protected MiiotDeviceAllBean.DataBean.MiiotDeviceListBean mChosenDeviceBean;
    protected BaseHandler baseHandler;
    /**
     * Set to the stage code when a request starts and to the result code in its callbacks.
     */
    protected int mCurrentKey; //当前处理信息的key

    /**
     * device_mac starts as "", so the save request carries an empty mac_addr unless it is
     * assigned; initWifi fills the SSID and password.
     */
    protected String device_mac = "", workSSID, workSSIDPsw; //连接服务器需要这些内容

    /**
     * Filled by getNormalListSuccess only when the normal list holds the chosen device; while
     * null, syncHouseDevice falls back to the chosen bean and to the type bean.
     */
    protected String miIot_Did, miType_def;

    /**
     * 0 when the preference is missing.
     */
    protected int project_id; //统一读取
    private AddBaseDelegate mDelegate;

    private void initCommonData() {
        //保持常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The extras must carry a Parcelable under HouseDeviceBean; onCreate finishes the screen
        // when this yields null.
        houseDeviceTypeListBean = getIntent().getExtras().getParcelable("HouseDeviceBean");
        project_id = spf.getInt("ProjectId", 0);
        // Only refills the global control unit id while it is still 0, so an id already set in the
        // process is kept.
        if (BYSmartDeploy.gControlUnitId == 0) {
            BYSmartDeploy.gControlUnitId = spf.getInt("ControlUnitId", 0);
            ByLog.e(TAG, "initData BYSmartDeploy.gControlUnitId:" + BYSmartDeploy.gControlUnitId);
        }
    }


    /**
     * Loads workSSID and workSSIDPsw either from per-project preferences (common mode) or from the
     * greenDAO row for the current project and house (room mode).
     */
    protected void initWifi() {
        int project_id = spf.getInt("ProjectId", 0);
        // Missing mode counts as common. Example: for project 12 the keys read are "12wifiMode",
        // then "12_SSID" and "12_SSIDPsw".
        int wifiMode = spf.getInt(project_id + "wifiMode", 1); //1:common 其他:room
        if (wifiMode == 1) {
            String ssidKey = project_id + "_SSID";
            workSSID = spf.getString(ssidKey, "");
            String ssidPswKey = project_id + "_SSIDPsw";
            workSSIDPsw = spf.getString(ssidPswKey, "");
            ByLog.d(TAG, "initWifi common workSSID:" + workSSID);
        } else {
            // Example key for project 12 and house 5: "projectId_12roomId_5".
            String id = "projectId_" + project_id + "roomId_" + BYSmartDeploy.gHouseId;
            try {
                Query<WifiDatabase> databaseQuery = GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao().queryBuilder()
                        .where(WifiDatabaseDao.Properties.Key.eq(id)).build();
                // unique() gives null when no row matches, leaving both fields unchanged; any
                // exception is only printed, so the fields stay as before (null if never set).
                WifiDatabase database = databaseQuery.unique();
                if (database != null) {
                    workSSID = database.getSsid();
                    workSSIDPsw = database.getPassWord();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ByLog.d(TAG, "initWifi room workSSID:" + workSSID);
        }
    }

    /**
     * 判断本地缓存文件中是否已有云端列表中的该设备
     *
     * @return 找到则返回本地文件的KEY，否则返回null
     */
    protected String isAlreadyInThisRoom(@NonNull MiiotDeviceAllBean.DataBean.MiiotDeviceListBean bean) {
        //轮询本地缓存文件列表，找到该DID对应的KEY
        for (Map.Entry<String, LocalHouseDeviceTypeBean> entry : BYSmartDeploy.gHDTLMap.entrySet()) {
            String key = entry.getKey();
            LocalHouseDeviceTypeBean deviceBean = entry.getValue();
            // Matches the cloud did against each cached entry's real_id and returns the first
            // match in the map's iteration order; an empty map gives null.
            if (deviceBean.getReal_id().equals(bean.getDid())) {
                ByLog.d(TAG, "isAlreadyInThisRoom find the DId is already uploaded to our server!");
                return key;
            }
        }
        return null;
    }

    /**
     * Returns -1 when the model does not belong to the chosen type, 1 when it does and no cached
     * entry with that did has status 16 or 17, and 0 otherwise.
     */
    protected int checkNewDevice(@NonNull MiiotDeviceAllBean.DataBean.MiiotDeviceListBean bean) {
        //首先判断是不是目标设备，是的话再判断是不是未绑定的
        String model = bean.getModel();
        boolean correct;
        // With mix "1" the type's model string may hold several models, so a substring test is
        // used; otherwise the model must match exactly.
        if (houseDeviceTypeListBean.getMix().equals("1")) {
            correct = houseDeviceTypeListBean.getModel().contains(model);
        } else {
            correct = houseDeviceTypeListBean.getModel().equals(model);
        }
        if (!correct) {
            return -1;
        }
        boolean isBind = false; //默认为未绑定状态
        //外层循环设备类别本地文件组
        for (Map.Entry<String, LocalHouseDeviceTypeBean> entry : BYSmartDeploy.gHDTLMap.entrySet()) {
            LocalHouseDeviceTypeBean deviceBean = entry.getValue();
            // Stops at the first cached entry with this did even if its status is neither 16 nor
            // 17, so a later duplicate entry is not checked.
            if (deviceBean.getReal_id().equals(bean.getDid())) {
                if (deviceBean.getDevice_status() == 17 || deviceBean.getDevice_status() == 16) {
                    isBind = true;
                }
                break;
            }
        }
        if (!isBind) { //未绑定则返回1去处理
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Same -1/1/0 result for the normal-list bean, but it compares real_did and keeps scanning
     * until an entry with that did also has status 16 or 17.
     */
    protected int checkNewDevice(@NonNull MiiotDeviceBean.DataBean.MiiotDeviceListBean bean) {
        String model = bean.getModel();
        boolean correct;
        if (houseDeviceTypeListBean.getMix().equals("1")) {
            correct = houseDeviceTypeListBean.getModel().contains(model);
        } else {
            correct = houseDeviceTypeListBean.getModel().equals(model);
        }
        if (!correct) {
            return -1;
        }
        boolean isBind = false; //默认为未绑定状态
        //外层循环设备类别本地文件组
        for (Map.Entry<String, LocalHouseDeviceTypeBean> entry : BYSmartDeploy.gHDTLMap.entrySet()) {
            LocalHouseDeviceTypeBean deviceBean = entry.getValue();
            if (deviceBean.getReal_id().equals(bean.getReal_did())
                    && (deviceBean.getDevice_status() == 17 || deviceBean.getDevice_status() == 16)) {
                isBind = true;
                break;
            }
        }
        if (!isBind) { //未绑定则返回1去处理
            return 1;
        } else {
            return 0;
        }
    }

    /**
     * Posts the project, control unit and house ids, and hands the full device list or the failure
     * only to the delegate; with no delegate the result is dropped.
     */
    public void getMiIotDeviceList() {
        mCurrentKey = GET_MI_IOT_DEVICE;
        Map<String, Object> publicParams = new HashMap<>();
        publicParams.put("project_id", project_id);
        publicParams.put("control_unit", BYSmartDeploy.gControlUnitId);
        publicParams.put("house_id", BYSmartDeploy.gHouseId);
        // Example body: {"project_id":12,"control_unit":3,"house_id":5}. The save request uses the
        // key control_unit_id instead.
        String data = new Gson().toJson(publicParams);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/gethousemiiotdevices/all", this, data), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getMiIotDeviceList onFailure");
                if (mDelegate != null) {
                    mDelegate.getMiIotDeviceFailed(reasonObj);
                }
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getMiIotDeviceList onSuccess");
                if (mDelegate != null) {
                    // The cast holds because the handle is built with MiiotDeviceAllBean.class.
                    MiiotDeviceAllBean allBean = (MiiotDeviceAllBean) responseObj;
                    mDelegate.getMiIOtDeviceSuccess(allBean);
                }
            }
        }, MiiotDeviceAllBean.class));
    }

    /**
     * Both callbacks post GET_MI_IOT_NORMAL_LIST_FINISH, so syncHouseDevice runs even when this
     * request fails, then using the fallback did and type.
     */
    public void getNormalMiIotList() {
        mCurrentKey = GET_MI_IOT_NORMAL_LIST;
        Map<String, Object> publicParams = new HashMap<>();
        publicParams.put("project_id", project_id);
        publicParams.put("control_unit", BYSmartDeploy.gControlUnitId);
        publicParams.put("house_id", BYSmartDeploy.gHouseId);
        String data = new Gson().toJson(publicParams);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/gethousemiiotdevices", this, data), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                mCurrentKey = GET_MI_IOT_NORMAL_LIST_FINISH;
                baseHandler.sendEmptyMessage(GET_MI_IOT_NORMAL_LIST_FINISH);
            }

            @Override
            public void onSuccess(Object responseObj) {
                MiiotDeviceBean deviceAllBean = (MiiotDeviceBean) responseObj;
                // Runs before the finish message is posted, so miIot_Did and miType_def are set
                // before syncHouseDevice reads them.
                getNormalListSuccess(deviceAllBean);
                mCurrentKey = GET_MI_IOT_NORMAL_LIST_FINISH;
                baseHandler.sendEmptyMessage(GET_MI_IOT_NORMAL_LIST_FINISH);
            }
        }, MiiotDeviceBean.class));
    }

    /**
     * Finds the list entry whose real_did equals the chosen device's did and copies that entry's
     * own did and type; an empty or null list leaves both fields as they were.
     */
    public void getNormalListSuccess(MiiotDeviceBean deviceAllBean) {
        ByLog.d(TAG, "getNormalMiIotList onSuccess");
        List<MiiotDeviceBean.DataBean.MiiotDeviceListBean> list = deviceAllBean.getData().getMiiot_device_list();
        if (list == null || list.size() <= 0) {
            return;
        }
        ByLog.d(TAG, "getNormalMiIotList list.size()=" + list.size());
        // mChosenDeviceBean must be set before the list arrives; unlike syncHouseDevice, this
        // method does not check it.
        String targetDid = mChosenDeviceBean.getDid();
        for (MiiotDeviceBean.DataBean.MiiotDeviceListBean bean : list) {
            if (bean.getReal_did().equals(targetDid)) {
                miIot_Did = bean.getDid();
                miType_def = bean.getType();
                break;
            }
        }
    }


    /**
     * Holds the activity through a WeakReference so queued messages do not keep it alive; once it
     * is collected, messages are dropped. The no-argument Handler constructor binds it to the
     * looper of the creating thread.
     */
    public static class BaseHandler extends Handler {
        private final WeakReference<AddBaseActivity> mActivity;

        public BaseHandler(AddBaseActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            AddBaseActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * Drives the save chain: normal list, then sync, then the finish or failure hook. Codes not
     * listed here go to the delegate, or are ignored when none is set.
     */
    public void onHandleMessage(Message msg) {
        switch (msg.what) {
            case GET_MI_IOT_NORMAL_LIST: {
                getNormalMiIotList();
                break;
            }
            case GET_MI_IOT_NORMAL_LIST_FINISH: {
                syncHouseDevice();
                break;
            }
            case SYNC_BY_SERVER_SUCCESS: {
                saveFinish();
                break;
            }
            case SYNC_BY_SERVER_FAILED: {
                // Both senders of this code put a String in obj.
                String msgStr = (String) msg.obj;
                saveFailure(msgStr);
                break;
            }
            default: {
                if (mDelegate != null) {
                    mDelegate.onHandleCustomMessage(msg);
                }
                break;
            }
        }
    }

    /**
     * Empty hook called with the failure text from syncHouseDevice.
     */
    public void saveFailure(String msg) {
        //按需求重载
    }

    /**
     * Builds and posts the save request for mChosenDeviceBean. Results return through baseHandler,
     * so saveFinish and saveFailure run on the handler's thread.
     */
    protected void syncHouseDevice() {
        ByLog.d(TAG, "syncHouseDevice");
        if (mChosenDeviceBean == null) {
            // A missing device is reported through the same failure message as a server error
            // rather than by calling saveFailure directly.
            Message message = new Message();
            message.obj = "保存数据为空";
            message.what = SYNC_BY_SERVER_FAILED;
            baseHandler.sendMessage(message);
            return;
        }
        Map<String, Object> publicParams = new HashMap<>();
        publicParams.put("project_id", project_id);
        publicParams.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        publicParams.put("house_id", BYSmartDeploy.gHouseId);
        // The id strings must be numeric; Integer.parseInt throws NumberFormatException otherwise,
        // and nothing here catches it.
        publicParams.put("device_type_id", Integer.parseInt(houseDeviceTypeListBean.getDevicetype_id()));
        publicParams.put("house_type_device_id", Integer.parseInt(houseDeviceTypeListBean.getHousetypedevice_id()));
        // Prefers the did from the normal list, so did and real_id can differ, while real_id is
        // always the chosen device's did.
        if (miIot_Did == null) {
            publicParams.put("did", mChosenDeviceBean.getDid());
        } else {
            publicParams.put("did", miIot_Did);
        }
        publicParams.put("device_name", houseDeviceTypeListBean.getDevice_name());
        if (miType_def == null) {
            publicParams.put("type_def", houseDeviceTypeListBean.getType_def());
        } else {
            publicParams.put("type_def", miType_def);
        }
        publicParams.put("model", mChosenDeviceBean.getModel());
        publicParams.put("real_id", mChosenDeviceBean.getDid());
        publicParams.put("house_type_id", Integer.parseInt(houseDeviceTypeListBean.getHousetype_id()));
        publicParams.put("room_name", houseDeviceTypeListBean.getRoom_name());

        publicParams.put("mac_addr", device_mac);
        ByLog.d(TAG, "syncHouseDevice device_mac:" + device_mac);
        String data = new Gson().toJson(publicParams);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/save", AddBaseActivity.this, data), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                // Uses the server or client error text when the failure object has one; otherwise
                // the default text is kept.
                String msg = "保存失败";
                if (reasonObj instanceof OkHttpException) {
                    msg = ((OkHttpException) reasonObj).getMsg();
                } else if (reasonObj instanceof HttpStrResult) {
                    msg = ((HttpStrResult) reasonObj).getResult_message();
                }
                ByLog.d(TAG, "syncHouseDevice onFailure");
                mCurrentKey = SYNC_BY_SERVER_FAILED;
                Message message = new Message();
                message.what = mCurrentKey;
                message.obj = msg;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncHouseDevice onSuccess");
                mCurrentKey = SYNC_BY_SERVER_SUCCESS;
                baseHandler.sendEmptyMessage(mCurrentKey);
            }
        }, HttpStrResult.class));
    }

    public void setDelegate(AddBaseDelegate mDelegate) {
        this.mDelegate = mDelegate;
    }


    /**
     * Shows a success toast, stores SyncFlag as true, and closes the screen 800 ms later.
     */
    public void saveFinish() {
        MyToastUtils.showCustomToast("设备添加成功！", 1, 1);
        //记录同步标记
        SharedPreferences.Editor edit = spf.edit();
        edit.putBoolean("SyncFlag", true);
        // commit writes synchronously, so the flag is stored before the screen closes.
        edit.commit();
        // Clears pending messages (for example a queued TIME_OUT) before the delayed finish is
        // posted, so that runnable itself survives.
        baseHandler.removeCallbacksAndMessages(null);
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
                MyToastUtils.cancelToast();
            }
        }, 800);
    }


    ///////////////////////////////下面是页面默认的逻辑///////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate. finish() below does not stop the rest of onCreate, so
        // execution continues after it.
        initCommonData();
        if (houseDeviceTypeListBean == null) {
            MyToastUtils.showToast("设备数据错误");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels the requests made with this activity, the same object passed to each
        // createPostRequest, before the base class tears down.
        CommonOkHttpClient.cancel(this);
        super.onDestroy();
        if (mQuitDialog != null) {
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }
        // Also drops the delayed finish from saveFinish and any queued codes, so no callback
        // reaches a destroyed screen.
        baseHandler.removeCallbacksAndMessages(null);
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
    }
}
