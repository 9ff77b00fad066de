// Stand-in for the RongCloud demo's location screen: shows a location message it is given.
package io.rong.app.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import io.rong.message.LocationMessage;

public class SOSOLocationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocationMessage shown = (LocationMessage) getIntent().getSerializableExtra("location");
        if (shown != null) {
            TextView view = new TextView(this);
            view.setText(shown.getPoi() + "\n" + shown.getLat() + ", " + shown.getLng());
            setContentView(view);
            return;
        }
        finish();
    }
}
