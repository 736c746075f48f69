/*
 * Holds a tab's icon, label and id, all as plain strings.
 */
package ru.fenvalin.pf.core.designsystem.components

data class TabItem(val icon: String, val label: String, val id: String)
