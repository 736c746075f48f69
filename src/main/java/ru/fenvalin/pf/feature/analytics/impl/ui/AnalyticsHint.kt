/*
 * Defines the two analytics hint values; their ordinals follow declaration order.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

enum class AnalyticsHint {
    CATEGORIES,
    ASK
}
