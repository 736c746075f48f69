/*
 * Lists one-off chat events; the only one opens the consent screen.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

enum class ChatEvent { OPEN_CONSENT }
