/*
 * Wraps an event name as a plain string, without any validation.
 */
package ru.fenvalin.pf.core.tracking

@JvmInline value class Event(val name: String)
