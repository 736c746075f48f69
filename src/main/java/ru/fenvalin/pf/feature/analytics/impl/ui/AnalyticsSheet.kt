package ru.fenvalin.pf.feature.analytics.impl.ui

/** Какая шторка «Опций» открыта поверх экрана. */
enum class AnalyticsSheet { PERIODS, TRANSFERS }
