// Stand-in for the RongCloud demo's location screen: shows a location message it is given, or returns the device's last known location to the kit's pending location callback.
package io.rong.app.ui.activity;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import io.rong.imkit.RongIM;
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
        RongIM.LocationProvider.LocationCallback callback = RongIM.getInstance().getLocationCallback();
        Location location = lastKnownLocation();
        if (callback != null) {
            if (location == null) callback.onFailure("no location");
            else callback.onSuccess(new LocationMessage(location.getLatitude(), location.getLongitude(),
                    location.getLatitude() + "," + location.getLongitude()));
        }
        finish();
    }

    private Location lastKnownLocation() {
        LocationManager manager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null) return location;
            } catch (SecurityException e) {
                return null;
            }
        }
        return null;
    }
}
