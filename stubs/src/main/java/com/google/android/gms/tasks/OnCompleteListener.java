package com.google.android.gms.tasks;

/**
 * Stand-in for Google Play services' OnCompleteListener (com.google.android.gms.tasks): told when
 * a {@link Task} has completed, with or without a result.
 */
public interface OnCompleteListener<TResult> {

    void onComplete(Task<TResult> task);
}
