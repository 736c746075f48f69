/*
 * Holds one row's text fields, its income and muted flags, and a nullable note.
 */
package ru.fenvalin.pf.feature.operations.impl.domain

data class RowModel(
    val id: String,
    val icon: String,
    val title: String,
    val subtitle: String,
    val amount: String,
    val income: Boolean,
    val muted: Boolean,
    val note: String?,
)
