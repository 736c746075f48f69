package ru.fenvalin.pf.core.toggles

import kotlinx.coroutines.flow.Flow

/** Публичный контракт фича-флагов. */
interface FeatureFlags {
    /** Текущее значение флага. */
    fun isEnabled(flag: Flag): Boolean

    /**
     * Remote-значение по ключу. Реализация по умолчанию отдаёт дефолт ключа —
     * для тестовых double'ов и [StaticFlags], которые значений не отдают.
     */
    fun value(key: RemoteValue): String = key.defaultValue

    /**
     * A/B-вариант эксперимента. Реализация по умолчанию отдаёт вариант
     * по умолчанию — для тестовых double'ов и [StaticFlags], без бэкенда.
     */
    fun variant(experiment: Experiment): String = experiment.defaultVariant

    /** Обновить набор флагов. */
    suspend fun refresh()

    /** Сменить id пользователя. */
    suspend fun setUser(userId: String)

    /**
     * Сигнал о том, что набор флагов изменился. Экраны, реагирующие на флаги,
     * подписываются и перепроверяют их.
     */
    val changes: Flow<Unit>

    /**
     * `true`, когда флагам можно доверять (они загружены). Реализация по
     * умолчанию — всегда `true`.
     */
    val loaded: Boolean get() = true

    /** Идентификатор/хеш текущего набора флагов. */
    val version: String
}
