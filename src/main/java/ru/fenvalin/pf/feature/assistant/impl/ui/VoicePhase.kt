/*
 * Defines five voice phases: IDLE, PREPARING, LISTENING, RECOGNIZING and ERROR.
 */
package ru.fenvalin.pf.feature.assistant.impl.ui

enum class VoicePhase { IDLE, PREPARING, LISTENING, RECOGNIZING, ERROR }
