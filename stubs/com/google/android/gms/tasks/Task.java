// Stand-in for Play services' Task (see GoogleSignIn): an already finished result or failure.
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;
    private final Exception failure;

    public Task(T result, Exception failure) {
        this.result = result;
        this.failure = failure;
    }

    public <X extends Throwable> T getResult(Class<X> type) throws X {
        if (failure != null) {
            if (type.isInstance(failure)) {
                throw type.cast(failure);
            }
            // Play services throws RuntimeExecutionException here instead.
            throw new IllegalStateException(failure);
        }
        return result;
    }
}
