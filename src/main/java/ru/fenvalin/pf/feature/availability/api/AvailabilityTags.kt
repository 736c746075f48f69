/*
 * Test tag strings for the service-unavailability screens; tests find nodes by these exact values,
 * so a renamed value must match what the screens apply.
 */
package ru.fenvalin.pf.feature.availability.api

/**
 * Стабильные testTag оверлеев «недоступности сервиса».
 */
object AvailabilityTags {
    const val MAINTENANCE = "availability.maintenance"
    const val MAINTENANCE_SUPPORT = "availability.maintenance.support"
    const val MAINTENANCE_UNTIL = "availability.maintenance.until"
    const val MAINTENANCE_CHECK = "availability.maintenance.check"
    /**
     * UpdateContent applies these three values as string literals, so a change here must be
     * repeated there.
     */
    const val UPDATE = "availability.update"
    const val UPDATE_BUTTON = "availability.update.button"
    const val UPDATE_SUPPORT = "availability.update.support"
}
