package ru.fenvalin.pf.core.toggles

import kotlinx.coroutines.flow.Flow

/**
 * Хранилище переопределений флагов. [set] с `null` убирает override.
 * [clear] сбрасывает все переопределения.
 */
interface FlagOverrides {
    /**
     * A flag missing from this map has no override.
     */
    val overrides: Flow<Map<Flag, Boolean>>
    suspend fun set(flag: Flag, enabled: Boolean?)
    suspend fun clear()
}
