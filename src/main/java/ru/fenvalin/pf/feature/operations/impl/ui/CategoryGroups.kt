/*
 * Bundles the three lists that CategoryGrouping.group returns: system, expense and income
 * categories.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import ru.fenvalin.pf.core.api.model.Category

data class CategoryGroups(
    val system: List<Category>,
    val expense: List<Category>,
    val income: List<Category>,
)
