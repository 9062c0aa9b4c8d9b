/*
 * Shows the user's cloud saves as a list and lets them delete one after a confirmation.
 * SaveListRoute owns all the state: it loads items from CloudGameV1Client on the IO dispatcher
 * into a SaveListState and hands that state to the stateless SaveListScreen. It also drives two
 * dialogs, one to confirm a delete and one to report how it went. Bumping a shared reload counter,
 * from the retry button or after a successful delete, restarts the load. Each row shows its
 * last-save time by parsing a few ISO-8601 shapes, reading zone-less values as UTC and printing
 * the result in the Asia/Shanghai zone.
 */
package com.limelight.ui.saves

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.android.xcompute.synos.core.designsystem.themes.emberRealmBlack
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.gunmetalGray
import com.android.xcompute.synos.feature.play.save.GameSavesEmptyState
import com.limelight.R
import com.limelight.analytics.SynosAnalytics
import com.limelight.backend.CloudGameV1Client
import com.limelight.ui.designsystem.CloudGameErrorView
import com.limelight.ui.designsystem.CloudGameLoadingView
import com.limelight.ui.designsystem.CloudGamePrimaryButton

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the list state, the pending delete target and the result message across recompositions.
 * The default client is remembered, so recomposition does not build a new one, and passing a
 * different client restarts the load.
 */
@Composable
fun SaveListRoute(
    onBack: () -> Unit,
    modifier: Modifier = Modifier,
    client: CloudGameV1Client = remember { CloudGameV1Client() }
) {
    // Incremented to force a reload. It is a key of the load effect below, so any change cancels a
    // running load and starts a fresh one.
    var reloadKey by remember { mutableIntStateOf(0) }
    var state by remember { mutableStateOf<SaveListState>(SaveListState.Loading) }
    // A non-null value shows the confirm dialog for that item, and a non-null deleteMessage shows
    // the result dialog.
    var pendingDelete by remember { mutableStateOf<SaveListItem?>(null) }
    var deleteMessage by remember { mutableStateOf<String?>(null) }
    val scope = rememberCoroutineScope()
    // Strings are resolved here during composition because stringResource cannot be called from
    // inside the coroutines and catch blocks that use them.
    val loadErrorMessage = stringResource(R.string.cloud_save_load_error)
    val deleteSuccessMessage = stringResource(R.string.cloud_save_delete_success)
    val deleteErrorMessage = stringResource(R.string.cloud_save_delete_error)

    LaunchedEffect(Unit) {
        SynosAnalytics.screen(screenName = "save_list", routeName = "SaveListRoute")
    }

    LaunchedEffect(reloadKey, client) {
        // Resetting to Loading first makes a retry or a post-delete reload show the spinner
        // instead of the old list or error.
        state = SaveListState.Loading
        state = try {
            // Both reading client.saves and mapping each entry run off the main thread.
            val items = withContext(Dispatchers.IO) {
                client.saves.map { it.toSaveListItem() }
            }
            if (items.isEmpty()) SaveListState.Empty else SaveListState.Content(items)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // Falls back to the localized text when the exception carries no message.
            SaveListState.Error(e.message ?: loadErrorMessage)
        }
    }

    SaveListScreen(
        state = state,
        onBack = onBack,
        onRetry = { reloadKey++ },
        onDeleteClick = { pendingDelete = it },
        modifier = modifier
    )

    // Copied to a local so the smart cast holds, and so the confirm callback keeps this item after
    // pendingDelete is cleared.
    val deletingItem = pendingDelete
    if (deletingItem != null) {
        CommonDialog(
            show = true,
            title = stringResource(R.string.cloud_save_delete_confirm_title),
            message = stringResource(
                R.string.cloud_save_delete_confirm_message,
                deletingItem.gameName.ifEmpty { deletingItem.gameCode }
            ),
            confirmText = stringResource(R.string.cloud_save_delete_action),
            dismissText = stringResource(R.string.cloud_save_cancel),
            onConfirm = {
                pendingDelete = null
                scope.launch {
                    // The confirm dialog has already closed by the time this runs. The coroutine
                    // uses the composition's scope, so it is cancelled if the route leaves
                    // composition.
                    deleteMessage = try {
                        withContext(Dispatchers.IO) {
                            client.deleteSave(deletingItem.gameId)
                        }
                        // Reloads only after deleteSave returns without throwing. A failure leaves
                        // the list untouched and shows the error text instead of the success text.
                        reloadKey++
                        deleteSuccessMessage
                    } catch (e: CancellationException) {
                        throw e
                    } catch (e: Exception) {
                        e.message ?: deleteErrorMessage
                    }
                }
            },
            onDismiss = { pendingDelete = null }
        )
    }

    // The result dialog has no dismiss button, and both confirming and dismissing clear the
    // message.
    val messageText = deleteMessage
    if (messageText != null) {
        CommonDialog(
            show = true,
            title = stringResource(R.string.cloud_save_title),
            message = messageText,
            showDismissButton = false,
            onConfirm = { deleteMessage = null },
            onDismiss = { deleteMessage = null }
        )
    }
}

/**
 * Stateless rendering of a SaveListState: every user action goes out through the callbacks, and
 * onDeleteClick defaults to doing nothing.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SaveListScreen(
    state: SaveListState,
    onBack: () -> Unit,
    onRetry: () -> Unit,
    onDeleteClick: (SaveListItem) -> Unit = {},
    modifier: Modifier = Modifier
) {
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = futureWhite,
        topBar = {
            CenterAlignedTopAppBar(
                title = {
                    Text(text = stringResource(R.string.cloud_save_title))
                },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = null
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = futureWhite
                )
            )
        }
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .background(futureWhite)
        ) {
            // Every branch takes the height left under the app bar through weight(1f), so each
            // state fills the same area.
            when (state) {
                SaveListState.Loading -> CloudGameLoadingView(
                    text = stringResource(R.string.cloud_game_saves_loading),
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(gunmetalGray)
                )

                SaveListState.Empty -> GameSavesEmptyState(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(gunmetalGray)
                )

                is SaveListState.Error -> Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .background(gunmetalGray)
                        .padding(horizontal = 24.dp),
                    verticalArrangement = Arrangement.Center,
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // With fill set to false, the error view takes only the height it needs, which
                    // keeps the retry button and bottom spacer visible below it.
                    CloudGameErrorView(
                        title = stringResource(R.string.cloud_game_saves_error_title),
                        message = state.message,
                        modifier = Modifier.weight(1f, fill = false)
                    )
                    CloudGamePrimaryButton(
                        text = stringResource(R.string.cloud_save_retry),
                        onClick = onRetry,
                        modifier = Modifier.fillMaxWidth()
                    )
                    Spacer(modifier = Modifier.height(24.dp))
                }

                is SaveListState.Content -> {
                    SaveListContent(
                        items = state.items,
                        onDeleteClick = onDeleteClick,
                        modifier = Modifier.weight(1f)
                    )
                }
            }
        }
    }
}

@Composable
private fun SaveListContent(
    items: List<SaveListItem>,
    onDeleteClick: (SaveListItem) -> Unit,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f)
                .background(gunmetalGray)
        ) {
            // Rows are keyed by gameId so Compose keeps each row's state attached to its item when
            // the list changes. LazyColumn requires unique keys, so two saves sharing a gameId
            // would fail at runtime.
            items(items = items, key = { it.gameId }) { item ->
                SaveListRow(
                    item = item,
                    onDeleteClick = { onDeleteClick(item) }
                )
            }
        }
    }
}

/**
 * One save card showing the name (or the code when the name is empty), a title line and the
 * formatted last-save time. It has a delete button that only reports the click upward.
 */
@Composable
internal fun SaveListRow(
    item: SaveListItem,
    onDeleteClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = futureWhite,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 14.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween
        ) {
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = item.gameName.ifEmpty { item.gameCode },
                    color = emberRealmBlack,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    text = stringResource(R.string.cloud_save_title),
                    color = Color(0xFF7B7488),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // formatLastSaveTime returns an empty string for a blank or unparseable timestamp,
                // which switches to the unknown-time label.
                val formattedTime = formatLastSaveTime(item.updatedAt).ifEmpty {
                    stringResource(R.string.cloud_game_saves_unknown_time)
                }
                Text(
                    text = stringResource(R.string.cloud_game_saves_last_record, formattedTime),
                    color = Color(0xFF7B7488),
                    fontSize = 12.sp,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
            TextButton(onClick = onDeleteClick) {
                Text(text = stringResource(R.string.cloud_save_delete_action))
            }
        }
    }
}

/**
 * Parsed instants are displayed in this zone, which is UTC+8 with no daylight saving.
 */
private val BeijingTimeZone: TimeZone = TimeZone.getTimeZone("Asia/Shanghai")
/**
 * Applied only to timestamps that carry no zone of their own.
 */
private val UtcTimeZone: TimeZone = TimeZone.getTimeZone("UTC")

/**
 * Trims the input, parses it, then formats it in the display zone. For example, a zone-less time
 * of 12:00:00 is read as UTC and shown as 20:00:00.
 */
private fun formatLastSaveTime(rawValue: String): String {
    val date = parseSaveTime(rawValue.trim()) ?: return ""
    return SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).apply {
        timeZone = BeijingTimeZone
    }.format(date)
}

private fun parseSaveTime(rawValue: String): Date? {
    if (rawValue.isBlank()) return null
    val value = normalizeIsoFraction(rawValue)
    // A trailing Z, or a signed offset such as +08:00 or +0800, selects the patterns that read the
    // zone from the text with XXX.
    val hasTimeZone = value.endsWith("Z", ignoreCase = true) ||
        Regex("[+-]\\d{2}:?\\d{2}$").containsMatchIn(value)
    // The variant with a fraction is tried first. A value without one makes it throw
    // ParseException, and the loop then moves on to the plain-seconds pattern.
    val patterns = if (hasTimeZone) {
        listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
            "yyyy-MM-dd'T'HH:mm:ssXXX"
        )
    } else {
        listOf(
            "yyyy-MM-dd'T'HH:mm:ss.SSS",
            "yyyy-MM-dd'T'HH:mm:ss"
        )
    }
    patterns.forEach { pattern ->
        try {
            return SimpleDateFormat(pattern, Locale.US).apply {
                // Strict parsing rejects out-of-range fields, such as a 25th hour, instead of
                // rolling them over into the next day.
                isLenient = false
                // When the text has a zone, the XXX field sets it, so no default zone is needed.
                if (!hasTimeZone) {
                    timeZone = UtcTimeZone
                }
            }.parse(value)
        } catch (_: ParseException) {
            // Try the next normalized ISO format.
        }
    }
    // No pattern matched, which the caller treats as an unknown time.
    return null
}

/**
 * SSS reads its digits as a count of milliseconds, so ".5" would mean 5 ms. The fraction is
 * therefore padded or cut to exactly three digits: ".5Z" becomes ".500Z" and ".123456+08:00"
 * becomes ".123+08:00". Text without a fraction is returned unchanged.
 */
private fun normalizeIsoFraction(value: String): String {
    val fraction = Regex("""\.(\d+)(Z|[+-]\d{2}:?\d{2})?$""").find(value) ?: return value
    val digits = fraction.groupValues[1].padEnd(3, '0').take(3)
    val zone = fraction.groupValues.getOrNull(2).orEmpty()
    // Everything before the dot is kept. The fraction and any zone after it are rebuilt from the
    // regex groups.
    val prefix = value.substring(0, fraction.range.first)
    return "$prefix.$digits$zone"
}

/**
 * Maps a backend save to the UI model. An empty name falls back to the game code, and an empty
 * status falls back to "saved". The other fields are copied as they are.
 */
internal fun CloudGameV1Client.SaveItem.toSaveListItem(): SaveListItem {
    return SaveListItem(
        gameId = gameId,
        gameCode = gameCode,
        gameName = gameName.ifEmpty { gameCode },
        status = status.ifEmpty { "saved" },
        updatedAt = updatedAt,
        sizeBytes = sizeBytes,
        version = version
    )
}

/**
 * A single fixed save for previews and sample rendering, with a zone-less timestamp and a size of
 * zero.
 */
internal fun previewSaveItems(): List<SaveListItem> {
    return listOf(
        SaveListItem(
            gameId = 1L,
            gameCode = "elden_ring",
            gameName = "Elden Ring",
            status = "saved",
            updatedAt = "2026-07-16T12:00:00",
            sizeBytes = 0L,
            version = "sess_20260716120000"
        )
    )
}
