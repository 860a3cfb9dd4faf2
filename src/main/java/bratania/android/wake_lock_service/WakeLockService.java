package bratania.android.wake_lock_service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base of services that run their commands off the main thread. The service counts the running
 * commands, holds a partial wake lock while any runs (unless {@link #shouldUseWakeLock()} says no),
 * and stops itself once the last one ends.
 */
public abstract class WakeLockService extends Service {

    private static final String CLASSNAME = WakeLockService.class.getName();

    /**
     * {@link PendingIntent}s to send after the intent's command. Type: an array of
     * {@link PendingIntent}.
     */
    public static final String EXTRA_POST_PENDING_INTENTS = CLASSNAME + ".POST_PENDING_INTENTS";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mStopSelf = new Runnable() {
        @Override
        public void run() {
            if (getServiceState() == -1)
                stopSelf();
        }
    };

    private ExecutorService mExecutor;

    private PowerManager.WakeLock mWakeLock;

    private int mRunningCommands;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Base case: there is nothing to do, so the service stops when idle.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (getServiceState() == -1)
            scheduleToStopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        cancelScheduleToStopSelf();
        if (mExecutor != null)
            mExecutor.shutdownNow();
        releaseWakeLock();
        super.onDestroy();
    }

    /**
     * Whether to hold a partial wake lock while commands run.
     *
     * @return {@code true} by default.
     */
    protected boolean shouldUseWakeLock() {
        return true;
    }

    /**
     * Runs the command off the main thread. The service stops when the last running command
     * ends.
     *
     * @param command the command.
     */
    protected void executeCommand(final Runnable command) {
        cancelScheduleToStopSelf();
        synchronized (this) {
            if (mRunningCommands++ == 0 && shouldUseWakeLock()) {
                mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, CLASSNAME);
                mWakeLock.acquire();
            }
            if (mExecutor == null)
                mExecutor = Executors.newSingleThreadExecutor();
        }

        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (Throwable t) {
                    Log.e(CLASSNAME, t.getMessage(), t);
                } finally {
                    synchronized (WakeLockService.this) {
                        if (--mRunningCommands == 0) {
                            releaseWakeLock();
                            scheduleToStopSelf();
                        }
                    }
                }
            }
        });
    }

    private synchronized void releaseWakeLock() {
        if (mWakeLock != null && mWakeLock.isHeld())
            mWakeLock.release();
        mWakeLock = null;
    }

    /**
     * @return this service.
     */
    public Context getContext() {
        return this;
    }

    /**
     * Sends the {@link PendingIntent}s that <var>intent</var> carries in
     * {@link #EXTRA_POST_PENDING_INTENTS}.
     *
     * @param intent the command's intent.
     */
    protected void sendPostPendingIntents(Intent intent) {
        final Parcelable[] pendingIntents =
                intent.getParcelableArrayExtra(EXTRA_POST_PENDING_INTENTS);
        if (pendingIntents == null)
            return;
        for (Parcelable pendingIntent : pendingIntents)
            try {
                ((PendingIntent) pendingIntent).send();
            } catch (PendingIntent.CanceledException e) {
                Log.e(CLASSNAME, e.getMessage(), e);
            }
    }

    /**
     * Cancels a scheduled stop.
     */
    protected void cancelScheduleToStopSelf() {
        mHandler.removeCallbacks(mStopSelf);
    }

    /**
     * Stops the service on the main thread, if no command runs then.
     */
    protected void scheduleToStopSelf() {
        cancelScheduleToStopSelf();
        mHandler.post(mStopSelf);
    }

    /**
     * @return the number of running commands, or {@code -1} when none runs.
     */
    public synchronized int getServiceState() {
        return mRunningCommands == 0 ? -1 : mRunningCommands;
    }

    /**
     * Builds an intent to start a {@link WakeLockService}.
     */
    public static class IntentBuilder {

        private final Context mContext;

        private final Intent mIntent;

        public IntentBuilder(Context context, Class<? extends WakeLockService> serviceClass,
                             String action, Uri data) {
            mContext = context;
            mIntent = new Intent(action, data, context, serviceClass);
        }

        public Intent getIntent() {
            return mIntent;
        }

        /**
         * Starts the service with the intent.
         *
         * @return the started service.
         */
        public ComponentName start() {
            return mContext.startService(mIntent);
        }
    }
}
