/*
 * Shows a list of candidate remote-control keys for one infrared device and lets the user test
 * each key to match a remote. onCreate reads the project id, parent device id, category and node
 * list from the arguments. requestData needs the view from onCreateView; it builds the adapter,
 * fills it with labels from translateDisplayName and wires up clicks. A click stores the position
 * in mCurrentPosition, and sendKeyDirect posts that key to the server. Either HTTP outcome goes
 * through MyHandler to showConfirmPopup, where a confirmed key updates the adapter and a rejected
 * key or a finished match posts a DeviceListFragmentEvent with that node's controller id.
 */
package com.by.smart.appkit.Fragment;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.Interface.DeviceListFragmentEvent;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.AddRemoteAdapter;
import com.by.smart.appkit.bean.IRACBean;
import com.by.smart.appkit.bean.IRRemoteMatchBean;
import com.by.smart.appkit.bean.IRTVBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.ConfirmKeyPopup;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 单个设备添加遥控器列表界面
 */
public class AddRemoteFragment extends LazyLoadFragment {

    private static final String ARG_PROJECT_ID = "project_id";
    private static final String ARG_PARENT_ID = "parent_id";
    private static final String ARG_CATEGORY = "category";
    private static final String ARG_DATA = "data";
    /**
     * Carries HTTP results back as messages whose what is a handler_key ordinal; it is created
     * with the fragment, so it runs on the looper of the thread that builds the fragment.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * Index into mNodesBeanList and mNameList of the last clicked key; postEvent reads it when the
     * event is sent, so a later click changes which node the event refers to.
     */
    private int mCurrentPosition;
    private Integer mProjectId;
    private String mParentRealDid;
    /**
     * Compared against device_category ordinals, so its value follows that enum's order, e.g. 1 is
     * STB, 2 is TV and 5 is AC.
     */
    private Integer mCategory;
    private ArrayList<IRRemoteMatchBean.DataBean.NodesBean> mNodesBeanList;
    private RecyclerView mRecyclerView;
    private AddRemoteAdapter mAdapter;
    /**
     * Display labels built once by translateDisplayName, one per node and in the same order, so
     * one position indexes both lists.
     */
    private List<String> mNameList;

    private static final String TAG = "AddRemoteFragment";

    public AddRemoteFragment() {
        // Required empty public constructor
    }

    private void initEvent() {
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                try {
                    mCurrentPosition = position;
                    // Exceptions from building or sending the request are caught here, so a bad
                    // node does not escape the click handler.
                    sendKeyDirect(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // When the adapter reports the match as finished, event type 99 is posted with the
        // controller id of the last clicked node.
        mAdapter.setCompleteListener(new AddRemoteAdapter.MatchCompleteListener() {
            @Override
            public void completeMatch() {
                // 匹配完成
                postEvent(99);
            }
        });
    }

    /**
     * Packs the arguments into a Bundle for onCreate; projectId and category are unboxed by
     * putInt, so neither may be null, and the node list is stored as Serializable.
     */
    public static AddRemoteFragment newInstance(Integer projectId, String parentRealDid, Integer category,
                                                ArrayList<IRRemoteMatchBean.DataBean.NodesBean> nodesBeanList) {
        AddRemoteFragment fragment = new AddRemoteFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PROJECT_ID, projectId);
        args.putString(ARG_PARENT_ID, parentRealDid);
        args.putInt(ARG_CATEGORY, category);
        args.putSerializable(ARG_DATA, nodesBeanList);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Posts an EventBus event with the given type and the controller id of the node at
     * mCurrentPosition; this class uses 99 for a finished match and 100 for a rejected key.
     */
    private void postEvent(int eventType) {
        DeviceListFragmentEvent event = new DeviceListFragmentEvent();
        event.eventType = eventType;
        event.data = mNodesBeanList.get(mCurrentPosition).getController_id();
        EventBus.getDefault().post(event);
    }

    /**
     * Builds a JSON body from the project, control unit, parent device and the node's controller
     * id, plus a keyId read from the node's key object, then posts it and shows a progress dialog
     * until the reply arrives. On a key parse failure a toast is shown and nothing is sent.
     */
    private void sendKeyDirect(int position) {
        ByLog.d(TAG, "sendKeyDirect position:" + position);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("project_id", mProjectId);
        hashMap.put("controlUnitId", BYSmartDeploy.gControlUnitId);
        hashMap.put("parentId", mParentRealDid);
        int realDid = mNodesBeanList.get(position).getController_id();
        ByLog.d(TAG, "sendKey controllerId:" + realDid);
        hashMap.put("controllerId", realDid);
        Gson gson = new Gson();
        // Serializing the key back to JSON lets Gson re-read it as whichever bean type the
        // category needs.
        String keyObject = gson.toJson(mNodesBeanList.get(position).getKey());
        // TV (2) and STB (1) keys carry a numeric id that is sent as a string, e.g. id 17 becomes
        // keyId "17".
        if (mCategory == device_category.TV.ordinal() || mCategory == device_category.STB.ordinal()) {
            try {
                int keyId = gson.fromJson(keyObject, IRTVBean.class).getId();
                ByLog.d(TAG, "sendKey keyId:" + keyId);
                hashMap.put("keyId", Integer.toString(keyId));
            } catch (Exception e) {
                e.printStackTrace();
                MyToastUtils.showToast("KeyObject格式解析错误，请检查参数!");
                return;
            }
        } else if (mCategory == device_category.AC.ordinal()) {
            try {
                String keyId = gson.fromJson(keyObject, IRACBean.class).getAc_key();
                hashMap.put("keyId", keyId);
            } catch (Exception e) {
                e.printStackTrace();
                MyToastUtils.showToast("KeyObject格式解析错误，请检查参数!");
                return;
            }
        } else {//其他设备默认使用TV相同的逻辑
            try {
                int keyId = gson.fromJson(keyObject, IRTVBean.class).getId();
                ByLog.d(TAG, "sendKey keyId:" + keyId);
                hashMap.put("keyId", Integer.toString(keyId));
            } catch (Exception e) {
                e.printStackTrace();
                MyToastUtils.showToast("KeyObject格式解析错误，请检查参数!");
                return;
            }
        }

        // The dialog is dismissed in both HTTP callbacks, before the result message is queued.
        ProgressUtil.showProgressDialog(getActivity(), "匹配中");
        String json = gson.toJson(hashMap);
        CommonOkHttpClient.post(CommonRequest.
                        createPostRequest("https://appservice.example/optservice/api/v1/irdevice/sendkeydirect", json),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reason) {
                        ByLog.w(TAG, "sendKeyDirect onFailure");
                        ProgressUtil.dismissProgressDialog();
                        // Failure and success both end in the confirm popup; the outcome is
                        // carried only by the message type.
                        baseHandler.sendEmptyMessage(handler_key.SEND_KEY_DIRECT_FAIL.ordinal());
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "sendKeyDirect onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        baseHandler.sendEmptyMessage(handler_key.SEND_KEY_DIRECT_SUCCESS.ordinal());
                    }
                }));
    }

    private void sendKeyDirectFail() {
        showConfirmPopup(mCurrentPosition);
    }

    private void sentKeyDirectSuccess() {
        showConfirmPopup(mCurrentPosition);
    }

    /**
     * Asks the user whether the device reacted to the key at position; the popup is text-only when
     * that key's label is 频道+. Yes marks the row verified in the adapter, no posts event 100, and
     * nothing happens once the adapter is null.
     */
    private void showConfirmPopup(final int position) {
        boolean isTextOnly = mNameList.get(position).equals("频道+");
        final ConfirmKeyPopup popup = new ConfirmKeyPopup(getContext(), isTextOnly);
        popup.setButtonListener(new ConfirmKeyPopup.ButtonListener() {

            @Override
            public void onClick(final boolean result) {
                if (mAdapter != null) {
                    if (result) {
                        mAdapter.updateVerifyResult(position, result);
                    } else {
                        // 验证失败
                        postEvent(100);
                    }
                }
            }
        });
        popup.showPopupWindow();
    }

    /**
     * Builds mNameList on the first call only and hands it to the adapter on every call. For AC,
     * keys with an ac_key get labels by prefix, e.g. "M1_26" becomes 制热 and "power_on" becomes 开;
     * unknown keys keep their raw ac_key, and keys without ac_key fall back to the TV
     * display_name. Other categories use display_name, and every node adds one entry so positions
     * match mNodesBeanList.
     */
    private void translateDisplayName() {
        if (mNameList == null) {
            mNameList = new ArrayList<>();
            Gson gson = new Gson();
            if (mCategory == device_category.AC.ordinal()) {
                for (IRRemoteMatchBean.DataBean.NodesBean node : mNodesBeanList) {
                    String keyJson = gson.toJson(node.getKey());
                    try {
                        // The check runs on the raw JSON text, so any key whose JSON contains this
                        // word is read as an AC key.
                        if (keyJson.contains("ac_key")) {
                            String acKey = gson.fromJson(keyJson, IRACBean.class).getAc_key();
                            if (acKey.equals("power_on")) {
                                mNameList.add("开");
                            } else if (acKey.equals("power_off")) {
                                mNameList.add("关");
                            } else if (acKey.startsWith("M0_")) {
                                mNameList.add("制冷");
                            } else if (acKey.startsWith("M1_")) {
                                mNameList.add("制热");
                            } else if (acKey.startsWith("M2_")) {
                                mNameList.add("制动");
                            } else if (acKey.startsWith("M3_")) {
                                mNameList.add("送风");
                            } else if (acKey.startsWith("M4_")) {
                                mNameList.add("除湿");
                            } else {
                                mNameList.add(acKey);
                            }
                        } else {
                            IRTVBean tvBean = gson.fromJson(keyJson, IRTVBean.class);
                            // A key with no display_name gets an empty label, so the lists stay in step.
                            if (tvBean != null && tvBean.getDisplay_name() != null) {
                                mNameList.add(tvBean.getDisplay_name());
                            } else {
                                mNameList.add("");
                            }
                        }
                    } catch (Exception e) {
                        // A node that fails to parse gets an empty label and the loop goes on.
                        mNameList.add("");
                        e.printStackTrace();
                    }
                }
            } else {
                for (IRRemoteMatchBean.DataBean.NodesBean node : mNodesBeanList) {
                    try {
                        String keyJson = gson.toJson(node.getKey());
                        ByLog.e(TAG, "translateDisplayName keyJson:" + keyJson);
                        IRTVBean tvBean = gson.fromJson(keyJson, IRTVBean.class);
                        String name = tvBean.getDisplay_name();
                        // A null or empty name gets an empty label, so the lists stay in step.
                        if (name != null && !TextUtils.isEmpty(name)) {
                            mNameList.add(name);
                        } else {
                            mNameList.add("");
                        }
                    } catch (Exception e) {
                        mNameList.add("");
                        e.printStackTrace();
                    }
                }
            }
        }
        mAdapter.setData(mNameList);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
        // Arguments are expected from newInstance; without them every field stays null.
        if (getArguments() != null) {
            mProjectId = getArguments().getInt(ARG_PROJECT_ID);
            mParentRealDid = getArguments().getString(ARG_PARENT_ID);
            mCategory = getArguments().getInt(ARG_CATEGORY);
            if (mNodesBeanList == null) {
                mNodesBeanList = new ArrayList<>();
            }
            mNodesBeanList = (ArrayList<IRRemoteMatchBean.DataBean.NodesBean>) getArguments().getSerializable(ARG_DATA);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_remote, container, false);
        mRecyclerView = view.findViewById(R.id.rv_list_key);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Every row gets 27dp above it and the last row 27dp below as well, converted to pixels
        // for this screen.
        mRecyclerView.addItemDecoration(new SpaceItemDecoration(0, DensityUtil.dip2px(getContext(), 27)));
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops pending result messages so that no popup is shown after the fragment is destroyed.
        baseHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void sendRefreshRequest() {

    }

    /**
     * Uses mRecyclerView from onCreateView, so it must run after the view exists; each call
     * installs a new adapter and new listeners, while the label list from the first call is
     * reused.
     */
    @Override
    public void requestData() {
        ByLog.d(TAG, "requestData");
        mAdapter = new AddRemoteAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
        try {
            translateDisplayName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        initEvent();
    }

    /**
     * Adds spacing around list items: topBottom above each item and leftRight on both sides in
     * vertical lists, with the trailing gap only on the last item.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int leftRight;
        private int topBottom;

        public SpaceItemDecoration(int leftRight, int topBottom) {
            this.leftRight = leftRight;
            this.topBottom = topBottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            int orientation = layoutManager.getOrientation();
            if (orientation == LinearLayoutManager.VERTICAL) {
                if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.bottom = topBottom;
                }
                outRect.top = topBottom;
                outRect.right = leftRight;
                outRect.left = leftRight;
            } else {
                if (parent.getChildAdapterPosition(view) == layoutManager.getItemCount() - 1) {
                    outRect.right = leftRight;
                }
                outRect.top = topBottom;
                outRect.left = leftRight;
                outRect.bottom = topBottom;
            }
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }
    }

    /**
     * Ordinals are compared with the category argument, so inserting a value shifts every later
     * number.
     */
    public enum device_category {
        DEFAULT,
        STB,
        TV,
        BOX,
        DVD,
        AC,
        PRO,
        PA,
        FAN,
        SLR,
        LIGHT,
        AIR_CLEANER,
        WATER_HEATER,
        ELECTRIC_HEATER,
        ROBOT_VACUUN,
        BLIND,
        MAX,
    }

    /**
     * Ordinals are used as Message.what and mapped back through values(), so the order must stay
     * fixed.
     */
    public enum handler_key {
        SEND_KEY_DIRECT,
        SEND_KEY_DIRECT_SUCCESS,
        SEND_KEY_DIRECT_FAIL,
        MAX
    }

    /**
     * Holds the fragment weakly so queued messages don't keep it alive; messages that arrive after
     * it is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AddRemoteFragment> mFragment;

        private MyHandler(AddRemoteFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            AddRemoteFragment fragment = mFragment.get();
            if (fragment == null) return;
            handler_key value = handler_key.values()[msg.what];
            // Only the two result codes trigger a popup; SEND_KEY_DIRECT and MAX fall through with
            // no action.
            switch (value) {
                case SEND_KEY_DIRECT_SUCCESS:
                    fragment.sentKeyDirectSuccess();
                    break;
                case SEND_KEY_DIRECT_FAIL:
                    fragment.sendKeyDirectFail();
                    break;
            }
        }
    }

}
