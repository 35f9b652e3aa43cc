/*
 * Runs loadables one at a time on a single daemon thread that is created lazily. It keeps a list
 * of unfinished tasks so that cancel can reach both queued and running ones. enqueue, cancel,
 * release and finish all synchronize on the dispatcher, so the list and the executor change under
 * one lock. Each Task checks its canceled flag before loading and again afterwards, and reports
 * one outcome only when it was not canceled.
 */
package com.belbelix.sdk.network;

import android.support.annotation.NonNull;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs loadables one after another on its own thread; their callbacks come on that thread.
 */
public class LoaderSingleThreadDispatcher {

    private final String threadName;
    /**
     * Tasks that are queued or running; each one removes itself through finish once load returns.
     */
    private final List<Task> tasks = new ArrayList<>();
    /**
     * Null until the first enqueue, and null again after release.
     */
    private ExecutorService executor;

    public LoaderSingleThreadDispatcher(String threadName) {
        this.threadName = threadName;
    }

    public synchronized void enqueue(@NonNull Loader.Loadable loadable, @NonNull Loader.Callback callback) {
        if (executor == null) {
            executor = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(@NonNull Runnable runnable) {
                    final Thread thread = new Thread(runnable, threadName);
                    // A daemon thread, so an idle dispatcher does not keep the process alive.
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        final Task task = new Task(loadable, callback);
        tasks.add(task);
        executor.execute(task);
    }

    /**
     * Cancels the queued and running loads. Their callbacks are dropped, onLoadCanceled included.
     */
    public synchronized void cancel() {
        for (Task task : tasks) {
            // The flag stops a queued task before it loads and silences a running task after its
            // load; cancelLoad asks the loadable itself to stop.
            task.canceled = true;
            task.loadable.cancelLoad();
        }
        // After clearing, finish for a canceled task that is still running finds nothing to
        // remove.
        tasks.clear();
    }

    /**
     * Cancels everything and ends the thread; a later enqueue starts a new one.
     */
    public synchronized void release() {
        cancel();
        if (executor != null) {
            // shutdown still lets submitted tasks run, but they were just marked canceled, so they
            // return without loading or calling back.
            executor.shutdown();
            executor = null;
        }
    }

    private synchronized void finish(Task task) {
        tasks.remove(task);
    }

    private final class Task implements Runnable {

        final Loader.Loadable loadable;
        final Loader.Callback callback;
        /**
         * Volatile because cancel sets it on the caller's thread while run reads it on the worker
         * thread.
         */
        volatile boolean canceled;

        Task(Loader.Loadable loadable, Loader.Callback callback) {
            this.loadable = loadable;
            this.callback = callback;
        }

        @Override
        public void run() {
            if (canceled) {
                return;
            }
            IOException error = null;
            try {
                loadable.load();
            } catch (IOException e) {
                error = e;
            } catch (InterruptedException e) {
                // An interrupt records no error; the loadable is told to cancel, and its own
                // cancel state then decides the outcome below.
                loadable.cancelLoad();
            } catch (RuntimeException e) {
                // Unchecked failures are wrapped, so the callback sees every failure as an
                // IOException through onLoadError.
                error = new IOException(e);
            }
            finish(this);
            // Checked after finish, so a cancel that arrives during load drops every callback,
            // onLoadCanceled included.
            if (canceled) {
                return;
            }
            // The loadable's cancel state takes priority over an error, so a load that was
            // canceled and also threw reports onLoadCanceled.
            if (loadable.isLoadCanceled()) {
                callback.onLoadCanceled(loadable);
            } else if (error != null) {
                callback.onLoadError(loadable, error);
            } else {
                callback.onLoadCompleted(loadable);
            }
        }
    }
}
