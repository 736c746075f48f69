package ru.fenvalin.pf.feature.analytics.impl.ui

import ru.fenvalin.pf.core.api.model.Block
import ru.fenvalin.pf.core.api.model.BlockAction
import ru.fenvalin.pf.core.api.model.PeriodTypeCode
import ru.fenvalin.pf.core.api.model.TransferMode
import ru.fenvalin.pf.core.common.time.PeriodKey

interface AnalyticsHandlers {
    /**
     * refresh is a quiet reload: it calls load(true).
     */
    fun refresh() = load(true)
    /**
     * quiet defaults to false, so a bare load() takes the non-quiet path.
     */
    fun load(quiet: Boolean = false)
    /**
     * Implementations that page the chart must override this. retry defaults to false.
     */
    fun loadChartPage(older: Boolean, retry: Boolean = false) = Unit // по умолчанию ничего не делает
    fun recoverUnknownMutationRead() = Unit // по умолчанию ничего не делает
    fun setTransferMode(mode: TransferMode)
    fun currentTransferMode(): TransferMode
    fun onBlockShown(block: Block)
    fun setPeriodType(type: PeriodTypeCode)
    fun retryPeriodChange()
    // Открытие/закрытие шторки «Опции».
    fun openSheet(sheet: AnalyticsSheet?)
    // Обработка действий блока.
    fun onAction(block: Block, action: BlockAction, navigate: (BlockAction) -> Unit)
    fun consumeSnackbar()
    // Переключение свёрнутого/развёрнутого списка по id блока.
    fun toggleExpanded(id: String)
    fun nextHint(stop: Boolean)
    fun goTo(key: PeriodKey)
}
