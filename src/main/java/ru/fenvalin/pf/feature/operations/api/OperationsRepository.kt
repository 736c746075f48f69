package ru.fenvalin.pf.feature.operations.api

import kotlinx.coroutines.flow.Flow

/** События по операциям. */
interface OperationsRepository {
    /** Сигнал «категория операции изменена». */
    val categoryChanges: Flow<Unit>
}
