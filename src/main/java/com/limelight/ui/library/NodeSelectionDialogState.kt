/*
 * Pairs a game with the nodes offered for it and an optional error message.
 */
package com.limelight.ui.library

data class NodeSelectionDialogState(
    val game: GameLibraryItem,
    val nodes: List<NodeListItem>,
    val errorMessage: String = "",
)
