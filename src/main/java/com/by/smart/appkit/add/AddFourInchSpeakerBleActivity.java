/*
 * Adds a speaker to a house over Bluetooth LE. The flow connects through ByService and asks
 * whether the device already holds triple credentials. If it does not, it fetches encrypted
 * credentials from the server and writes them to the device. It then fetches a bind key, sends
 * wired or Wi-Fi settings to the device, polls the house device list until the device's did
 * appears, and saves the device. Every step and result is a handler_key message on baseHandler,
 * and onHandleMessage records the last one in mCurrentKey so the retry button, the timeouts and a
 * BLE reconnect can resume that step.
 */
package com.by.smart.appkit.add;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.BleDeviceStatusCallback;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.DeviceTripleResponseBean;
import com.by.smart.appkit.bean.FourInchSpeakerTripleDataResponse;
import com.by.smart.appkit.bean.GetBindKeyBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.bean.MiIoConfigRouterBean;
import com.by.smart.appkit.bean.MiIoConfigRouterResponseBean;
import com.by.smart.appkit.bean.MiiotDeviceBean;
import com.by.smart.appkit.ble.ByBleBaseActivity;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.greendao.GreenDaoManager;
import com.by.smart.appkit.greendao.WifiDatabase;
import com.by.smart.appkit.greendao.WifiDatabaseDao;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.service.ByService;
import com.by.smart.appkit.service.FourInchSpeakerBleImp;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.view.RoundProgressBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Relies on the inherited baseHandler, mByService, conn and spf, and on the base class's
 * permission, action-bar and quit-dialog helpers.
 */
public class AddFourInchSpeakerBleActivity extends ByBleBaseActivity {
    private static final String TAG = "AddFourInchSpeakerBleActivity";

    @BindView(R.id.rpbConfig)
    RoundProgressBar mRpbConfig;
    @BindView(R.id.tv_ble_state)
    TextView mMeshConnectStatus;
    @BindView(R.id.tv_triple_state)
    TextView mTripleStatus;
    @BindView(R.id.tv_rpc_state)
    TextView mTvRpcStatus;
    @BindView(R.id.tv_miiot_state)
    TextView mMiiotStatus;
    @BindView(R.id.tv_sync_state)
    TextView mSyncStatus;
    @BindView(R.id.btnRetry)
    Button mBtnRetry;

    /**
     * Seconds left in the countdown; startCutDownTimer resets it to 60 and each timer tick
     * subtracts one.
     */
    private int mSecondLeft = 60;

    private LocalHouseDeviceTypeBean houseDeviceItem;

    /**
     * mDeviceMac is the factory MAC from the launching intent, used for scanning and in server
     * requests; mDeviceRealDid comes from the device's network-config reply and is matched against
     * the server list.
     */
    private String mDeviceMac, mDeviceRealDid;
    private int project_id;
    private Gson mGson;
    private Timer mCutDownTimer;
    /**
     * mIsTimeOut is set when the 60-second countdown expires and makes later device statuses,
     * command replies and HTTP steps return early until startCutDownTimer clears it; mIsStopStatus
     * is set when the activity closes and makes onHandleMessage ignore later messages.
     */
    private boolean mIsTimeOut = false, mIsStopStatus = false;

    /**
     * Last status reported by the service callback; it is stored even after a timeout so
     * getDeviceTripleInfo can tell a failed scan from a dropped connection.
     */
    private int mBleDeviceStatus = ByService.NOT_SCAN;

    /**
     * Bind key and index from the server, stored by getBindKey's success callback and packed into
     * the network-config message.
     */
    private String mBindKey;
    private long mBindKeyIndex;
    //配网方式
    private String mNetworkType;

    /**
     * Last step or result key handled, excluding status and timeout messages; several failure
     * paths overwrite it so that retry resumes a different step than the one that reported.
     */
    private handler_key mCurrentKey;
    /**
     * Network credentials, loaded by initWifi when network settings are about to be sent and the
     * SSID is still null or empty.
     */
    protected String workSSID;
    protected String workSSIDPsw;
    /**
     * Encrypted triple payload from the server, reused when a write to the device is retried
     * without asking the server again.
     */
    private String mTripleData = "";
    /**
     * Reason text of the latest failure; each step clears it when it starts.
     */
    private String mFailureReason = "";

    /**
     * The house list entry whose real_did matches the device's did; once set it feeds the save
     * request.
     */
    private MiiotDeviceBean.DataBean.MiiotDeviceListBean mFoundMiiotItem;
    /**
     * Message codes for baseHandler: what fields hold ordinals of this enum and are turned back
     * with values(), so every message sent to baseHandler here must be built from ordinal().
     */
    private enum handler_key {
        CHECK_PERMISSION, DEVICE_STATUS, GET_DEVICE_TRIPLE_INFO, GET_DEVICE_TRIPLE_INFO_SUCCESS, GET_DEVICE_TRIPLE_INFO_FAIL,
        GET_SERVER_TRIPLE_INFO, GET_SERVER_TRIPLE_INFO_SUCCESS, GET_SERVER_TRIPLE_INFO_FAIL, SEND_DEVICE_TRIPLE_DATA, SEND_DEVICE_TRIPLE_DATA_FAIL,
        SEND_DEVICE_TRIPLE_DATA_RESPONSE, UPDATE_TRIPLE_DATA, UPDATE_TRIPLE_DATA_SUCCESS, UPDATE_TRIPLE_DATA_FAIL, GET_BIND_KEY, GET_BIND_KEY_SUCCESS,
        GET_BIND_KEY_FAIL, SEND_RPC_DATA, SEND_RPC_DATA_SUCCESS, SEND_RPC_DATA_FAIL, GET_MI_IOT_NORMAL_LIST,
        GET_MI_IOT_NORMAL_LIST_SUCCESS, GET_MI_IOT_NORMAL_LIST_FAIL, SAVE,SAVE_SUCCESS, SAVE_FAIL, COMMAND_TIME_OUT, TIME_OUT,
        MAX
    }

    @Override
    public void onHandleMessage(@NonNull Message msg) {
        // Converts the what code back to its key; a what outside the enum's range would throw
        // here.
        handler_key key = handler_key.values()[msg.what];
        // Status and timeout messages leave mCurrentKey alone so it keeps naming the step those
        // events refer to.
        if(key != handler_key.DEVICE_STATUS && key != handler_key.COMMAND_TIME_OUT && key!= handler_key.TIME_OUT){
            ByLog.d(TAG, "onHandleMessage key:"+ key );
            mCurrentKey = key;
        }
        // Checked after the key is recorded: once the activity is closing, no step runs.
        if(mIsStopStatus) return;
        switch (key) {
            case CHECK_PERMISSION:
                checkPermission();
                break;
            case DEVICE_STATUS:
                // msg.obj carries the status as a boxed Integer; any exception while handling it
                // is logged and dropped.
                try {
                    handleDeviceStatus((int)msg.obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case GET_DEVICE_TRIPLE_INFO:
                getDeviceTripleInfo();
                break;
            case GET_DEVICE_TRIPLE_INFO_SUCCESS:
                getDeviceTripleInfoResponse((int)msg.obj);
                break;
            case GET_DEVICE_TRIPLE_INFO_FAIL:
                getDeviceTripleInfoFailed((String)msg.obj);
                break;
            case GET_SERVER_TRIPLE_INFO:
                getServerTripleInfo();
                break;
            case GET_SERVER_TRIPLE_INFO_SUCCESS:
                getServerTripleInfoSuccess(msg.obj);
                break;
            case GET_SERVER_TRIPLE_INFO_FAIL:
                getServerTripleInfoFailed(msg.obj);
                break;
            case SEND_DEVICE_TRIPLE_DATA:
                sendTripleDataToDevice();
                break;
            case SEND_DEVICE_TRIPLE_DATA_RESPONSE:
                getTripleDataResponse((String)msg.obj);
                break;
            case UPDATE_TRIPLE_DATA:
                updateTripleData();
                break;
            case UPDATE_TRIPLE_DATA_SUCCESS:
                updateTripleDataSuccess();
                break;
            case UPDATE_TRIPLE_DATA_FAIL:
                updateTripleDataFail(msg.obj);
                break;
            case GET_BIND_KEY :
                getBindKey();
                break;
            case GET_BIND_KEY_SUCCESS :
                // The bind key is already stored in fields by the HTTP callback, so success just
                // moves on to sending network settings.
                baseHandler.sendEmptyMessage(handler_key.SEND_RPC_DATA.ordinal());
                break;
            case GET_BIND_KEY_FAIL:
                getBindKeyFailed(msg.obj);
                break;
            case SEND_RPC_DATA:
                sendConfigNetworkInfo();
                break;
            case SEND_RPC_DATA_SUCCESS:
                sendRpcResponse((String)msg.obj);
                break;
            case SEND_RPC_DATA_FAIL:
                // Reached from the device's af04 reply; the key has already been recorded for
                // retry at the top of this method.
                mFailureReason = (String)msg.obj;
                mTvRpcStatus.setText("3、配网信息同步失败，" + mFailureReason);
                mTvRpcStatus.setTextColor( Color.RED );
                updateButtonUI(true);
                break;
            case GET_MI_IOT_NORMAL_LIST:
                getNormalMiIotList();
                break;
            case GET_MI_IOT_NORMAL_LIST_SUCCESS:
                getNormalListSuccess((MiiotDeviceBean)msg.obj);
                break;
            case GET_MI_IOT_NORMAL_LIST_FAIL:
                getNormalListFailed(msg.obj);
                break;
            case SAVE:
                syncHouseDevice();
                break;
            case SAVE_SUCCESS:
                saveFinish();
                break;
            case SAVE_FAIL:
                saveFailure(msg.obj);
                break;
            case COMMAND_TIME_OUT:
                handleCommandTimeOut();
                break;
            case TIME_OUT:
                handleTimeOut();
                break;
            default:
                break;
        }
    }

    /**
     * Denial closes the activity as cancelled; a grant binds ByService through the inherited conn,
     * creating the service if needed.
     */
    private void checkPermission(){
        checkBlePermission(new BYPermissionRequestBaseActivity.ByOnBlePermissionListener() {
            @Override
            public void onBlePermissionDenied() {
                finishToDestinationActivity(Activity.RESULT_CANCELED);
            }

            @Override
            public void onBlePermissionGranted() {
                bindService(new Intent(AddFourInchSpeakerBleActivity.this, ByService.class), conn, BIND_AUTO_CREATE);
            }
        });
    }

    /************************ 配网流程 start **************************************/
    private void getDeviceTripleInfo(){
        ByLog.d(TAG, "getDeviceTripleInfo mBleDeviceStatus:"+ mBleDeviceStatus );
        // Uses the last reported status rather than asking the service, so after a failed scan
        // this step restarts the scan for the same model and MAC instead of connecting.
        if(mBleDeviceStatus == ByService.NOT_FOUND_DEVICE){
            mMeshConnectStatus.setText("1、手机连接设备中...");
            mMeshConnectStatus.setTextColor( Color.BLACK );
            mTripleStatus.setVisibility( View.GONE);
            mByService.startBleScan(houseDeviceItem.getModel(), mDeviceMac);
            return;
        }
        // Status 2 or above is treated as connected enough to send commands; the countdown starts
        // here, and the read reply must arrive within 5 seconds or COMMAND_TIME_OUT fires.
        if(mByService.getBleDeviceStatus() >= 2){
            mTripleStatus.setText("2、获取三元组配置中...");
            mTripleStatus.setTextColor(Color.BLACK);
            mTripleStatus.setVisibility(View.VISIBLE);
            startCutDownTimer();
            getFourInchDelegate().readTripleStatus();
            baseHandler.sendEmptyMessageDelayed( handler_key.COMMAND_TIME_OUT.ordinal(), 5000);
        }else{
            mMeshConnectStatus.setText("1、手机连接设备中...");
            mMeshConnectStatus.setTextColor( Color.BLACK );
            mTripleStatus.setVisibility( View.GONE);
            // Nothing is read yet: when the service reports SERVICE_READY, handleDeviceStatus
            // re-posts GET_DEVICE_TRIPLE_INFO and this method runs again in the connected branch.
            mByService.connectBleDevice();
        }
    }

    /**
     * Handles a device-side read failure (readTripleStatusFailed or af03); onHandleMessage has
     * recorded GET_DEVICE_TRIPLE_INFO_FAIL, which retry maps back to a fresh read.
     */
    private void getDeviceTripleInfoFailed( String failedStr ){
        ByLog.d(TAG, "getDeviceTripleInfoFailed failedStr:"+ failedStr );
        mFailureReason = failedStr;
        mTripleStatus.setText("2、"+ failedStr );
        mTripleStatus.setTextColor( Color.RED );
        updateButtonUI(true);
    }

    private void getDeviceTripleInfoResponse( int resultCode ){
        ByLog.d(TAG, "getDeviceTripleInfoResponse resultCode:"+ resultCode );
        // Result code 1 means the device already holds valid triple data, so the server request,
        // write and report steps are skipped and the flow jumps to the bind key; any other code
        // fetches data from the server.
        if(resultCode == 1){
            mTripleStatus.setText("2、三元组验证成功");
            mTripleStatus.setTextColor( Color.GREEN );
            baseHandler.sendEmptyMessage( handler_key.GET_BIND_KEY.ordinal() );
        }else{
            baseHandler.sendEmptyMessage( handler_key.GET_SERVER_TRIPLE_INFO.ordinal() );
        }
    }

    private void getServerTripleInfo(){
        ByLog.d(TAG, "getServerTripleInfo");
        mTripleStatus.setText("2、验证三元组中...");
        mTripleStatus.setTextColor( Color.BLACK );
        mTripleStatus.setVisibility( View.VISIBLE);
        mFailureReason = "";

        // The server identifies the device by project, house and factory MAC; the reply is parsed
        // into FourInchSpeakerTripleDataResponse, and both outcomes are posted back to baseHandler
        // so UI changes run in onHandleMessage.
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("project_id", project_id );
        paramMap.put("house_id", BYSmartDeploy.gHouseId );
        paramMap.put("factory_mac", mDeviceMac );
        CommonOkHttpClient.post(CommonRequest.createPostRequest( "https://api.service.example/smartservice/mobile/did/zkp/assign", mGson.toJson(paramMap) ), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getServerTripleInfo onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_SERVER_TRIPLE_INFO_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getServerTripleInfo onSuccess");
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = handler_key.GET_SERVER_TRIPLE_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, FourInchSpeakerTripleDataResponse.class ));
    }

    private void getServerTripleInfoFailed( Object response){
        ByLog.d(TAG, "getServerTripleInfoFailed");
        // Handles three failure shapes: a server result whose message is shown as is, a transport
        // exception whose text gets a prefix, and anything else mapped to a generic server error.
        if(response instanceof HttpStrResult ){
            mFailureReason =  ((HttpStrResult) response).getResult_message();
        }else if(response instanceof OkHttpException ){
            mFailureReason =  "请求三元组失败，" + ((OkHttpException) response).getMsg();
        }else{
            mFailureReason =  "请求三元组失败，在服务端未知错误";
        }
        mTripleStatus.setText("2、请求三元组失败，" + mFailureReason);
        mTripleStatus.setTextColor( Color.RED );
        showFailedDialog("三元组认证失败", mFailureReason);
        updateButtonUI(true);
    }

    private void getServerTripleInfoSuccess( Object responseObj){
        ByLog.d(TAG, "getTripleDataSuccess" );
        // The cast relies on the response class passed to DisposeDataHandle; the ciphertext is
        // handed to the device unchanged.
        FourInchSpeakerTripleDataResponse responseBean = (FourInchSpeakerTripleDataResponse) responseObj;
        mTripleData = responseBean.getData().getCiphertext();
        ByLog.d(TAG, "getTripleDataSuccess mTripleData:"+mTripleData);
        baseHandler.sendEmptyMessage(handler_key.SEND_DEVICE_TRIPLE_DATA.ordinal());
    }

    private void updateTripleData(){
        ByLog.d(TAG, "updateTripleData" );

        // Reports to the server that the device accepted the triple data; write_ret is fixed at 1
        // because this step runs only after the device answered with code 0.
        HashMap<String, Object> paramMap = new HashMap<>();
        paramMap.put("project_id", project_id );
        paramMap.put("house_id", BYSmartDeploy.gHouseId );
        paramMap.put("factory_mac", mDeviceMac );
        paramMap.put("write_ret", 1);

        CommonOkHttpClient.post(CommonRequest.createPostRequest( "https://api.service.example/smartservice/mobile/did/zkp/result", new Gson().toJson(paramMap) ), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "getTripleData onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.UPDATE_TRIPLE_DATA_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getTripleData onSuccess");
                baseHandler.sendEmptyMessage(handler_key.UPDATE_TRIPLE_DATA_SUCCESS.ordinal());
            }
        }, HttpStrResult.class ));
    }

    private void updateTripleDataSuccess(){
        // The triple stage is finished; from here the flow continues with the bind key, just as
        // when the device already held valid data.
        mTripleStatus.setText("2、三元组认证成功");
        mTripleStatus.setTextColor( Color.GREEN );
        baseHandler.sendEmptyMessage(handler_key.GET_BIND_KEY.ordinal());
    }

    private void updateTripleDataFail(Object reasonObj){
        if(reasonObj instanceof HttpStrResult){
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        }else if(reasonObj instanceof OkHttpException){
            mFailureReason = ((OkHttpException) reasonObj).getMsg();
        }else{
            mFailureReason = "在服务端未知错误";
        }
        // Overrides the UPDATE_TRIPLE_DATA_FAIL key that onHandleMessage just recorded, so retry
        // writes the triple data to the device again and then reports again, rather than only
        // re-reporting.
        mCurrentKey = handler_key.SEND_DEVICE_TRIPLE_DATA_FAIL;
        mTripleStatus.setText("2、三元组认证失败，" + mFailureReason);
        mTripleStatus.setTextColor( Color.RED );
        updateButtonUI(true);
    }


    private void sendTripleDataToDevice(){
        ByLog.d(TAG, "sendTripleDataToDevice");
        mFailureReason = "";
        mTripleStatus.setText("2、三元组认证中...");
        mTripleStatus.setTextColor( Color.BLACK );
        // Uses the same connection rule as the read: write with a 5-second reply timeout when
        // connected, otherwise connect and let SERVICE_READY re-post SEND_DEVICE_TRIPLE_DATA.
        if(mByService.getBleDeviceStatus() >= 2){
            getFourInchDelegate().writeTripleData( mTripleData );
            baseHandler.sendEmptyMessageDelayed( handler_key.COMMAND_TIME_OUT.ordinal(), 5000);
        }else{
            mByService.connectBleDevice();
        }
    }

    private void getTripleDataResponse(String response){
        ByLog.d(TAG, "getTripleDataResponse responseStr:"+response );
        try{
            // The device reply is JSON and code 0 means the write was accepted; malformed or null
            // text makes the parse or getCode throw, which the catch below reports as a firmware
            // format error.
            DeviceTripleResponseBean deviceTripleResponseBean = mGson.fromJson( response, DeviceTripleResponseBean.class);
            if(deviceTripleResponseBean.getCode() == 0 ){
                baseHandler.sendEmptyMessage(handler_key.UPDATE_TRIPLE_DATA.ordinal());
            }else{
                // The incoming key was SEND_DEVICE_TRIPLE_DATA_RESPONSE, which retry ignores, so
                // it is replaced with a failure key that retry maps back to the write.
                mCurrentKey = handler_key.SEND_DEVICE_TRIPLE_DATA_FAIL;
                mFailureReason = deviceTripleResponseBean.getMessage();
                mTripleStatus.setText("2、三元组认证失败，" + mFailureReason );
                mTripleStatus.setTextColor( Color.RED );
                showFailedDialog("三元组认证失败", "设备端失败，"+mFailureReason);
                updateButtonUI(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            mFailureReason = "设备端返回数据格式错误，请检查设备固件";
            mCurrentKey = handler_key.SEND_DEVICE_TRIPLE_DATA_FAIL;
            mTripleStatus.setText("2、三元组认证失败，" + mFailureReason );
            mTripleStatus.setTextColor( Color.RED );
            updateButtonUI(true);
        }
    }

    /*********************************** BindKey Section Start ***********************************/
    private void getBindKey(){
        ByLog.d( TAG, "getBindKey");
        mTvRpcStatus.setText("3、配网信息同步中...");
        mTvRpcStatus.setTextColor(Color.BLACK);
        mTvRpcStatus.setVisibility(View.VISIBLE);
        mFailureReason = "";

        String httpUrl = "https://api.service.example/smartservice/mobile/housedevice/getbindkey";
        HashMap<String,Object> params = new HashMap<>();
        // The bind key is requested per project and control unit, not per device.
        params.put("project_id", project_id );
        params.put("control_unit", BYSmartDeploy.gControlUnitId );
        Gson gson = new Gson();
        CommonOkHttpClient.post(CommonRequest.createPostRequest(httpUrl, gson.toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getBindKey onFailure" );
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_BIND_KEY_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getBindKey onSuccess" );
                // The key and index are stored here, in the callback, before the success message
                // is posted, so sendConfigNetworkInfo finds them when it runs.
                GetBindKeyBean bindBean =  (GetBindKeyBean)responseObj;
                mBindKey = bindBean.getData().getBindKey();
                mBindKeyIndex = bindBean.getData().getBindKeyIndex();
                baseHandler.sendEmptyMessage(handler_key.GET_BIND_KEY_SUCCESS.ordinal());
            }
        }, GetBindKeyBean.class ));
    }

    private void getBindKeyFailed( Object response){
        // Uses the same three failure shapes as the triple request; the GET_BIND_KEY_FAIL key
        // recorded by onHandleMessage lets retry fetch the key again.
        if(response instanceof HttpStrResult){
            mFailureReason = ((HttpStrResult) response).getResult_message();
        }else if(response instanceof OkHttpException ){
            mFailureReason = "获取BindKey失败，" + ((OkHttpException) response).getMsg();
        }else{
            mFailureReason = "获取BindKey失败，在服务端未知错误";
        }
        mTvRpcStatus.setText("3、配网信息同步失败，" + mFailureReason);
        mTvRpcStatus.setTextColor( Color.RED );
        updateButtonUI(true);
        showFailedDialog("配网信息同步失败", mFailureReason);
    }
    /*********************************** BindKey Section Finish ***********************************/

    /*********************************** RPC配置 Section Start ***********************************/
    private FourInchSpeakerBleImp getFourInchDelegate(){
        // Returns the service's FourInchSpeakerBleImp delegate configured in initService, or null
        // while the service is not bound.
        if(mByService != null ){
            return mByService.getDelegate( FourInchSpeakerBleImp.class );
        }
        return null;
    }

    private void sendConfigNetworkInfo(){
        ByLog.d(TAG, "sendConfigNetworkInfo");
        // Skipped once the countdown has expired; a retry restarts the countdown and clears the
        // flag first.
        if( mIsTimeOut )  return;
        mFailureReason = "";

        // Credentials are reread from storage whenever the SSID is still null or empty, so a retry
        // picks up settings saved in the meantime.
        if( workSSID == null || TextUtils.isEmpty(workSSID) ) {
            initWifi();
        }

        MiIoConfigRouterBean configRouterBean = new MiIoConfigRouterBean();
        configRouterBean.setSsid( workSSID );
        configRouterBean.setPasswd( workSSIDPsw );
        configRouterBean.setBind_index( Long.toString(mBindKeyIndex) );
        configRouterBean.setBind_key( mBindKey );
        // The timestamp is in whole seconds, so 5500 ms becomes 5; the index goes out as a decimal
        // string, so 42 becomes the text 42.
        configRouterBean.setBind_ts( System.currentTimeMillis()/1000 );
        configRouterBean.setUid( BYSmartDeploy.gControlUnitId );
        // Either eth or wifi, as picked in the connection-type dialog.
        configRouterBean.setNet_way( mNetworkType );
        String networkInfo = mGson.toJson( configRouterBean );
        // 配网信息含WiFi密码和BindKey，日志只记录SSID和连网方式
        ByLog.d(TAG, "sendConfigNetworkInfo ssid:"+ workSSID + ", net_way:" + mNetworkType );

        // Uses the same connected-or-connect rule as the triple steps; after a reconnect,
        // SERVICE_READY re-posts SEND_RPC_DATA and the message is rebuilt with a fresh timestamp.
        if(mByService.getBleDeviceStatus() >= 2){
            mTvRpcStatus.setText("3、配网信息同步中...");
            mTvRpcStatus.setTextColor( Color.BLACK );
            getFourInchDelegate().writeNetworkInfo( networkInfo );
            baseHandler.sendEmptyMessageDelayed( handler_key.COMMAND_TIME_OUT.ordinal(), 5000);
        }else{
            mTvRpcStatus.setText("3、配网信息同步中, 连接设备中...");
            mTvRpcStatus.setTextColor( Color.BLACK );
            mByService.connectBleDevice();
        }
    }

    private void sendRpcResponse(String rpcResponseStr){
        ByLog.d(TAG, "sendRpcResponse");
        try{
            // Code 0 means the device accepted the settings; the reply also carries the did that
            // later identifies the device in the server list.
            MiIoConfigRouterResponseBean miIoConfigRouterResBean = mGson.fromJson(rpcResponseStr, MiIoConfigRouterResponseBean.class);
            if(miIoConfigRouterResBean.getCode() == 0){
                mTvRpcStatus.setText("3、配网信息同步成功");
                mTvRpcStatus.setTextColor( Color.GREEN );
                mDeviceRealDid = miIoConfigRouterResBean.getDid();
                // BLE is not used after this point; releasing it also detaches the status
                // callback, so disconnects during polling are no longer reported.
                releaseBleResource();
                baseHandler.sendEmptyMessage(handler_key.GET_MI_IOT_NORMAL_LIST.ordinal());
            }else{
                mFailureReason = miIoConfigRouterResBean.getMessage();
                mTvRpcStatus.setText("3、配网信息同步失败，" + mFailureReason);
                mTvRpcStatus.setTextColor( Color.RED );
                // The incoming key was SEND_RPC_DATA_SUCCESS, so it is replaced with the failure
                // key that retry maps back to sending the settings.
                mCurrentKey = handler_key.SEND_RPC_DATA_FAIL;
                updateButtonUI(true);
            }
        }catch (Exception e){
            e.printStackTrace();
            mFailureReason = "设备端返回数据格式错误，请检查设备固件";
            mCurrentKey = handler_key.SEND_RPC_DATA_FAIL;
            mTvRpcStatus.setText("3、配网信息同步失败，" + mFailureReason);
            mTvRpcStatus.setTextColor( Color.RED );
            updateButtonUI(true);
        }
    }
    /*********************************** RPC配置 Section Finish ***********************************/

    /************************ 配网流程 Finish **************************************/

    /************************ 设备添加流程 Start ************************************************/
    private void getNormalListSuccess(MiiotDeviceBean miiotDeviceBean){
        ByLog.d( TAG, "getNormalMiIotList onSuccess" );
        // Searches the house list for the did the device reported; for example, if the second
        // entry has that real_did, the loop stops there and keeps that entry.
        List<MiiotDeviceBean.DataBean.MiiotDeviceListBean> miIotDeviceItemList = miiotDeviceBean.getData().getMiiot_device_list();
        if(miIotDeviceItemList != null && miIotDeviceItemList.size() > 0){
            ByLog.d( TAG, "getNormalMiIotList list.size()=" + miIotDeviceItemList.size());
            for (MiiotDeviceBean.DataBean.MiiotDeviceListBean deviceItem : miIotDeviceItemList) {
                if(deviceItem.getReal_did().equals(mDeviceRealDid)){
                    mFoundMiiotItem = deviceItem;
                    break;
                }
            }
        }
        // Until the device shows up, the list is fetched again every 3 seconds. Polling ends when
        // the device appears, when a request fails, or when TIME_OUT removes the queued poll.
        if(mFoundMiiotItem != null){
            mMiiotStatus.setText("4、设备配网成功");
            mMiiotStatus.setTextColor( Color.GREEN );
            baseHandler.sendEmptyMessage(handler_key.SAVE.ordinal());
        }else{
            baseHandler.sendEmptyMessageDelayed( handler_key.GET_MI_IOT_NORMAL_LIST.ordinal(), 3000);
        }
    }

    /**
     * The GET_MI_IOT_NORMAL_LIST_FAIL key recorded by onHandleMessage lets retry restart polling.
     */
    private void getNormalListFailed( Object responseObj ){
        if(responseObj instanceof HttpStrResult ){
            mFailureReason = ((HttpStrResult) responseObj).getResult_message();
        }else if(responseObj instanceof OkHttpException ){
            mFailureReason = "获取设备列表信息失败，" + ((OkHttpException) responseObj).getMsg();
        }else{
            mFailureReason = "获取设备列表信息失败，在服务端未知错误";
        }
        updateButtonUI(true);
        mMiiotStatus.setText("4、设备配网失败，" + mFailureReason);
        mMiiotStatus.setTextColor( Color.RED );
    }

    //获取米家正常设备列表
    public void getNormalMiIotList() {
        ByLog.d(TAG,"getNormalMiIotList");
        // Skipped after the countdown has expired, so a poll that is already running does not
        // continue.
        if( mIsTimeOut ) return;
        mMiiotStatus.setText("4、设备配网中...");
        mMiiotStatus.setTextColor( Color.BLACK );
        mMiiotStatus.setVisibility( View.VISIBLE);
        mFailureReason = "";
        String httpUrl = "https://api.service.example/smartservice/mobile/housedevice/gethousemiiotdevices";
        HashMap<String, Object> params = new HashMap<>();
        params.put("project_id", project_id );
        params.put("control_unit", BYSmartDeploy.gControlUnitId );
        params.put("house_id", BYSmartDeploy.gHouseId );
        Gson gson = new Gson();

        CommonOkHttpClient.post(CommonRequest.createPostRequest(httpUrl, this, gson.toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w( TAG, "getNormalMiIotList onFailure" );
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = handler_key.GET_MI_IOT_NORMAL_LIST_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d( TAG, "getNormalMiIotList onSuccess" );
                MiiotDeviceBean miiotDeviceBean = (MiiotDeviceBean) responseObj;
                Message msg = new Message();
                msg.obj = miiotDeviceBean;
                msg.what = handler_key.GET_MI_IOT_NORMAL_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, MiiotDeviceBean.class));
    }

    /**
     * Stores the device in the house, using the layout data from the intent and the matched server
     * entry; mFoundMiiotItem must already be set.
     */
    protected void syncHouseDevice() {
        ByLog.d(TAG,"syncHouseDevice");
        if( mIsTimeOut ) return;
        mSyncStatus.setText("5、设备信息同步到服务器中...");
        mSyncStatus.setTextColor( Color.BLACK );
        mSyncStatus.setVisibility( View.VISIBLE);
        mFailureReason = "";
        String httpUrl = "https://api.service.example/smartservice/mobile/housedevice/save";

        HashMap<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("control_unit_id", BYSmartDeploy.gControlUnitId);
        params.put("house_id", BYSmartDeploy.gHouseId);
        // The type ids arrive as strings and are parsed with Integer.parseInt, which throws
        // NumberFormatException on non-numeric text.
        params.put("device_type_id", Integer.parseInt(houseDeviceItem.getDevicetype_id()) );
        params.put("house_type_device_id", Integer.parseInt(houseDeviceItem.getHousetypedevice_id()) );
        params.put("did", mFoundMiiotItem.getDid() );
        params.put("device_name", houseDeviceItem.getDevice_name() );
        params.put("type_def", mFoundMiiotItem.getType() );
        params.put("model", mFoundMiiotItem.getModel() );
        params.put("real_id", mFoundMiiotItem.getReal_did() );
        params.put("house_type_id", Integer.parseInt(houseDeviceItem.getHousetype_id()) );
        params.put("room_name", houseDeviceItem.getRoom_name() );
        params.put("mac_addr", mDeviceMac );

        CommonOkHttpClient.post(CommonRequest.createPostRequest(httpUrl, this, mGson.toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "syncHouseDevice onFailure");
                Message msg = new Message();
                msg.what = handler_key.SAVE_FAIL.ordinal();
                msg.obj = reasonObj;
                baseHandler.sendMessage( msg);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "syncHouseDevice onSuccess");
                baseHandler.sendEmptyMessage(handler_key.SAVE_SUCCESS.ordinal());
            }
        }, HttpStrResult.class));
    }

    /**
     * onHandleMessage has recorded SAVE_FAIL, so retry repeats only the save.
     */
    public void saveFailure(Object reasonObj) {
        if(reasonObj instanceof HttpStrResult){
            mFailureReason = ((HttpStrResult) reasonObj).getResult_message();
        }else if(reasonObj instanceof OkHttpException){
            mFailureReason = "设备保存失败，"+((OkHttpException) reasonObj).getMsg();
        }else{
            mFailureReason = "设备保存失败，在服务端未知错误";
        }
        updateButtonUI(true);
        mSyncStatus.setText("5、设备信息同步到服务器失败，" + mFailureReason);
        mSyncStatus.setTextColor( Color.RED );
    }

    public void saveFinish() {
        mSyncStatus.setText("5、设备信息同步到服务器成功");
        mSyncStatus.setTextColor( Color.GREEN );
        mSyncStatus.setVisibility( View.VISIBLE );
        MyToastUtils.showCustomToast("设备添加成功！", 1 ,1);
        // SyncFlag is written with commit, so it is stored before the activity closes.
        spf.edit().putBoolean("SyncFlag", true).commit();

        // Clears every pending step and timeout message before the delayed close; the countdown
        // itself is not cancelled here, which is why handleTimeOut checks for SAVE_SUCCESS.
        baseHandler.removeCallbacksAndMessages(null);
        // The close runs 800 ms later, while the success toast is showing, and cancels the toast
        // afterwards.
        baseHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishToDestinationActivity(Activity.RESULT_OK);
                MyToastUtils.cancelToast();
            }
        }, 800);
    }
    /************************ 设备添加流程 Finish ************************************************/

    /************************ 超时处理 Start ****************************************************/
    private void handleCommandTimeOut(){
        // Handles a per-command 5-second timeout according to the step that sent the command. A
        // triple read is marked failed so retry reads again. A triple write keeps
        // SEND_DEVICE_TRIPLE_DATA, which retry accepts as is. A network send is marked failed so
        // retry sends again.
        ByLog.d(TAG, "handleCommandTimeOut mCurrentKey:" + mCurrentKey  );
        if(mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO){
            mFailureReason = "设备端读取三元组配置信息超时";
            mTripleStatus.setText("2、三元组认证失败，" + mFailureReason);
            mTripleStatus.setTextColor( Color.RED );
            mCurrentKey = handler_key.GET_DEVICE_TRIPLE_INFO_FAIL;
            updateButtonUI(true);
        }else if(mCurrentKey == handler_key.SEND_DEVICE_TRIPLE_DATA){
            mFailureReason = "设备端配置三元组超时";
            mTripleStatus.setText("2、三元组认证失败，" + mFailureReason);
            mTripleStatus.setTextColor( Color.RED );
            updateButtonUI(true);
        }else if(mCurrentKey == handler_key.SEND_RPC_DATA){
            mFailureReason = "设备端配网超时";
            mTvRpcStatus.setText("3、设备配网失败，" + mFailureReason);
            mTvRpcStatus.setTextColor( Color.RED );
            mCurrentKey = handler_key.SEND_RPC_DATA_FAIL;
            updateButtonUI(true);
        }
    }

    private void handleTimeOut(){
        ByLog.d(TAG, "handleTimeOut mCurrentKey:" + mCurrentKey  );
        // The device is already saved and the close is queued, so a late timeout is ignored.
        if(mCurrentKey == handler_key.SAVE_SUCCESS) return;
        // Drops every queued step, poll and command timeout so nothing continues after the
        // deadline.
        baseHandler.removeCallbacksAndMessages(null);
        mIsTimeOut = true; // 超时后不再处理设备状态变化和后续请求
        // Only these three step groups get a timeout message and a new failure key; for any other
        // key, the key stays as it was and only the retry button is enabled.
        switch (mCurrentKey) {
            case SEND_RPC_DATA: {
                mFailureReason = "配网信息同步失败，超时";
                mTvRpcStatus.setText("3、" + mFailureReason);
                mTvRpcStatus.setTextColor(Color.RED);
                mCurrentKey = handler_key.SEND_RPC_DATA_FAIL;
                showFailedDialog("配网信息同步超时", "处理超时。请确保预设WIFI名称和密码正确，设备已上线。如遇网络延时，可点击【重试】");
                break;
            }
            // Between list polls, mCurrentKey is the last GET_MI_IOT_NORMAL_LIST_SUCCESS, so both
            // keys mean polling was in progress.
            case GET_MI_IOT_NORMAL_LIST:
            case GET_MI_IOT_NORMAL_LIST_SUCCESS: {
                mCurrentKey = handler_key.GET_MI_IOT_NORMAL_LIST_FAIL;
                mFailureReason = "设备配网失败,超时";
                mMiiotStatus.setText("4、" + mFailureReason);
                mMiiotStatus.setTextColor(Color.RED);
                showFailedDialog("设备配网超时",
                        "处理超时。\r\n 1、请查看中控屏配网状态，提示配网成功请点击app端【重试】完成保存。\r\n " +
                                "2、如中控屏提示配网失败，请尝试重新扫码配网。");
                break;
            }
            case SAVE:
                mCurrentKey = handler_key.SAVE_FAIL;
                mFailureReason = "设备保存失败,超时";
                mSyncStatus.setText("5、" + mFailureReason);
                mSyncStatus.setTextColor(Color.RED);
                showFailedDialog("设备保存失败", "处理超时。网络延时超出配网时间， 点击【重试】");
                break;
            default:
                break;
        }
        updateButtonUI(true);
    }

    private void handleDeviceStatus( int deviceStatus ){
        ByLog.d( TAG, "handleDeviceStatus deviceStatus:" + deviceStatus + ", mCurrentKey:" + mCurrentKey );
        // Stored before the timeout check so the next attempt sees the latest state.
        mBleDeviceStatus = deviceStatus;
        if(mIsTimeOut ) return; //多次判超时会导致超时弹出多次。
        boolean isShowFailedDialog = false;
        // A failed scan is reported only during the first step; in later steps the status is just
        // stored.
        if(deviceStatus == ByService.NOT_FOUND_DEVICE){
            ByLog.d( TAG, "handleDeviceStatus 未找到设备");
            if(mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO){
                mMeshConnectStatus.setText("1、设备连接失败，未找到" + houseDeviceItem.getDevice_name());
                mMeshConnectStatus.setTextColor( Color.RED );
                updateButtonUI(true);
            }
        }else if(deviceStatus == 0){
            ByLog.d( TAG, "handleDeviceStatus 设备已断开连接");
            // The pending command timeout is dropped so that the disconnect is the only failure
            // reported for this command.
            if(baseHandler.hasMessages(handler_key.COMMAND_TIME_OUT.ordinal())){
                ByLog.d( TAG, "handleDeviceStatus 设备已断开连接 remove COMMAND_TIME_OUT");
                baseHandler.removeMessages(handler_key.COMMAND_TIME_OUT.ordinal());
            }
            // The key is left at the running step, which retry accepts directly and which a later
            // SERVICE_READY re-posts.
            if(mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO){
                mMeshConnectStatus.setText("1、设备连接失败，蓝牙连接已断开");
                mMeshConnectStatus.setTextColor( Color.RED );
                mTripleStatus.setVisibility(View.INVISIBLE);
                isShowFailedDialog = true;
            }else if(mCurrentKey == handler_key.SEND_DEVICE_TRIPLE_DATA){
                mTripleStatus.setText( "2、三元组认证失败，蓝牙连接已断开" );
                mTripleStatus.setTextColor( Color.RED );
                isShowFailedDialog = true;
            }else if(mCurrentKey == handler_key.SEND_RPC_DATA){
                mTvRpcStatus.setText("3、设备配网失败，蓝牙连接已断开");
                mTvRpcStatus.setTextColor( Color.RED );
                isShowFailedDialog = true;
            }
            if(isShowFailedDialog){
                updateButtonUI(true);
                mFailureReason = "设备已断开连接";
                showFailedDialog(mFailureReason, "如要继续，请点重试按钮，尝试重新连接");
            }
        }else if(deviceStatus == ByService.NOT_FOUND_SERVICE){
            // A missing service is reported on the connection line whatever the current step is,
            // and retry is enabled.
            mMeshConnectStatus.setText("1、设备连接异常，未发现af00服务");
            mMeshConnectStatus.setTextColor( Color.RED );
            mTripleStatus.setVisibility( View.INVISIBLE);
            updateButtonUI(true);
        }else if(deviceStatus == 2){
            // Status 2 only updates the connection text, and only during the first step.
            if(mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO){
                mMeshConnectStatus.setText("1、设备已连接，发现服务中");
                mMeshConnectStatus.setTextColor( Color.BLACK );
            }
        }else if(deviceStatus == ByService.SERVICE_READY){ // 准备好了，开始读数据。
            ByLog.d( TAG, "handleDeviceStatus 设备准备好了");
            if(mCurrentKey == handler_key.GET_DEVICE_TRIPLE_INFO){
                mMeshConnectStatus.setText("1、设备连接成功");
                mMeshConnectStatus.setTextColor( Color.GREEN );
            }
            // Resumes whatever step mCurrentKey names; steps that found no connection called
            // connectBleDevice and continue from here.
            baseHandler.sendEmptyMessage( mCurrentKey.ordinal() );
        }
    }
    /************************ 超时处理 Finish ****************************************************/

    /****************** UI 界面事件处理 Start ********************************************************/
    private void retryAddDevice() {
        // Maps a failure key back to the step that failed. The running-step keys listed below,
        // left by a command timeout or a disconnect, are retried as they are. Any other key, for
        // example while an HTTP step is still in progress, returns without doing anything.
        ByLog.d( TAG, "retryAddDevice in mCurrentKey:" + mCurrentKey  );
        switch (mCurrentKey) {
            case GET_DEVICE_TRIPLE_INFO_FAIL:
                mCurrentKey = handler_key.GET_DEVICE_TRIPLE_INFO;
                break;
            case GET_SERVER_TRIPLE_INFO_FAIL:
                mCurrentKey = handler_key.GET_SERVER_TRIPLE_INFO;
                break;
            case SEND_DEVICE_TRIPLE_DATA_FAIL:
                mCurrentKey = handler_key.SEND_DEVICE_TRIPLE_DATA;
                break;
            case UPDATE_TRIPLE_DATA_FAIL:
                mCurrentKey = handler_key.UPDATE_TRIPLE_DATA;
                break;
            case GET_BIND_KEY_FAIL:
                mCurrentKey = handler_key.GET_BIND_KEY;
                break;
            case SEND_RPC_DATA_FAIL:
                mCurrentKey = handler_key.SEND_RPC_DATA;
                break;
            case GET_MI_IOT_NORMAL_LIST_FAIL:
                mCurrentKey = handler_key.GET_MI_IOT_NORMAL_LIST;
                break;
            case SAVE_FAIL:
                mCurrentKey = handler_key.SAVE;
                break;
            case GET_DEVICE_TRIPLE_INFO:
            case SEND_DEVICE_TRIPLE_DATA:
            case UPDATE_TRIPLE_DATA:
            case SEND_RPC_DATA:
                break;
            default:
                return;
        }
        updateButtonUI(false);
        // A fresh triple read starts the countdown itself once connected. Every other step needs
        // it restarted here, which also clears mIsTimeOut so the step's early-return checks pass.
        if(mCurrentKey != handler_key.GET_DEVICE_TRIPLE_INFO)
            startCutDownTimer();
        ByLog.d( TAG, "retryAddDevice out mCurrentKey:" + mCurrentKey  );
        baseHandler.sendEmptyMessage( mCurrentKey.ordinal() );
    }

    /**
     * Informational only: the dialog cannot be dismissed by touching outside, and OK just closes
     * it without changing the flow.
     */
    private void showFailedDialog(String title, String content){
        ByLog.d( TAG, "showFailedDialog");
        new MaterialDialog.Builder(this)
                .title(title)
                .content(content)
                .positiveText("确定")
                .canceledOnTouchOutside(false)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ByLog.d( TAG, "showFailedDialog onClick");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Lets the user pick wired or wireless; the choice sets mNetworkType and starts the BLE scan,
     * whose status reports drive the first step. Cancelling goes back through onBackPrevious,
     * which closes directly because no countdown is running yet.
     */
    private void showFourInchSpeakerConfirmPopup() {
        List<String> items = new ArrayList<>();
        items.add("有线");
        items.add("无线");
        new MaterialDialog.Builder( this)
                .title("请选择设备连网方式")
                .content("")
                .items( items)
                .negativeText("取消配对")
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection( MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        ByLog.d(TAG, "showConfirmPopup which:" + which);
                        // Index 0 is the wired entry; every other index means wireless.
                        if (which == 0) {
                            mNetworkType = "eth";
                        } else {
                            mNetworkType = "wifi";
                        }
                        mByService.startBleScan(houseDeviceItem.getModel(), mDeviceMac);
                        return true;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        onBackPrevious();
                    }
                })
                .cancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        onBackPrevious();
                    }
                })
                .cancelable(true)
                .show();
    }

    @Override
    public void onBackPrevious() {
        // The countdown runs while a step is in progress and is cancelled by updateButtonUI(true)
        // on failure, so a non-null timer is taken to mean an add in progress.
        ByLog.d(TAG, "backToPrevious");
        if(mCutDownTimer != null){ //添加进行中，先确认是否终止
            quitMaterialAlert(this, "终止添加设备", "正在添加设备中，终止需要重置设备才能再次添加");
        }else {
            finishToDestinationActivity(Activity.RESULT_CANCELED);
        }
    }

    @Override
    public void onQuitMaterialAlert() {
        finishToDestinationActivity(Activity.RESULT_CANCELED);
    }

    /**
     * Sets mIsStopStatus first so queued messages are ignored, then releases BLE and the
     * countdown. It also closes ScanFourInchQrCodeActivity if that activity is still open.
     */
    private void finishToDestinationActivity(int resultCode){
        ByLog.d( TAG, "finishToDestinationActivity");
        mIsStopStatus = true;
        releaseBleResource();
        if(mCutDownTimer != null) {
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        if(AppManager.getAppManager().getActivity(ScanFourInchQrCodeActivity.class) != null ) {
            AppManager.getAppManager().finishActivity(ScanFourInchQrCodeActivity.class);
        }
        finish();
    }

    /**
     * Enabled means the flow has stopped and waits for retry; enabling also cancels the countdown,
     * so a retry gets a full 60 seconds. Disabled shows the in-progress label.
     */
    private void updateButtonUI(boolean isEnabled){
        mBtnRetry.setEnabled(isEnabled);
        if(isEnabled){
            mBtnRetry.setBackgroundResource(R.drawable.btn_blue_selector);
            mBtnRetry.setText("重试");
            if(mCutDownTimer != null) {
                mCutDownTimer.cancel();
                mCutDownTimer = null;
            }
        }else{
            mBtnRetry.setBackgroundResource(R.drawable.btn_next_shape_gray);
            mBtnRetry.setText("添加中");
        }
    }
     /****************** UI 界面事件处理 Finish ********************************************************/

    /****************************** 初始化 start *******************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG,"onCreate");

        setContentView(R.layout.activity_add_four_inch_speaker_ble);
        ButterKnife.bind( this );
        // initData must run before setActionBar because the title uses the device name; the first
        // step is posted as a message, so it runs after onCreate returns.
        initData();
        setActionBar(true, true, "添加" + houseDeviceItem.getDevice_name());
        initView();
        initEvent();
        baseHandler.sendEmptyMessage(handler_key.CHECK_PERMISSION.ordinal());

    }

    private void initData(){
        ByLog.d(TAG, "initData");
        Intent intent = getIntent();
        // The launching intent must carry the HouseDeviceBean parcelable and the deviceMac string;
        // ProjectId defaults to 0 when it is not stored.
        houseDeviceItem = intent.getExtras().getParcelable("HouseDeviceBean");
        mDeviceMac = intent.getStringExtra("deviceMac");
        project_id = spf.getInt("ProjectId", 0);
        mBleDeviceStatus = ByService.NOT_SCAN;
        mGson = new Gson();
    }

    private void initView(){
        // The retry button starts disabled while the flow runs.
        updateButtonUI(false);
    }

    private void initEvent(){
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                retryAddDevice();
            }
        });
    }

    @Override
    public void handleFirstAction() {
        ByLog.d( TAG, "handleFirstAction");
        // Sets the step that the first SERVICE_READY status will dispatch.
        mCurrentKey = handler_key.GET_DEVICE_TRIPLE_INFO;
        // The network choice (eth / wifi) starts the scan.
        showFourInchSpeakerConfirmPopup();
    }


    @Override
    public void initService() {
        ByLog.d( TAG, "initService");
        // Configures the service with the FourInchSpeakerBleImp delegate that getFourInchDelegate
        // later returns.
        mByService.initBleConfiguration( FourInchSpeakerBleImp.class, "fourInch");
        mByService.setBleCallBack(new BleDeviceStatusCallback() {
            @Override
            public void onStatusChanged(int deviceStatus) {
                ByLog.d( TAG, "onStatusChanged deviceStatus:" + deviceStatus );
                // Each status is forwarded as a DEVICE_STATUS message so handleDeviceStatus runs
                // through baseHandler.
                Message msg = new Message();
                msg.obj = deviceStatus;
                msg.what = handler_key.DEVICE_STATUS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onCommandResponse(String command, int responseCode, String responseMsg) {
                ByLog.d( TAG, "onCommandResponse cmd:"+ command + ", resCode:" + responseCode + ",reason:" + responseMsg);
                // Any reply cancels the pending 5-second command timeout, even one that arrives
                // after the countdown has expired.
                baseHandler.removeMessages( handler_key.COMMAND_TIME_OUT.ordinal() );
                if( mIsTimeOut ) return;
                Message msg = new Message();
                boolean isHandled = true;
                // Maps command names to result keys: the two triple-read results, the write reply,
                // the network-config reply, and af03 and af04 as device-side failures of the read
                // and of the config. Other commands are ignored.
                if(command.equals("readTripleStatusSuccess")){ // 成功读出三元组需要进行配置。
                    msg.obj = responseCode;
                    msg.what = handler_key.GET_DEVICE_TRIPLE_INFO_SUCCESS.ordinal();
                }else if(command.equals("readTripleStatusFailed")){
                    msg.obj = responseMsg;
                    msg.what = handler_key.GET_DEVICE_TRIPLE_INFO_FAIL.ordinal();
                }else if(command.equals("authTripleIRes")){ //已成功写到设备。
                    msg.obj = responseMsg;
                    msg.what = handler_key.SEND_DEVICE_TRIPLE_DATA_RESPONSE.ordinal();
                }else if(command.equals("configNetworkRes")){
                    msg.obj = responseMsg;
                    msg.what = handler_key.SEND_RPC_DATA_SUCCESS.ordinal();
                }else if(command.equals("af03")){
                    msg.obj = responseMsg;
                    msg.what = handler_key.GET_DEVICE_TRIPLE_INFO_FAIL.ordinal();
                }else if(command.equals("af04")){
                    msg.obj = responseMsg;
                    // onHandleMessage reports this as a config failure and records it as
                    // mCurrentKey for retry.
                    msg.what = handler_key.SEND_RPC_DATA_FAIL.ordinal();
                }else{
                    isHandled = false;
                }
                if(isHandled){
                    baseHandler.sendMessage(msg);
                }
            }
        });
    }
    /*********************** 初始化  end  *****************************************/

    /************************     蓝牙相关 Start     **************************************************/
    private void releaseBleResource() {
        ByLog.d(TAG, "releaseBleResource");
        // Detaches the status callback first, then lets the service release its BLE resources.
        if(mByService != null ) {
            mByService.setBleCallBack(null);
            mByService.releaseBleResource();
        }
    }
    /************************     蓝牙相关 Finish     **************************************************/

    /*****************      监听计时器剩余时间    *************************************/
    private void startCutDownTimer() {
        ByLog.d( TAG, "startCutDownTimer" );
        // Restarting clears mIsTimeOut, which the steps check, and cancels any earlier timer so
        // that only one countdown runs.
        mIsTimeOut = false;
        mSecondLeft = 60;
        mRpbConfig.setProgress(0.0);
        if(mCutDownTimer != null){
            mCutDownTimer.cancel();
            mCutDownTimer = null;
        }
        mCutDownTimer = new Timer();
        // Ticks every second, starting after 100 ms; after n ticks the progress is n times 100/60,
        // so 30 ticks give 50. On the 60th tick the timer cancels itself and posts TIME_OUT to
        // baseHandler.
        mCutDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mSecondLeft--;
                mRpbConfig.setProgress((60 - mSecondLeft) * (100 / 60.0));
                if (mSecondLeft == 0) {
                    if(mCutDownTimer != null){
                        mCutDownTimer.cancel();
                        mCutDownTimer = null;
                    }
                    baseHandler.sendEmptyMessage(handler_key.TIME_OUT.ordinal());
                    ByLog.i(TAG, "!!!!!!!!!!!!!!CutDownTimer Time out !!!!!!!!!!!!!!");
                }
            }
        }, 100, 1000);
    }
    /****************** 监听计时器剩余时间  end  *************************************/

    /************************     WiFi相关 Start     **************************************************/
    private void initWifi(){
        // wifiMode defaults to 1, common mode. Common mode reads keys such as 7_SSID and 7_SSIDPsw
        // for project 7. Room mode looks up a WifiDatabase row keyed, for example,
        // projectId_7roomId_12 for house 12.
        int wifiMode = spf.getInt(project_id + "wifiMode", 1);// 0: room mode; 1: common mode
        if(wifiMode == 1){
            String workSSIDKey = project_id + "_SSID";
            workSSID = spf.getString(workSSIDKey, "");
            String workSSIDPswKey = project_id + "_SSIDPsw";
            workSSIDPsw = spf.getString(workSSIDPswKey, "");
            ByLog.d(TAG, "initWifi common workSSID:"+workSSID);
        }else{
            String workSSIDKey = "projectId_" + project_id + "roomId_" + BYSmartDeploy.gHouseId;
            try {
                WifiDatabaseDao dao = GreenDaoManager.getInstance().getDaoSession().getWifiDatabaseDao();
                WifiDatabase wifiDatabase = dao.queryBuilder().where(WifiDatabaseDao.Properties.Key.eq(workSSIDKey)).build().unique();
                // If there is no row, or the database throws, the fields stay unchanged and
                // sendConfigNetworkInfo sends whatever they held.
                if (wifiDatabase != null) {
                    workSSID = wifiDatabase.getSsid();
                    workSSIDPsw = wifiDatabase.getPassWord();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
            ByLog.d(TAG, "initWifi room workSSID:"+workSSID);
        }
    }
    /***********************     WiFi相关 Finish     **************************************************/
}
