/*
 * Shows a paged list of linkage run-log scene names fetched from a server, with pull-to-refresh
 * and load-more. onResume posts a delayed load message, and MyHandler then shows a progress dialog
 * and calls getLogInfo. The network callbacks of getLogInfo post a success or failure message back
 * to that handler, and on success handleLogInfo appends the new entries and redraws the list.
 * mPageIndex, mPageSize and mPageCount are shared by the handler, both refresh listeners and
 * handleLogInfo, and each server reply overwrites the index and the count. onCreate must call
 * initData before initView, because the adapter and the item decoration are built from the objects
 * initData creates.
 */
package com.by.smart.appkit.userModule;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.DropDown.LogAdapter;
import com.by.smart.appkit.DropDown.LogDividerItemDecoration;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LinkageLogBean;
import com.by.smart.appkit.bean.LinkageUploadBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DynamicTimeFormat;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LogActivity extends BYConfigModuleBaseActivity {
    /**
     * Messages carry ordinal() as their what code, and handleMessage maps it back with
     * values()[what]. Sender and receiver therefore agree whatever the constant order, but an
     * out-of-range code throws ArrayIndexOutOfBoundsException.
     */
    public enum handler_key {
        LOAD_LINKAGE_LOG,
        LOAD_LINKAGE_LOG_SUCCESS,
        LOAD_LINKAGE_LOG_FAILED,
        MAX
    }

    private final static String TAG = "LogActivity";

    private LogAdapter logAdapter;
    private LogDividerItemDecoration mItemDecoration;
    private ArrayList<String> mListEvent;
    private ArrayList<String> mListTimeStamp;
    private int mPageIndex;
    private int mPageSize;
    private int mPageCount;
    private RefreshLayout mRefreshLayout;
    private ClassicsHeader mClassicsHeader;
    private View mEmptyView;

    /**
     * The implicit Handler() super call binds this handler to the Looper of the thread
     * constructing the activity, so messages are handled there.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * The handler is static and refers to the activity only weakly, so queued messages do not keep
     * a destroyed activity alive. Once the activity has been collected, messages are dropped.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LogActivity> mActivity;

        public MyHandler(LogActivity activity) {
            mActivity = new WeakReference<LogActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            LogActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            handler_key msgWhat = handler_key.values()[msg.what];

            switch (msgWhat) {
                case LOAD_LINKAGE_LOG:
                    ProgressUtil.showProgressDialog(activity, "数据加载中...");
                    // Requests whichever page the shared fields point at. On first resume that is
                    // page 1 with 10 items.
                    activity.getLogInfo(activity.mPageIndex, activity.mPageSize);
                    break;
                case LOAD_LINKAGE_LOG_SUCCESS:
                    ProgressUtil.dismissProgressDialog();
                    LinkageLogBean.DataBean data = (LinkageLogBean.DataBean) msg.obj;
                    activity.handleLogInfo(data);
                    break;
                // A failed request only closes the dialog. The lists and the page fields stay
                // unchanged.
                case LOAD_LINKAGE_LOG_FAILED:
                    ProgressUtil.dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }

    private void getLogInfo(int index, int size) {
        ByLog.d(TAG,"getLogInfo");
        // The house id is read from a global, and the project id from preferences, where 0 is used
        // if it is absent. Both go into the condition along with the current time in milliseconds,
        // and Gson serializes the page and condition into the JSON body.
        int houseId = BYSmartDeploy.gHouseId;
        int projectId = spf.getInt("ProjectId", 0);
        long ts = System.currentTimeMillis();
        LinkageUploadBean model = new LinkageUploadBean();
        LinkageUploadBean.PageBean pageBean = new LinkageUploadBean.PageBean();
        LinkageUploadBean.ConditionBean cBean = new LinkageUploadBean.ConditionBean();
        pageBean.setPage_index(index);
        pageBean.setPage_size(size);
        cBean.setHouse_id(houseId);
        cBean.setProject_id(projectId);
        cBean.setMiot_timestamp(ts);
        model.setPage(pageBean);
        model.setCondition(cBean);
        String params = new Gson().toJson(model);
        String url = "https://api.example/smartservice/miotlinkagerunlog/pagelist";

        // Neither callback touches views. Each only posts a message to baseHandler, which does the
        // UI work on its own thread.
        CommonOkHttpClient.post(CommonRequest.createPostRequest(url, params), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object reasonObj) {
                ByLog.w(TAG,"getLogInfo onFailure");
                baseHandler.sendEmptyMessage(handler_key.LOAD_LINKAGE_LOG_FAILED.ordinal());
            }

            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG,"getLogInfo onSuccess");
                // The cast relies on the handle having parsed the body into the
                // LinkageLogBean.class passed to it.
                LinkageLogBean response = (LinkageLogBean) responseObj;
                LinkageLogBean.DataBean data = response.getData();
                Message msg = Message.obtain();
                msg.obj = data;
                msg.what = handler_key.LOAD_LINKAGE_LOG_SUCCESS.ordinal();
                baseHandler.sendMessage(msg);
            }
        }, LinkageLogBean.class));
    }

    private void handleLogInfo(LinkageLogBean.DataBean data) {
        ByLog.d(TAG,"handleLogInfo");
        List<LinkageLogBean.DataBean.LinkageRunLogListBean> linkageInfoList = data.getLinkage_run_log_list();
        LinkageLogBean.DataBean.PageBean pageBean = data.getPage();
        // The page index and page count from the server replace the local ones, so later refresh
        // and load-more decisions follow the server's numbering.
        mPageIndex = pageBean.getPage_index();
        mPageCount = pageBean.getPage_count();
        int dataCount = pageBean.getData_count();
        // A page is appended only while fewer items are held than the server's total and than the
        // pages up to this one hold, so a page already held is not added again. E.g. with a
        // total of 25 and 20 held, a page of 5 is added; once 25 are held, nothing more is.
        if (mListEvent.size() < dataCount && mListEvent.size() < mPageIndex * mPageSize) {
            // A null or empty page adds nothing, but the list is still redrawn below.
            if (linkageInfoList != null && linkageInfoList.size() > 0) {
                for (int i = 0; i < linkageInfoList.size(); i++) {
                    mListEvent.add(linkageInfoList.get(i).getScene_name());
                    mListTimeStamp.add(linkageInfoList.get(i).getMiot_runtime());

                    // Timestamps go to the divider decoration, not the adapter. Long.parseLong
                    // throws NumberFormatException on a non-numeric value, and that exception
                    // would escape handleMessage.
                    mItemDecoration.updateTimeStamp(Long.parseLong(linkageInfoList.get(i).getMiot_timestamp()));
                }
            }
        }
        ByLog.d(TAG,"handleLogInfo mListTimeStamp.size:" + mListTimeStamp.size());
        ByLog.d(TAG,"handleLogInfo mListEvent.size:" + mListEvent.size());
        // The list is redrawn even when nothing was appended, so an empty first reply shows the
        // empty view.
        updateListView();
    }

    private void initData() {
        // Paging starts at page 1 with 10 per page. The page count is assumed to be 1 until a
        // reply arrives.
        mPageIndex = 1;
        mPageSize = 10;
        mPageCount = 1;
        mListTimeStamp = new ArrayList<>();
        mListEvent = new ArrayList<>();
        // The decoration is created here because initView attaches it to the RecyclerView.
        mItemDecoration = new LogDividerItemDecoration(this);
    }

    private void initEvent() {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                ByLog.d(TAG,"onRefresh");
                // Steps back only when the index lies strictly between 1 and the count. For
                // example, with a count of 3 and an index of 2, page 1 is requested. Once 20 items
                // are held, the reply to page 1 adds nothing, because 20 < 1×10 is false in
                // handleLogInfo.
                if (mPageIndex > 1 && mPageIndex < mPageCount) {
                    mPageIndex--;
                    getLogInfo(mPageIndex, mPageSize);
                    ByLog.d(TAG,"onRefresh " + "update new data");
                    // The refresh indicator is closed at once instead of waiting for the response,
                    // which arrives later through the handler.
                    refreshLayout.finishRefresh();
                    refreshLayout.setNoMoreData(false);
                } else {
                    if (mPageIndex == mPageCount) {
                        // Finishes after 1000 ms as a success, and also marks that there is no
                        // more data when the last page is reached.
                        refreshLayout.finishRefresh(1000, true, true);
                    } else {
                        refreshLayout.finishRefresh(1000, true, false);
                    }
                    mClassicsHeader.setLastUpdateText(ClassicsHeader.REFRESH_HEADER_FINISH);
                }

                // Redraws from the lists as they are now. Any newly requested page is added later
                // by handleLogInfo.
                updateListView();
            }
        });
        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                ByLog.d(TAG,"onLoadMore");
                // For example, with index 1 and count 3, page 2 is requested. When the index
                // equals the count, loading stops and a toast says everything has loaded.
                if (mPageIndex < mPageCount) {
                    ByLog.d(TAG,"lonLoadMore to continue getLogInfo");
                    mPageIndex++;
                    getLogInfo(mPageIndex, mPageSize);
                    refreshLayout.setNoMoreData(false);
                    refreshLayout.finishLoadMore();
                } else {
                    ByLog.d(TAG,"lonLoadMore finish");
                    refreshLayout.setNoMoreData(true);
                    refreshLayout.finishLoadMoreWithNoMoreData();
                    MyToastUtils.showToast("数据全部加载完毕");
                }

                updateListView();
            }
        });
    }

    private void initView() {
        mRefreshLayout = (RefreshLayout) findViewById(R.id.refreshLayout);
        mClassicsHeader = (ClassicsHeader) mRefreshLayout.getRefreshHeader();
        mClassicsHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        SimpleDateFormat noHour = new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA);
        mClassicsHeader.setTimeFormat(noHour);
        mClassicsHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));

        RecyclerView logRecyclerView = (RecyclerView) findViewById(R.id.log_recycler_view);
        logRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        logRecyclerView.setHasFixedSize(false);
        logRecyclerView.addItemDecoration(mItemDecoration);

        // The adapter gets the same mListEvent object that handleLogInfo appends to, and
        // updateListView passes it again.
        logAdapter = new LogAdapter(this, mListEvent);
        logRecyclerView.setAdapter(logAdapter);

        mRefreshLayout.setEnableAutoLoadMore(true);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setNoMoreData(false);
        // Load-more can fire even when the rows do not fill the screen, so a short first page does
        // not block fetching the next.
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableNestedScroll(true);
        mEmptyView = findViewById(R.id.ll_empty);
        // The empty view stays hidden until the first call to updateListView decides whether to
        // show it.
        mEmptyView.setVisibility(View.GONE);
    }

    private void updateListView() {
        logAdapter.setData(mListEvent);
        logAdapter.notifyDataSetChanged();
        // The empty view is shown only when no events are held, and hidden as soon as one is.
        if (mListEvent.size() > 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);
        setActionBar(true, true, R.string.title_activity_log);
        // initView needs mListEvent and mItemDecoration from initData, and initEvent needs
        // mRefreshLayout from initView.
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These are the same lists the adapter and handleLogInfo use, so they are emptied
        // together.
        mListTimeStamp.clear();
        mListEvent.clear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancels only a load still waiting in the queue. A request already sent can still post
        // its result.
        baseHandler.removeMessages(handler_key.LOAD_LINKAGE_LOG.ordinal());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume reloads the current page after 100 ms. handleLogInfo's count check keeps a
        // page that is already held from being appended twice.
        baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_LINKAGE_LOG.ordinal(), 100);
    }
}
