/*
 * Pair of user-facing strings: what went wrong, what to do.
 */
package ru.fenvalin.pf.feature.statements.impl.domain

data class ImportErrorText(val reason: String, val advice: String)
