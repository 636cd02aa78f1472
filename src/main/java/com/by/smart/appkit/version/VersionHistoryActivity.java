/*
 * Shows the installed app version, fetches the server's version list, and displays the latest
 * release and a history list, from which the user can download and install an upgrade APK or
 * download and preview a version's PDF function description. List results, download progress and
 * download completions are not handled in the network callbacks; they are posted to baseHandler,
 * and onHandleMessage dispatches them by handler_key ordinal. State is carried across these
 * asynchronous steps in fields: mLastVersionInfo and mHistoryVersionList from the list response,
 * mDownloadFileAPath from APK download to install, and mFunctionPosition from starting a PDF
 * download to opening it. A file already on disk is reused only when its lowercased MD5 equals the
 * value the server sent.
 */
package com.by.smart.appkit.version;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.blankj.utilcode.util.AppUtils;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.AppVersionListBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.DownloadManager;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.listerner.ProgressCallBack;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.APKVersionCodeUtils;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.FileHelper;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.google.gson.Gson;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class VersionHistoryActivity extends BYConfigModuleBaseActivity {
    private static final String TAG = "VersionHistoryActivity";

    @BindView(R.id.tv_app_current_version) TextView mTvAppVersion;
    @BindView(R.id.iv_app_icon) ImageView mIvAppIcon;
    @BindView(R.id.rl_new_version) LinearLayout mRlLatest;
    @BindView(R.id.rl_version_info) RecyclerView mRecyclerView;
    @BindView(R.id.tv_app_version) TextView mTvLatestVersion;
    @BindView(R.id.version_split_line) View mSplitLine;
    @BindView(R.id.tv_time_stamp) TextView mTvLatestTimeStamp;
    @BindView(R.id.tv_update_content) TextView mTvContent;
    @BindView(R.id.tv_func_action) TextView mTvPdf;
    @BindView(R.id.tv_latest_tip) TextView mTvLatestTip;
    @BindView(R.id.btn_update) Button mBtnUpdate;
    /**
     * When true, onHandleMessage drops every message before dispatch; nothing in this class sets
     * it, so it stays false unless changed elsewhere.
     */
    private boolean mIsStop = false;
    /**
     * Set by the download dialog's cancel button so that a success callback arriving after
     * cancellation does not post DOWNLOAD_SUCCESS; reset to false each time the upgrade dialog's
     * commit button is pressed.
     */
    private boolean mIsDownloadCancel = false;
    /**
     * Non-null only while the APK download dialog is showing; the cancel button nulls it, which
     * also makes updateProgress stop touching the progress bar.
     */
    private AlertDialog mDownloadDialog;
    private NumberProgressBar mProgressBar;
    private AppVersionAdapter mAdapter;
    /**
     * Stays null until a list response arrives with need_update equal to 1 and a non-null
     * latest-version entry; the update button, the PDF link with position -1, and every APK
     * download step dereference it.
     */
    private AppVersionListBean.DataBean.LastVersionInfoBean mLastVersionInfo;
    /**
     * Starts as an empty list so the adapter and clear() have a valid target before the first
     * response; replaced by the response's list when that list is non-empty.
     */
    private List<AppVersionListBean.DataBean.HistoryVersionInfoBean> mHistoryVersionList;
    /**
     * Target path of the APK; written by checkApkFile or downloadApkFile before download or
     * install, then read by downloadSuccess and installApp.
     */
    private String mDownloadFileAPath;
    // -1 selects the latest version, otherwise an index into mHistoryVersionList
    private int mFunctionPosition = -2;
    /**
     * The no-argument Handler constructor binds to the Looper of the creating thread; this field
     * is initialised while the activity is being constructed, so messages are handled on that
     * thread.
     */
    private VersionHistoryActivity.MyHandler baseHandler = new VersionHistoryActivity.MyHandler(this);

    // Holds the activity weakly so pending messages do not keep it alive
    private static class MyHandler extends Handler {
        private final WeakReference<VersionHistoryActivity> mActivity;

        private MyHandler(VersionHistoryActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already have been collected when a delayed or late message arrives;
            // in that case the message is simply dropped.
            final VersionHistoryActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * Each constant's ordinal is used as Message.what and turned back with values()[msg.what], so
     * senders and onHandleMessage must both use this enum; reordering it changes every code. For
     * example DOWNLOAD_SUCCESS is ordinal 4. DOWNLOAD_FUNCTION_FAIL and MAX have no case in the
     * switch and fall to default.
     */
    private enum handler_key {
        GET_VERSION_LIST,
        GET_VERSION_LIST_SUCCESS,
        GET_VERSION_LIST_FAIL,
        DOWNLOAD_PROGRESS,
        DOWNLOAD_SUCCESS,
        DOWNLOAD_FUNCTION_SUCCESS,
        DOWNLOAD_FUNCTION_FAIL,
        MAX
    }

    @Override
    public void onBackPrevious() {
        // Clearing all pending messages stops the delayed list fetch and any queued download
        // results from running after the user leaves the screen.
        baseHandler.removeCallbacksAndMessages(null);
        super.onBackPrevious();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_version_history);
        setActionBar(true, true, "版本更新");
        // Binding must come before initData, initView and initEvent, since all three use injected
        // views; initData must also come before initEvent because initEvent registers a listener
        // on mAdapter, which initData creates.
        ButterKnife.bind(this);
        initData();
        initView();
        initEvent();

        // The version list is fetched 300 ms after creation through the handler rather than
        // directly, so the request also honours mIsStop and is dropped if onBackPrevious clears
        // the queue first.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_VERSION_LIST.ordinal(), 300L);
    }

    private void onHandleMessage(Message msg) {
        // A what value outside the enum's range would throw ArrayIndexOutOfBoundsException here;
        // only ordinals of handler_key are ever sent in this class.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key + ", mIsStop:" + mIsStop);
        if (mIsStop) {
            return;
        }
        switch (key) {
            case GET_VERSION_LIST:
                getAppVersionList();
                break;
            case GET_VERSION_LIST_SUCCESS:
            {
                getAppVersionListSuccess(msg.obj);
            }
            break;
            case GET_VERSION_LIST_FAIL:
            {
                getAppVersionListFail(msg.obj);
            }
            break;
            case DOWNLOAD_PROGRESS:
            {
                updateProgress((int)msg.obj);
            }
            break;
            case DOWNLOAD_SUCCESS:
            {
                downloadSuccess();
            }
            break;
            case DOWNLOAD_FUNCTION_SUCCESS:
            {
                downloadFunctionFileSuccess((String)msg.obj);
            }
            break;
            default:
                break;
        }
    }

    private void getAppVersionList() {
        // The loading dialog is dismissed in both getAppVersionListSuccess and
        // getAppVersionListFail, so every response path closes it.
        ProgressUtil.showProgressDialog(this, "加载中");
        HashMap<String, String> params = new HashMap<>();
        params.put("file_tag", "bysmart_app_online");
        // The request body is the JSON of this map: a fixed file tag plus the installed version
        // name, which the server can compare against to set need_update.
        params.put("version", APKVersionCodeUtils.getVerName(this));
        String json = new Gson().toJson(params);
        // DisposeDataHandle is given AppVersionListBean.class; the object delivered to onSuccess
        // is later cast to that type in getAppVersionListSuccess.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/appupgrade/versionlist", json), new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object obj) {
                ByLog.d(TAG, "getAppVersionList onFailure");
                // Both callbacks only wrap the result in a Message, so the view updates happen in
                // onHandleMessage on the handler's thread.
                Message message = new Message();
                message.obj = obj;
                message.what = handler_key.GET_VERSION_LIST_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object obj) {
                ByLog.d(TAG, "getAppVersionList onSuccess");
                Message message = new Message();
                message.obj = obj;
                message.what = handler_key.GET_VERSION_LIST_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, AppVersionListBean.class));
    }

    private void getAppVersionListSuccess(Object obj) {
        ByLog.d(TAG, "getAppVersionListSuccess");
        AppVersionListBean bean;
        // Dismissed before the try block so the loading dialog closes even if parsing or view
        // updates throw.
        ProgressUtil.dismissProgressDialog();
        try {
            bean = (AppVersionListBean)obj;

            // need_update equal to 1 shows the new-version icon and the latest-version panel; any
            // other value only reveals the already-latest tip, leaving mLastVersionInfo null.
            if (bean.getData().getNeed_update() == 1) {
                mIvAppIcon.setImageResource(R.drawable.new_app_icn);
                mLastVersionInfo = bean.getData().getLast_version_info();
                if (mLastVersionInfo != null) {
                    updateLastVersionInfo();
                }
            }
            else {
                mTvLatestTip.setVisibility(View.VISIBLE);
            }
            if (null != bean.getData().getHistory_version_info() &&
                    bean.getData().getHistory_version_info().size() > 0) {
                mHistoryVersionList = bean.getData().getHistory_version_info();
            }
            else {
                // An empty or missing history clears the current list, which the adapter then
                // shows as empty.
                mHistoryVersionList.clear();
            }
            // The adapter receives the same list object this activity indexes into, so item
            // positions from the click listener match indices in mHistoryVersionList.
            mAdapter.setData(mHistoryVersionList);
        }
        catch (Exception e) {
            // Any failure, such as a null data section or a wrong object type, is only printed;
            // the screen keeps whatever it showed before.
            e.printStackTrace();
        }
    }

    private void getAppVersionListFail(Object obj) {
        ByLog.d(TAG, "getAppVersionListFail");
        ProgressUtil.dismissProgressDialog();
        // handleFailureEvent receives the raw failure object together with the user-facing
        // message.
        handleFailureEvent("获取APP版本信息列表失败", obj);
    }

    private void initData() {
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new AppVersionAdapter();
        mRecyclerView.setAdapter(mAdapter);
        mHistoryVersionList = new ArrayList<>();
    }

    private void initView() {
        ByLog.d(TAG, "initView");
        mTvAppVersion.setText(getString(R.string.current_app_version, AppUtils.getAppVersionName()));
    }

    private void initEvent() {

        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mBtnUpdate onClick");
                showUpgradeDialog();
            }
        });

        mTvPdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mTvPdf onClick");
                // Position -1 tells checkApkFunction to use the latest version's PDF instead of a
                // history entry.
                checkApkFunction(-1);
            }
        });

        mAdapter.setListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                ByLog.d(TAG, "onItemClick position:" + position);
                // The adapter position is passed unchanged and used as an index into
                // mHistoryVersionList.
                checkApkFunction(position);
            }
        });
    }

    private void updateLastVersionInfo() {
        ByLog.d(TAG, "updateLastVersionInfo");

        mRlLatest.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the separator's space in the layout.
        mSplitLine.setVisibility(View.INVISIBLE);
        mTvLatestVersion.setText(mLastVersionInfo.getVersion());
        mTvLatestTimeStamp.setText(mLastVersionInfo.getCreate_time());
        mTvContent.setText(mLastVersionInfo.getUpdate_desc());
        // The PDF link is shown only when the path is non-empty; INVISIBLE keeps its space
        // otherwise.
        if (mLastVersionInfo.getPdf_file_path() != null && !TextUtils.isEmpty(mLastVersionInfo.getPdf_file_path())) {
            mTvPdf.setVisibility(View.VISIBLE);
        }
        else {
            mTvPdf.setVisibility(View.INVISIBLE);
        }
        // force_update equal to 1 opens the upgrade dialog at once, without waiting for the update
        // button.
        if (mLastVersionInfo.getForce_update() == 1) {
            ByLog.d(TAG, "updateLastVersionInfo force to upgrade!!!");
            showUpgradeDialog();
        }
    }

    /**
     * Builds a custom upgrade dialog from mLastVersionInfo, so it must only be reached after a
     * response with need_update equal to 1; the commit button leads to checkApkFile.
     */
    private void showUpgradeDialog() {
        ByLog.d(TAG, "showUpgradeDialog");
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        View contentView = getLayoutInflater().inflate(R.layout.apk_upgrade_dialog, null);
        dialog.setView(contentView);
        // Only a forced upgrade blocks outside taps and keys; otherwise the dialog keeps the
        // default dismiss behaviour.
        if (mLastVersionInfo.getForce_update() == 1) {
            dialog.setCanceledOnTouchOutside(false);
            // Swallow all keys so a forced upgrade cannot be dismissed
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    return true;
                }
            });
        }
        TextView tvTitle = (TextView)contentView.findViewById(R.id.tv_title);
        TextView tvMsg = (TextView)contentView.findViewById(R.id.tv_msg);
        TextView commit = (TextView)contentView.findViewById(R.id.version_dialog_commit);

        tvTitle.setText("升级到新版本V" + mLastVersionInfo.getVersion());
        tvMsg.setText(mLastVersionInfo.getUpdate_desc());
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cleared here so a cancellation from an earlier download attempt does not
                // suppress the success of the new one.
                mIsDownloadCancel = false;
                dialog.dismiss();
                ByLog.d(TAG, "showUpgradeDialog onClick");
                checkApkFile();
            }
        });
        dialog.show();
    }

    /**
     * Installs a cached APK directly when its MD5 matches md5_data; otherwise empties the download
     * cache directory, recreates the target file, and starts a fresh download to it.
     */
    private void checkApkFile() {
        try {
            String name;
            boolean createOK = false;
            String path = FileHelper.getDownloadApkCachePath();

            name = FileHelper.getNameFromUrl(mLastVersionInfo.getFile_path());
            File file = new File(path, name);
            if (file.exists() && file.isFile()) {
                // The local hash is lowercased before comparison, so the server's md5_data must
                // also be lowercase hex to match; a mismatch falls through to a new download.
                String MD5 = FileHelper.getFileMD5ToString(file.getAbsolutePath()).toLowerCase();
                if (MD5.equals(mLastVersionInfo.getMd5_data())) {
                    createOK = true;
                    ByLog.d(TAG, "checkFile file already exist");
                    mDownloadFileAPath = file.getAbsolutePath();
                    installApp();
                }
            }
            if (!createOK) {
                ByLog.d(TAG, "checkFile file not exist, to download");
                // The whole cache directory is emptied, so only the APK being downloaded remains
                // there afterwards.
                FileHelper.deleteFilesInDirectory(path);
                ByLog.d(TAG, "checkFile file Path:" + file.getAbsolutePath());
                ByLog.d(TAG, "checkFile file create createRes:" +
                        FileHelper.createFileByDeleteOldFile(file.getAbsolutePath()));
                downloadApkFile(mLastVersionInfo.getFile_path(), file.getAbsolutePath());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the PDF URL and expected MD5 for position -1 (latest) or a history index, rejects
     * an empty URL or one not ending in .pdf with a toast, then opens a cached copy whose MD5
     * matches or downloads a new one.
     */
    private void checkApkFunction(int position) {
        // Stored before anything else so downloadFunctionFileSuccess can find the same entry when
        // the asynchronous download finishes.
        mFunctionPosition = position;
        try {
            String path = FileHelper.getApkFunctionPath();
            String fileUrl = null;
            String MD5 = null;
            if (position == -1) {
                fileUrl = mLastVersionInfo.getPdf_file_path();
                MD5 = mLastVersionInfo.getPdf_md5();
            }
            else {
                // The position comes from the adapter and is expected to be a valid index; an
                // out-of-range value throws and is caught below, so nothing is shown.
                fileUrl = mHistoryVersionList.get(position).getPdf_file_path();
                MD5 = mHistoryVersionList.get(position).getPdf_md5();
            }
            ByLog.d(TAG, "checkApkFunction fileUrl:" + fileUrl);
            if (fileUrl == null || TextUtils.isEmpty(fileUrl)) {
                MyToastUtils.showCustomToast("无功能说明文件，请检查是否上传过！", 3, 1);
                return;
            }
            // The check is case-sensitive, so a URL ending in .PDF is rejected.
            if (!fileUrl.endsWith(".pdf")) {
                MyToastUtils.showCustomToast("功能说明文件格式错误，请检查上传文件！", 3, 1);
                return;
            }
            boolean createOK = false;
            String name = FileHelper.getNameFromUrl(fileUrl);
            ByLog.d(TAG, "checkApkFunction fileName:" + name);
            File file = new File(path, name);
            if (file.exists() && file.isFile()) {
                String path_MD5 = FileHelper.getFileMD5ToString(file.getAbsolutePath()).toLowerCase();
                if (path_MD5.equals(MD5)) {
                    createOK = true;
                    ByLog.d(TAG, "checkApkFunction file already exist");
                }
            }
            // A cached file counts only when its lowercased MD5 equals pdf_md5; a missing file or
            // any mismatch goes to the download branch.
            if (createOK) {
                ByLog.d(TAG, "checkApkFunction file not exist, to download");
                previewApkFunction(file);
            }
            else {
                // Unlike the APK path, only this one file is deleted; other cached PDFs stay in
                // the function directory.
                FileHelper.delete(file.getAbsolutePath());
                ByLog.d(TAG, "checkApkFunction file Path:" + file.getAbsolutePath());
                ByLog.d(TAG, "checkApkFunction file create createRes:" +
                        FileHelper.createFileByDeleteOldFile(file.getAbsolutePath()));
                int file_size = 0;
                if (position == -1) {
                    file_size = mLastVersionInfo.getFile_size();
                }
                else {
                    file_size = mHistoryVersionList.get(position).getFile_size();
                }
                // This dialog is closed by downloadFunctionFileSuccess or by the download's
                // onError callback.
                ProgressUtil.showProgressDialog(this, "打开中");
                downloadFunctionFile(fileUrl, file.getAbsolutePath(), file_size);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void previewApkFunction(File file) {
        Intent intent = new Intent(this, PdfPreviewActivity.class);
        intent.putExtra("filePath", file.getAbsolutePath());
        startActivity(intent);
    }

    /**
     * mDownloadFileAPath is set before the download starts because it is passed as the destination
     * and later read by downloadSuccess and installApp.
     */
    private void downloadApkFile(String url, String filePath) {
        mDownloadFileAPath = filePath;
        DownloadManager.getInstance().downloadFile(url, new ProgressCallBack(){
            @Override
            public void onDownloadSuccess(String path) {
                ByLog.d(TAG, "onDownloadSuccess mIsDownloadCancel:" + mIsDownloadCancel);
                // After the user cancels, a success is logged but no message is posted, so nothing
                // is verified or installed.
                if (!mIsDownloadCancel) {
                    baseHandler.sendEmptyMessage(handler_key.DOWNLOAD_SUCCESS.ordinal());
                }
            }

            @Override
            public void onError(long id, Exception exception) {
                ByLog.d(TAG, "downloadApkFile errorId:" + id + ",onError Exception:" + exception.getMessage());
                // On error the progress dialog is closed, if still present, and the user is told
                // the download failed.
                if (mDownloadDialog != null) {
                    mDownloadDialog.dismiss();
                }
                MyToastUtils.showToast("下载升级文件失败！");
            }

            @Override
            public void onProgress(int progress) {
                // Each progress value is boxed into msg.obj as an Integer, which onHandleMessage
                // casts back to int.
                Message message = new Message();
                message.obj = progress;
                message.what = handler_key.DOWNLOAD_PROGRESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, mDownloadFileAPath, mLastVersionInfo.getFile_size());
        // The progress dialog is shown right after the download is requested, so mDownloadDialog
        // and mProgressBar exist before progress messages are handled.
        showProgressDialog();
    }

    private void showProgressDialog() {
        ByLog.d(TAG, "showProgressDialog");
        mDownloadDialog = new AlertDialog.Builder(this).create();
        View contentView = getLayoutInflater().inflate(R.layout.download_dialog, null);
        mDownloadDialog.setView(contentView);
        // The dialog cannot be dismissed by back or outside taps, so the cancel button is the only
        // way to close it before the download ends.
        mDownloadDialog.setCancelable(false);
        mProgressBar = (NumberProgressBar)contentView.findViewById(R.id.download_progress);
        Button cancel = contentView.findViewById(R.id.download_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDownloadDialog.dismiss();
                mDownloadDialog = null;
                // The flag is set before cancelling so that a success callback racing with the
                // cancel is not turned into an install.
                mIsDownloadCancel = true;
                if (mLastVersionInfo.getFile_path() != null) {
                    DownloadManager.getInstance().cancel(mLastVersionInfo.getFile_path());
                }

            }
        });
        mDownloadDialog.show();
    }

    /**
     * Progress messages after the dialog is gone, for example after cancel, are ignored.
     */
    private void updateProgress(int progress) {
        if (mDownloadDialog != null && mProgressBar != null) {
            mProgressBar.setProgress(progress);
        }
    }

    private void downloadSuccess() {
        if (mDownloadDialog != null) {
            mDownloadDialog.dismiss();
        }
        // The downloaded file is hashed and compared with the lowercased rule used in
        // checkApkFile; a mismatch stops with a toast and leaves the file on disk, where the next
        // checkApkFile call deletes it.
        String MD5 = FileHelper.getFileMD5ToString(mDownloadFileAPath).toLowerCase();
        ByLog.d(TAG, "downloadSuccess check fileMD5:" + MD5);
        ByLog.d(TAG, "downloadSuccess check file Path:" + mDownloadFileAPath);
        if (!MD5.equals(mLastVersionInfo.getMd5_data())) {
            MyToastUtils.showToast("下载完成，文件不完整！");
            return;
        }
        installApp();
    }

    /**
     * Hands the APK at mDownloadFileAPath to AndPermission's install request; a denial only shows
     * a toast and logs.
     */
    private void installApp() {
        File file = FileHelper.getFileByPath(mDownloadFileAPath);
        ByLog.d(TAG, "downloadSuccess check file length:" + file.length());
        AndPermission.with(this)
                .install()
                .file(file)
                .rationale(new Rationale<File>() {
                    @Override
                    public void showRationale(Context context, File file, RequestExecutor executor) {
                        ByLog.d(TAG, "showRationale to install apk");
                        // The rationale continues the request at once, so no explanation is shown
                        // before the install permission prompt.
                        executor.execute();
                    }
                })
                .onGranted(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                        ByLog.d(TAG, "onGranted install apk permission");
                    }
                })
                .onDenied(new Action<File>() {
                    @Override
                    public void onAction(File data) {
                        ByLog.d(TAG, "onDenied install apk permission");
                        MyToastUtils.showToast("APP升级权限被拒绝");
                    }
                }).start();
    }

    /**
     * Starts the PDF download to filePath; success is posted as DOWNLOAD_FUNCTION_SUCCESS, errors
     * close the opening dialog and show a toast, and progress is not reported.
     */
    private void downloadFunctionFile(String url, String filePath, int fileLength) {
        DownloadManager.getInstance().downloadFile(url, new ProgressCallBack(){
            @Override
            public void onDownloadSuccess(String md5) {
                ByLog.d(TAG, "onDownloadSuccess md5:" + md5);
                Message message = new Message();
                message.what = handler_key.DOWNLOAD_FUNCTION_SUCCESS.ordinal();
                // The string handed to onDownloadSuccess is placed in msg.obj and passed on as
                // downloadFunctionFileSuccess's parameter.
                message.obj = md5;
                baseHandler.sendMessage(message);
            }

            @Override
            public void onError(long id, Exception exception) {
                ByLog.d(TAG, "downloadFunctionFile errorId:" + id + ",onError Exception:" + exception.getMessage());
                ProgressUtil.dismissProgressDialog();
                MyToastUtils.showCustomToast("下载功能说明文件失败！", 3, 1);
            }

            @Override
            public void onProgress(int progress) {
            }
        }, filePath);
    }

    /**
     * Closes the opening dialog, then re-derives the PDF URL and MD5 from mFunctionPosition and
     * opens the preview if the MD5 is present and the URL passes the same checks as in
     * checkApkFunction.
     */
    private void downloadFunctionFileSuccess(String md5) {
        ByLog.d(TAG, "downloadFunctionFileSuccess");
        ProgressUtil.dismissProgressDialog();
        String path = FileHelper.getApkFunctionPath();
        String fileUrl = null;
        String MD5 = null;
        // mFunctionPosition is read when the download finishes, so if another item was tapped
        // meanwhile, the most recently chosen entry is the one opened.
        if (mFunctionPosition == -1) {
            fileUrl = mLastVersionInfo.getPdf_file_path();
            MD5 = mLastVersionInfo.getPdf_md5();
        }
        else {
            fileUrl = mHistoryVersionList.get(mFunctionPosition).getPdf_file_path();
            MD5 = mHistoryVersionList.get(mFunctionPosition).getPdf_md5();
        }
        if (MD5 == null || TextUtils.isEmpty(MD5)) {
            MyToastUtils.showCustomToast("md5异常，请检查上传功能说明文件！", 3, 1);
            return;
        }
        ByLog.d(TAG, "downloadFunctionFileSuccess fileUrl:" + fileUrl);
        if (fileUrl == null || TextUtils.isEmpty(fileUrl)) {
            MyToastUtils.showCustomToast("无功能说明文件，请检查是否上传过！", 3, 1);
            return;
        }
        if (!fileUrl.endsWith(".pdf")) {
            MyToastUtils.showCustomToast("功能说明文件格式错误，请检查上传文件！", 3, 1);
            return;
        }
        String name = FileHelper.getNameFromUrl(fileUrl);
        ByLog.d(TAG, "downloadFunctionFileSuccess fileName:" + name);
        // The path is rebuilt from the function directory and the URL's file name, giving the same
        // file checkApkFunction downloaded to.
        File file = new File(path, name);

        ByLog.d(TAG, "checkApkFunction file not exist, to download");
        // PdfPreviewActivity receives the absolute path in the filePath extra.
        previewApkFunction(file);
    }
}
