/*
 * Renders the footer under found search results: a centred muted note that the search covered the
 * last 12 months, and a link that requests an all-time search through the given actions.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextAlign

import java.time.ZoneId

import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.theme.PfDimens
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.operations.impl.domain.OperationFormat

/** Сноска «Искали за последние 12 месяцев…» и ссылка «Искать за всё время». */
@Composable
internal fun LazyItemScope.SearchActionsItem(
    d: PfDimens,
    result: SearchResult,
    actions: SearchActions,
    zone: ZoneId,
) {
    // Only a Found result is expected here; the cast throws for any other SearchResult variant.
    val s = result as SearchResult.Found
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = d.space4),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(d.space1),
    ) {
        // When range is set, its start is shifted into zone before taking the date, so the named
        // day follows that zone; when range is null the note reads without a date.
        Text(
            "Искали за последние 12 месяцев" +
                (s.range?.let { r ->
                    " — " + OperationFormat.windowStart(
                        r.from.atZoneSameInstant(zone).toLocalDate(),
                    )
                } ?: "") + ". Есть операции и раньше",
            style = PfTheme.type.hint,
            color = PfTheme.colors.textMuted,
            textAlign = TextAlign.Center,
        )
        // Tapping runs actions.searchAllTime; the tag lets UI tests find the link.
        PfLink(
            "Искать за всё время",
            actions.searchAllTime,
            Modifier.testTag("operations.search.all_time"),
        )
    }
}
