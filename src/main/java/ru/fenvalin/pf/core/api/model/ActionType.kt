/*
 * Serializable enum of action types whose wire strings come from each entry's code through ApiCode
 * and OpenEnumSerializer.
 */
package ru.fenvalin.pf.core.api.model

import kotlinx.serialization.Serializable

@Serializable(with = ActionType.Serializer::class)
enum class ActionType(override val code: String) : ApiCode {
    OPEN_OPERATIONS("open_operations"),
    OPEN_ASSISTANT("open_assistant"),
    DISMISS_REGULAR_PAYMENT("dismiss_regular_payment"),
    SELECT_ANALYTICS_PERIOD("select_analytics_period"),
    UNKNOWN("?");

    /**
     * Passes all entries, UNKNOWN among them, and UNKNOWN again as a separate argument.
     */
    object Serializer : OpenEnumSerializer<ActionType>("ActionType", entries, UNKNOWN)
}
