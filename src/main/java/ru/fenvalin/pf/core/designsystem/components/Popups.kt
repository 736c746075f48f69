/*
 * Provides the modal bottom sheet and the coachmark hint bubble, plus a composition flag that
 * hides sheets. PfBottomSheet reads LocalSuppressPopups on every composition and draws nothing
 * while it is true; PfCoachmark does not consult it.
 */
package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** While true, sheets and dialogs are not shown (the app sets it while an overlay blocks the screen). */
val LocalSuppressPopups = staticCompositionLocalOf { false }

/**
 * Modal bottom sheet with a [title], the [content] (scrolling when [scrollable]) and a [footer]
 * pinned below it; [primaryAction] is another name for [footer].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PfBottomSheet(
    title: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    primaryAction: (@Composable ColumnScope.() -> Unit)? = null,
    footer: (@Composable ColumnScope.() -> Unit)? = primaryAction,
    scrollable: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    // Returning before ModalBottomSheet means the sheet is not composed at all and onDismiss is
    // not called; when the flag turns false again the sheet is composed anew.
    if (LocalSuppressPopups.current) return
    val d = PfTheme.dimens
    ModalBottomSheet(onDismissRequest = onDismiss, containerColor = PfTheme.colors.sheet, scrimColor = PfTheme.colors.scrim) {
        Column(modifier.fillMaxWidth().padding(start = d.space5, end = d.space5, bottom = d.space5)) {
            Text(
                title,
                modifier = Modifier.padding(bottom = d.space3).semantics { heading() },
                color = PfTheme.colors.text,
                style = PfTheme.type.title2,
            )
            // Weight with fill false lets the content shrink to leave room for the footer when the
            // sheet is tall, without stretching it when the content is short.
            Column(
                Modifier.weight(1f, fill = false).then(if (scrollable) Modifier.verticalScroll(rememberScrollState()) else Modifier),
                content = content,
            )
            // footer defaults to primaryAction, so passing both shows only footer.
            if (footer != null) Column(Modifier.padding(top = d.space4), content = footer)
        }
    }
}

/** Hint bubble with "next" ([onNext]) and "stop hints" ([onStop]) links. */
@Composable
fun PfCoachmark(
    text: String,
    onNext: () -> Unit,
    onStop: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val c = PfTheme.colors
    val d = PfTheme.dimens
    // Colours are inverted: the bubble is filled with the text colour and its text uses onText.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .background(c.text, RoundedCornerShape(d.radiusMd))
            .padding(start = d.space4, top = d.space3, end = d.space2),
    ) {
        Text(text, color = c.onText, style = PfTheme.type.body)
        Row(horizontalArrangement = Arrangement.spacedBy(d.space2)) {
            PfLink("Понятно", onNext)
            PfLink("Больше не показывать", onStop)
        }
    }
}
