/*
 * Shows a searchable list of devices for the current house and opens FindBleElementActivity for
 * the row the user taps. onCreate reads the room id, binds views, builds the list and adapter,
 * wires the search box, then fetches with an empty key. Each non-blank edit of the search text
 * refetches with that text, and blanking the box refetches with an empty key only when a search
 * was active. getBleDeviceList posts the key with the global house id; its success callback swaps
 * in the returned list and has updateDeviceList refresh the adapter and toggle the empty label on
 * the UI thread.
 */
package com.by.smart.appkit.add;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.adpter.ByBleDeviceAdapter;
import com.by.smart.appkit.bean.MeshListBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseBleDeviceActivity extends BYConfigModuleBaseActivity {
    private final static String TAG = "ChooseBleDeviceActivity";
    @BindView(R.id.sv_ble_device)
    SearchView mSearchView;
    @BindView(R.id.rv_ble_list)
    RecyclerView mRvBle;
    @BindView(R.id.tv_empty_found)
    TextView mEmptyView;

    private ByBleDeviceAdapter mAdapter;
    private String mRoomId;
    /**
     * Starts empty so the first fetch in onCreate, sent with "", passes the key check in
     * onSuccess.
     */
    private String mSearchKey = "";
    private Boolean mIsSearching = false;
    /**
     * Each accepted reply replaces this reference rather than filling it, and row clicks index
     * into it, so it must stay the same list last given to the adapter.
     */
    private List<MeshListBean.DataBean.DeviceListBean> mDeviceList; // 无线网关子设备列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView((R.layout.activity_choose_ble_device));
        ButterKnife.bind(this);
        // The room id feeds the action bar title and is passed on as roomNo when a row is tapped.
        mRoomId = getIntent().getStringExtra("roomId");
        setActionBar(true, true, mRoomId + "房间子设备配网");
        // initView must run before the fetch: it creates mDeviceList and mAdapter, which the
        // success callback and updateDeviceList use.
        initView();
        initEvent();
        getBleDeviceList(mSearchKey);
    }

    private void initEvent() {
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to SearchView's default handling; the list already
                // follows every text change.
                return false;
            }
            @Override
            public boolean onQueryTextChange(String newText) {  // 搜索结果动态展示
                // The test trims the view's query, so whitespace-only text counts as empty, but
                // the untrimmed newText is what gets stored and sent. Typing "a " sends "a ".
                if (!"".equals(mSearchView.getQuery().toString().trim())){
                    ByLog.d(TAG, "开启搜索模式");
                    mIsSearching = true;
                    mSearchKey = newText;
                    getBleDeviceList(newText);
                }else{
                    ByLog.d(TAG, "关闭搜索模式");
                    mIsSearching = false;
                    // Refetch only when leaving a non-empty search, so clearing a box that was
                    // already empty, as on close, sends no request.
                    if (mSearchKey != null && !mSearchKey.isEmpty()) {
                        getBleDeviceList("");
                    }
                    // Reset after the call is fine: the reply is asynchronous, so by the time it
                    // arrives mSearchKey is "" and matches the "" key of that fetch.
                    mSearchKey = "";
                }
                return true;
            }

        });
        mSearchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                ByLog.i(TAG, "onClose");
                // Setting the query to "" fires onQueryTextChange with empty text, which restores
                // the full list when a search was active.
                mSearchView.setQuery("",false);
                mSearchView.clearFocus();
                // Returning true replaces SearchView's default close handling with the clearing
                // done above.
                return true;
            }
        });
    }

    private void initView(){
        mDeviceList = new ArrayList<>();
        mRvBle.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        mAdapter = new ByBleDeviceAdapter(this);
        mAdapter.setOnClickItemListener(new ByBleDeviceAdapter.OnClickItemListener() {
            @Override
            public void onItemClick(int position) {
                Intent intent = new Intent(ChooseBleDeviceActivity.this, FindBleElementActivity.class);
                // position indexes mDeviceList, which lines up with the adapter's rows only
                // because updateDeviceList hands the adapter this same list.
                intent.putExtra("deviceModel", mDeviceList.get(position).getModel());
                intent.putExtra("deviceName", mDeviceList.get(position).getDevice_name());
                intent.putExtra("roomNo", mRoomId);
                startActivity(intent);
            }
        });
        mRvBle.setAdapter(mAdapter);
        // search_src_text is SearchView's inner EditText; it is looked up by id only to recolour
        // the hint and the typed text.
        EditText searchText = (EditText)mSearchView.findViewById(R.id.search_src_text);
        searchText.setHintTextColor(ContextCompat.getColor(this, R.color.gray));
        searchText.setTextColor(ContextCompat.getColor(this, R.color.black));

        // Dropping focus on entry keeps the keyboard closed until the user taps the search box.
        mSearchView.setFocusable(false);
        mSearchView.clearFocus();
    }

    /**
     * Posts the search key and house id. A progress dialog is shown here, and both callbacks
     * dismiss it. A successful reply whose key no longer matches the current search key is
     * ignored, so the list shown always belongs to the latest search.
     */
    private void getBleDeviceList(String searchKey) {
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("search_data",searchKey);
        paramsMap.put("house_id", BYSmartDeploy.gHouseId);
        String json = new Gson().toJson(paramsMap);
        ProgressUtil.showProgressDialog(ChooseBleDeviceActivity.this, "加载中");
        CommonOkHttpClient.post(CommonRequest.createPostRequest("https://api.service.example/smartservice/mobile/devicetype/wlg/child_devices", json),
                new DisposeDataHandle(new DisposeDataListener() {
                    @Override
                    public void onFailure(Object reasonObj) {
                        ByLog.w(TAG, "getBleDeviceList onFailure");
                        ProgressUtil.dismissProgressDialog();
                        handleFailureEvent("获取无线网关子设备失败", reasonObj);
                    }

                    @Override
                    public void onSuccess(Object responseObj) {
                        ByLog.d(TAG, "getBleDeviceList onSuccess");
                        ProgressUtil.dismissProgressDialog();
                        // Example: typing "ab" sends fetches for "a" and then "ab"; if the "a"
                        // reply arrives last, mSearchKey is already "ab" and that reply is
                        // dropped.
                        if (!searchKey.equals(mSearchKey)) {
                            return;
                        }
                        // When data or device_list is null, the list stays cleared, so
                        // updateDeviceList shows the empty label.
                        mDeviceList.clear();
                        // The cast holds because the handle below is built with
                        // MeshListBean.class.
                        MeshListBean meshListBean = (MeshListBean) responseObj;
                        if (meshListBean.getData() != null && meshListBean.getData().getDevice_list() != null) {
                            mDeviceList = meshListBean.getData().getDevice_list();
                        }
                        // runOnUiThread makes the adapter and visibility changes run on the main
                        // thread, whichever thread delivers the reply.
                        runOnUiThread(() -> updateDeviceList());
                    }
                }, MeshListBean.class));
    }

    private void updateDeviceList() {
        mAdapter.setData(mDeviceList);
        mAdapter.notifyDataSetChanged();
        // Each branch sets both views, so the list and the empty label are never visible together.
        if (mDeviceList.size() == 0) {
            mRvBle.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        } else {
            mRvBle.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        }
    }
}
