/*
 * Draws one cell of a lazy grid of keyboard binding options. It looks up the option by index and
 * highlights the option when its keyCode equals selectedKeyCode. It shows the option's label in a
 * rounded box, and a click passes that option to onSelect through ItemSelectAction. The index
 * comes from the grid, so items must be the list the grid was sized from.
 */
package com.android.xcompute.synos.feature.play.editor.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.feature.play.editor.logic.KeyboardBindingOption

@Composable
internal fun LazyGridItemScope.KeyboardBindingItemContent(
    items: List<KeyboardBindingOption>,
    selectedKeyCode: Int?,
    onSelect: (KeyboardBindingOption) -> Unit,
    index: Int,
) {
    run {
        // Throws if index is outside the bounds of items.
        val option = items[index]
        // When selectedKeyCode is null, no cell is highlighted. If two options share keyCode 30
        // and 30 is selected, both are highlighted.
        val selected = selectedKeyCode != null && option.keyCode == selectedKeyCode
        // The interaction source is remembered so each cell keeps the same one across
        // recompositions. Passing a null indication below means a click shows no ripple or press
        // effect; only the background color marks the selection.
        val itemInteractionSource = remember { MutableInteractionSource() }
        Box(
            modifier = Modifier
                .clip(RoundedCornerShape(8.dp))
                .background(if (selected) Color(0xFF4330C7) else Color.White.copy(alpha = 0.08f))
                .clickable(
                    interactionSource = itemInteractionSource,
                    indication = null,
                    onClick = ItemSelectAction(onSelect, option),
                )
                .padding(horizontal = 10.dp, vertical = 12.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = option.displayLabel,
                color = Color.White,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                maxLines = 2
            )
        }
    }
}
