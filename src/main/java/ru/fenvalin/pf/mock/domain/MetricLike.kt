package ru.fenvalin.pf.mock.domain

/**
 * What metrics share: a period basis, a [MetricLock] and a [MetricStatus].
 */
interface MetricLike {
    val basis: MetricBasis?

    val lock: MetricLock?

    /**
     * isReady goes by status.effective rather than by this status value itself.
     */
    val status: MetricStatus

    /** Ready or tentative both count as ready. */
    val isReady: Boolean
        get() = status.effective == MetricStatus.READY ||
            status.effective == MetricStatus.TENTATIVE
}
