/*
 * Shows one pager tab per room of the current house, each page a QingDeviceListFragment, and
 * reloads the room names from the server. Loading goes through baseHandler: onResume or a
 * pull-to-refresh sends GET_AREA_NAME_LIST, getAreaNameList posts the request, and its callbacks
 * send a SUCCESS or FAIL message back, so the result is applied on the handler's thread. On
 * success the sorted names go into mAreaNameList, and updateView either builds the adapter or
 * rebuilds its pages. syncDeviceListView then tells the pages over EventBus which title is
 * showing. A QingDeviceListFragmentEvent from a page opens DevicesUpgradeSceneActivity.
 */
package com.by.smart.appkit.qinlian;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.QingDeviceListFragment;
import com.by.smart.appkit.Interface.QingDeviceListEvent;
import com.by.smart.appkit.Interface.QingDeviceListFragmentEvent;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.QingHouseAreaNameListBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.ProgressUtil;
import com.flyco.tablayout.SlidingTabLayout;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import events.FailureEvent;

import org.greenrobot.eventbus.ThreadMode;

public class QingDeviceListActivity extends BYConfigModuleBaseActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "QingDeviceListActivity";
    @BindView(R.id.qing_tl_list)
    SlidingTabLayout mTabLayout;
    @BindView(R.id.qing_vp)
    ViewPager mVp;
    @BindView(R.id.qing_refreshLayout)
    RefreshLayout mRefreshLayout;

    /**
     * Set from the "door_name" extra; it is shown in the action bar title and passed on as the
     * "door_id" extra.
     */
    private String door_id = "";
    /**
     * Read from the "housetype_id" extra, 0 if absent; it is sent as house_type_id in the room
     * request and given to every page fragment.
     */
    private int housetype_id;

    /**
     * Page titles in tab order. The same list object is shared with mAdapter, so it is changed in
     * place and never reassigned after initData.
     */
    private List<String> mAreaNameList;
    private QingPagerAdapter mAdapter;
    /**
     * True until onResume requests the first load. A failure sets it back to true so the next
     * onResume retries.
     */
    private boolean mIsFirst;
    /**
     * Once onBackPrevious sets this, onHandleMessage drops every message, including request
     * results still in the queue.
     */
    private boolean mIsStop = false;

    /**
     * Messages carry one of these ordinals in what, and onHandleMessage turns it back into the
     * constant; MAX has no case and is ignored.
     */
    private enum handler_key {
        GET_AREA_NAME_LIST,
        GET_AREA_NAME_LIST_SUCCESS,
        GET_AREA_NAME_LIST_FAIL,
        MAX
    }

    /**
     * Created while the activity is being constructed, so it handles messages on that thread's
     * looper; the network callbacks use it to get back to that thread.
     */
    private MyHandler baseHandler = new QingDeviceListActivity.MyHandler(this);

    // Holds the activity weakly so pending messages do not leak it
    private static class MyHandler extends Handler {
        private WeakReference<QingDeviceListActivity> mActivity;

        public MyHandler(QingDeviceListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QingDeviceListActivity activity = mActivity.get();
            if (activity == null) return;
            activity.onHandleMessage(msg);
        }
    }


    private void onHandleMessage(Message msg) {
        // The lookup runs before the stop check, so every what must be a valid ordinal even after
        // the activity has stopped.
        QingDeviceListActivity.handler_key handler_key = QingDeviceListActivity.handler_key.values()[msg.what];
        if (mIsStop) return;
        switch (handler_key) {
            case GET_AREA_NAME_LIST:
                getAreaNameList();
                break;
            case GET_AREA_NAME_LIST_SUCCESS:
                getAreaListSuccess(msg.obj);
                break;
            case GET_AREA_NAME_LIST_FAIL:
                getAreaListFail(msg.obj);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qing_device_list);
        ButterKnife.bind(this);
        // initData must run first: it creates mAreaNameList and registers with EventBus before the
        // views and listeners are set up.
        initData();
        initView();
        initEvent();
    }

    private void getAreaListSuccess(Object obj) {
        // A non-empty response replaces the titles. mAdapter keeps this same list
        // object as its title list.
        List<String> names = new ArrayList<>();
        try {
            QingHouseAreaNameListBean qingHouseAreaNameListBean = (QingHouseAreaNameListBean) obj;
            if (qingHouseAreaNameListBean != null && qingHouseAreaNameListBean.getData() != null && qingHouseAreaNameListBean.getData().getRoom_list() != null) {
                for (QingHouseAreaNameListBean.DataBean.RoomListBean roomListBean : qingHouseAreaNameListBean.getData().getRoom_list()) {
                    names.add(roomListBean.getRoom_name());
                }
                // An empty or missing room list leaves the current titles and pages unchanged;
                // only the progress dialog is dismissed.
                if (names.size() > 0) {
                    // List.sort needs API 24, and below that the server's order is kept. For
                    // example, "bedroom", "Kitchen", "Attic" becomes "Attic", "bedroom",
                    // "Kitchen".
                    if (Build.VERSION.SDK_INT >= 24) {
                        names.sort(String.CASE_INSENSITIVE_ORDER);
                    }
                    mAreaNameList.clear();
                    mAreaNameList.addAll(names);
                    updateView();
                }
            }
            ProgressUtil.dismissProgressDialog();
        } catch (Exception e) {
            ProgressUtil.dismissProgressDialog();
            e.printStackTrace();
        }
    }

    private void getAreaListFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        // Resetting this makes the next onResume request the list again.
        mIsFirst = true;
        handleFailureEvent("获取区域列表失败", obj);
    }

    private void getAreaNameList() {
        ByLog.d(TAG, "getAreaNameList");
        // Serialized to a JSON body such as {"house_type_id":2,"house_id":15}; the key order in
        // the JSON is not fixed.
        Map<String, Object> hashMap = new ConcurrentHashMap<>();
        hashMap.put("house_type_id", housetype_id);
        hashMap.put("house_id", BYSmartDeploy.gHouseId);
        String content = new Gson().toJson(hashMap);
        String url = "https://appservice.smarthome.example/smartservice/mobile/house/listroom";
        ProgressUtil.showProgressDialog(this, "加载中...");
        // Both callbacks only forward the result as a message. All handling happens later in
        // onHandleMessage, which lets mIsStop cancel it.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, content), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                Message msg = new Message();
                msg.obj = responseObj;
                msg.what = QingDeviceListActivity.handler_key.GET_AREA_NAME_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getAreaNameList onFailure");
                Message msg = new Message();
                msg.obj = reasonObj;
                msg.what = QingDeviceListActivity.handler_key.GET_AREA_NAME_LIST_FAIL.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, QingHouseAreaNameListBean.class));
    }

    private void initData() {
        mAreaNameList = new ArrayList<>();
        // Clears the shared gHDTLMap each time this screen is created.
        BYSmartDeploy.gHDTLMap.clear();
        mIsFirst = true;
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        try {
            door_id = getIntent().getStringExtra("door_name");
            housetype_id = getIntent().getIntExtra("housetype_id", 0);
            setActionBar(true, true, "房间NO." + door_id);
            // A house id of 0 means none is set, so it is read back from the stored "HouseId"
            // preference, which also defaults to 0.
            if (BYSmartDeploy.gHouseId == 0) {
                BYSmartDeploy.gHouseId = spf.getInt("HouseId", 0);
                ByLog.e(TAG, "onCreate BYSmartDeploy.gHouseId:" + BYSmartDeploy.gHouseId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initView() {
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.setEnableNestedScroll(true);
    }

    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ByLog.d(TAG, "onRefresh");
                // Reloads through the same message as onResume. The spinner closes after a fixed
                // 1000 ms, whether or not the request has finished.
                baseHandler.sendEmptyMessage(QingDeviceListActivity.handler_key.GET_AREA_NAME_LIST.ordinal());
                refreshLayout.finishRefresh(1000, true, true);
                refreshLayout.setNoMoreData(true);
            }
        });
    }

    private void intentToDevicesUpgradeSceneActivity() {
        Intent intent = new Intent(this, DevicesUpgradeSceneActivity.class);
        intent.putExtra("housetype_id", housetype_id);
        intent.putExtra("door_id", door_id);
        startActivity(intent);
    }

    /**
     * Posts an eventType 3 "update" event carrying the title of the visible page, so that page can
     * refresh. If mAdapter is still null, as after a load that returned no rooms, the exception is
     * caught and nothing is posted.
     */
    private void syncDeviceListView() {
        ByLog.d(TAG, "syncDeviceListView");
        try {
            QingDeviceListEvent qingDeviceListEvent = new QingDeviceListEvent();
            qingDeviceListEvent.eventType = 3;
            qingDeviceListEvent.data = "update";
            qingDeviceListEvent.pageTitle = mAdapter.getPageTitle(mVp.getCurrentItem()).toString();
            ByLog.d(TAG, "syncDeviceListView event.pageTitle:" + qingDeviceListEvent.pageTitle);
            EventBus.getDefault().post(qingDeviceListEvent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A page's fragment is found only after instantiateItem has recorded its tag, so selecting
        // a page that was never built sends nothing.
        if (mAdapter.getFragmentByPosition(position) != null) {
            ByLog.d(TAG, "onPageSelected notifyFragmentByPosition position=" + position);
            syncDeviceListView();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    private void updateView() {

        // The first successful load builds one fragment per title. Later loads rebuild the pages
        // inside the existing adapter.
        if (mAdapter == null) {
            List<QingDeviceListFragment> fragments = new ArrayList<QingDeviceListFragment>();
            for (String name : mAreaNameList) {
                fragments.add(QingDeviceListFragment.newInstance(name, housetype_id));
            }
            mAdapter = new QingPagerAdapter(getSupportFragmentManager(), mAreaNameList, fragments);
            mVp.setAdapter(mAdapter);
            // Keeping every page alive makes all fragments get built, so each page's tag is
            // recorded for getFragmentByPosition.
            mVp.setOffscreenPageLimit(mAreaNameList.size());
            mVp.setCurrentItem(0);
            mTabLayout.setViewPager(mVp);
            mVp.addOnPageChangeListener(this);
            // The pager's own state is not saved or restored with the activity's view hierarchy;
            // pages come only from the loaded list.
            mVp.setSaveFromParentEnabled(false);
            syncDeviceListView();
        } else {
            try {
                ByLog.e(TAG, "updateView to update");
                // mAreaNameList is already the adapter's title list, so update mostly rebuilds the
                // fragments to match it.
                mAdapter.update(mAreaNameList);
                mTabLayout.notifyDataSetChanged();
                syncDeviceListView();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFailureEvent(FailureEvent event) {
        ByLog.d(TAG, "handleFailureEvent event");
    }


    private class QingPagerAdapter extends FragmentPagerAdapter {

        /**
         * The fragment manager tag of each page, by position. instantiateItem fills it and
         * getFragmentByPosition reads it.
         */
        protected SparseArray<String> tags = new SparseArray<>();

        private FragmentManager fragmentManager;
        private boolean[] fragmentsUpdateFlag = {false, false};
        private List<String> mTitleList;
        private List<QingDeviceListFragment> mInFragmentList;

        public QingPagerAdapter(FragmentManager fm,
                                List<String> titleList,
                                List<QingDeviceListFragment> inFragmentList) {
            super(fm);
            this.fragmentManager = fm;
            mTitleList = titleList;
            mInFragmentList = inFragmentList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mInFragmentList == null ? 0 : mInFragmentList.size();
        }

        public Fragment getFragmentByPosition(int position) {
            return fragmentManager.findFragmentByTag(tags.get(position));
        }

        @Override
        public Fragment getItem(int position) {
            // Positions stay below getCount, so the modulo leaves them unchanged; with an empty
            // list getCount is 0 and this is not called.
            Fragment fragment = mInFragmentList.get(position % mInFragmentList.size());
            ByLog.i("TAG", "getItem:position=" + position + ",fragment:" + fragment.getClass().getName() + ",fragment.tag=" + fragment.getTag());
            return mInFragmentList.get(position % mInFragmentList.size());
        }


        @Override
        @Nullable
        public CharSequence getPageTitle(int position) {
            return mTitleList.get(position);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "instantiateItem position:" + position);
            // The base class reuses a fragment already in the manager under the tag it derives
            // from the position; otherwise it calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            String tag = fragment.getTag();
            tags.put(position, tag);
            if (fragmentsUpdateFlag[position % fragmentsUpdateFlag.length]) {
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.remove(fragment);
                fragment = mInFragmentList.get(position % mInFragmentList.size());
                ft.add(container.getId(), fragment, tag);
                ft.attach(fragment);
                ft.commit();
                fragmentsUpdateFlag[position % fragmentsUpdateFlag.length] = false;
            }
            return fragment;
        }

        // Forces the pager to recreate every page after notifyDataSetChanged
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        /**
         * Removes every old fragment and runs the removals at once with
         * executePendingTransactions. When the pages are recreated, the base adapter then finds no
         * fragment under the old position tags and takes the new ones from getItem. For example,
         * replacing titles [A, B] with [A, B, C] gives three fresh fragments and reuses none.
         */
        public void update(List<String> titleList) {
            if (mInFragmentList != null) {
                for (QingDeviceListFragment fragment : mInFragmentList) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(fragment).commit();
                }

                fragmentManager.executePendingTransactions();
            }
            mTitleList = titleList;

            mInFragmentList.clear();
            for (String name : mTitleList) {
                mInFragmentList.add(QingDeviceListFragment.newInstance(name, housetype_id));
            }
            ByLog.d(TAG, " update mTitleList size" + mTitleList.size() + "mInFragmentList size:" + mInFragmentList.size());
            notifyDataSetChanged();
        }
    }

    /**
     * POSTING runs this on whichever thread posts the event. Every such event opens the upgrade
     * screen, whatever its eventType.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessage(QingDeviceListFragmentEvent msgEvent) {
        ByLog.d(TAG, "onMessage event.eventType =" + msgEvent.eventType);
        intentToDevicesUpgradeSceneActivity();

    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Set before finish so that handler messages still queued are dropped.
        mIsStop = true;
        finish();
    }

    @Override
    protected void onResume() {
        ByLog.e(TAG, "onResume");
        super.onResume();
        // The first resume loads the rooms; later resumes only ask the visible page to refresh.
        if (mIsFirst) {
            baseHandler.sendEmptyMessage(QingDeviceListActivity.handler_key.GET_AREA_NAME_LIST.ordinal());
            mIsFirst = false;
        } else {
            syncDeviceListView();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so that none reach the activity after it is destroyed.
        baseHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }
}
