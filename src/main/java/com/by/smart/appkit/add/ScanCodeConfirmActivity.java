/*
 * Lets the user check or correct a barcode passed in by the launching intent before device setup
 * continues. onCreate reads the device bean and barcode from the intent, fills the text field,
 * attaches listeners and raises the soft keyboard. Edits are trimmed and upper-cased into
 * mFinalBarcode. On confirm, that value must match either the colon form or twelve bare hex
 * digits. It is then sent in colon form, with the device bean and the parent's real id, to one of
 * two activities chosen by the device's networking method. The earlier scan page and this page are
 * then finished.
 */
package com.by.smart.appkit.add;

import android.content.Context;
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

import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.LocalHouseDeviceTypeBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.utils.AppManager;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *  确认条码
 */
public class ScanCodeConfirmActivity extends BYConfigModuleBaseActivity {

    private static final String TAG = ScanCodeConfirmActivity.class.getSimpleName();

    @BindView(R.id.et_current_no)
    EditText mEtCurrent;
    @BindView(R.id.btn_confirm)
    Button mBtnConfirm;
    @BindView(R.id.ll_go_back)
    LinearLayout mLlBack;

    private String mBarcode;           //条码
    /**
     * Current text of the field after trimming and upper-casing; starts as mBarcode and is what
     * the confirm button validates and forwards.
     */
    private String mFinalBarcode;
    /**
     * Forwarded as "HouseDeviceBean"; its networking method picks the next activity and its parent
     * id is looked up in gHDTLMap.
     */
    private LocalHouseDeviceTypeBean houseDeviceItem;   //当前跳转到确认页面的产品

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_scan_code_confirm);
        // Binding must precede initView and initEvent, which both use the bound fields.
        ButterKnife.bind(this);
        // initData runs before setActionBar because the title is read from houseDeviceItem.
        initData();
        setActionBar(true, true, houseDeviceItem.getDevice_name());
        // initView sets the initial text before initEvent attaches the watcher, so that text is
        // neither upper-cased nor re-copied; initData already copied it unchanged into
        // mFinalBarcode.
        initView();
        initEvent();

        //激活输入法
        new Handler().postDelayed(new Runnable() {
            // Runs 200 ms later on the main thread's looper, after onCreate has returned and the
            // layout is attached, then focuses the field and requests the keyboard.
            public void run() {
                mEtCurrent.requestFocus();
                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                inputManager.showSoftInput(mEtCurrent, 1);
            }
        }, 200);
    }

    private void initData() {
        // getExtras() is used without a null check, so the intent must carry extras, including the
        // parcelable "HouseDeviceBean".
        houseDeviceItem = getIntent().getExtras().getParcelable("HouseDeviceBean");
        mBarcode = getIntent().getStringExtra("deviceMac");
        ByLog.d(TAG, "initData mBarcode:"+ mBarcode);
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
                // Example: typing " a1:b2 " is rewritten here as "A1:B2".
                String strings = s.toString().trim().toUpperCase();
                // The watcher is detached while setText replaces the content, because setText
                // would otherwise re-enter afterTextChanged without end.
                mEtCurrent.removeTextChangedListener(this);
                mEtCurrent.setText(strings);
                // Moves the cursor to the end of the rewritten text instead of leaving it where
                // setText puts it.
                mEtCurrent.setSelection(strings.length());
                mEtCurrent.addTextChangedListener(this);

                mFinalBarcode = strings;
                ByLog.d(TAG, "afterTextChanged mFinalBarcode:"+ mFinalBarcode);
            }
        });

        mBtnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //点击下一步，跳转到对应的配网页面
                boolean isValidBarcode = false;
                ByLog.d(TAG, "mBtnConfirm onClick");
                // A colon anywhere selects the colon-format check; otherwise the value must be
                // exactly twelve hex digits, so "A1B2C3D4E5F6" passes and "A1-B2-C3-D4-E5-F6"
                // fails.
                if(mFinalBarcode.contains(":") ){
                    isValidBarcode = isValidMacAddress(mFinalBarcode);
                }else{
                    isValidBarcode = isValidBluetoothMACAddressWithoutColon(mFinalBarcode);
                }

                if(isValidBarcode){
                    // Networking method "15" leads to NewOnlyByDidActivity and any other value to
                    // NewByLockerActivity; both branches send the same three extras.
                    if (houseDeviceItem.getNetworking_method().equals("15")){
                        Intent intent = new Intent(ScanCodeConfirmActivity.this, NewOnlyByDidActivity.class);
                        intent.putExtra("HouseDeviceBean", houseDeviceItem);
                        if(mFinalBarcode.contains(":") ){
                            intent.putExtra("bleMac", mFinalBarcode);
                        }else{
                            // Bare hex is expanded to the colon form, so a valid entry always
                            // reaches the next page as six colon-separated pairs.
                            intent.putExtra("bleMac", convertMacAddress(mFinalBarcode));
                        }

                        // Stays an empty string when the device has no parent id or that id is not
                        // a key in gHDTLMap.
                        String parentRealDid = "";
                        String parentDid = houseDeviceItem.getParent_id();
                        if(parentDid != null && BYSmartDeploy.gHDTLMap.containsKey(parentDid)){
                            parentRealDid = BYSmartDeploy.gHDTLMap.get(parentDid).getReal_id();
                        }

                        intent.putExtra("parentRealDid", parentRealDid);
                        startActivity(intent);
                    }else {
                        Intent intent = new Intent(ScanCodeConfirmActivity.this, NewByLockerActivity.class);
                        intent.putExtra("HouseDeviceBean", houseDeviceItem);
                        if(mFinalBarcode.contains(":") ){
                            intent.putExtra("bleMac", mFinalBarcode);
                        }else{
                            intent.putExtra("bleMac", convertMacAddress(mFinalBarcode));
                        }

                        String parentRealDid = "";
                        String parentDid = houseDeviceItem.getParent_id();
                        if(parentDid != null && BYSmartDeploy.gHDTLMap.containsKey(parentDid)){
                            parentRealDid = BYSmartDeploy.gHDTLMap.get(parentDid).getReal_id();
                        }

                        intent.putExtra("parentRealDid", parentRealDid);
                        startActivity(intent);
                    }

                    //清空前面的二维码扫描页面
                    AppManager.getAppManager();
                    // Finishes the QR scanning activity if AppManager still holds it, then this
                    // page, so backing out of the next page skips both.
                    if(AppManager.getActivity(ScanFourInchQrCodeActivity.class) != null){
                        AppManager.getAppManager().finishActivity(ScanFourInchQrCodeActivity.class);
                    }

                    finish();
                }else{
                    // An invalid entry only shows a toast, and the user stays here to correct it.
                    MyToastUtils.showCustomToast("MAC地址格式错误", 3, 1);
                }
            }
        });

        mLlBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG, "mLlBack onClick");
                onBackPrevious();
            }
        });
    }

    /**
     * Returns the input unchanged unless it is exactly 12 characters; otherwise inserts a colon
     * after each of the first five pairs and upper-cases, e.g. "a1b2c3d4e5f6" becomes
     * "A1:B2:C3:D4:E5:F6".
     */
    private String convertMacAddress(String mac) {
        if (mac == null || mac.length() != 12) {
            return mac;
        }

        StringBuilder result = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            result.append(mac.substring(i, i + 2));
            // i runs 0, 2, ..., 10; the pair at 10 is the last one, so no trailing colon is added.
            if (i < 10) {
                result.append(':');
            }
        }

        return result.toString().toUpperCase();
    }

    /**
     * Matches exactly twelve hex characters of either case with no separators.
     */
    private boolean isValidBluetoothMACAddressWithoutColon(String macAddress) {
        String pattern = "^[0-9A-Fa-f]{12}$";

        Pattern ipPattern = Pattern.compile(pattern);
        Matcher m = ipPattern.matcher(macAddress);
        return m.matches();

    }

    /**
     * Requires six two-digit hex groups joined by single colons, in either case;
     * "aa:BB:cc:DD:ee:FF" passes, while five groups or a trailing colon fails.
     */
    public boolean isValidMacAddress(String macAddress) {
        ByLog.d(TAG,"isValidMacAddress macAddress:"+ macAddress);
        String regex = "^([0-9A-Fa-f]{2}:){5}[0-9A-Fa-f]{2}$";

        Pattern p1 = Pattern.compile(regex);
        Matcher m = p1.matcher(macAddress);
        return m.matches();
    }

    private void initView() {
        ByLog.d(TAG, "initView mBarcode:"+ mBarcode);
        mEtCurrent.setText(mBarcode);
        // Guards against calling length() on a null barcode and skips an empty one.
        if (!TextUtils.isEmpty(mBarcode)) {
            mEtCurrent.setSelection(mBarcode.length());
        }
    }

    @Override
    public void onBackPrevious() {
        // Result code 0 equals Activity.RESULT_CANCELED, so the caller sees this page as
        // cancelled.
        setResult(0);
        finish();
    }
}
