package ru.fenvalin.pf.core.toggles

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow

/**
 * Реализация без сервера: каталог дефолтов, без сетевых вызовов.
 * [values] переопределяет дефолты.
 */
class StaticFlags(private val values: Map<Flag, Boolean> = emptyMap()) : FeatureFlags {
    /**
     * Explicit values win, and any flag not listed falls back to its own default.
     */
    override fun isEnabled(flag: Flag): Boolean = values[flag] ?: flag.defaultValue
    /**
     * With no backend, refresh and setUser have nothing to do.
     */
    override suspend fun refresh() {}
    override suspend fun setUser(userId: String) {}

    // Никто в этот поток не эмитит — набор неизменен.
    private val changesFlow = MutableSharedFlow<Unit>()
    override val changes: Flow<Unit> = changesFlow

    // Хеш явно заданных значений, по ключам флагов.
    override val version: String
        get() = flagsVersion(values.mapKeys { it.key.key })
}
