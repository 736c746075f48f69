package ru.fenvalin.pf.mock.domain

import ru.fenvalin.pf.core.api.model.OperationKindFilter

/** Фильтр по умолчанию — расходы. */
internal val expenseKindFilter: () -> OperationKindFilter = { OperationKindFilter.EXPENSE }
