/*
 * Runs a gateway data patrol for the current house and shows the result as four tabbed pages (设备,
 * 本地联动, 本地场景, 状态映射) plus two status lists for smart-screen gateways. Button clicks, menu picks,
 * EventBus events and network callbacks all post a handler_key code to one weakly referenced
 * Handler, so onHandleMessage is where every request starts and every result is applied. A
 * successful patrol request is followed one second later by a record request, which sets the tab
 * dots, the screen-gateway lists and the failed or first-time panels. The first record load starts
 * 300 ms after the device page reports createFinish over EventBus. mXjStatus decides whether the
 * re-patrol menu item appears.
 */
package com.by.smart.appkit.patrol;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.ConfigFragmentEvent;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.GetHousePatrolInfoBean;
import com.by.smart.appkit.bean.GetHousePatrolRecordBean;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.info.DeviceInfoActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.flyco.tablayout.utils.UnreadMsgUtils;
import com.flyco.tablayout.widget.MsgView;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.FailureEvent;

import okhttp3.Request;

import org.greenrobot.eventbus.ThreadMode;

public class PatrolCheckActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "PatrolCheckActivity";

    @BindView(R.id.sl_polling_tab)
    SlidingTabLayout mTab;
    @BindView(R.id.vp_polling_room)
    ViewPager mViewPager;
    @BindView(R.id.btn_start_patrol)
    Button mBtnPatrol;
    @BindView(R.id.rl_exist_view)
    RelativeLayout mRlExist;
    @BindView(R.id.rl_first_info)
    RelativeLayout mRlFirst;
    @BindView(R.id.rv_ui_file)
    RecyclerView mRvUiFile;
    @BindView(R.id.rv_screen_check)
    RecyclerView mRvScreenCheck;
    /**
     * Two instances of the same adapter: this one, built with argument 0, feeds rv_ui_file, and
     * mZkpScreenAdapter, built with 1, feeds rv_screen_check. Both get the same names and ids from
     * the record response and differ only in the status list they receive.
     */
    private ZkpStatusAdapter mZkpUiFileAdapter;
    private ZkpStatusAdapter mZkpScreenAdapter;
    @BindView(R.id.tv_polling_last_time)
    TextView mTvLastTime;
    @BindView(R.id.rl_patrol_failed)
    RelativeLayout mRlPatrolFailed;
    @BindView(R.id.tv_error_content)
    TextView mTvPatrolErrContent;
    @BindView(R.id.btn_retry_patrol)
    Button mBtnRetryPatrol;
    @BindView(R.id.rl_4gw_status)
    LinearLayout mRl4GwStatus;
    /**
     * Read from the "roomId" intent extra in initData and used only in the action bar title, so it
     * is null when the extra is absent.
     */
    private String mRoomId;

    /**
     * True only while a post-patrol record fetch is pending. It suppresses the "加载中" dialog in
     * getHousePatrolRecord and makes the record result move the pager back to page 0. A patrol
     * click and the device page's createFinish reset it to false.
     */
    private boolean mIsToUpdateDot = false;
    /**
     * Set by onBackPrevious before finish(). Once true, onHandleMessage drops every message, so a
     * late network result or delayed fetch cannot touch a finishing activity.
     */
    private boolean mIsStop = false;
    /**
     * Last xj_status from either response, where 0 means the house has never been patrolled. Any
     * nonzero value makes buildMenu show the patrol_house item.
     */
    private int mXjStatus = 0;

    /**
     * Only the ordinal travels as Message.what and is turned back with values()[what]. A what
     * outside 0..6 would throw in onHandleMessage, and MAX is never sent.
     */
    private enum handler_key {
        GET_HOUSE_PATROL_RECORD,                    // 获取房间巡检记录
        GET_HOUSE_PATROL_RECORD_SUCCESS,
        GET_HOUSE_PATROL_RECORD_FAIL,
        GET_HOUSE_PATROL_INFO,                      // 获取房间巡检信息
        GET_HOUSE_PATROL_INFO_SUCCESS,
        GET_HOUSE_PATROL_INFO_FAIL,
        MAX
    }

    /**
     * Created while the activity is constructed, so its messages are handled on the thread that
     * built the activity.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Holds the activity weakly, so queued messages (some delayed up to a second) do not keep a
     * destroyed activity alive. If the activity has been collected, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<PatrolCheckActivity> mActivity;

        public MyHandler(PatrolCheckActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PatrolCheckActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * Needs the ButterKnife-bound views and must run before setActionBar, which reads mRoomId. The
     * EventBus registration here is undone in onDestroy.
     */
    private void initData() {
        EventBus.getDefault().register(this);

        mRoomId = getIntent().getStringExtra("roomId");

        // The list order fixes the tab indices 0..3, which must match getPageTitle and the
        // positions that onMessage and the record handler pass to updateDotUi.
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(DevicePatrolFragment.newInstance());
        fragments.add(LocalLinkPatrolFragment.newInstance());
        fragments.add(LocalScenePatrolFragment.newInstance());
        fragments.add(LightMapPatrolFragment.newInstance());

        AutoPagerAdapter adapter = new AutoPagerAdapter(getSupportFragmentManager(), fragments);
        mViewPager.setAdapter(adapter);
        // With a limit of 1, pages more than one away go through destroyItem, which this adapter
        // turns into a hide, so their fragments keep state.
        mViewPager.setOffscreenPageLimit(1);
        adapter.notifyDataSetChanged();
        mTab.setViewPager(mViewPager);

        mTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                // While the failed panel is shown, picking another tab snaps the strip back to tab
                // 0.
                if (mRlPatrolFailed.getVisibility() == View.VISIBLE) {
                    mTab.setCurrentTab(0);
                }
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // Both lists use a WrapContentLinearLayoutManager and a fixed-size hint, and each needs
        // its own manager instance, hence the second one below.
        mRvUiFile.setHasFixedSize(true);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(this);
        mRvUiFile.setLayoutManager(layoutManager);
        mZkpUiFileAdapter = new ZkpStatusAdapter(0);
        mRvUiFile.setAdapter(mZkpUiFileAdapter);

        mRvScreenCheck.setHasFixedSize(true);
        layoutManager = new WrapContentLinearLayoutManager(this);
        mRvScreenCheck.setLayoutManager(layoutManager);
        mZkpScreenAdapter = new ZkpStatusAdapter(1);
        mRvScreenCheck.setAdapter(mZkpScreenAdapter);
    }

    private void initEvent() {
        mBtnPatrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 判断是否有网关且在线
                boolean isHaveOnlineGw = false;
                // Scans the global device map for the first entry whose model contains
                // "bymiot.gateway", whose device_status is 0x11 and whose isOnline is 1. An empty
                // map or no match shows the offline toast and sends nothing.
                for (Map.Entry<String, LocalHouseDeviceTypeBean> entry : BYSmartDeploy.gHDTLMap.entrySet()) {
                    LocalHouseDeviceTypeBean bean = entry.getValue();
                    if (bean.getModel().contains("bymiot.gateway") && bean.getDevice_status() == 0x11 && bean.isOnline() == 1) {
                        isHaveOnlineGw = true;
                        break;
                    }
                }
                if (isHaveOnlineGw) {
                    // Cleared so the record fetch that follows a successful patrol starts from a
                    // known state before getHousePatrolInfoSuccess sets it again.
                    mIsToUpdateDot = false;
                    baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_PATROL_INFO.ordinal());
                } else {
                    MyToastUtils.showCustomToast("网关离线无法巡检", 2, 1);
                }
            }
        });

        mBtnRetryPatrol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mBtnRetryPatrol onClick");
                // Unlike the start button, retry sends the patrol request without checking for an
                // online gateway.
                baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_PATROL_INFO.ordinal());
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Ignored while the failed panel is shown, so swiping never triggers a refresh in
                // that state.
                if (mRlPatrolFailed.getVisibility() == View.VISIBLE) {
                    return;
                }
                ByLog.d(TAG, "onPageSelected position:" + position);
                // getItem returns the entry in mFragments, which instantiateItem has replaced with
                // the fragment actually added to the manager, so the refresh reaches the live
                // page.
                AutoPagerAdapter adapter = (AutoPagerAdapter) mViewPager.getAdapter();
                Fragment fragment = adapter.getItem(position);
                if (fragment != null) {
                    if (fragment instanceof DevicePatrolFragment) {
                        ((DevicePatrolFragment) fragment).sendRefreshRequest();
                    } else if (fragment instanceof LocalLinkPatrolFragment) {
                        ((LocalLinkPatrolFragment) fragment).sendRefreshRequest();
                    } else if (fragment instanceof LocalScenePatrolFragment) {
                        ((LocalScenePatrolFragment) fragment).sendRefreshRequest();
                    } else if (fragment instanceof LightMapPatrolFragment) {
                        ((LightMapPatrolFragment) fragment).sendRefreshRequest();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mZkpUiFileAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                try {
                    LocalHouseDeviceTypeBean clickGw = null;
                    // The clicked position is turned into a string and compared with each device's
                    // housedevice_id. For example, position 15 matches a bean whose housedevice_id
                    // is "15".
                    String housedevice_id = Integer.toString(position);
                    for (Map.Entry<String, LocalHouseDeviceTypeBean> entry : BYSmartDeploy.gHDTLMap.entrySet()) {
                        LocalHouseDeviceTypeBean bean = entry.getValue();
                        if (bean.getHousedevice_id().equals(housedevice_id)) {
                            clickGw = bean;
                            break;
                        }
                    }

                    // No matching bean means the gateway list is out of date with gHDTLMap, so the
                    // user is asked to patrol again.
                    if (clickGw == null) {
                        MyToastUtils.showCustomToast("未找到网关，请重新巡检！", 3, 1);
                        return;
                    }

                    Intent intent = new Intent(PatrolCheckActivity.this, DeviceInfoActivity.class);
                    intent.putExtra("HouseDeviceBean", clickGw);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void onHandleMessage(Message msg) {
        // The lookup runs before the mIsStop check, so even dropped messages must carry a valid
        // ordinal.
        handler_key key = handler_key.values()[msg.what];
        if (mIsStop) {
            return;
        }
        switch (key) {
            case GET_HOUSE_PATROL_RECORD:
                getHousePatrolRecord();
                break;
            case GET_HOUSE_PATROL_RECORD_SUCCESS:
                getHousePatrolRecordSuccess(msg.obj);
                break;
            case GET_HOUSE_PATROL_RECORD_FAIL:
                getHousePatrolRecordFail(msg.obj);
                break;
            case GET_HOUSE_PATROL_INFO:
                getHousePatrolInfo();
                break;
            case GET_HOUSE_PATROL_INFO_SUCCESS:
                getHousePatrolInfoSuccess(msg.obj);
                break;
            case GET_HOUSE_PATROL_INFO_FAIL:
                getHousePatrolInfoFail(msg.obj);
                break;
            default:
                break;
        }
    }

    /**
     * Reuses a dialog that is already showing by changing its text, otherwise opens a new one.
     * getHousePatrolInfoSuccess or getHousePatrolInfoFail dismisses it.
     */
    private void getHousePatrolInfo() {
        ByLog.d(TAG, "getHousePatrolInfo");
        if (ProgressUtil.isShow()) {
            ProgressUtil.updateTipText("巡检中");
        } else {
            ProgressUtil.showProgressDialog(this, "巡检中");
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("house_id", String.valueOf(BYSmartDeploy.gHouseId));
        // The body is one JSON field. For example, gHouseId 12 gives {"house_id":"12"}.
        String dataStr = new Gson().toJson(paramsMap);

        Request request = CommonRequest.createPostRequest("https://api.example/smartservice/mobile/xunjian/housecheck", dataStr);

        // Both callbacks only wrap their object in a Message for baseHandler, so the result is
        // applied inside onHandleMessage, where mIsStop can stop it.
        CommonOkHttpClient.post(request, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getHousePatrolInfo onFailure");

                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_HOUSE_PATROL_INFO_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getHousePatrolInfo onSuccess");

                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.GET_HOUSE_PATROL_INFO_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, GetHousePatrolInfoBean.class));
    }

    /**
     * The dialog is closed before the failure is reported, so the user is not left behind a
     * spinner.
     */
    private void getHousePatrolInfoFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("房间巡检失败", obj);
    }

    /**
     * xj_status 1 and 5 take the success path. Codes 2, 3 and 4 show a specific message in the
     * failed panel, and any other code shows "巡检状态异常" with its number. A null getData() throws,
     * and the catch turns that into a toast.
     */
    private void getHousePatrolInfoSuccess(Object obj) {
        ProgressUtil.dismissProgressDialog();
        try {
            GetHousePatrolInfoBean bean = (GetHousePatrolInfoBean) obj;
            if (bean != null) {
                int xjStatus = bean.getData().getXj_status();
                mXjStatus = xjStatus;
                // Rebuilds the menu through onPrepareOptionsMenu and buildMenu, but only until the
                // patrol item has been shown once.
                if (!mIsMenuShown) {
                    invalidateOptionsMenu();
                }
                mTvLastTime.setText(String.format(getString(R.string.patrol_last_time), bean.getData().getHouse_xj_time()));
                if (xjStatus == 1 || xjStatus == 5) {
                    MyToastUtils.showSuccessToast("网关数据巡检完成！");

                    // Set only when coming back from the first-time or failed panel, so the pager
                    // and tab strip are re-enabled only on that change and not on every repeat
                    // patrol.
                    boolean isToUpdateUi = false;
                    if (mRlFirst.getVisibility() == View.VISIBLE) {
                        isToUpdateUi = true;
                        mRlFirst.setVisibility(View.GONE);
                        mRlExist.setVisibility(View.VISIBLE);
                    }

                    if (mRlPatrolFailed.getVisibility() == View.VISIBLE) {
                        isToUpdateUi = true;
                        mRlPatrolFailed.setVisibility(View.GONE);
                    }

                    if (isToUpdateUi) {
                        mViewPager.setVisibility(View.VISIBLE);
                        mViewPager.setEnabled(true);
                        mViewPager.setClickable(true);
                        mTab.setEnabled(true);
                        mTab.setClickable(true);
                        mTab.setFocusable(true);
                    }

                    // Marks the record fetch as patrol-driven, which means no loading dialog and a
                    // reset to page 0. The one-second delay spaces it after the patrol response.
                    mIsToUpdateDot = true;
                    baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOUSE_PATROL_RECORD.ordinal(), 1000);
                } else {
                    // On a first-ever failure the first-time panel is swapped for the results
                    // layout. Otherwise the earlier dots are cleared, since they no longer
                    // describe a valid patrol.
                    if (mRlFirst.getVisibility() == View.VISIBLE) {
                        mRlFirst.setVisibility(View.GONE);
                        mRlExist.setVisibility(View.VISIBLE);
                    } else {
                        updateDotUi(0, false);
                        updateDotUi(1, false);
                        updateDotUi(2, false);
                        updateDotUi(3, false);
                    }

                    // The screen-gateway block is hidden and the pager replaced by the failed
                    // panel, which also makes the tab and page listeners ignore changes.
                    if (mRl4GwStatus.getVisibility() == View.VISIBLE) {
                        mRl4GwStatus.setVisibility(View.GONE);
                    }
                    if (mRlPatrolFailed.getVisibility() != View.VISIBLE) {
                        mRlPatrolFailed.setVisibility(View.VISIBLE);
                    }
                    if (mViewPager.getVisibility() != View.GONE) {
                        mViewPager.setVisibility(View.GONE);
                    }
                    // For example, xj_status 3 shows the offline toast and the offline text, while
                    // 7 falls to the last branch and shows "巡检状态异常7".
                    if (xjStatus == 2) {
                        mTvPatrolErrContent.setText("超时，请尝试【重试巡检】");
                    } else if (xjStatus == 3) {
                        ByLog.d(TAG, "offline in");
                        MyToastUtils.showCustomToast("网关离线无法巡检", 2, 2);
                        mTvPatrolErrContent.setText("网关离线无法巡检");
                    } else if (xjStatus == 4) {
                        mTvPatrolErrContent.setText("网关版本过低，不支持巡检功能！\n" +
                                " 已支持网关及版本：\n" +
                                "无线网关mini（v2.2.3_0078以上）、" +
                                "4寸屏网关（v4.3.7_0148以上）、有线网关3.0增强版/有线网关2.0升级版" +
                                "/一体式RCU（v1.3.1_3009以上）");
                    } else {
                        MyToastUtils.showCustomToast("巡检状态异常" + xjStatus, 2, 2);
                        mTvPatrolErrContent.setText("巡检状态异常" + xjStatus);
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or view error, including a missing data object, is reported as a toast
            // with the exception text.
            e.printStackTrace();
            MyToastUtils.showCustomToast("巡检异常" + e.toString(), 2, 2);
        }
    }

    /**
     * Once set it is never cleared, so invalidateOptionsMenu calls stop after the item first
     * appears.
     */
    private boolean mIsMenuShown = false;
    /**
     * Only ever makes the item visible. Until mXjStatus becomes nonzero, the item keeps the
     * visibility given in the inflated menu.
     */
    private void buildMenu(Menu menu) {
        if (mXjStatus != 0) {
            menu.findItem(R.id.patrol_house).setVisible(true);
            mIsMenuShown = true;
        }
    }

    private void getHousePatrolRecord() {
        ByLog.d(TAG, "getHousePatrolRecord");
        // No dialog is opened when one is already showing or when the fetch follows a patrol, so
        // the patrol flow does not stack a second spinner.
        if (!ProgressUtil.isShow() && !mIsToUpdateDot) {
            ProgressUtil.showProgressDialog(this, "加载中");
        }

        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("house_id", String.valueOf(BYSmartDeploy.gHouseId));
        String dataStr = new Gson().toJson(paramsMap);

        Request request = CommonRequest.createPostRequest("https://api.example/smartservice/mobile/xunjian/houseinfo", dataStr);

        // Same pattern as the patrol request. The success object is later cast to
        // GetHousePatrolRecordBean.
        CommonOkHttpClient.post(request, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getHousePatrolRecord onFailure");

                Message message = new Message();
                message.obj = reasonObj;
                message.what = handler_key.GET_HOUSE_PATROL_RECORD_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getHousePatrolRecord onSuccess");

                Message message = new Message();
                message.obj = responseObj;
                message.what = handler_key.GET_HOUSE_PATROL_RECORD_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, GetHousePatrolRecordBean.class));
    }

    private void getHousePatrolRecordFail(Object obj) {
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取房间巡检记录失败", obj);
    }

    /**
     * xj_status 0 shows the first-time panel. Statuses 1 and 5 fill the results. Any other status
     * shows the failed panel. A missing bean or data object shows a server-error toast.
     */
    private void getHousePatrolRecordSuccess(Object obj) {
        try {
            GetHousePatrolRecordBean bean = (GetHousePatrolRecordBean) obj;
            if (bean != null && bean.getData() != null) {
                int xjStatus = bean.getData().getXj_status();
                mXjStatus = xjStatus;
                if (xjStatus == 0) {
                    // 还未巡检，不显示巡检结果页面
                    ProgressUtil.dismissProgressDialog();
                    mRlFirst.setVisibility(View.VISIBLE);
                    mRlExist.setVisibility(View.GONE);
                } else {
                    // Same menu refresh as in the patrol path, since a stored record alone proves
                    // a patrol has run.
                    if (!mIsMenuShown) {
                        invalidateOptionsMenu();
                    }

                    if (mRlFirst.getVisibility() == View.VISIBLE) {
                        mRlFirst.setVisibility(View.GONE);
                    }

                    if (mRlExist.getVisibility() == View.GONE) {
                        mRlExist.setVisibility(View.VISIBLE);
                    }

                    mTvLastTime.setText(String.format(getString(R.string.patrol_last_time), bean.getData().getHouse_xj_time()));
                    if (xjStatus == 1 || xjStatus == 5) {
                        // Each tab gets a dot when its own sub-status is 2 or more. For example,
                        // device_xj_status 3 shows a dot on tab 0 and 1 hides it. The linakge
                        // status drives tab 2.
                        updateDotUi(0, bean.getData().getDevice_xj_status() >= 2);
                        updateDotUi(1, bean.getData().getLocallinkage_xj_status() >= 2);
                        updateDotUi(2, bean.getData().getLinakge_xj_status() >= 2);
                        updateDotUi(3, bean.getData().getStatemap_xj_status() >= 2);

                        // Only a patrol-driven fetch jumps back to the first page. A load
                        // triggered by the device page leaves the current page alone.
                        if (mIsToUpdateDot) {
                            mViewPager.setCurrentItem(0);
                        }

                        if (mRlPatrolFailed.getVisibility() == View.VISIBLE) {
                            mRlPatrolFailed.setVisibility(View.GONE);
                        }

                        // 网关型号带 "bymiot.gateway.mgv" 为智控屏
                        if (bean.getData().isHave_zkpgw()) {
                            if (mRl4GwStatus.getVisibility() != View.VISIBLE) {
                                mRl4GwStatus.setVisibility(View.VISIBLE);
                            }
                            List<GetHousePatrolRecordBean.DataBean.GwXunjianDataBean> gw_xunjian_data = bean.getData().getGw_xunjian_data();
                            // A null or empty list leaves both adapters with their previous data.
                            // Otherwise only gateways whose model contains "bymiot.gateway.mgv"
                            // are kept.
                            if (gw_xunjian_data != null && gw_xunjian_data.size() > 0) {
                                // The four lists are filled in step, so index i in each describes
                                // the same gateway.
                                List<Integer> uiFileStatus = new ArrayList<>();
                                List<Integer> screenStatus = new ArrayList<>();
                                List<String> scrNames = new ArrayList<>();
                                List<Integer> gwId = new ArrayList<>();
                                for (GetHousePatrolRecordBean.DataBean.GwXunjianDataBean data : gw_xunjian_data) {
                                    if (data.getGateway_model() != null && data.getGateway_model().contains("bymiot.gateway.mgv")) {
                                        uiFileStatus.add(data.getUi_file_check());
                                        screenStatus.add(data.getScreen_check());
                                        scrNames.add(data.getRoom_name());
                                        gwId.add(data.getGateway_device_id());
                                    }
                                }
                                mZkpUiFileAdapter.setData(uiFileStatus, scrNames, gwId);
                                mZkpScreenAdapter.setData(screenStatus, scrNames, gwId);
                            }
                        } else {
                            mRl4GwStatus.setVisibility(View.GONE);
                        }

                        if (mViewPager.getVisibility() == View.GONE) {
                            mViewPager.setVisibility(View.VISIBLE);
                            mViewPager.setEnabled(true);
                            mViewPager.setClickable(true);
                            mTab.setEnabled(true);
                            mTab.setClickable(true);
                            mTab.setFocusable(true);
                        }

                        // Page 0 is refreshed directly here instead of through onPageSelected. The
                        // instanceof check guards against a different fragment order.
                        PagerAdapter adapter = mViewPager.getAdapter();
                        Fragment fragment = ((AutoPagerAdapter) adapter).getItem(0);
                        if (fragment != null) {
                            if (fragment instanceof DevicePatrolFragment) {
                                ((DevicePatrolFragment) fragment).sendRefreshRequest();
                            }
                        }
                    } else {
                        // Statuses other than 0, 1 and 5 land here. The pager and tabs are hidden
                        // and disabled, all dots are cleared, and the failed panel shows the
                        // reason.
                        ProgressUtil.dismissProgressDialog();
                        if (mViewPager.getVisibility() == View.VISIBLE) {
                            mViewPager.setVisibility(View.GONE);
                            mViewPager.setEnabled(false);
                            mViewPager.setClickable(false);
                            mTab.setClickable(false);
                            mTab.setEnabled(false);
                            mTab.setFocusable(false);
                        }

                        updateDotUi(0, false);
                        updateDotUi(1, false);
                        updateDotUi(2, false);
                        updateDotUi(3, false);

                        if (mRl4GwStatus.getVisibility() == View.VISIBLE) {
                            mRl4GwStatus.setVisibility(View.GONE);
                        }
                        if (mRlPatrolFailed.getVisibility() == View.GONE) {
                            mRlPatrolFailed.setVisibility(View.VISIBLE);
                        }
                        // Unlike the patrol path, there is no toast here, and every status other
                        // than 2 or 3, not only 4, gets the gateway-version text.
                        if (xjStatus == 2) {
                            mTvPatrolErrContent.setText("超时，请尝试【重试巡检】");
                        } else if (xjStatus == 3) {
                            mTvPatrolErrContent.setText("网关离线无法巡检");
                        } else {
                            mTvPatrolErrContent.setText("网关版本过低，不支持巡检功能！\n" +
                                    " 已支持网关及版本：\n" +
                                    "无线网关mini（v2.2.3_0078以上）、" +
                                    "4寸屏网关（v4.3.7_0148以上）、有线网关3.0增强版/有线网关2.0升级版" +
                                    "/一体式RCU（v1.3.1_3009以上）");
                        }
                    }
                }
            } else {
                // Reached when the bean or its data object is null. The dialog is closed and the
                // user is told the record is bad.
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast("巡检记录异常，请服务器检查", 2, 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions are printed and only close the dialog, so the panels keep whatever state
            // they had before.
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Keeps all four fragments in memory. destroyItem hides a page instead of detaching it, and
     * instantiateItem shows it again, so pages outside the offscreen limit keep their views and
     * state.
     */
    private class AutoPagerAdapter extends FragmentPagerAdapter {
        /**
         * Kept for the hide and show transactions, which are committed on their own rather than
         * through the base class's pending transaction.
         */
        private FragmentManager fragmentManager;
        private List<Fragment> mFragments;

        AutoPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragmentManager = fm;
            this.mFragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG, "destroyItem position:" + position);
            // Does not call the superclass, so the fragment stays attached and is only hidden.
            Fragment fragment = mFragments.get(position);
            // Hide instead of destroying so the fragment keeps its state
            fragmentManager.beginTransaction().hide(fragment).commit();
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            Log.d(TAG, "instantiateItem position:" + position);
            // The base class reuses a fragment already in the manager under its pager tag, or else
            // adds the one from getItem. The returned instance is written back into mFragments so
            // that later getItem calls return it.
            Object obj = super.instantiateItem(container, position);
            Fragment fragment = (Fragment) obj;
            mFragments.set(position, fragment);
            fragmentManager.beginTransaction().show(fragment).commit();
            return obj;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are also the keys onMessage matches against event.pageTitle, so
            // changing one means changing the other. Any position past 3 gets "default".
            if (position == 0) {
                return "设备";
            } else if (position == 1) {
                return "本地联动";
            } else if (position == 2){
                return "本地场景";
            } else if (position == 3){
                return "状态映射";
            }
            return "default";
        }
    }

    /**
     * pos is a tab index 0..3 from the fragment order. A visible dot gets message margins of 6 and
     * 5 and a size of 6 dp converted to pixels, and false hides the tab's message view.
     */
    private void updateDotUi(int pos, boolean isVisible) {
        if (isVisible) {
            mTab.showDot(pos);
            mTab.setMsgMargin(pos, 6, 5);
            MsgView msgView = mTab.getMsgView(pos);
            UnreadMsgUtils.setSize(msgView, DensityUtil.dip2px(this, 6));
        } else {
            mTab.hideMsg(pos);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFailureEvent(FailureEvent event) {
        ByLog.d(TAG, "handleFailureEvent event");
    }

    private void postClickEvent() {
        ByLog.d(TAG, "postClickEvent");
        // eventType 11 with data "backToPrevious" is sent to other ConfigFragmentEvent subscribers
        // just before this activity finishes.
        ConfigFragmentEvent event = new ConfigFragmentEvent();
        event.eventType = 11;
        event.data = "backToPrevious";
        EventBus.getDefault().post(event);
    }

    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessage(ConfigFragmentEvent event) {
        ByLog.d(TAG, "onMessage event.eventType =" + event.eventType);
        String pageTitle = event.pageTitle;
        if (pageTitle == null || TextUtils.isEmpty(pageTitle)) {
            return;
        }
        if (pageTitle.equals("设备")) {
            // The device page reports that it was created, which starts the first record load
            // after 300 ms with the loading dialog allowed.
            if (event.data.equals("createFinish")) {
                mIsToUpdateDot = false;
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOUSE_PATROL_RECORD.ordinal(), 300);
            } else if (event.data.equals("sync")) {
                // Uses the same threshold as the record response, where 2 or more shows the dot.
                // For example, eventType 1 hides tab 0's dot.
                if (event.eventType >= 2) {
                    updateDotUi(0, true);
                } else {
                    updateDotUi(0, false);
                }
            }
        } else if (pageTitle.equals("本地联动")) {
            if (event.data.equals("sync")) {
                if (event.eventType >= 2) {
                    updateDotUi(1, true);
                } else {
                    updateDotUi(1, false);
                }
            }
        } else if (pageTitle.equals("本地场景")) {
            if (event.data.equals("sync")) {
                if (event.eventType >= 2) {
                    updateDotUi(2, true);
                } else {
                    updateDotUi(2, false);
                }
            }
        } else if (pageTitle.equals("状态映射")) {
            if (event.data.equals("sync")) {
                if (event.eventType >= 2) {
                    updateDotUi(3, true);
                } else {
                    updateDotUi(3, false);
                }
            }
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // Set before posting and finishing, so any message already queued or delayed is ignored
        // from here on.
        mIsStop = true;
        postClickEvent();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, and binding must come before initData
        // and initEvent, which both use the bound views.
        setContentView(R.layout.activity_patrol_check);
        ButterKnife.bind(this);

        initData();
        setActionBar(true, true, "网关数据巡检(" + mRoomId + ")");
        initEvent();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // buildMenu runs here and again in onPrepareOptionsMenu, so visibility follows mXjStatus
        // whenever the menu is rebuilt.
        getMenuInflater().inflate(R.menu.patrol_house, menu);
        buildMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        buildMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.patrol_house) {
            // Re-patrols through the same message as the button, but without the online-gateway
            // check.
            baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_PATROL_INFO.ordinal());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ByLog.d(TAG, "onDestroy");
        // Clears pending messages, including the delayed record fetches. Network callbacks that
        // arrive later can still post new messages, which the weak reference and mIsStop handle.
        baseHandler.removeCallbacksAndMessages(null);

        EventBus.getDefault().unregister(this);
    }
}
