package ru.fenvalin.pf.core.designsystem.components

/** Из [PfSegmentedControl]: истина, если значение не равно [Int.MAX_VALUE]. */
private class PfSegmentedControlMaximum {
    /**
     * Only Int.MAX_VALUE gives false; zero and negative counts give true.
     */
    suspend operator fun invoke(maxItemsThatCanBeVisibleAtOnce: Int): Boolean = maxItemsThatCanBeVisibleAtOnce != Int.MAX_VALUE
}
