/*
 * Single-method interface reporting the current ConnectionEnvironment, so a lambda can implement
 * it.
 */
package ru.fenvalin.pf.core.common.error

fun interface ConnectionEnvironmentReader {
    fun read(): ConnectionEnvironment
}
