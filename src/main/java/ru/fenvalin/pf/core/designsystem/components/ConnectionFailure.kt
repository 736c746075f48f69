/*
 * Builds connection-failure copy from the current environment and shows it in an empty-state
 * panel. The environment reader is the one provided through LocalConnectionEnvironmentReader when
 * there is one, and otherwise an Android reader over the local context. Its reading is turned into
 * a title and hint by ConnectionFailureTexts.forEnvironment.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import ru.fenvalin.pf.core.common.error.ConnectionEnvironmentReader
import ru.fenvalin.pf.core.common.error.ConnectionFailureTexts

/** Test-overridable reader; `null` (the default) reads the real platform signals. */
val LocalConnectionEnvironmentReader = staticCompositionLocalOf<ConnectionEnvironmentReader?> { null }

/** Environment-derived connection-failure copy. */
@Composable
fun connectionFailureTexts(): ConnectionFailureTexts {
    // A non-null provided reader wins, which lets tests supply fixed signals. The Android reader
    // is built on every call, with no remember.
    val reader = LocalConnectionEnvironmentReader.current ?: AndroidConnectionEnvironmentReader(LocalContext.current)
    return ConnectionFailureTexts.forEnvironment(reader.read())
}

/** A calm connection-failure panel. Override [actions] with screen-specific actions. */
@Composable
fun ConnectionFailureState(
    modifier: Modifier = Modifier,
    actions: (@Composable ColumnScope.() -> Unit)? = null,
) {
    val texts = connectionFailureTexts()
    // The icon is always alert-triangle, and actions pass through unchanged, including null.
    PfEmptyState(
        icon = "alert-triangle",
        title = texts.title,
        description = texts.hint,
        modifier = modifier,
        actions = actions,
    )
}
