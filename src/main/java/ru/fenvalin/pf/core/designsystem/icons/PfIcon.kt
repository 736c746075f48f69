/*
 * Draws an icon as one solid shape in the tint, chosen from the name's hash, and adds image
 * semantics only when a description is given.
 */
package ru.fenvalin.pf.core.designsystem.icons

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Icon by [name]. The app ships no icon art: each name draws one plain solid placeholder shape
 * (circle, rounded square, triangle or diamond, picked by name) in [tint].
 */
@Composable
fun PfIcon(
    name: String,
    contentDescription: String? = null,
    modifier: Modifier = Modifier,
    size: Dp = 24.dp,
    tint: Color = LocalContentColor.current,
) {
    // Without a description the icon adds no semantics of its own and is left to the surrounding
    // node.
    val described = if (contentDescription != null) {
        Modifier.semantics {
            this.contentDescription = contentDescription
            role = Role.Image
        }
    } else {
        Modifier
    }
    Canvas(modifier.then(described).size(size)) {
        val w = this.size.width
        val h = this.size.height
        // floorMod keeps the index in 0..3 even for negative hashes: a hash of -7 gives 1, where
        // -7 % 4 would give -3. String hashCode is deterministic, so a name always draws the same
        // shape.
        when (Math.floorMod(name.hashCode(), 4)) {
            0 -> drawCircle(tint)
            1 -> drawRoundRect(tint, cornerRadius = CornerRadius(w / 5f))
            2 -> drawPath(Path().apply { moveTo(w / 2f, 0f); lineTo(w, h); lineTo(0f, h); close() }, tint)
            else -> drawPath(Path().apply { moveTo(w / 2f, 0f); lineTo(w, h / 2f); lineTo(w / 2f, h); lineTo(0f, h / 2f); close() }, tint)
        }
    }
}
