/*
 * Bundles the feature entries, session repository and screen-opened callback into a composable
 * lambda object. Invoking it renders AuthLayer with those three values unchanged.
 */
package ru.fenvalin.pf.ui

import androidx.compose.runtime.Composable
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.feature.auth.api.SessionRepository

internal class AuthLayerContent(
    private val entries: Set<@JvmSuppressWildcards FeatureEntry>,
    private val session: SessionRepository,
    private val onScreenOpened: (String?) -> Unit,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        AuthLayer(entries, session, onScreenOpened)
    }
}
