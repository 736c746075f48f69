package ru.fenvalin.pf.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.OffsetDateTime
import javax.inject.Named
import javax.inject.Singleton
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.core.common.time.ReportZone
import ru.fenvalin.pf.core.common.time.ShiftedClock
import ru.fenvalin.pf.core.common.time.SystemClock
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.MinVersionCheck
import ru.fenvalin.pf.core.tracking.CompositeCrashReporter
import ru.fenvalin.pf.core.tracking.CrashContextSync
import ru.fenvalin.pf.core.tracking.CrashReporter

/**
 * App-scoped wiring: the report zone, the client version, the service gate, the min-version check,
 * the wall and elapsed clocks, and crash reporting.
 */
@Module
object AppModule {
    /** Date the whole app is shifted to; empty keeps the real system clock. */
    private const val DEBUG_DATE = ""

    /**
     * Singleton so the wall clock's zone::current reference and every other consumer read the same
     * ReportZone instance.
     */
    @Provides
    @Singleton
    fun reportZone(): ReportZone = ReportZone()

    /** The running client build version. */
    @Provides
    fun clientVersion(): ClientVersion = ClientVersion("0.2.20", 1)

    /** The shared service gate — one instance so every consumer reads and feeds the same state. */
    @Provides
    @Singleton
    fun serviceGate(elapsedClock: ElapsedClock): ServiceGate = ServiceGate(elapsedClock)

    /**
     * The force-update gate. The last-enforced min version is persisted ([LastMinVersionPrefs]).
     */
    @Provides
    fun minVersionCheck(
        @ApplicationContext context: Context,
        flags: FeatureFlags,
        version: ClientVersion,
        gate: ServiceGate,
    ): MinVersionCheck = MinVersionCheck(
        flags,
        version,
        gate,
        LastMinVersionPrefs(context),
    )

    /**
     * DEBUG_DATE must be a full ISO date-time with an offset, or OffsetDateTime.parse throws when
     * the clock is first provided. One singleton keeps every consumer on the same clock.
     */
    @Provides
    @Singleton
    fun clock(zone: ReportZone): Clock =
        if (DEBUG_DATE.isEmpty()) SystemClock(zone::current) else {
            // A configured debug date shifts the whole app to that date.
            val debugDate = OffsetDateTime.parse(DEBUG_DATE)
            // zone::current is a bound reference, so the zone is read on each call rather than
            // fixed once at construction.
            ShiftedClock(debugDate, zone::current)
        }

    /**
     * The monotonic elapsed-since-boot reading, bound to the real
     * `android.os.SystemClock.elapsedRealtime()` rather than to the (possibly shifted) wall [clock].
     */
    @Provides
    @Singleton
    fun elapsedClock(): ElapsedClock = ElapsedClock { android.os.SystemClock.elapsedRealtime() }

    /** The switch for crash reporting; off. */
    @Provides @Named("crashReportingEnabled") fun crashReportingEnabled(): Boolean = false

    /**
     * The app-wide crash reporter: every contributed [CrashReporter] summed via [CompositeCrashReporter].
     *
     * @param providers the contributed crash reporters.
     */
    @Provides
    @Singleton
    fun crashReporter(
        providers: Set<@JvmSuppressWildcards CrashReporter>,
    ): CrashReporter = CompositeCrashReporter(providers)

    /**
     * App-scoped crash context keeper, built from the [CrashReporter] and the [FeatureFlags] version.
     */
    @Provides
    @Singleton
    fun crashContext(reporter: CrashReporter, flags: FeatureFlags): CrashContextSync = CrashContextSync(
        reporter,
        { flags.version },
    )
}
