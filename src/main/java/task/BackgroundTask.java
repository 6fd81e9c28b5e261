/*
 * Runs doInBackground on the task's own single worker thread and delivers onPreExecute,
 * onPostExecute or onCancelled to the main thread through a Handler. execute queues one job that
 * checks the cancel flag before each of its three stages. A set flag or any exception ends the job
 * by posting onCancelled instead of a result. The flag is volatile, so a cancel from another
 * thread is seen at the next check, but a doInBackground call already running is not stopped.
 */
package task;

import android.os.Handler;
import android.os.Looper;

import com.minonia.catalogplus.util.AppLogger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BackgroundTask {
    private static final String TAG = "BackgroundTask";

    /**
     * After the first run shuts this executor down, a second execute call has its job rejected
     * with RejectedExecutionException.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so every callback runs on the UI thread whichever thread called
     * execute.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private volatile boolean cancelled = false;

    protected abstract Object doInBackground(Object... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Object result) {
    }

    protected void onCancelled() {
    }

    private void throwIfCancelled() throws InterruptedException {
        if (isCancelled()) {
            throw new InterruptedException();
        }
    }

    private boolean isCancelled() {
        return cancelled;
    }

    /**
     * Passing false clears the flag; passing true only takes effect at the worker's next check.
     */
    public void cancel(boolean cancel) {
        setCancelled(cancel);
    }

    private void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    // Single use: the executor is shut down once the task has run.
    public final synchronized void execute(final Object... params) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    throwIfCancelled();
                    // onPreExecute is only posted, so it can run after doInBackground has already
                    // started.
                    postStart();

                    throwIfCancelled();
                    Object result = doInBackground(params);

                    throwIfCancelled();
                    postResult(result);
                } catch (InterruptedException e) {
                    postCancelled();
                    Thread.currentThread().interrupt();
                } catch (Exception e) {
                    // Any other exception is logged and ends like a cancellation, so onCancelled
                    // can clean up.
                    AppLogger.error(TAG, "execute: " + e.getMessage());
                    postCancelled();
                } finally {
                    // Ends the executor once its single job finishes, whichever way it exits.
                    executor.shutdown();
                }
            }
        });
    }

    private void postStart() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPreExecute();
            }
        });
    }

    private void postResult(final Object result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
    }

    private void postCancelled() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onCancelled();
            }
        });
    }
}
