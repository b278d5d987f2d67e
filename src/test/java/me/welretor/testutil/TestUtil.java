package me.welretor.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import java.util.concurrent.Callable;

import me.welretor.db.tables.UserTable;
import me.welretor.model.User;

/**
 * Helpers for tests whose work ends on the main looper.
 */
public class TestUtil {

    private TestUtil() {
    }

    /** Idles the main looper until the condition holds, failing after the timeout. */
    public static void idleUntil(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // Wall-clock deadline. It is checked only after the condition fails, so a condition that
        // holds is never timed out.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Condition not met in " + timeoutMillis + " ms");
            }
            // Runs tasks posted to the main looper so results from other threads can land. The
            // short sleep gives those threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // Flushes tasks posted while the last check ran.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the task on a worker thread while the main looper is idled, and rethrows its failure. */
    public static void runOffMainThread(final Runnable task) throws Exception {
        // Holds the worker's failure. It is read only after isAlive() reports the thread ended,
        // which makes the worker's write visible here.
        final Throwable[] failure = new Throwable[1];
        final Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (Throwable t) {
                    failure[0] = t;
                }
            }
        });
        worker.start();
        // Keeps idling the main looper, so a task that waits on main-thread work can still finish.
        // It gives up after 60 s.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !worker.isAlive();
            }
        }, 60000);
        if (failure[0] != null) {
            throw new AssertionError(failure[0]);
        }
    }

    /** Stores a user in the app's user table. */
    public static void storeUser(Context context, String id, String first, String last) {
        User user = new User();
        user.setId(id);
        user.setFirstName(first);
        user.setLastName(last);
        context.getContentResolver().insert(UserTable.buildUsersUri(), user.getContentValues());
    }
}
