/*
 * Shows a dialog that asks for a password and saves it into the supplied SharedPreferences under
 * the key WorkSSIDPsw. onCreate inflates the layout and wires both buttons to onClick, so the view
 * fields stay null until the dialog is created. Cancel only dismisses. Connect shows a toast on
 * empty input; otherwise it dismisses and then stores the text.
 */
package com.by.smart.appkit.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.by.smart.appkit.R;

public class WifiDialog extends AlertDialog implements View.OnClickListener {
	private Context mContext;
	
	private EditText mEtPasswd;
	private Button mBtnCancel;
	private Button mBtnConnect;
	
	private SharedPreferences mSpf;
	
	public WifiDialog(Context context, SharedPreferences spf) {
		super(context);
		mContext = context;
		mSpf = spf;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_cancel) {
			dismiss();
		} else if (id == R.id.btn_connect) {
			if(TextUtils.isEmpty(mEtPasswd.getText())){
				Toast.makeText(mContext, "密码不能为空", Toast.LENGTH_SHORT).show();
			}else{
				dismiss();
				// commit() writes synchronously on the calling thread, and its boolean result is
				// ignored.
				mSpf.edit().putString("WorkSSIDPsw", mEtPasswd.getText().toString()).commit();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wifi_dialog_layout);
		mEtPasswd = (EditText)findViewById(R.id.et_passwd);
		// Clearing FLAG_ALT_FOCUSABLE_IM lets the input method appear for the password field in
		// this AlertDialog window.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		// The back key and outside touches do not close the dialog, so only the two buttons end
		// it.
		setCancelable(false);
		
		mBtnCancel = (Button)findViewById(R.id.btn_cancel);
		mBtnCancel.setOnClickListener(WifiDialog.this);
		
		mBtnConnect = (Button)findViewById(R.id.btn_connect);
		mBtnConnect.setOnClickListener(WifiDialog.this);
	}

}
