/*
 * Shows a popup that lists scanned Wi-Fi networks in a vertical RecyclerView and reports which
 * SSID the user picks. The constructor inflates the layout, builds the adapter and then wires the
 * click handlers, in that order, because initEvent needs mAdapter. freshWifiList turns each
 * ScanResult into a name and a flag value, kept at matching indices in two parallel lists that are
 * handed to the adapter. An item click reads the name at the same index, passes it to the listener
 * if one is set, and dismisses the popup.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.by.smart.appkit.DropDown.WifiListAdapter;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.utils.ByLog;

import java.util.ArrayList;
import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

public class WiFiListPopup extends BasePopupWindow{
    static final String TAG = "WiFiListPopup";


    public static final String WIFI_AUTH_OPEN = "";
    public static final String WIFI_AUTH_ROAM = "[ESS]";
    /**
     * This is the SSID treated as the default network; if it is empty, flag 1 is never set.
     */
    private String mDefaultSsid = "";

    private RecyclerView mRecyclerView;
    private WifiListAdapter mAdapter;
    private ImageView mIvClose;

    private ArrayList<String> mNameList;
    private ArrayList<Integer> mValueList;
    public WiFiListPopup(Context context ,String ssid){
        super(context);
        // The views are looked up only after the content view is set, because findViewById
        // searches the layout that was just inflated.
        setContentView(createPopupById(R.layout.wifi_list_popup));
        mRecyclerView = (RecyclerView) findViewById(R.id.rv_wifi_list_pop);
        mIvClose = (ImageView) findViewById(R.id.iv_close_popup);
        mDefaultSsid = ssid;

        setOutSideDismiss(true);
        setFitSize(true);

        mNameList = new ArrayList<String>();
        mValueList = new ArrayList<Integer>();
        // The adapter must exist before initEvent runs, because initEvent registers the item click
        // listener on it.
        setAdapter();
        initEvent();
    }

    private void initEvent() {
        mIvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
                dismiss(true);
            }
        });
        mAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // The position is checked against the name list, so a position larger than the
                // current list never indexes past its end.
                if(mNameList != null && pos < mNameList.size()){
                    String ssidName = mNameList.get(pos);
                    ByLog.d(TAG,"onItemClick selected to connect ssid:" + ssidName);
                    if(mListener != null){
                        mListener.onWifiClick(ssidName);
                    }
                    onDismiss();
                    dismiss(true);
                }
            }
        });
    }

    private void setAdapter() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mAdapter = new WifiListAdapter(getContext());
        mRecyclerView.setAdapter(mAdapter);
    }

    public void freshWifiList(@NonNull List<ScanResult> ds) {
        // Both lists are cleared and refilled in place, so every refresh passes the same list
        // objects to the adapter.
        if(mNameList.size() > 0){
            mNameList.clear();
        }
        if(mValueList.size() > 0){
            mValueList.clear();
        }
        for (ScanResult result: ds) {
            // Double quotes are stripped so the name matches mDefaultSsid and displays without
            // quotes.
            String ssidName = result.SSID.replace("\"","");
            mNameList.add(ssidName);
            Integer iRet = 0;

            // bit 1: the default network
            if(!mDefaultSsid.isEmpty() && ssidName.equals(mDefaultSsid)){
                iRet = iRet + 1;
            }

            // bit 2: open network without authentication
            String authcapabilities = result.capabilities.trim();
            if(authcapabilities != null &&
               authcapabilities.equals("") || authcapabilities.equals(WIFI_AUTH_ROAM)){
                iRet = iRet + 2;
            }
            // For example, a result named like the default SSID whose capabilities are "[ESS]"
            // gets 1 + 2 = 3, and a secured network that is not the default gets 0.
            mValueList.add(iRet);
        }
        mAdapter.setData(mNameList,mValueList);
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        // On dismiss the popup slides down out of view; on show it slides in from the bottom.
        return AnimationHelper.asAnimation().withTranslation(TranslationConfig.TO_BOTTOM).toDismiss();
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation().withTranslation(new TranslationConfig().from(Direction.BOTTOM)).toShow();
    }

    /**
     * The listener is optional; when it is null, an item click still dismisses the popup but
     * reports nothing.
     */
    private WifiOnClickListener mListener;

    public void setWifiOnClickListener(WifiOnClickListener listener){
        mListener = listener;
    }

    public interface WifiOnClickListener{
        void onWifiClick(String ssid);
    }

}
