package com.by.smart.appkit.userModule;

import android.view.MenuItem;

import com.by.smart.appkit.CommonModule.BYBaseActivity;

/**
 * 用户模块相关的BaseActivity，方便做登录相关的统一处理
 */
public class BYUserModuleBaseActivity extends BYBaseActivity {

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button goes back like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
