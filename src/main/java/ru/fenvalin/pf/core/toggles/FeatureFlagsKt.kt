@file:JvmName("FeatureFlagsKt")

package ru.fenvalin.pf.core.toggles

import java.util.zip.CRC32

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
