package bratania.android.wake_lock_service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

/**
 * A service that fires a target intent when its {@link PendingIntent} is sent.
 */
public class IntentExecutorService extends Service {

    private static final String CLASSNAME = IntentExecutorService.class.getName();

    public static final String ACTION_EXECUTE = CLASSNAME + ".EXECUTE";

    public static final String EXTRA_TARGET_INTENT = CLASSNAME + ".TARGET_INTENT";

    public static final String EXTRA_TARGET_INTENT_TYPE = CLASSNAME + ".TARGET_INTENT_TYPE";

    /**
     * How the target intent is fired.
     */
    public enum IntentType {
        /** {@link Context#startActivity(Intent)}. */
        ACTIVITY
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_EXECUTE.equals(intent.getAction())) {
            final Intent target = intent.getParcelableExtra(EXTRA_TARGET_INTENT);
            try {
                if (target != null && IntentType.ACTIVITY.name()
                        .equals(intent.getStringExtra(EXTRA_TARGET_INTENT_TYPE)))
                    startActivity(target);
            } catch (Throwable t) {
                Log.e(CLASSNAME, t.getMessage(), t);
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /**
     * Builds a {@link PendingIntent} that starts this service to fire a target intent.
     */
    public static class IntentBuilder {

        private final Context mContext;

        private final Intent mIntent;

        /**
         * @param context a context.
         * @param key     keeps the {@link PendingIntent}s of different targets apart.
         */
        public IntentBuilder(Context context, String key) {
            mContext = context;
            mIntent = new Intent(ACTION_EXECUTE, Uri.fromParts("key", key, null), context,
                    IntentExecutorService.class);
        }

        public IntentBuilder setTargetIntent(Intent target, IntentType type) {
            mIntent.putExtra(EXTRA_TARGET_INTENT, target);
            mIntent.putExtra(EXTRA_TARGET_INTENT_TYPE, type.name());
            return this;
        }

        public PendingIntent buildPendingIntent(int requestCode, int flags) {
            return PendingIntent.getService(mContext, requestCode, mIntent, flags);
        }
    }
}
