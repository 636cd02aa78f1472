/*
 * Shows one room's devices as a grouped three-column grid, fetched by posting the house id, house
 * type id and room name to a list endpoint. Network replies are never handled in their callbacks:
 * each one is wrapped in a Message and sent to a weakly held Handler, which maps the code back to
 * a handler_key and runs the matching method. A type-3 QingDeviceListEvent reloads the page whose
 * title matches at once, and flags every other page to reload when it next becomes visible.
 * Tapping a device opens its scene screen or a pairing choice; a long press offers deletion, which
 * reloads the list once it succeeds.
 */
package com.by.smart.appkit.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.QingDeviceListEvent;
import com.by.smart.appkit.Interface.QingDeviceListFragmentEvent;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.Device.QingDeviceGroupedListAdapter;
import com.by.smart.appkit.bean.QingHouseAreaDeviceListBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.qinlian.QingAdvertiseActivity;
import com.by.smart.appkit.qinlian.QingSceneActivity;
import com.by.smart.appkit.qinlian.ScanQrCodeActivity;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.donkingliang.groupedadapter.adapter.GroupedRecyclerViewAdapter;
import com.donkingliang.groupedadapter.decoration.GroupedGridItemDecoration;
import com.donkingliang.groupedadapter.holder.BaseViewHolder;
import com.donkingliang.groupedadapter.layoutmanger.GroupedGridLayoutManager;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;

public class QingDeviceListFragment extends Fragment {
    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_TITLE = "title";
    private static final String ARG_HOUSRTYPE_ID = "housetype_id";

    private static final String TAG = "QingDeviceListFragment";
    private RecyclerView mRv;
    private QingDeviceGroupedListAdapter mGroupAdapter;
    private String mAreaName;
    /**
     * Cleared when a matching refresh event arrives; setUserVisibleHint reloads only while it is
     * false.
     */
    private  boolean  mIsRefreshed = false;
    /**
     * Set by any type-3 event, whatever page it names; from then on, becoming visible can trigger
     * a reload.
     */
    private boolean mIsToRefreshed = false;
    /**
     * setUserVisibleHint can run before this fragment has a view, so this flag keeps it from
     * loading into a grid that does not exist yet.
     */
    private boolean mIsViewCreated = false;

    /**
     * Sent as house_type_id in the list request.
     */
    private int mHousetype_id;


    /**
     * The adapter is built over this list, and the code only clears and refills it, never
     * reassigns it, before notifying the adapter.
     */
    private List<QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean> mGroups;
    // 最后一次点击的时间
    private long lastClickTime = 0;

    /**
     * Message codes are these ordinals, and onHandleMessage turns msg.what back into a constant
     * with values()[what]; a what below 0 or above 6 would throw there.
     */
    private enum handler_key {
        GET_AREA_DEVICE_LIST,
        GET_AREA_DEVICE_LIST_SUCCESS,
        GET_AREA_DEVICE_LIST_FAIL,
        DELETE_QING_DEVICE,
        DELETE_QING_DEVICE_SUCCESS,
        DELETE_QING_DEVICE_FAIL,

        MAX
    }
    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds this
     * fragment, so every message is handled on that thread.
     */
    private MyHandler baseHandler = new MyHandler(this);

    public QingDeviceListFragment() {
        // Required empty public constructor
    }

    /**
     * The title is both the room_name sent to the server and the key that refresh events are
     * matched against.
     */
    public static QingDeviceListFragment newInstance(String title,int housetype_id ) {
        QingDeviceListFragment fragment = new QingDeviceListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE,title);
        args.putInt(ARG_HOUSRTYPE_ID,housetype_id);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once per instance; getArguments() is dereferenced directly, so the fragment expects
        // to have been built through newInstance.
        mAreaName = getArguments().getString(ARG_TITLE);
        mHousetype_id = getArguments().getInt(ARG_HOUSRTYPE_ID);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ByLog.d(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_qing_device_list, container, false);
        mRv = view.findViewById(R.id.rv_device_list);
        // The list, adapter and click listeners are made only the first time this instance inflates
        // its view; each new view (a page the pager let go and took back) gets them set again.
        if(mGroups  == null) {
            mGroups = new ArrayList<>();
            mGroupAdapter = new QingDeviceGroupedListAdapter(getActivity(), mGroups);
            initEvent();
        }
        // The adapter kept from the first inflation is attached again to each newly inflated
        // RecyclerView.
        mRv.setAdapter(mGroupAdapter);
        // Three columns per row; the layout manager is given the adapter so it can tell header
        // items from child items.
        GroupedGridLayoutManager layoutManager = new GroupedGridLayoutManager(getActivity(), 3, mGroupAdapter);
        mRv.addItemDecoration(new GroupedGridItemDecoration(mGroupAdapter,  8,null, 8, null,8, null,12,null));
        mRv.setLayoutManager(layoutManager);
        // Never reset in onDestroyView, so once true it stays true for this instance.
        mIsViewCreated = true;

        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ByLog.d(TAG, "onDestroyView");
        // Any progress dialog is closed and queued messages are dropped, so a pending reload or
        // result is not handled after the view is gone.
        ProgressUtil.dismissProgressDialog();
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ByLog.d(TAG, "onDetach");
    }


    @Override
    public void onStart() {
        super.onStart();
        ByLog.d(TAG, "onStart");
        // Registration in onStart is matched by unregistration in onStop, so events arrive only
        // while the fragment is started and it is never registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        ByLog.d(TAG, "onStop");
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    /**
     * ThreadMode.MAIN delivers events on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessage(QingDeviceListEvent event) {
        // Only event type 3 acts. For example, with pages titled Kitchen and Bedroom and an event
        // whose pageTitle is Bedroom, both pages set mIsToRefreshed, but only Bedroom queues
        // GET_AREA_DEVICE_LIST now.
        if(event.eventType == 3) {
            mIsToRefreshed = true;
            if(mAreaName != null && mAreaName.equals(event.pageTitle)) {
                ByLog.d(TAG, "onMessage event.pageTitle =" + event.pageTitle);
                mIsRefreshed = false;
                baseHandler.sendEmptyMessage(handler_key.GET_AREA_DEVICE_LIST.ordinal());
            }
        }
    }

    /**
     * Static, with only a weak reference, so queued messages do not keep a discarded fragment
     * reachable; once it has been collected, messages are silently dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<QingDeviceListFragment> mFragment;

        public MyHandler(QingDeviceListFragment activity) {
            this.mFragment = new WeakReference<QingDeviceListFragment>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QingDeviceListFragment fragment = mFragment.get();
            if(fragment == null)
                return;
            fragment.onHandleMessage(msg);
        }
    }

    /**
     * Serializes the request map to JSON with Gson and posts it. The bean class handed to
     * DisposeDataHandle is what getAreaDeviceListSuccess later casts the reply to, and both
     * outcomes come back as handler messages.
     */
    private void getAreaDeviceList() {
        ByLog.d(TAG, "getAreaDeviceList");
        HashMap<String,Object> requestMap = new HashMap<>();
        requestMap.put("house_id", BYSmartDeploy.gHouseId);
        requestMap.put("house_type_id", mHousetype_id);
        requestMap.put("room_name", mAreaName);
        String param =  new Gson().toJson(requestMap);
        // Skips a second dialog when one is already showing, for example after a delete or another
        // reload.
        if(!ProgressUtil.isShow()){
            ProgressUtil.showProgressDialog(getActivity(), "加载中...");
        }
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/ql/room_device/list", param),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getAreaNameList onSuccess");
                // The reply is carried in message.obj and handled later by onHandleMessage, not
                // inside this callback.
                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.GET_AREA_DEVICE_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(message);

            }
            @Override
            public void onFailure(Object failObj) {
                ByLog.w(TAG, "getAreaNameList onFailure");
                Message message = new Message();
                message.obj = failObj;
                message.what = handler_key.GET_AREA_DEVICE_LIST_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

        },QingHouseAreaDeviceListBean.class));

    }


    private void onHandleMessage( Message msg) {
        // Maps the integer code back to its enum constant; the switch below then picks the
        // handler.
        handler_key msgType = handler_key.values()[msg.what];
        switch (msgType) {
            case GET_AREA_DEVICE_LIST:
                getAreaDeviceList();
                break;
            case GET_AREA_DEVICE_LIST_SUCCESS:
                getAreaDeviceListSuccess(msg.obj);
                break;
            case GET_AREA_DEVICE_LIST_FAIL:
                getAreaDeviceListFail(msg.obj);
                break;
            case DELETE_QING_DEVICE_SUCCESS:
                deleteDeviceSuccess(msg.obj);
                break;
            case DELETE_QING_DEVICE_FAIL:
                deleteDeviceFail(msg.obj);
                break;
            // DELETE_QING_DEVICE and MAX have no case, so messages with those codes are ignored.
            default:
                break;
        }
    }

    private void getAreaDeviceListSuccess(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        // The list is cleared before parsing, so a null response, missing data or a failed cast
        // leaves it empty; the adapter is notified either way, so the grid never shows the old rows.
        mGroups.clear();

        try {
            // The cast sits inside the try, so a reply of another type is caught and logged, and
            // the grid is left empty.
            QingHouseAreaDeviceListBean deviceListBean = (QingHouseAreaDeviceListBean) responseObj;
            if(deviceListBean != null && deviceListBean.getData() != null
                    &&  deviceListBean.getData().getHouse_room_device_list() != null) {

                List<QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean>
                        list = deviceListBean.getData().getHouse_room_device_list();


                mGroups.addAll(list);
                ByLog.d(TAG, "getAreaDeviceListSuccess mGroups size:" + mGroups.size());
            }
        } catch(Exception e) {
            e.printStackTrace();
            ByLog.w(TAG, "getAreaDeviceListSuccess invalid");
        }
        // Called even when parsing failed, so the grid always matches the now-empty or refilled
        // list.
        mGroupAdapter.notifyDataChanged();
    }

    private void getAreaDeviceListFail(Object errObj) {
        ProgressUtil.dismissProgressDialog();
        // Closes the spinner before handleFailureEvent picks the toast text.
        handleFailureEvent("获取设备列表失败",errObj);
    }

    private void initEvent() {
        // A tap on a group header asks the activity to push the scenes of the room's devices.
        mGroupAdapter.setOnHeaderClickListener(new GroupedRecyclerViewAdapter.OnHeaderClickListener() {
            @Override
            public void onHeaderClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition) {
                EventBus.getDefault().post(new QingDeviceListFragmentEvent());
            }
        });
        // Checks run in this order: a non-zero parent_id always shows the sub-device toast, even
        // when device_status is 1; otherwise status 1 opens QingSceneActivity with intentType 2;
        // any other status shows the pairing choice.
        mGroupAdapter.setOnChildClickListener(new GroupedRecyclerViewAdapter.OnChildClickListener() {
            @Override
            public void onChildClick(GroupedRecyclerViewAdapter adapter, BaseViewHolder holder, int groupPosition, int childPosition) {
                ByLog.d(TAG, "onChildClick childPosition:" + childPosition + ",groupPosition:" + groupPosition);
                // 1秒内的重复点击不处理
                try {
                    long curClickTime = System.currentTimeMillis();
                    // Only accepted taps update lastClickTime. For example, taps at 10000, 10600
                    // and 11200 ms: the first passes, the second is ignored (600 ≤ 1000), and the
                    // third passes (1200 > 1000 since 10000).
                    if ((curClickTime - lastClickTime) > 1000) {
                        lastClickTime = curClickTime;
                        // The positions index mGroups and that group's device_list directly; an
                        // out-of-range index or a null list throws and is swallowed by the catch
                        // below.
                        QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean group = mGroups.get(groupPosition);
                        QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean qingDeviceItem = group.getDevice_list().get(childPosition);
                        if(qingDeviceItem.getParent_id() != 0) {
                            MyToastUtils.showToast("从属设备无需配对添加，通过父设备【"+  qingDeviceItem.getParent_name() +"】下发联动");
                        }
                        else if(qingDeviceItem.getDevice_status() ==  1) {
                            Intent intent = new Intent(getActivity(), QingSceneActivity.class);
                            intent.putExtra("HouseDeviceBean", qingDeviceItem);
                            intent.putExtra("intentType", 2);
                            startActivity(intent);
                        } else {
                            showConfirmPopup(qingDeviceItem);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Long press: a device whose status is 0 has nothing to delete, and any other status leads
        // to the delete confirmation.
        mGroupAdapter.setOnLongClickListener(new QingDeviceGroupedListAdapter.OnChildLongClickListener() {
            @Override
            public boolean onChildClick(BaseViewHolder holder, int groupPosition, int childPosition) {
                ByLog.d(TAG, "onChildClick childPosition:" + childPosition + ",groupPosition:" + groupPosition);
                try{
                    // Same lookup as the tap handler; errors are caught and logged, and the method
                    // still returns true.
                    QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean group =  mGroups.get(groupPosition);
                    QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean qingDeviceItem =   group.getDevice_list().get(childPosition);
                    if (qingDeviceItem.getDevice_status() == 0) {
                        MyToastUtils.showToast("未配对，无设备可删除");
                    } else {
                        handleAlert(qingDeviceItem);
                    }
                } catch (Exception e){
                    e.printStackTrace();
                }

                return true;
            }
        });
    }

    /**
     * Offers two pairing routes, with no item preselected (-1); both routes receive the room name
     * and the tapped device bean.
     */
    private void showConfirmPopup(  QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean qingDeviceItem) {
        List<String> sheetItems = new ArrayList<>();
        sheetItems.add("扫码连接");
        sheetItems.add("广播配对");

        new  MaterialDialog.Builder(getActivity())
                .title("设备配对")
                .content("")
                .items(sheetItems)
                .negativeText("取消")
                .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        ByLog.d(TAG, "showConfirmPopup which:"+ which);
                        Intent intent;
                        // Index 0 is the QR scan; any other index, which here can only be 1,
                        // starts broadcast pairing.
                        if(which == 0) {
                            intent = new Intent(getActivity(), ScanQrCodeActivity.class);
                        } else {
                            intent = new Intent(getActivity(), QingAdvertiseActivity.class);
                        }
                        intent.putExtra("areaName", mAreaName);
                        intent.putExtra("HouseDeviceBean", qingDeviceItem);
                        startActivity(intent);
                        return true;
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        dialog.dismiss();
                    }
                })
                .cancelable(true)
                .show();
    }



    /**
     * The prompt is built from the device name, and only the positive button leads to
     * deleteDevice.
     */
    private void handleAlert(  QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean qingDeviceItem) {
        String mInfo = qingDeviceItem.getDevice_name() + "重连时需要在1m范围内，是否删除？";
        ByLog.d(TAG, "handleAlert deleteDevice model:" + qingDeviceItem.getModel() + ", getClass_name:" + qingDeviceItem.getClass_name());
        new  MaterialDialog.Builder(getActivity()).title("删除设备")
                .content(mInfo)
                .negativeText("取消")
                .positiveText("删除")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction action) {
                        // The dialog is closed before the request so the progress dialog from
                        // deleteDevice is not hidden behind it.
                        dialog.dismiss();
                        deleteDevice(qingDeviceItem);
                    }
                })
                .show();

    }


    /**
     * Identifies the device by house_device_id within the current house. The spinner is shown
     * unconditionally here, and both outcomes return as DELETE_QING_DEVICE_SUCCESS or
     * DELETE_QING_DEVICE_FAIL messages.
     */
    private void deleteDevice(QingHouseAreaDeviceListBean.DataBean.HouseRoomDeviceListBean.DeviceListBean qingDeviceItem) {
        HashMap<String, Object> requestMap = new HashMap<String, Object>();
        requestMap.put("house_id", BYSmartDeploy.gHouseId);
        requestMap.put("house_device_id", qingDeviceItem.getHouse_device_id());
        Gson gson = new Gson();
        String param = gson.toJson(requestMap);

        ProgressUtil.showProgressDialog(getActivity(), "删除中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housedevice/ql/delete", param), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object failObj) {
                Message message = new Message();
                message.obj = failObj;
                message.what = handler_key.DELETE_QING_DEVICE_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object errObj) {
                Message message = new Message();
                message.obj = errObj;
                message.what = handler_key.DELETE_QING_DEVICE_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }));
    }
    private void deleteDeviceFail( final Object errObj){
        ByLog.w(TAG, " deleteDeviceFail");
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("删除失败",errObj);

    }

    /**
     * The reload is queued rather than called, so it runs after this message finishes;
     * getAreaDeviceList then opens its own spinner, since this one was just closed.
     */
    private void deleteDeviceSuccess(final Object responseObj) {
        ByLog.w(TAG, " deleteDeviceSuccess");
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showSuccessToast("删除成功");

        baseHandler.sendEmptyMessage(handler_key.GET_AREA_DEVICE_LIST.ordinal());

    }

    /**
     * Picks the toast text by error type. For an HttpStrResult, the server's result_message is
     * used unless it is null or empty, which falls back to the default text; for an
     * OkHttpException, its getMsg() is shown as a plain toast; anything else, including null
     * (instanceof is false for null), shows the default text.
     */
    protected void handleFailureEvent(String  defaultFailureMessage, Object errorEvent) {
        if (errorEvent instanceof  HttpStrResult) {
            String message = ((HttpStrResult)errorEvent).getResult_message();
            if (message != null && !message.isEmpty()) {
                MyToastUtils.showCustomToast(message, 2, 1, 0);
            } else {
                MyToastUtils.showCustomToast(defaultFailureMessage, 2, 1, 0);
            }
        } else if (errorEvent instanceof OkHttpException){
            MyToastUtils.showToast(((OkHttpException)errorEvent).getMsg());
        }else {
            MyToastUtils.showCustomToast(defaultFailureMessage, 2, 1, 0);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(mIsViewCreated && isVisibleToUser) {
            ByLog.d(TAG, "setUserVisibleHint" + mAreaName);
            if (mIsToRefreshed && !mIsRefreshed && mGroupAdapter != null)  {
                baseHandler.sendEmptyMessage(handler_key.GET_AREA_DEVICE_LIST.ordinal());
            }
        }
    }

}
