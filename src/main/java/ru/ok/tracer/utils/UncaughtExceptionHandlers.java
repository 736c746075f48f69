/*
 * Static helper that puts a handler in front of the current default uncaught-exception handler, so
 * that the new handler runs first and then the old one.
 */
package ru.ok.tracer.utils;

import androidx.annotation.Nullable;

public final class UncaughtExceptionHandlers {

    private static final Object LOCK = new Object();

    private UncaughtExceptionHandlers() {
    }

    @Nullable
    private static Thread.UncaughtExceptionHandler chain(@Nullable Thread.UncaughtExceptionHandler handlerBefore, @Nullable Thread.UncaughtExceptionHandler handlerAfter) {
        // When either side is null, the other is returned unwrapped, and two nulls give null.
        if (handlerBefore == null) return handlerAfter;
        if (handlerAfter == null) return handlerBefore;
        return new ChainedUncaughtExceptionHandler(handlerBefore, handlerAfter);
    }

    public static void prependDefault(@Nullable Thread.UncaughtExceptionHandler handler) {
        // Holding LOCK makes each prependDefault's read-then-set atomic against other
        // prependDefault calls, so concurrent prepends cannot both chain onto the same old handler
        // and lose one of them.
        synchronized (LOCK) {
            Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.UncaughtExceptionHandler chainedHandler = UncaughtExceptionHandlers.chain(handler, oldHandler);
            Thread.setDefaultUncaughtExceptionHandler(chainedHandler);
        }
    }
}
