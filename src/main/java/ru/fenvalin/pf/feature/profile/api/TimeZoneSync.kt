package ru.fenvalin.pf.feature.profile.api

/** Отслеживание смены часового пояса устройства. */
interface TimeZoneSync {
    /** Запускает отслеживание. */
    fun start()
}
