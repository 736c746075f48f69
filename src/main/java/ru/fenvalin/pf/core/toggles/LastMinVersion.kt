package ru.fenvalin.pf.core.toggles

/**
 * Последнее известное `app.min_version`. Поддерживается [MinVersionCheck]
 * и используется им, пока флаги не загружены.
 */
interface LastMinVersion {
    /** Сохранённое значение. */
    fun get(): String

    /**
     * MinVersionCheck calls this with every value read after flags have loaded.
     */
    fun set(value: String)
}
