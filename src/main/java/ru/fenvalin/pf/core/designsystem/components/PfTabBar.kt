/*
 * Renders the bottom tab bar as a row of equally wide icon-and-label tabs under a divider, and
 * defines the default tab list for the main screen. The caller holds the active index and changes
 * it from onSelect; each tab is coloured accent when its index matches and muted otherwise.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.Role
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** The app's main tabs, in the order of its tab routes. */
val pfMainTabs: List<TabItem> = listOf(
    TabItem("list", "Операции", "operations"),
    TabItem("bar-chart", "Аналитика", "analytics"),
    TabItem("message", "Помощник", "assistant"),
    TabItem("user", "Профиль", "profile"),
)

/** Bottom tab bar; [active] is the index of the selected tab in [tabs]. */
@Composable
fun PfTabBar(tabs: List<TabItem>, active: Int, onSelect: (Int) -> Unit, modifier: Modifier = Modifier) {
    val c = PfTheme.colors
    // The nav background is set on the outer column while the insets padding goes on the inner
    // row, so the colour reaches under the system navigation bar and the tabs sit above it.
    Column(modifier.fillMaxWidth().background(c.nav)) {
        PfDivider()
        Row(Modifier.fillMaxWidth().windowInsetsPadding(PfInsets.navigationBars)) {
            // An active index outside the list leaves every tab unselected; tests find each tab by
            // "ds.tab." followed by its id.
            tabs.forEachIndexed { index, tab ->
                val selected = index == active
                val color = if (selected) c.accent else c.textMuted
                Column(
                    Modifier
                        .weight(1f)
                        .defaultMinSize(minHeight = PfTheme.dimens.touch)
                        .selectable(selected = selected, role = Role.Tab) { onSelect(index) }
                        .testTag("ds.tab.${tab.id}")
                        .padding(vertical = PfTheme.dimens.space2),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    PfIcon(tab.icon, size = PfTheme.dimens.iconMd, tint = color)
                    Text(tab.label, color = color, style = PfTheme.type.micro)
                }
            }
        }
    }
}
