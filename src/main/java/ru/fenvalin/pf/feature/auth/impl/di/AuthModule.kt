/*
 * Dagger module that adds AuthEntry to the multibound FeatureEntry set and supplies
 * SessionRepositoryImpl wherever SessionRepository is injected.
 */
package ru.fenvalin.pf.feature.auth.impl.di

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.impl.data.SessionRepositoryImpl

@Module
abstract class AuthModule {
    @Binds @IntoSet abstract fun entry(impl: AuthEntry): FeatureEntry

    @Binds abstract fun session(impl: SessionRepositoryImpl): SessionRepository
}
