/*
 * Runs a Huawei HMS Scan Kit QR-code scanner and returns the first decoded text to the caller. The
 * constructor builds a main-looper Handler, and onCreate posts CHECK_PERMISSION to it after 300
 * ms. Once camera permission is granted, initStart builds the RemoteView, attaches its callbacks,
 * starts it and posts ON_RESUME after another 300 ms. Until then mRemoteView is null, so the
 * lifecycle overrides forward nothing. A scan ends the activity with RESULT_OK and the text in the
 * extra "SCAN_SUCCESS"; an empty result or a scan error shows a toast and finishes without setting
 * a result.
 */
package com.by.smart.appkit.info;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.by.smart.appkit.R;
import com.by.smart.appkit.configModule.BYPermissionRequestBaseActivity;
import com.by.smart.appkit.utils.ByLog;
import com.by.smart.appkit.utils.MyToastUtils;
import com.huawei.hms.hmsscankit.OnErrorCallback;
import com.huawei.hms.hmsscankit.OnLightVisibleCallBack;
import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

public class HwScanKitActivity extends BYPermissionRequestBaseActivity {

	private Handler baseHandler;

	/**
	 * RemoteView object
	 */
	private RemoteView mRemoteView;

	/**
	 * show RemoteView in FrameLayout
	 */
	private FrameLayout mFrameLayout;
     /**
      * Kept from onCreate because the RemoteView is only created later, after permission is
      * granted, and needs this bundle then.
      */
     private Bundle mSavedInstanceState;
    private ImageView mIvLight;
	/**
	 * Side length of the square scan area in dp; initRemoteView turns it into pixels with the
	 * display density.
	 */
	final int SCAN_FRAME_SIZE = 240;

	private void checkPermission()
	{
		ByLog.d(TAG,"checkPermission");
		checkCameraPermission(new ByOnCameraPermissionListener() {
			@Override
			public void onCameraPermissionGranted() {
				ByLog.d(TAG,"onCameraPermissionGranted");
				initStart();
			}

			@Override
			public void onCameraPermissionDenied() {
				ByLog.d(TAG,"onCameraPermissionDenied");
				// Without camera access the scanner cannot run, so the activity closes.
				finish();
			}
		});
	}

	private void initEvent()
	{
		mRemoteView.setOnLightVisibleCallback(new OnLightVisibleCallBack() {
			@Override
			public void onVisibleChanged(boolean visible) {
			   // This only reveals the torch button; nothing here hides it again.
			   if(visible)
               {
               	mIvLight.setVisibility(View.VISIBLE);
               }
			}
		});

		mRemoteView.setOnResultCallback(new OnResultCallback() {
			@Override
			public void onResult(HmsScan[] result) {
				ByLog.d(TAG,"mRemoteView onResult");
				// Only the first code is used, and only when its text is non-empty; anything else
				// counts as an empty scan.
				if (result!=null && result.length > 0 && result[0]!=null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
					returnBack(result[0].getOriginalValue());
				} else  {
					MyToastUtils.showCustomToast("扫描数据为空,请重新扫描",2,1);
					finish();
				}
			}
		});

		mRemoteView.setOnErrorCallback(new OnErrorCallback() {
			@Override
			public void onError(int errorCode) {
				ByLog.d(TAG,"mRemoteView onError errorCode:"+errorCode);
				MyToastUtils.showCustomToast("扫描失败:"+errorCode,2,1);
				finish();
			}
		});

		mIvLight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // The status is read before switching, so true here means the torch is being
                // turned off and the default icon is shown.
                boolean isLightOpen = mRemoteView.getLightStatus();
                ByLog.d(TAG,"onClick isLightOpen:"+isLightOpen);
                mRemoteView.switchLight();
                if (isLightOpen)
				{
					mIvLight.setImageResource(R.drawable.btn_light_default);
				}else
                {
					mIvLight.setImageResource(R.drawable.btn_light_active);
				}
			}
		});

	}
	private enum handler_key{
		SCAN_SUCCESS,
		CHECK_PERMISSION,
		ON_START,
		ON_RESUME,
		MAX;
	} ;
	private Handler.Callback callback = new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {

			// message.what must be the ordinal of a handler_key; MAX and any other key without a
			// case reach default and are reported as unhandled.
			handler_key key = handler_key.values()[message.what];
			switch (key)
			{
				case SCAN_SUCCESS:
					returnBack((String)message.obj);
						 break;

					case CHECK_PERMISSION:
						 checkPermission();
						 break;

					case ON_START:
						initStart();
						 break;

					case ON_RESUME:
						initResume();
						break;

				default:
					return false;
			}
			return true;
		}
	};

	private void initResume()
	{
		ByLog.d(TAG,"initResume");
		mRemoteView.onResume();
	}
	private void initStart()
	{
		ByLog.d(TAG,"initStart");
		initRemoteView(mSavedInstanceState);
		initEvent();
		// ON_RESUME is delayed by 300 ms, which gives the view time after onStart before it is
		// resumed.
		mRemoteView.onStart();
		baseHandler.sendEmptyMessageDelayed(handler_key.ON_RESUME.ordinal(),300);
	}
	/**
	 * Customized view settings
	 *
	 * @param savedInstanceState savedInstanceState
	 */
	private void initRemoteView(Bundle savedInstanceState) {
		// Call the RemoteView API to set the hmsScanTypes parameter.

		float density = getResources().getDisplayMetrics().density;
		int width  = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		Rect rect = new Rect();
		// The cast comes before halving. At density 3 on a 1080×2340 screen, 240×3 = 720 and 720/2
		// = 360, giving left 180, right 900, top 810 and bottom 1530: a 720 px square in the
		// centre.
		rect.left = width / 2 - (int) (SCAN_FRAME_SIZE * density) / 2;
		rect.right = width / 2 + (int) (SCAN_FRAME_SIZE * density) / 2;
		rect.top = height / 2 - (int) (SCAN_FRAME_SIZE * density) / 2;
		rect.bottom = height / 2 + (int) (SCAN_FRAME_SIZE * density) / 2;
		// Only QR codes are decoded, and only inside the centred box.
		mRemoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(HmsScanBase.QRCODE_SCAN_TYPE).build();
		mRemoteView.onCreate(savedInstanceState);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		mFrameLayout.addView(mRemoteView, params);
	}
    private void vibrate()
	{
		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// Vibrates for 200 ms as feedback on a successful scan.
		vibrator.vibrate(200);
	}
	private void returnBack(String result)
	{
		vibrate();
		Intent scanIntent =  new Intent();
		scanIntent.putExtra("SCAN_SUCCESS", result);
		setResult(RESULT_OK,scanIntent);
		finish();
	}
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hw_scan_kit);
        setActionBar(true,true,"扫描二维码");
        mFrameLayout = findViewById(R.id.rim);
		mSavedInstanceState = savedInstanceState;
		mIvLight = findViewById(R.id.iv_toggle_light);
		// Permission is checked through the handler after a delay instead of directly inside
		// onCreate.
		baseHandler.sendEmptyMessageDelayed(handler_key.CHECK_PERMISSION.ordinal(),300);
    }

	@Override
	protected void onDestroy() {

		if (mRemoteView != null) {
			mRemoteView.onDestroy();
		}
		// Drops pending CHECK_PERMISSION or ON_RESUME messages so they cannot run after the
		// activity is destroyed.
		baseHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ByLog.d(TAG,"onPause");
		super.onPause();
		if (mRemoteView != null) {
			mRemoteView.onPause();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		ByLog.d(TAG,"onResume");
		if (mRemoteView != null) {
			mRemoteView.onResume();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		ByLog.d(TAG,"onStart");
		if (mRemoteView != null) {
			mRemoteView.onStart();
		}
	}

	@Override
	protected void onStop() {
		ByLog.d(TAG,"onStop");
		super.onStop();
		if (mRemoteView != null) {
			mRemoteView.onStop();
		}
	}

	public HwScanKitActivity()
	{
		// Field initializers run before this body, so callback is already assigned when the
		// Handler is built.
		baseHandler = new Handler(Looper.getMainLooper(), callback);
	}

	private static final String TAG = "HwScanKitActivity";
}
