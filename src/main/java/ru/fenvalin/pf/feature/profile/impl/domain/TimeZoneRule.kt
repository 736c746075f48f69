package ru.fenvalin.pf.feature.profile.impl.domain

import java.time.Duration
import java.time.Instant

/** Зона устройства, отличная от зоны профиля, и момент, с которого она держится. */
data class PendingZone(val zone: String, val since: Instant)

/** Что сделать с зоной профиля после очередной сверки. */
sealed interface TimeZoneStep {
    /** Устройство снова в зоне профиля: отложенная смена не нужна. */
    data object Clear : TimeZoneStep

    /** Запомнить новую зону устройства и момент её появления. */
    data class Record(val pending: PendingZone) : TimeZoneStep

    /** Ничего не менять. */
    data object Wait : TimeZoneStep

    /** Зона устройства продержалась [TimeZoneRule.SETTLE]: отправить её в профиль. */
    data class Send(val zone: String) : TimeZoneStep
}

/**
 * Правило смены зоны профиля: зона устройства уходит на сервер, только если продержалась
 * [SETTLE], так что короткая поездка отчёты не сдвигает.
 */
object TimeZoneRule {
    val SETTLE: Duration = Duration.ofHours(24)

    fun next(server: String, device: String, pending: PendingZone?, now: Instant): TimeZoneStep = when {
        device == server -> if (pending == null) TimeZoneStep.Wait else TimeZoneStep.Clear
        pending == null || pending.zone != device -> TimeZoneStep.Record(PendingZone(device, now))
        Duration.between(pending.since, now) >= SETTLE -> TimeZoneStep.Send(device)
        else -> TimeZoneStep.Wait
    }
}
