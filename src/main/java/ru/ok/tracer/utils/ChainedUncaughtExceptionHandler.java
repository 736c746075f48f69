/*
 * Uncaught-exception handler that passes each exception to two handlers in a fixed order, and
 * still calls the second one when the first throws.
 */
package ru.ok.tracer.utils;

import androidx.annotation.NonNull;

public final class ChainedUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {

    private final Thread.UncaughtExceptionHandler handlerBefore;
    private final Thread.UncaughtExceptionHandler handlerAfter;

    public ChainedUncaughtExceptionHandler(@NonNull Thread.UncaughtExceptionHandler before, @NonNull Thread.UncaughtExceptionHandler after) {
        this.handlerBefore = before;
        this.handlerAfter = after;
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        try {
            handlerBefore.uncaughtException(t, e);
        } finally {
            handlerAfter.uncaughtException(t, e);
        }
    }
}
