/*
 * A dialog for picking a node: a title, the automatic row, one row per entry of state.nodes in
 * list order, and the state's error line when it has one. Only the automatic row and selectable
 * nodes are wired to onNodeSelected, through their small callback objects.
 */
package com.limelight.ui.library

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog

import com.limelight.R

/**
 * "Automatic" reports null; busy nodes are listed but cannot be chosen.
 */
@Composable
internal fun NodeSelectionDialog(
    state: NodeSelectionDialogState,
    onNodeSelected: (String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Dialog calls onDismiss on a back press or a tap outside. The dialog stays up until the
    // caller stops composing it.
    Dialog(onDismissRequest = onDismiss) {
        Surface(shape = RoundedCornerShape(8.dp), color = Color(0xFFF5F7FA)) {
            Column(modifier = Modifier.padding(vertical = 16.dp)) {
                Text(
                    text = stringResource(R.string.cloud_game_select_node),
                    modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                )
                // The automatic row is always enabled and is listed first.
                NodeRow(stringResource(R.string.cloud_game_node_auto), true, NodeSelectionDialogSelectNull(onNodeSelected))
                // A node that is not selectable keeps its row. Its label is the unavailable text
                // around its name, it is greyed, and it is wired to EmptyCallback.INSTANCE instead
                // of onNodeSelected.
                state.nodes.forEach { node ->
                    NodeRow(
                        text = if (node.isSelectable) node.name else stringResource(R.string.cloud_game_node_unavailable, node.name),
                        enabled = node.isSelectable,
                        onClick = if (node.isSelectable) NodeSelectionDialogSelectNode(onNodeSelected, node) else EmptyCallback.INSTANCE,
                    )
                }
                // The error message is shown under the list, and only when it is non-empty.
                if (state.errorMessage.isNotEmpty()) {
                    Text(
                        text = state.errorMessage,
                        modifier = Modifier.padding(horizontal = 20.dp, vertical = 8.dp),
                        fontSize = 12.sp,
                        color = Color(0xFFB23B3B),
                    )
                }
            }
        }
    }
}

@Composable
private fun NodeRow(text: String, enabled: Boolean, onClick: () -> Unit) {
    // enabled only changes the colour. The row is clickable either way, so what a tap does depends
    // entirely on the onClick passed in.
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 12.dp),
        fontSize = 15.sp,
        color = if (enabled) Color(0xFF101014) else Color.Black.copy(alpha = 0.35f),
    )
}
