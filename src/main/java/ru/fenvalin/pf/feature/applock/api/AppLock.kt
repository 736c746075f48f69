package ru.fenvalin.pf.feature.applock.api

/** Длина 4-значного PIN-кода. */
const val PASSCODE_LENGTH = 4

/** Максимальное число неверных попыток ввода PIN. */
const val MAX_WRONG_ATTEMPTS = 5
