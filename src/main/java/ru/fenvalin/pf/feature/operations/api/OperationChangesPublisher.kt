package ru.fenvalin.pf.feature.operations.api

import ru.fenvalin.pf.core.api.model.OperationDetails

/** Публикация изменений операций: обновление записей и событие смены категории. */
interface OperationChangesPublisher {
    /**
     * No payload; receivers learn only that some category changed.
     */
    fun notifyCategoryChanged()

    fun updateRecords(items: List<OperationDetails>)
}
