/*
 * Adds AssistantEntry to Dagger's multibound FeatureEntry set, so the assistant's routes are
 * installed.
 */
package ru.fenvalin.pf.feature.assistant.impl.di

import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoSet
import ru.fenvalin.pf.core.navigation.FeatureEntry

@Module
abstract class AssistantModule {
    @Binds @IntoSet
    abstract fun entry(impl: AssistantEntry): FeatureEntry
}
