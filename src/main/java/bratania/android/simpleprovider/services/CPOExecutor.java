/*
 * Runs ContentResolver.applyBatch on the WakeLockService worker thread for intents built by the
 * IntentBuilder. The intent carries the authority, the operation list and optional PendingIntents
 * to send afterwards. onStartCommand hands the batch to executeCommand, which counts it and holds
 * the wake lock until it ends. The post PendingIntents are sent whether the batch succeeded or
 * failed.
 */
package bratania.android.simpleprovider.services;

import android.app.PendingIntent;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import bratania.android.wake_lock_service.WakeLockService;

/**
 * Applies a batch of {@link ContentProviderOperation}s to an authority in the background.
 */
public class CPOExecutor extends WakeLockService {

    private static final String CLASSNAME = CPOExecutor.class.getName();

    public static final String ACTION_APPLY_BATCH = CLASSNAME + ".APPLY_BATCH";

    public static final String EXTRA_AUTHORITY = CLASSNAME + ".AUTHORITY";

    public static final String EXTRA_OPERATIONS = CLASSNAME + ".OPERATIONS";

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // Null intents and other actions go to the base, which only schedules a stop when no
        // command runs.
        if (intent == null || !ACTION_APPLY_BATCH.equals(intent.getAction()))
            return super.onStartCommand(intent, flags, startId);

        executeCommand(new Runnable() {
            @Override
            public void run() {
                final ArrayList<ContentProviderOperation> operations =
                        intent.getParcelableArrayListExtra(EXTRA_OPERATIONS);
                try {
                    // A missing or empty list skips applyBatch, but the finally block still sends
                    // the post PendingIntents.
                    if (operations != null && !operations.isEmpty())
                        getContentResolver().applyBatch(intent.getStringExtra(EXTRA_AUTHORITY),
                                operations);
                } catch (Exception e) {
                    // Any failure is only logged, and the ContentProviderResults of a successful
                    // batch are dropped too.
                    Log.e(CLASSNAME, e.getMessage(), e);
                } finally {
                    sendPostPendingIntents(intent);
                }
            }
        });
        // If the process dies before the command ends, the system restarts the service with this
        // same intent, so the batch may be applied again.
        return START_REDELIVER_INTENT;
    }

    /**
     * Builds an intent to start {@link CPOExecutor}.
     */
    public static class IntentBuilder extends WakeLockService.IntentBuilder {

        /**
         * @param postPendingIntent sent after the batch is applied; may be {@code null}.
         * @param authority         the authority to apply the batch to.
         */
        public static IntentBuilder newBatchOperations(Context context,
                                                       PendingIntent postPendingIntent,
                                                       String authority) {
            final IntentBuilder result = new IntentBuilder(context);
            result.getIntent().putExtra(EXTRA_AUTHORITY, authority);
            // Leaving the extra out for null makes sendPostPendingIntents return early.
            if (postPendingIntent != null)
                result.getIntent().putExtra(EXTRA_POST_PENDING_INTENTS,
                        new PendingIntent[]{postPendingIntent});
            return result;
        }

        private IntentBuilder(Context context) {
            // Data is null, so these intents differ only by extras. The private constructor makes
            // callers start from newBatchOperations.
            super(context, CPOExecutor.class, ACTION_APPLY_BATCH, null);
        }

        public IntentBuilder addOperations(List<ContentProviderOperation> operations) {
            // Each call reads the list stored so far and appends to it. For example, calls with 2
            // and then 3 operations store all 5 in call order.
            ArrayList<ContentProviderOperation> list =
                    getIntent().getParcelableArrayListExtra(EXTRA_OPERATIONS);
            if (list == null)
                list = new ArrayList<>();
            list.addAll(operations);
            getIntent().putParcelableArrayListExtra(EXTRA_OPERATIONS, list);
            return this;
        }
    }
}
