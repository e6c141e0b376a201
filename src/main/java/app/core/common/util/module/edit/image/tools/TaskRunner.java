/*
 * Runs a Callable on a shared cached thread pool as soon as the object is built, and reports the
 * outcome on the constructing thread's Looper, or on the main Looper if that thread has none. The
 * worker calls execute, which posts a success or failure notification and then a completion
 * notification to the same handler, so completion listeners run after the others. Each
 * notification copies its list under the list's lock and calls the copy, skipping null entries.
 */
package app.core.common.util.module.edit.image.tools;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskRunner<T> {
    /**
     * Static, so every instance shares one pool, which adds a thread whenever none is idle.
     */
    public static final ExecutorService executor = Executors.newCachedThreadPool();

    public final List<SuccessListener<T>> successListeners = new ArrayList<>();

    public final List<FailureListener> failureListeners = new ArrayList<>();

    public final List<Completion> completionListeners = new ArrayList<>();

    public Handler handler;

    public interface SuccessListener<T> {
        void onSuccess(T value);
    }

    public interface FailureListener {
        void onFailure(Throwable throwable);
    }

    public interface Completion {
        void onComplete();
    }

    /**
     * The task starts here, so listeners must be in the lists before the posted notifications run.
     * Adding them on the handler's own thread right after construction works, because those posts
     * can't run until that thread returns to its loop.
     */
    public TaskRunner(Callable<T> callable) {
        Looper looper = Looper.myLooper();
        if (looper == null) {
            looper = Looper.getMainLooper();
        }
        this.handler = new Handler(looper);
        executor.submit(() -> execute(callable));
    }

    public final void notifySuccess(T value) {
        this.handler.post(() -> {
            ArrayList<SuccessListener<T>> listeners;
            synchronized (successListeners) {
                listeners = new ArrayList<>(successListeners);
            }
            for (SuccessListener<T> successListener : listeners) {
                if (successListener != null) {
                    successListener.onSuccess(value);
                }
            }
        });
    }

    public void execute(Callable<T> callable) {
        try {
            T result = callable.call();
            // A null result is still passed to the success listeners.
            notifySuccess(result);
        } catch (final Exception e) {
            handler.post(() -> {
                ArrayList<FailureListener> listeners;
                synchronized (failureListeners) {
                    listeners = new ArrayList<>(failureListeners);
                }
                for (FailureListener failureListener : listeners) {
                    if (failureListener != null) {
                        failureListener.onFailure(e);
                    }
                }

            });
        } finally {
            notifyComplete();
        }
    }

    public final void notifyComplete() {
        this.handler.post(() -> {
            ArrayList<Completion> listeners;
            synchronized (completionListeners) {
                listeners = new ArrayList<>(completionListeners);
            }
            for (Completion completionListener : listeners) {
                if (completionListener != null) {
                    completionListener.onComplete();
                }
            }

        });
    }
}
