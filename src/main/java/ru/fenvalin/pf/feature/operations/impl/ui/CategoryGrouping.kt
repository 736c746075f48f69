package ru.fenvalin.pf.feature.operations.impl.ui

import ru.fenvalin.pf.core.api.model.Category
import ru.fenvalin.pf.core.api.model.CategoryKind

/** Сборка секций выбора категории из общего списка. */
object CategoryGrouping {
    /**
     * Секции пикера из категорий, подходящих под [kinds], [onlyAssignable] и [query]:
     *  - [system] — системные категории.
     *  - [expense] — пользовательские расходные (если расход есть в [kinds]).
     *  - [income] — пользовательские доходные, кроме уже попавших в расходные.
     */
    fun group(
        all: List<Category>,
        kinds: Set<CategoryKind>,
        onlyAssignable: Boolean,
        query: String,
    ): CategoryGroups {
        // Both sides are lowercased with ё folded to е; a blank query matches everything.
        val q = query.trim().lowercase().replace('ё', 'е')
        val visible = all.filter { c ->
            if (onlyAssignable && !c.assignable) return@filter false
            // Needs at least one shared kind, so empty kinds hides everything.
            if (c.kinds.none { it in kinds }) return@filter false
            if (q.isEmpty()) return@filter true
            c.name.lowercase().replace('ё', 'е').contains(q)
        }
        val system = visible.filter { it.isSystem }
        val expense = visible.filter { !it.isSystem && CategoryKind.EXPENSE in it.kinds && CategoryKind.EXPENSE in kinds }
        // A category of both kinds goes to expense when both are requested, so it is never listed
        // twice.
        val income = visible.filter {
            !it.isSystem && CategoryKind.INCOME in it.kinds && CategoryKind.INCOME in kinds &&
                (CategoryKind.EXPENSE !in it.kinds || CategoryKind.EXPENSE !in kinds)
        }
        return CategoryGroups(system, expense, income)
    }
}
