/*
 * Draws the two full-screen unavailability screens and the intent helpers they trigger.
 * UpdateContent and MaintenanceContent both fill the shared GateScreen layout with their own
 * texts, tags and callbacks. MaintenanceContent first turns the end time into a subtitle through
 * untilText, using the LocalPfClock clock. openAppPage, appPageIntent and writeToSupport build and
 * start system intents, and AvailabilityScreensImpl passes them in as the screens' callbacks. The
 * interface's Content ignores both of its arguments and just calls Overlay, which reads the gate
 * state itself.
 */
package ru.fenvalin.pf.feature.availability.impl.ui

import androidx.compose.runtime.Composable
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import java.time.OffsetDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.error.UserMessage
import ru.fenvalin.pf.core.common.time.RussianDates
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.HeroTone
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfStatusHero
import ru.fenvalin.pf.core.designsystem.theme.LocalPfClock
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.core.common.availability.ServiceGate
import ru.fenvalin.pf.feature.availability.api.AvailabilityTags

/**
 * Composable host UI фичи недоступности: рисует [Overlay] при закрытом
 * [ru.fenvalin.pf.core.common.availability.ServiceGate].
 */
interface AvailabilityScreens {
    /**
     * Полноэкранное перекрытие (обновление / техработы) или ничего, когда
     * [ru.fenvalin.pf.core.common.availability.ServiceGate] открыт.
     */
    @Composable
    fun Overlay()

    /** PfApp's call: the [Overlay], which reads the gate state itself. */
    @Composable
    fun Content(state: ServiceGate.State, onScreenOpened: (String?) -> Unit) = Overlay()
}

/** Сайт продукта — запасная цель, если страницы в Play нет. */
private const val SITE = "https://app.example"

/**
 * Экран обязательного обновления приложения.
 */
@Composable
fun UpdateContent(
    onUpdate: () -> Unit,
    onSupport: () -> Unit,
    presentation: ErrorPresentation = ErrorPresentation(),
) {
    // Tags here are literals equal to AvailabilityTags.UPDATE, UPDATE_BUTTON and UPDATE_SUPPORT;
    // with subtitleTag null, GateScreen applies no tag to the subtitle.
    GateScreen(
        presentation = presentation,
        tag = "availability.update",
        tone = HeroTone.INFO,
        icon = "download",
        title = "Обновите приложение",
        subtitle = "Эта версия больше не поддерживается",
        subtitleTag = null, // у экрана обновления подзаголовок неадресуемый
        head = "Что сделать",
        body =
            "Установите новую версию. Выписки, операции и настройки сохранятся — " +
                "входить заново не придётся.",
        action = {
            PfButton(
                text = "Обновить",
                onClick = onUpdate,
                modifier = Modifier.testTag("availability.update.button"),
                variant = ButtonVariant.PRIMARY,
                fullWidth = true,
            )
        },
        support = {
            PfLink(
                text = "Написать в поддержку",
                onClick = onSupport,
                modifier = Modifier.testTag("availability.update.support"),
            )
        },
    )
}

/**
 * Экран технических работ; время окончания показывается в зоне часов [LocalPfClock].
 */
@Composable
fun MaintenanceContent(
    until: OffsetDateTime?,
    checking: Boolean,
    onCheck: () -> Unit,
    onSupport: () -> Unit,
    presentation: ErrorPresentation = ErrorPresentation(),
    canCheck: Boolean = true,
) {
    // The clock comes from composition, so a test or preview can supply its own current time and
    // zone.
    val clock = LocalPfClock.current
    // Computed during composition from the clock's current time, so the text is recalculated only
    // when this composable recomposes, not as time passes.
    val subtitle = untilText(until, clock.now(), clock.zone)

    // The check button shows its loading state while checking is true and cannot be pressed when
    // canCheck is false.
    GateScreen(
        presentation = presentation,
        tag = AvailabilityTags.MAINTENANCE,
        tone = HeroTone.WARNING,
        icon = "clock",
        title = "Идут технические работы",
        subtitle = subtitle,
        subtitleTag = AvailabilityTags.MAINTENANCE_UNTIL,
        head = "Ваши данные в сохранности",
        body =
            "Приложение само проверит, закончились ли работы, и откроется. " +
                "Держать его открытым не нужно.",
        action = {
            PfButton(
                text = "Проверить сейчас",
                onClick = onCheck,
                modifier = Modifier.testTag(AvailabilityTags.MAINTENANCE_CHECK),
                variant = ButtonVariant.SECONDARY,
                fullWidth = true,
                loading = checking,
                enabled = canCheck,
            )
        },
        support = {
            PfLink(
                text = "Написать в поддержку",
                onClick = onSupport,
                modifier = Modifier.testTag(AvailabilityTags.MAINTENANCE_SUPPORT),
            )
        },
    )
}

/**
 * Текст об окончании работ: для сегодняшнего дня — только время, иначе дата и время.
 *
 * Без `until` экран честно говорит, что время неизвестно.
 */
internal fun untilText(
    until: OffsetDateTime?,
    now: OffsetDateTime,
    zone: ZoneId,
): String {
    // A null end time gets a fixed message and skips all zone and date handling.
    if (until == null) return "Пока не знаем, когда закончим"

    // Converting to the clock's zone keeps the instant and changes only the wall time: 23:30+00:00
    // in a UTC+3 zone becomes 02:30 on the next local day.
    val ending = until.atZoneSameInstant(zone)
    // Today's date must be taken in the same zone as the end time; otherwise the same-day
    // comparison below would mix two calendars.
    val today = now.atZoneSameInstant(zone).toLocalDate()
    // 24-hour, zero-padded hours and minutes, e.g. 02:30 or 14:05.
    val clock = ending.format(DateTimeFormatter.ofPattern("HH:mm"))
    // If the end falls on today's local date, only the time is shown. Any other date goes through
    // RussianDates.day, which receives today's year as currentYear.
    return if (ending.toLocalDate() == today) {
        "Закончим примерно к $clock"
    } else {
        "Закончим примерно ${RussianDates.day(ending.toLocalDate(), currentYear = today.year)} к $clock"
    }
}

/**
 * Общая разметка экранов недоступности: герой, заголовок, подзаголовок, сообщение
 * об ошибке и пояснение; действие и ссылка на поддержку прижаты к низу.
 *
 * Экран занимает всю высоту слота и прокручивается, если содержимое не помещается.
 */
@Suppress("LongParameterList")
@Composable
private fun GateScreen(
    presentation: ErrorPresentation,
    tag: String,
    tone: HeroTone,
    icon: String,
    title: String,
    subtitle: String,
    subtitleTag: String?,
    head: String,
    body: String,
    action: @Composable () -> Unit,
    support: @Composable () -> Unit,
) {
    val d = PfTheme.dimens
    val c = PfTheme.colors
    val t = PfTheme.type

    // Insets padding is applied before the content is measured, so maxHeight inside is the slot's
    // height minus the status and navigation bars.
    BoxWithConstraints(
        Modifier
            .fillMaxSize()
            .background(c.bg)
            .windowInsetsPadding(PfInsets.statusBars)
            .windowInsetsPadding(PfInsets.navigationBars),
    ) {
        // Captured before verticalScroll, because inside the scroll the height is unbounded and no
        // longer reflects the visible slot.
        val minContentHeight = maxHeight
        // The minimum height makes the column at least as tall as the slot, which gives the
        // weighted Spacer below room to grow. The padding sits inside that minimum, so a short
        // screen fits without scrolling.
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .heightIn(min = minContentHeight)
                .padding(start = d.space5, top = d.space6, end = d.space5, bottom = d.space4)
                .testTag(tag),
        ) {
            PfStatusHero(tone = tone, icon = icon, animated = false)

            Spacer(Modifier.height(d.space5))

            Text(
                text = title,
                color = c.text,
                style = t.title1,
                // Заголовок отмечен для экранных чтецов.
                modifier = Modifier.semantics { heading() },
            )
            // The subtitle test tag is added only when subtitleTag is non-null; otherwise an empty
            // Modifier is chained in its place.
            Text(
                text = subtitle,
                color = c.textMuted,
                style = t.lead,
                modifier =
                    Modifier
                        .padding(top = d.space1)
                        .then(if (subtitleTag != null) Modifier.testTag(subtitleTag) else Modifier),
            )
            // The error block is shown only when there is a user message; the subtitle is passed
            // as ErrorMessage's fallback text.
            if (presentation.userMessage != UserMessage.Absent) {
                Spacer(Modifier.height(d.space3))
                ErrorMessage(presentation = presentation, fallback = subtitle)
            }

            Spacer(Modifier.height(d.space6))

            Text(
                text = head,
                color = c.text,
                style = t.bodyStrong,
                modifier = Modifier.semantics { heading() },
            )
            Text(
                text = body,
                color = c.text,
                style = t.body,
                modifier = Modifier.padding(top = d.space1),
            )

            // Прижимает действия к низу экрана.
            Spacer(Modifier.weight(1f).heightIn(min = d.space6))

            // When the content is taller than the slot, the spacer shrinks to its space6 minimum,
            // and the action follows the body text inside the scroll.
            action()

            // The full-width column centres the support link horizontally under the action.
            Column(
                Modifier.fillMaxWidth().padding(top = d.space2),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) { support() }
        }
    }
}

/**
 * Открывает страницу приложения. Ошибка запуска (например, нет обработчика
 * `market://`) не роняет приложение.
 */
internal fun openAppPage(context: Context) {
    // Any exception from startActivity is caught and discarded, so a failed launch does nothing
    // visible.
    runCatching { context.startActivity(appPageIntent(context)) }
}

/**
 * Выбор цели перехода: страница в Play, если её там знают, иначе [SITE].
 */
internal fun appPageIntent(context: Context): Intent {
    // The market URI is built from this app's own package name.
    val market = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
    val target =
        if (market.resolveActivity(context.packageManager) != null) {
            market
        } else {
            // The fallback opens SITE with the ACTION_VIEW action and is returned without a
            // resolve check.
            Intent(Intent.ACTION_VIEW, Uri.parse(SITE))
        }
    // Снаружи Activity нужен явный NEW_TASK.
    return target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
}

/**
 * Открывает почтовый клиент с письмом в поддержку; без почтового клиента ничего
 * не происходит.
 */
internal fun writeToSupport(
    context: Context,
    subject: String,
) {
    // ACTION_SENDTO with a bare mailto: URI targets email apps; the recipient and subject travel
    // as extras.
    val intent =
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
            .putExtra(Intent.EXTRA_EMAIL, arrayOf("admin@app.example"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
    // A missing mail client makes startActivity throw; runCatching absorbs that, so the tap has no
    // effect.
    runCatching { context.startActivity(intent) }
}
