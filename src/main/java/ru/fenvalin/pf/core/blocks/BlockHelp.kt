/*
 * Shows a block's help text behind an info icon. BlockHelpButton keeps a local shown flag: the
 * icon's click sets it, and the sheet's dismiss clears it. While the flag is true, it renders
 * BlockHelpSheet, which puts the plain body text in a bottom sheet. BlockHelpRow right-aligns that
 * button in a full-width row. Test tags are built from the caller's tag plus ".help" and
 * ".help.sheet".
 */
package ru.fenvalin.pf.core.blocks

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import ru.fenvalin.pf.core.designsystem.components.PfBottomSheet
import ru.fenvalin.pf.core.designsystem.components.PfIconButton
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/**
 * Иконка-«i» подсказки блока: по нажатию текст открывается в [PfBottomSheet].
 */
@Composable
fun BlockHelpButton(text: String, title: String, tag: String) {
    // Keyed on text, so a new help text resets the flag and a sheet opened for the old text
    // closes.
    var shown by remember(text) { mutableStateOf(false) }
    PfIconButton(
        icon = "info",
        contentDescription = "Пояснение: $title",
        onClick = { shown = true },
        modifier = Modifier.testTag("$tag.help"),
    )
    // The sheet is in composition only while shown is true, so dismissing removes it.
    if (shown) BlockHelpSheet(
        title = title,
        text = text,
        onDismiss = { shown = false },
        modifier = Modifier.testTag("$tag.help.sheet"),
    )
}

/** Шторка пояснения блока: текст обычным стилем. */
@Composable
fun BlockHelpSheet(
    title: String,
    text: String,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
) {
    PfBottomSheet(title = title, onDismiss = onDismiss, modifier = modifier) {
        Text(text = text, color = PfTheme.colors.text, style = PfTheme.type.body)
    }
}

/**
 * Пояснение блока: «i» прижата к правому краю.
 */
@Composable
fun BlockHelpRow(
    text: String,
    title: String,
    tag: String,
) {
    // Arrangement.End pushes the single button to the row's right edge.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.End) {
        BlockHelpButton(text, title, tag)
    }
}
