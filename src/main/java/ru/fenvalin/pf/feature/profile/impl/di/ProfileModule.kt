/*
 * Dagger bindings for the profile feature: each @Binds maps an implementation to the interface the
 * rest of the app injects. The @IntoSet binding adds ProfileEntry to the multibound set of
 * FeatureEntry values.
 */
package ru.fenvalin.pf.feature.profile.impl.di

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.feature.profile.api.TimeZoneSync
import ru.fenvalin.pf.feature.profile.impl.data.AndroidBootCounter
import ru.fenvalin.pf.feature.profile.impl.data.BootCounter
import ru.fenvalin.pf.feature.profile.impl.data.DeviceZone
import ru.fenvalin.pf.feature.profile.impl.data.SystemDeviceZone
import ru.fenvalin.pf.feature.profile.impl.data.TimeZoneSyncImpl

@Module
internal abstract class ProfileModule {
    /**
     * Contributes to a Set<FeatureEntry>, so other features' entries can sit alongside this one.
     */
    @Binds @IntoSet abstract fun entry(impl: ProfileEntry): FeatureEntry

    @Binds abstract fun timeZoneSync(impl: TimeZoneSyncImpl): TimeZoneSync

    @Binds abstract fun deviceZone(impl: SystemDeviceZone): DeviceZone

    @Binds abstract fun bootCounter(impl: AndroidBootCounter): BootCounter
}
