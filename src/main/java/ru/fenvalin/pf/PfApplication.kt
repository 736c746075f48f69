package ru.fenvalin.pf

import android.content.pm.ApplicationInfo

import dagger.hilt.android.HiltAndroidApp

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import ru.fenvalin.pf.core.designsystem.components.setPfExposeTestTags
import ru.fenvalin.pf.core.toggles.FeatureFlags
import ru.fenvalin.pf.core.toggles.MinVersionCheck
import ru.fenvalin.pf.core.tracking.CrashContextSync
import ru.fenvalin.pf.core.tracking.CrashReporter
import ru.fenvalin.pf.core.tracking.Tracker
import ru.fenvalin.pf.feature.profile.api.TimeZoneSync

/**
 * Точка входа приложения. @HiltAndroidApp генерирует контейнер и инъектит зависимости.
 *
 * Crash-репортинг: загрузка крашей из debug-сборок следует `BuildConfig.DEBUG`,
 * а `crashReportingEnabled` выключен.
 */
@HiltAndroidApp
class PfApplication : Hilt_PfApplication() {
    /**
     * Hilt fills these fields inside super.onCreate(), so nothing before that call in onCreate()
     * may read them.
     */
    @Inject lateinit var tracker: Tracker
    @Inject lateinit var crashContext: CrashContextSync
    @Inject lateinit var timeZoneSync: TimeZoneSync
    @Inject lateinit var crashReporter: CrashReporter
    @Inject lateinit var flags: FeatureFlags
    @Inject lateinit var minVersionCheck: MinVersionCheck

    /** Жизненный скоуп процесса: контекст крашей и проверка минимальной версии. */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    override val uploadCrashesFromDebugBuilds: Boolean
        get() = BuildConfig.DEBUG

    override val crashReportingEnabled: Boolean
        get() = false

    /**
     * The scope uses a SupervisorJob, so a failure in one coroutine started from it does not
     * cancel the others.
     */
    override fun onCreate() {
        // Тест-теги экспонятся только в debuggable-сборках.
        val debuggable = (applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        // This reads the installed package's debuggable flag at runtime, which can differ from the
        // BuildConfig.DEBUG used for crash uploads.
        setPfExposeTestTags(debuggable)
        // setPfExposeTestTags() — до super.onCreate(), т.е. до любой композиции.
        super.onCreate()
        // Контекст крашей следует за изменениями фиче-флагов.
        crashContext.follow(scope, flags.changes)
        // Проверка минимальной поддерживаемой версии.
        minVersionCheck.start(scope)
        timeZoneSync.start()
    }
}
