/*
 * Renders text that shrinks to fit without wrapping. The font size lives in remembered state, and
 * each layout reports overflow to onTextLayout, which lowers the size by 15 percent. That change
 * triggers another recomposition and layout, and this repeats until the text fits or reaches
 * minFontSize. Changing text or the requested fontSize resets the state.
 */
package com.android.xcompute.synos.core.designsystem.themes

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

@Composable
fun AutoSizeText(
    text: String,
    fontSize: TextUnit,
    fontWeight: FontWeight,
    color: Color = Color.Unspecified,
    modifier: Modifier = Modifier,
    maxLines: Int = 1,
    textAlign: TextAlign = TextAlign.Unspecified,
    minFontSize: TextUnit = 8.sp,
    style: TextStyle = TextStyle.Default
) {
    // 1. 将字号作为状态管理
    val fontSize = remember(text, fontSize) { mutableStateOf(fontSize) }

    // Rebuilt on each recomposition so the shrunk size takes effect; these values override
    // whatever style carried.
    val finalStyle = style.copy(
        fontSize = fontSize.value,
        fontWeight = fontWeight
    )

    // Keyed on the state object rather than its value, so the same lambda persists across shrinks.
    val onTextLayout = remember(fontSize, minFontSize) {
        { textLayoutResult: TextLayoutResult ->
            if (textLayoutResult.hasVisualOverflow) {
                // The check happens before shrinking, so the last step can go below the minimum:
                // 20sp becomes 17sp, then 14.45sp, and 9sp with an 8sp minimum ends at 7.65sp.
                if (fontSize.value > minFontSize) {
                    // 2. 溢出时按比例缩小字号，直到不再溢出或达到最小字号
                    val shrinkRatio = 0.85f
                    fontSize.value = (fontSize.value.value * shrinkRatio).sp
                }
            }
        }
    }

    Text(
        text = text,
        modifier = modifier,
        color = color,
        textAlign = textAlign,
        overflow = TextOverflow.Clip, // 超出部分直接裁剪
        softWrap = false, // 不自动换行，溢出交由 onTextLayout 缩小字号
        maxLines = maxLines,
        onTextLayout = onTextLayout,
        style = finalStyle
    )
}
