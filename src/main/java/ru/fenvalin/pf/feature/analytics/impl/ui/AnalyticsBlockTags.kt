/*
 * Maps analytics block ids to test tags. A few known ids reuse AnalyticsTags constants or fixed
 * strings, and every other id gets a tag built from that id.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import ru.fenvalin.pf.core.blocks.BlockTags

/** Test-tag схема analytics-блоков. */
internal object AnalyticsBlockTags : BlockTags("analytics") {
    /**
     * Example: an id such as "rent" falls through to else and gives "analytics.insight.rent",
     * while "balance" maps to a monthly tag.
     */
    override fun chart(blockId: String): String = when (blockId) {
        "balance" -> "analytics.balance.monthly"
        "monthly_chart" -> AnalyticsTags.MONTHLY_HISTORY
        "expense_categories" -> "analytics.expense.categories"
        else -> "analytics.insight.$blockId"
    }
    override fun item(blockId: String) = when (blockId) {
        "expense_categories" -> AnalyticsTags.EXPENSE_CATEGORY
        "income_categories" -> AnalyticsTags.INCOME_CATEGORY
        else -> "analytics.$blockId.item"
    }
    override fun more(blockId: String) = when (blockId) {
        "expense_categories" -> AnalyticsTags.ALL_CATEGORIES
        else -> "analytics.$blockId.more"
    }
    override fun tile(id: String) = when (id) {
        "daily_expense" -> AnalyticsTags.TILE_DAILY
        else -> "analytics.tile.$id"
    }
    override fun block(id: String) = AnalyticsTags.block(id)
}
