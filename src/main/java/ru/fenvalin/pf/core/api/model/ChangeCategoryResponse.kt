package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

/** Операция после смены категории. */
@Serializable
data class ChangeCategoryResponse(val operation: OperationDetails)
