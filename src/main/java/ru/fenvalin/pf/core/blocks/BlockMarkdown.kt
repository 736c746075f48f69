package ru.fenvalin.pf.core.blocks

import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle

/**
 * Вёрстка «мини-Markdown» в `AnnotatedString`:
 *  - **жирный**;
 *  - абзацы — пустая строка (`\n\n`);
 *  - одиночный `\n` идёт как переход строки, а не схлопывается в пробел;
 *  - `- пункт` — буллет.
 */
object BlockMarkdown {

    fun annotated(text: String): AnnotatedString = buildAnnotatedString {
        // абзацы — на пустой строке (\n\n), она ловит \n с пробелами между ними
        val paragraphs = text.trim().split(Regex("\\n\\s*\\n"))
        paragraphs.forEachIndexed { pi, paragraph ->
            if (pi > 0) append("\n\n")
            paragraph.lines().forEachIndexed { li, rawLine ->
                if (li > 0) append("\n")                                  // одиночный \n — перенос
                // An indented "- " line loses its indent and becomes a bullet. Other lines keep
                // their leading spaces.
                val line = if (rawLine.trimStart().startsWith("- ")) "•  " + rawLine.trimStart().removePrefix("- ") else rawLine
                // Odd-index parts sit between "**" pairs. For example, "a **b** c" splits into ["a
                // ", "b", " c"], and "b" is bold. Bold never spans lines.
                line.split("**").forEachIndexed { i, part ->
                    if (i % 2 == 1) withStyle(SpanStyle(fontWeight = FontWeight.Bold)) { append(part) }
                    else append(part)
                }
            }
        }
    }
}
