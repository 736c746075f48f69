package ru.fenvalin.pf.core.toggles

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.launch
import ru.fenvalin.pf.core.common.availability.ClientVersion
import ru.fenvalin.pf.core.common.availability.ServiceGate

/**
 * Провод `app.min_version` в [ServiceGate].
 *
 * Пока флаги ещё **не загружены**, используется кэш предыдущего значения
 * ([LastMinVersion]); после загрузки свежее значение сохраняется в кэш.
 */
class MinVersionCheck(
    private val flags: FeatureFlags,
    private val version: ClientVersion,
    private val gate: ServiceGate,
    private val last: LastMinVersion,
) {
    /**
     * Одно решение — по текущему состоянию флагов: версия ниже минимальной
     * блокируется гейтом, иначе гейт её пропускает.
     */
    fun check() {
        // Until flags load, the remote value is not trusted, so the last saved value decides.
        val minVersion = if (flags.loaded) {
            // Each fresh value is cached, so the next launch can use it before flags load.
            flags.value(RemoteValue.APP_MIN_VERSION).also(last::set)
        } else {
            last.get()
        }
        // Both branches update the gate, so a raised or a lowered minimum takes effect.
        if (version.isBelow(minVersion)) {
            gate.updateRequiredByConfig()
        } else {
            gate.configAllowsVersion()
        }
    }

    /**
     * Подписывается на смену набора флагов и сразу прогоняет проверку.
     *
     * Подписка — `UNDISPATCHED`, чтобы коллектор был зарегистрирован **до**
     * первой [check] и не пропустил изменения.
     */
    fun start(scope: CoroutineScope) {
        // UNDISPATCHED runs up to the first suspension inside collect right away, so changes
        // emitted after this point are not missed.
        scope.launch(start = CoroutineStart.UNDISPATCHED) {
            flags.changes.collect { check() }
        }
        // Decides from the current state without waiting for a change signal.
        check()
    }
}
