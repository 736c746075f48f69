/*
 * Shows the total number of search matches as a muted caption inside a lazy list item, with the
 * text built by searchSummary and a test tag for UI tests.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.LiveRegionMode
import androidx.compose.ui.semantics.liveRegion
import androidx.compose.ui.semantics.semantics
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

@Suppress("FunctionNaming")
@Composable
internal fun LazyItemScope.SearchCountLabel(
    result: SearchResult,
) {
    // Callers must pass SearchResult.Found, because any other result throws ClassCastException at
    // this cast. The polite live region lets screen readers announce a changed count without
    // cutting off current speech.
    Text(
        searchSummary((result as SearchResult.Found).totalCount),
        modifier = Modifier
            .semantics { liveRegion = LiveRegionMode.Polite }
            .testTag("operations.search.count"),
        color = PfTheme.colors.textMuted,
        style = PfTheme.type.caption,
    )
}
