package ru.fenvalin.pf.core.common.time

/** Источник прошедшего времени. */
public fun interface ElapsedClock {
    /** Текущее значение в миллисекундах. */
    public fun nowMillis(): Long
}
