package ru.fenvalin.pf.feature.profile.impl.data

import java.util.TimeZone
import javax.inject.Inject

/** Зона устройства из [TimeZone.getDefault]; [reset] сбрасывает закэшированную JVM зону. */
internal class SystemDeviceZone @Inject constructor() : DeviceZone {
    override fun id(): String = TimeZone.getDefault().id

    override fun reset() = TimeZone.setDefault(null)
}
