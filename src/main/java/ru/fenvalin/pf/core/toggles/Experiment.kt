package ru.fenvalin.pf.core.toggles

/**
 * A/B-эксперименты. Бэкенд отдаёт **строку-вариант**; клиент лишь читает
 * вариант по ключу и параметризует экран.
 */
enum class Experiment(val key: String, val variants: List<String>, val defaultVariant: String = variants.first()) {
    /** Порядок аналитических блоков. */
    ANALYTICS_ORDER("analytics_order", listOf("a", "b")),
    /**
     * Each entry needs a non-empty variants list, because defaultVariant calls first(), which
     * throws on an empty list.
     */
    ;

    /**
     * Вариант для параметризации экрана. Неизвестный или отсутствующий
     * вариант заменяется на [defaultVariant] (по умолчанию — первый).
     */
    fun variantOf(raw: String?): String = raw?.takeIf { it in variants } ?: defaultVariant

    companion object {
        /**
         * Null when no entry declares this key.
         */
        fun byKey(key: String): Experiment? = entries.find { it.key == key }
    }
}
