/*
 * Exposes operation details as a flow whose every emission is a list.
 */
package ru.fenvalin.pf.feature.operations.api

import kotlinx.coroutines.flow.Flow
import ru.fenvalin.pf.core.api.model.OperationDetails

/** Поток записей операций. */
interface OperationRecords {
    val records: Flow<List<OperationDetails>>
}
