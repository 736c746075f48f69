package ru.fenvalin.pf.providers.crash.tracer

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet

import ru.fenvalin.pf.core.tracking.CrashReporter

@Module
abstract class TracerModule {
    /** Registered as one of possibly several [CrashReporter]s dispatched via @IntoSet. */
    @Binds @IntoSet abstract fun crashReporter(impl: TracerCrashReporter): CrashReporter
}
