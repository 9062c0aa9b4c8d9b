package com.limelight.ui.saves

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// Deletes the save off the main thread, bumps the reload key on success and reports the outcome
private suspend fun deleteSaveItem(
    deleteSuccessMessage: String,
    deleteErrorMessage: String,
    client: CloudGameV1Client,
    item: SaveListItem,
    reloadKey: MutableIntState,
    deleteMessage: MutableState<String?>,
) {
    deleteMessage.value = try {
        withContext(Dispatchers.IO) { client.deleteSave(item.gameId) }
        // Reached only if deleteSave returned without throwing, so a failed delete never triggers
        // a reload.
        reloadKey.intValue += 1
        deleteSuccessMessage
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Shows the exception's own message, or the fallback text when it has none.
        e.message ?: deleteErrorMessage
    }
}
