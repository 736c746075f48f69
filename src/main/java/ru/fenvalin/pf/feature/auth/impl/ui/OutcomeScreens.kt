/*
 * Two terminal outcome screens built from one private layout, each showing a status hero above a
 * single full-width primary button. The closed-registration screen uses the info tone with a back
 * action, and the deleted-account screen uses the positive tone with a done action.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.HeroTone
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfStatusHero

/** A verified new number while registration is switched off. */
@Composable
internal fun RegistrationClosedScreen(onBack: () -> Unit) =
    OutcomeScreen(AuthTags.CLOSED, AuthTags.CLOSED_BACK, HeroTone.INFO, "Регистрация закрыта", "Новых пользователей пока не принимаем", "Назад", onBack)

/** Shown once after the account was deleted. */
@Composable
internal fun AccountDeletedScreen(onDone: () -> Unit) =
    OutcomeScreen(AuthTags.DELETED, AuthTags.DELETED_DONE, HeroTone.POSITIVE, "Аккаунт удалён", "Данные аккаунта удалены", "Готово", onDone)

/**
 * `tag` marks the whole column and `actionTag` marks the button, so tests can find each one.
 */
@Composable
private fun OutcomeScreen(tag: String, actionTag: String, tone: HeroTone, title: String, subtitle: String, action: String, onAction: () -> Unit) {
    AuthColumn(tag) {
        PfStatusHero(tone = tone, title = title, subtitle = subtitle)
        PfButton(action, onAction, Modifier.testTag(actionTag), variant = ButtonVariant.PRIMARY, fullWidth = true)
    }
}
