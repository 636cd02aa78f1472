/*
 * Base activity for the network-configuration screens. It sends both the system back key and the
 * action bar's home button into one overridable step, and offers two quit-confirmation dialogs.
 * Subclasses override onBackPrevious to change back navigation, and onQuitMaterialAlert or
 * onQuitAlertCancel to react to the dialogs. By default, going back or confirming a quit finishes
 * the activity.
 */
package com.by.smart.appkit.configModule;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.by.smart.appkit.CommonModule.BYBaseActivity;
import com.by.smart.appkit.R;

/**
 * 配网模块相关的BaseActivity，方便做配网相关的统一处理
 */
public class BYConfigModuleBaseActivity extends BYBaseActivity {

	/**
	 * The latest dialog from quitMaterialAlert, kept so that a new call can dismiss the old one
	 * first.
	 */
	protected MaterialDialog mQuitDialog;

	@Override
	public void onBackPressed() {
		onBackPrevious();
	}

	/**
	 * Both onBackPressed and the home item end here, so overriding this one method changes both.
	 */
	public void onBackPrevious() {		
		finish();
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //respond to menu item selection
        final int itemId = item.getItemId();

        // android.R.id.home is the action bar's home/up arrow. It is consumed here, so the
        // superclass never handles it.
        if(itemId == android.R.id.home) {
            onBackPrevious();
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * Hook for the positive button of quitMaterialAlert. The custom dialog in quitAlert calls
	 * finish directly and does not pass through here.
	 */
	public void onQuitMaterialAlert() {
		finish();
	}
	
	public void onQuitAlertCancel() {
		
	}
	
    protected void quitAlert(String alertTitle, String alertContent) {
    	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(BYConfigModuleBaseActivity.this);
        final AlertDialog alertDialog = alertBuilder.create();
		
        LayoutInflater inflater = getLayoutInflater();
        View customAlertView = inflater.inflate(R.layout.alert_smart_quit, null);
        alertDialog.setView(customAlertView);

        // Neither the back key nor an outside touch closes the dialog, so only its two buttons
        // can.
        alertDialog.setCancelable(false);  
        alertDialog.setCanceledOnTouchOutside(false);
        
        LinearLayout llNo = customAlertView.findViewById(R.id.llNo);
        LinearLayout llSure = customAlertView.findViewById(R.id.llSure);
        TextView alertTV = customAlertView.findViewById(R.id.tv_prompt);
        TextView titleTV = customAlertView.findViewById(R.id.tv_alert_title);
       
        alertTV.setText(alertContent);
        
        // An empty title keeps whatever title the layout defines.
        if(!TextUtils.isEmpty(alertTitle)) {
        	titleTV.setText(alertTitle);
        }
        
        llNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				onQuitAlertCancel();
				
			}
		});

		llSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first tap cancels the dialog, so isShowing turns false and a repeated tap
				// does not call finish again.
				if (alertDialog.isShowing()) {
					alertDialog.cancel();
					finish();
				}
			}
		});
		
		alertDialog.show();
    }
    
    protected void quitMaterialAlert(Context context, String alertTitle, String alertContent){
    	
        // Dismissing the previous dialog keeps it from staying on screen under the new one.
        if(mQuitDialog != null){
            mQuitDialog.dismiss();
            mQuitDialog = null;
        }

        mQuitDialog = new MaterialDialog.Builder(context)
                .title(alertTitle)
                .content(alertContent)
                .positiveText("退出")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        onQuitMaterialAlert();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                    }
                })
                .show();
    }

}
