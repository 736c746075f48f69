package ru.fenvalin.pf.feature.profile.impl.data

import android.content.Context
import android.provider.Settings
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject

/** Читает `Settings.Global.BOOT_COUNT`; отрицательное значение или ошибка дают null. */
public class AndroidBootCounter
    @Inject
    constructor(
        @ApplicationContext private val context: Context,
    ) : BootCounter {
        // Throwable is caught so any platform failure returns null.
        @Suppress("TooGenericExceptionCaught")
        override fun current(): Int? =
            try {
                // getInt without a default throws when the setting is absent. Negative counts also
                // mean unavailable.
                Settings.Global.getInt(context.contentResolver, Settings.Global.BOOT_COUNT).takeIf { it >= 0 }
            } catch (_: Throwable) {
                // Недоступная настройка — сигнал выключен, а не краш.
                null
            }
    }
