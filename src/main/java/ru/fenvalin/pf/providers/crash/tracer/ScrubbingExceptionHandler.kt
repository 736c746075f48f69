package ru.fenvalin.pf.providers.crash.tracer

import ru.fenvalin.pf.core.tracking.ScrubbedThrowable

/**
 * Scrubs an **uncaught** exception before it is handed on to the previously-registered handler,
 * so what reaches Tracer is the scrubbed copy.
 *
 * Every crash is forwarded to [next]; if scrubbing itself fails, a fixed placeholder exception is
 * forwarded instead of the unscrubbed error.
 *
 * [logOriginal] keeps the unscrubbed throwable device-local only.
*/
class ScrubbingExceptionHandler(
    private val next: Thread.UncaughtExceptionHandler?,
    private val scrub: (Throwable) -> Throwable = ScrubbedThrowable::of,
    private val logOriginal: (Thread, Throwable) -> Unit,
) : Thread.UncaughtExceptionHandler {
    /**
     * Shared by every failed scrub; its stack trace comes from handler construction, not from the
     * crash.
     */
    private val unscrubbable = IllegalStateException("Uncaught exception could not be scrubbed")

    /**
     * Runs on the crashing thread; neither the logging step nor scrubbing can throw out of here,
     * so forwarding is always reached.
     */
    override fun uncaughtException(
        thread: Thread,
        error: Throwable,
    ) {
        // Debug path stays inside the crash handler so it cannot alter delivery to Tracer.
        runCatching { logOriginal(thread, error) }
        // scrub() may throw; then forward a preallocated placeholder rather than the unscrubbed
        // error. VM errors (e.g. out of memory) are forwarded as they are.
        val sanitized = runCatching { scrub(error) }.getOrElse { if (error is VirtualMachineError) error else unscrubbable }
        // When no handler was registered before install, next is null and the crash goes no
        // further.
        next?.uncaughtException(thread, sanitized)
    }

    companion object {
        /**
         * Installs the handler unless one is already present.
         *
         * The guard makes reinstall a no-op, so the handler never wraps another instance of itself.
        */
        fun install(logOriginal: (Thread, Throwable) -> Unit) {
            val current = Thread.getDefaultUncaughtExceptionHandler()
            if (current is ScrubbingExceptionHandler) return
            // The previous default, possibly null, becomes next, so it keeps receiving crashes,
            // now scrubbed.
            Thread.setDefaultUncaughtExceptionHandler(ScrubbingExceptionHandler(current, logOriginal = logOriginal))
        }
    }
}
