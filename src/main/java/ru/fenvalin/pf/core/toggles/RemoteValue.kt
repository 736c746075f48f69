package ru.fenvalin.pf.core.toggles

/**
 * Remote-значения — как и [Flag], с дефолтом в клиенте, но не on/off: строка.
 */
enum class RemoteValue(val key: String, val defaultValue: String) {
    /** Минимальная версия приложения. */
    APP_MIN_VERSION("app.min_version", ""),
}
