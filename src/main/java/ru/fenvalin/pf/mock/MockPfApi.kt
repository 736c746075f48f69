/*
 * Builds the mock flavour's server side from one MockBackend, which is created from the clock,
 * token store, config, client version, service gate and optional elapsed clock. Every area API is
 * constructed over that same backend. State written through one area is therefore what the others
 * read: tokens issued at sign-in, a category changed on an operation, the assistant's usage. The
 * areas that touch this shared state take the backend's mutex around it.
 */
package ru.fenvalin.pf.mock

import android.content.Context
import ru.fenvalin.pf.core.api.AnalyticsApi
import ru.fenvalin.pf.core.api.CategoriesApi
import ru.fenvalin.pf.core.api.OperationsApi
import ru.fenvalin.pf.core.api.PfApi
import ru.fenvalin.pf.core.api.ProfileApi
import ru.fenvalin.pf.core.api.TokenStore
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.core.common.time.Clock
import ru.fenvalin.pf.core.common.time.ElapsedClock
import ru.fenvalin.pf.mock.api.MockAnalyticsApi
import ru.fenvalin.pf.mock.api.MockAssistantApi
import ru.fenvalin.pf.mock.api.MockAuthApi
import ru.fenvalin.pf.mock.api.MockCategoriesApi
import ru.fenvalin.pf.mock.api.MockOperationsApi
import ru.fenvalin.pf.mock.api.MockProfileApi
import ru.fenvalin.pf.mock.api.MockStatementsApi

/**
 * The in-process server of the mock flavour: every area's API over one [backend]. The session a
 * request runs under is the one the app keeps in [TokenStore].
 */
class MockPfApi(
    @Suppress("UNUSED_PARAMETER") context: Context?,
    clock: Clock,
    tokenStore: TokenStore,
    config: MockConfig,
    clientVersion: ClientVersion,
    gate: ServiceGate,
    elapsedClock: ElapsedClock?,
) : PfApi {
    /**
     * Declared before the APIs because each of them takes it in its constructor. Property
     * initialisers run in declaration order, so moving this line below them would hand them a null
     * backend.
     */
    val backend = MockBackend(clock, tokenStore, config, clientVersion, gate, elapsedClock)
    override val auth = MockAuthApi(backend)
    override val profile: ProfileApi = MockProfileApi(backend)
    override val statements = MockStatementsApi(backend)
    override val operations: OperationsApi = MockOperationsApi(backend)
    override val categories: CategoriesApi = MockCategoriesApi(backend)
    override val analytics: AnalyticsApi = MockAnalyticsApi(backend)
    override val assistant = MockAssistantApi(backend)
}
