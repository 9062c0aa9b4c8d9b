/*
 * Renders a translucent black panel of monospace label–value rows showing frame rate and network
 * and stream timing stats. GameStatOverlay collects two StateFlows as Compose state, so each new
 * emission recomposes the panel. Each row's value is formatted from a string resource and colored
 * by a fixed threshold. StatRow lays out the fixed-width label and the colored value.
 */
package com.android.xcompute.synos.feature.play.hud.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.model.GameNetworkStats
import com.limelight.R
import kotlinx.coroutines.flow.StateFlow

@Composable
fun GameStatOverlay(
    modifier: Modifier,
    fpsFlow: StateFlow<Int>,
    statFlow: StateFlow<GameNetworkStats>
) {
    // collectAsState starts from each flow's current value, so the panel draws at once without
    // waiting for an emission.
    val stats by statFlow.collectAsState()
    val fps by fpsFlow.collectAsState()

    Column(
        modifier = modifier
            .background(Color.Black.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
            .padding(horizontal = 12.dp, vertical = 8.dp)
    ) {
        // Frame rate is green only above 50, so exactly 50 fps shows yellow; the other thresholds
        // use strict less-than, so an rtt of exactly 50 shows red.
        StatRow(stringResource(R.string.stat_fps), fps.toString(), if (fps > 50) Color.Green else Color.Yellow)
        StatRow(stringResource(R.string.stat_rtt), stringResource(R.string.stat_format_ms, stats.rtt), if (stats.rtt < 50) Color.Green else Color.Red)
        StatRow(stringResource(R.string.stat_bitrate), stringResource(R.string.stat_format_mbps, stats.bitrate), Color.Cyan)
        // Packet loss is shown as a raw number with no unit format, and any nonzero count turns it
        // red.
        StatRow(stringResource(R.string.stat_loss), stats.packetLoss.toString(), if (stats.packetLoss == 0L) Color.White else Color.Red)
        
        // Streaming Latency Metrics
        StatRow(stringResource(R.string.stat_jitter), stringResource(R.string.stat_format_ms, stats.jitterBufferDelay), if (stats.jitterBufferDelay < 15) Color.Green else Color.Red)
        StatRow(stringResource(R.string.stat_decode), stringResource(R.string.stat_format_ms, stats.decodeTime), if (stats.decodeTime < 15) Color.Green else Color.Red)
        // Jitter and decode turn red at 15 or more, and total latency turns red at 40 or more.
        StatRow(stringResource(R.string.stat_latency), stringResource(R.string.stat_format_ms, stats.totalLatency), if (stats.totalLatency < 40) Color.Green else Color.Red)
    }
}

@Composable
fun StatRow(label: String, value: String, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The fixed 50 dp label width lines the values up in one column across all rows.
        Text(
            text = label,
            color = Color.LightGray,
            fontSize = 10.sp,
            fontFamily = FontFamily.Monospace,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.width(50.dp)
        )
        Text(
            text = value,
            color = color,
            fontSize = 12.sp,
            fontFamily = FontFamily.Monospace
        )
    }
}
