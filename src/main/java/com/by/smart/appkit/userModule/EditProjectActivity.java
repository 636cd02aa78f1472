/*
 * Lets the user edit an existing project (name, address, phone, mode, bloc and brand, province,
 * city and district, service provider and authorized users) and posts the changes to the server.
 * Every network call reports back by posting a handler_key message to MyHandler, and
 * onHandleMessage sends each one to the matching request, success or failure method, so loading
 * and selection run as chains of messages. Loading the project starts three chains: province then
 * city then district, bloc then brand, and the provider list. The first two chains restore the
 * saved choices on their labels. The selector popups edit mEditProjectInfo in place. Saving sends
 * that copy, reloads the project, stores it in preferences and opens MainActivity.
 */
package com.by.smart.appkit.userModule;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.Interface.ByOnClickListener;
import com.by.smart.appkit.Interface.ByOnEditClickListener;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.MainActivity;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.BlocListBean;
import com.by.smart.appkit.bean.BrandListBean;
import com.by.smart.appkit.bean.CityInfoBean;
import com.by.smart.appkit.bean.ClientListBean;
import com.by.smart.appkit.bean.DistrictListBean;
import com.by.smart.appkit.bean.OneProjectInfoBean;
import com.by.smart.appkit.bean.ProjectAuthListBean;
import com.by.smart.appkit.bean.ProvinceListBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.exception.OkHttpException;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.okhttp.response.HttpStrResult;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.by.smart.appkit.widget.CommonSelectOnePopup;
import com.by.smart.appkit.widget.CommonUpSelectOnePopup;
import com.by.smart.appkit.widget.SearchCommonSelectOnePopup;
import com.by.smart.appkit.widget.WrapContentLinearLayoutManager;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Several members used here are not declared in this class: spf, setActionBar, onBackPrevious,
 * alertTwoButtonPopup and handleFailureEvent come from BYConfigModuleBaseActivity or its
 * ancestors.
 */
public class EditProjectActivity extends BYConfigModuleBaseActivity {
    private final static String TAG = "EditProjectActivity";
    /**
     * Set by onBackPrevious. Once it is true, onHandleMessage drops every message, so network
     * results that arrive after the user backs out change nothing on screen.
     */
    private boolean mIsStop = false;
    /**
     * Built in a field initializer, so the default Handler constructor binds it to the looper of
     * the thread that creates the activity. Every network callback posts here, and results are
     * applied on that thread.
     */
    private MyHandler baseHandler = new MyHandler(this);
    /**
     * Local copy of the project being edited; it is null until the first load succeeds. The
     * selector popups write their choices into it and updateProjectInfo reads most request fields
     * from it, so it holds the pending edits rather than the server's state.
     */
    private OneProjectInfoBean.DataBean.ProjectBean mEditProjectInfo;
    @BindView(R.id.tv_province_name)
    TextView mTvChooseProvince;
    @BindView(R.id.tv_city_name)
    TextView mTvChooseCity;
    @BindView(R.id.tv_area_name)
    TextView mTvChooseArea;
    @BindView(R.id.tv_province_hint)
    TextView mTvProvinceHint;
    @BindView(R.id.tv_city_hint)
    TextView mTvCityHint;
    @BindView(R.id.tv_area_hint)
    TextView mTvAreaHint;
    @BindView(R.id.et_project_name)
    EditText mEtProjectName;
    @BindView(R.id.tv_brand_default_hit)
    TextView mTvBrandHint;
    @BindView(R.id.et_project_address)
    EditText mEtProjectAdd;
    @BindView(R.id.tv_common_mode)
    TextView mTvCommonMode;
    @BindView(R.id.tv_qing_mode)
    TextView mTvQingMode;
    @BindView(R.id.rv_add_project_list)
    RecyclerView mRvAddProject;
    @BindView(R.id.btn_save_config)
    Button mBtnSave;
    @BindView(R.id.rl_create_item)
    RelativeLayout mRlCreateItem;
    private EditProjectAuthAdapter mEditProjectAuthAdapter;
    @BindView(R.id.tv_choose_group)
    TextView mTvChooseGroup;
    @BindView(R.id.tv_choose_brand)
    TextView mTvChooseBrand;
    @BindView(R.id.tv_group_default_hit)
    TextView mTvGroupHint;
    @BindView(R.id.et_project_tel)
    EditText mEtProjectTel;
    @BindView(R.id.et_project_intr)
    EditText mEtProjectIntro;
    @BindView(R.id.tv_service_name)
    TextView mTvChooseClient;

    /**
     * Stays -1 until a mode label is tapped, which sets 1 or 2. Loading the project does not set
     * it, so save is refused until the user taps a mode in this screen. It is sent as rc_type.
     */
    private int mProjectMode = -1;
    /**
     * Read from the ProjectId extra; it is 0 when the extra is missing.
     */
    private int project_id; //项目id
    private List<ProvinceListBean.DataBean> mProvinceList;
    private List<CityInfoBean.DataBean> mCityList;
    private List<DistrictListBean.DataBean> mDistrctList;
    /**
     * Project name from the launching Intent. It is used only as the action bar title; the name
     * field is filled later from the server response.
     */
    private String mOriginalProjectName;
    /**
     * Becomes true after a successful update. The next project-info success then stores the
     * project in preferences and opens MainActivity instead of refilling the form.
     */
    private boolean mIsSaved = false;
    private List<BlocListBean.DataBean> mBlocList;
    private List<BrandListBean.DataBean> mBrandList;
    /**
     * True during the initial load, when province, city and district results only mark the saved
     * choice. The province popup sets it to false; after that, results open the next popup and
     * empty lists raise a toast.
     */
    private boolean mIsInitArea = true;
    /**
     * Plays the same role for the bloc and brand chain. It is cleared when the user picks a bloc
     * in the popup.
     */
    private boolean mIsInitBloc = true;
    private List<ClientListBean.DataBean> mClientList;

    @Override
    public void onBackPrevious() {
        // Message handling stops before the base class leaves the screen, so callbacks still in
        // flight are ignored.
        mIsStop = true;
        super.onBackPrevious();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_project);
        ButterKnife.bind(this);
        // initData must run before initEvent, because it creates the adapter that initEvent
        // attaches an item listener to. It must also run before setActionBar, which shows the name
        // that initData reads from the Intent.
        initData();

        setActionBar(true, true, mOriginalProjectName);
        initView();
        initEvent();

        // The first load is posted 300 ms later through the handler, so getProjectInfo runs from
        // onHandleMessage after onCreate has returned.
        baseHandler.sendEmptyMessageDelayed(handler_key.GET_PROJECT_INFO.ordinal(), 300);
    }

    private void initView() {

    }

    private void initEvent() {
        // The two mode labels act as a pair of radio buttons: each stores its mode number (1 here,
        // 2 below) and swaps the selected and default backgrounds between the two labels.
        mTvCommonMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProjectMode(EditProjectActivity.this, 1);
                mTvCommonMode.setBackgroundResource(R.drawable.qing_edit_action_selected);
                mTvQingMode.setBackgroundResource(R.drawable.qing_edit_action_default);
            }
        });

        mTvQingMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setProjectMode(EditProjectActivity.this, 2);
                mTvCommonMode.setBackgroundResource(R.drawable.qing_edit_action_default);
                mTvQingMode.setBackgroundResource(R.drawable.qing_edit_action_selected);

            }
        });
        mTvChooseGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the bloc list has not loaded yet (null), a fetch is sent instead of a popup.
                // getBlocInfoSuccess does not open the popup, so the user has to tap again once
                // the list arrives.
                if (getBlocList(EditProjectActivity.this) == null) {
                    getBaseHandler(EditProjectActivity.this).sendEmptyMessage(handler_key.GET_BLOC_INFO.ordinal());
                    return;
                }

                showBlocSelector(EditProjectActivity.this);
            }
        });
        mTvChooseBrand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBrandSelector(EditProjectActivity.this);
            }
        });

        mTvChooseProvince.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showProvinceSelector(EditProjectActivity.this);
            }
        });

        mTvChooseCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCitySelector(EditProjectActivity.this);
            }
        });

        mTvChooseArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDistrictSelector(EditProjectActivity.this);
            }
        });

        mRlCreateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Authorized users are searched per provider, so a row can only be added after a
                // provider is chosen. A label that still shows its search placeholder means no
                // provider has been picked.
                if (mTvChooseClient.getText().equals("请搜索")) {
                    MyToastUtils.showCustomToast("请先选择服务商", 3, 1);
                    return;
                }

                // Appends an empty row, then opens the search popup for the last row, which is the
                // new one. The Runnable goes through postDelayed, so Handler runs it directly
                // without calling onHandleMessage, and mIsStop does not stop it.
                getEditProjectAuthAdapter(EditProjectActivity.this).addItem();
                getBaseHandler(EditProjectActivity.this).postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        showAuthSelectorAt(EditProjectActivity.this, getEditProjectAuthAdapter(EditProjectActivity.this).getItemCount() - 1);
                    }
                }, 300);
            }
        });
        mTvChooseClient.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showClientSelector(EditProjectActivity.this);
            }
        });

        // Tapping an existing row reopens the search popup for that row, so its user can be
        // replaced.
        mEditProjectAuthAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                showAuthSelectorAt(EditProjectActivity.this, position);
            }
        });

        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure, each with its own
                // toast: mode, name, bloc, brand, province, city, district, address, provider.
                // Each label check tests whether the TextView still shows its placeholder text.
                if (getProjectMode(EditProjectActivity.this) == -1) {
                    MyToastUtils.showCustomToast("请选择客控方案", 3, 1);
                    return;
                }
                if (TextUtils.isEmpty(mEtProjectName.getText())) {
                    MyToastUtils.showCustomToast("请输入项目名称", 3, 1);
                    return;
                }
                if (mTvChooseGroup.getText().equals("请选择")) {
                    MyToastUtils.showCustomToast("请选择集团", 3, 1);
                    return;
                }
                if (mTvChooseBrand.getText().equals("请选择")) {
                    MyToastUtils.showCustomToast("请选择品牌", 3, 1);
                    return;
                }
                if (mTvChooseProvince.getText().equals("请选择")) {
                    MyToastUtils.showCustomToast("请选择省份", 3, 1);
                    return;
                }
                if (mTvChooseCity.getText().equals("请选择")) {
                    MyToastUtils.showCustomToast("请选择城市", 3, 1);
                    return;
                }
                if (mTvChooseArea.getText().equals("请选择")) {
                    MyToastUtils.showCustomToast("请选择区县", 3, 1);
                    return;
                }
                // A blank or whitespace-only address is rejected; updateProjectInfo sends the same
                // trimmed text.
                if (mEtProjectAdd.getText() == null || TextUtils.isEmpty(mEtProjectAdd.getText().toString().trim())) {
                    MyToastUtils.showCustomToast("请输入项目地址", 3, 1);
                    return;
                }

                if (mTvChooseClient.getText().equals("请搜索")) {
                    MyToastUtils.showCustomToast("请选择服务商", 3, 1);
                    return;
                }


                // The update is started through the handler, so it passes the same mIsStop check
                // as every other step.
                getBaseHandler(EditProjectActivity.this).sendEmptyMessage(handler_key.UPDATE_PROJECT_INFO.ordinal());

            }
        });
    }

    private void initData() {
        project_id = getIntent().getIntExtra("ProjectId", 0);
        mOriginalProjectName = getIntent().getStringExtra("ProjectName");
        mRvAddProject.setHasFixedSize(false);
        mRvAddProject.setLayoutManager(new WrapContentLinearLayoutManager(this));
        mEditProjectAuthAdapter = new EditProjectAuthAdapter(this);
        mRvAddProject.setAdapter(mEditProjectAuthAdapter);
    }


    private void getProjectInfo() {
        ByLog.d(TAG, "getProjectInfo");
        // The progress dialog is skipped on the reload after saving, and also when one is already
        // showing, so retries from the error popup do not open a second dialog.
        if (!mIsSaved && !ProgressUtil.isShow()) {
            ProgressUtil.showProgressDialog(this, "加载中");
        }

        Map<String, Object> params = new HashMap<>();
        // Only the project id is sent; a missing Intent extra sends 0.
        params.put("project_id", project_id);
        // Both callbacks only wrap the result or failure reason in a Message. The success object
        // is later cast to OneProjectInfoBean, the class given to DisposeDataHandle.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/querybyid", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getProjectInfo onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_PROJECT_INFO_FAIL.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getProjectInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_PROJECT_INFO_SUCCESS.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }
                }, OneProjectInfoBean.class));


    }

    private void getProjectInfoSuccess(Object obj) {

        // The dialog is dismissed before any branch, so it closes in the empty-data, saved and
        // first-load cases alike.
        if (ProgressUtil.isShow()) {
            ProgressUtil.dismissProgressDialog();
        }
        OneProjectInfoBean projectInfoBean = (OneProjectInfoBean) obj;
        // A missing body or data block is treated as a failure. The popup's listener re-sends
        // GET_PROJECT_INFO to retry.
        if (projectInfoBean == null || projectInfoBean.getData() == null) {
            alertTwoButtonPopup(this, "获取项目详情失败", "服务数据为空，请检查项目数据, 是否重试？", "确定", "取消", new ByOnClickListener() {
                @Override
                public void onClick(View v) {
                    getBaseHandler(EditProjectActivity.this).sendEmptyMessage(handler_key.GET_PROJECT_INFO.ordinal());
                }
            });
            return;
        }

        // Post-save path: the reloaded project confirms the update. The project id, name, rc_type
        // and house_num are then written to preferences before MainActivity starts and this screen
        // finishes. The name comes from the local copy; rc_type and house_num come from the fresh
        // server response.
        if (mIsSaved) {
            ByLog.d(TAG, "save successfully, intent to Main");
            spf.edit().putInt("ProjectId", project_id).commit();
            spf.edit().putString("ProjectName", mEditProjectInfo.getProject_name()).commit();
            spf.edit().putInt("RcType", projectInfoBean.getData().getProject().getRc_type()).commit();

            spf.edit().putInt("house_num", projectInfoBean.getData().getProject().getHouse_num()).commit();
            startActivity(new Intent(this, MainActivity.class));
            finish();
            return;
        }

        // First-load path: the server's project becomes the editable copy, and the text fields and
        // hint labels are filled from it. The selector labels stay on their placeholders until the
        // lookup chains started below find a matching id.
        mEditProjectInfo = projectInfoBean.getData().getProject();
        mTvProvinceHint.setText(mEditProjectInfo.getProvince());
        mTvCityHint.setText(mEditProjectInfo.getCity());
        mTvAreaHint.setText(mEditProjectInfo.getCounty());
        mEtProjectName.setText(mEditProjectInfo.getProject_name());
        mTvGroupHint.setText(mEditProjectInfo.getBloc_name());
        mTvBrandHint.setText(mEditProjectInfo.getBrand_name());
        mEtProjectAdd.setText(mEditProjectInfo.getAddress());
        mEtProjectTel.setText(mEditProjectInfo.getProject_tel());
        // The province, bloc and provider lists load independently. Each result touches only its
        // own list and labels, so their arrival order does not matter.
        baseHandler.sendEmptyMessage(handler_key.GET_PROVINCE_INFO.ordinal());
        baseHandler.sendEmptyMessage(handler_key.GET_BLOC_INFO.ordinal());
        baseHandler.sendEmptyMessage(handler_key.GET_CLIENT_INFO.ordinal());
    }

    private void getProjectInfoFailed(Object obj) {
        ProgressUtil.dismissProgressDialog();
        String errorMsg = "获取项目详情失败";
        // Uses the server's result_message first, then the client exception's message. Any other
        // reason object keeps the generic text.
        if (obj instanceof HttpStrResult) {
            errorMsg = ((HttpStrResult) obj).getResult_message();
        } else if (obj instanceof OkHttpException) {
            errorMsg = ((OkHttpException) obj).getMsg();
        }
        alertTwoButtonPopup(this, "获取项目详情失败", errorMsg + ", 是否重试？", "确定", "取消", new ByOnClickListener() {
            @Override
            public void onClick(View v) {
                getBaseHandler(EditProjectActivity.this).sendEmptyMessage(handler_key.GET_PROJECT_INFO.ordinal());
            }
        });
    }


    /**
     * Holds the activity weakly, so a pending delayed message does not keep a finished activity
     * reachable. Messages that arrive after the activity is collected are ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<EditProjectActivity> mActivity;

        public MyHandler(EditProjectActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditProjectActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    public void onHandleMessage(Message msg) {
        // msg.what must be a handler_key ordinal; every sender here uses ordinal(), and
        // values()[...] throws for a number outside the enum's range. This lookup runs before the
        // mIsStop check.
        handler_key type = handler_key.values()[msg.what];
        if (mIsStop) {
            return;
        }
        // Each request code starts a network call, and its SUCCESS and FAIL codes apply the
        // outcome. This keeps every UI change inside this one dispatch.
        switch (type) {
            case GET_PROJECT_INFO:
                getProjectInfo();
                break;
            case GET_PROJECT_INFO_SUCCESS:
                getProjectInfoSuccess(msg.obj);
                break;
            case GET_PROJECT_INFO_FAIL:
                getProjectInfoFailed(msg.obj);
                break;
            case GET_PROVINCE_INFO:
                getProvinceInfo();
                break;
            case GET_PROVINCE_INFO_SUCCESS:
                getProvinceInfoSuccess(msg.obj);
                break;
            case GET_PROVINCE_INFO_FAIL:
                getProvinceInfoFail(msg.obj);
                break;
            case GET_CITY_INFO:
                getCityInfo();
                break;
            case GET_CITY_INFO_SUCCESS:
                getCityInfoSuccess(msg.obj);
                break;
            case GET_CITY_INFO_FAIL:
                getCityInfoFail(msg.obj);
                break;
            case GET_DISTRICT_INFO:
                getDistrictInfo();
                break;
            case GET_DISTRICT_INFO_SUCCESS:
                getDistrictInfoSuccess(msg.obj);
                break;
            case GET_DISTRICT_INFO_FAIL:
                getDistrictInfoFail(msg.obj);
                break;
            case GET_BLOC_INFO:
                getBlocInfo();
                break;
            case GET_BLOC_INFO_SUCCESS:
                getBlocInfoSuccess(msg.obj);
                break;
            case GET_BLOC_INFO_FAIL:
                getBlocInfoFail(msg.obj);
                break;
            case GET_BRAND_INFO:
                getBrandInfo();
                break;
            case GET_BRAND_INFO_SUCCESS:
                getBrandInfoSuccess(msg.obj);
                break;
            case GET_BRAND_INFO_FAIL:
                getBrandInfoFail(msg.obj);
                break;
            case GET_CLIENT_INFO:
                getClientInfo();
                break;
            case GET_CLIENT_INFO_SUCCESS:
                getClientInfoSuccess(msg.obj);
                break;
            case GET_CLIENT_INFO_FAIL:
                getClientInfoFail(msg.obj);
                break;
            case UPDATE_PROJECT_INFO:
                updateProjectInfo();
                break;
            case UPDATE_PROJECT_INFO_SUCCESS:
                updateProjectInfoSuccess(msg.obj);
                break;
            case UPDATE_PROJECT_INFO_FAIL:
                updateProjectInfoFail(msg.obj);
                break;

        }

    }

    // Static helpers used by the listener classes to reach the activity's state.
    static MyHandler getBaseHandler(EditProjectActivity activity) {
        return activity.baseHandler;
    }

    static List<BlocListBean.DataBean> getBlocList(EditProjectActivity activity) {
        return activity.mBlocList;
    }

    static List<BrandListBean.DataBean> getBrandList(EditProjectActivity activity) {
        return activity.mBrandList;
    }

    static List<CityInfoBean.DataBean> getCityList(EditProjectActivity activity) {
        return activity.mCityList;
    }

    static List<ClientListBean.DataBean> getClientList(EditProjectActivity activity) {
        return activity.mClientList;
    }

    static List<DistrictListBean.DataBean> getDistrictList(EditProjectActivity activity) {
        return activity.mDistrctList;
    }

    static EditProjectAuthAdapter getEditProjectAuthAdapter(EditProjectActivity activity) {
        return activity.mEditProjectAuthAdapter;
    }

    static OneProjectInfoBean.DataBean.ProjectBean getEditProjectInfo(EditProjectActivity activity) {
        return activity.mEditProjectInfo;
    }

    static int getProjectMode(EditProjectActivity activity) {
        return activity.mProjectMode;
    }

    static List<ProvinceListBean.DataBean> getProvinceList(EditProjectActivity activity) {
        return activity.mProvinceList;
    }

    /**
     * Within this class, only the province popup and the bloc popup call these setters, each with
     * false.
     */
    static void setIsInitArea(EditProjectActivity activity, boolean mIsInitArea) {
        activity.mIsInitArea = mIsInitArea;
    }

    static void setIsInitBloc(EditProjectActivity activity, boolean mIsInitBloc) {
        activity.mIsInitBloc = mIsInitBloc;
    }

    static void setProjectMode(EditProjectActivity activity, int mProjectMode) {
        activity.mProjectMode = mProjectMode;
    }

    /**
     * Both reset helpers put the label back on its placeholder and zero the matching id in
     * mEditProjectInfo. They are used by the popups' close buttons and, for districts, by a new
     * city choice.
     */
    static void resetCity(EditProjectActivity activity) {
        activity.setDefaultCity();
    }

    static void resetDistrict(EditProjectActivity activity) {
        activity.setDefaultDistrict();
    }

    static void showAuthSelectorAt(EditProjectActivity activity, int position) {
        activity.showSelectAuthPop(position);
    }

    static void showBlocSelector(EditProjectActivity activity) {
        activity.showSelectBlocPop();
    }

    static void showBrandSelector(EditProjectActivity activity) {
        activity.showSelectBrandPop();
    }

    static void showCitySelector(EditProjectActivity activity) {
        activity.showSelectCityPop();
    }

    static void showClientSelector(EditProjectActivity activity) {
        activity.showSelectClientPop();
    }

    static void showDistrictSelector(EditProjectActivity activity) {
        activity.showSelectDistrictPop();
    }

    static void showProvinceSelector(EditProjectActivity activity) {
        activity.showSelectProvincePop();
    }

    private void getProvinceInfoFail(Object reasonObj) {
        handleFailureEvent("获取省份失败", reasonObj);
    }

    private void getDistrictInfo() {
        ByLog.d(TAG, "getDistrictInfo");
        Map<String, Object> params = new HashMap<>();
        // Asks for the districts of the city currently in mEditProjectInfo, so a city id must be
        // set first. getCityInfoSuccess and the city popup send this request only after storing
        // one.
        params.put("city_id", mEditProjectInfo.getCity_id());
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/district/list", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getDistrictInfo onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_DISTRICT_INFO_FAIL.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getDistrictInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_DISTRICT_INFO_SUCCESS.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }
                }, DistrictListBean.class));

    }

    private void getDistrictInfoFail(Object reasonObj) {
        handleFailureEvent("获取区县失败", reasonObj);
    }

    private void getDistrictInfoSuccess(Object obj) {
        ByLog.d(TAG, "getDistrictInfoSuccess");
        try {
            DistrictListBean districtListBean = (DistrictListBean) obj;
            // An empty result leaves any previous district list in place. The toast appears only
            // after the user has started choosing the area, not during the initial load.
            if (districtListBean == null || districtListBean.getData() == null || districtListBean.getData().size() <= 0) {
                if (!mIsInitArea) {
                    MyToastUtils.showCustomToast("获取区县信息为空", 3, 1);
                }
                return;
            }
            mDistrctList = districtListBean.getData();

            // During the initial load the list only restores the saved district: the label is set
            // when an entry's id equals district_id, and keeps its placeholder otherwise.
            if (mIsInitArea) {
                // After a city pick while mIsInitArea is still true, resetDistrict has already
                // zeroed district_id, so this returns without opening the district popup.
                if (mEditProjectInfo.getDistrict_id() == 0) {

                    return;
                }

                for (DistrictListBean.DataBean dataBean : mDistrctList) {
                    if (dataBean.getDistrict_id() == mEditProjectInfo.getDistrict_id()) {
                        mTvChooseArea.setText(mEditProjectInfo.getCounty());
                        mTvChooseArea.setTextColor(Color.parseColor("#1F2020"));
                        break;
                    }
                }

                return;
            }

            // Once the user is choosing the area, a fresh district list opens the district popup
            // directly.
            showSelectDistrictPop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getCityInfo() {
        ByLog.d(TAG, "getCityInfo");
        Map<String, Object> params = new HashMap<>();
        // Uses the province id currently in mEditProjectInfo: the saved id on first load, or the
        // one just chosen in the province popup.
        params.put("province_id", mEditProjectInfo.getProvince_id());
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/city/list", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getCityInfo onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_CITY_INFO_FAIL.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getCityInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_CITY_INFO_SUCCESS.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }
                }, CityInfoBean.class));
    }

    private void getCityInfoFail(Object reasonObj) {
        handleFailureEvent("获取城市失败", reasonObj);
    }

    private void getCityInfoSuccess(Object obj) {
        ByLog.d(TAG, "getCityInfoSuccess");
        try {
            CityInfoBean cityInfoBean = (CityInfoBean) obj;
            if (cityInfoBean == null || cityInfoBean.getData() == null || cityInfoBean.getData().size() <= 0) {
                if (!mIsInitArea) {
                    MyToastUtils.showCustomToast("获取城市信息为空", 3, 1);
                }
                return;
            }
            mCityList = cityInfoBean.getData();

            // On the initial load, districts are requested only when the saved city id appears in
            // the returned list. With no match, the city and district labels keep their
            // placeholders.
            if (mIsInitArea) {
                if (mEditProjectInfo.getCity_id() == 0) {
                    return;
                }
                for (CityInfoBean.DataBean dataBean : mCityList) {
                    if (dataBean.getCity_id() == mEditProjectInfo.getCity_id()) {
                        mTvChooseCity.setText(mEditProjectInfo.getCity());
                        mTvChooseCity.setTextColor(Color.parseColor("#1F2020"));
                        baseHandler.sendEmptyMessage(handler_key.GET_DISTRICT_INFO.ordinal());
                        break;
                    }
                }

                return;
            }

            // Reached after a province pick, so choosing a province leads straight into choosing
            // its city.
            showSelectCityPop();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void getProvinceInfo() {
        // Unlike the other requests, this one passes no params to createPostRequest; the province
        // list takes no filter.
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/province/list"),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getProvinceInfo onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_PROVINCE_INFO_FAIL.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getProvinceInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_PROVINCE_INFO_SUCCESS.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }
                }, ProvinceListBean.class));

    }

    private void getProvinceInfoSuccess(Object obj) {
        try {
            ProvinceListBean provinceInfoBean = (ProvinceListBean) obj;
            if (provinceInfoBean == null || provinceInfoBean.getData() == null || provinceInfoBean.getData().size() <= 0) {
                if (!mIsInitArea) {
                    MyToastUtils.showCustomToast("获取省份信息为空", 3, 1);
                }
                return;
            }
            mProvinceList = provinceInfoBean.getData();
            // Unlike the city and district handlers, this one does not check mIsInitArea. A saved
            // province id of 0 ends the chain here, so no city or district list is fetched.
            if (mEditProjectInfo.getProvince_id() == 0) {
                return;
            }

            for (ProvinceListBean.DataBean dataBean : mProvinceList) {
                if (dataBean.getProvince_id() == mEditProjectInfo.getProvince_id()) {
                    mTvChooseProvince.setText(mEditProjectInfo.getProvince());
                    mTvChooseProvince.setTextColor(Color.parseColor("#1F2020"));
                    break;
                }
            }
            // Cities are requested even when no entry matched the saved province id; the province
            // label then keeps its placeholder.
            baseHandler.sendEmptyMessage(handler_key.GET_CITY_INFO.ordinal());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the label and the stored city name and id. Until a city is picked again,
     * showSelectDistrictPop refuses to open, because it checks city_id.
     */
    private void setDefaultCity() {
        mTvChooseCity.setText("请选择");
        mEditProjectInfo.setCity("");
        mEditProjectInfo.setCity_id(0);
        mTvChooseCity.setTextColor(Color.parseColor("#D0D0D0"));
    }

    private void setDefaultDistrict() {
        mTvChooseArea.setText("请选择");
        mEditProjectInfo.setCounty("");
        mEditProjectInfo.setDistrict_id(0);
        mTvChooseArea.setTextColor(Color.parseColor("#D0D0D0"));
    }

    private void showSelectProvincePop() {
        ByLog.d(TAG, "showSelectProvincePop");
        // An empty province list triggers a refetch and asks the user to try again. The fetch
        // result does not open the popup by itself.
        if (mProvinceList == null || mProvinceList.isEmpty()) {
            MyToastUtils.showCustomToast("省份为空,请稍后再试！", 2, 1);
            baseHandler.sendEmptyMessage(handler_key.GET_PROVINCE_INFO.ordinal());
            return;
        }

        CommonSelectOnePopup popup = new CommonSelectOnePopup(this, "请选择省份");
        List<String> provinceList = new ArrayList<>();
        // defaultIndex preselects the saved province by name. It ends at the last matching entry,
        // or stays -1 when nothing matches.
        int defaultIndex = -1;
        for (int i = 0; i < mProvinceList.size(); i++) {
            provinceList.add(mProvinceList.get(i).getProvince_name());
            if (mProvinceList.get(i).getProvince_name().equals(mEditProjectInfo.getProvince())) {
                defaultIndex = i;
            }
        }

        popup.setData(provinceList, defaultIndex);
        popup.setOutSideDismiss(false);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popup.dismiss();
                mTvChooseProvince.setText(getProvinceList(EditProjectActivity.this).get(position).getProvince_name());
                getEditProjectInfo(EditProjectActivity.this).setProvince(getProvinceList(EditProjectActivity.this).get(position).getProvince_name());
                getEditProjectInfo(EditProjectActivity.this).setProvince_id(getProvinceList(EditProjectActivity.this).get(position).getProvince_id());
                mTvChooseProvince.setTextColor(Color.parseColor("#1F2020"));
                // Marks the area as user-driven, so the city result that follows opens the city
                // popup instead of only restoring a saved city.
                setIsInitArea(EditProjectActivity.this, false);
                getBaseHandler(EditProjectActivity.this).sendEmptyMessage(handler_key.GET_CITY_INFO.ordinal());

            }
        });

        popup.showPopupWindow();

    }

    private void showSelectCityPop() {
        ByLog.d(TAG, "showSelectCityPop");
        if (mCityList == null || mCityList.isEmpty()) {
            MyToastUtils.showCustomToast("城市为空,请检查！", 2, 1);
            return;
        }

        CommonSelectOnePopup popup = new CommonSelectOnePopup(this, "请选择城市");
        List<String> sourceTypeList = new ArrayList<>();
        int defaultIndex = -1;
        for (int i = 0; i < mCityList.size(); i++) {
            sourceTypeList.add(mCityList.get(i).getCity_name());
            if (mCityList.get(i).getCity_name().equals(mEditProjectInfo.getCity())) {
                defaultIndex = i;
            }
        }

        popup.setData(sourceTypeList, defaultIndex);
        popup.setOutSideDismiss(false);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popup.dismiss();
                // The position is rechecked against the current list, which a refetch may have
                // replaced while the popup was open.
                if (position < 0 || getCityList(EditProjectActivity.this) == null || position >= getCityList(EditProjectActivity.this).size()) {
                    return;
                }
                mTvChooseCity.setText(getCityList(EditProjectActivity.this).get(position).getCity_name());
                getEditProjectInfo(EditProjectActivity.this).setCity(getCityList(EditProjectActivity.this).get(position).getCity_name());
                getEditProjectInfo(EditProjectActivity.this).setCity_id(getCityList(EditProjectActivity.this).get(position).getCity_id());
                mTvChooseCity.setTextColor(Color.parseColor("#1F2020"));
                // A new city makes the chosen district invalid, so the district is reset before
                // its list is fetched.
                resetDistrict(EditProjectActivity.this);
                baseHandler.sendEmptyMessage(handler_key.GET_DISTRICT_INFO.ordinal());

            }
        });

        // Closing the popup without choosing clears both city and district, and save stays blocked
        // until both are chosen again.
        popup.setCloseClickListener(new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                resetCity(EditProjectActivity.this);
                resetDistrict(EditProjectActivity.this);
            }
        });

        popup.showPopupWindow();

    }

    private void showSelectDistrictPop() {
        ByLog.d(TAG, "showSelectDistrictPop");
        // Districts depend on the city, so the popup is refused while city_id is 0, which is the
        // state setDefaultCity leaves behind.
        if (mEditProjectInfo.getCity_id() == 0) {
            MyToastUtils.showCustomToast("请先选择城市！", 3, 1);
            return;
        }
        if (mDistrctList == null || mDistrctList.isEmpty()) {
            MyToastUtils.showCustomToast("区县为空,请检查！", 2, 1);
            return;
        }


        CommonSelectOnePopup popup = new CommonSelectOnePopup(this, "请选择区县");
        List<String> sourceTypeList = new ArrayList<>();
        int defaultIndex = -1;
        for (int i = 0; i < mDistrctList.size(); i++) {
            sourceTypeList.add(mDistrctList.get(i).getDistrict_name());
            if (mDistrctList.get(i).getDistrict_name().equals(mEditProjectInfo.getCounty())) {
                defaultIndex = i;
            }
        }

        popup.setData(sourceTypeList, defaultIndex);
        popup.setOutSideDismiss(false);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popup.dismiss();
                if (position < 0 || getDistrictList(EditProjectActivity.this) == null || position >= getDistrictList(EditProjectActivity.this).size()) {
                    return;
                }
                mTvChooseArea.setText(getDistrictList(EditProjectActivity.this).get(position).getDistrict_name());
                getEditProjectInfo(EditProjectActivity.this).setCounty(getDistrictList(EditProjectActivity.this).get(position).getDistrict_name());
                getEditProjectInfo(EditProjectActivity.this).setDistrict_id(getDistrictList(EditProjectActivity.this).get(position).getDistrict_id());
                mTvChooseArea.setTextColor(Color.parseColor("#1F2020"));

            }
        });

        popup.setCloseClickListener(new ByOnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing without choosing clears only the district; the city choice stays.
                resetDistrict(EditProjectActivity.this);
            }
        });

        popup.showPopupWindow();

    }

    /**
     * The address comes from the EditText, the name and phone from theirs into the local copy;
     * every other value comes from the local copy as changed by the selectors. rc_type is the
     * mode-button choice.
     */
    private void updateProjectInfo() {
        ByLog.d(TAG, "updateProjectInfo");
        // Name and phone are trimmed and stored in the local copy first. The post-save path reads
        // the name back from there when it writes preferences.
        mEditProjectInfo.setProject_name(mEtProjectName.getText().toString().trim());
        mEditProjectInfo.setProject_tel(mEtProjectTel.getText().toString().trim());

        Map<String, Object> params = new HashMap<>();
        params.put("address", mEtProjectAdd.getText().toString().trim());
        params.put("bloc_name", mEditProjectInfo.getBloc_name());
        params.put("id", project_id);
        params.put("project_desc", mEditProjectInfo.getProject_desc());
        params.put("project_name", mEditProjectInfo.getProject_name());
        params.put("project_tel", mEditProjectInfo.getProject_tel());
        params.put("rc_type", mProjectMode);

        params.put("client_id", mEditProjectInfo.getClient_id());

        params.put("bloc_id", mEditProjectInfo.getBloc_id());
        params.put("brand_id", mEditProjectInfo.getBrand_id());

        // Only rows with a real name count as chosen users; their ids form auth_to_users, and the
        // key is left out when no row qualifies. For example, rows named with id 5, blank, and
        // named with id 9 send [5, 9].
        List<ProjectAuthListBean.DataBean.UserListBean> authList = mEditProjectAuthAdapter.getData();
        if (authList != null && authList.size() > 0) {
            List<Integer> authLists = new ArrayList<>();
            for (ProjectAuthListBean.DataBean.UserListBean u : authList) {
                if (u.getReal_name() == null || TextUtils.isEmpty(u.getReal_name())) {
                    continue;
                }
                authLists.add(u.getId());
            }
            if (authLists.size() > 0) {
                params.put("auth_to_users", authLists);
            }
        }

        params.put("province_id", mEditProjectInfo.getProvince_id());
        params.put("city_id", mEditProjectInfo.getCity_id());
        params.put("district_id", mEditProjectInfo.getDistrict_id());
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/updatebyid", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "updateProjectInfo onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.UPDATE_PROJECT_INFO_FAIL.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "updateProjectInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.UPDATE_PROJECT_INFO_SUCCESS.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }
                }, HttpStrResult.class));


    }

    private void updateProjectInfoSuccess(Object obj) {
        // The update response is not examined. The reload that follows, with mIsSaved set,
        // confirms the project and leads to MainActivity.
        mIsSaved = true;
        baseHandler.sendEmptyMessage(handler_key.GET_PROJECT_INFO.ordinal());
    }

    private void updateProjectInfoFail(Object reasonObj) {
        handleFailureEvent("更新项目失败", reasonObj);
    }

    private void showSelectAuthPop(int position) {


        // position must be a valid adapter row. Both callers pass either a tapped row or the last
        // row, which was just added.
        ProjectAuthListBean.DataBean.UserListBean selectedUser = getEditProjectAuthAdapter(this).getData().get(position);
        String defaultContent = selectedUser.getReal_name();

        // The search popup starts from the row's current name and searches users for the provider
        // currently stored in the local copy.
        SearchCommonSelectOnePopup popup = new SearchCommonSelectOnePopup(this, defaultContent, mEditProjectInfo.getClient_id());
        popup.setOnItemClickListener(new ByOnEditClickListener() {
            @Override
            public void onItemClick(String content, int index) {
                popup.dismiss();
                // The adapter row at the same position receives the chosen name and index from the
                // search popup.
                getEditProjectAuthAdapter(EditProjectActivity.this).updateData(position, content, index);

            }
        });

        popup.showPopupWindow();
    }


    /**
     * The ordinals double as Message.what codes, with each request followed by its SUCCESS and
     * FAIL codes. Senders and onHandleMessage both go through ordinal() within the process, so
     * changing the order only renumbers the messages.
     */
    private enum handler_key {
        GET_PROJECT_INFO,   //获取项目详情
        GET_PROJECT_INFO_SUCCESS,   //获取项目详情成功
        GET_PROJECT_INFO_FAIL,  //获取项目详情失败
        GET_PROVINCE_INFO, //获取省份
        GET_PROVINCE_INFO_SUCCESS, //获取省份成功
        GET_PROVINCE_INFO_FAIL, //获取省份失败
        GET_CITY_INFO, //获取城市
        GET_CITY_INFO_SUCCESS, //获取城市成功
        GET_CITY_INFO_FAIL, //获取城市失败
        GET_DISTRICT_INFO, //获取区县
        GET_DISTRICT_INFO_SUCCESS, //获取区县成功
        GET_DISTRICT_INFO_FAIL, //获取区县失败
        GET_BLOC_INFO, //获取集团
        GET_BLOC_INFO_SUCCESS, //获取集团成功
        GET_BLOC_INFO_FAIL, //获取集团失败
        GET_BRAND_INFO, //获取品牌
        GET_BRAND_INFO_SUCCESS, //获取品牌成功
        GET_BRAND_INFO_FAIL, //获取品牌失败
        GET_CLIENT_INFO, //获取服务商
        GET_CLIENT_INFO_SUCCESS, //获取服务商成功
        GET_CLIENT_INFO_FAIL, //获取服务商失败
        UPDATE_PROJECT_INFO, //更新项目
        UPDATE_PROJECT_INFO_SUCCESS, //更新项目成功
        UPDATE_PROJECT_INFO_FAIL, //更新项目失败


        MAX
    }

    private void showSelectBlocPop() {
        ByLog.d(TAG, "showSelectBlocPop");
        // An empty bloc list triggers a refetch, but the result only fills the list, so the user
        // has to tap again.
        if (mBlocList == null || mBlocList.isEmpty()) {
            MyToastUtils.showCustomToast("集团为空,请检查！", 2, 1);
            baseHandler.sendEmptyMessage(handler_key.GET_BLOC_INFO.ordinal());
            return;
        }

        CommonSelectOnePopup popup = new CommonSelectOnePopup(this, "选择集团");
        List<String> blocList = new ArrayList<>();
        int defaultIndex = -1;
        for (int i = 0; i < mBlocList.size(); i++) {
            blocList.add(mBlocList.get(i).getBloc_name());
            // Preselects the saved bloc by name; the last matching entry wins, and -1 means
            // nothing matched.
            if (mBlocList.get(i).getBloc_name().equals(mEditProjectInfo.getBloc_name())) {
                defaultIndex = i;
            }
        }

        popup.setData(blocList, defaultIndex);
        popup.setOutSideDismiss(false);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popup.dismiss();
                mTvChooseGroup.setText(getBlocList(EditProjectActivity.this).get(position).getBloc_name());
                getEditProjectInfo(EditProjectActivity.this).setBloc_name(getBlocList(EditProjectActivity.this).get(position).getBloc_name());
                getEditProjectInfo(EditProjectActivity.this).setBloc_id(getBlocList(EditProjectActivity.this).get(position).getBloc_id());
                mTvChooseGroup.setTextColor(Color.parseColor("#1F2020"));
                // Picking a bloc ends the initial-load mode for brands. The brand result that
                // follows then opens the brand popup, or selects the brand directly when the bloc
                // has exactly one.
                setIsInitBloc(EditProjectActivity.this, false);
                baseHandler.sendEmptyMessage(handler_key.GET_BRAND_INFO.ordinal());
            }
        });

        popup.showPopupWindow();
    }

    private void showSelectBrandPop() {
        ByLog.d(TAG, "showSelectBrandPop");
        // No refetch happens here, because the brand list follows the bloc choice. When a bloc
        // returns no brands, getBrandInfoSuccess has already reset the brand.
        if (mBrandList == null || mBrandList.size() == 0) {
            MyToastUtils.showCustomToast("品牌为空,请检查集团关联的品牌数据入录！", 2, 1);
            return;
        }

        CommonSelectOnePopup popup = new CommonSelectOnePopup(this, "选择品牌");
        List<String> blocList = new ArrayList<>();
        int defaultIndex = -1;
        for (int i = 0; i < mBrandList.size(); i++) {
            blocList.add(mBrandList.get(i).getBrand_name());
            if (mBrandList.get(i).getBrand_name().equals(mEditProjectInfo.getBrand_name())) {
                defaultIndex = i;
            }
        }

        popup.setData(blocList, defaultIndex);
        popup.setOutSideDismiss(false);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popup.dismiss();
                mTvChooseBrand.setText(getBrandList(EditProjectActivity.this).get(position).getBrand_name());
                getEditProjectInfo(EditProjectActivity.this).setBrand_name(getBrandList(EditProjectActivity.this).get(position).getBrand_name());
                getEditProjectInfo(EditProjectActivity.this).setBrand_id(getBrandList(EditProjectActivity.this).get(position).getBrand_id());
                mTvChooseBrand.setTextColor(Color.parseColor("#1F2020"));
            }
        });

        popup.showPopupWindow();
    }

    /**
     * Used when the current bloc returns no brands, so a brand id picked under an earlier bloc is
     * not kept in the local copy.
     */
    private void setDefaultBrand() {
        mTvChooseBrand.setText("请选择");
        mEditProjectInfo.setBrand_name("");
        mEditProjectInfo.setBrand_id(0);
        mTvChooseBrand.setTextColor(Color.parseColor("#D0D0D0"));
    }

    private void getBlocInfo() {
        ByLog.d(TAG, "getBlocInfo");
        Map<String, Object> params = new HashMap<>();
        // Requests the bloc list with an empty bloc_name filter.
        params.put("bloc_name", "");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/bloc/list", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getBlocInfo onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_BLOC_INFO_FAIL.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getBlocInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_BLOC_INFO_SUCCESS.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }
                }, BlocListBean.class));
    }

    private void getBlocInfoFail(Object reasonObj) {
        handleFailureEvent("获取集团失败", reasonObj);
    }

    private void getBlocInfoSuccess(Object obj) {
        try {

            BlocListBean blocListBean = (BlocListBean) obj;
            if (blocListBean == null || blocListBean.getData() == null || blocListBean.getData().size() <= 0) {
                if (!mIsInitBloc) {
                    MyToastUtils.showCustomToast("获取集团信息为空", 3, 1);
                }
                return;
            }
            mBlocList = blocListBean.getData();
            // With no saved bloc the chain stops here, so brands are fetched only after the user
            // picks a bloc.
            if (mEditProjectInfo.getBloc_id() == 0) {

                return;
            }
            for (BlocListBean.DataBean dataBean : mBlocList) {
                if (dataBean.getBloc_id() == mEditProjectInfo.getBloc_id()) {
                    mTvChooseGroup.setText(dataBean.getBloc_name());
                    mTvChooseGroup.setTextColor(Color.parseColor("#1F2020"));
                    // Replaces the stored bloc name with the list's name for the same id, so the
                    // popup's name-based preselection matches the saved bloc.
                    mEditProjectInfo.setBloc_name(dataBean.getBloc_name());
                    break;
                }
            }
            // Brands are requested even if no entry matched; getBrandInfo then uses the saved
            // bloc_id.
            baseHandler.sendEmptyMessage(handler_key.GET_BRAND_INFO.ordinal());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getBrandInfo() {
        ByLog.d(TAG, "getBrandInfo");
        Map<String, Object> params = new HashMap<>();
        // Brands are listed for the bloc currently stored in mEditProjectInfo, whether saved or
        // just picked.
        params.put("bloc_id", mEditProjectInfo.getBloc_id());
        params.put("brand_name", "");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/brand/list", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getBrandInfo onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_BRAND_INFO_FAIL.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getBrandInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_BRAND_INFO_SUCCESS.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }
                }, BrandListBean.class));
    }

    private void getBrandInfoFail(Object reasonObj) {
        handleFailureEvent("获取品牌失败", reasonObj);
    }

    private void getBrandInfoSuccess(Object obj) {
        try {
            // The old list is cleared first, so an empty result leaves no brands from the previous
            // bloc selectable.
            if (mBrandList != null && mBrandList.size() > 0) {
                mBrandList.clear();
            }
            BrandListBean brandListBean = (BrandListBean) obj;
            if (brandListBean == null || brandListBean.getData() == null || brandListBean.getData().size() <= 0) {
                ByLog.d(TAG, "no brand data");
                setDefaultBrand();
                if (!mIsInitBloc) {
                    MyToastUtils.showCustomToast("品牌数据为空，请检查集团关联的入录情况", 3, 1);
                }
                return;
            }
            mBrandList = brandListBean.getData();

            // A bloc with exactly one brand selects it directly, in both load modes and without a
            // popup.
            if (mBrandList.size() == 1) {
                mTvChooseBrand.setText(mBrandList.get(0).getBrand_name());
                mTvChooseBrand.setTextColor(Color.parseColor("#1F2020"));
                mEditProjectInfo.setBrand_name(mBrandList.get(0).getBrand_name());
                mEditProjectInfo.setBrand_id(mBrandList.get(0).getBrand_id());
            } else {
                // With several brands, the initial load only marks the saved brand by id. After a
                // user bloc pick, the popup opens so a brand is chosen from the new list.
                if (mIsInitBloc) {
                    if (mEditProjectInfo.getBrand_id() == 0) {
                        return;
                    }
                    for (BrandListBean.DataBean dataBean : mBrandList) {
                        if (dataBean.getBrand_id() == mEditProjectInfo.getBrand_id()) {
                            mTvChooseBrand.setText(mEditProjectInfo.getBrand_name());
                            mTvChooseBrand.setTextColor(Color.parseColor("#1F2020"));
                            break;
                        }
                    }
                } else {
                    showSelectBrandPop();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void getClientInfo() {
        ByLog.d(TAG, "getClientInfo");
        Map<String, Object> params = new HashMap<>();
        params.put("client_name", "");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://appservice.example/smartservice/project/client/list", new Gson().toJson(params)),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getClientInfo onFailure");
                        Message msg = new Message();
                        msg.obj = reasonObj;
                        msg.what = handler_key.GET_CLIENT_INFO_FAIL.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }

                    @Override
                    public void onSuccess(Object successObj) {
                        ByLog.d(TAG, "getClientInfo onSuccess");
                        Message msg = new Message();
                        msg.obj = successObj;
                        msg.what = handler_key.GET_CLIENT_INFO_SUCCESS.ordinal();
                        getBaseHandler(EditProjectActivity.this).sendMessage(msg);
                    }
                }, ClientListBean.class));
    }

    private void getClientInfoFail(Object obj) {
        handleFailureEvent("获取服务商失败", obj);

    }

    private void getClientInfoSuccess(Object obj) {
        try {
            ClientListBean clientListBean = (ClientListBean) obj;
            // An empty provider result leaves mClientList as it was. The provider label is not
            // filled from the saved project anywhere in this class, so it keeps its search
            // placeholder until the user picks a provider.
            if (clientListBean == null || clientListBean.getData().isEmpty()) {
                return;
            }
            mClientList = clientListBean.getData();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showSelectClientPop() {
        ByLog.d(TAG, "showSelectClientPop");
        if (mClientList == null || mClientList.isEmpty()) {
            MyToastUtils.showCustomToast("服务商为空,请检查！", 2, 1);
            baseHandler.sendEmptyMessage(handler_key.GET_CLIENT_INFO.ordinal());
            return;
        }

        CommonUpSelectOnePopup popup = new CommonUpSelectOnePopup(this, "选择服务商");
        List<String> clientsList = new ArrayList<>();
        int defaultIndex = -1;
        // Entries with empty names are skipped, so popup positions index clientsList rather than
        // mClientList, and defaultIndex is taken from clientsList's size. For example, [A, empty,
        // B] becomes [A, B], and B sits at position 1.
        for (int i = 0; i < mClientList.size(); i++) {
            String clientName = mClientList.get(i).getClient_name();

            if (!TextUtils.isEmpty(clientName)) {
                clientsList.add(clientName);
                if (null != mEditProjectInfo) {
                    if (clientName.equals(mEditProjectInfo.getClient_name())) {
                        defaultIndex = clientsList.size() - 1;
                    }
                }
            }
        }

        popup.setData(clientsList, defaultIndex);
        popup.setOutSideDismiss(false);
        popup.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position < 0 || position >= clientsList.size()) {
                    return;
                }
                String selectedName = clientsList.get(position);
                mTvChooseClient.setText(selectedName);
                // Maps the chosen name back to an entry in the full list; when names repeat, the
                // first entry's id is stored.
                for (ClientListBean.DataBean dataBean : getClientList(EditProjectActivity.this)) {
                    if (dataBean.getClient_name().equals(selectedName)) {
                        getEditProjectInfo(EditProjectActivity.this).setClient_name(selectedName);
                        getEditProjectInfo(EditProjectActivity.this).setClient_id(dataBean.getClient_id());
                        break;
                    }
                }
                mTvChooseClient.setTextColor(Color.parseColor("#1F2020"));
                // This popup dismisses only after applying the choice, and it stays open when the
                // position is out of range.
                popup.dismiss();
            }
        });

        popup.showPopupWindow();
    }


}
