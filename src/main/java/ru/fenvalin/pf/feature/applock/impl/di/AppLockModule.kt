/*
 * Binds the App Lock implementations to their interfaces for Dagger. It also adds AppLockEntry to
 * the multibound set of FeatureEntry objects, so this feature's routes are installed together with
 * those of the other entries in that set.
 */
package ru.fenvalin.pf.feature.applock.impl.di

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.feature.applock.api.AppLock
import ru.fenvalin.pf.feature.applock.impl.data.AppLockImpl
import ru.fenvalin.pf.feature.applock.impl.data.KeystorePasscodeCrypto
import ru.fenvalin.pf.feature.applock.impl.data.PasscodeCrypto
import ru.fenvalin.pf.feature.applock.impl.ui.AppLockScreens
import ru.fenvalin.pf.feature.applock.impl.ui.AppLockScreensImpl

@Module
internal abstract class AppLockModule {
    @Binds @IntoSet abstract fun entry(impl: AppLockEntry): FeatureEntry

    @Binds abstract fun appLock(impl: AppLockImpl): AppLock

    @Binds abstract fun crypto(impl: KeystorePasscodeCrypto): PasscodeCrypto

    @Binds abstract fun screens(impl: AppLockScreensImpl): AppLockScreens
}
