/*
 * A modal dialog that shows a title and one text field prefilled with a current value, with cancel
 * and confirm buttons. The constructor only stores the title and value. onCreate runs during the
 * first show(). It inflates the layout, fills the views and wires each button to call the caller's
 * listener and then close the dialog. show() sizes and centres the window, and 200 ms later it
 * focuses the field and forces the soft keyboard up. The caller reads the result with getEditText
 * inside the confirm listener. onStop drops both listeners, so they must be set again before the
 * dialog is shown again.
 */
package com.by.smart.appkit.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.ScreenUtils;
import com.by.smart.appkit.R;

public class AlertCustomInputDialog extends AlertDialog {

    private static final String TAG = "AlertCustomInputDialog";
    private Context mContext;
    private EditText etInput;
    private View.OnClickListener mCancelListener;
    private View.OnClickListener mConfirmListener;
    private String mTitle;
    private TextView tvTitle;
    private String mCurrentValue;

    /**
     * A null context is rejected with IllegalArgumentException. The title and value are only
     * stored here and are applied in onCreate.
     */
    public AlertCustomInputDialog(Context context,String titleTxt,String currentValue) {
        super(context);
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        ByLog.d(TAG," construct");
        mContext = context;
        mTitle = titleTxt;
        mCurrentValue = currentValue;
    }

    /**
     * etInput is assigned in onCreate, so this method and getEditText throw NullPointerException
     * if called before the dialog has been shown.
     */
    public void clearEditTextFocus(){
        etInput.clearFocus();
    }

    @Override
    public void dismiss() {
        // The keyboard is hidden before super.dismiss().
        if(etInput!= null){
            // This is skipped when etInput is still null, which happens when the dialog is
            // dismissed before it was ever created.
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
        }
        super.dismiss();
    }

    public String getEditText(){
        // Leading and trailing whitespace is trimmed, so "  42 " gives "42".
        return etInput.getText().toString().trim();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ByLog.d(TAG,"onCreate");
        setContentView(R.layout.alert_text_input);
        tvTitle = (TextView)findViewById(R.id.tv_input_title);
        etInput = (EditText)findViewById(R.id.et_input_value);
        // 加载参数title值
        if(mTitle != null ){
            tvTitle.setText(mTitle);
        }
        etInput.setFocusable(true);
        etInput.setFocusableInTouchMode(true);
        etInput.setEnabled(true);
        etInput.setCursorVisible(true);
        etInput.setTextIsSelectable(true);

        if(mCurrentValue != null){
            etInput.setText(mCurrentValue);
            // The cursor goes after the prefilled text, so typing appends to it. For "abc" it sits
            // at position 3.
            etInput.setSelection(mCurrentValue.length());
        }

        // The caller's listener runs first, while the field still holds the entered text. cancel()
        // then dismisses the dialog, and the overridden dismiss() hides the keyboard.
        findViewById(R.id.llNo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG,"onCancel");
                if(mCancelListener != null){
                    mCancelListener.onClick(v);
                }
                // Guards against the listener having already closed the dialog.
                if (isShowing()) {
                    cancel();
                }
            }
        });

        findViewById(R.id.llSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ByLog.d(TAG,"onConfirm");
                if (mConfirmListener != null) {
                    ByLog.d(TAG, "to notify listener!!!!");
                    mConfirmListener.onClick(v);
                }
                // Confirm also closes with cancel() rather than dismiss(), so an OnCancelListener
                // set on the dialog fires for both buttons.
                if (isShowing()) {
                    cancel();
                }
            }
        });
    }


    @Override
    protected void onStop() {
        // Releases the caller's listeners once the dialog stops, so they are not held after it
        // closes.
        mContext = null;
        mCancelListener = null;
        mConfirmListener = null;
        super.onStop();
    }

    public void setCancelListener(View.OnClickListener l) {
        mCancelListener = l;
    }

    public void setConfirmListener(View.OnClickListener l) {
        ByLog.d(TAG,"setConfirmListener");
        mConfirmListener = l;
    }

    @Override
    public void show() {
        // super.show() runs first so that onCreate has assigned etInput before it is used below.
        super.show();
        ByLog.d(TAG,"show");
        Window window = getWindow();
        if(window != null){
            //软键盘始终显示，并调整窗口大小
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE|
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A transparent window background leaves only the inflated layout visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams lp = window.getAttributes();
            // Width is the screen width less 100dp in pixels. At 3 pixels per dp, that is the width minus
            // 300.
            lp.width = ScreenUtils.getScreenWidth() - DensityUtil.dip2px(getContext(),100);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            window.setAttributes(lp);
        }

        // The delay gives the newly shown window time to take focus before the keyboard is
        // requested. If the dialog was closed in the meantime, nothing happens.
        etInput.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isShowing()){
                    return;
                }
                etInput.requestFocus();
                InputMethodManager manager = ((InputMethodManager) etInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE));
                manager.showSoftInput(etInput, InputMethodManager.SHOW_FORCED);
            }
        }, 200);
    }
}
