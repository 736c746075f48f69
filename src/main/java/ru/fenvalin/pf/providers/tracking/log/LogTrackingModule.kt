package ru.fenvalin.pf.providers.tracking.log

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import ru.fenvalin.pf.core.tracking.CrashReporter
import ru.fenvalin.pf.core.tracking.Tracker

/**
 * Binds the log-backed tracking for both contracts.
 */
@Module
abstract class LogTrackingModule {

    /**
     * Tracker is a single binding, so a second Tracker module would conflict; CrashReporter
     * instead joins a set.
     */
    @Binds
    abstract fun tracker(impl: LogTracker): Tracker

    /** Into a multibound set of crash reporters. */
    @Binds
    @IntoSet
    abstract fun crashReporter(impl: LogTracker): CrashReporter
}
