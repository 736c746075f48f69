package ru.fenvalin.pf.feature.profile.impl.ui

import ru.fenvalin.pf.core.api.model.AssistantLimit
import ru.fenvalin.pf.core.api.model.Profile
import ru.fenvalin.pf.core.api.model.StatementsList
import ru.fenvalin.pf.core.api.model.Theme
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.toggles.Flag

/** Какой запрос профиля завершился ошибкой. */
enum class ProfileErrorOrigin { PROFILE, THEME, CONSENT, STATEMENTS, LIMIT }

/**
 * Состояние экрана «Профиль». [theme] — выбранная на устройстве тема, [readFlags] — включённые
 * флаги. Готовность повтора: [profileReady] — чтение профиля, [statementsReady] — список
 * выписок, [limitsReady] — лимит помощника.
 */
data class ProfileUiState(
    val profile: Profile? = null,
    val theme: Theme = Theme.SYSTEM,
    val biometricEnabled: Boolean = false,
    val readFlags: Set<Flag> = emptySet(),
    val statements: StatementsList? = null,
    val limit: AssistantLimit? = null,
    val revoking: Boolean = false,
    val profileReady: Boolean = true,
    val statementsReady: Boolean = true,
    val limitsReady: Boolean = true,
    val snackbar: String? = null,
    val error: ErrorPresentation? = null,
    val errorOrigin: ProfileErrorOrigin? = null,
)
