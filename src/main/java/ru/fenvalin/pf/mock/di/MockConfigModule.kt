/*
 * Declares MockConfig an optional binding, so Optional<MockConfig> can be injected even when
 * nothing provides one.
 */
package ru.fenvalin.pf.mock.di

import dagger.BindsOptionalOf
import dagger.Module
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import ru.fenvalin.pf.mock.MockConfig

@Module
@InstallIn(SingletonComponent::class)
abstract class MockConfigModule {
    @BindsOptionalOf
    abstract fun config(): MockConfig
}
