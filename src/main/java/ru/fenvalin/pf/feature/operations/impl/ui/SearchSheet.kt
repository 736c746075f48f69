/*
 * Values held in SearchUiState.sheet, which is null by default.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

internal enum class SearchSheet { PERIOD, CATEGORY, AMOUNT }
