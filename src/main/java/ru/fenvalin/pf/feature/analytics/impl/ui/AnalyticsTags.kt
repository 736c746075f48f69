/*
 * Holds the string test tags for the analytics screen, all under the "analytics." prefix. Fixed
 * tags are compile-time constants, while the three functions build tags for block ids, rolling
 * period codes and months by appending the argument to a fixed prefix.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

/** Теги экрана аналитики. */
object AnalyticsTags {
    const val SCREEN = "analytics.screen"
    const val BLOCK_BANK_FEES = "analytics.block.bank_fees"
    const val BLOCK_REGULAR_PAYMENTS = "analytics.block.regular_payments"
    const val BLOCK_MONTHLY_CHART = "analytics.block.monthly_chart"
    const val BLOCK_SMALL_FREQUENT = "analytics.block.small_frequent"
    const val BLOCK_INCOME_CATEGORIES = "analytics.block.income_categories"
    const val BLOCK_EXPENSE_CATEGORIES = "analytics.block.expense_categories"
    /**
     * monthlyPoint(m) is this tag plus ".point." and m, so point tags share this prefix.
     */
    const val MONTHLY_HISTORY = "analytics.expense.monthly"
    const val EXPENSE_CATEGORY = "analytics.expense_category"
    const val INCOME_CATEGORY = "analytics.income_category"
    const val BLOCK_TILES = "analytics.block.tiles"
    const val TILE_INCOME = "analytics.tile.income"
    const val TILE_EXPENSE = "analytics.tile.expense"
    const val TILE_BALANCE = "analytics.tile.balance"
    const val TILE_FORECAST = "analytics.tile.forecast"
    /**
     * The forecast help tags nest under TILE_FORECAST, so a prefix match on it would also match
     * them.
     */
    const val TILE_FORECAST_HELP = "analytics.tile.forecast.help"
    const val TILE_FORECAST_HELP_SHEET = "analytics.tile.forecast.help.sheet"
    const val TILE_DAILY = "analytics.tile.daily"
    const val UPDATING = "analytics.updating"
    const val RECALCULATING = "analytics.recalculating"
    const val STALE = "analytics.stale"
    const val RETRY = "analytics.retry"
    const val OFFLINE = "analytics.offline"
    const val EMPTY = "analytics.empty"
    const val PREPARATION_TIMEOUT = "analytics.preparation_timeout"
    const val UNKNOWN_MUTATION = "analytics.unknown_mutation"
    const val UNREAD = "analytics.unread"
    const val ASK = "analytics.ask"
    const val ALL_CATEGORIES = "analytics.all_categories"
    /**
     * ALL_TIME, ALL_TIME_RANGE and rolling(code) share the "analytics.period." prefix, so
     * rolling("all_time") would produce the same string as ALL_TIME.
     */
    const val ALL_TIME = "analytics.period.all_time"
    const val ALL_TIME_RANGE = "analytics.period.all_time.range"
    const val PERIOD_TYPES = "analytics.period.types"
    const val PERIOD_OPTION = "analytics.period.option"
    const val PERIOD_RETRY = "analytics.period.retry"
    const val BLOCK_NOTABLE_SPENDING = "analytics.block.notable_spending"
    const val REGULAR_PAYMENTS_MORE = "analytics.regular_payments.more"
    const val REGULAR_PAYMENT_ITEM = "analytics.regular_payments.item"
    const val UNKNOWN_READ_RECOVERY = "analytics.unknown_read_recovery"

    /**
     * The two transfer option tags extend TRANSFERS with a suffix.
     */
    const val TRANSFERS = "analytics.transfers"
    const val TRANSFERS_WITHOUT = "analytics.transfers.without"
    const val TRANSFERS_WITH = "analytics.transfers.with"

    /**
     * block("tiles") gives the same string as BLOCK_TILES, so the constants and this builder must
     * stay in sync; AnalyticsBlockTags.block delegates here.
     */
    fun block(id: String) = "analytics.block.$id"
    fun rolling(code: String) = "analytics.period.$code"
    fun monthlyPoint(month: String) = "analytics.expense.monthly.point.$month"
}
