/*
 * Shows a bottom popup that lists scanned BLE devices beside the preset Wi-Fi name and password,
 * with an icon that toggles the "touchSpeakPhase2" flag in the hosting activity's
 * SharedPreferences. The constructor stores its arguments before setContentView, so they are in
 * place when onViewCreated runs. onViewCreated binds the views, then runs initData to build the
 * adapter and read the flag, and then initEvent to wire the clicks. showPopupWindow and
 * updateInfos push the stored device list into the adapter. Tapping a device reports its position
 * to BleOnClickListener and, when the flag was set, swaps the scan panel for the speaker-info
 * panel.
 */
package com.by.smart.appkit.widget;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.CommonModule.BYBaseActivity;
import com.by.smart.appkit.Interface.ByOnItemClickListener;
import com.by.smart.appkit.R;
import com.by.smart.appkit.ble.ScanMiotBleAdapter;
import com.by.smart.appkit.utils.ByLog;
import com.xiaomi.tools.bleconnector.BleDeviceInfo;

import java.util.List;

import razerdp.basepopup.BasePopupWindow;
import razerdp.util.animation.AnimationHelper;
import razerdp.util.animation.Direction;
import razerdp.util.animation.TranslationConfig;

public class SelectBlePopup extends BasePopupWindow {
    static final String TAG = "SelectBlePopup";

    @BindView(R.id.tv_pre_ssid)
    TextView mTvPreSsid;
    @BindView(R.id.tv_pre_pwd)
    TextView mTvPrePwd;
    @BindView(R.id.rv_mible_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.ll_speaker_info)
    LinearLayout mLlSpeakerInfo;
    @BindView(R.id.ll_scan_ble)
    LinearLayout mLLScan;
    @BindView(R.id.iv_notice_choose)
    ImageView mIvNoticeChoose;
    @BindView(R.id.iv_speak_steps)
    ImageView mIvSteps;
    @BindView(R.id.btn_confirm_ble)
    Button mBtnConfirm;

    private BleOnClickListener mListener;

    private String mPreSsid;
    private String mPreSsidPwd;
    private String mDeviceName;
    private ScanMiotBleAdapter mBleAdapter;
    private List<BleDeviceInfo> mBleDeviceInfos;
    /**
     * Snapshot of the flag taken once in initData; the notice icon's click handler rewrites the
     * preference but not this field, so device taps keep using the value read at setup.
     */
    private Boolean mIsShownPhase2;

    public SelectBlePopup(Context context, String deviceName, String preSsid, String preSsidPwd, List<BleDeviceInfo> bledevs) {
        super(context);

        ByLog.d(TAG, "SelectBlePopup");
        mPreSsid = preSsid;
        mPreSsidPwd = preSsidPwd;
        mDeviceName = deviceName;
        mBleDeviceInfos = bledevs;
        setContentView(createPopupById(R.layout.ble_scan_popup));

    }

    private void initData() {
        ByLog.d(TAG, "initData");
        mTvPreSsid.setText("预设WIFI:" + mPreSsid);
        mTvPrePwd.setText("预设密码:" + mPreSsidPwd);
        mBleAdapter = new ScanMiotBleAdapter(getContext(), mDeviceName);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));
        mRecyclerView.getItemAnimator().setChangeDuration(300);
        mRecyclerView.getItemAnimator().setMoveDuration(300);
        mRecyclerView.setAdapter(mBleAdapter);

        // A missing key counts as true, and the cast throws ClassCastException unless the popup
        // was created with a BYBaseActivity context.
        mIsShownPhase2 = ((BYBaseActivity)getContext()).spf.getBoolean("touchSpeakPhase2", true);
        if (mIsShownPhase2){
            mIvNoticeChoose.setImageResource(R.drawable.btn_blespeakerpage_notice);
        }else {
            mIvNoticeChoose.setImageResource(R.drawable.btn_blespeakerpage_notice_hl);
        }
    }

    /**
     * Needs initData to have run first, because mBleAdapter is created there and dereferenced
     * below.
     */
    private void initEvent() {
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The base class's dismiss hook is called directly here, just before the animated
                // dismiss.
                onDismiss();
                dismiss(true);
            }
        });

        mBleAdapter.setOnItemClickListener(new ByOnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mListener != null ){
                    mListener.onBleClick(position);
                }

                // Even when the flag is false, the listener above is still called; only the panel
                // switch is skipped.
                if (mIsShownPhase2){
                    updateUI();
                }
            }
        });

        mIvNoticeChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BYBaseActivity activity = (BYBaseActivity)getContext();
                // The handler flips the stored value and saves it synchronously with commit. The
                // icon then shows the new state: a stored true becomes false and the highlighted
                // icon, which matches the false mapping in initData.
                boolean isNotice = activity.spf.getBoolean("touchSpeakPhase2", true);
                activity.spf.edit().putBoolean("touchSpeakPhase2", !isNotice).commit();

                if (isNotice){
                    mIvNoticeChoose.setImageResource(R.drawable.btn_blespeakerpage_notice_hl);
                }else {
                    mIvNoticeChoose.setImageResource(R.drawable.btn_blespeakerpage_notice);
                }

            }
        });
    }

    private void updateUI(){
        // Names that contain "Redmi" keep the step image from the layout, and every other name
        // gets the small-speaker image; a null mDeviceName would throw here.
        if (!mDeviceName.contains("Redmi")) {
            mIvSteps.setImageResource(R.drawable.light_icn_blespeakerpage_picsmallspeaker);
        }
        mLLScan.setVisibility(View.GONE);
        mLlSpeakerInfo.setVisibility(View.VISIBLE);
    }

    @Override
    protected Animation onCreateShowAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(new TranslationConfig().from(Direction.BOTTOM))
                .toShow();
    }

    @Override
    protected Animation onCreateDismissAnimation() {
        return AnimationHelper.asAnimation()
                .withTranslation(TranslationConfig.TO_BOTTOM)
                .toDismiss();
    }

    @Override
    public void onViewCreated(@NonNull View contentView) {
        ByLog.d(TAG, "onViewCreated");
        ButterKnife.bind(this, contentView);
        initData();
        initEvent();
    }

    @Override
    public void showPopupWindow() {
        super.showPopupWindow();

        ByLog.d(TAG, "showPopupWindow");
        mBleAdapter.updateDevices(mBleDeviceInfos);
    }

    /**
     * This sends the same list object held since construction again, so changes the caller made to
     * that object can reach the adapter without a new popup.
     */
    public void updateInfos() {
        mBleAdapter.updateDevices(mBleDeviceInfos);
    }

    public void setOnBleClickListener(BleOnClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the adapter position of the tapped device row.
     */
    public interface BleOnClickListener {
        void onBleClick(int position);
    }

}
