/*
 * Looks up a device's reset-password value from the gateway model and a MAC or serial number that
 * the user types or scans. Every route to a query posts a QUERY_DID message to the weak-referenced
 * handler: the Done key, the query button, a tap outside the input field, or a scan result.
 * onHandleMessage then calls updateScanResultUI, which shows progress and posts the request. The
 * network callbacks post success or failure back through the same handler, which dismisses
 * progress and shows a copy dialog or a failure notice. Views must be bound in onCreate before
 * initData and initEvent run, and onBackPrevious sets mIsEnd so later messages are ignored.
 */
package com.by.smart.appkit.settingsModule;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.R;
import com.by.smart.appkit.add.ScanFourInchQrCodeActivity;
import com.by.smart.appkit.bean.QueryZkp4DidBean;
import com.by.smart.appkit.configModule.BYConfigModuleBaseActivity;
import com.by.smart.appkit.okhttp.CommonOkHttpClient;
import com.by.smart.appkit.okhttp.listerner.DisposeDataHandle;
import com.by.smart.appkit.okhttp.listerner.DisposeDataListener;
import com.by.smart.appkit.okhttp.request.CommonRequest;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.by.smart.appkit.utils.ProgressUtil;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Request;

public class QueryDidActivity extends BYConfigModuleBaseActivity {

    private final static String TAG = "QueryDidActivity";

    /**
     * Set only by onBackPrevious; once true, onHandleMessage drops every message, so a network
     * reply that arrives after leaving does no UI work.
     */
    private boolean mIsEnd = false;
    /**
     * Sent as the "model" field. The default equals the four-inch radio choice, and the radio
     * listener switches it between two values.
     */
    private String mDeviceModel = "bymiot.gateway.mgv1";

    @BindView(R.id.cb_sn_mode)
    CheckBox mCbSn;
    @BindView(R.id.cb_mac_mode)
    CheckBox mCbMac;
    @BindView(R.id.et_device_qr)
    EditText mEtDeviceQr;
    @BindView(R.id.btn_query)
    Button mBtnQueryDid;
    @BindView(R.id.tv_to_scan)
    TextView mTvToScan;
    @BindView(R.id.rg_model_seg)
    RadioGroup mRgModelSeg;

    private ClipboardManager mClipboardManager;
    /**
     * Status bar plus action bar height in pixels, computed once in initData. In
     * dispatchTouchEvent, touches above it only dismiss the keyboard.
     */
    private int mActionBarHeight;
    /**
     * Created with the activity on the main thread, so its messages, including the network results
     * they carry, are handled on the main thread.
     */
    private MyHandler baseHandler = new MyHandler(this);

    /**
     * Holds the activity only weakly so queued messages do not keep a closed activity in memory. A
     * message that arrives after the activity is collected is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<QueryDidActivity> mActivity;

        private MyHandler(QueryDidActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            QueryDidActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }
            activity.onHandleMessage(msg);
        }
    }

    /**
     * Each constant's ordinal is used as Message.what. Senders use ordinal() and onHandleMessage
     * maps back with values()[what], so the two stay in step if constants are reordered.
     */
    private enum handler_key {
        QUERY_DID,
        QUERY_DID_SUCCESS,
        QUERY_DID_FAIL,
        MAX
    }

    private void onHandleMessage(Message msg) {
        // A what value outside the constant range would throw here, but every message sent to
        // baseHandler uses one of these ordinals.
        handler_key key = handler_key.values()[msg.what];
        ByLog.d(TAG, "onHandleMessage key:" + key);
        // Checked after logging, so late messages still appear in the log but change nothing.
        if (mIsEnd) return;
        switch (key) {
            case QUERY_DID:
                updateScanResultUI((String) msg.obj);
                break;
            case QUERY_DID_SUCCESS:
                queryZkp4DidSuccess(msg.obj);
                break;
            case QUERY_DID_FAIL:
                queryZkp4DidFail(msg.obj);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_query_did);
        ButterKnife.bind(this);
        setActionBar(true, true, "中控屏重置密码查询");

        initData();
        initEvent();
    }

    private void initData() {
        mClipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

        // The status bar height comes from the platform's own dimen resource; if that resource is
        // missing, the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {//根据资源ID获取响应的尺寸值
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        }

        TypedValue typedValue = new TypedValue();
        int actionBarHeight = 0;
        // For example, a 24dp status bar and a 56dp action bar at 3x density give 72 + 168 = 240
        // px. If the theme has no actionBarSize, the total stays 0 even with a status bar, because
        // the status bar height is only added inside this branch.
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, typedValue, true)) {
            actionBarHeight += statusBarHeight + TypedValue.complexToDimensionPixelSize(typedValue.data, getResources().getDisplayMetrics());
        }
        mActionBarHeight = actionBarHeight;
    }

    private void initEvent() {
        mRgModelSeg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // Any other checked id leaves the previous model unchanged.
                if (checkedId == R.id.rb_four_inch) {
                    mDeviceModel = "bymiot.gateway.mgv1";
                } else if (checkedId == R.id.rb_seven_inch) {
                    mDeviceModel = "bymiot.gateway.mgv2";
                }
            }
        });

        // The two boxes act as a pair: checking one unchecks the other, but unchecking one does
        // not check the other. Both can therefore be clear, and updateScanResultUI then treats the
        // input as a MAC.
        mCbSn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ByLog.d(TAG, "onCheckedChanged mCbSn");
                if (isChecked) {
                    mCbSn.setTypeface(Typeface.DEFAULT_BOLD);
                    mCbMac.setChecked(false);
                    mCbMac.setTypeface(Typeface.DEFAULT);
                }
                // Unchecking MAC above fires the MAC listener first, which shows the scan link;
                // this line then hides it again. The link's final visibility therefore follows the
                // box the user touched last.
                mTvToScan.setVisibility(View.INVISIBLE);
            }
        });
        mCbMac.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                ByLog.d(TAG, "onCheckedChanged mCbMac");
                if (isChecked) {
                    mCbMac.setTypeface(Typeface.DEFAULT_BOLD);
                    mCbSn.setChecked(false);
                    mCbSn.setTypeface(Typeface.DEFAULT);
                }
                // Mirror of the SN case: the SN listener hides the link, then this line shows it,
                // so MAC mode ends with the link visible.
                mTvToScan.setVisibility(View.VISIBLE);
            }
        });
        mEtDeviceQr.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action queries, and focus moves to the button first. Returning
                // false leaves the action to the field's default handling as well.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    mBtnQueryDid.requestFocus();
                    String content = textView.getText().toString().trim();
                    if (!TextUtils.isEmpty(content.trim())) {
                        Message message = new Message();
                        message.obj = content;
                        message.what = handler_key.QUERY_DID.ordinal();
                        baseHandler.sendMessage(message);
                    }
                }
                return false;
            }
        });
        mBtnQueryDid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty or whitespace-only input shows a prompt instead of querying.
                if (mEtDeviceQr.getText() != null) {
                    String content = mEtDeviceQr.getText().toString().trim();
                    ByLog.d(TAG, "content:" + content);
                    if (!TextUtils.isEmpty(content)) {
                        Message message = new Message();
                        message.obj = content;
                        message.what = handler_key.QUERY_DID.ordinal();
                        baseHandler.sendMessage(message);
                    } else {
                        MyToastUtils.showToast("请输入设备信息！");
                    }
                } else {
                    MyToastUtils.showToast("请输入设备信息！");
                }
            }
        });

        mTvToScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A scan is always treated as a MAC, so SN mode is switched to MAC before the
                // scanner opens.
                if (mCbSn.isChecked()) {
                    ByLog.d(TAG, "update mac as default");
                    mCbSn.setTypeface(Typeface.DEFAULT);
                    mCbSn.setChecked(false);
                    mCbMac.setChecked(true);
                    mCbMac.setTypeface(Typeface.DEFAULT_BOLD);
                }
                Intent intent = new Intent(QueryDidActivity.this, ScanFourInchQrCodeActivity.class);
                intent.putExtra("type", 16);
                // onActivityResult matches request code 301 to receive the scanned text.
                QueryDidActivity.this.startActivityForResult(intent, 301);
            }
        });
    }

    private void queryZkp4DidFail(Object reasonObj) {
        // The progress dialog shown in updateScanResultUI is dismissed on both outcomes before
        // anything else is shown.
        ProgressUtil.dismissProgressDialog();
        handleFailureEvent("查询重置密码失败,请检查入录数据！", reasonObj);
    }

    private void queryZkp4DidSuccess(Object responseObj) {
        ProgressUtil.dismissProgressDialog();
        // A wrong response type or a missing data object throws here and is only printed. An empty
        // value likewise shows nothing, so in these cases no dialog appears.
        try {
            final String zkp_did = ((QueryZkp4DidBean) responseObj).getData().getZkp_did();
            if (zkp_did != null && !TextUtils.isEmpty(zkp_did)) {
                showCopyDialog(zkp_did);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The positive button puts the value on the clipboard as plain text labelled didText; the
     * negative button has no callback.
     */
    private void showCopyDialog(final String didText) {
        new MaterialDialog.Builder(this)
                .title("设备重置密码")
                .content(didText)
                .positiveText("复制并关闭")
                .negativeText("关闭")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        ClipData clipData = ClipData.newPlainText("didText", didText);
                        mClipboardManager.setPrimaryClip(clipData);
                    }
                })
                .show();
    }

    /**
     * Despite its name, this sends the query: it fills the field with the value, moves the cursor
     * to its end and posts the lookup.
     */
    private void updateScanResultUI(String scanResult) {
        ByLog.d(TAG, "updateScanResultUI barCode:" + scanResult);
        mEtDeviceQr.setText(scanResult);
        mEtDeviceQr.setSelection(scanResult.length());

        // The value goes to exactly one of the two fields and the other is sent as an empty
        // string, so both keys are always present. For example, MAC mode with input X sends
        // factory_mac X, factory_sn "" and the current model.
        String mac = "", sn = "";
        if (mCbSn.isChecked()) {
            sn = scanResult;
        } else {
            mac = scanResult;
        }

        // Dismissed by queryZkp4DidSuccess or queryZkp4DidFail when the reply arrives.
        ProgressUtil.showProgressDialog(QueryDidActivity.this, "查询中");

        Map<String, String> body = new HashMap<>();
        body.put("factory_mac", mac);
        body.put("factory_sn", sn);
        body.put("model", mDeviceModel);
        String parameterJson = new Gson().toJson(body);
        Request request = CommonRequest.createPostRequest("https://appservice.example/smartservice/mobile/did/zkp/bymacsn", QueryDidActivity.this, parameterJson);
        // Both callbacks pass their result to baseHandler instead of touching views, so the UI
        // work runs on the main thread and respects mIsEnd. The success path casts the result to
        // QueryZkp4DidBean, the class given to the handle here.
        CommonOkHttpClient.post(request, new DisposeDataHandle(new DisposeDataListener() {
            @Override
            public void onFailure(Object respFailure) {
                Message message = new Message();
                message.obj = respFailure;
                message.what = handler_key.QUERY_DID_FAIL.ordinal();
                baseHandler.sendMessage(message);
            }

            @Override
            public void onSuccess(Object respSuccess) {
                Message message = new Message();
                message.obj = respSuccess;
                message.what = handler_key.QUERY_DID_SUCCESS.ordinal();
                baseHandler.sendMessage(message);
            }
        }, QueryZkp4DidBean.class));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only a touch-down while an EditText has focus is intercepted; every other event goes
        // straight to normal dispatch at the end.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                int y = (int) ev.getY();
                ByLog.d(TAG, "dispatchTouchEvent totalHeight:" + mActionBarHeight);
                // A touch in the status and action bar band only hides the keyboard and moves
                // focus to the button, without querying.
                if (y < mActionBarHeight) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mEtDeviceQr.clearFocus();
                    mBtnQueryDid.requestFocus();
                    return super.dispatchTouchEvent(ev);
                }

                // The field's bounds are taken in window coordinates and compared strictly. For
                // example, a field at (40, 300) sized 600x100 keeps a tap at (50, 350), which then
                // passes to normal dispatch.
                int[] location = {0, 0};
                v.getLocationInWindow(location);
                int left = location[0], top = location[1], bottom = top + v.getHeight(), right = left + v.getWidth();
                if (ev.getX() > left && ev.getX() < right && ev.getY() > top && ev.getY() < bottom) {

                } else {
                    // The tap is outside the field, so the keyboard is hidden and focus is
                    // cleared. Taps on either checkbox, the model radio group or a visible scan
                    // link then reach their views normally.
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    mEtDeviceQr.clearFocus();

                    int[] snLocation = {0, 0};
                    mCbSn.getLocationOnScreen(snLocation);
                    int snLeft = snLocation[0], snTop = snLocation[1];
                    int snRight = snLeft + mCbSn.getWidth(), snBottom = snTop + mCbSn.getHeight();
                    if (ev.getX() >= snLeft && ev.getX() < snRight && ev.getY() >= snTop && ev.getY() < snBottom) {
                        return super.dispatchTouchEvent(ev);
                    }

                    int[] macLocation = {0, 0};
                    mCbMac.getLocationOnScreen(macLocation);
                    int macLeft = macLocation[0], macTop = macLocation[1];
                    int macRight = macLeft + mCbMac.getWidth(), macBottom = macTop + mCbMac.getHeight();
                    if (ev.getX() >= macLeft && ev.getX() < macRight && ev.getY() >= macTop && ev.getY() < macBottom) {
                        return super.dispatchTouchEvent(ev);
                    }
                    if (isInside(mRgModelSeg, ev) || (mTvToScan.getVisibility() == View.VISIBLE && isInside(mTvToScan, ev))) {
                        return super.dispatchTouchEvent(ev);
                    }

                    // Any other outside tap queries the current non-empty text and is consumed, so
                    // the view under the finger never receives it.
                    mBtnQueryDid.requestFocus();
                    if (mEtDeviceQr.getText() != null) {
                        String content = mEtDeviceQr.getText().toString().trim();
                        if (!TextUtils.isEmpty(content)) {
                            Message message = new Message();
                            message.obj = content;
                            message.what = handler_key.QUERY_DID.ordinal();
                            baseHandler.sendMessage(message);
                        }
                    }
                    return true;
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Bounds are in screen coordinates and half-open: the left and top edges count as inside, the
     * right and bottom edges do not.
     */
    private boolean isInside(View view, MotionEvent ev) {
        int[] location = {0, 0};
        view.getLocationOnScreen(location);
        return ev.getX() >= location[0] && ev.getX() < location[0] + view.getWidth()
                && ev.getY() >= location[1] && ev.getY() < location[1] + view.getHeight();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ByLog.d(TAG, "onActivityResult requestCode: " + requestCode);
        // Only request 301, from the scan link, is handled here; other codes go to the superclass.
        // A scan that does not return RESULT_OK does nothing.
        if (requestCode == 301) {
            if (resultCode == RESULT_OK) {
                String result = data.getStringExtra("SCAN_SUCCESS");
                // A non-empty scan result is queried at once.
                if (result != null && !TextUtils.isEmpty(result)) {
                    Message message = new Message();
                    message.obj = result;
                    message.what = handler_key.QUERY_DID.ordinal();
                    baseHandler.sendMessage(message);
                } else {
                    // An empty result instead focuses the field and opens the keyboard after 200
                    // ms so the user can type. Flag 1 is InputMethodManager.SHOW_IMPLICIT.
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mEtDeviceQr.requestFocus();
                            InputMethodManager inputManager = (InputMethodManager)
                                    getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(mEtDeviceQr, 1);
                        }
                    }, 200);
                }

            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPrevious() {
        ByLog.d(TAG, "onBackPrevious");
        // First pending messages are dropped, then requests for this activity are cancelled.
        // mIsEnd then turns any message that still arrives into a no-op before the superclass
        // handles the back step.
        baseHandler.removeCallbacksAndMessages(null);
        CommonOkHttpClient.cancel(QueryDidActivity.this);
        mIsEnd = true;
        super.onBackPrevious();
    }
}
