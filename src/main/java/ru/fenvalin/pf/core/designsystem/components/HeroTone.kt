/*
 * Defines the three hero tone constants: POSITIVE, WARNING and INFO.
 */
package ru.fenvalin.pf.core.designsystem.components

enum class HeroTone { POSITIVE, WARNING, INFO }
