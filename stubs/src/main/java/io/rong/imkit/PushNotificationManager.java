// Stand-in for the RongCloud IM kit's push notification manager: the app posts its own notifications, so this one shows nothing.
package io.rong.imkit;

import io.rong.notification.PushNotificationMessage;

public class PushNotificationManager {
    private static final PushNotificationManager instance = new PushNotificationManager();

    public static PushNotificationManager getInstance() {
        return instance;
    }

    public void onReceivePush(PushNotificationMessage message) {
    }
}
