/*
 * Shows the conversation settings screen by inflating its layout; it has no other state or
 * behavior.
 */
package com.cysanix.pai.saitu.app;

import android.app.Activity;
import android.os.Bundle;

import com.cysanix.pai.saitu.R;

/**
 * 设置的Activity
 */
public class ConversationSettingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.de_ac_setting);
    }
}
