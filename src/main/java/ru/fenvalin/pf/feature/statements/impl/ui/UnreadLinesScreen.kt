package ru.fenvalin.pf.feature.statements.impl.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import ru.fenvalin.pf.core.designsystem.components.ErrorMessage
import ru.fenvalin.pf.core.designsystem.components.PfCard
import ru.fenvalin.pf.core.designsystem.components.PfListRow
import ru.fenvalin.pf.core.designsystem.components.PfPageHeader
import ru.fenvalin.pf.core.designsystem.theme.PfInsets
import ru.fenvalin.pf.core.designsystem.theme.PfTheme

/** Экран нераспознанных строк выписки. */
@Composable
fun UnreadLinesScreen(onBackClick: () -> Unit, vm: UnreadLinesViewModel = hiltViewModel()) {
    val state by vm.state.collectAsStateWithLifecycle()
    val d = PfTheme.dimens
    Column(
        Modifier.fillMaxSize().windowInsetsPadding(PfInsets.statusBars).windowInsetsPadding(PfInsets.navigationBars)
            .testTag("statements.unread"),
    ) {
        PfPageHeader(title = "Нераспознанные строки", onBack = onBackClick)
        Column(
            Modifier.verticalScroll(rememberScrollState()).padding(horizontal = d.space5, vertical = d.space4),
            verticalArrangement = Arrangement.spacedBy(d.space4),
        ) {
            if (state.loading) CircularProgressIndicator(Modifier.align(Alignment.CenterHorizontally))
            state.error?.let {
                ErrorMessage(it, "Не получилось загрузить строки", onRetry = if (state.retryReady) vm::retry else null)
            }
            state.intro?.let { Text(it, color = PfTheme.colors.textMuted, style = PfTheme.type.body) }
            if (state.lines.isNotEmpty()) {
                PfCard(flush = true) {
                    state.lines.forEachIndexed { i, line -> PfListRow(title = line, divider = i < state.lines.lastIndex) }
                }
            }
        }
    }
}
