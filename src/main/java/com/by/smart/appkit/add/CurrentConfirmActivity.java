/*
 * Lets the user check or edit a scanned code before moving on to NewCurrentActivity. initData
 * reads the device bean, parent id and scanned code from the intent and seeds mFinalBarcode with
 * the code; initView puts the code in the text field with the cursor at its end, and a delayed
 * post opens the keyboard on it. Each edit overwrites mFinalBarcode, and confirm passes it on with
 * the bean and parent id, closes the scanner activity if it is still open, and finishes this
 * screen.
 */
package com.by.smart.appkit.add;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.info.ZBarActivity;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;

public class CurrentConfirmActivity extends BYConfigModuleBaseActivity {
    private final static String TAG = "CurrentConfirmActivity";
    @BindView(R.id.et_current_no)
    EditText mEtCurrent;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.ll_go_back)
    LinearLayout mLlBack;

    /**
     * Read in initData and used both for the title and as the extra passed to the next screen, so
     * it must be set before setActionBar runs.
     */
    private LocalHouseDeviceTypeBean houseDeviceTypeListBean;
    private String mBarcode; // 扫码得到的编码
    /**
     * Starts as the scanned code, so confirming without editing sends the scanned value unchanged.
     */
    private String mFinalBarcode; // 最终编码
    private String mParentRealDid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_confirm);
        ButterKnife.bind(this);
        // initData must come first: setActionBar reads the bean's device name and initView reads
        // mBarcode.
        initData();
        setActionBar(true, true, houseDeviceTypeListBean.getDevice_name());
        initView();
        initEvent();
        // The 200 ms delay lets the layout attach before focus and showSoftInput are requested;
        // asking earlier may not open the keyboard.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mEtCurrent.requestFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEtCurrent,InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        },200);
    }

    private void initData() {
        Bundle extras = getIntent().getExtras();
        houseDeviceTypeListBean = extras.getParcelable("HouseDeviceBean");
        mParentRealDid = getIntent().getStringExtra("parentRealDid");
        mBarcode = getIntent().getStringExtra("barCode");
        ByLog.d(TAG, "initData mBarcode:" + mBarcode);
        // initView calls setText before initEvent adds the watcher, so the watcher does not fire
        // for the initial text and this copy seeds mFinalBarcode instead.
        mFinalBarcode = mBarcode;
    }

    private void initEvent() {
        mEtCurrent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every change, including deleting all text, replaces the code; an emptied field
                // sends "".
                mFinalBarcode = s.toString();
                ByLog.d(TAG, "afterTextChanged mFinalBarcode:" + mFinalBarcode);
            }
        });
        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CurrentConfirmActivity.this, NewCurrentActivity.class);
                intent.putExtra("HouseDeviceBean", houseDeviceTypeListBean);
                intent.putExtra("parentRealDid", mParentRealDid);
                intent.putExtra("barCode", mFinalBarcode);
                startActivity(intent);
                // Closing the scanner as well means Back from the next screen does not return to
                // scanning; the null check skips this when the scanner is not in AppManager's
                // list.
                if (AppManager.getAppManager().getActivity(ZBarActivity.class) != null) {
                    AppManager.getAppManager().finishActivity(ZBarActivity.class);
                }
                finish();
            }
        });
        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ByLog.d(TAG, "mLlBack onClick");
                finish();
            }
        });
    }

    private void initView() {
        ByLog.d(TAG, "initView mBarcode:" + mBarcode);
        mEtCurrent.setText(mBarcode);
        // TextUtils.isEmpty covers both null and "", either of which would make the length call or
        // the selection pointless; with text "12345" the cursor lands at 5.
        if (!TextUtils.isEmpty(mBarcode)) {
            mEtCurrent.setSelection(mBarcode.length());
        }
    }
}
