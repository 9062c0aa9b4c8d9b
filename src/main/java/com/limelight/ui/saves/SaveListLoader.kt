/*
 * Converts each of the client's saves into a save list item, keeping their order.
 */
package com.limelight.ui.saves

import com.limelight.backend.CloudGameV1Client

private suspend fun loadSaveListItems(client: CloudGameV1Client): List<SaveListItem> =
    client.saves.map { it.toSaveListItem() }
