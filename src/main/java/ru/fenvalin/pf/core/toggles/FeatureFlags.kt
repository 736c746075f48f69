package ru.fenvalin.pf.core.toggles

import java.util.zip.CRC32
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

/** Версия пустого набора флагов. */
const val FLAGS_VERSION_DEFAULTS = "defaults"

/**
 * Хеш набора флагов и их A/B-вариантов. Детерминированный (сорт по имени),
 * поэтому одинаковый набор всегда даёт одинаковую версию. Пустой набор —
 * [FLAGS_VERSION_DEFAULTS].
 */
fun flagsVersion(values: Map<String, Boolean>, variants: Map<String, String> = emptyMap()): String {
    if (values.isEmpty() && variants.isEmpty()) return FLAGS_VERSION_DEFAULTS
    val crc = CRC32()
    // Sorting by key makes the hash independent of map iteration order.
    values.toSortedMap().forEach { (key, value) ->
        crc.update("$key=$value;".toByteArray(Charsets.UTF_8))
    }
    // Префикс отделяет пространство экспериментов от флагов.
    variants.toSortedMap().forEach { (key, value) ->
        crc.update("exp:$key=$value;".toByteArray(Charsets.UTF_8))
    }
    // crc.value is an unsigned 32-bit number. %08x pads it to exactly 8 hex digits, so 0xAB
    // becomes 000000ab.
    return "%08x".format(crc.value)
}
