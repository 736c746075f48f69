/*
 * Defines four insight states: READY, TENTATIVE, LOCKED and EMPTY.
 */
package ru.fenvalin.pf.core.designsystem.components

enum class InsightState { READY, TENTATIVE, LOCKED, EMPTY }
