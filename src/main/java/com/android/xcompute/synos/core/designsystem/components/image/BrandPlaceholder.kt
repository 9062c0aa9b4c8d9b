/*
 * Draws a placeholder box filled with a background color, with the brand drawable centered inside
 * as a tinted 48dp icon. The box sets no size of its own, so the caller's modifier must give it
 * one. The default colors come from the theme values PlaceholderBg and PlaceholderIconTint.
 */
package com.android.xcompute.synos.core.designsystem.components.image

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.android.xcompute.synos.core.designsystem.themes.PlaceholderBg
import com.android.xcompute.synos.core.designsystem.themes.PlaceholderIconTint
import com.limelight.R

/**
 * 品牌占位圖
 *
 * Synos AI 統一品牌占位視覺元件。
 * 以背景色搭配置中的品牌 Origin 圖示顯示。
 *
 * @param modifier Modifier
 * @param backgroundColor 背景顏色
 * @param iconTint 品牌圖示顏色
 */
@Composable
fun BrandPlaceholder(
	modifier: Modifier = Modifier,
	backgroundColor: Color = PlaceholderBg,
	iconTint: Color = PlaceholderIconTint,
) {
	// The background is chained after the caller's modifier, so it paints inside any padding the
	// caller applied.
	Box(
		modifier = modifier
			.background(backgroundColor),
		contentAlignment = Alignment.Center
	) {
		// The icon asks for 48dp, but a box smaller than that shrinks it to fit.
		Icon(
			painter = painterResource(id = R.drawable.ic_brand_origin),
			contentDescription = null, // 裝飾性圖示，無障礙忽略
			modifier = Modifier.size(48.dp),
			tint = iconTint
		)
	}
}
