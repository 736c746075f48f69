package ru.fenvalin.pf.feature.applock.api

/**
 * Доступная для разблокировки биометрия: отпечаток ([FINGERPRINT]), лицо ([FACE]) или никакой ([NONE]).
 */
enum class BiometricAvailability { NONE, FINGERPRINT, FACE }
