/*
 * Creates one singleton MockPfApi and exposes it through Hilt. mockApi builds it from app-wide
 * dependencies. Every other provider takes that instance and returns either the instance itself as
 * PfApi or one of its properties, such as the backend or a per-area API. All these bindings
 * therefore resolve to the same MockPfApi object.
 */
package ru.fenvalin.pf.mock.di

import android.content.Context
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import java.util.Optional
import javax.inject.Singleton
import ru.fenvalin.pf.core.api.AnalyticsApi
import ru.fenvalin.pf.core.api.AssistantApi
import ru.fenvalin.pf.core.api.AuthApi
import ru.fenvalin.pf.core.api.CategoriesApi
import ru.fenvalin.pf.core.api.OperationsApi
import ru.fenvalin.pf.core.api.PfApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.StatementsApi
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.mock.MockBackend
import ru.fenvalin.pf.mock.MockConfig
import ru.fenvalin.pf.mock.MockPfApi

@Module
@InstallIn(SingletonComponent::class)
object MockModule {

    /**
     * When no MockConfig is bound, the empty Optional falls back to a default MockConfig(), so the
     * mock starts without any configuration supplied.
     */
    @Provides @Singleton
    fun mockApi(
        @ApplicationContext context: Context,
        clock: Clock,
        tokenStore: TokenStore,
        config: Optional<MockConfig>,
        clientVersion: ClientVersion,
        gate: ServiceGate,
        elapsedClock: ElapsedClock,
    ): MockPfApi = MockPfApi(
        context,
        clock,
        tokenStore,
        config.orElseGet { MockConfig() },
        clientVersion,
        gate,
        elapsedClock,
    )

    /**
     * Gives the instance's backend its own binding for code that needs MockBackend directly, not
     * through an API interface.
     */
    @Provides @Singleton
    fun backend(api: MockPfApi): MockBackend = api.backend

    /**
     * PfApi is bound to the MockPfApi object itself, unlike the providers below, which hand out
     * its properties.
     */
    @Provides @Singleton
    fun pfApi(api: MockPfApi): PfApi = api

    @Provides @Singleton
    fun auth(api: MockPfApi): AuthApi = api.auth

    @Provides @Singleton
    fun profile(api: MockPfApi): ProfileApi = api.profile

    @Provides @Singleton
    fun statements(api: MockPfApi): StatementsApi = api.statements

    @Provides @Singleton
    fun operations(api: MockPfApi): OperationsApi = api.operations

    @Provides @Singleton
    fun categories(api: MockPfApi): CategoriesApi = api.categories

    @Provides @Singleton
    fun analytics(api: MockPfApi): AnalyticsApi = api.analytics

    @Provides @Singleton
    fun assistant(api: MockPfApi): AssistantApi = api.assistant
}
