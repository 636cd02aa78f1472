/*
 * Shows a paged, searchable list of projects and opens the one the user taps. Every list load goes
 * through one path: an empty GET_PROJECT_LIST message reaches UIHandler, which calls
 * getProjectList(). That posts a JSON page request, and the network callback posts a SUCCESS or
 * FAIL message back to the same handler. Each request carries a sequence number, and only the
 * result of the newest request is applied, so late answers from cancelled or replaced requests are
 * dropped. Search typing, pull-to-refresh, load-more and resume all change the shared page index,
 * search key and list, then queue that same message.
 */
package com.by.smart.appkit.userModule;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.MainActivity;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.MobileProjectListBean;
import com.by.smart.appkit.bean.SearchProjectListBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DynamicTimeFormat;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.utils.ProjectViewFooter;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 项目列表
 */
public class ProjectListActivity extends BYConfigModuleBaseActivity {

    /**
     * Used as the log tag by the activity, its handler and its adapter.
     */
    private static final String TAG = "ProjectListActivity";
    /**
     * Quiet time after the last keystroke before a search request is sent, e.g. typing "a" then
     * "b" 200 ms apart sends one request 400 ms after "b".
     */
    private static final long SEARCH_DEBOUNCE_DELAY_MS = 400L;
    /**
     * Backing list of loaded rows; the adapter is handed this same list, so clearing or appending
     * here changes what it shows after the next notify.
     */
    private ArrayList<MobileProjectListBean.DataBean.DataListBean> mProjectList;
    private ProjectListAdapter mAdapter;
    @BindView(R.id.rvl_project_list)
    SmartRefreshLayout mRvProjectView;
    @BindView(R.id.rv_project_list)
    RecyclerView mRvView;

    @BindView(R.id.cf_project)
    ProjectViewFooter mFooterView;
    @BindView(R.id.searchView)
    SearchView mSearchView;
    /**
     * One-based page to request next; load-more raises it and a failed load-more lowers it again.
     */
    private int mCurrentPageIndex;
    /**
     * Paging info from the latest applied response; its data count is the server's total, compared
     * with the loaded size to decide whether more pages exist.
     */
    private MobileProjectListBean.DataBean.PageBean mPageBean;
    private String mSearchKey;
    /**
     * True while the search box holds non-blank text; it hides the progress dialog and picks the
     * empty-result footer text.
     */
    private boolean mIsSearching = false;
    private long mExitTime;
    /**
     * True unless the screen was opened with "from" set to the login activity; it decides whether
     * Back leaves normally and whether picking a project finishes this screen.
     */
    private boolean mIsCanBack = false;
    /**
     * Once set, the handler ignores every message; it is set when a project is opened or the
     * screen is destroyed, and reset on resume.
     */
    private boolean mIsEnd = false;
    /**
     * Stays true until the first request succeeds or fails; onResume reloads an empty list only
     * after that.
     */
    private boolean mIsFirstTime;
    private boolean mIsFirstResume;
    /**
     * Counter bumped for each request sent; mLatestRequestSequence keeps the newest value so older
     * results can be recognised and dropped.
     */
    private int mRequestSequence = 0;
    private int mLatestRequestSequence = 0;

    /**
     * Message codes are sent as ordinal() values and turned back with values()[what], so
     * reordering these constants changes every message's meaning.
     */
    private enum handler_key {
        GET_PROJECT_LIST,
        GET_PROJECT_LIST_SUCCESS,
        GET_PROJECT_LIST_FAIL,
    }

    private UIHandler uiHandler = new UIHandler(this);

    /**
     * Static with a weak reference so queued messages do not keep a finished activity alive; a
     * message arriving after the activity is collected is dropped.
     */
    static class UIHandler extends Handler {
        WeakReference<ProjectListActivity> mActivity;

        UIHandler(ProjectListActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ProjectListActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            handler_key key = handler_key.values()[msg.what];

            ByLog.d(TAG, "handleMessage key:" + key);
            // Checked after the key is decoded, so when mIsEnd is set no load, result or failure
            // is acted on.
            if (activity.mIsEnd) {
                return;
            }

            switch (key) {
                case GET_PROJECT_LIST: {
                    ByLog.d(TAG, "handleMessage to getProjectList");
                    activity.getProjectList();
                    break;
                }
                case GET_PROJECT_LIST_SUCCESS: {
                    // The cast holds because only the success callback sends this code, always
                    // with a ProjectListSuccessResult.
                    activity.handleProjectListResponse((ProjectListSuccessResult) msg.obj);
                    break;
                }
                case GET_PROJECT_LIST_FAIL: {
                    // Passed on unchecked; the failure handler accepts either a wrapped result or
                    // a bare reason.
                    activity.handleProjectListFailure(msg.obj);
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * On a touch-down while some view other than a SearchView instance has focus, the search box
     * loses focus and the keyboard is hidden before the touch is dispatched as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = getCurrentFocus();
        if (view != null) {

            if (!(view instanceof SearchView)) {
                if(ev.getAction() == MotionEvent.ACTION_DOWN){
                    mSearchView.clearFocus();
                    ByLog.d(TAG, "dispatchTouchEvent hide keyboard ev.getAction():" + ev.getAction());
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mRvView.getWindowToken(), 0);
                }

            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_project_list);
        ButterKnife.bind(this);
        // initData must run first: initView's click handler and onResume rely on the list and
        // flags it creates.
        initData();
        initView();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ByLog.d(TAG, "onResume");
        // The first resume always loads; later resumes reload only if the first request has
        // finished and the list is still empty.
        if (mIsFirstResume) {
            refreshFirstData();
            mIsFirstResume = false;
        } else {
            // Undoes the mIsEnd set when a project was opened, so results are handled again after
            // coming back.
            mIsEnd = false;
            if (!mIsFirstTime && mProjectList.size() == 0) {
                ByLog.d(TAG, "onResume to getProjectList");
                // refreshFirstData clears the key, so it is saved first and put back while
                // searching; the load runs later from the handler, so it still sends the restored
                // key.
                String searchKey = mSearchKey;
                refreshFirstData();
                if (mIsSearching) {
                    mSearchKey = searchKey;
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        ByLog.d(TAG, "onPause");
        // Drops pending debounced searches and undelivered results; onResume reloads if the list
        // was left empty.
        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 初始化变量
     */
    private void initData() {
        mIsFirstResume = true;
        mIsFirstTime = true;
        mProjectList = new ArrayList<>();
        mCurrentPageIndex = 1;
        String from = getIntent().getStringExtra("from");
        // A missing or empty "from" also allows Back; only the exact login-activity value blocks
        // it.
        if (TextUtils.isEmpty(from) || (!from.equals("BYUserLoginActivity"))) {
            mIsCanBack = true;
        } else {
            mIsCanBack = false;
        }
    }

    /**
     * 初始化控件
     */
    private void initView() {
        setActionBar(false, false, "项目列表");

        //配置下拉刷新
        ClassicsHeader refreshHeader = (ClassicsHeader) mRvProjectView.getRefreshHeader();
        refreshHeader.setLastUpdateTime(new Date(System.currentTimeMillis()));
        refreshHeader.setTimeFormat(new SimpleDateFormat("更新于 MM-dd HH:mm", Locale.CHINA));
        refreshHeader.setTimeFormat(new DynamicTimeFormat("更新于 %s"));
        //配置列表
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL,
                false);
        mRvView.setLayoutManager(layoutManager);
        mRvView.setHasFixedSize(false);
        mAdapter = new ProjectListAdapter(this);
        mRvView.setAdapter(mAdapter);
        // Positions given here are adapter positions, which index straight into mProjectList
        // because the adapter shows that same list.
        mAdapter.addOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ByLog.d(TAG, "onItemClick position= " + position);
                try {
                    final MobileProjectListBean.DataBean.DataListBean dataListBean =
                            mProjectList.get(position);
                    ByLog.e(TAG, "mProjectList Project id:" + dataListBean.getId());
                    // Type 0 projects open the edit screen with their id and name; any other type
                    // is chosen as the working project.
                    if (dataListBean.getRc_type() == 0) {
                        ByLog.d(TAG, "需完善项目:" + dataListBean.getProject_name());
                        Intent intent = new Intent(ProjectListActivity.this,
                                EditProjectActivity.class);
                        intent.putExtra("ProjectId", dataListBean.getId());
                        intent.putExtra("ProjectName", dataListBean.getProject_name());
                        startActivity(intent);
                    } else {
                        int projectCount = mPageBean.getData_count();
                        ByLog.d(TAG, "onItemClick projectCount:" + projectCount);
                        // Cancels any request in flight and sets mIsEnd so no late result touches
                        // the list while the main screen opens.
                        CommonOkHttpClient.cancel(ProjectListActivity.this);
                        mIsEnd = true;
                        // The total project count comes from the last page info; a tap before any
                        // response leaves mPageBean null, and the exception is caught below.
                        spf.edit().putInt("ProjectCount", projectCount).commit();
                        spf.edit().putInt("ProjectId", dataListBean.getId()).commit();
                        spf.edit().putString("ProjectName", dataListBean.getProject_name()).commit();
                        spf.edit().putInt("RcType", dataListBean.getRc_type()).commit();
                        spf.edit().putInt("house_num", dataListBean.getHouse_num()).commit();
                        Intent intent = new Intent(ProjectListActivity.this, MainActivity.class);
                        startActivity(intent);
                        // When entered from login the screen stays open under the main screen;
                        // otherwise it closes.
                        if (mIsCanBack) {
                            finish();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        //是否在列表滚动到底部时自动加载更多
        mRvProjectView.setEnableAutoLoadMore(false);
        //是否启用上拉加载功能
        mRvProjectView.setEnableLoadMore(true);
        //是否在列表不满一页时候开启上拉加载功能
        mRvProjectView.setEnableLoadMoreWhenContentNotFull(true);
        //是否在全部加载结束之后 FooterView 跟随内容
        mRvProjectView.setEnableFooterFollowWhenNoMoreData(true);
        EditText editText = mSearchView.findViewById(R.id.search_src_text);
        mSearchView.setQueryHint("请输入项目名称");
        editText.setHintTextColor(ContextCompat.getColor(this, R.color.search_hint));
        editText.setTextColor(ContextCompat.getColor(this, R.color.black));
        ///设置搜索图标是否显示在搜索框内
        mSearchView.setIconifiedByDefault(false);
        mSearchView.setFocusable(false);
        mSearchView.clearFocus();
    }

    /**
     * 初始化事件
     */
    private void initEvent() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                // Blank or whitespace-only input counts as clearing the search.
                newText = newText == null ? "" : newText.trim();
                //  搜索框不为空的情况
                if (!"".equals(newText)) {
                    ByLog.d(TAG, "开启搜索模式");
                    mIsSearching = true;
                    //  当输入内容 与 原搜索内容不同时，才刷新页码
                    if(mSearchKey == null || !mSearchKey.equals(newText)){
                        mCurrentPageIndex = 1;
                        mSearchKey = newText;
                        scheduleSearchRequest();
                    }
                } else {
                    ByLog.d(TAG, "关闭搜索模式");
                    mIsSearching = false;
                    // Leaving search cancels any pending debounced search and request; the list
                    // reloads only if a non-empty key was in use.
                    uiHandler.removeMessages(handler_key.GET_PROJECT_LIST.ordinal());
                    CommonOkHttpClient.cancel(ProjectListActivity.this);
                    mSearchView.clearFocus();
                    if (mSearchKey != null && !mSearchKey.isEmpty()) {
                        mSearchKey = "";
                        //如果变化，则刷新数据
                        refreshFirstData();
                    }
                    // Also reached when the old key was null, so the key is never null after the
                    // box is cleared.
                    mSearchKey = "";
                }
                return true;
            }
        });
        mRvProjectView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                ByLog.e(TAG, "onRefresh");
                // Pull-to-refresh always leaves search mode and reloads the full list from page
                // one.
                if (mSearchKey != null && !mSearchKey.isEmpty()) {
                    //重置搜索内容
                    mSearchKey = "";
                    //设置默认查询值(界面)
                    mSearchView.setQuery("", true);
                    //移除焦点
                    mSearchView.clearFocus();
                }
                mIsSearching = false;
                refreshFirstData();
            }
        });
        mRvProjectView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                try {
                    if (mPageBean != null) {
                        ByLog.e(TAG, "onLoadMore mPageBean.getData_count():" + mPageBean.getData_count()
                                + ", mProjectList.size():" + mProjectList.size());
                        // When the loaded size already equals the server total, no request is made
                        // and the footer is marked as having no more data.
                        if (mPageBean.getData_count() == mProjectList.size()) {
                            mAdapter.notifyDataSetChanged();
                            //设置没有更多
                            mRvProjectView.setNoMoreData(true);
                        } else {
                            // Otherwise the next page is queued; with 100 per page and a total of
                            // 250, pulls go to pages 2 and 3, and the third response makes the
                            // sizes equal.
                            mCurrentPageIndex++;
                            uiHandler.sendEmptyMessage(handler_key.GET_PROJECT_LIST.ordinal());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ByLog.i(TAG, "onClose");
                mSearchView.setQuery("", false);
                //移除焦点
                mSearchView.clearFocus();
                return true;
            }
        });
    }

    /**
     * Any earlier pending search and in-flight request are dropped before the new one is queued,
     * so only the last change within 400 ms is sent.
     */
    private void scheduleSearchRequest() {
        uiHandler.removeMessages(handler_key.GET_PROJECT_LIST.ordinal());
        CommonOkHttpClient.cancel(this);
        uiHandler.sendEmptyMessageDelayed(handler_key.GET_PROJECT_LIST.ordinal(),
                SEARCH_DEBOUNCE_DELAY_MS);
    }

    /**
     * Full reset to page one without a search key; earlier pending or in-flight loads are dropped
     * and the list is emptied before the new request is queued.
     */
    private void refreshFirstData() {
        ByLog.d(TAG, "refreshFirstData");
        uiHandler.removeMessages(handler_key.GET_PROJECT_LIST.ordinal());
        CommonOkHttpClient.cancel(this);
        mProjectList.clear();
        mCurrentPageIndex = 1;
        mSearchKey = "";
        mPageBean = null;
        uiHandler.sendEmptyMessage(handler_key.GET_PROJECT_LIST.ordinal());
    }

    /**
     * 获取项目列表
     */
    private void getProjectList() {
        // This request's number becomes the latest, so a result from any earlier request is
        // ignored when it arrives.
        final int requestSequence = ++mRequestSequence;
        mLatestRequestSequence = requestSequence;
        // Page and key are copied now, so later typing or paging does not change what this request
        // asks for.
        final int currentPageIndex = mCurrentPageIndex;
        final String searchKey = mSearchKey == null ? "" : mSearchKey;
        ByLog.i(TAG, "getProjectList mCurrentPageIndex:" + currentPageIndex
                + ", requestSequence:" + requestSequence);
        // No dialog while searching, so typing is not interrupted; an already-showing dialog is
        // not opened twice.
        if (!ProgressUtil.isShow() && !mIsSearching) {
            ProgressUtil.showProgressDialog(ProjectListActivity.this, "加载中...");
        }

        SearchProjectListBean searchProjectListBean = new SearchProjectListBean();
        searchProjectListBean.setKey(searchKey);
        SearchProjectListBean.PageBean pageBean = new SearchProjectListBean.PageBean();
        pageBean.setPage_index(currentPageIndex);
        // Fixed page size of 100; load-more's page index counts in steps of this size.
        pageBean.setPage_size(100);
        searchProjectListBean.setPage(pageBean);
        Gson _projectRequestGson = new Gson();
        String projectRequestGson = _projectRequestGson.toJson(searchProjectListBean);
        CommonOkHttpClient.post(CommonRequest.createPostRequest(
                "https://appservice.example/smartservice/mobile/project/pagelist",
                ProjectListActivity.this, projectRequestGson), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onSuccess(Object responseObj) {
                ByLog.d(TAG, "getProjectList onSuccess");
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                }
                MobileProjectListBean projectListBean = (MobileProjectListBean) responseObj;
                // Results go through the handler instead of updating views here, so they pass the
                // mIsEnd and sequence checks.
                Message message = new Message();
                message.what = handler_key.GET_PROJECT_LIST_SUCCESS.ordinal();
                message.obj = new ProjectListSuccessResult(requestSequence, projectListBean);
                uiHandler.sendMessage(message);
                if (mIsFirstTime) {
                    mIsFirstTime = false;
                }
            }

            @Override
            public void onFailure(Object reasonObj) {
                if (ProgressUtil.isShow()) {
                    ProgressUtil.dismissProgressDialog();
                }
                Message message = new Message();
                message.what = handler_key.GET_PROJECT_LIST_FAIL.ordinal();
                message.obj = new ProjectListFailResult(requestSequence, reasonObj);
                uiHandler.sendMessage(message);
            }
        }, MobileProjectListBean.class));
    }

    private void handleProjectListResponse(ProjectListSuccessResult result) {
        try {
            // Example: request 3 is sent, the user types and request 4 is sent; when 3's answer
            // arrives, 3 differs from 4 and it is dropped.
            if (result == null || result.requestSequence != mLatestRequestSequence) {
                ByLog.d(TAG, "handleProjectListResponse ignore stale response, sequence:"
                        + (result == null ? -1 : result.requestSequence)
                        + ", latest:" + mLatestRequestSequence);
                return;
            }

            RefreshState state = mRvProjectView.getState();
            ByLog.d(TAG, "handleProjectListResponse refreshState:" + state);
            // Only a load-more response appends; refreshes, searches and resumes replace the list.
            if (state != RefreshState.Loading) {
                mProjectList.clear();
            }
            MobileProjectListBean projectListBean = result.projectListBean;
            mPageBean = projectListBean.getData().getPage();
            List<MobileProjectListBean.DataBean.DataListBean> projectList =
                    projectListBean.getData().getData_list();
            if (projectList != null && projectList.size() > 0) {
                mProjectList.addAll(projectList);
            }
            ByLog.d(TAG, "handleProjectListResponse mProjectList.size()" + mProjectList.size());
            mAdapter.setData(mProjectList);

            // Three outcomes from the server total: 0 shows an empty-list text, a total equal to
            // the loaded size shows an all-loaded text, and anything else leaves load-more
            // enabled.
            int count = mPageBean.getData_count();
            if (count == 0) {
                ByLog.d(TAG, "handleProjectListResponse no data");
                if (mIsSearching) {
                    mFooterView.updateNothingText("无匹配项目");
                } else {
                    mFooterView.updateNothingText("无任何项目内容");
                }

                mRvProjectView.setNoMoreData(true);
                // The refresh or load-more animation is ended only if the layout is in that state;
                // loads from search or resume end none.
                if (state == RefreshState.Refreshing) {
                    mRvProjectView.finishRefreshWithNoMoreData();
                } else if (state == RefreshState.Loading) {
                    mRvProjectView.finishLoadMoreWithNoMoreData();
                }
            } else if (count == mProjectList.size()) {
                ByLog.d(TAG, "handleProjectListResponse all data");
                mFooterView.updateNothingText("已显示完全部项目");
                mRvProjectView.setNoMoreData(true);
                if (state == RefreshState.Refreshing) {
                    mRvProjectView.finishRefreshWithNoMoreData();
                } else if (state == RefreshState.Loading) {
                    mRvProjectView.finishLoadMore();
                }
            } else {
                ByLog.i(TAG, "handleProjectListResponse more data");
                mRvProjectView.setNoMoreData(false);
                if (state == RefreshState.Refreshing) {
                    mRvProjectView.finishRefresh();
                } else if (state == RefreshState.Loading) {
                    mRvProjectView.finishLoadMore();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleProjectListFailure(Object msgObj) {
        Object reasonObj = msgObj;
        // Results posted by getProjectList are wrapped and checked against the latest sequence; a
        // bare reason skips that check.
        if (msgObj instanceof ProjectListFailResult) {
            ProjectListFailResult failResult = (ProjectListFailResult) msgObj;
            if (failResult.requestSequence != mLatestRequestSequence) {
                ByLog.d(TAG, "handleProjectListFailure ignore stale failure, sequence:"
                        + failResult.requestSequence + ", latest:" + mLatestRequestSequence);
                return;
            }
            reasonObj = failResult.reasonObj;
        }

        // The toast text comes from the server message, the HTTP error message, or a fixed
        // fallback, in that order.
        if (reasonObj instanceof HttpStrResult) {
            HttpStrResult httpStrResult = (HttpStrResult) reasonObj;
            String resultMsg = httpStrResult.getResult_message();
            MyToastUtils.showToast(resultMsg);
        } else if (reasonObj instanceof OkHttpException) {
            MyToastUtils.showToast(((OkHttpException) reasonObj).getMsg());
        } else {
            MyToastUtils.showToast("获取项目列表失败");
        }

        RefreshState state = mRvProjectView.getState();
        ByLog.d(TAG, "handleProjectListFailure refreshState:" + state);
        if (state == RefreshState.Loading) {
            mRvProjectView.finishLoadMore();
            // The page that failed is asked for again on the next pull-up.
            if (mCurrentPageIndex > 1) {
                mCurrentPageIndex--;
            }
        } else if (state == RefreshState.Refreshing) {
            mRvProjectView.finishRefresh();
        }

        // A failed first load also counts as finished, so a later resume can retry when the list
        // is empty.
        if (mIsFirstTime) {
            mIsFirstTime = false;
        }
    }

    /**
     * Pairs a parsed response with the sequence number of the request that produced it, so the
     * handler can match it against the newest request.
     */
    private static class ProjectListSuccessResult {
        final int requestSequence;
        final MobileProjectListBean projectListBean;

        ProjectListSuccessResult(int requestSequence, MobileProjectListBean projectListBean) {
            this.requestSequence = requestSequence;
            this.projectListBean = projectListBean;
        }
    }

    /**
     * Pairs a failure reason with its request's sequence number for the same staleness check.
     */
    private static class ProjectListFailResult {
        final int requestSequence;
        final Object reasonObj;

        ProjectListFailResult(int requestSequence, Object reasonObj) {
            this.requestSequence = requestSequence;
            this.reasonObj = reasonObj;
        }
    }

    public class ProjectListAdapter extends RecyclerView.Adapter {
        private LayoutInflater inflater;
        private ArrayList<MobileProjectListBean.DataBean.DataListBean> projectList;
        private ArrayList<ByOnItemClickListener> mItemClickListenerList;

        public ProjectListAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Wraps text in an HTML font tag so Html.fromHtml can colour it; the text is inserted
         * without escaping.
         */
        private String getColoredSpanned(String text, String color) {
            String input = "<font color=" + color + ">" + text + "</font>";
            return input;
        }

        @Override
        public int getItemCount() {
            return projectList == null ? 0 : projectList.size();
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            // Guards against a position past the list, which can happen once the shared list has
            // been cleared but not yet re-notified.
            if (projectList != null && position < projectList.size()) {
                Viewholder viewholder = (Viewholder) holder;
                //绑定数据
                MobileProjectListBean.DataBean.DataListBean dataListBean = projectList.get(position);
                // Type 2 projects get a coloured label before the name; other types show the plain
                // name.
                if (dataListBean.getRc_type() == 2) {
                    String prefix = getColoredSpanned("[轻连]", "#1897F2");
                    String suffix = getColoredSpanned(dataListBean.getProject_name(), "#1F2020");
                    viewholder.tvName.setText(Html.fromHtml(prefix + suffix));
                } else {
                    viewholder.tvName.setText(dataListBean.getProject_name());
                }

                viewholder.tvAddress.setText(dataListBean.getAddress());
                // The first row takes focus whenever it is bound.
                if (position == 0) {
                    viewholder.itemView.requestFocus();
                }
                //绑定点击事件
                if (mItemClickListenerList != null && mItemClickListenerList.size() > 0) {
                    viewholder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (int i = 0; i < mItemClickListenerList.size(); i++) {
                                ByLog.d(TAG, "setOnClickListener");
                                // The position is read at click time rather than taken from the
                                // bind, so it matches the current data; a row being removed
                                // reports NO_POSITION and is skipped.
                                int adapterPosition = holder.getAdapterPosition();
                                ByLog.d("ProjectListAdapter", "onClick  position:" + position
                                        + ", adapterPosition:" + adapterPosition);
                                if (adapterPosition != RecyclerView.NO_POSITION) {
                                    mItemClickListenerList.get(i).onItemClick(holder.itemView,
                                            adapterPosition);
                                }
                            }
                        }
                    });
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.project_item_layout, parent, false);
            Viewholder viewholder = new Viewholder(view);
            return viewholder;
        }

        class Viewholder extends RecyclerView.ViewHolder {
            @BindView(R.id.tv_project_name)
            TextView tvName;
            @BindView(R.id.tv_address)
            TextView tvAddress;
            @BindView(R.id.iv_goto)
            ImageView iv;

            public Viewholder(View itemView) {
                super(itemView);
                // Fills the three view fields through the generated binding, which throws if the
                // row layout lacks any of them.
                ButterKnife.bind(this, itemView);
            }
        }

        /**
         * Keeps the caller's list itself, not a copy, and redraws every row.
         */
        public void setData(ArrayList<MobileProjectListBean.DataBean.DataListBean> projectList) {
            this.projectList = projectList;
            notifyDataSetChanged();
        }

        public void addOnItemClickListener(ByOnItemClickListener listener) {
            if (mItemClickListenerList == null) {
                mItemClickListenerList = new ArrayList<>();
            }
            mItemClickListenerList.add(listener);
        }

        /**
         * Removes only the first entry that is the same object; an unregistered listener is
         * ignored.
         */
        public void removeOnItemClickListener(ByOnItemClickListener listener) {

            if (mItemClickListenerList != null && mItemClickListenerList.size() > 0) {
                int index = -1;

                for (int i = 0; i < mItemClickListenerList.size(); i++) {
                    ByOnItemClickListener itemListener = mItemClickListenerList.get(i);
                    if (itemListener == listener) {
                        index = i;
                        break;
                    }
                }
                // 未注册的监听器不做处理
                if (index != -1) {
                    mItemClickListenerList.remove(index);
                }
            }
        }
    }

    /**
     * 处理返回事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mIsCanBack) {
                return super.onKeyDown(keyCode, event);
            } else {
                // Without a back path, a first Back shows a hint, and a second one within 2000 ms
                // exits the app.
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    MyToastUtils.showToast((String) getText(R.string.double_click));
                    mExitTime = System.currentTimeMillis();
                } else {
                    AppManager.getAppManager().AppExit(this);
                }
            }
            // Back is consumed here in both cases; only other keys fall through.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
        // Cancels in-flight requests and sets mIsEnd, so any message still queued is ignored when
        // handled.
        CommonOkHttpClient.cancel(this);
        mIsEnd = true;
        if (mRvProjectView != null) {
            mRvProjectView.removeAllViews();
            mRvProjectView = null;
        }
    }
}
