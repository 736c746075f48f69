package ru.fenvalin.pf.core.designsystem.theme

import androidx.compose.runtime.Immutable
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Spacing, radii and sizes; [t] is the type scale. */
@Immutable
class PfDimens(
    val space1: Dp = 4.dp,
    val space2: Dp = 8.dp,
    val space3: Dp = 12.dp,
    val space4: Dp = 16.dp,
    val space5: Dp = 20.dp,
    val space6: Dp = 24.dp,
    val space8: Dp = 32.dp,
    val radiusSm: Dp = 8.dp,
    val radiusMd: Dp = 12.dp,
    val radiusXl: Dp = 20.dp,
    val radius2xl: Dp = 24.dp,
    val radiusFull: Dp = 999.dp,
    val iconSm: Dp = 16.dp,
    val iconMd: Dp = 20.dp,
    val tile: Dp = 40.dp,
    val touch: Dp = 48.dp,
    val control: Dp = 48.dp,
    val row: Dp = 56.dp,
    val t: PfTypography = PfTypography(),
)

/** Text styles read as PfTheme.type and PfDimens.t. */
@Immutable
class PfTypography(
    val title1: TextStyle = TextStyle(fontSize = 26.sp, lineHeight = 32.sp, fontWeight = FontWeight.Bold),
    val title2: TextStyle = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.SemiBold),
    val lead: TextStyle = TextStyle(fontSize = 17.sp, lineHeight = 24.sp),
    val body: TextStyle = TextStyle(fontSize = 15.sp, lineHeight = 20.sp),
    val bodyStrong: TextStyle = body.copy(fontWeight = FontWeight.SemiBold),
    val bodySmall: TextStyle = TextStyle(fontSize = 14.sp, lineHeight = 18.sp),
    val label: TextStyle = TextStyle(fontSize = 16.sp, lineHeight = 20.sp, fontWeight = FontWeight.Medium),
    val caption: TextStyle = TextStyle(fontSize = 13.sp, lineHeight = 18.sp),
    val hint: TextStyle = TextStyle(fontSize = 12.sp, lineHeight = 16.sp),
    val micro: TextStyle = TextStyle(fontSize = 11.sp, lineHeight = 14.sp, fontWeight = FontWeight.Medium),
    val overline: TextStyle = TextStyle(fontSize = 11.sp, lineHeight = 14.sp, fontWeight = FontWeight.SemiBold, letterSpacing = 0.6.sp),
    val amountLg: TextStyle = TextStyle(fontSize = 28.sp, lineHeight = 34.sp, fontWeight = FontWeight.Bold, fontFeatureSettings = "tnum"),
    val amountMd: TextStyle = TextStyle(fontSize = 20.sp, lineHeight = 26.sp, fontWeight = FontWeight.SemiBold, fontFeatureSettings = "tnum"),
    val numMedium: TextStyle = TextStyle(fontSize = 15.sp, lineHeight = 20.sp, fontWeight = FontWeight.SemiBold, fontFeatureSettings = "tnum"),
)
