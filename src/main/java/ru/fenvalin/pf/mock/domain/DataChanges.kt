package ru.fenvalin.pf.mock.domain

import ru.fenvalin.pf.core.api.model.AnswerSource
import ru.fenvalin.pf.core.api.model.ChangedSince

/**
 * When the data behind the answers last changed, and which of the two things
 * changed, so a source calculated earlier can be re-marked with what changed since.
 */
class DataChanges(
    private val onChange: () -> Unit = {},
) {
    @Volatile
    private var state = State()

    /** The last thing that changed, numbered. */
    val version: Long get() = state.version

    fun categoriesChanged() {
        val current = state
        // The stamp equals the new version, so since(v) lists only changes made after v. After two
        // category changes, since(1) lists CATEGORIES and since(2) lists nothing.
        state = current.copy(version = current.version + 1, categoriesAt = current.version + 1)
        // This runs after the new state is stored, so a listener sees the bumped version.
        onChange()
    }

    fun uploadsChanged() {
        val current = state
        state = current.copy(version = current.version + 1, uploadsAt = current.version + 1)
        onChange()
    }

    /** What has changed after the given version. */
    fun since(calculatedOn: Long): List<ChangedSince> {
        // The state is read once, so both checks use the same snapshot.
        val now = state
        return listOf(
            ChangedSince.CATEGORIES.takeIf { now.categoriesAt > calculatedOn },
            ChangedSince.UPLOADS.takeIf { now.uploadsAt > calculatedOn },
        ).filterNotNull()
    }

    /** Re-marks a source card for whatever has changed since it was calculated. */
    fun restamp(source: AnswerSource, calculatedOn: Long): AnswerSource {
        val changed = since(calculatedOn)
        return source.copy(changedSince = changed, changedSinceText = text(changed))
    }

    private data class State(
        val version: Long = 0,
        val categoriesAt: Long = 0,
        val uploadsAt: Long = 0,
    )

    companion object {
        fun text(changed: List<ChangedSince>): String? {
            val categories = ChangedSince.CATEGORIES in changed
            val uploads = ChangedSince.UPLOADS in changed
            return when {
                // The both-changed case must stay first, or a single case would match it.
                categories && uploads -> "с тех пор менялись категории и загружали или удаляли выписки"
                categories -> "с тех пор категории менялись"
                uploads -> "с тех пор загружали или удаляли выписки"
                else -> null
            }
        }
    }
}
