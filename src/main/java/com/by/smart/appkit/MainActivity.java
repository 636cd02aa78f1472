/*
 * Shows a project's rooms as a paged grid that can be filtered by building, unit and floor, by
 * house type, and by door-name search, for two back ends chosen by the stored mRcType (2 selects
 * the Qing endpoints and beans). Each network callback posts a handler_key message to baseHandler
 * on the main looper, and the Callback dispatches it, so the room lists are changed from handler
 * code on the main thread. mUserAction records which flow a chain of requests serves (startup,
 * refresh, house-type or floor choice) and returns to MAX when the chain ends. Room replies carry
 * a sequence number so stale pages are dropped. A version check can lead to downloading, hashing
 * and installing a new package.
 */
package com.by.smart.appkit;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Looper;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.adpter.RecycleViewDivider;
import com.by.smart.appkit.adpter.RoomAdapter;
import com.by.smart.appkit.bean.AppOtaBean;
import com.by.smart.appkit.bean.CommonRoomListBean;
import com.by.smart.appkit.bean.FloorNav;
import com.by.smart.appkit.bean.GetHouseTypeListBean;
import com.by.smart.appkit.bean.GetOneCommonHouseInfoBean;
import com.by.smart.appkit.bean.GetOneQingHouseInfoBean;
import com.by.smart.appkit.bean.GetRoomRequestBean;
import com.by.smart.appkit.bean.MiBleDeviceConfigBean;
import com.by.smart.appkit.bean.QingRoomListBean;
import com.by.smart.appkit.bean.UserMenuPermissionBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.configModule.DeviceModelListActivity;
import com.by.smart.appkit.constants.Constants;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.DownloadManager;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.listerner.ProgressCallBack;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.qinlian.QingDeviceListActivity;
import com.by.smart.appkit.qinlian.edit.QingHouseTypeEditActivity;
import com.by.smart.appkit.service.BackgroundService;
import com.by.smart.appkit.settingsModule.BYSettingsActivity;
import com.by.smart.appkit.userModule.ProjectListActivity;
import com.by.smart.appkit.utils.APKVersionCodeUtils;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.DensityUtil;
import com.by.smart.appkit.utils.FileHelper;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.view.ByGridLayoutManager;
import com.by.smart.appkit.widget.SelectFloorPopup;
import com.by.smart.appkit.widget.SelectHouseTypePopup;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import badge.BadgeBuilder;

import razerdp.basepopup.BasePopupWindow;

public class MainActivity extends BYConfigModuleBaseActivity
{
    private static final String TAG = "MainActivity";
    /**
     * Rooms asked for per page. Load-more decides it is finished by comparing the loaded count
     * with the server's data_count, not with this size.
     */
    private static final int ONE_PAGE_SIZE = 252;
    /**
     * Delay after the last keystroke before a search request runs. Each new keystroke inside this
     * window replaces the pending LOAD_ROOMS message.
     */
    private static final long SEARCH_DEBOUNCE_DELAY_MS = 400L;
    /**
     * Suffix of the preference key holding the chosen house-type id for each project. Project 12
     * uses "12HouseType", and a stored 0 means no filter.
     */
    private static final String HOUSE_TYPE_FILTER_KEY = "HouseType";
    /**
     * One adapter serves both platforms. It is built in initView with mRcType, so it must exist
     * before initEvent registers its click listener.
     */
    private RoomAdapter roomListAdapter;

    @BindView(R.id.rv_room_list)
    RecyclerView mRvRoom;

    @BindView(R.id.room_refreshLayout)
    RefreshLayout mRefreshLayout;

    @BindView(R.id.floor_unit_room_name)
    TextView build_unit_floor_name;

    @BindView(R.id.rl_floor_info)
    RelativeLayout mChangeFloor;

    @BindView(R.id.rl_house_type)
    RelativeLayout mRlChangeHouseType;

    @BindView(R.id.tv_house_type_name)
    TextView mTvHouseType;

    @BindView(R.id.sv_search_room)
    SearchView mSearchView;

    private TextView mActionTitle;

    private TextView mTvSetting;

    @BindView(R.id.ll_dropdown)
    LinearLayout mLlFilter;

    @BindView(R.id.ll_empty_tip)
    LinearLayout mLlEmptyTip;

    @BindView(R.id.tv_empty_view)
    TextView mTvEmpty;

    @BindView(R.id.rl_edit_qing_house_type)
    RelativeLayout mRlQingEditHouseType;

    @BindView(R.id.rl_edit_qing_bg)
    RelativeLayout mRlQingEditBg;

    /**
     * Main-looper handler that uses the callback below. It is created in initData, so nothing may
     * post to it before that call.
     */
    private Handler baseHandler;
    /**
     * Current building, unit and floor filter sent with every room request; empty strings mean no
     * floor filter. The names are mirrored in preferences under project_id + "Build", "Unit" and
     * "Floor".
     */
    private String buildName = "", unitName = "", floorName = "";
    /**
     * Set while the floor popup is open and cleared in its dismiss listener, so onDestroy can
     * dismiss a popup left showing.
     */
    private SelectFloorPopup mFloorPopup;
    private SelectHouseTypePopup mHouseTypePopup;
    /**
     * Download progress dialog. It is nulled when the user cancels, which also makes
     * updateProgress ignore later progress.
     */
    private AlertDialog mDownloadDialog;
    /**
     * Rooms shown on the Qing platform. When one reply holds all rooms, this field is replaced by
     * that reply's own list.
     */
    private List<QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean> qingRoomList;
    /**
     * 楼层信息
     */
    private List<FloorNav.DataBean.FloorNavBean> buildList;
    /**
     * 户型列表
     */
    private List<GetHouseTypeListBean.DataBean.HousetypeListBean> houseTypeList;
    /**
     * 房间列表
     */
    private List<CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean> roomList;

    /**
     * Paging info of the last Qing room reply. It is null until a reply arrives and is reset on
     * refresh or filter change; while it is null a pull-up does nothing.
     */
    private QingRoomListBean.DataBean.PageBean qingRoomPageInfo;

    /**
     * Paging info of the last common-platform room reply, with the same null rules as the Qing
     * one.
     */
    private CommonRoomListBean.DataBean.PageBean commonRoomPageInfo;

    /**
     * Read from preferences by getSpfData on create and on each new intent. mRcType 2 picks the
     * Qing branch everywhere, and mHouseNum 0 stops the common startup with the empty-room view.
     */
    private int project_id, mRcType, mHouseNum;
    private NumberProgressBar mProgressBar;
    //强制退出时间
    private long mExitTime;
    /**
     * Whether the update badge is bound to the settings view, so binding and unbinding each happen
     * only once per state change.
     */
    private boolean mIsBindDot = false;
    /**
     * Set by the cancel button. A cancelled download that still completes then sends no
     * DOWNLOAD_SUCCESS.
     */
    private boolean mIsDownloadCancel = false;
    /**
     * Indices into buildList of the chosen building, unit and floor, with -1 meaning none. They
     * are set only when the names are found in the current floor navigation or picked in the
     * popup.
     */
    private int mBuildIndex = -1;
    private int mUnitIndex = -1;
    private int mFloorIndex = -1;
    /**
     * Trimmed search text, sent as door_name. While it is non-empty, getRooms also skips the
     * loading dialog.
     */
    private String mSearchFilterKey = "";
    /**
     * Chosen house type; null sends house_type_id 0. updateHouseTypeUI clears it whenever the
     * shown name is empty.
     */
    private GetHouseTypeListBean.DataBean.HousetypeListBean mSelectedHouseTypeItem;
    /**
     * 标记是否进入工程列表页面
     */
    private boolean mIsToProjectView = false;
    /**
     * 标记是否更新了楼层信息
     */
    private boolean mIsBuildingUpdate = false;
    /**
     * mCurrentPageIndex is 1-based: page 1 replaces the list and later pages append to it.
     * mCurrentItemPosition is the last tapped room, or -1 before any tap.
     */
    private int mCurrentPageIndex, mCurrentItemPosition = -1;
    /**
     * 是否结束 该 Activity
     */
    private boolean mIsEnd = false;

    private static final Gson gson = new Gson();
    /**
     * mRoomRequestSequence counts getRooms calls, and only the reply or failure numbered
     * mLatestRoomRequestSequence is applied. Scheduling a new load raises the latest number ahead
     * of time, so replies already in flight no longer match.
     */
    private int mRoomRequestSequence = 0;
    private int mLatestRoomRequestSequence = 0;
    /**
     * Starts as INIT so the first chain of startup replies follows the init branches.
     */
    private user_action mUserAction = user_action.INIT;
    /**
     * Server update info from the last version check. The download, the MD5 check, the dialog text
     * and the cancel button all read it.
     */
    private AppOtaBean.DataBean mOtaInfo;
    /**
     * Local path of the package being downloaded or installed.
     */
    private String mDownloadFileAPath;

    /**
     * Runs each handler_key message on the main thread. Every request method posts its own result
     * key, so a chain runs request key, then network call, then result key, then the next request
     * key.
     */
    Handler.Callback callback = new Handler.Callback()
    {
        @Override
        public boolean handleMessage(@NonNull Message msg)
        {
            // Once onDestroy or the exit path sets mIsEnd, late network replies are consumed and
            // dropped here, so no view of a finished activity is touched.
            if (mIsEnd)
                return true;
            // Every sender sets what from handler_key.ordinal(), which is why indexing values()
            // maps back to the same constant.
            handler_key key = handler_key.values()[msg.what];
            switch (key)
            {
                case LOAD_FLOOR_NAV:
                    loadFloorNavData();
                    break;
                case LOAD_FLOOR_SUCESS:
                    updateNavData(msg.obj);
                    break;
                case LOAD_FLOOR_FAIL:
                    loadFloorNavFailed(msg.obj);
                    break;
                case LOAD_ROOMS:
                    getRooms();
                    break;
                case LOAD_ROOM_SUCCESS:
                    updateRoomInfo(msg.obj);
                    break;
                case LOAD_ROOM_FAIL:
                    getRoomsFailed(msg.obj);
                    break;
                case CHECK_APK_VERSION:
                    checkApkVersion();
                    break;
                case CHECK_APK_VERSION_SUCCESS:
                    checkVersionResponse(msg.obj);
                    break;
                case DOWNLOAD_PROGRESS:
                    // Progress arrives as a boxed Integer in msg.obj, set by onProgress.
                    updateProgress(((Integer) msg.obj).intValue());
                    break;
                case DOWNLOAD_SUCCESS:
                    downloadSuccess();
                    break;
                case GET_HOUSE_TYPE_LIST:
                    getHouseTypeList();
                    break;
                case GET_HOUSE_TYPE_LIST_SUCCESS:
                    getHouseTypeListSuccess(msg.obj);
                    break;
                case GET_HOUSE_TYPE_LIST_FAIL:
                    // Removes the delayed loading dialog of a house-type choice before it can
                    // appear, then closes any dialog already showing.
                    baseHandler.removeCallbacks(showProgressRunnable);
                    ProgressUtil.dismissProgressDialog();
                    handleFailureEvent("获取户型列表失败", msg.obj);
                    //轻联初始化时获取户型列表失败，显示提示
                    if (mRcType == 2 && mUserAction == user_action.INIT)
                    {
                        mTvEmpty.setText("获取户型列表失败,请下拉重试！");
                        mLlEmptyTip.setVisibility(View.VISIBLE);
                    }
                    // A failure ends whatever flow was running, so the house-type and floor
                    // buttons can be pressed again.
                    mUserAction = user_action.MAX;
                    break;
                case GET_ONE_COMMON_HOUSE_INFO_SUCCESS:
                    getOneCommonHouseInfoSuccess(msg.obj);
                    break;
                case GET_ONE_QING_HOUSE_INFO_SUCCESS:
                    getOneQingHouseInfoSuccess(msg.obj);
                    break;
                case GET_MENU_PERMISSION:
                    getMenuPermission();
                    break;
                case GET_MENU_PERMISSION_SUCCESS:
                    getMenuPermissionSuccess(msg.obj);
                    break;
                case GET_MENU_PERMISSION_FAIL:
                    // A failed permission query hides the edit button. updateQlEditButtonUI still
                    // goes on to load the house types, so the Qing startup continues.
                    updateQlEditButtonUI(false);
                    break;
                default:
                    break;
            }
            return false;
        }
    };
    /**
     * 延迟显示加载框
     */
    final Runnable showProgressRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            ByLog.d(TAG, "test, time delay");
            // This runnable is posted 800 ms after a picker house-type request and removed when
            // the reply lands, so a fast reply never shows the dialog. The isShow check avoids
            // stacking a second dialog.
            if (!ProgressUtil.isShow())
            {
                ByLog.d(TAG, "test, please show");
                ProgressUtil.showProgressDialog(MainActivity.this,"加载中...");
            }
        }
    };

    /**
     * 添加工程切换按钮
     */
    private void addChangeAction()
    {
        int projectCount = spf.getInt("ProjectCount", 0);
        ByLog.d(TAG, "addChangeAction projectCount:" + projectCount);
        actionBar = getSupportActionBar();
        // OR-ing in DISPLAY_SHOW_CUSTOM keeps the existing display flags while letting the
        // inflated title view show.
        actionBar.setDisplayOptions(actionBar.getDisplayOptions() | ActionBar.DISPLAY_SHOW_CUSTOM);
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
        View view = getLayoutInflater().inflate(R.layout.custom_action_view, null);
        mActionTitle = view.findViewById(R.id.tv_action_title);
        RelativeLayout mProjectLayout = view.findViewById(R.id.rl_project);
        mTvSetting = view.findViewById(R.id.tv_menu_setting);
        // The stored project name becomes the title; onNewIntent refreshes it after a project
        // switch.
        String name = spf.getString("ProjectName", "未来居");
        mActionTitle.setText(name);
        view.setLayoutParams(params);
        actionBar.setCustomView(view);
        //返回工程页面
        mProjectLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Leaving for the project list ends any flow and sets mIsToProjectView. That flag
                // makes clearSearch wipe the query during onPause, and onResume resets it.
                mUserAction = user_action.MAX;
                mIsToProjectView = true;
                Intent projectIntent = new Intent(MainActivity.this, ProjectListActivity.class);
                projectIntent.putExtra("from", "MainActivity");
                startActivity(projectIntent);
                // Closes any pull-down or pull-up header or footer still open when the project
                // list opens.
                mRefreshLayout.closeHeaderOrFooter();
            }
        });

        //进入设置界面
        mTvSetting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ends any flow, so a click-guarded picker can be used again on return.
                mUserAction = user_action.MAX;
                startActivity(new Intent(MainActivity.this, BYSettingsActivity.class));
            }
        });
    }

    /**
     * Sends the installed version name with a fixed file tag. Failure is only logged, and success
     * goes to checkVersionResponse through CHECK_APK_VERSION_SUCCESS. It is scheduled one second
     * after the first room reply of a startup.
     */
    private void checkApkVersion()
    {
        HashMap<String, Object> params = new HashMap<>();
        params.put("file_tag", "bysmart_app_online");
        String curVerName = APKVersionCodeUtils.getVerName(MainActivity.this);
        ByLog.d(TAG, "checkApkVersion verName: " + curVerName);
        params.put("version", curVerName);
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/appupgrade/checkupdate", gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener()
                {
                    @Override
                    public void onFailure(Object reasonObj)
                    {
                        ByLog.d(TAG, "checkApkVersion onFailure");
                    }

                    @Override
                    public void onSuccess(Object responseObj)
                    {
                        ByLog.d(TAG, "checkApkVersion onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.CHECK_APK_VERSION_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, AppOtaBean.class));
    }

    /**
     * Gets storage access before setDownLoadParam writes the package. On API 30 and up this uses
     * the all-files-access settings screen, whose result returns in onActivityResult with request
     * code 10099; below that it uses a runtime request. Only the already-granted and granted paths
     * continue, and a denial shows a toast.
     */
    private void checkPermission()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
        {
            ByLog.d(TAG, "checkPermission sdk >= 30");
            if (!Environment.isExternalStorageManager())
            {
                ByLog.d(TAG, "checkPermission ask MANAGE_EXTERNAL_STORAGE");
                try
                {
                    // The settings screen for this package is tried first. If starting it throws,
                    // the general all-files-access screen is opened instead, and if that also
                    // throws a toast is shown.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + this.getPackageName()));
                    startActivityForResult(intent, 10099);
                }
                catch (Exception e)
                {
                    ByLog.d(TAG, "checkPermission " + e.getMessage());
                    try
                    {
                        Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                        startActivityForResult(intent, 10099);
                    }
                    catch (Exception e1)
                    {
                        Log.e(TAG, "checkPermission " + e1.getMessage());
                        MyToastUtils.showToast("请开启读写权限，再升级APP!");
                    }
                }
            }
            else
            {
                ByLog.d(TAG, "checkPermission has MANAGE_EXTERNAL_STORAGE");
                setDownLoadParam();
            }
        }
        else
        {
            AndPermission.with(this).runtime()
                    .permission(
                            Constants.WRITE_READ_EXTERNAL_PERMISSION
                    )
                    .rationale(new Rationale<List<String>>()
                    {
                        @Override
                        public void showRationale(Context context, List<String> data, RequestExecutor executor)
                        {
                            ByLog.d(TAG, "checkPermission showRationale");
                            // The rationale step continues the request at once without showing
                            // anything.
                            executor.execute();
                        }
                    })
                    .onGranted(new Action<List<String>>()
                    {
                        @Override
                        public void onAction(List<String> permissions)
                        {
                            ByLog.d(TAG, "onGranted ");
                            setDownLoadParam();
                        }
                    })
                    .onDenied(new Action<List<String>>()
                    {
                        @Override
                        public void onAction(List<String> data)
                        {
                            ByLog.d(TAG, "onDenied");
                            MyToastUtils.showToast("请开启读写权限，再升级APP!");
                        }
                    })
                    .start();
        }
    }

    /**
     * Casts the reply to AppOtaBean; any cast or field error is caught and ignored. need_update 1
     * puts a red dot on the settings entry, once per state, and force_update 1 on the latest
     * version also opens the blocking upgrade dialog. Any other reply removes an existing dot.
     */
    private void checkVersionResponse(Object result)
    {
        ByLog.d(TAG, "checkVersionResponse");
        try
        {
            AppOtaBean appOtaInfo = (AppOtaBean) result;
            mOtaInfo = appOtaInfo.getData();
            if (mOtaInfo != null && mOtaInfo.getNeed_update() == 1)
            {
                if (!mIsBindDot)
                {
                    BadgeBuilder.create(this).setBadgeColor(Color.RED).setMargin(0, 4, 12, 0).bind(mTvSetting);
                    mIsBindDot = true;
                }
                //升级对话框
                if (mOtaInfo.getLast_version_info() != null && mOtaInfo.getLast_version_info().getForce_update() == 1)
                {
                    // Only forced updates open a dialog. An optional update is shown only by the
                    // badge.
                    showUpgradeDialog();
                }
            }
            else if (mIsBindDot)
            {
                BadgeBuilder.create(this).setBadgeColor(Color.RED).unbind();
                mIsBindDot = false;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns the screen to its empty state before a new project loads: filters, house type, all
     * four lists, paging info, adapter rows and both filter labels. The search text and the
     * request sequence counters are left unchanged.
     */
    private void clearData()
    {
        resetQueryNames();

        mSelectedHouseTypeItem = null;
        buildList.clear();
        houseTypeList.clear();
        roomList.clear();
        qingRoomList.clear();
        commonRoomPageInfo = null;
        qingRoomPageInfo = null;
        roomListAdapter.clearData();
        build_unit_floor_name.setText("选择楼单元层");
        build_unit_floor_name.setTextColor(ContextCompat.getColor(this, R.color.popup_hint));
        mTvHouseType.setText("选择户型");
        mTvHouseType.setTextColor(ContextCompat.getColor(this, R.color.popup_hint));
    }

    /**
     * The filter key and the query text are emptied only when heading to the project list.
     * Otherwise just focus is dropped, and the filter stays in force for the next load.
     */
    private void clearSearch()
    {
        ByLog.d(TAG, "clearSearch");
        if (mIsToProjectView)
        {
            mSearchFilterKey = "";
            mSearchView.setQuery("", true);
        }
        mSearchView.clearFocus();
    }


    /**
     * The path is stored first because downloadSuccess hashes and installs mDownloadFileAPath;
     * onDownloadSuccess is handed no path.
     */
    private void downloadApkFile(String url, String filePath)
    {
        mDownloadFileAPath = filePath;
        // Progress and success are posted to the handler rather than touching views here. The
        // expected file size from the update info is passed along with the target path.
        DownloadManager.getInstance().downloadFile(url, new ProgressCallBack()
        {
            @Override
            public void onProgress(int progress)
            {
                Message msg = new Message();
                msg.obj = progress;
                msg.what = handler_key.DOWNLOAD_PROGRESS.ordinal();
                baseHandler.sendMessage(msg);
            }

            @Override
            public void onDownloadSuccess(String md5)
            {
                // A download the user cancelled may still report success. The flag stops it from
                // being hashed or installed.
                if (!mIsDownloadCancel)
                {
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SUCCESS.ordinal());
                }
            }

            @Override
            public void onError(long errorCode, Exception e)
            {
                if (mDownloadDialog != null)
                {
                    mDownloadDialog.dismiss();
                }
            }
        }, filePath, mOtaInfo.getLast_version_info().getFile_size());
        // The dialog is created after the download starts. Its cancel button cancels by the file
        // path still held in mOtaInfo.
        showProgressDialog();
    }

    /**
     * Dismisses the progress dialog, then hashes the saved file. It installs only when the
     * lowercase MD5 string equals the server's md5_data exactly; a mismatch leaves the file in
     * place and shows a toast.
     */
    private void downloadSuccess()
    {
        if (mDownloadDialog != null)
        {
            mDownloadDialog.dismiss();
        }
        String fileMD5 = FileHelper.getFileMD5ToString(mDownloadFileAPath).toLowerCase();
        ByLog.d(TAG, "downloadSuccess check fileMD5:" + fileMD5);
        if (!fileMD5.equals(mOtaInfo.getLast_version_info().getMd5_data()))
        {
            MyToastUtils.showToast("下载完成，文件不完整！");
        }
        else
        {
            installApp();
        }
    }


    /**
     * Fills the shared gBleDeviceMap with the BLE product list keyed by model, where a later entry
     * with the same model replaces an earlier one. updateRoomInfo calls this only while the map is
     * empty. Both outcomes close the loading dialog that updateRoomInfo left open.
     */
    private void getDeviceListInfo()
    {
        ByLog.d(TAG, "getDeviceListInfo");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/devicetype/bleproductlist"),
                new DisposeDataHandle(new DisposeDataListener()
                {
                    @Override
                    public void onFailure(Object reasonObj)
                    {
                        ByLog.w(TAG, "getDeviceListInfo onFailure");
                        ProgressUtil.dismissProgressDialog();
                    }

                    @Override
                    public void onSuccess(Object responseObj)
                    {
                        ByLog.d(TAG, "getDeviceListInfo onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        MiBleDeviceConfigBean deviceBaseBean = (MiBleDeviceConfigBean) responseObj;
                        if (deviceBaseBean.getData() == null || deviceBaseBean.getData().getBle_product_list() == null)
                            return;
                        // Locks on the static map itself while adding entries.
                        synchronized (BYSmartDeploy.gBleDeviceMap)
                        {
                            for (MiBleDeviceConfigBean.DataBean.BleProductListBean conigBeans : deviceBaseBean.getData().getBle_product_list())
                            {
                                BYSmartDeploy.gBleDeviceMap.put(conigBeans.getModel(), conigBeans);
                            }
                        }
                    }
                }, MiBleDeviceConfigBean.class));
    }

    /**
     * 获取户型列表
     */
    private void getHouseTypeList()
    {
        // Posts the project's house-type list request. Only the picker flow arms the delayed
        // loading dialog. Both replies go through the handler, to getHouseTypeListSuccess or to
        // the FAIL case.
        ByLog.d(TAG, "getHouseTypeList");
        HashMap<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);
        String paramsJson = gson.toJson(params);
        if (mUserAction == user_action.CHOOSE_HOUSE_TYPE)
        {
            // The dialog appears only if the reply takes longer than 800 ms. The success and
            // failure handlers both remove the pending runnable.
            baseHandler.postDelayed(showProgressRunnable, 800);
        }
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/housetype/list", this, paramsJson),
                new DisposeDataHandle(new DisposeDataListener()
                {
                    @Override
                    public void onFailure(Object reasonObj)
                    {
                        ByLog.d(TAG, "getHouseTypeList onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_HOUSE_TYPE_LIST_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj)
                    {
                        ByLog.d(TAG, "getHouseTypeList onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_HOUSE_TYPE_LIST_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, GetHouseTypeListBean.class));
    }

    /**
     * Replaces houseTypeList with the reply, then continues by platform and mUserAction. The
     * picker flow opens the popup, startup restores the saved house type and floor names and loads
     * rooms, and a Qing refresh also reloads rooms. Any other action just ends the flow. On the
     * common platform, a zero house count stops startup here with the empty-room view.
     */
    private void getHouseTypeListSuccess(Object result)
    {
        GetHouseTypeListBean housetypeList = (GetHouseTypeListBean) result;
        houseTypeList.clear();
        // An empty reply leaves the list empty, and every branch below treats an empty list as no
        // house types.
        if (housetypeList.getData() != null && !housetypeList.getData().getHousetype_list().isEmpty())
        {
            houseTypeList.addAll(housetypeList.getData().getHousetype_list());
        }
        ByLog.d(TAG, "getHouseTypeListSuccess houseTypeList size:" + houseTypeList.size());
        ByLog.d(TAG, "getHouseTypeListSuccess mUserAction:" + mUserAction);
        if (mRcType == 2)
        {
            switch (mUserAction)
            {
                case CHOOSE_HOUSE_TYPE:
                    baseHandler.removeCallbacks(showProgressRunnable);
                    if (ProgressUtil.isShow())
                    {
                        ProgressUtil.dismissProgressDialog();
                    }
                    showHouseTypePopup();
                    break;
                case INIT:
                {
                    // Startup forgets any earlier choice before updateHouseTypeInfo re-reads the
                    // saved id for this project.
                    mSelectedHouseTypeItem = null;
                    updateHouseTypeInfo();
                    if (houseTypeList.isEmpty())
                    {
                        // With no house types the saved floor is not used, so rooms load
                        // unfiltered. Otherwise the saved names are taken as stored, because the
                        // Qing startup never loads floor navigation to check them.
                        resetQueryNames();
                    }
                    else
                    {
                        getLocalFloorInfo();
                    }
                    baseHandler.sendEmptyMessage(handler_key.LOAD_ROOMS.ordinal());
                    break;
                }
                case REFRESH:
                {
                    // A refresh keeps the current choice if its saved id is still in the new list.
                    // Floor names are read from preferences only when no floor navigation has been
                    // loaded yet.
                    updateHouseTypeInfo();
                    if (houseTypeList.isEmpty())
                    {
                        mSelectedHouseTypeItem = null;
                        resetQueryNames();
                    }
                    else if (buildList.isEmpty())
                    {
                        getLocalFloorInfo();
                    }
                    baseHandler.sendEmptyMessage(handler_key.LOAD_ROOMS.ordinal());
                    break;
                }
                default:
                    if (ProgressUtil.isShow())
                    {
                        ProgressUtil.dismissProgressDialog();
                    }
                    mUserAction = user_action.MAX;
                    break;
            }
        }
        else //普通平台逻辑
        {
            switch (mUserAction)
            {
                case CHOOSE_HOUSE_TYPE:
                    baseHandler.removeCallbacks(showProgressRunnable);
                    if (ProgressUtil.isShow())
                    {
                        ProgressUtil.dismissProgressDialog();
                    }
                    showHouseTypePopup();
                    break;
                case INIT:
                {
                    mSelectedHouseTypeItem = null;
                    updateHouseTypeInfo();
                    //房间数为0，需要中断操作
                    if (mHouseNum == 0)
                    {
                        // When the project has no houses the chain stops here with the empty-room
                        // view and no room request. onCreate and onNewIntent send this case
                        // straight to the house-type list.
                        updateEmptyView(true);
                        mUserAction = user_action.MAX;
                        if (ProgressUtil.isShow())
                        {
                            ProgressUtil.dismissProgressDialog();
                        }
                        return;
                    }
                    // initQueryName needs buildList. The common startup has already filled it
                    // through updateNavData before asking for house types.
                    initQueryName();
                    baseHandler.sendEmptyMessage(handler_key.LOAD_ROOMS.ordinal());
                    break;
                }
                default:
                    if (ProgressUtil.isShow())
                    {
                        ProgressUtil.dismissProgressDialog();
                    }
                    mUserAction = user_action.MAX;
                    break;
            }
        }
    }

    /**
     * Loads this project's saved building, unit and floor names without checking them against any
     * floor navigation, so the indices are left unchanged. Missing keys or any empty name reset
     * all three names, so a partial filter is never sent. Example: project 12 reads "12Build",
     * "12Unit" and "12Floor".
     */
    private void getLocalFloorInfo()
    {
        String buildKey = project_id + "Build";
        String unitKey = project_id + "Unit";
        String floorKey = project_id + "Floor";
        if (spf.contains(buildKey) && spf.contains(unitKey) && spf.contains(floorKey))
        {
            buildName = spf.getString(buildKey, "");
            unitName = spf.getString(unitKey, "");
            floorName = spf.getString(floorKey, "");
            ByLog.d(TAG, "initQueryName buildName:" + buildName + ", unitName:" + unitName + ", floorName:" + floorName);

            if (TextUtils.isEmpty(buildName) || TextUtils.isEmpty(unitName) || TextUtils.isEmpty(floorName))
            {
                ByLog.d(TAG, "initQueryName: query names are empty");
                resetQueryNames();
            }
        }
        else
        {
            ByLog.d(TAG, "initQueryName: SharedPreferences keys not found");
            resetQueryNames();
        }
    }

    /**
     * Asks for the user's menu resources on the Qing platform. It shows the loading dialog itself,
     * and both replies end in updateQlEditButtonUI, which goes on to load house types.
     */
    private void getMenuPermission()
    {
        ByLog.d(TAG, "getMenuPermission");
        ProgressUtil.showProgressDialog(this,"加载中...");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/user/resource"),
                new DisposeDataHandle(new DisposeDataListener()
                {
                    @Override
                    public void onFailure(Object reasonObj)
                    {
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_MENU_PERMISSION_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj)
                    {
                        Message msg = new Message();
                        msg.what = handler_key.GET_MENU_PERMISSION_SUCCESS.ordinal();
                        msg.obj = responseObj;
                        baseHandler.sendMessage(msg);
                    }
                }, UserMenuPermissionBean.class));
    }

    /**
     * The edit button is shown if any entry's urlFor contains "QLHouseTypeEdit". An exception
     * while reading the reply is caught and counts as no permission.
     */
    private void getMenuPermissionSuccess(Object result)
    {
        ByLog.d(TAG, "getMenuPermissionSuccess");
        boolean isQLEditPermission = false;
        try
        {
            UserMenuPermissionBean menuBeanInfo = (UserMenuPermissionBean) result;
            if (menuBeanInfo != null && menuBeanInfo.getData() != null && !menuBeanInfo.getData().isEmpty())
            {
                for (UserMenuPermissionBean.DataBean data : menuBeanInfo.getData())
                {
                    if (data.getUrlFor().contains("QLHouseTypeEdit"))
                    {
                        isQLEditPermission = true;
                        break;
                    }
                }
            }
        }
        catch (Exception e)
        {
            ByLog.d(TAG, "getMenuPermissionSuccess Exception:" + e.getMessage());
        }
        updateQlEditButtonUI(isQLEditPermission);
    }

    /**
     * 获取房间信息
     */
    private void getOneCommonHouseInfo()
    {
        // Refreshes only the room last opened, when onResume sees the transfer flag. The
        // remembered position may no longer fit a reloaded list, hence the range check. The id
        // string is parsed as an int, and 0 is rejected.
        if (roomList.isEmpty() || mCurrentItemPosition < 0 || mCurrentItemPosition >= roomList.size())
        {
            ByLog.e(TAG, "Invalid roomList or mCurrentItemPosition");
            return;
        }
        int houseId = Integer.parseInt(roomList.get(this.mCurrentItemPosition).getId());
        if (houseId == 0)
        {
            ByLog.e(TAG, "Invalid house_id");
            return;
        }

        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", houseId);


        // Failure is only logged, and the grid keeps the old data for that room.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/house/info", gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener()
                {
                    @Override
                    public void onFailure(Object reasonObj)
                    {
                        ByLog.d(TAG, "getOneCommonHouseInfo onFailure");
                    }

                    @Override
                    public void onSuccess(Object responseObj)
                    {
                        ByLog.d(TAG, "getOneCommonHouseInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_ONE_COMMON_HOUSE_INFO_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, GetOneCommonHouseInfoBean.class));
    }

    /**
     * Finds the updated room by id rather than by the remembered position, because the list may
     * have been reloaded while the device screen was open. An id that is no longer present is
     * ignored.
     */
    private void getOneCommonHouseInfoSuccess(Object result)
    {
        GetOneCommonHouseInfoBean houseInfo = (GetOneCommonHouseInfoBean) result;
        if (houseInfo.getData() != null && roomList != null)
        {
            try
            {
                String houseID = houseInfo.getData().getId();
                int updatedPosition = -1;
                for (int i = 0; i < roomList.size(); i++)
                {
                    if (houseID.equals(roomList.get(i).getId()))
                    {
                        updatedPosition = i;
                        break; // 如果找到匹配的ID，可以提前结束循环
                    }
                }
                ByLog.d(TAG, "getOneCommonHouseInfoSuccess updatedPosition:" + updatedPosition);
                if (updatedPosition < 0)
                    return;
                // Replacing the element and notifying only that position redraws one cell instead
                // of the whole grid.
                roomList.set(updatedPosition, houseInfo.getData());
                roomListAdapter.notifyItemChanged(updatedPosition);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取轻联房间信息
     */
    private void getOneQingHouseInfo()
    {
        // Works like the common refresh, but uses the Qing list's integer house_id and the Qing
        // endpoint.
        if (qingRoomList.isEmpty() || mCurrentItemPosition < 0 || mCurrentItemPosition >= qingRoomList.size())
        {
            ByLog.e(TAG, "Invalid qingRoomList or mCurrentItemPosition");
            return;
        }
        int houseId = qingRoomList.get(this.mCurrentItemPosition).getHouse_id();
        if (houseId == 0)
        {
            ByLog.e(TAG, "Invalid house_id");
            return;
        }
        Map<String, Object> params = new ConcurrentHashMap<>();
        params.put("project_id", project_id);
        params.put("house_id", houseId);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/house/qlinfo", gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener()
                {
                    @Override
                    public void onFailure(Object reasonObj)
                    {
                        ByLog.d(TAG, "getOneQingHouseInfo onFailure");
                    }

                    @Override
                    public void onSuccess(Object responseObj)
                    {
                        ByLog.d(TAG, "getOneQingHouseInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.GET_ONE_QING_HOUSE_INFO_SUCCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, GetOneQingHouseInfoBean.class));
    }

    /**
     * Matches by house_id across the current Qing list and swaps in the fresh entry. Missing data
     * or an unknown id leaves the grid untouched.
     */
    private void getOneQingHouseInfoSuccess(Object result)
    {
        GetOneQingHouseInfoBean houseInfo = (GetOneQingHouseInfoBean) result;
        if (houseInfo == null || houseInfo.getData() == null || qingRoomList == null)
            return;
        try
        {
            int houseID = houseInfo.getData().getHouse_id();
            int updatedPosition = -1;
            for (int i = 0; i < qingRoomList.size(); i++)
            {
                if (houseID == qingRoomList.get(i).getHouse_id())
                {
                    updatedPosition = i;
                    break; // 如果找到匹配的ID，可以提前结束循环
                }
            }
            ByLog.d(TAG, "getOneQingHouseInfoSuccess updatedPosition:" + updatedPosition);
            if (updatedPosition < 0)
                return;
            qingRoomList.set(updatedPosition, houseInfo.getData());
            roomListAdapter.notifyItemChanged(updatedPosition);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 获取房间列表
     */
    private void getRooms()
    {
        // Each call takes the next sequence number and marks it as the latest, so only this
        // request's reply is applied. The page index and search key are copied now. The body also
        // carries the current floor names and the house-type id, which is 0 when none is chosen.
        final int requestSequence = ++mRoomRequestSequence;
        mLatestRoomRequestSequence = requestSequence;
        final int pageIndex = mCurrentPageIndex;
        final String searchKey = mSearchFilterKey;
        // The loading dialog is skipped while a search key is set, so search typing is not
        // interrupted by a dialog.
        if (!ProgressUtil.isShow() && TextUtils.isEmpty(mSearchFilterKey))
        {
            ByLog.d(TAG, "getRooms loading");
            ProgressUtil.showProgressDialog(this, "加载中...");
        }
        GetRoomRequestBean.PageBean page = new GetRoomRequestBean.PageBean();
        page.setPage_index(pageIndex);
        page.setPage_size(ONE_PAGE_SIZE);
        GetRoomRequestBean requestBean = new GetRoomRequestBean();
        requestBean.setPage(page);
        requestBean.setProject_id(project_id);
        requestBean.setBuild_name(buildName);
        requestBean.setFloor_name(floorName);
        requestBean.setUnit_name(unitName);
        requestBean.setDoor_name(searchKey);
        int houseTypeId = mSelectedHouseTypeItem != null ? mSelectedHouseTypeItem.getHouse_type_id() : 0;
        requestBean.setHouse_type_id(houseTypeId);
        String roomJson = gson.toJson(requestBean);
        // Both endpoints take the same body but reply with different beans. updateRoomInfo casts
        // the reply according to the current mRcType.
        if (mRcType == 2) //轻联平台
        {
            CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/house/ql/floornavhouse/list", this, roomJson),
                    new DisposeDataHandle(new DisposeDataListener()
                    {
                        @Override
                        public void onFailure(Object reasonObj)
                        {
                            ByLog.d(TAG, "getQingRooms onFailure");
                            Message msg = new Message();
                            // Wrapping the reason with its sequence number lets getRoomsFailed
                            // ignore failures of superseded requests.
                            msg.obj = new RoomRequestFailure(requestSequence, reasonObj);
                            msg.what = handler_key.LOAD_ROOM_FAIL.ordinal();
                            baseHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(Object responseObj)
                        {
                            ByLog.d(TAG, "getQingRooms onSuccess");
                            Message msg = new Message();
                            msg.obj = new RoomRequestResult(requestSequence, responseObj);
                            msg.what = handler_key.LOAD_ROOM_SUCCESS.ordinal();
                            baseHandler.sendMessage(msg);
                        }
                    }, QingRoomListBean.class));
        }
        else
        {
            CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/house/floornavhouse/list", this, roomJson),
                    new DisposeDataHandle(new DisposeDataListener()
                    {
                        @Override
                        public void onFailure(Object reasonObj)
                        {
                            ByLog.d(TAG, "getCommonRooms onFailure");
                            Message msg = new Message();
                            msg.obj = new RoomRequestFailure(requestSequence, reasonObj);
                            msg.what = handler_key.LOAD_ROOM_FAIL.ordinal();
                            baseHandler.sendMessage(msg);
                        }

                        @Override
                        public void onSuccess(Object responseObj)
                        {
                            ByLog.d(TAG, "getCommonRooms onSuccess");
                            Message msg = new Message();
                            msg.obj = new RoomRequestResult(requestSequence, responseObj);
                            msg.what = handler_key.LOAD_ROOM_SUCCESS.ordinal();
                            baseHandler.sendMessage(msg);
                        }
                    }, CommonRoomListBean.class));
        }
    }

    /**
     * Drops the failure if a newer room request has been issued. Otherwise it closes the dialog,
     * reports the error, finishes whichever refresh gesture is open and ends the flow.
     */
    private void getRoomsFailed(Object reasonObj)
    {
        if (reasonObj instanceof RoomRequestFailure)
        {
            RoomRequestFailure requestFailure = (RoomRequestFailure) reasonObj;
            if (requestFailure.requestSequence != mLatestRoomRequestSequence)
            {
                ByLog.d(TAG, "getRoomsFailed ignore stale failure requestSequence:" + requestFailure.requestSequence +
                        ", latest:" + mLatestRoomRequestSequence);
                return;
            }
            reasonObj = requestFailure.reasonObj;
        }
        ByLog.d(TAG, "getRoomsFailed");
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取房间列表失败", reasonObj);
        RefreshState refreshState = mRefreshLayout.getState();
        ByLog.d(TAG, "getRoomsFailed refreshState:" + refreshState);
        if (refreshState == RefreshState.Refreshing)
        {
            mRefreshLayout.finishRefresh();
        }
        else if (refreshState == RefreshState.Loading)
        {
            // Example: a pull-up raised the index from 2 to 3 and page 3 failed. The index goes
            // back to 2, and the next pull-up raises it to 3 again.
            mRefreshLayout.finishLoadMore();
            // The page that failed is asked for again on the next pull-up.
            if (mCurrentPageIndex > 1)
                mCurrentPageIndex--;
        }
        mUserAction = user_action.MAX;
    }

    /**
     * Absent keys read as 0, so a missing project id gives project 0 and a missing RcType selects
     * the common platform.
     */
    private void getSpfData()
    {
        project_id = spf.getInt("ProjectId", 0);
        mRcType = spf.getInt("RcType", 0);
        mHouseNum = spf.getInt("house_num", 0);
    }

    /**
     * Must run first in onCreate. The lists and the handler are used by everything after it, and
     * getSpfData sets mRcType before initView builds the adapter. Clearing gIsTransfored stops the
     * first onResume from trying to refresh a single room.
     */
    private void initData()
    {
        buildList = new ArrayList<>();
        roomList = new ArrayList<>();
        qingRoomList = new ArrayList<>();
        houseTypeList = new ArrayList<>();
        // Built on the main looper, so every result handler runs on the UI thread whatever thread
        // the network callbacks use.
        baseHandler = new Handler(Looper.getMainLooper(), callback);
        BYSmartDeploy.gIsTransfored = false;
        //从缓存里面取出一些参数
        getSpfData();
        mCurrentPageIndex = 1;
    }

    private void initEvent()
    {
        mRefreshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout)
            {
                ByLog.d(TAG, "onRefresh");
                // A pull-down restarts paging from page 1 and drops paging info. Qing reloads from
                // the house-type list, and the common platform reloads from floor navigation.
                mUserAction = user_action.REFRESH;
                if (!TextUtils.isEmpty(mSearchFilterKey))
                {
                    clearSearch();
                }
                mCurrentPageIndex = 1;
                commonRoomPageInfo = null;
                qingRoomPageInfo = null;
                if (mRcType == 2) //轻联平台
                {
                    baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_TYPE_LIST.ordinal());
                }
                else
                {
                    baseHandler.sendEmptyMessage(handler_key.LOAD_FLOOR_NAV.ordinal());
                }
            }
        });

        mRefreshLayout.setOnLoadMoreListener(new OnLoadMoreListener()
        {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout)
            {
                ByLog.d(TAG, "onRefresh");
                boolean isFinish = false;
                if (mRcType == 2) //轻联平台
                {
                    ByLog.d(TAG, "onLoadMore qingRoomList size:" + qingRoomList.size());
                    // Until a room reply has set paging info there is nothing to continue from, so
                    // the method returns without requesting a page.
                    if (qingRoomPageInfo == null)
                        return;
                    // Example: with data_count 300 and 252 rooms loaded, page 2 is requested. Once
                    // 300 are loaded, the next pull-up only marks that there is no more data.
                    if (qingRoomList.size() == qingRoomPageInfo.getData_count())
                    {
                        isFinish = true;
                    }
                }
                else
                {
                    ByLog.d(TAG, "onLoadMore roomList size:" + roomList.size());
                    if (commonRoomPageInfo == null)
                        return;
                    if (roomList.size() == commonRoomPageInfo.getData_count())
                    {
                        isFinish = true;
                    }
                }
                ByLog.d(TAG, "onLoadMore isFinish:" + isFinish);
                if (isFinish)
                {
                    mRefreshLayout.setNoMoreData(true);
                }
                else
                {
                    // The index is raised before the request; getRoomsFailed lowers it again if
                    // that page fails.
                    mCurrentPageIndex++;
                    baseHandler.sendEmptyMessage(handler_key.LOAD_ROOMS.ordinal());
                }
            }
        });

        mRlChangeHouseType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ByLog.d(TAG, "mRlChangeHouseType onClick mUserAction:" + mUserAction);
                // While a house-type request for the picker is pending, a second tap only shows a
                // toast.
                if (mUserAction == user_action.CHOOSE_HOUSE_TYPE)
                {
                    MyToastUtils.showToast("正在查询中，请耐心等待！");
                    return;
                }
                mUserAction = user_action.CHOOSE_HOUSE_TYPE;
                baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_TYPE_LIST.ordinal());
            }
        });

        mChangeFloor.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                ByLog.d(TAG, "mChangeFloor onClick");
                if (!TextUtils.isEmpty(mSearchFilterKey))
                {
                    clearSearch();
                }
                if (mUserAction == user_action.CHOOSE_UNIT)
                {
                    MyToastUtils.showToast("正在查询中，请耐心等待！");
                    return;
                }
                // The floor picker is always opened from freshly loaded floor navigation.
                // updateNavData shows it when mUserAction is CHOOSE_UNIT.
                mUserAction = user_action.CHOOSE_UNIT;
                baseHandler.sendEmptyMessage(handler_key.LOAD_FLOOR_NAV.ordinal());
            }
        });

        roomListAdapter.setOnItemClickListener(new ByOnItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                try
                {
                    ByLog.d(TAG, "onItemClick position:" + position);
                    if (roomListAdapter.getItemCount() <= position)
                        return;
                    // Remembered so onResume can refresh just this room when the device screen
                    // returns.
                    mCurrentItemPosition = position;
                    if (mRcType == 2) //轻联平台
                    {
                        QingRoomListBean.DataBean.FloornavHouseListBean.HouseListBean houseBean = qingRoomList.get(position);
                        // A Qing room whose house_type_id is 0 is not opened, and a toast asks for
                        // a house type to be configured.
                        if (houseBean.getHouse_type_id() == 0)
                        {
                            MyToastUtils.showToast("请配置房间内智能设备户型图");
                        }
                        else
                        {
                            // The transfer flag and house id are global. onResume uses the flag to
                            // refresh this room, and the id is also saved as HouseId in
                            // preferences.
                            BYSmartDeploy.gIsTransfored = true;
                            BYSmartDeploy.gHouseId = houseBean.getHouse_id();
                            ByLog.e(TAG, "BYSmartDeploy.gHouseId:" + BYSmartDeploy.gHouseId);
                            spf.edit().putInt("HouseId", BYSmartDeploy.gHouseId).commit();
                            Intent intent = new Intent(MainActivity.this, QingDeviceListActivity.class);
                            intent.putExtra("door_name", houseBean.getDoor_name());
                            intent.putExtra("housetype_id", houseBean.getHouse_type_id());
                            MainActivity.this.startActivity(intent);
                        }
                    }
                    else
                    {
                        CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean houseBean = roomList.get(position);
                        navigateToDCommonDevicesActivity(houseBean);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                // Whitespace-only text counts as empty and loads the unfiltered list at once; any
                // other text waits out the debounce. Page 1 is set so the reply replaces the grid.
                String keyword = newText == null ? "" : newText.trim();
                ByLog.e(TAG, "onQueryTextChange newText:" + keyword);
                mSearchFilterKey = keyword;
                mCurrentPageIndex = 1;
                if (TextUtils.isEmpty(keyword))
                {
                    requestRoomsImmediately();
                }
                else
                {
                    scheduleRoomSearchRequest();
                }
                return true;
            }
        });


        mRlQingEditHouseType.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, QingHouseTypeEditActivity.class);
                MainActivity.this.startActivity(intent);
            }
        });
    }

    /**
     * 从本地缓存恢复楼/单元/层名称及其索引
     */
    private void initQueryName()
    {
        // Accepts the saved names only if the same building, unit and floor names occur, nested,
        // in the current buildList, and records their positions. A missing key, an empty name, no
        // match or any exception resets to no filter. Example: saved names found at building 0,
        // unit 1, floor 2 give indices 0, 1 and 2.
        try
        {
            if (buildList.isEmpty())
            {
                ByLog.w(TAG, "initQueryName: buildList is empty");
                resetQueryNames();
                return;
            }

            String buildKey = project_id + "Build";
            String unitKey = project_id + "Unit";
            String floorKey = project_id + "Floor";

            if (!spf.contains(buildKey) || !spf.contains(unitKey) || !spf.contains(floorKey))
            {
                ByLog.d(TAG, "initQueryName: SharedPreferences keys not found");
                resetQueryNames();
                return;
            }

            buildName = spf.getString(buildKey, "");
            unitName = spf.getString(unitKey, "");
            floorName = spf.getString(floorKey, "");

            ByLog.d(TAG, "initQueryName buildName:" + buildName + ", unitName:" + unitName + ", floorName:" + floorName);

            if (TextUtils.isEmpty(buildName) || TextUtils.isEmpty(unitName) || TextUtils.isEmpty(floorName))
            {
                ByLog.d(TAG, "initQueryName: query names are empty");
                resetQueryNames();
                return;
            }

            boolean foundMatch = false;
            for (int i = 0; i < buildList.size(); i++)
            {
                FloorNav.DataBean.FloorNavBean buildingBean = buildList.get(i);
                List<FloorNav.DataBean.FloorNavBean.UnitListBean> unitList = buildingBean != null ? buildingBean.getUnit_list() : null;

                // Entries that are null, have another name or have no units are skipped, so a
                // partly incomplete navigation tree still matches where it can.
                if (buildingBean == null || !buildName.equals(buildingBean.getBuild_name()) || unitList == null || unitList.isEmpty())
                    continue;

                for (int j = 0; j < unitList.size(); j++)
                {
                    FloorNav.DataBean.FloorNavBean.UnitListBean unitBean = unitList.get(j);
                    List<FloorNav.DataBean.FloorNavBean.UnitListBean.FloorListBean> floorList = unitBean != null ? unitBean.getFloor_list() : null;

                    if (unitBean == null || !unitName.equals(unitBean.getUnit_name()) || floorList == null || floorList.isEmpty())
                        continue;

                    for (int k = 0; k < floorList.size(); k++)
                    {
                        FloorNav.DataBean.FloorNavBean.UnitListBean.FloorListBean floorBean = floorList.get(k);
                        if (floorBean != null && floorName.equals(floorBean.getFloor_name()))
                        {
                            mBuildIndex = i;
                            mUnitIndex = j;
                            mFloorIndex = k;
                            foundMatch = true;
                            ByLog.d(TAG, "initQueryName found: mBuildIndex:" + mBuildIndex + ", mUnitIndex:" + mUnitIndex + ", mFloorIndex:" + mFloorIndex);
                            break; // 提前跳出floorList循环
                        }
                    }

                    if (foundMatch) break; // 提前跳出unitList循环
                }

                if (foundMatch) break; // 提前跳出buildingList循环
            }

            if (!foundMatch)
            {
                ByLog.d(TAG, "initQueryName: no matching found");
                resetQueryNames();
            }
        }
        catch (Exception e)
        {
            ByLog.e(TAG, "initQueryName error: " + e.getMessage());
            resetQueryNames();
        }

    }

    /**
     * Builds the custom action bar, clears SyncFlag and asks the background service to drop old
     * data. It then sets up the four-column grid, the refresh layout and the search field. The
     * adapter is created here with mRcType, so getSpfData must already have run.
     */
    private void initView()
    {
        addChangeAction();
        spf.edit().putBoolean("SyncFlag", false).commit();
        removeOldData();
        mRvRoom.setHasFixedSize(true);
        mRvRoom.setItemViewCacheSize(36);
        // 创建网格布局管理器
        ByGridLayoutManager manager = new ByGridLayoutManager(this, 4);
        mRvRoom.addItemDecoration(new RecycleViewDivider(this, 1, DensityUtil.dip2px(this, 4), ContextCompat.getColor(this, R.color.background_color)));
        mRvRoom.setLayoutManager(manager);
        roomListAdapter = new RoomAdapter(mRcType);
        mRvRoom.setAdapter(roomListAdapter);
        // Pull-up loading is manual and allowed even when one page does not fill the screen.
        // noMoreData is set later from the paging counts.
        mRefreshLayout.setEnableAutoLoadMore(false);
        mRefreshLayout.setEnableLoadMore(true);
        mRefreshLayout.setNoMoreData(false);
        mRefreshLayout.setEnableLoadMoreWhenContentNotFull(true);
        mRefreshLayout.setEnableFooterFollowWhenNoMoreData(true);
        mSearchView.clearFocus();
        EditText searchEditText = mSearchView.findViewById(androidx.appcompat.R.id.search_src_text);
        if (searchEditText != null)
        {
            searchEditText.setGravity(Gravity.CENTER);
            searchEditText.setTextSize(15.f);
            searchEditText.setHint("查询房间");
        }
        // The close button's default action is replaced: it empties the query without submitting
        // and collapses the field.
        View closeButton = mSearchView.findViewById(androidx.appcompat.R.id.search_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ByLog.d(TAG, "searchView closeBtn onClick");
                mSearchView.setQuery("", false);
                mSearchView.setIconified(true);
            }
        });
    }

    /**
     * Hands the package at mDownloadFileAPath to the permission library's install request. The
     * rationale continues at once, nothing extra runs here after a grant, and a denial shows a
     * toast.
     */
    private void installApp()
    {
        File apkFile = FileHelper.getFileByPath(mDownloadFileAPath);
        AndPermission.with(this).install()
                .file(apkFile)
                .rationale(new Rationale<File>()
                {
                    @Override
                    public void showRationale(Context context, File data, RequestExecutor executor)
                    {
                        ByLog.d(TAG, "showRationale install package");
                        executor.execute();// 如果用户继续：
                    }
                })
                .onGranted(new Action<File>()
                {
                    @Override
                    public void onAction(File data)
                    {
                    }
                })
                .onDenied(new Action<File>()
                {
                    @Override
                    public void onAction(File data)
                    {
                        MyToastUtils.showToast("安装权限被拒绝");
                    }
                })
                .start();
    }

    /**
     * Fetches the project's building, unit and floor tree. Replies go to updateNavData or
     * loadFloorNavFailed through the handler.
     */
    private void loadFloorNavData()
    {
        if (!ProgressUtil.isShow())
        {
            ProgressUtil.showProgressDialog(MainActivity.this, "加载中...");
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("project_id", project_id);

        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/house/floornav", gson.toJson(params)),
                new DisposeDataHandle(new DisposeDataListener()
                {
                    @Override
                    public void onFailure(Object reasonObj)
                    {
                        ByLog.d(TAG, "loadFloorNavData onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.LOAD_FLOOR_FAIL.ordinal();
                        baseHandler.sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object responseObj)
                    {
                        ByLog.d(TAG, "loadFloorNavData onSuccess");
                        Message msg = new Message();
                        msg.obj = responseObj;
                        msg.what = handler_key.LOAD_FLOOR_SUCESS.ordinal();
                        baseHandler.sendMessage(msg);
                    }
                }, FloorNav.class));
    }

    /**
     * Ends the floor flow after a failure. The retry hint shows only when the grid is empty. An
     * open refresh or load gesture is finished with no more data, so pull-ups stay off until
     * noMoreData is reset.
     */
    private void loadFloorNavFailed(Object reasonObj)
    {
        ByLog.d(TAG, "loadFloorNavFailed");
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("获取楼层导航失败", reasonObj);
        if (roomListAdapter.getItemCount() == 0)
        {
            mTvEmpty.setText("获取楼层导航失败,请下拉重试！");
            mLlEmptyTip.setVisibility(View.VISIBLE);
        }
        RefreshState refreshState = mRefreshLayout.getState();
        ByLog.d(TAG, "updateRoomInfo refreshState:" + refreshState);
        if (refreshState == RefreshState.Refreshing)
        {
            mRefreshLayout.finishRefreshWithNoMoreData();
        }
        else if (refreshState == RefreshState.Loading)
        {
            mRefreshLayout.finishLoadMoreWithNoMoreData();
        }
        mUserAction = user_action.MAX;
    }

    /**
     * 跳转到设备列表界面
     */
    private void navigateToDCommonDevicesActivity(CommonRoomListBean.DataBean.FloornavHouseListBean.HouseListBean houseBean)
    {
        // Marks the transfer so onResume refreshes this room on return, and stores the parsed id
        // both globally and as HouseId in preferences.
        BYSmartDeploy.gIsTransfored = true;
        BYSmartDeploy.gHouseId = Integer.parseInt(houseBean.getId());
        ByLog.e(TAG, "BYSmartDeploy.gHouseId:" + BYSmartDeploy.gHouseId);
        spf.edit().putInt("HouseId", BYSmartDeploy.gHouseId).apply();
        Intent intent = new Intent(MainActivity.this, DeviceModelListActivity.class);
        intent.putExtra("door_name", houseBean.getDoor_name());
        intent.putExtra("housetype_id", houseBean.getHouse_type_id());
        intent.putExtra("status", houseBean.getStatus());
        // abnormal_flag is passed as true for any value other than "0", including null.
        if (houseBean.getAbnormal_flag() != null && houseBean.getAbnormal_flag().equals("0"))
        {
            intent.putExtra("abnormal_flag", false);
        }
        else
        {
            intent.putExtra("abnormal_flag", true);
        }
        MainActivity.this.startActivity(intent);
    }

    /**
     * Starts BackgroundService with its clear action; the clearing itself happens in the service.
     */
    private void removeOldData()
    {
        // 通知后台服务清除旧数据
        Intent serviceIntent = new Intent(MainActivity.this, BackgroundService.class);
        serviceIntent.setAction("com.by.smart.appkit.service.action.clear");
        startService(serviceIntent);
    }

    /**
     * Replaces any pending LOAD_ROOMS and sends one at once. Setting the latest number to the next
     * sequence value first makes any reply already in flight stale. Example: request 3 is on the
     * network, the latest becomes 4, reply 3 is ignored, and the new getRooms takes number 4.
     */
    private void requestRoomsImmediately()
    {
        if (baseHandler.hasMessages(handler_key.LOAD_ROOMS.ordinal()))
        {
            baseHandler.removeMessages(handler_key.LOAD_ROOMS.ordinal());
        }
        mLatestRoomRequestSequence = mRoomRequestSequence + 1;
        baseHandler.sendEmptyMessage(handler_key.LOAD_ROOMS.ordinal());
    }

    /**
     * 重置楼单元层名称
     */
    private void resetQueryNames()
    {
        // Empty names mean the room request carries no floor filter. Indices of -1 make the floor
        // popup open with nothing selected and show a dash as its current choice.
        ByLog.d(TAG, "resetQueryNames");
        buildName = "";
        unitName = "";
        floorName = "";
        mBuildIndex = -1;
        mUnitIndex = -1;
        mFloorIndex = -1;
    }

    /**
     * Like requestRoomsImmediately, but delayed by the debounce. Typing "1", "10", "101" within
     * 400 ms of each other leaves one message, and getRooms reads the key when it runs, so only
     * "101" is sent.
     */
    private void scheduleRoomSearchRequest()
    {
        if (baseHandler.hasMessages(handler_key.LOAD_ROOMS.ordinal()))
        {
            baseHandler.removeMessages(handler_key.LOAD_ROOMS.ordinal());
        }
        mLatestRoomRequestSequence = mRoomRequestSequence + 1;
        baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_ROOMS.ordinal(), SEARCH_DEBOUNCE_DELAY_MS);
    }

    /**
     * 设置下载的参数
     */
    private void setDownLoadParam()
    {
        // Reuses a cached package whose MD5 matches the server's and installs it at once.
        // Otherwise it empties the cache directory, creates the target file and downloads into it.
        // The target is the cache path plus the name taken from the package URL.
        try
        {
            boolean isApkExist = false;
            String targetPath = FileHelper.getDownloadApkCachePath();
            String downloadFileAPath = mOtaInfo.getLast_version_info().getFile_path();
            String fileName = FileHelper.getNameFromUrl(downloadFileAPath);
            File targetFile = new File(targetPath, fileName);
            if (targetFile.exists() && targetFile.isFile())
            {
                String fileMD5 = FileHelper.getFileMD5ToString(targetFile.getAbsolutePath()).toLowerCase();
                if (fileMD5.equals(mOtaInfo.getLast_version_info().getMd5_data()))
                {
                    ByLog.d(TAG, "checkFile file already exist");
                    isApkExist = true;
                    mDownloadFileAPath = targetFile.getAbsolutePath();
                    installApp();
                }
            }
            if (!isApkExist)
            {
                ByLog.d(TAG, "checkFile file not exist, to download");
                // Files already in the cache directory are removed before the new download.
                FileHelper.deleteFilesInDirectory(targetPath);
                ByLog.d(TAG, "checkFile file Path:" + targetFile.getAbsolutePath());
                boolean createRes = FileHelper.createFileByDeleteOldFile(targetFile.getAbsolutePath());
                ByLog.d(TAG, "checkFile file create createRes:" + createRes);
                downloadApkFile(downloadFileAPath, targetFile.getAbsolutePath());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Opens the house-type picker with the current choice preselected by id, or with none (-1).
     * Picking saves the id under project_id + HouseType and reloads rooms. The reset button saves
     * 0 and clears the label and the choice. Dismissing ends the flow.
     */
    private void showHouseTypePopup()
    {
        ByLog.d(TAG, "showHouseTypePopup");
        // An empty list ends the flow with a toast instead of opening an empty picker.
        if (houseTypeList.isEmpty())
        {
            mUserAction = user_action.MAX;
            MyToastUtils.showCustomToast("户型列表为空，请检查配置", 3, 1);
            return;
        }
        int selectIndex = -1;
        if (mSelectedHouseTypeItem != null)
        {
            for (int i = 0; i < houseTypeList.size(); i++)
            {
                if (houseTypeList.get(i).getHouse_type_id() == mSelectedHouseTypeItem.getHouse_type_id())
                {
                    selectIndex = i;
                    break;
                }
            }
        }
        mHouseTypePopup = new SelectHouseTypePopup(this, houseTypeList, selectIndex);
        mHouseTypePopup.setOnDismissListener(new BasePopupWindow.OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                ByLog.d(TAG, "showHouseTypePopup onDismiss");
                mHouseTypePopup = null;
                mUserAction = user_action.MAX;
            }
        });
        mHouseTypePopup.setOnItemClickListener(new ByOnItemClickListener()
        {
            @Override
            public void onItemClick(View v, int position)
            {
                try
                {
                    ByLog.d(TAG, "showHouseTypePopup onItemClick position:" + position);
                    mSelectedHouseTypeItem = houseTypeList.get(position);
                    updateHouseTypeUI(mSelectedHouseTypeItem.getHousetype_name());
                    String houseIDKey = project_id + HOUSE_TYPE_FILTER_KEY;
                    // commit() writes at once, so a later startup finds this id in
                    // updateHouseTypeInfo.
                    spf.edit().putInt(houseIDKey, mSelectedHouseTypeItem.getHouse_type_id()).commit();
                    updateRoomListByHouseTypeChanged();
                }
                catch (Exception e)
                {
                    ByLog.d(TAG, "showHouseTypePopup onItemClick select Exception:" + e.getMessage());
                }
            }
        });
        mHouseTypePopup.setCloseClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    ByLog.d(TAG, "showHouseTypePopup reset onClick");
                    updateHouseTypeUI(null);
                    //清除SPF里面的户型配置
                    String houseIDKey = project_id + HOUSE_TYPE_FILTER_KEY;
                    // updateHouseTypeInfo reads a stored 0 as no filter.
                    spf.edit().putInt(houseIDKey, 0).commit();
                    updateRoomListByHouseTypeChanged();
                }
                catch (Exception e)
                {
                    ByLog.d(TAG, "showHouseTypePopup onItemClick clear Exception:" + e.getMessage());
                }
            }
        });
        mHouseTypePopup.showPopupWindow();
    }

    /**
     * Builds the non-cancelable download dialog and resets the cancel flag for this download.
     * Cancel dismisses the dialog, nulls the field so progress stops being drawn, and cancels the
     * download by its URL on a new thread.
     */
    private void showProgressDialog()
    {
        ByLog.d(TAG, "showProgressDialog");
        mIsDownloadCancel = false;
        mDownloadDialog = new AlertDialog.Builder(this).create();
        View upgradeView = getLayoutInflater().inflate(R.layout.download_dialog, null);
        mDownloadDialog.setView(upgradeView);
        mDownloadDialog.setCancelable(false);
        mProgressBar = upgradeView.findViewById(R.id.download_progress);
        Button downloadCancel = upgradeView.findViewById(R.id.download_cancel);
        downloadCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                synchronized (this)
                {
                    mDownloadDialog.dismiss();
                    mDownloadDialog = null;
                    mIsDownloadCancel = true;
                }
                //耗时放到子线程中
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mOtaInfo.getLast_version_info().getFile_path() != null)
                        {
                            DownloadManager.getInstance().cancel(mOtaInfo.getLast_version_info().getFile_path());
                        }
                    }
                }).start();
            }
        });

        mDownloadDialog.show();
    }

    /**
     * Opens the floor picker on the current buildList and indices. The picker's item and reset
     * callbacks only record the choice and set mIsBuildingUpdate. The reload happens once, in
     * onDismiss, after initQueryName has re-derived the indices from preferences.
     */
    private void showSelectBuildingPopup()
    {
        ByLog.d(TAG, "showSelectBuildingPopup");
        if (buildList.isEmpty())
        {
            ByLog.e(TAG, "showSelectBuildingPopup buildList is null or empty");
            MyToastUtils.showCustomToast("数据为空，请检查是否配置楼层单元", 3, 1);
            mUserAction = user_action.MAX;
            return;
        }
        mFloorPopup = new SelectFloorPopup(this, buildList, mBuildIndex, mUnitIndex, mFloorIndex);
        // Reset for each opening, so dismissing without a change reloads nothing.
        mIsBuildingUpdate = false;
        if (mBuildIndex >= 0)
        {
            // With a valid selection the popup shows the label currently on screen; otherwise it
            // shows a dash.
            mFloorPopup.updateSelectedInfo(build_unit_floor_name.getText().toString());
        }
        else
        {
            mFloorPopup.updateSelectedInfo("——");
        }
        mFloorPopup.setOnDismissListener(new BasePopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                mFloorPopup = null;
                mUserAction = user_action.MAX;
                ByLog.d(TAG, "setOnDismissListener mIsBuildingUpdate:" + mIsBuildingUpdate);
                if (mIsBuildingUpdate)
                {
                    // Re-reads the names just stored. After a reset, the stored empty strings make
                    // it clear the filter.
                    initQueryName();
                    // 重置页码
                    mCurrentPageIndex = 1;
                    commonRoomPageInfo = null;
                    qingRoomPageInfo = null;
                    baseHandler.sendEmptyMessage(handler_key.LOAD_ROOMS.ordinal());
                }
            }
        });

        mFloorPopup.setOnBtnClickListener(new ByOnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ByLog.d(TAG, "mFloorPopup onClick reset buildName:" + buildName + ",unitName:" + unitName + ",floorName:" + floorName);
                // A reset while no filter is in force is not a change.
                if (TextUtils.isEmpty(buildName) && TextUtils.isEmpty(unitName) && TextUtils.isEmpty(floorName))
                {
                    mIsBuildingUpdate = false;
                }
                else
                {
                    mIsBuildingUpdate = true;
                    String buildKey = project_id + "Build";
                    String unitKey = project_id + "Unit";
                    String floorKey = project_id + "Floor";
                    SharedPreferences.Editor editor = spf.edit();
                    // apply() updates the in-memory preferences at once, so initQueryName on
                    // dismiss already reads the empty names. The in-memory names stay set until
                    // then.
                    editor.putString(buildKey, "").putString(unitKey, "").putString(floorKey, "");
                    editor.apply(); // 异步提交，适用于UI线程
                    mBuildIndex = -1;
                    mUnitIndex = -1;
                    mFloorIndex = -1;
                }
            }
        });
        mFloorPopup.setItemListener(new SelectFloorPopup.FloorListener()
        {
            @Override
            public void onItemClick(int buildIndex, int unitIndex, int floorIndex)
            {
                ByLog.d(TAG, "setItemListener buildIndex:" + buildIndex + ",unitIndex:" + unitIndex + ",floorIndex:" + floorIndex);
                // Each index is checked against the current tree, so an out-of-range pick changes
                // nothing.
                if (buildList == null || buildIndex < 0 || buildIndex >= buildList.size())
                {
                    ByLog.e(TAG, "onItemClick: invalid buildIndex: " + buildIndex);
                    return;
                }
                FloorNav.DataBean.FloorNavBean floorNavBean = buildList.get(buildIndex);
                if (floorNavBean == null || floorNavBean.getUnit_list() == null || unitIndex < 0 || unitIndex >= floorNavBean.getUnit_list().size())
                {
                    ByLog.e(TAG, "onItemClick: invalid unitIndex: " + unitIndex);
                    return;
                }
                FloorNav.DataBean.FloorNavBean.UnitListBean unitListBean = floorNavBean.getUnit_list().get(unitIndex);
                if (unitListBean == null || unitListBean.getFloor_list() == null || floorIndex < 0 || floorIndex >= unitListBean.getFloor_list().size())
                {
                    ByLog.e(TAG, "onItemClick: invalid floorIndex: " + floorIndex);
                    return;
                }
                FloorNav.DataBean.FloorNavBean.UnitListBean.FloorListBean floorListBean
                        = unitListBean.getFloor_list().get(floorIndex);
                if (floorListBean == null)
                {
                    ByLog.e(TAG, "onItemClick: floor is null");
                    return;
                }
                String tempBuildName = floorNavBean.getBuild_name();
                String tempUnitName = unitListBean.getUnit_name();
                String tempFloorName = floorListBean.getFloor_name();
                // Picking the floor already selected, with no reset since, is not a change and
                // triggers no reload.
                if (mBuildIndex >= 0 && buildName.equals(tempBuildName) && unitName.equals(tempUnitName) && floorName.equals(tempFloorName))
                {
                    mIsBuildingUpdate = false;
                }
                else
                {
                    mIsBuildingUpdate = true;
                    buildName = tempBuildName;
                    unitName = tempUnitName;
                    floorName = tempFloorName;
                    String buildKey = project_id + "Build";
                    String unitKey = project_id + "Unit";
                    String floorKey = project_id + "Floor";
                    // Stored per project, so initQueryName on dismiss and later startups find the
                    // choice.
                    spf.edit().putString(buildKey, buildName).putString(unitKey, unitName).putString(floorKey, floorName).commit();
                    mBuildIndex = buildIndex;
                    mUnitIndex = unitIndex;
                    mFloorIndex = floorIndex;
                }
                ByLog.d(TAG, "mSelectAdapter onItemClick mIsBuildingUpdate:" + mIsBuildingUpdate);
                ByLog.d(TAG, "mSelectAdapter onItemClick buildName:" + buildName + ",unitName:" + unitName + ",floorName:" + floorName);
            }
        });
        mFloorPopup.showPopupWindow();
    }

    /**
     * Shows the forced-upgrade dialog. Touches outside and every key, including back, are
     * swallowed, so only the confirm button closes it, and that leads to checkPermission and the
     * download. The description is rendered as HTML, in compact mode on API 24 and up.
     */
    private void showUpgradeDialog()
    {
        ByLog.d(TAG, "showUpgradeDialog");
        AlertDialog upgradeDialog = new AlertDialog.Builder(this).create();
        View upgradeView = getLayoutInflater().inflate(R.layout.apk_upgrade_dialog, null);
        upgradeDialog.setView(upgradeView);
        upgradeDialog.setCanceledOnTouchOutside(false);
        upgradeDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent keyEvent)
            {
                return true;//拦截原系统的实现
            }
        });
        TextView tvTitle = upgradeView.findViewById(R.id.tv_title);
        TextView tvMsg = upgradeView.findViewById(R.id.tv_msg);
        TextView mDialogCommit = upgradeView.findViewById(R.id.version_dialog_commit);
        tvTitle.setText("升级到新版本V" + mOtaInfo.getLast_version_info().getVersion());
        String desc = mOtaInfo.getLast_version_info().getUpdate_desc();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            tvMsg.setText(Html.fromHtml(desc, Html.FROM_HTML_MODE_COMPACT));
        }
        else
        {
            tvMsg.setText(Html.fromHtml(desc));
        }
        mDialogCommit.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                upgradeDialog.dismiss();
                checkPermission();
            }
        });

        upgradeDialog.show();
    }

    /**
     * 更新查询列表的界面
     *
     * @param isEmpty 是否显示无房间视图
     */
    private void updateEmptyView(boolean isEmpty)
    {
        // Showing the no-rooms state also turns pull-up loading off, and hiding it turns loading
        // back on. updateFilterEmptyView below only toggles the message.
        ByLog.d(TAG, "updateEmptyView isEmpty:" + isEmpty);
        if (isEmpty)
        {
            mTvEmpty.setText("- 未创建房间，请前往IMS系统创建 -");
            mLlEmptyTip.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableLoadMore(false);
        }
        else
        {
            mLlEmptyTip.setVisibility(View.GONE);
            mRefreshLayout.setEnableLoadMore(true);
        }
    }

    /**
     * Shows the no-match text when a filtered reply is empty. Unlike updateEmptyView, it leaves
     * load-more as it is.
     */
    private void updateFilterEmptyView(boolean isEmpty)
    {
        if (isEmpty)
        {
            mTvEmpty.setText("未查询到房间");
            mLlEmptyTip.setVisibility(View.VISIBLE);
        }
        else
        {
            mLlEmptyTip.setVisibility(View.GONE);
        }
    }


    /**
     * Restores this project's saved house type if its id is still in houseTypeList. A missing key,
     * a saved 0 or an id no longer offered leaves no label, which updateHouseTypeUI turns into no
     * selection.
     */
    private void updateHouseTypeInfo()
    {
        String name = null;
        if (!houseTypeList.isEmpty())
        {
            String houseIDKey = project_id + HOUSE_TYPE_FILTER_KEY;
            if (spf.contains(houseIDKey))
            {
                int houseTypeID = spf.getInt(project_id + HOUSE_TYPE_FILTER_KEY, 0);
                if (houseTypeID != 0)
                {
                    for (GetHouseTypeListBean.DataBean.HousetypeListBean housetypeBean : houseTypeList)
                    {
                        if (housetypeBean.getHouse_type_id() == houseTypeID)
                        {
                            mSelectedHouseTypeItem = housetypeBean;
                            name = housetypeBean.getHousetype_name();
                            break;
                        }
                    }
                }
            }
        }
        updateHouseTypeUI(name);
    }

    /**
     * Keeps the label and mSelectedHouseTypeItem in step. An empty name also drops the selection,
     * so the next room request sends house_type_id 0.
     */
    private void updateHouseTypeUI(String name)
    {
        if(TextUtils.isEmpty(name))
        {
            mSelectedHouseTypeItem = null;
            mTvHouseType.setText("选择户型");
            mTvHouseType.setTextColor(ContextCompat.getColor(this, R.color.popup_hint));
        }
        else
        {
            mTvHouseType.setText(name);
            mTvHouseType.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
        }
    }

    /**
     * Applies floor navigation. On Qing it re-derives the saved filter, then either opens the
     * floor picker or loads rooms. On the common platform an empty tree shows the no-rooms view
     * and ends the flow. Otherwise startup continues to the house-type list, the picker flow opens
     * the popup, and any other action re-derives the filter and loads rooms. Exceptions only close
     * the dialog.
     */
    private void updateNavData(Object result)
    {
        ByLog.d(TAG, "updateNavData mUserAction:" + this.mUserAction);
        try
        {
            // The old list is emptied before the reply is read, so a reply without floors leaves
            // no stale buildings. A non-empty reply replaces the reference with the reply's own
            // list.
            buildList.clear();
            FloorNav floorNavList = (FloorNav) result;
            if (mRcType == 2) //轻联平台
            {
                if (floorNavList.getData() != null && !floorNavList.getData().getFloor_nav().isEmpty())
                {
                    buildList = floorNavList.getData().getFloor_nav();
                }
                initQueryName();
                if (mUserAction == user_action.CHOOSE_UNIT)
                {
                    ProgressUtil.dismissProgressDialog();
                    showSelectBuildingPopup();
                }
                else
                {
                    baseHandler.sendEmptyMessage(handler_key.LOAD_ROOMS.ordinal());
                }
            }
            else
            {
                if (floorNavList.getData() != null && !floorNavList.getData().getFloor_nav().isEmpty())
                {
                    buildList = floorNavList.getData().getFloor_nav();
                    updateEmptyView(false);
                    // At startup, initQueryName waits until the house types arrive;
                    // getHouseTypeListSuccess calls it before loading rooms.
                    if (mUserAction == user_action.INIT)
                    {
                        baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_TYPE_LIST.ordinal());
                    }
                    else if (mUserAction == user_action.CHOOSE_UNIT)
                    {
                        ProgressUtil.dismissProgressDialog();
                        showSelectBuildingPopup();
                    }
                    else
                    {
                        initQueryName();
                        baseHandler.sendEmptyMessage(handler_key.LOAD_ROOMS.ordinal());
                    }
                }
                else
                {
                    ProgressUtil.dismissProgressDialog();
                    // 没有数据显示为空
                    roomListAdapter.setCommonData(new ArrayList<>());
                    updateEmptyView(true);
                    // Only a pull-down is finished here; the flow then ends on the empty view.
                    RefreshState refreshState = mRefreshLayout.getState();
                    // 下拉刷新
                    if (refreshState == RefreshState.Refreshing)
                    {
                        mRefreshLayout.finishRefresh();
                    }
                    mUserAction = user_action.MAX;
                }
            }

        }
        catch (Exception e)
        {
            ByLog.e(TAG, "updateNavData Exception:" + e.getMessage());
            if (ProgressUtil.isShow())
            {
                ProgressUtil.dismissProgressDialog();
            }
        }
    }

    private void updateProgress(int progress)
    {
        if (mDownloadDialog != null && mProgressBar != null)
            mProgressBar.setProgress(progress);
    }

    /**
     * Sets the Qing edit button's visibility and, in either case, starts the house-type request
     * that continues the Qing startup.
     */
    private void updateQlEditButtonUI(boolean isShown)
    {
        ByLog.d(TAG, "updateQlEditButtonUI isShown:" + isShown);
        if (isShown)
        {
            mRlQingEditBg.setVisibility(View.VISIBLE);
        }
        else
        {
            mRlQingEditBg.setVisibility(View.GONE);
        }
        //获取户型列表
        baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_TYPE_LIST.ordinal());
    }

    /**
     * Applies a room page only if it belongs to the latest request. Page 1 clears both lists and
     * the adapter. The label shows the building, unit and floor of the first floor group in the
     * reply. The flow then ends, any open gesture is finished, and the loading dialog is closed or
     * kept while the BLE product map is fetched.
     */
    private void updateRoomInfo(Object result)
    {
        try
        {
            if (result instanceof RoomRequestResult)
            {
                RoomRequestResult requestResult = (RoomRequestResult) result;
                if (requestResult.requestSequence != mLatestRoomRequestSequence)
                {
                    ByLog.d(TAG, "updateRoomInfo ignore stale response requestSequence:" + requestResult.requestSequence
                            + ", latest:" + mLatestRoomRequestSequence);
                    return;
                }
                result = requestResult.responseObj;
            }
            if (mCurrentPageIndex == 1)
            {
                roomList.clear();
                qingRoomList.clear();
                roomListAdapter.clearData();
            }
            boolean isListEmpty = false;
            RefreshState refreshState = mRefreshLayout.getState();
            ByLog.d(TAG, "updateRoomInfo refreshState:" + refreshState);
            if (mRcType == 2) //轻联平台
            {
                QingRoomListBean roomInfoList = (QingRoomListBean) result;
                // Paging info is kept even when the reply has no rooms, so a later pull-up can
                // still compare counts.
                qingRoomPageInfo = roomInfoList.getData() != null ? roomInfoList.getData().getPage() : null;
                if (roomInfoList.getData() != null && !roomInfoList.getData().getFloornav_house_list().isEmpty())
                {
                    // Only the first floor group of the reply is read; its houses fill the grid.
                    QingRoomListBean.DataBean.FloornavHouseListBean houseListBean = roomInfoList.getData().getFloornav_house_list().get(0);
                    // 解析楼/单元/层名字（例：P2-01-03层），显示在界面上
                    if (houseListBean != null && !TextUtils.isEmpty(houseListBean.getFloor_name()))
                    {
                        String buildUnitFloorStr = String.format(getString(R.string.floor_unit_room_name), houseListBean.getBuild_name(), houseListBean.getUnit_name(), houseListBean.getFloor_name());
                        build_unit_floor_name.setText(buildUnitFloorStr);
                        build_unit_floor_name.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                    }
                    else
                    {
                        build_unit_floor_name.setText("选择楼单元层");
                        build_unit_floor_name.setTextColor(ContextCompat.getColor(this, R.color.popup_hint));
                    }
                    if (houseListBean != null && !houseListBean.getHouse_list().isEmpty() && qingRoomPageInfo != null)
                    {
                        // When one reply holds all rooms, the list is replaced by the reply's own
                        // list, and isListEmpty is set to mark that no further page exists.
                        // Example: with data_count 40 and 40 houses returned, this branch is
                        // taken. With 300 in total, 252 rooms are appended now and 48 on page 2.
                        if (houseListBean.getHouse_list().size() == qingRoomPageInfo.getData_count())
                        {
                            ByLog.d(TAG, "updateRoomInfo qingLian only one time");
                            qingRoomList = houseListBean.getHouse_list();
                            roomListAdapter.setQingData(houseListBean.getHouse_list());
                            isListEmpty = true;
                            mRefreshLayout.setNoMoreData(true);
                        }
                        else
                        {
                            ByLog.d(TAG, "updateRoomInfo qingLian more time");
                            qingRoomList.addAll(houseListBean.getHouse_list());
                            roomListAdapter.setQingData(qingRoomList);
                            mRefreshLayout.setNoMoreData(false);
                        }
                    }
                }
                if (mUserAction == user_action.INIT)
                {
                    // The version check is scheduled one second after the first room reply of a
                    // startup.
                    baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_APK_VERSION.ordinal(), 1000);
                    //户型列表和房间列表都为空，则显示无房间视图
                    if (qingRoomList.isEmpty() && houseTypeList.isEmpty())
                    {
                        // With neither rooms nor house types, the Qing project counts as empty,
                        // and the no-rooms view is shown instead of the no-match text.
                        ProgressUtil.dismissProgressDialog();
                        roomListAdapter.setQingData(new ArrayList<>());
                        mUserAction = user_action.MAX;
                        updateEmptyView(true);
                        return;
                    }
                }
                else if (mUserAction == user_action.REFRESH)
                {
                    //户型列表和房间列表都为空，则显示无房间视图
                    if (qingRoomList.isEmpty() && houseTypeList.isEmpty())
                    {
                        ProgressUtil.dismissProgressDialog();
                        mRefreshLayout.finishRefresh();
                        roomListAdapter.setQingData(new ArrayList<>());
                        updateEmptyView(true);
                        mUserAction = user_action.MAX;
                        return;
                    }
                }
                mUserAction = user_action.MAX;
                updateFilterEmptyView(qingRoomList.isEmpty());
            }
            else
            {
                CommonRoomListBean roomInfoList = (CommonRoomListBean) result;
                commonRoomPageInfo = roomInfoList.getData() != null ? roomInfoList.getData().getPage() : null;
                if (roomInfoList.getData() != null && !roomInfoList.getData().getFloornav_house_list().isEmpty())
                {
                    CommonRoomListBean.DataBean.FloornavHouseListBean houseListBean = roomInfoList.getData().getFloornav_house_list().get(0);
                    if (houseListBean != null && !TextUtils.isEmpty(houseListBean.getFloor_name()))
                    {
                        String buildUnitFloorStr = String.format(getString(R.string.floor_unit_room_name), houseListBean.getBuild_name(), houseListBean.getUnit_name(), houseListBean.getFloor_name());
                        build_unit_floor_name.setText(buildUnitFloorStr);
                        build_unit_floor_name.setTextColor(ContextCompat.getColor(this, R.color.sample_deploy));
                    }
                    else
                    {
                        build_unit_floor_name.setText("选择楼单元层");
                        build_unit_floor_name.setTextColor(ContextCompat.getColor(this, R.color.popup_hint));
                    }
                    if (houseListBean != null && houseListBean.getHouse_list() != null && !houseListBean.getHouse_list().isEmpty() && commonRoomPageInfo != null)
                    {
                        if (houseListBean.getHouse_list().size() == commonRoomPageInfo.getData_count())
                        {
                            ByLog.d(TAG, "updateRoomInfo common only one time");
                            roomList = houseListBean.getHouse_list();
                            roomListAdapter.setCommonData(houseListBean.getHouse_list());
                            isListEmpty = true;
                            mRefreshLayout.setNoMoreData(true);
                        }
                        else
                        {
                            ByLog.d(TAG, "updateRoomInfo common more time");
                            roomList.addAll(houseListBean.getHouse_list());
                            roomListAdapter.setCommonData(roomList);
                            mRefreshLayout.setNoMoreData(false);
                        }
                    }
                }
                // The common platform shows the no-match text for any empty result, whatever the
                // action.
                updateFilterEmptyView(roomList.isEmpty());
                if (mUserAction == user_action.INIT)
                {
                    baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_APK_VERSION.ordinal(), 1000);
                }
                mUserAction = user_action.MAX;
            }
            // isListEmpty decides whether the refresh or load is finished with no more data.
            if (refreshState == RefreshState.Refreshing)
            {
                if (isListEmpty)
                {
                    // 完成刷新并标记没有更多数据
                    mRefreshLayout.finishRefreshWithNoMoreData();
                }
                else
                {
                    // 仅完成刷新
                    mRefreshLayout.finishRefresh();
                }
            }
            else if (refreshState == RefreshState.Loading)
            {
                if (isListEmpty)
                {
                    // 标记没有更多数据
                    mRefreshLayout.finishLoadMoreWithNoMoreData();
                }
                else
                {
                    mRefreshLayout.finishLoadMore();
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached after a parse error, but not after a stale reply or the empty-project returns
        // above, which exit the method.
        if (BYSmartDeploy.gBleDeviceMap.isEmpty())
        {
            getDeviceListInfo();
        }
        else
        {
            ProgressUtil.dismissProgressDialog();
        }
    }

    /**
     * Used by both house-type picker actions. It restarts paging and schedules a load after 500
     * ms; a later search load would replace that pending message.
     */
    private void updateRoomListByHouseTypeChanged()
    {
        ByLog.d(TAG, "updateRoomListByHouseTypeChanged");
        commonRoomPageInfo = null;
        qingRoomPageInfo = null;
        mCurrentPageIndex = 1;
        baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_ROOMS.ordinal(), 500);
    }

    /**
     * On each touch-down while a view other than a SearchView holds focus, the search loses focus
     * and the keyboard is hidden. The event is then dispatched as usual, so taps still reach their
     * targets.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        View view = getCurrentFocus();
        //点击空白位置隐藏键盘
        if (view != null && !(view instanceof SearchView) && ev.getAction() == MotionEvent.ACTION_DOWN)
        {
            mSearchView.clearFocus();
            ByLog.d(TAG, "dispatchTouchEvent hide keyboard ev.getAction():" + ev.getAction());
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mChangeFloor.getWindowToken(), 0);
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * 10099 is the request code checkPermission uses for the all-files-access screen. On return,
     * the download continues only if access is now granted; a refusal is silent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data)
    {
        if (requestCode == 10099)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                //Android 是否在11.0以上
                if (Environment.isExternalStorageManager())
                {
                    setDownLoadParam();
                }
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * An expanded search field is collapsed first; otherwise back goes to the default handling.
     */
    @Override
    public void onBackPressed()
    {
        // 判断搜索框是否处于展开状态
        if (!mSearchView.isIconified())
        {
            // 恢复到图标状态
            mSearchView.onActionViewCollapsed();
        }
        else
        {
            // 正常的退出操作
            super.onBackPressed();
        }
    }

    /**
     * Binds views, then runs initData, initView and initEvent in that order. The platform's
     * loading chain starts 300 ms later: Qing from the menu permission, and the common platform
     * from the house-type list when there are no houses, otherwise from floor navigation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG, "onCreate");
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setActionBar(false, false, "");
        //初始化数据
        initData();
        // 初始化View
        initView();
        // 初始化事件
        initEvent();
        if (mRcType == 2) //轻联平台
        {
            baseHandler.sendEmptyMessageDelayed(handler_key.GET_MENU_PERMISSION.ordinal(), 300);
        }
        else
        {
            if (mHouseNum == 0)
            {
                baseHandler.sendEmptyMessageDelayed(handler_key.GET_HOUSE_TYPE_LIST.ordinal(), 300);
            }
            else
            {
                baseHandler.sendEmptyMessageDelayed(handler_key.LOAD_FLOOR_NAV.ordinal(), 300);
            }
        }
    }

    /**
     * Sets mIsEnd and clears the queue, so replies posted after this are dropped by the callback.
     * It then dismisses any popup or download dialog still showing.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        ByLog.d(TAG, "onDestroy");
        mIsEnd = true;
        if (baseHandler != null)
            baseHandler.removeCallbacksAndMessages(null);
        if (mFloorPopup != null)
        {
            if (mFloorPopup.isShowing())
            {
                mFloorPopup.dismiss();
            }
            mFloorPopup = null;
        }
        if (mHouseTypePopup != null)
        {
            if (mHouseTypePopup.isShowing())
            {
                mHouseTypePopup.dismiss();
            }
            mHouseTypePopup = null;
        }

        if (mDownloadDialog != null && mDownloadDialog.isShowing())
        {
            mDownloadDialog.dismiss();
        }
    }

    /**
     * Back must be pressed twice within two seconds to exit, which finishes every activity and
     * ends the process; the first press only shows a hint. Example: presses at 0 s and 1.5 s exit,
     * while presses at 0 s and 2.5 s only show the hint again. The menu key is consumed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if ((System.currentTimeMillis() - mExitTime) > 2 * 1000) // 判断两次键的时间间隔大于2s
            {
                MyToastUtils.showToast((String) getText(R.string.double_click));
                mExitTime = System.currentTimeMillis();
            }
            else
            {
                mIsEnd = true;
                finish();
                ByLog.d(TAG, "exit form MainActivity");
                AppManager.getAppManager().finishAllActivity();
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true; // 这里表示已经处理了菜单按键的按下事件
        }
        //默认的处理方式
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Restarts the screen for the project now stored in preferences. It refreshes the title and
     * settings, resets to INIT, clears all data and starts the same chain as onCreate without the
     * 300 ms delay. The common platform hides the Qing edit button, because only the Qing chain
     * sets its visibility.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        ByLog.d(TAG, "onNewIntent");
        BYSmartDeploy.gIsTransfored = false;
        String name = spf.getString("ProjectName", "未来居");
        if (mActionTitle != null)
        {
            mActionTitle.setText(name);
        }
        // 从缓存里面取出一些参数
        getSpfData();
        mUserAction = user_action.INIT;
        // 清空数据
        clearData();
        mCurrentPageIndex = 1;
        if (mRcType == 2) //轻联平台
        {
            baseHandler.sendEmptyMessage(handler_key.GET_MENU_PERMISSION.ordinal());
        }
        else
        {
            mRlQingEditBg.setVisibility(View.GONE);
            if (mHouseNum == 0)
            {
                baseHandler.sendEmptyMessage(handler_key.GET_HOUSE_TYPE_LIST.ordinal());
            }
            else
            {
                baseHandler.sendEmptyMessage(handler_key.LOAD_FLOOR_NAV.ordinal());
            }
        }
    }

    /**
     * Leaving the screen clears the search, fully only when going to the project list, and resets
     * the no-more-data state. It also drops every queued message, including a debounced search,
     * delayed startup steps and the delayed loading dialog.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        ByLog.d(TAG, "onPause");
        mSearchView.clearFocus();
        if (!TextUtils.isEmpty(mSearchFilterKey))
        {
            clearSearch();
        }
        mRefreshLayout.resetNoMoreData();
        baseHandler.removeCallbacksAndMessages(null);
    }

    /**
     * mIsToProjectView is cleared on every return. If a room was opened, only that room is
     * refreshed, and its reply updates the grid through the handler.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        ByLog.d(TAG, "onResume");
        mIsToProjectView = false;
        // 判断单个房间是否有点击，刷新该房间信息
        if (BYSmartDeploy.gIsTransfored)
        {
            BYSmartDeploy.gIsTransfored = false;
            if (mRcType == 2) //轻联平台
            {
                getOneQingHouseInfo();
            }
            else
            {
                getOneCommonHouseInfo();
            }
        }
    }

    /**
     * Failure reason tagged with the getRooms sequence number that produced it.
     */
    private static class RoomRequestFailure {
        final int requestSequence;
        final Object reasonObj;

        RoomRequestFailure(int requestSequence, Object reasonObj) {
            this.requestSequence = requestSequence;
            this.reasonObj = reasonObj;
        }
    }

    /**
     * Reply tagged the same way, so updateRoomInfo can drop it when a newer request exists.
     */
    private static class RoomRequestResult {
        final int requestSequence;
        final Object responseObj;

        RoomRequestResult(int requestSequence, Object responseObj) {
            this.requestSequence = requestSequence;
            this.responseObj = responseObj;
        }
    }

    /**
     * Which flow the current chain of handler messages serves. INIT is startup, REFRESH a
     * pull-down, the CHOOSE values a picker being fetched, and MAX idle. Picker clicks are refused
     * while their own value is set.
     */
    private enum user_action
    {
        INIT, CHOOSE_HOUSE_TYPE, CHOOSE_UNIT, REFRESH, MAX,
    }

    /**
     * Message keys whose ordinals are the what values. Every sender and the callback use ordinal()
     * so that the mapping holds.
     */
    private enum handler_key
    {
        LOAD_FLOOR_NAV, LOAD_ROOMS, LOAD_FLOOR_SUCESS, LOAD_FLOOR_FAIL,
        LOAD_ROOM_SUCCESS, LOAD_ROOM_FAIL,
        CHECK_APK_VERSION, CHECK_APK_VERSION_SUCCESS, CHECK_APK_VERSION_FAIL, DOWNLOAD_PROGRESS, DOWNLOAD_SUCCESS,
        GET_HOUSE_TYPE_LIST, GET_HOUSE_TYPE_LIST_SUCCESS, GET_HOUSE_TYPE_LIST_FAIL,
        GET_ONE_COMMON_HOUSE_INFO_SUCCESS, GET_ONE_QING_HOUSE_INFO_SUCCESS,
        GET_MENU_PERMISSION, GET_MENU_PERMISSION_SUCCESS, GET_MENU_PERMISSION_FAIL, MAX
    }
}
