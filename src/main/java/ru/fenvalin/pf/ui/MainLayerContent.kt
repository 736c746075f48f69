/*
 * Renders the main layer for a signed-in user as a composable lambda object, taking the user id
 * from the session state. The locked flag drives two things together: locked makes the layer
 * inactive and clears its semantics, and unlocked passes a plain Modifier. The state must be
 * SignedIn when this is invoked.
 */
package ru.fenvalin.pf.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.clearAndSetSemantics
import ru.fenvalin.pf.core.navigation.FeatureEntry
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.feature.auth.api.SessionRepository
import ru.fenvalin.pf.feature.auth.api.SessionState

internal class MainLayerContent(
    private val entries: Set<@JvmSuppressWildcards FeatureEntry>,
    private val session: SessionRepository,
    private val flags: FeatureFlags,
    private val state: SessionState,
    private val onScreenOpened: (String?) -> Unit,
    private val locked: Boolean,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // The unchecked cast throws ClassCastException for any other SessionState, so this content
        // may only be invoked after sign-in.
        val signedIn = state as SessionState.SignedIn
        // Пока замок закрыт, содержимое скрыто от семантики.
        MainLayer(
            entries = entries,
            session = session,
            flags = flags,
            userId = signedIn.userId,
            onScreenOpened = onScreenOpened,
            active = !locked,
            modifier = if (locked) Modifier.clearAndSetSemantics {} else Modifier,
        )
    }
}
