/*
 * Shows a settings screen for choosing the app language, with a follow-system row followed by one
 * row for each entry in AppLanguage.supported, and the current choice highlighted. The current
 * language and follow-system flag are first read from SynosLanguageStore and kept as Compose
 * state. Tapping a row that is not already selected only sets a pending value, which opens a
 * confirmation dialog. Confirming writes the choice to SynosLanguageStore, updates the local
 * state, clears the pending value and then recreates the hosting activity so its resources load in
 * the new language.
 */
package com.limelight.ui.profile

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.android.xcompute.synos.core.designsystem.themes.futureWhite
import com.android.xcompute.synos.core.designsystem.themes.gunmetalGray
import com.android.xcompute.synos.core.model.language.AppLanguage
import com.limelight.R
import com.limelight.analytics.SynosAnalytics

/** Background of the selected row. */
private val LanguageSelectedBackground = Color(0xFFF4F8F6)

/** Check mark and text colour of the selected row. */
private val LanguageSelectedTint = Color(0xFF5345F1)

/**
 * Draws one option as a row followed by a divider; selection changes the background, text colour,
 * weight and shows a check mark, and the whole padded row is the click target.
 */
@Composable
private fun LanguageOptionItem(
    displayName: String,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    // Padding comes last in the chain, so the background, the click area and the 56dp minimum
    // height all include the 16dp and 12dp insets.
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .background(if (isSelected) LanguageSelectedBackground else Color.White)
                .clickable(onClick = onClick)
                .heightIn(min = 56.dp)
                .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The weight gives the text all width left after the spacer and the 24dp box, so long
        // native names wrap to at most two lines instead of pushing the check mark off the row.
        Text(
            text = displayName,
            modifier = Modifier.weight(1f),
            color = if (isSelected) LanguageSelectedTint else Color.Unspecified,
            fontSize = 14.sp,
            fontWeight = if (isSelected) FontWeight.SemiBold else FontWeight.Medium,
            maxLines = 2,
        )
        Spacer(modifier = Modifier.width(12.dp))
        // The 24dp box is kept even when the row is not selected, so the text width is the same in
        // selected and unselected rows.
        Box(modifier = Modifier.size(24.dp), contentAlignment = Alignment.Center) {
            if (isSelected) {
                Icon(
                    imageVector = Icons.Filled.Check,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = LanguageSelectedTint,
                )
            }
        }
    }

    // The white box fills the 16dp start inset of the divider, so the gunmetalGray scaffold
    // container does not show through beside the line.
    Box(modifier = Modifier.background(Color.White), contentAlignment = Alignment.TopStart) {
        HorizontalDivider(
            modifier = Modifier.padding(start = 16.dp),
            thickness = 0.5.dp,
            color = Color.LightGray.copy(alpha = 0.5f),
        )
    }
}

/**
 * Hosts the language list and both confirmation dialogs; onBack is called only from the top bar's
 * back arrow.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LanguageRoute(onBack: () -> Unit) {
    val context = LocalContext.current
    // When no Activity is found, confirming still saves the choice, but the screen is not
    // recreated because the recreate call is skipped.
    val activity = context.findActivity()
    // Keyed on context so both values are read again from the store if the context changes;
    // between reads the dialogs are what keep them in step with the store.
    var selectedLanguage by remember(context) { mutableStateOf(SynosLanguageStore.getCurrentAppLanguage(context)) }
    var isFollowingSystem by remember(context) { mutableStateOf(SynosLanguageStore.isFollowingSystem(context)) }
    // A non-null pendingLanguage shows the switch dialog for that language, and a true
    // pendingFollowSystem shows the follow-system dialog; cancelling either one resets it.
    var pendingLanguage by remember { mutableStateOf<AppLanguage?>(null) }
    var pendingFollowSystem by remember { mutableStateOf(false) }
    // The follow-system label carries the current language's native name, so it shows which
    // language is in use as well as the option itself.
    val followSystemDisplayName =
        stringResource(
            R.string.language_follow_system_option,
            selectedLanguage.nativeName,
        )

    // Keyed on Unit, so the screen event is logged once each time this route enters composition,
    // not on every recomposition.
    LaunchedEffect(Unit) { SynosAnalytics.screen("language", "LanguageRoute") }

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.language_switch_dialog_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(
                            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                            contentDescription = stringResource(R.string.settings_back),
                        )
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(containerColor = futureWhite),
            )
        },
        containerColor = gunmetalGray,
    ) { innerPadding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = innerPadding,
        ) {
            // Tapping this row while the app already follows the system does nothing.
            item(key = "follow_system") {
                LanguageOptionItem(
                    displayName = followSystemDisplayName,
                    isSelected = isFollowingSystem,
                    onClick = {
                        if (!isFollowingSystem) pendingFollowSystem = true
                    },
                )
            }

            // Keys are language tags, so tags in AppLanguage.supported must be unique; LazyColumn
            // rejects duplicate keys.
            items(AppLanguage.supported, key = { it.languageTag }) { language ->
                val displayName = language.nativeName
                // A language row is marked only when the app is not following the system. While
                // following the system, even the row equal to selectedLanguage opens the dialog,
                // because confirming turns following off. Example: the app follows the system and
                // selectedLanguage is X; the follow row is marked, tapping X sets pendingLanguage
                // to X, and tapping X again after confirming does nothing.
                LanguageOptionItem(
                    displayName = displayName,
                    isSelected = !isFollowingSystem && language == selectedLanguage,
                    onClick = {
                        if (isFollowingSystem || language != selectedLanguage) {
                            pendingLanguage = language
                        }
                    },
                )
            }
        }
    }

    if (pendingFollowSystem) {
        // On confirm, the store is written first and selectedLanguage is then read back from it,
        // because the language that applies when following the system comes from the store and not
        // from this screen.
        AlertDialog(
            onDismissRequest = { pendingFollowSystem = false },
            confirmButton = {
                TextButton(onClick = {
                    SynosLanguageStore.setFollowSystem(context)
                    selectedLanguage = SynosLanguageStore.getCurrentAppLanguage(context)
                    isFollowingSystem = true
                    pendingFollowSystem = false
                    activity?.recreate()
                }) {
                    Text(stringResource(R.string.language_switch_dialog_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingFollowSystem = false }) {
                    Text(stringResource(R.string.language_switch_dialog_cancel))
                }
            },
            title = { Text(stringResource(R.string.language_follow_system)) },
            text = { Text(stringResource(R.string.language_follow_system_dialog_message)) },
        )
    }

    // On confirm, the explicit language is saved and following the system is switched off before
    // the activity is recreated.
    pendingLanguage?.let { language ->
        AlertDialog(
            onDismissRequest = { pendingLanguage = null },
            confirmButton = {
                TextButton(onClick = {
                    SynosLanguageStore.setAppLanguage(context, language)
                    selectedLanguage = language
                    isFollowingSystem = false
                    pendingLanguage = null
                    activity?.recreate()
                }) {
                    Text(stringResource(R.string.language_switch_dialog_confirm))
                }
            },
            dismissButton = {
                TextButton(onClick = { pendingLanguage = null }) {
                    Text(stringResource(R.string.language_switch_dialog_cancel))
                }
            },
            title = { Text(stringResource(R.string.language_switch_dialog_title)) },
            text = { Text(stringResource(R.string.language_switch_dialog_message, language.nativeName)) },
        )
    }
}

/**
 * Follows baseContext links through ContextWrapper layers until it reaches an Activity. It returns
 * null when the chain ends in a context that is not a wrapper and no Activity was found along the
 * way.
 */
private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}
