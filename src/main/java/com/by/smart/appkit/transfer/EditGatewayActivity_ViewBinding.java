/*
 * Finds the four EditTexts and the save button of an EditGatewayActivity by id under a root view,
 * and sets them back to null on unbind. ButterKnife.bind in the activity locates this class by its
 * name.
 */
package com.by.smart.appkit.transfer;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.by.smart.appkit.R;

public class EditGatewayActivity_ViewBinding implements Unbinder {
    private EditGatewayActivity target;

    @UiThread
    public EditGatewayActivity_ViewBinding(EditGatewayActivity target) {
        // Searches the window's decor view, so setContentView must have run first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public EditGatewayActivity_ViewBinding(EditGatewayActivity target, View source) {
        this.target = target;

        // A missing id or a view of the wrong type throws, and the message names the field.
        target.mEtCurrentGateway = Utils.findRequiredViewAsType(source, R.id.et_current_gw_ip, "field 'mEtCurrentGateway'", EditText.class);
        target.mEtShopIp = Utils.findRequiredViewAsType(source, R.id.et_hotel_main_ip, "field 'mEtShopIp'", EditText.class);
        target.mEtSubnetMask = Utils.findRequiredViewAsType(source, R.id.et_subnet_mask, "field 'mEtSubnetMask'", EditText.class);
        target.mEtDefaultGateway = Utils.findRequiredViewAsType(source, R.id.et_default_gateway, "field 'mEtDefaultGateway'", EditText.class);
        target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save_config, "field 'mBtnSave'", Button.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        EditGatewayActivity target = this.target;
        // Unbinding twice throws, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mEtCurrentGateway = null;
        target.mEtShopIp = null;
        target.mEtSubnetMask = null;
        target.mEtDefaultGateway = null;
        target.mBtnSave = null;
    }
}
