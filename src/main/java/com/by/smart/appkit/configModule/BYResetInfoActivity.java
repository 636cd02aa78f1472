package com.by.smart.appkit.configModule;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.by.smart.appkit.CommonModule.BYSmartDeploy;
import com.by.smart.appkit.R;
import com.by.smart.appkit.bean.MiBleDeviceConfigBean;

/**
 * Reset instructions for one device model (extra "model"): the product's name, picture and steps
 * from the product list that MainActivity loads into BYSmartDeploy.gBleDeviceMap.
 */
public class BYResetInfoActivity extends BYConfigModuleBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_info);
        setActionBar(true, true, "重置说明");

        String model = getIntent().getStringExtra("model");
        TextView tvName = findViewById(R.id.tv_reset_name);
        TextView tvSteps = findViewById(R.id.tv_reset_steps);
        ImageView ivPicture = findViewById(R.id.iv_reset_picture);

        MiBleDeviceConfigBean.DataBean.BleProductListBean product =
                model == null ? null : BYSmartDeploy.gBleDeviceMap.get(model);
        if (product == null || TextUtils.isEmpty(product.getStepText())) {
            tvName.setText(model);
            tvSteps.setText("暂无该型号的重置说明，请参考设备说明书。");
            return;
        }
        tvName.setText(TextUtils.isEmpty(product.getName()) ? model : product.getName());
        tvSteps.setText(product.getStepText());
        if (!TextUtils.isEmpty(product.getUrl())) {
            Glide.with(this).load(product.getUrl()).placeholder(R.drawable.icn_null).error(R.drawable.icn_null).into(ivPicture);
        }
    }
}
