// Stand-in for the RongCloud IM kit's location item of the chat "+" panel: asks the app's location provider for a location.
package io.rong.imkit.widget.provider;

import android.view.View;

import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;

public class LocationInputProvider extends InputProvider.ExtendProvider {
    public LocationInputProvider(RongContext context) {
        super(context);
    }

    public void onPluginClick(View view) {
        RongIM.getInstance().startLocation(view.getContext());
    }
}
