/*
 * Two in-memory shared flows pass change events between screens. notifyCategoryChanged emits a
 * bare signal on categoryChanges, and updateRecords emits changed operations on records. A
 * subscriber receives only what is emitted while it is collecting.
 */
package ru.fenvalin.pf.feature.operations.impl.data

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.feature.operations.api.OperationChangesPublisher
import ru.fenvalin.pf.feature.operations.api.OperationRecords
import ru.fenvalin.pf.feature.operations.api.OperationsRepository

/**
 * The process-wide channel of operation changes: the detail screen publishes here, the feed,
 * search and analytics listen. Nothing is replayed to late subscribers.
 */
@Singleton
class OperationsRepositoryImpl @Inject constructor() :
    OperationsRepository, OperationRecords, OperationChangesPublisher {

    /**
     * With no replay and DROP_OLDEST, tryEmit never fails here; a burst collapses, and a slow
     * collector is still left with the latest signal.
     */
    private val changes = MutableSharedFlow<Unit>(extraBufferCapacity = 1, onBufferOverflow = BufferOverflow.DROP_OLDEST)
    private val updates = MutableSharedFlow<List<OperationDetails>>(extraBufferCapacity = 16)

    override val categoryChanges: Flow<Unit> = changes.asSharedFlow()

    override val records: Flow<List<OperationDetails>> = updates.asSharedFlow()

    override fun notifyCategoryChanged() {
        changes.tryEmit(Unit)
    }

    override fun updateRecords(items: List<OperationDetails>) {
        // The buffer uses the default suspending overflow. When 16 lists already wait for a slow
        // subscriber, tryEmit returns false, the result is ignored and this list is not delivered.
        updates.tryEmit(items)
    }
}
