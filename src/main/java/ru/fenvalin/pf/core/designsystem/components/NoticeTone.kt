/*
 * Defines five notice tones, INFO through LIMIT, as plain enum constants.
 */
package ru.fenvalin.pf.core.designsystem.components

enum class NoticeTone { INFO, WARNING, ERROR, POSITIVE, LIMIT }
