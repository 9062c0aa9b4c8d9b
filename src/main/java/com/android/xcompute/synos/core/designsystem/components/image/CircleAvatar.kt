package com.android.xcompute.synos.core.designsystem.components.image

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * 圓形品牌頭像組件
 *
 * 提供統一的圓形頭像顯示，圖片透過 NetworkImage 載入。
 *
 * ## 特性
 *
 * - **圓形裁切**：使用 `CircleShape` + `Surface`，圖片以 `ContentScale.Crop` 填充。
 * - **尺寸可配置**：透過 `size` 參數設定，支援不同場景的頭像大小。
 * - **細邊框**：1dp 半透明白色邊框。
 *
 * @param imageUrl 頭像圖片 URL
 * @param modifier 外部修飾符，可控制 padding、shadow 等。
 * @param size 頭像直徑，預設 36dp.
 */
@Composable
fun CircleAvatar(
	imageUrl: String?,
	modifier: Modifier = Modifier,
	size: Dp = 36.dp,
) {
	// Surface clips its content to the circle; the grey fill shows wherever the image draws
	// nothing.
	Surface(
		modifier = modifier.size(size),
		shape = CircleShape,
		color = Color(0xFFE0E0E0),
		border = BorderStroke(
			width = 1.dp,
			color = Color.White.copy(alpha = 0.2f)
		)
	) {
		// Crop fills the whole circle without stretching by trimming the longer side; null
		// description leaves the avatar unannounced.
		NetworkImage(
			imageUrl = imageUrl,
			contentDescription = null,
			contentScale = ContentScale.Crop
		)
	}
}
