package com.by.smart.appkit.info;

import android.os.Bundle;
import android.view.MenuItem;

import com.by.smart.appkit.CommonModule.BYBaseActivity;
import com.by.smart.appkit.R;

/**
 * Help page opened from the question row of TouchSpeakerAddActivity: static answers about the
 * scan-code login, the sync into the room and the BLE network set-up of a touch speaker.
 */
public class TouchSpeakerQaActivity extends BYBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_touch_speaker_qa);
        setActionBar(true, true, "常见问题");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
