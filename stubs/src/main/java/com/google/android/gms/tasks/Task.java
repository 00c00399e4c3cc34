package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play services' Task (com.google.android.gms.tasks): the outcome of an
 * asynchronous call, completed once by the stand-in that issued it with a result; the
 * stand-ins' calls do not fail. Its listeners are called on the main thread, as the library calls them.
 */
public class Task<TResult> {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnCompleteListener<TResult>> listeners = new ArrayList<>();
    private boolean complete;
    private TResult result;

    public synchronized Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        if (complete) {
            tell(listener);
        } else {
            listeners.add(listener);
        }
        return this;
    }

    public synchronized boolean isSuccessful() {
        return complete;
    }

    public synchronized Exception getException() {
        return null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        return result;
    }

    /** Completes the task with its result (called by the stand-in that issued it). */
    public synchronized void setResult(TResult result) {
        this.result = result;
        completed();
    }

    private void completed() {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        for (OnCompleteListener<TResult> listener : listeners) {
            tell(listener);
        }
        listeners.clear();
    }

    private void tell(final OnCompleteListener<TResult> listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(Task.this);
            }
        });
    }
}
