package com.google.android.gms.tasks;

import java.util.concurrent.Executor;

/** Stand-in for Google Play services' Task: one that has completed with its result. */
public class Task<T> {
    public final T result;

    public Task(T result) {
        this.result = result;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(Executor executor, OnCompleteListener<T> listener) {
        executor.execute(() -> listener.onComplete(this));
        return this;
    }
}
