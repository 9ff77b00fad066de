package com.cysanix.pai.saitu.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.util.Log;

import com.cysanix.pai.saitu.receiver.SaituAlarmReceiver;

/**
 * Background service that listens for notification cancel broadcasts and
 * schedules a repeating alarm for {@link SaituAlarmReceiver}.
 */
public class SaituService extends Service {
    /**
     * Tag for log output; it is the simple class name "SaituService".
     */
    private final String tag = SaituService.class.getSimpleName();

    /**
     * Overrides the method of the superclass.
     * @param paramIntent The intent used to bind to this service.
     * @return The binder or null.
     */
    @Override
    public IBinder onBind(final Intent paramIntent) {
        // Only started, never bound: returning null refuses every bind request.
        return null;
    }

    /**
     * Overrides the lifecycle callback 'onCreate'.
     */
    public void onCreate() {
        Log.d(tag, "create");
        // Register the cancel listener before the alarm starts, so a cancel broadcast sent once
        // the service is up is not missed.
        registerCancelReceiver();
        // Every onCreate reschedules with the same request code and intent, so the existing alarm
        // is replaced rather than added to.
        scheduleRepeatingAlarm();
    }


    /**
     * Overrides the lifecycle callback 'onDestroy'.
     */
    public void onDestroy() {
        Log.d(tag, "destroy");
        try {
            // If the receiver was never registered, unregisterReceiver throws; the catch keeps
            // onDestroy from failing.
            unregisterReceiver(receiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the lifecycle callback 'onStart'.
     */
    public void onStart(final Intent intent, final int paramInt) {
        Log.d(tag, "destroy");
    }
    
      
    private BroadcastReceiver receiver = null;
    private void registerCancelReceiver() {
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("ACTION_NOTICATION_GET_CANCEL");
        localFilter.addAction("ACTION_NOTICATION_GET_CANCEL");
        // The null check registers the receiver at most once per service instance, so a second
        // call does not stack up receivers.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    handleCancelIntent(intent);
                }
            };
            registerReceiver(receiver, localFilter);
        }
    }

    private void handleCancelIntent(Intent intent) {
        // Every notification sends this one action when dismissed, so all the counts start again.
        SaituMessageManager.getInstance().clearNotificationNumbers();
    }

  

    private void scheduleRepeatingAlarm() {
        AlarmManager localAlarmManager = (AlarmManager)getSystemService("alarm");
        Intent localIntent1 = new Intent(this, SaituAlarmReceiver.class);
        localIntent1.setAction("MessageAlarmReceiver");
        PendingIntent localPendingIntent = PendingIntent.getBroadcast(this, 0, localIntent1, 0);
        // The first trigger is immediate (the current time), then it repeats every two hours; RTC
        // does not wake the device, so a trigger that falls due while asleep waits until the
        // device wakes.
        localAlarmManager.setRepeating(AlarmManager.RTC, System.currentTimeMillis(), 2 * AlarmManager.INTERVAL_HOUR, localPendingIntent);
    }

}
