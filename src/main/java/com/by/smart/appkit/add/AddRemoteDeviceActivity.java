/*
 * Drives the flow for adding an infrared remote: it loads candidate controllers, lets the user
 * test them one page at a time, registers the chosen one, then polls until the new device shows up
 * online. Network callbacks and events never act directly; they post message codes to the
 * inherited baseHandler, and onHandleCustomMessage dispatches each code to the next step. Match
 * data is grouped by cursor into one ViewPager page per cursor, each page an AddRemoteFragment. An
 * EventBus event with type 99 starts the add request, and type 100 moves to the next page or gives
 * up. The shared fields mCursorList, mMapData and mCurrentPosition tie the pager, arrows and
 * events together.
 */
package com.by.smart.appkit.add;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Fragment.AddRemoteFragment;
import com.by.smart.appkit.Interface.DeviceListFragmentEvent;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.AddRemoteBean;
import com.by.smart.appkit.bean.IRRemoteMatchBean;
import com.by.smart.appkit.bean.IRTVBean;
import com.by.smart.appkit.bean.MiiotDeviceAllBean;
import com.by.smart.appkit.bean.RemoteConstitBean;
import com.by.smart.appkit.bean.StbControllerListBean;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class AddRemoteDeviceActivity extends AddBaseActivity implements AddBaseDelegate {
    private static final String TAG = "AddRemoteDeviceActivity";
    @BindView(R.id.tv_device_info)
    TextView mTvDeviceInfo;

    @BindView(R.id.tv_test_step)
    TextView mTvTestStep;

    @BindView(R.id.iv_remote_left)
    ImageView mIvLeft;

    @BindView(R.id.iv_remote_right)
    ImageView mIvRight;

    @BindView(R.id.vp_add_remote)
    ViewPager mViewPager;

    /**
     * Parent device id read from the launching intent; passed to every page fragment and sent as
     * parentId when adding.
     */
    private String mParentRealDid;
    /**
     * Keys are cursor values in first-seen order, and each list holds the nodes with that cursor,
     * so one entry becomes one pager page.
     */
    private LinkedHashMap<Integer, ArrayList<IRRemoteMatchBean.DataBean.NodesBean>> mMapData; //第一个int是唯一索引id

    /**
     * Parsed from the device type's constit JSON in initData; category, brand and the set-top-box
     * fields here choose which request getMatch makes.
     */
    private RemoteConstitBean mRemoteConstitBean;
    /**
     * Index of the selected page, kept in step with the pager by onPageSelected and read by the
     * arrow buttons and matchFailed.
     */
    private int mCurrentPosition;
    /**
     * Distinct cursor values in first-seen order; its size is the page count shown in the step
     * text.
     */
    private List<Integer> mCursorList;

    /**
     * Private message codes handled in onHandleCustomMessage; the device-poll codes it also
     * handles come from AddBaseActivity.
     */
    private static final int GET_MATCH = 4001;
    private static final int GET_MATCH_SUCCESS = 4002;
    private static final int GET_MATCH_FAIL = 4003;
    private static final int ADD = 4004;
    private static final int ADD_SUCCESS = 4005;
    private static final int ADD_FAIL = 4006;
    private static final int GET_STB_CONTROLLER_LIST_SUCCESS = 4007;

    /**
     * Retry budget for the online check after adding; invokeMiotFailed counts it down and resets
     * it to 20 when it gives up.
     */
    private int mInvokeTimes = 20;

    /**
     * Did returned by the add request; getMiIOtDeviceSuccess looks for this id in the polled
     * device list.
     */
    private String mDeviceDid;

    /**
     * Controllers from either set-top-box list request, later turned into synthetic match nodes by
     * handleControllerList.
     */
    private List<StbControllerListBean.DataBean.ControllerListBean> mControllerList;

    /**
     * Stays null until the first updateViewPage call builds the pager, so pages and arrow
     * listeners are only set up once.
     */
    private FragmentManager mFragmentManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_remote_device);
        ButterKnife.bind(this);
        initData();
        setActionBar(true, true, "添加" + houseDeviceTypeListBean.getDevice_name());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void initData() {
        // Registers for events before any request starts, so a page's add or fail event can always
        // reach onMessage; onDestroy unregisters.
        EventBus.getDefault().register(this);
        try {
            mParentRealDid = getIntent().getStringExtra("parentRealDid");
            ByLog.d(TAG, "initData constit:" + houseDeviceTypeListBean.getConstit());
            // If the constit JSON is empty or fails to parse, the exception is caught, baseHandler
            // is never created and no match request is sent.
            mRemoteConstitBean = new Gson().fromJson(houseDeviceTypeListBean.getConstit(), RemoteConstitBean.class);

            // The handler must exist before the delayed GET_MATCH below, and setDelegate lets it
            // route messages back into onHandleCustomMessage.
            baseHandler = new BaseHandler(AddRemoteDeviceActivity.this);
            setDelegate(this);

            mCurrentKey = GET_MATCH;
            baseHandler.sendEmptyMessageDelayed(GET_MATCH, 200L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initEvent() {
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Arrow visibility only changes when there are at least two pages; e.g. with 3
                // pages, position 0 hides left, position 2 hides right and position 1 shows both.
                mCurrentPosition = position;
                int cursorSize = mCursorList.size();
                if (cursorSize > 1) {
                    if (position == 0) {
                        mIvLeft.setVisibility(View.GONE);
                        mIvRight.setVisibility(View.VISIBLE);
                    } else if (position == cursorSize - 1) {
                        mIvLeft.setVisibility(View.VISIBLE);
                        mIvRight.setVisibility(View.GONE);
                    } else {
                        mIvLeft.setVisibility(View.VISIBLE);
                        mIvRight.setVisibility(View.VISIBLE);
                    }
                }
                // Step text is one-based, so selecting position 1 of 3 pages shows "2/3".
                mTvTestStep.setText(getBaseContext().getString(R.string.remote_step, (position + 1) + "/" + mCursorList.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mIvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Arrows only move one page and stop at the ends, so the pager never gets an index
                // outside the fragment list.
                if (mCurrentPosition >= 1) {
                    mViewPager.setCurrentItem(mCurrentPosition - 1);
                }
            }
        });
        mIvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mCurrentPosition < mCursorList.size() - 1) {
                    mViewPager.setCurrentItem(mCurrentPosition + 1);
                }
            }
        });
    }

    /**
     * Linear scan of mCursorList; e.g. with [1, 2] a cursor of 2 returns false and 3 returns true.
     * An empty list always returns true.
     */
    private boolean isNewCursor(int cursor) {
        boolean isNew = true;
        int size = mCursorList.size();
        if (size > 0) {
            for (int i = 0; i < mCursorList.size(); i++) {
                if (mCursorList.get(i) == cursor) {
                    isNew = false;
                    break;
                }
            }
        }
        return isNew;
    }

    /**
     * Set-top-box path without an IPTV brand: asks for controllers by sp_id and city_id, and on
     * data hands over to handleControllerList through GET_STB_CONTROLLER_LIST_SUCCESS.
     */
    private void getRemoteControllerList() {
        ByLog.d(TAG, "getRemoteControllerList");
        ProgressUtil.showProgressDialog(this, "获取中");

        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("sp_id", mRemoteConstitBean.getSp_id());
        params.put("city_id", mRemoteConstitBean.getCity_id());

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/irdevice/controller/list",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getRemoteControllerList onSuccess");
                ProgressUtil.dismissProgressDialog();
                // Resets the list before the response replaces it, so a repeated call does not
                // keep old controllers.
                if (mControllerList == null) {
                    mControllerList = new ArrayList<>();
                } else {
                    mControllerList.clear();
                }
                StbControllerListBean stbControllerListBean = (StbControllerListBean) responseObj;
                // A response without data or controller_list only shows an empty-library toast,
                // and no page is built.
                if (stbControllerListBean.getData() != null && stbControllerListBean.getData().getController_list() != null) {
                    mControllerList = stbControllerListBean.getData().getController_list();
                    baseHandler.sendEmptyMessage(GET_STB_CONTROLLER_LIST_SUCCESS); //有数据
                } else {
                    MyToastUtils.showCustomToast("获取码库为空", 3, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getRemoteControllerList onFailure");
                MyToastUtils.showCustomToast("获取码库失败", 3, Toast.LENGTH_LONG);
                ProgressUtil.dismissProgressDialog();
            }
        }, StbControllerListBean.class));
    }

    /**
     * IPTV set-top-box path: same flow as getRemoteControllerList, but the request sends a fixed
     * locale and the IPTV brand id instead of the operator and city.
     */
    private void getIPTVControllerList() {
        ByLog.d(TAG, "getIPTVControllerList");
        ProgressUtil.showProgressDialog(this, "获取中");

        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("locale", "中国");
        params.put("brand_id", mRemoteConstitBean.getIptv_brand());

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/irdevice/iptv/brand/controller/list",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getIPTVControllerList onSuccess");
                ProgressUtil.dismissProgressDialog();
                if (mControllerList == null) {
                    mControllerList = new ArrayList<>();
                } else {
                    mControllerList.clear();
                }
                StbControllerListBean stbControllerListBean = (StbControllerListBean) responseObj;
                if (stbControllerListBean.getData() != null && stbControllerListBean.getData().getController_list() != null) {
                    mControllerList = stbControllerListBean.getData().getController_list();
                    baseHandler.sendEmptyMessage(GET_STB_CONTROLLER_LIST_SUCCESS); //有数据
                } else {
                    MyToastUtils.showCustomToast("获取码库为空", 3, Toast.LENGTH_LONG);
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "getIPTVControllerList onFailure");
                MyToastUtils.showCustomToast("获取码库失败", 3, Toast.LENGTH_LONG);
                ProgressUtil.dismissProgressDialog();
            }
        }, StbControllerListBean.class));
    }

    /**
     * Reads the iptv_match.json asset line by line into one string with no line breaks, parses it
     * as match data and builds the pages from it.
     */
    private void getIPTVData() {
        ByLog.d(TAG, "getIPTVData");
        StringBuilder sb = new StringBuilder();
        try {
            InputStream is = getResources().getAssets().open("iptv_match.json");
            InputStreamReader inputStreamReader = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(inputStreamReader);
            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                br.close();
                inputStreamReader.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // If opening or reading the asset fails, the error is only printed and whatever text was
        // read so far is parsed.
        String json = sb.toString();
        ByLog.d(TAG, "getIPTVData json:" + json);
        IRRemoteMatchBean.DataBean dataBean = new Gson().fromJson(json, IRRemoteMatchBean.DataBean.class);
        updateViewPage(dataBean);
    }

    /**
     * Chooses the source of match data: category 1 goes to a controller list request, and any
     * other category asks the match service by category and brand.
     */
    private void getMatch() {
        ByLog.d(TAG, "getMatch");
        if (mRemoteConstitBean == null) {
            return;
        }
        // The set-top-box branch returns at once; its result reaches the pager through
        // handleControllerList rather than GET_MATCH_SUCCESS.
        if (mRemoteConstitBean.getCategory() == 1) { //stb
            try {
                if (mRemoteConstitBean.getIptv_brand() != 0) { //IPTV机顶盒
                    getIPTVControllerList();
                } else {
                    getRemoteControllerList();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
        ProgressUtil.showProgressDialog(this, "获取中");
        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        if (mRemoteConstitBean == null) {
            return;
        }
        params.put("category", mRemoteConstitBean.getCategory());
        params.put("brand", mRemoteConstitBean.getBrand());

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/api/v1/ircode/match",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getMatch onSuccess");
                IRRemoteMatchBean irRemoteMatchBean = (IRRemoteMatchBean) responseObj;
                // Data without nodes is treated as empty: a toast is shown and the progress dialog
                // closed, and no page is built.
                if (irRemoteMatchBean != null && irRemoteMatchBean.getData() != null && irRemoteMatchBean.getData().getNodes() != null) {
                    Message msg = new Message();
                    msg.obj = irRemoteMatchBean.getData();
                    msg.what = GET_MATCH_SUCCESS;
                    baseHandler.sendMessage(msg);
                } else {
                    MyToastUtils.showToast("数据为空");
                    ProgressUtil.dismissProgressDialog();
                }
            }

            @Override
            public void onFailure(Object responseObj) {
                ByLog.w(TAG, "getMatch onFailure");
                boolean isCode = false;
                // On failure the server's result_message is shown when the reason is a JSON object
                // with a non-empty value; otherwise a generic toast is used.
                if (responseObj instanceof JSONObject) {
                    JSONObject responseJsonObj = (JSONObject) responseObj;
                    if (responseJsonObj.has("result_message")) {
                        String errorMsg = responseJsonObj.optString("result_message");
                        if (!TextUtils.isEmpty(errorMsg)) {
                            isCode = true;
                            MyToastUtils.showCustomToast(errorMsg, 3, Toast.LENGTH_LONG);
                        }
                    }
                }
                if (!isCode) {
                    MyToastUtils.showCustomToast("获取匹配树失败", 3, Toast.LENGTH_LONG);
                }
                // GET_MATCH_FAIL hides the device info and step text and closes the progress
                // dialog.
                baseHandler.sendEmptyMessage(GET_MATCH_FAIL);
            }
        }, IRRemoteMatchBean.class));
    }

    private void setMatchFailedInfo() {
        mTvDeviceInfo.setVisibility(View.INVISIBLE);

        mTvTestStep.setVisibility(View.INVISIBLE);
    }

    /**
     * Groups the nodes by cursor and, the first time only, builds one page fragment per cursor
     * with its arrows and labels. E.g. cursors [1, 1, 2, 3, 2] give mCursorList [1, 2, 3] and
     * three pages holding two, two and one nodes.
     */
    private void updateViewPage(IRRemoteMatchBean.DataBean dataBean) {
        ByLog.d(TAG, "updateViewPage");
        if (mMapData == null) {
            mMapData = new LinkedHashMap<>();
        } else {
            mMapData.clear();
        }
        if (mCursorList == null) {
            mCursorList = new ArrayList<>();
        } else {
            mCursorList.clear();
        }
        // tempMap keys nodes by their index in the response; within a cursor's list, nodes appear
        // in the map's iteration order.
        List<IRRemoteMatchBean.DataBean.NodesBean> nodesBeanList = dataBean.getNodes();
        Map<Integer, IRRemoteMatchBean.DataBean.NodesBean> tempMap = new HashMap<>();
        for (int i = 0; i < nodesBeanList.size(); i++) {
            IRRemoteMatchBean.DataBean.NodesBean nodesBean = nodesBeanList.get(i);
            int cursor = nodesBean.getCursor();
            if (isNewCursor(cursor)) {
                mCursorList.add(cursor);
            }
            tempMap.put(i, nodesBean);
        }
        // Each cursor scans all nodes, so grouping cost grows with cursors times nodes.
        for (int i = 0; i < mCursorList.size(); i++) {
            int cursor = mCursorList.get(i);
            ArrayList<IRRemoteMatchBean.DataBean.NodesBean> list = new ArrayList<>();
            Iterator<Map.Entry<Integer, IRRemoteMatchBean.DataBean.NodesBean>> iter = tempMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<Integer, IRRemoteMatchBean.DataBean.NodesBean> entry = iter.next();
                if (entry.getValue().getCursor() == cursor) {
                    list.add(entry.getValue());
                }
            }
            mMapData.put(cursor, list);
        }
        // On later calls mMapData and mCursorList are rebuilt, but the pager and its fragments
        // stay as first built.
        if (mFragmentManager == null) {
            mFragmentManager = getSupportFragmentManager();
            List<Fragment> fragmentList = new ArrayList<>();
            for (int i = 0; i < mMapData.size(); i++) {
                int cursor = mCursorList.get(i);
                // Page i uses the i-th cursor in first-seen order, so page order follows the order
                // cursors first appear in the nodes.
                AddRemoteFragment fragment1 = AddRemoteFragment.newInstance(Integer.valueOf(project_id), mParentRealDid, mRemoteConstitBean.getCategory(), mMapData.get(cursor));
                fragmentList.add(fragment1);
            }

            RemotePagerAdapter pagerAdapter = new RemotePagerAdapter(mFragmentManager, fragmentList);
            mViewPager.setAdapter(pagerAdapter);
            mCurrentPosition = 0;
            mViewPager.setCurrentItem(mCurrentPosition);
            try {
                String categoryNameStr;
                String category;
                String brand;
                // Categories 1, 2, 3 and 5 get fixed labels; other categories take categoryName
                // from constit, then the name in the match data.
                if (mRemoteConstitBean.getCategory() == 1) {
                    category = "机顶盒";
                } else if (mRemoteConstitBean.getCategory() == 2) {
                    category = "电视";
                } else if (mRemoteConstitBean.getCategory() == 3) {
                    category = "盒子";
                } else if (mRemoteConstitBean.getCategory() == 5) {
                    category = "空调";
                } else if (mRemoteConstitBean.getCategoryName() != null) {
                    category = mRemoteConstitBean.getCategoryName();
                } else {
                    category = dataBean.getCategory().getName();
                }
                // Brand text also prefers constit over the match data; any exception here falls
                // back to the device type's name.
                if (mRemoteConstitBean.getBrandName() != null) {
                    brand = mRemoteConstitBean.getBrandName();
                } else {
                    brand = dataBean.getBrand().getName();
                }
                categoryNameStr = brand + category;
                mTvDeviceInfo.setText(getBaseContext().getString(R.string.add_remote_name, categoryNameStr));
            } catch (Exception e) {
                e.printStackTrace();
                mTvDeviceInfo.setText(getBaseContext().getString(R.string.add_remote_name, houseDeviceTypeListBean.getDevice_name()));
            }
            // The left arrow stays as laid out and only the right arrow is shown, and only when
            // there is more than one page.
            if (mMapData.size() > 1) {
                mIvRight.setVisibility(View.VISIBLE);
            }
            mTvTestStep.setText(getBaseContext().getString(R.string.remote_step, "1" + "/" + mCursorList.size()));
            pagerAdapter.notifyDataSetChanged();
            // Listeners are attached after the first page is set, so the setCurrentItem call above
            // does not go through onPageSelected.
            initEvent();
        }
    }

    /**
     * Registers the tested controller as a new infrared device under the parent, then passes the
     * new did to addSuccess through ADD_SUCCESS.
     */
    private void add(int controllerId) {
        ByLog.d(TAG, "add");
        ProgressUtil.showProgressDialog(this, "添加中");

        Map<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        params.put("controlUnitId", BYSmartDeploy.gControlUnitId);
        params.put("parentId", mParentRealDid);

        ByLog.d(TAG, "add controllerId:" + controllerId);
        params.put("controllerId", controllerId);
        // Category 2 is sent as the fixed value 70717; every other category is sent as it is in
        // constit.
        if (mRemoteConstitBean.getCategory() == 2) { //电视
            params.put("category", 70717);
        } else {
            params.put("category", mRemoteConstitBean.getCategory());
        }
        params.put("brandId", mRemoteConstitBean.getBrand());
        params.put("name", houseDeviceTypeListBean.getDevice_name());

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/optservice/api/v1/irdevice/add",
                new Gson().toJson(params)), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "add onSuccess");
                AddRemoteBean addRemoteBean = (AddRemoteBean) responseObj;
                Message msg = new Message();
                msg.obj = addRemoteBean.getData().getDid();
                msg.what = ADD_SUCCESS;
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG, "add onFailure");
                MyToastUtils.showCustomToast("添加码库失败", 3, Toast.LENGTH_LONG);
                ProgressUtil.dismissProgressDialog();
                // A failed add closes the dialog and posts ADD_FAIL, which shows a second toast;
                // the user stays on the current page and can test again.
                baseHandler.sendEmptyMessage(ADD_FAIL);
            }
        }, AddRemoteBean.class));
    }

    /**
     * Keeps the new did for the online check and starts the first device list query.
     */
    private void addSuccess(String did) {
        mDeviceDid = did;
        getMiIotDeviceList();
    }

    private void invokeMiotSuccess() {
        getNormalMiIotList();
    }

    /**
     * Retries once per failure message until the budget runs out. If every query fails,
     * addSuccess's query plus 21 retries make 22 queries before the activity finishes.
     */
    private void invokeMiotFailed() {
        // The budget is checked before the decrement, so the retries run with values 20 down to 0
        // and the give-up happens at -1.
        if (mInvokeTimes < 0) {
            ProgressUtil.dismissProgressDialog();
            MyToastUtils.showToast("小米服务器未发现设备");
            mInvokeTimes = 20;
            finish();
            return;
        }
        mInvokeTimes--;
        getMiIotDeviceList();
    }

    /**
     * Runs every step posted to baseHandler, so network callbacks and events hand work over here
     * rather than changing views themselves.
     */
    @Override
    public void onHandleCustomMessage(Message msg) {
        switch (msg.what) {
            case GET_MI_IOT_DEVICE_SUCCESS:
                invokeMiotSuccess();
                break;
            case GET_MI_IOT_DEVICE_FAILED:
                invokeMiotFailed();
                break;
            case GET_MATCH:
                getMatch();
                break;
            case GET_MATCH_SUCCESS:
                updateViewPage((IRRemoteMatchBean.DataBean) msg.obj);
                ProgressUtil.dismissProgressDialog();
                break;
            case GET_MATCH_FAIL:
                setMatchFailedInfo();
                ProgressUtil.dismissProgressDialog();
                break;
            case ADD:
                add((int) msg.obj);
                break;
            case ADD_SUCCESS:
                addSuccess((String) msg.obj);
                break;
            case ADD_FAIL:
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showToast("添加失败");
                break;
            case GET_STB_CONTROLLER_LIST_SUCCESS:
                handleControllerList(mControllerList);
                break;
            default:
                break;
        }
    }

    /**
     * Posting thread mode runs this on the sender's thread; the add therefore goes through
     * baseHandler instead of being called directly.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onMessage(DeviceListFragmentEvent event) {
        ByLog.d(TAG, "onMessage event.eventType =" + event.eventType);
        Message msg;
        switch (event.eventType) {
            // Type 99 carries the controller id of the remote that worked; it is also stored in
            // the inherited device_mac as a decimal string.
            case 99:
                Integer controllerId = (Integer) event.data;
                msg = new Message();
                msg.obj = controllerId;
                msg.what = ADD;
                device_mac = Integer.toString(controllerId);
                baseHandler.sendMessage(msg);
                break;
            // Type 100 means the current page's remote did not work.
            case 100:
                matchFailed();
                break;
        }
    }

    /**
     * Moves to the next page after a failed test, or shows a toast and closes the activity when
     * there is no next page.
     */
    private void matchFailed() {
        int cursorSize = mCursorList.size();
        if (cursorSize == 1) {
            MyToastUtils.showCustomToast("匹配失败", 2, Toast.LENGTH_LONG, 500);
            finish();
        } else {
            // e.g. with 3 pages, a failure on position 2 closes the activity, and a failure on
            // position 0 or 1 selects the following page.
            if (mCurrentPosition == cursorSize - 1) {
                MyToastUtils.showCustomToast("匹配失败", 2, Toast.LENGTH_LONG, 500);
                finish();
            } else {
                mViewPager.setCurrentItem(mCurrentPosition + 1);
            }
        }
    }

    @Override
    public void saveFinish() {
        ByLog.d(TAG, "syncHouseDevice onSuccess");
        ProgressUtil.dismissProgressDialog();
        super.saveFinish();
    }

    @Override
    public void saveFailure(String Msg) {
        ByLog.d(TAG, "syncHouseDevice onFailure");
        ProgressUtil.dismissProgressDialog();
        MyToastUtils.showToast("同步失败");
    }

    /**
     * Scans the polled list for the added did and only accepts it when online is 1; then it is
     * stored as mChosenDeviceBean.
     */
    @Override
    public void getMiIOtDeviceSuccess(MiiotDeviceAllBean bean) {
        boolean isHas = false;
        List<MiiotDeviceAllBean.DataBean.MiiotDeviceListBean> list = bean.getData().getMiiot_device_list();
        if (list != null && list.size() > 0) {
            ByLog.d(TAG, "invokeMiIotDeviceList list.size()=" + list.size());
            for (MiiotDeviceAllBean.DataBean.MiiotDeviceListBean miiotDeviceListBean : list) {
                if (miiotDeviceListBean.getDid().equals(mDeviceDid) && miiotDeviceListBean.getOnline() == 1) {
                    isHas = true;
                    mChosenDeviceBean = miiotDeviceListBean;
                    break;
                }
            }
        }
        if (isHas) {
            ByLog.d(TAG, "invokeMiIotDeviceList onSuccess GET_MI_IOT_DEVICE_SUCCESS");
            mCurrentKey = GET_MI_IOT_DEVICE_SUCCESS;
            baseHandler.sendEmptyMessage(GET_MI_IOT_DEVICE_SUCCESS);
        } else {
            mCurrentKey = GET_MI_IOT_DEVICE_FAILED;
            // A miss waits one second before posting the failure code, which spaces out the
            // polling.
            baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE_FAILED, 1000L);
        }
    }

    /**
     * A failed query uses the same one-second retry path as a query that did not find the device.
     */
    @Override
    public void getMiIotDeviceFailed(Object reasonObj) {
        ByLog.d(TAG, "invokeMiIotDeviceList onFailure");
        baseHandler.sendEmptyMessageDelayed(GET_MI_IOT_DEVICE_FAILED, 1000L);
    }

    /**
     * Turns a controller list into match data the pager understands: controller i gets cursor i +
     * 1 and three test nodes, keys POWER, VOL+ and CH+. E.g. two controllers give six nodes with
     * cursors 1, 1, 1, 2, 2, 2 and so two pages.
     */
    private void handleControllerList(List<StbControllerListBean.DataBean.ControllerListBean> list) {
        ByLog.d(TAG, "handleControllerList");
        List<Integer> controllerIdList = new ArrayList<>();
        for (StbControllerListBean.DataBean.ControllerListBean iptvControllerListBean : list) {
            controllerIdList.add(iptvControllerListBean.getId());
        }
        IRRemoteMatchBean.DataBean dataBean = new IRRemoteMatchBean.DataBean();
        IRRemoteMatchBean.DataBean.CategoryBean categoryBean = new IRRemoteMatchBean.DataBean.CategoryBean();
        categoryBean.setId(1);
        categoryBean.setName("STB");
        dataBean.setCategory(categoryBean);
        List<IRRemoteMatchBean.DataBean.NodesBean> nodesBeanList = new ArrayList<>();
        for (int i = 0; i < controllerIdList.size(); i++) {
            IRRemoteMatchBean.DataBean.NodesBean nodesBean = new IRRemoteMatchBean.DataBean.NodesBean();
            nodesBean.setController_id(controllerIdList.get(i));
            nodesBean.setCursor(i + 1);

            IRTVBean irtvBean = new IRTVBean();
            irtvBean.setId(1);
            irtvBean.setDisplay_name("电源");
            irtvBean.setName("POWER");
            nodesBean.setKey(irtvBean);
            nodesBeanList.add(nodesBean);

            nodesBean = new IRRemoteMatchBean.DataBean.NodesBean();
            nodesBean.setController_id(controllerIdList.get(i));
            nodesBean.setCursor(i + 1);

            irtvBean = new IRTVBean();
            irtvBean.setId(50);
            irtvBean.setDisplay_name("音量+");
            irtvBean.setName("VOL+");
            nodesBean.setKey(irtvBean);
            nodesBeanList.add(nodesBean);

            nodesBean = new IRRemoteMatchBean.DataBean.NodesBean();
            nodesBean.setController_id(controllerIdList.get(i));
            nodesBean.setCursor(i + 1);

            irtvBean = new IRTVBean();
            irtvBean.setId(43);
            irtvBean.setDisplay_name("频道+");
            irtvBean.setName("CH+");
            nodesBean.setKey(irtvBean);
            nodesBeanList.add(nodesBean);
        }
        dataBean.setNodes(nodesBeanList);
        ByLog.d(TAG, "handleControllerList dataBean nodesBeanList size:" + dataBean.getNodes().size());
        updateViewPage(dataBean);
    }

    /**
     * Serves a fixed, prebuilt fragment list, and shows or hides fragments instead of detaching
     * them.
     */
    private class RemotePagerAdapter extends FragmentPagerAdapter {
        private FragmentManager fragmentManager;
        private List<Fragment> mFragments;

        public RemotePagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            fragmentManager = fm;
            mFragments = list;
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

        /**
         * After the base class places the fragment, an extra transaction makes sure it is shown,
         * since destroyItem may have hidden it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Log.d(TAG, "instantiateItem position:" + position);
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragmentManager.beginTransaction().show(fragment).commit();
            return fragment;
        }

        /**
         * Replaces the base class's detach with a hide, so pages leaving the pager's range stay in
         * the fragment manager with their state.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            Log.d(TAG, "destroyItem position:" + position);
            Fragment fragment = mFragments.get(position);
            fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }
}
