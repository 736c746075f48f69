/*
 * Renders a scrollable category picker. CategoryGrouping sorts the categories, and the non-empty
 * groups are shown in a fixed order under their titles. Tapping a row reports that category to the
 * caller, which owns the selection.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.api.model.Category
import ru.fenvalin.pf.core.api.model.CategoryKind
import ru.fenvalin.pf.core.designsystem.components.PfOptionGroupTitle
import ru.fenvalin.pf.core.designsystem.components.PfOptionRow
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** The category picker: the sections of [CategoryGrouping] for [kinds], scrolling on its own. */
@Composable
@Suppress("LongParameterList")
internal fun CategoryList(
    categories: List<Category>,
    kinds: Set<CategoryKind>,
    selectedId: String?,
    onSelect: (Category) -> Unit,
    onlyAssignable: Boolean,
    modifier: Modifier = Modifier,
    query: String = "",
) {
    // Regrouping runs only when the list, the kinds, the flag or the query change; selectedId is
    // not a key, so moving the selection does not regroup.
    val groups = remember(categories, kinds, onlyAssignable, query) {
        CategoryGrouping.group(categories, kinds, onlyAssignable, query)
    }
    // Sections come in a fixed order: system, expenses, income. Empty ones are dropped, so index 0
    // below is the first section actually shown.
    val sections = listOf("Системные" to groups.system, "Расходы" to groups.expense, "Доходы" to groups.income)
        .filter { it.second.isNotEmpty() }
    Column(modifier.verticalScroll(rememberScrollState()).testTag("operations.categories")) {
        if (sections.isEmpty()) Text("Подходящих категорий нет", color = PfTheme.colors.textMuted, style = PfTheme.type.body)
        sections.forEachIndexed { index, (title, list) ->
            PfOptionGroupTitle(title, first = index == 0)
            // A row is marked when its id equals selectedId; with a null selectedId no row is
            // marked.
            list.forEach { category ->
                PfOptionRow(
                    category.name,
                    category.id == selectedId,
                    { onSelect(category) },
                    Modifier.testTag("operations.category.${category.id}"),
                    icon = category.icon,
                )
            }
        }
    }
}
