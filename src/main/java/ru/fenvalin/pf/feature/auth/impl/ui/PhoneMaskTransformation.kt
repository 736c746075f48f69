/*
 * Shows the raw digit input through a phone mask, so the stored text stays digits only and just
 * the rendered text and cursor offsets change.
 */
package ru.fenvalin.pf.feature.auth.impl.ui

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.input.OffsetMapping
import androidx.compose.ui.text.input.TransformedText
import androidx.compose.ui.text.input.VisualTransformation
import ru.fenvalin.pf.feature.auth.impl.domain.PhoneFormat

/** Визуальная маска номера. Пересчёт позиций курсора — в [PhoneFormat]. */
internal object PhoneMaskTransformation : VisualTransformation {
    override fun filter(text: AnnotatedString): TransformedText {
        // The digits are captured once so the masked text and both offset mappings are built from
        // the same input.
        val digits = text.text
        return TransformedText(
            AnnotatedString(PhoneFormat.display(digits)),
            object : OffsetMapping {
                override fun originalToTransformed(offset: Int) = PhoneFormat.digitToDisplay(digits, offset)
                override fun transformedToOriginal(offset: Int) = PhoneFormat.displayToDigit(digits, offset)
            },
        )
    }
}
