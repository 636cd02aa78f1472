/*
 * Hosts five configuration pages for a house in a ViewPager under a sliding tab strip, and marks
 * the tabs with a badge dot or an empty marker from a summary fetched over HTTP. initData builds
 * the pages and queues a delayed summary request through MyHandler. The HTTP callbacks post the
 * parsed result back to that handler, which calls getSummaryInfoSuccess to restyle the tabs. A
 * ConfigFragmentEvent posted on EventBus starts a new summary request, and switching pages makes
 * the selected ConfigBaseFragment refresh its data.
 */
package com.by.smart.appkit.configModule;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.ConfigBaseFragment;
import com.by.smart.appkit.Fragment.ConfigFragmentEvent;
import com.by.smart.appkit.Fragment.LightLinkageFragment;
import com.by.smart.appkit.Fragment.LinkageFragment;
import com.by.smart.appkit.Fragment.LocalLinkageFragment;
import com.by.smart.appkit.Fragment.LocalSceneFragment;
import com.by.smart.appkit.Fragment.SpeakerTrainingFragment;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.SummaryLinkageFailureBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.MyToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.utils.UnreadMsgUtils;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import event.FailureEvent;

import org.greenrobot.eventbus.ThreadMode;

public class SendAutoActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "SendAutoActivity";

    /**
     * Read from the launching intent, defaulting to 0, and passed only to the training and
     * status-mapping pages.
     */
    private int housetype_id;
    private int project_id;
    @BindView(R.id.tab_auto)
    SlidingTabLayout mTab;
    @BindView(R.id.vp_send_auto)
    ViewPager mViewPager;

    /**
     * Messages carry these constants by ordinal, and onHandleMessage turns msg.what back into a
     * constant through values(), so the declaration order is what links sender and receiver.
     */
    private enum handler_key {
        GET_SUMMARY_INFO,
        GET_SUMMARY_INFO_SUCCESS,
        GET_SUMMARY_INFO_FAIL,
        MAX
    }

    /**
     * Holds the activity weakly so queued or delayed messages do not keep a finished activity in
     * memory.
     */
    private static class MyHandler extends Handler {

        private WeakReference<SendAutoActivity> mActivity;

        public MyHandler(SendAutoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SendAutoActivity activity = mActivity.get();

            // The activity has already been collected, so the message is dropped.
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * Created while the activity is constructed, so it binds to that thread's looper, and every
     * summary result is handled there.
     */
    private MyHandler baseHandler = new MyHandler(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_auto);
        ButterKnife.bind(this);
        Boolean isShowLeftBtn = true;
        Boolean isShowRightBtn = true;
        String title = "下发联动";
        setActionBar(isShowLeftBtn, isShowRightBtn, title);

        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
        CommonOkHttpClient.cancel(this);
        // Drops the pending delayed request and any undelivered results so none run after
        // destruction; the unregister below pairs with the register in initData.
        if (null != baseHandler)
            baseHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        EventBus.getDefault().register(this);

        // Zero means no control unit is set yet, so it falls back to the value saved in
        // preferences, which itself defaults to 0.
        if (BYSmartDeploy.gControlUnitId == 0) {
            BYSmartDeploy.gControlUnitId = this.spf.getInt("ControlUnitId", 0);
            ByLog.e(TAG, "initData BYSmartDeploy.gControlUnitId:" + BYSmartDeploy.gControlUnitId);
        }

        Intent intent = getIntent();
        housetype_id = intent.getIntExtra("housetype_id", 0);
        project_id = spf.getInt("ProjectId", 0);

        // The order of this list fixes each page's index, and that index must agree with
        // getPageTitle and with the name-to-position switch in getSummaryInfoSuccess.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(LinkageFragment.newInstance(project_id));
        list.add(SpeakerTrainingFragment.newInstance(project_id, housetype_id));
        list.add(LocalLinkageFragment.newInstance(project_id));
        list.add(LocalSceneFragment.newInstance(project_id));
        list.add(LightLinkageFragment.newInstance(project_id, housetype_id));

        PagerAdapter mAdapter = new AutoPagerAdapter(getSupportFragmentManager(), list);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setCurrentItem(0);
        // Keeps one page on each side of the current one attached.
        mViewPager.setOffscreenPageLimit(1);
        mAdapter.notifyDataSetChanged();
        mTab.setViewPager(mViewPager);

        // Starts the first summary fetch after 500 ms rather than inline, so it goes through the
        // same handler path as later results.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_SUMMARY_INFO.ordinal(), 500);
    }

    private void initEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int position) {
                invalidateOptionsMenu();
                MyToastUtils.cancelToast();
                AutoPagerAdapter myPagerAdapter = (AutoPagerAdapter) mViewPager.getAdapter();
                // getItem returns the list entry, which instantiateItem replaces with the live
                // fragment, so refreshData reaches the instance actually on screen.
                Fragment currentFragment = myPagerAdapter.getItem(position);
                if (null != currentFragment && currentFragment instanceof ConfigBaseFragment) {
                    ConfigBaseFragment baseFragment = (ConfigBaseFragment) currentFragment;
                    baseFragment.refreshData();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    private void onHandleMessage(Message msg) {
        // A what value outside the enum's range throws ArrayIndexOutOfBoundsException here.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key = " + key);
        switch (key) {
            case GET_SUMMARY_INFO:
                getSummaryInfo();
                break;
            case GET_SUMMARY_INFO_SUCCESS:
                getSummaryInfoSuccess(msg.obj);
                break;
            case GET_SUMMARY_INFO_FAIL:
                getSummaryInfoFail(msg.obj);
                break;
        }

    }

    private void getSummaryInfo() {
        ByLog.d(TAG, "getSummaryInfo");
        // The request body is a single field, for example house 12 gives {"house_id":12}.
        int houseId = BYSmartDeploy.gHouseId;

        Map<String, Object> bodyRequest = new HashMap<String, Object>();
        bodyRequest.put("house_id", houseId);

        Gson gson = new Gson();
        String requestBody = gson.toJson(bodyRequest);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.smarthome.example/smartservice/mobile/house/linkagewarningtj", this, requestBody),
                new DisposeDataHandle(new DisposeDataListener() {
                                          @Override
                                          public void onFailure(Object object) {
                                              ByLog.w(TAG, "getSummaryInfo onFailure");
                                              // Both callbacks only post a message, so the tab
                                              // updates run on the handler's looper and not on
                                              // whatever thread delivers the response.
                                              Message msg = new Message();
                                              msg.obj = object;
                                              msg.what = handler_key.GET_SUMMARY_INFO_FAIL.ordinal();
                                              baseHandler.sendMessage(msg);

                                          }

                                          @Override
                                          public void onSuccess(Object object) {
                                              ByLog.d(TAG, "getSummaryInfo onSuccess");
                                              Message msg = new Message();
                                              msg.obj = object;
                                              msg.what = handler_key.GET_SUMMARY_INFO_SUCCESS.ordinal();
                                              baseHandler.sendMessage(msg);
                                          }
                                      }
                        , SummaryLinkageFailureBean.class));
    }

    private void getSummaryInfoSuccess(Object object) {
        try {
            // A response of another type, or a null response, throws here and is caught at the end
            // of the method.
            SummaryLinkageFailureBean responseBean = (SummaryLinkageFailureBean) object;
            List<SummaryLinkageFailureBean.DataBean> beans = responseBean.getData();
            if (null != beans && beans.size() > 0) {
                for (SummaryLinkageFailureBean.DataBean bean : beans) {
                    String name = bean.getLinkage_name();
                    int num = bean.getLinkage_warning_num();
                    int totalCount = bean.getLinkage_all_num();
                    int position = 0;
                    // Maps each summary entry to its tab by the same title text that getPageTitle
                    // returns; a null name throws NullPointerException, which is caught below and
                    // ends the loop for the remaining entries.
                    switch (name) {
                        case "场景联动":
                            position = 0;
                            break;
                        case "训练计划":
                            position = 1;
                            break;
                        case "本地联动":
                            position = 2;
                            break;
                        case "本地场景":
                            position = 3;
                            break;
                        case "状态映射":
                            position = 4;
                            break;
                        default:
                            // Entries whose name matches no tab are skipped and leave every tab
                            // unchanged.
                            continue;
                    }
                    ByLog.d(TAG, "getSummaryInfoSuccess name:" + name + ",num:" + num + ",totalCount:" + totalCount +
                            ",position:" + position);

                    // For example, an entry with num 3 shows a 6 dp dot on its tab, while an entry
                    // for the third tab with num 0 and totalCount 0 hides the badge and gets the
                    // empty suffix after its title.
                    if (num > 0) {
                        mTab.showDot(position);
                        mTab.setMsgMargin(position, 6, 5);
                        UnreadMsgUtils.setSize(mTab.getMsgView(position), DensityUtil.dip2px(this, 6));
                        mTab.getTitleView(position).setText(name);
                    } else {
                        mTab.hideMsg(position);
                        if (totalCount == 0) {
                            mTab.getTitleView(position).setText(name + "(空)");
                        } else {
                            mTab.getTitleView(position).setText(name);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getSummaryInfoFail(Object object) {

    }


    private class AutoPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> mFragments;
        private FragmentManager fragmentManager;

        public AutoPagerAdapter(FragmentManager fm, List<Fragment> mFragments) {
            // Only the current page's fragment is moved to RESUMED; the others stay attached but
            // no further than STARTED.
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragmentManager = fm;
            this.mFragments = mFragments;
            notifyDataSetChanged();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG, "destroyItem position:" + position);
            // Pages are hidden instead of destroyed so their fragments stay alive
            Fragment fragment = mFragments.get(position);
            fragmentManager.beginTransaction()
                    .hide(fragment)
                    .commit();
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
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "instantiateItem position:" + position);
            // The base class reuses a fragment the FragmentManager already holds for this
            // position, which may not be the list entry, and calls getItem only when there is
            // none.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // Stores the returned instance so the list always points at the fragment the pager is
            // showing.
            mFragments.set(position, fragment);
            fragmentManager.beginTransaction()
                    .show(fragment)
                    .commit();
            return fragment;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // These titles are shown on the tabs and are the same strings the summary entries are
            // matched against; positions past 4 get a fixed fallback title.
            if (position == 0) return "场景联动";
            else if (position == 1) return "训练计划";
            else if (position == 2) return "本地联动";
            else if (position == 3) return "本地场景";
            else if (position == 4) return "状态映射";
            else return "default";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleFailureEvent(FailureEvent event) {
        ByLog.d(TAG, "handleFailureEvent event");
    }

    /**
     * Runs on whichever thread posts the event; getSummaryInfo only starts the request, and the
     * results still arrive through the handler.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessage(ConfigFragmentEvent event) {
        ByLog.d(TAG, "onMessage event.eventType =" + event.eventType);
        getSummaryInfo();
    }
}
