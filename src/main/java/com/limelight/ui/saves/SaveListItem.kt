/*
 * Plain value record for one save entry shown in the save list.
 */
package com.limelight.ui.saves

data class SaveListItem(
    val gameId: Long,
    val gameCode: String,
    val gameName: String,
    val status: String,
    val updatedAt: String,
    val sizeBytes: Long,
    val version: String,
)
