/*
 * Holds a label, a value text and a positive flag that defaults to false.
 */
package ru.fenvalin.pf.core.designsystem.components

data class SummaryItem(val label: String, val value: String, val positive: Boolean = false)
