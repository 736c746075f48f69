package ru.fenvalin.pf.feature.applock.api

import kotlinx.serialization.Serializable

/**
 * Навигация App Lock: настройка ([Setup]), подтверждение кода ([Confirm]), экран настроек
 * безопасности ([Security]) и смена существующего кода ([Change]).
 */
object AppLockRoutes {
    /**
     * Argument-free data objects: each route is a single instance and compares equal only to
     * itself.
     */
    @Serializable data object Security
    @Serializable data object Setup
    @Serializable data object Change

    @Serializable
    data object Confirm {
        /** Ключ результата: код подтверждён. */
        const val RESULT_CONFIRMED = "applock.confirmed"
    }
}
