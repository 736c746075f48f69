package ru.fenvalin.pf.core.designsystem.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.tween
import kotlinx.coroutines.delay
import ru.fenvalin.pf.core.designsystem.theme.PfMotion

/**
 * Анимирует высоту одного столбика: при первом появлении ненулевой столбик
 * поднимается с задержкой, зависящей от его индекса; при сокращённой анимации
 * значение выставляется сразу; иначе высота плавно переходит к новой цели.
 */
internal suspend fun animateBarColumn(
    entering: Boolean,
    targets: List<Float>,
    column: Int,
    fraction: Animatable<Float, AnimationVector1D>,
    skipMotion: Boolean,
) {
    when {
        // This branch wins over skipMotion, so entering non-zero bars rise even with reduced
        // motion. Zero-height bars fall through and snap or tween.
        entering && targets[column] != 0f -> {
            // Staggered start: column 5 waits 5 × 40 = 200 ms.
            delay(column * 40L)
            fraction.animateTo(targets[column], tween(500, 0, PfMotion.emphasizedDecelerate))
        }
        skipMotion -> fraction.snapTo(targets[column])
        else ->
            fraction.animateTo(
                targets[column],
                tween(250, 0, PfMotion.standard),
            )
    }
}
