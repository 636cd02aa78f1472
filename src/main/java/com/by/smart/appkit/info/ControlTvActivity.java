/*
 * Lets the user choose which TV a speaker device controls. It fetches the TV list for the current
 * project, house and speaker id from the server, shows the names in a popup list, and posts the
 * chosen TV's udn back to record the binding. Network callbacks only refill mDeviceListBean and
 * post a message to MyHandler, which drives the flow: GET_TV_LIST sends a request, SUCCESS runs
 * handleTvNameList, and FAILED runs retryNameList. On the first successful result an already
 * selected TV is shown instead of the popup; later successful results open the popup.
 */
package com.by.smart.appkit.info;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.CommonModule.BYBaseActivity;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.TvListBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import razerdp.basepopup.BasePopupWindow;

public class ControlTvActivity extends BYBaseActivity implements ByOnItemClickListener {
    private static final String TAG = "ControlTvActivity";
    /**
     * TV entries in server order; popup positions index straight into this list, and it is cleared
     * and refilled on every successful response.
     */
    private List<TvListBean.DataBean.DeviceListBean> mDeviceListBean;
    private TvListPopup mListPopWindow;
    /**
     * True until the first non-empty list is handled; only that first result may skip the popup
     * when the server already marks a TV as selected.
     */
    private boolean mIsFirstLaunch;
    private static int TRYMAXTIMES = 5;
    /**
     * Requests left before giving up. At launch onCreate lowers it from 5 to 4 before the first
     * request, so that request plus four retries make five attempts before the toast.
     */
    private int mTryTimes = TRYMAXTIMES;
    private int project_id;

    private RelativeLayout mRlControlTv;
    private TextView mTvName;
    private TextView mTvStatus;
    /**
     * Speaker device id taken from the launching intent's real_did extra and sent with both the
     * list and the select requests.
     */
    private String real_did;
    /**
     * Holds the activity only weakly and, being created with the activity, runs its messages on
     * the main thread where the views can be updated.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * Names shown in the popup, rebuilt by getTvNameList in the same order as mDeviceListBean so a
     * row position means the same entry in both lists.
     */
    private List<String> mTvNameList;


    /**
     * Runs on the handler after a non-empty list arrives. On the first result it shows the first
     * entry whose getSelected() is 1 as bound and opens the popup only when no entry is selected;
     * on every later result it opens the popup directly.
     */
    private void handleTvNameList() {
        // A successful response restores the full retry budget for the next series of requests.
        mTryTimes = TRYMAXTIMES;
        boolean mIsBind = false;
        if (mIsFirstLaunch) {
            int mSize = mDeviceListBean.size();
            for (int i = 0; i < mSize; i++) {
                if (mDeviceListBean.get(i).getSelected() == 1) {
                    mTvName.setText(mDeviceListBean.get(i).getName());
                    mTvStatus.setText("已绑定");
                    mIsBind = true;
                    break;
                }
            }
            if (!mIsBind) {
                try {
                    showPopListView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Cleared whether or not a selected entry was found, so every later successful result
            // opens the popup.
            mIsFirstLaunch = false;
        } else {
            try {
                showPopListView();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refills the same mTvNameList object rather than creating a new one; the adapter is given
     * this object, so row i shows the name of mDeviceListBean.get(i).
     */
    private List<String> getTvNameList() {
        if (mTvNameList == null) {
            mTvNameList = new ArrayList<>();
        } else {
            mTvNameList.clear();
        }
        int mSize = mDeviceListBean.size();
        for (int i = 0; i < mSize; i++)
            mTvNameList.add(mDeviceListBean.get(i).getName());

        return mTvNameList;
    }

    /**
     * project_id falls back to 0 when the preference is missing, and real_did is null when the
     * intent has no such extra; both are sent as they are.
     */
    private void initData() {
        project_id = spf.getInt("ProjectId", 0);
        real_did = getIntent().getStringExtra("real_did");
        // Both lists start empty so the clear, size and addAll calls made by the later steps have
        // a list to work on.
        mTvNameList = new ArrayList<>();
        mDeviceListBean = new ArrayList<>();
    }

    private void initEvent() {
        // Each tap starts a new list request; the popup appears only once a request returns a
        // non-empty list.
        mRlControlTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestTVNameList();
            }
        });
    }

    private void initView() {
        mRlControlTv = findViewById(R.id.rl_control_tv);
        mTvName = findViewById(R.id.tv_tv_name);
        mTvStatus = findViewById(R.id.tv_control_status);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_control_tv);
        setActionBar(true, true, "音箱控制电视");
        // initView must run first because initEvent attaches a listener to mRlControlTv, and
        // initData must run before any request because requests read project_id and real_did.
        initView();
        initData();
        initEvent();
        mIsFirstLaunch = true;
        mTryTimes--;
        // The first fetch goes through the handler after 100 ms, so it starts once onCreate has
        // returned, and its result is handled by the same message path as later requests.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_TV_LIST.ordinal(), 100);
    }

    /**
     * Sends project_id, the house id and the speaker id as a JSON body; the response is parsed
     * into a TvListBean before onSuccess receives it.
     */
    private void requestTVNameList() {
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("xiaoai_did", real_did);
        Gson gson = new Gson();
        String param = gson.toJson(params);
        CommonOkHttpClient.post(CommonRequest.
                createPostRequest("https://api.example/smartservice/mobile/housedevice/xiaoaigettvlist", param),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "SpeakerControlTvItem onSuccess");
                TvListBean mTvListBean = (TvListBean) response;
                // The old entries are cleared before the new list is checked, so an empty response
                // also leaves mDeviceListBean empty.
                mDeviceListBean.clear();
                List<TvListBean.DataBean.DeviceListBean> mTvList = mTvListBean.getData().getDevice_list();
                // A null or empty device list is treated like a network failure and goes to the
                // retry path.
                if (mTvList != null && mTvList.size() > 0) {
                    mDeviceListBean.addAll(mTvList);
                    // The result is only posted here; the views are updated later in handleMessage
                    // on the handler's thread.
                    baseHandler.sendEmptyMessage(handler_key.GET_TV_LIST_SUCCESS.ordinal());
                } else {
                    baseHandler.sendEmptyMessage(handler_key.GET_TV_LIST_FAILED.ordinal());
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "SpeakerControlTvItem onFailure");
                baseHandler.sendEmptyMessage(handler_key.GET_TV_LIST_FAILED.ordinal());
            }
        }, TvListBean.class));
    }

    /**
     * Example: with mTryTimes at 1, one more request is sent and the count drops to 0; if that
     * request also fails, the toast is shown and the count resets to TRYMAXTIMES, so a later tap
     * starts a fresh series.
     */
    private void retryNameList() {
        if (mTryTimes > 0) {
            --mTryTimes;
            requestTVNameList();
        } else {
            MyToastUtils.showToast("未扫描到电视，请检查音箱和电视是否在同一局域网！");
            mTryTimes = TRYMAXTIMES;
        }
    }

    /**
     * Messages carry these constants' ordinal values, and handleMessage maps msg.what back through
     * values(), so reordering the constants changes which branch a message takes.
     */
    private enum handler_key {
        GET_TV_LIST,
        GET_TV_LIST_SUCCESS,
        GET_TV_LIST_FAILED,
        GET_TV_SAVE,
        MAX
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not keep a
     * finished activity alive; a message arriving after the activity has been collected is
     * dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ControlTvActivity> mActivity;

        public MyHandler(ControlTvActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            final ControlTvActivity activity = mActivity.get();
            if (activity == null) return;
            //noinspection EnumSwitchStatementWhichMissesCases
            switch (handler_key.values()[msg.what]) {
                case GET_TV_LIST:
                    activity.requestTVNameList();
                    break;
                case GET_TV_LIST_SUCCESS:
                    activity.handleTvNameList();
                    break;
                case GET_TV_LIST_FAILED:
                    activity.retryNameList();
                    break;
            }
        }
    }

    /**
     * Builds a new adapter over the refreshed name list, dismisses any popup still open so only
     * one list is on screen, and shows a new popup. onBindViewHolder attaches a row click handler
     * only when a listener is already set, so the listener has to be in place before rows are
     * bound.
     */
    private void showPopListView() {
        TVAdapter mAdapter = new TVAdapter();
        mAdapter.setData(getTvNameList());
        if (null != mListPopWindow) {
            mListPopWindow.dismiss(true);
        }
        mListPopWindow = new TvListPopup(ControlTvActivity.this, mAdapter);
        mListPopWindow.showPopupWindow();
        mAdapter.notifyDataSetChanged();
        mAdapter.setOnItemClickListener(this);
    }

    /**
     * Sends the chosen entry's udn together with the same ids used by the list request; the
     * outcome is reported only by a toast. mPos must be a valid index into mDeviceListBean,
     * otherwise get throws.
     */
    private void syncTVInfo(int mPos) {
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", BYSmartDeploy.gHouseId);
        params.put("xiaoai_did", real_did);
        params.put("udn", mDeviceListBean.get(mPos).getUdn());
        Gson gson = new Gson();
        String param = gson.toJson(params);
        CommonOkHttpClient.post(CommonRequest.
                createPostRequest("https://api.example/smartservice/mobile/housedevice/xiaoaiselecttv", param),
                new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object response) {
                ByLog.d(TAG, "syncTVInfo onSuccess");
                MyToastUtils.showToast("音箱绑定电视成功！");
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.d(TAG, "syncTVInfo onFailure");
                MyToastUtils.showToast("音箱绑定电视失败！");
            }
        }));
    }

    /**
     * Shows one text row per name and passes the row's position to the listener; that position
     * indexes both mTvNameList and mDeviceListBean.
     */
    public class TVAdapter extends RecyclerView.Adapter {

        private ByOnItemClickListener mOnItemClickListener;
        private List<String> mData;

        public void setOnItemClickListener(ByOnItemClickListener listener) {
            this.mOnItemClickListener = listener;
        }

        public void removeOnItemClickListener() {
            this.mOnItemClickListener = null;
        }

        public void setData(List<String> data) {
            mData = data;
        }

        @Override
        public int getItemCount() {
            // A null data list shows no rows instead of throwing.
            return mData == null ? 0 : mData.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ((ViewHolder) holder).mTextView.setText(mData.get(position));
            if (mOnItemClickListener != null) {
                // The click handler keeps the position from bind time and passes it unchanged to
                // onItemClick.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.tv_list_item, parent, false));

        }

        class ViewHolder extends RecyclerView.ViewHolder {
            public TextView mTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                mTextView = itemView.findViewById(R.id.text_content);
            }
        }
    }


    /**
     * Popup hosting the TV list with a close icon; it is set to dismiss when the user taps outside
     * it and to animate with the Animator pair below.
     */
    public class TvListPopup extends BasePopupWindow {
        private ImageView mImageView;
        private RecyclerView mRecyclerView;

        public TvListPopup(Context context, TVAdapter tvAdapter) {
            super(context);
            setContentView(createPopupById(R.layout.pop_list));
            mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
            mImageView = (ImageView) findViewById(R.id.iv_close_popup);
            // Runs after findViewById so the RecyclerView exists before it gets its vertical
            // layout manager and the adapter.
            setAdapter(context, tvAdapter);
            setClipChildren(false);
            setOutSideTouchable(false);
            setOutSideDismiss(true);
            mImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        private void setAdapter(Context context, TVAdapter tvAdapter) {
            LinearLayoutManager manager = new LinearLayoutManager(context);
            manager.setOrientation(RecyclerView.VERTICAL);
            mRecyclerView.setLayoutManager(manager);
            mRecyclerView.setAdapter(tvAdapter);
        }

        /**
         * No view Animation is supplied for showing or dismissing; the Animator hooks below define
         * both effects.
         */
        @Override
        protected Animation onCreateShowAnimation() {
            return null;
        }

        @Override
        protected Animation onCreateDismissAnimation() {
            return null;
        }

        @Override
        protected Animator onCreateShowAnimator() {
            // The content turns from 90 degrees about the X axis to flat and slides up from 250 px
            // over 400 ms, while it fades in over 600 ms; the dismiss set plays the same three
            // moves in reverse.
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(getDisplayAnimateView(), "rotationX", 90, 0f).setDuration(400),
                    ObjectAnimator.ofFloat(getDisplayAnimateView(), "translationY", 250f, 0f).setDuration(400),
                    ObjectAnimator.ofFloat(getDisplayAnimateView(), "alpha", 0.0f, 1.0f).setDuration(600)
            );
            return set;
        }

        @Override
        protected Animator onCreateDismissAnimator() {
            AnimatorSet set = new AnimatorSet();
            set.playTogether(
                    ObjectAnimator.ofFloat(getDisplayAnimateView(), "rotationX", 0f, 90).setDuration(400),
                    ObjectAnimator.ofFloat(getDisplayAnimateView(), "translationY", 0f, 250f).setDuration(400),
                    ObjectAnimator.ofFloat(getDisplayAnimateView(), "alpha", 1.0f, 0.0f).setDuration(600)
            );
            return set;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses a popup that is still open so it does not outlive the activity's window.
        if (null != mListPopWindow) {
            mListPopWindow.dismiss(true);
            mListPopWindow = null;
        }
    }

    /**
     * Called when a popup row is tapped: shows the chosen name as bound, closes the popup and then
     * posts the selection. Any exception, such as a position outside the lists, is caught and only
     * printed.
     */
    @Override
    public void onItemClick(View view, int position) {
        try {
            mTvName.setText(mTvNameList.get(position));
            mTvStatus.setText("已绑定");
            if (null != mListPopWindow) {
                mListPopWindow.dismiss(true);
                mListPopWindow = null;
            }
            syncTVInfo(position);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's home arrow closes this screen; any other item goes to the base class.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }
}
