package ru.fenvalin.pf.core.designsystem.components

/** Какую биометрическую модальность может использовать устройство. */
public enum class BiometricKind {
    /** Биометрия недоступна. */
    NONE,

    /** Отпечаток пальца. */
    FINGERPRINT,

    /** Распознавание лица. */
    FACE,
}
