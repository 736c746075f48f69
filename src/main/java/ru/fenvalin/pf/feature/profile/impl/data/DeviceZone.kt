package ru.fenvalin.pf.feature.profile.impl.data

/** Шов над платформенной текущей зоной устройства. */
internal interface DeviceZone {
    /**
     * Zone identifier the platform currently reports. It may be cached.
     */
    fun id(): String

    /** Сбрасывает закэшированную зону платформы. */
    fun reset()
}
