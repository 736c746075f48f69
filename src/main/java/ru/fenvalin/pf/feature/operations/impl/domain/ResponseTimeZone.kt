package ru.fenvalin.pf.feature.operations.impl.domain

import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.OperationsList
import ru.fenvalin.pf.core.common.time.SourceTimeZone

/**
 * Source time zone of the page, needed to know which local day each `occurredAt` falls on.
 * A page without any read-model data may carry no zone and yields null; otherwise the zone is
 * required through [SourceTimeZone.require].
 */
fun OperationsList.sourceZone(): ZoneId? {
    // Any item, summary, range, nextBefore or state timestamp counts as data; only a page with
    // none of them may omit the zone.
    val hasReadModel = items.isNotEmpty() || !summary.isNullOrEmpty() ||
        range != null || nextBefore != null ||
        state?.let {
            it.lastOperationAt != null || it.lastUploadedAt != null || it.dataTo != null
        } == true
    return if (hasReadModel) SourceTimeZone.require(timeZone) else null
}
