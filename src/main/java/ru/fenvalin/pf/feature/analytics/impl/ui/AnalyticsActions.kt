/*
 * Bundles the analytics screen's navigation callbacks; back is nullable, so it must be checked
 * before being invoked.
 */
package ru.fenvalin.pf.feature.analytics.impl.ui

import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.api.model.TransferMode

class AnalyticsActions(
    val openSearch: (OperationsFilter) -> Unit,
    val openChat: (TransferMode) -> Unit,
    val openUpload: () -> Unit,
    val openUnreadLines: (String, String) -> Unit,
    val back: (() -> Unit)?
)
