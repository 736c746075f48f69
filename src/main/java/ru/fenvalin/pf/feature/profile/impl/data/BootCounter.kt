package ru.fenvalin.pf.feature.profile.impl.data

/** Счётчик загрузок устройства: его изменение означает перезагрузку. */
interface BootCounter {
    /** Текущий счётчик загрузок либо null, если он недоступен. */
    fun current(): Int?
}
