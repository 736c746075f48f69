/*
 * Registers the statements feature with Dagger: StatementsRepositoryImpl is supplied wherever
 * StatementsRepository is injected, and StatementsEntry joins the set of FeatureEntry.
 */
package ru.fenvalin.pf.feature.statements.impl.di

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.feature.statements.api.StatementsRepository
import ru.fenvalin.pf.feature.statements.impl.data.StatementsRepositoryImpl

@Module
abstract class StatementsModule {

    @Binds abstract fun repository(impl: StatementsRepositoryImpl): StatementsRepository

    @Binds @IntoSet abstract fun entry(impl: StatementsEntry): FeatureEntry
}
