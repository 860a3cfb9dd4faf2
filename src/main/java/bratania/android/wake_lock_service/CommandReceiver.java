package bratania.android.wake_lock_service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Sends scheduled commands when their alarms go off.
 */
public class CommandReceiver extends BroadcastReceiver {

    private static final String CLASSNAME = CommandReceiver.class.getName();

    public static final String ACTION_EXECUTE_COMMAND = CLASSNAME + ".EXECUTE_COMMAND";

    public static final String EXTRA_COMMAND = CLASSNAME + ".COMMAND";

    /**
     * Schedules <var>command</var> with {@link AlarmManager}. A schedule with the same
     * <var>key</var> replaces the earlier one.
     *
     * @param intervalMillis the repeat interval, {@code -1} to send the command once.
     */
    public static void scheduleCommand(Context context, PendingIntent command, Uri key,
                                       long triggerAtMillis, long intervalMillis) {
        final PendingIntent alarm = PendingIntent.getBroadcast(context, 0,
                new Intent(ACTION_EXECUTE_COMMAND, key, context, CommandReceiver.class)
                        .putExtra(EXTRA_COMMAND, command),
                PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager =
                (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // From API 19 set() may be delivered late, so a one-off command is set exact.
        if (intervalMillis < 0 && Build.VERSION.SDK_INT >= 19)
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarm);
        else if (intervalMillis < 0)
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, alarm);
        else
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis,
                    alarm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_EXECUTE_COMMAND.equals(intent.getAction()))
            return;
        final PendingIntent command = intent.getParcelableExtra(EXTRA_COMMAND);
        try {
            if (command != null)
                command.send();
        } catch (PendingIntent.CanceledException e) {
            Log.e(CLASSNAME, e.getMessage(), e);
        }
    }
}
