/*
 * Renders the result screen shown after a bank statement is imported, in Jetpack Compose.
 * ResultScreen collects ResultViewModel state and passes plain values and callbacks to
 * ResultContent, which picks one of three layouts. With an error it shows a retry message and,
 * when no result exists, only a Done button. A statement with no operations gets an empty-state
 * layout, and anything else gets the Summary with totals, a findings card and notices. ResultTexts
 * supplies most wording and returns null to drop a block, and every navigation step goes through
 * the callbacks passed in.
 */
package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.api.model.ImportNoticeCode
import ru.fenvalin.pf.core.api.model.ImportResult
import ru.fenvalin.pf.core.api.model.ImportTotalsScope
import ru.fenvalin.pf.core.api.model.OperationsFilter
import ru.fenvalin.pf.core.common.error.ErrorPresentation
import ru.fenvalin.pf.core.common.money.Money
import ru.fenvalin.pf.core.designsystem.components.ButtonVariant
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.HeroTone
import ru.fenvalin.pf.core.designsystem.components.NoticeTone
import ru.fenvalin.pf.core.designsystem.components.TextPart
import ru.fenvalin.pf.core.designsystem.components.PfButton
import ru.fenvalin.pf.core.designsystem.components.PfLink
import ru.fenvalin.pf.core.designsystem.components.PfLinkedText
import ru.fenvalin.pf.core.designsystem.components.PfAmountText
import ru.fenvalin.pf.core.designsystem.components.PfNotice
import ru.fenvalin.pf.core.designsystem.components.PfNoticeLink
import ru.fenvalin.pf.core.designsystem.components.PfStatusHero
import ru.fenvalin.pf.core.designsystem.components.PfEmptyState
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.components.PfDivider
import ru.fenvalin.pf.core.designsystem.icons.PfIcon
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme
import ru.fenvalin.pf.feature.statements.impl.domain.ResultTexts

/** Экран итогов загрузки выписки. */
@Composable
fun ResultScreen(
  onDone: () -> Unit,
  onOpenSearch: (OperationsFilter) -> Unit,
  onOpenUnread: (uploadId: String, hasPurchases: Boolean) -> Unit,
  onOpenAnalytics: () -> Unit,
  onUploadAnother: () -> Unit,
  onOpenHistory: () -> Unit,
  vm: ResultViewModel = hiltViewModel(),
) {
  // Collection is lifecycle-aware, so state updates are not collected while the lifecycle is below
  // STARTED.
  val state by vm.state.collectAsStateWithLifecycle()
  // Системная «назад» завершает загрузку так же, как «Готово».
  BackHandler(onBack = onDone)
  // hasPurchases is derived from operationCount. A null result counts as 0, so it is false.
  // retrying is also true while retryReady is false: retrying=false and retryReady=false still
  // yields true, and the retry action is withheld.
  ResultContent(
    result = state.result,
    uploadEnabled = vm.uploadEnabled,
    onDone = onDone,
    onOpenSearch = onOpenSearch,
    onOpenUnread = { onOpenUnread(vm.uploadId, (state.result?.operationCount ?: 0) > 0) },
    onOpenAnalytics = onOpenAnalytics,
    onUploadAnother = onUploadAnother,
    onOpenHistory = onOpenHistory,
    error = state.error,
    onRetry = vm::retry,
    retrying = state.retrying || !state.retryReady,
  )
}

/**
 * Stateless counterpart of ResultScreen. Everything arrives through parameters, so it can be
 * driven without the view model.
 */
@Composable
fun ResultContent(
  result: ImportResult?,
  uploadEnabled: Boolean,
  onDone: () -> Unit,
  onOpenSearch: (OperationsFilter) -> Unit,
  onOpenUnread: () -> Unit,
  onOpenAnalytics: () -> Unit,
  onUploadAnother: () -> Unit,
  onOpenHistory: () -> Unit,
  error: ErrorPresentation? = null,
  onRetry: () -> Unit = {},
  retrying: Boolean = false,
) {
  val d = PfTheme.dimens
  val c = PfTheme.colors
  // maxHeight here is measured after both inset paddings, so the minimum height below equals the
  // visible area rather than the full window.
  BoxWithConstraints(
    Modifier.testTag("statements.result").fillMaxSize().windowInsetsPadding(PfInsets.statusBars)
      .windowInsetsPadding(PfInsets.navigationBars),
  ) {
    // Inside verticalScroll the column has no upper bound, so this minimum is what gives the
    // weight(1f) children (empty-state column, spacer) space to expand into.
    val viewport = maxHeight
    // Контент прокручивается, но занимает не меньше высоты экрана, чтобы кнопки
    // прижимались к низу.
    Column(
      Modifier.fillMaxSize()
        .verticalScroll(rememberScrollState())
        .heightIn(min = viewport)
        .padding(start = d.space5, top = d.space6, end = d.space5, bottom = d.space4),
    ) {
      // The error block sits above the regular layout and does not replace it when an earlier
      // result exists.
      if (error != null) {
        // While retrying, onRetry is passed as null instead of the callback, so a second retry
        // cannot be started from here.
        ErrorMessage(
          error,
          "Не получилось показать итоги загрузки",
          onRetry = if (retrying) null else onRetry,
          modifier = Modifier.testTag("statements.result.retry"),
        )
        // Прежний итог остаётся на экране, но может быть неактуален.
        if (result != null) {
          PfNotice(
            message = "Показаны ранее загруженные данные. Они могут быть неактуальны",
            tone = NoticeTone.WARNING,
          )
        }
        // Без итога остаётся только кнопка «Готово».
        if (result == null) {
          PfButton(
            text = "Готово",
            onClick = onDone,
            fillMaxWidth = true,
          )
          // Leaves the Column lambda, so nothing below (notices, summary, buttons) is composed for
          // an error without data.
          return@Column
        }
      }
      // Сообщения без известного кода выводим их собственным текстом.
      val messages = result?.notices
        ?.filter { it.code == ImportNoticeCode.UNKNOWN }
        ?.mapNotNull { it.text.takeUnless { text -> text.isNullOrBlank() } }.orEmpty()
      // Only UNKNOWN notices are shown verbatim, and notices with null or blank text are dropped.
      // Known codes such as EMPTY_STATEMENT and NO_EXPENSES get their own blocks. For example,
      // [UNKNOWN "x", UNKNOWN null, NO_EXPENSES] yields one notice, "x".
      messages.forEach { message ->
        PfNotice(
          message = message,
          modifier = Modifier.padding(bottom = d.space4).testTag("statements.result.notice"),
          tone = NoticeTone.WARNING,
        )
      }
      // The empty layout wins on either signal. operationCount 5 with an EMPTY_STATEMENT notice is
      // still shown as empty. A null result falls to the else branch, where Summary shows the bare
      // hero.
      if (result != null && (result.operationCount == 0 || result.has(ImportNoticeCode.EMPTY_STATEMENT))) {
        // weight(1f) takes the leftover viewport height, and Center places the empty state and its
        // buttons in its middle.
        Column(
          Modifier.weight(1f).fillMaxWidth().testTag("statements.result.empty"),
          verticalArrangement = Arrangement.Center,
        ) {
          PfEmptyState(
            icon = "file-text",
            title = "В выписке нет операций",
            body = "За выбранный период операций не нашлось — выгрузите выписку за другой период",
          )
          // Unread operations can exist even when nothing new was imported, so the notice is
          // offered here too.
          if (result.unreadCount > 0) {
            UnreadNotice(result, onOpenUnread)
            Spacer(Modifier.height(d.space4))
          }
          // Without upload permission the only action is Done. With it, both the button and the
          // link below call onUploadAnother.
          if (uploadEnabled) {
            PfButton(
              text = "Выбрать другой файл",
              onClick = onUploadAnother,
              variant = ButtonVariant.PRIMARY, modifier = Modifier.testTag("statements.result.upload_another"),
              fillMaxWidth = true,
            )
            Box(
              Modifier.fillMaxWidth().padding(top = d.space2),
              contentAlignment = Alignment.Center,
            ) {
              PfLink("Как скачать выписку", onUploadAnother)
            }
          } else {
            PfButton(
              text = "Готово",
              onClick = onDone,
              variant = ButtonVariant.PRIMARY,
              modifier = Modifier.testTag("statements.result.done"), fillMaxWidth = true,
            )
          }
        }
      } else {
        // Summary gets a null upload callback when uploading is disabled, which removes the action
        // links from its notices.
        Summary(result, onOpenSearch, onOpenUnread, if (uploadEnabled) onUploadAnother else null)
        // The weighted spacer pushes the actions to the bottom on short content. Its minimum keeps
        // a space6 gap once content overflows the viewport.
        Spacer(Modifier.weight(1f).heightIn(min = d.space6))
        PfButton(
          text = "Посмотреть аналитику",
          onClick = onOpenAnalytics,
          modifier = Modifier.testTag("statements.result.analytics"),
          variant = ButtonVariant.PRIMARY,
          fillMaxWidth = true,
        )
        Row(
          Modifier.fillMaxWidth().padding(top = d.space2),
          horizontalArrangement = Arrangement.spacedBy(d.space6, Alignment.CenterHorizontally),
          verticalAlignment = Alignment.Top,
        ) {
          // This link reuses onDone, the same callback as the back handler and the Done buttons.
          PfLink("Перейти к операциям", onDone, Modifier.testTag("statements.result.done"))
          PfLink(
            text = "История загрузок",
            onClick = onOpenHistory, modifier = Modifier.testTag("statements.result.history"),
          )
        }
      }
    }
  }
}

/** Непросмотренные операции со ссылкой на их список. Блока нет, когда текста нет. */
@Composable
private fun UnreadNotice(r: ImportResult, onOpenUnread: () -> Unit) {
  // Elvis return: when ResultTexts has no unread text, neither the spacer nor the notice is
  // composed.
  val text = ResultTexts.unread(r) ?: return
  Spacer(Modifier.height(PfTheme.dimens.space4))
  // The full text goes in as message and again in parts, followed by a "Подробнее" link that calls
  // onOpenUnread.
  PfNotice(
    message = text,
    modifier = Modifier.testTag("statements.result.unread"),
    tone = NoticeTone.WARNING,
    parts = listOf(
      TextPart.Plain(text + " "),
      TextPart.Link("Подробнее", "statements.result.unread", onOpenUnread),
    ),
  )
}

/** Сводка загрузки; при отсутствии новых операций — только заголовок и пояснение. */
@Composable private fun ColumnScope.Summary(
  r: ImportResult?,
  onOpenSearch: (OperationsFilter) -> Unit,
  onOpenUnread: () -> Unit,
  onUploadAnother: (() -> Unit)?,
) {
  val d = PfTheme.dimens
  val c = PfTheme.colors
  // A null result only reaches here without an error, because ResultContent returns early for an
  // error with no result.
  if (r == null) {
    // Без агрегата показываем только факт загрузки.
    PfStatusHero(
      title = "Выписка загружена",
      subtitle = "Операции и аналитика уже обновились",
      tone = HeroTone.POSITIVE,
      compact = false,
    )
    return
  }
  // The warning look needs both unread and new operations. newCount 3 with unreadCount 1 gives
  // alert-triangle and WARNING. newCount 0 with unreadCount 2 gives check-circle, POSITIVE and the
  // no_new tag.
  val nothingFresh = r.newCount == 0
  val unread = r.unreadCount > 0
  PfStatusHero(
    modifier = Modifier.testTag(
      if (nothingFresh) "statements.result.no_new" else "statements.result.new",
    ),
    icon = if (unread && !nothingFresh) "alert-triangle" else "check-circle",
    tone = if (unread && !nothingFresh) HeroTone.WARNING else HeroTone.POSITIVE,
    title = ResultTexts.title(r),
    subtitle = ResultTexts.subtitle(r),
    compact = false,
  )
  // This return skips the unread notice, totals, findings and all notices when nothing new
  // arrived.
  if (nothingFresh) {
    Text(
      ResultTexts.nothingNew(r), Modifier.padding(top = d.space2), color = c.textMuted,
      style = PfTheme.type.lead,
    )
    return
  }
  UnreadNotice(r, onOpenUnread)
  // Totals are optional. Without them the summary goes straight to the findings.
  r.totals?.let { t ->
    if (t.scope == ImportTotalsScope.NEW) {
      // Итоги относятся только к новым операциям.
      Text(
        "Новые операции", Modifier.padding(top = d.space5),
        color = c.textMuted, style = PfTheme.type.hint,
      )
    }
    // Плитки в одной строке тянутся до высоты большей из них.
    Row(
      Modifier.padding(top = d.space2).height(IntrinsicSize.Min),
      horizontalArrangement = Arrangement.spacedBy(d.space4),
      verticalAlignment = Alignment.Top,
    ) {
      // Expense is negated against Money.ZERO before formatting, so it is shown with a minus.
      // Income uses Sign.ALWAYS so it gets an explicit sign as well.
      TotalTile(
        "Расходы",
        Money.ZERO.minus(t.expense).format(r.currency),
        positive = false, modifier = Modifier.weight(1f).fillMaxHeight(),
      )
      TotalTile(
        "Доходы",
        t.income.format(r.currency, Money.Sign.ALWAYS),
        positive = true, modifier = Modifier.weight(1f).fillMaxHeight(),
      )
    }
  }
  // Marked as a semantic heading so accessibility services can navigate to the findings.
  Text(
    "Что мы нашли",
    Modifier.padding(top = d.space6, bottom = d.space2).semantics { heading() },
    color = c.text, style = PfTheme.type.bodyStrong,
  )
  // Rows appear in this fixed order. Each ResultTexts call returns null to omit its row, so the
  // list may hold anywhere from zero to five entries.
  val rows = buildList {
    ResultTexts.duplicates(r)?.let { add(Finding("repeat", FindingTint.MUTED, it)) }
    ResultTexts.accounts(r.accounts)?.let { add(Finding("landmark", FindingTint.ACCENT, it)) }
    ResultTexts.categories(r)?.let { add(Finding("check-circle", FindingTint.POSITIVE, it)) }
    ResultTexts.ownTransfers(r)?.let { add(Finding("transfer", FindingTint.ACCENT, it)) }
    ResultTexts.uncategorized(r)?.let { add(Finding("tag", FindingTint.ACCENT, it, uncategorized = true)) }
  }
  // «Разобрать» открывает поиск по операциям без категории.
  PfCard(flush = true) {
    // i < lastIndex draws a divider under every row but the last: with 3 rows, rows 0 and 1 get
    // one. The sort lambda is null when uncategorizedFilters is null, and FindingRow only uses it
    // on the uncategorized row.
    rows.forEachIndexed { i, f ->
      val sort = r.uncategorizedFilters
      FindingRow(
        f, i < rows.lastIndex,
        sort?.let { filters -> { onOpenSearch(filters) } },
      )
    }
  }
  // When uploading is disabled, the notice has no action and only warns.
  if (r.has(ImportNoticeCode.NO_EXPENSES)) {
    Spacer(Modifier.height(d.space4))
    PfNotice(
      message = "В выписке нет расходов — возможно, выгружен не тот счёт",
      action = onUploadAnother?.let { upload ->
        @Composable { PfNoticeLink("Выбрать другой файл", upload, Modifier.testTag("statements.result.upload_another")) }
      },
      tone = NoticeTone.WARNING,
    )
  }
  // Пояснение о покрытии периода со ссылкой на следующую загрузку.
  ResultTexts.coverageNotice(r)?.let { notice ->
    Spacer(Modifier.height(d.space4))
    // The notice reports positive coverage with the POSITIVE tone, and anything else with INFO.
    PfNotice(
      message = notice.text, title = notice.title,
      action = onUploadAnother?.let { upload ->
        @Composable { PfNoticeLink("Загрузить прошлые месяцы", upload, Modifier.testTag("statements.result.upload_more")) }
      },
      tone = if (notice.positive) NoticeTone.POSITIVE else NoticeTone.INFO,
    )
  }
}

/** Плитка итога — поверхность с границей. */
@Composable private fun TotalTile(label: String, value: String, positive: Boolean, modifier: Modifier) {
  val c = PfTheme.colors
  val d = PfTheme.dimens
  // One shape is shared by background and border so the fill and outline round identically.
  val shape = RoundedCornerShape(d.radiusXl)
  // Order matters: background, then border, then padding(1.dp). The extra 1.dp keeps the content
  // clear of the 1.dp border stroke before the regular inner padding.
  Column(
    modifier
      .background(c.surface, shape)
      .border(1.dp, c.border, shape)
      .padding(1.dp)
      .padding(horizontal = d.space4, vertical = d.space3),
  ) {
    Text(label, color = c.textMuted, style = PfTheme.type.caption)
    // Income tiles use the positive color, and expense tiles keep the normal text color.
    PfAmountText(
      value, PfTheme.type.amountMd,
      color = if (positive) c.positive else c.text,
      modifier = Modifier.padding(top = d.space1),
    )
  }
}

/**
 * One findings line: a tinted icon, the text, an optional link, and an optional divider inset to
 * match the row padding.
 */
@Composable private fun FindingRow(f: Finding, divider: Boolean, onSort: (() -> Unit)?) {
  val c = PfTheme.colors
  val d = PfTheme.dimens
  // As an expression, this when must cover every FindingTint value, so adding a tint requires a
  // branch here.
  val tint = when (f.tint) {
    FindingTint.ACCENT -> c.accent
    FindingTint.POSITIVE -> c.positive
    FindingTint.MUTED -> c.textMuted
  }
  Column {
    Row(
      Modifier.fillMaxWidth().padding(horizontal = d.space4, vertical = d.space3),
      horizontalArrangement = Arrangement.spacedBy(d.space3),
      // Иконка выровнена по первой строке текста.
      verticalAlignment = Alignment.Top,
    ) {
      PfIcon(f.icon, null, size = d.iconMd, tint = tint)
      Column(Modifier.weight(1f)) {
        // The link needs both flags. An uncategorized row without filters falls back to plain text
        // but still gets the caption below.
        if (f.uncategorized && onSort != null) {
          // Ссылка «разобрать» открывает поиск операций без категории.
          PfLinkedText(
            listOf(
              TextPart.Plain(f.text + " — "),
              TextPart.Link("разобрать", "statements.result.uncategorized", onSort),
            ),
            color = c.text, style = PfTheme.type.body,
          )
        } else {
          Text(f.text, color = c.text, style = PfTheme.type.body)
        }
        // Операции без категории всё равно учитываются в итогах.
        if (f.uncategorized) {
          Text(
            "Операции без категории входят в суммы",
            Modifier.padding(top = d.space1), color = c.textMuted, style = PfTheme.type.caption,
          )
        }
      }
    }
    // The divider is inset horizontally, matching the row padding, rather than spanning the card
    // edge to edge.
    if (divider) PfDivider(Modifier.padding(horizontal = d.space4))
  }
}
