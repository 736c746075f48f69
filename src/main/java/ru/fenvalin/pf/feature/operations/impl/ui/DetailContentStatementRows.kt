/*
 * Builds the statement rows for an operation and draws each one as a PfDataRow. A date formatter
 * bound to zone and today goes to OperationFormat.statementRows, which produces the rows. Each row
 * can add a spoken content description, and the bank category row also gets a test tag. The
 * divider appears on every row except the last, so with three rows indices 0 and 1 get one and
 * index 2 does not.
 */
package ru.fenvalin.pf.feature.operations.impl.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import java.time.LocalDate
import java.time.OffsetDateTime
import java.time.ZoneId
import ru.fenvalin.pf.core.api.model.OperationDetails
import ru.fenvalin.pf.core.designsystem.components.PfDataRow
import ru.fenvalin.pf.feature.operations.impl.domain.OperationFormat

/**
 * Строки «данные из выписки» ([OperationFormat.statementRows]); даты форматируются относительно
 * [today] в зоне [zone]. `spoken`, если задан, задаёт описание строки для озвучки. Разделитель — у
 * всех строк, кроме последней.
 */
@Composable
internal fun ColumnScope.DetailContentStatementRows(
    details: OperationDetails,
    zone: ZoneId,
    today: LocalDate,
) {
    // Keyed on zone and today, so the same lambda is reused across recompositions until either
    // value changes; the formatting itself is done by value.dateTime.
    val dateTime: (OffsetDateTime) -> String =
        remember(zone, today) { { value -> value.dateTime(zone, today) } }
    // The rows are rebuilt on every recomposition; only the formatter is remembered.
    val rows = OperationFormat.statementRows(details, dateTime)
    rows.forEachIndexed { index, row ->
        PfDataRow(
            label = row.label,
            value = row.value,
            // Тег для строки «Категория банка».
            modifier =
            (row.spoken?.let { spoken ->
                Modifier.semantics(
                    properties = remember<SemanticsPropertyReceiver.() -> Unit>(row, spoken) {
                        { contentDescription = "${row.label}: $spoken" }
                    },
                )
            } ?: Modifier).then(
                if (row.label == "Категория банка") {
                    // The tag is chosen by exact label text, so renaming that label in
                    // statementRows would drop the tag.
                    Modifier.testTag("operations.detail.statement.category")
                } else {
                    Modifier
                },
            ),
            sublabel = row.sublabel,
            divider = index < rows.lastIndex,
        )
    }
}
