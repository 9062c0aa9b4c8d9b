/*
 * Renders the about page and runs a manual update check through CentralControlClient. AboutRoute
 * owns the state, a busy flag and the last version policy worth showing, and passes the flag and
 * callbacks down to the stateless AboutScreen. AboutScreen draws the logo, version, check button,
 * a list of legal link rows built by AboutLinkRow, and footer text. Tapping the check button
 * launches a coroutine that fetches the policy on the IO dispatcher, then either stores it, which
 * makes the update dialog appear on recomposition, or shows a toast. Confirming the dialog opens a
 * download link or falls back to the store callback, and both confirm and dismiss clear the stored
 * policy.
 */
package com.limelight.ui.profile

import android.widget.Toast

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.android.xcompute.synos.core.designsystem.components.dialog.CommonDialog
import com.limelight.R
import com.limelight.backend.CentralControlClient
import com.limelight.compliance.CaijiLegalLinks

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.concurrent.CancellationException

/**
 * Stateful entry point: keeps the check state in remember so it survives recomposition, and leaves
 * navigation to the two callbacks supplied by the caller.
 */
@Composable
fun AboutRoute(
    onBack: () -> Unit,
    onOpenStoreUpdate: () -> Unit,
) {
    val context = LocalContext.current
    // The scope is tied to this composition, so leaving the screen cancels a running check; that
    // is why cancellation is rethrown below.
    val scope = rememberCoroutineScope()
    // True from the tap until the finally block runs; it disables the button and switches its
    // label.
    var isCheckingUpdate by remember { mutableStateOf(false) }
    // Non-null only while a policy that warrants an update is waiting to be shown in the dialog.
    var availableUpdate by remember { mutableStateOf<CentralControlClient.ClientVersionPolicy?>(null) }

    AboutScreen(
        versionName = "1.1.0",
        onBack = onBack,
        isCheckingUpdate = isCheckingUpdate,
        onCheckForUpdate = {
            if (!isCheckingUpdate) {
                // Set before launching, so a second tap that arrives before the button redraws as
                // disabled is turned away by the guard above.
                isCheckingUpdate = true
                scope.launch {
                    try {
                        // The network call runs on IO; after withContext returns, the rest resumes
                        // on the scope's own dispatcher, where the Toast calls and state writes
                        // happen.
                        val policy = withContext(Dispatchers.IO) {
                            // The same 1001000 sent here is the local threshold in the comparison
                            // below.
                            CentralControlClient().getClientVersionPolicy(
                                1001000,
                                "official"
                            )
                        }
                        // An update is offered if the server demands one or reports a higher code:
                        // latestVersionCode 1002000 with updateRequired false shows the dialog,
                        // while 1001000 with false shows the up-to-date toast.
                        if (policy.updateRequired || policy.latestVersionCode > 1001000) {
                            availableUpdate = policy
                        } else {
                            Toast.makeText(context, R.string.about_version_current, Toast.LENGTH_SHORT).show()
                        }
                    } catch (e: Exception) {
                        // Cancellation must propagate so the coroutine ends as cancelled; without
                        // the rethrow, a closed screen would still toast a failure.
                        if (e is CancellationException) throw e
                        Toast.makeText(context, R.string.about_update_check_failed, Toast.LENGTH_SHORT).show()
                    } finally {
                        // Runs on success, failure and cancellation, so the button does not stay
                        // stuck in its checking state.
                        isCheckingUpdate = false
                    }
                }
            }
        },
        onLinkClick = { CaijiLegalLinks.open(context, it) }
    )

    // Copied into a local val because a delegated state property can't be smart-cast to non-null.
    val update = availableUpdate
    if (update != null) {
        // show is fixed to true; whether the dialog appears depends only on availableUpdate being
        // non-null.
        CommonDialog(
            show = true,
            title = update.title.ifBlank { stringResource(R.string.force_update_title) },
            message = update.message.ifBlank {
                // A blank server message falls back to a formatted string; if the version name is
                // blank too, the numeric code is used, so code 1002000 is shown as "1002000".
                stringResource(R.string.force_update_version, update.latestVersionName.ifBlank { update.latestVersionCode.toString() })
            },
            confirmText = stringResource(R.string.force_update_now),
            onDismiss = { availableUpdate = null },
            onConfirm = {
                val downloadUrl = update.downloadUrl
                if (downloadUrl.isNotBlank()) {
                    // A non-blank downloadUrl from the policy goes through the same opener as the
                    // legal links.
                    CaijiLegalLinks.open(context, downloadUrl)
                } else {
                    // With no URL in the policy, the caller's store route takes over.
                    onOpenStoreUpdate()
                }
                availableUpdate = null
            }
        )
    }
}

/**
 * Stateless layout: all state and side effects come in as parameters, so it renders whatever
 * AboutRoute passes.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun AboutScreen(
    versionName: String,
    onBack: () -> Unit,
    isCheckingUpdate: Boolean,
    onCheckForUpdate: () -> Unit,
    onLinkClick: (String) -> Unit,
) {
    // Each entry pairs a title resource with the page opened through onLinkClick, and list order
    // is on-screen order; the list is rebuilt on every recomposition.
    val links = listOf(
        AboutLink(R.string.about_user_agreement, "https://www.app-vendor.example/userAgreement.html"),
        AboutLink(R.string.about_privacy_policy, "https://www.app-vendor.example/privacyPolicy.html"),
        AboutLink(R.string.about_children_privacy, "https://www.app-vendor.example/privacyChild.html"),
        AboutLink(R.string.about_personal_info_list, "https://www.app-vendor.example/personalList.html"),
        AboutLink(R.string.about_system_permission_list, "https://www.app-vendor.example/systemPrivilegeList.html"),
        AboutLink(R.string.about_third_party_data_sharing_list, "https://www.app-vendor.example/thirdPartyDataSharingList.html"),
    )

    Scaffold(
        topBar = {
            CenterAlignedTopAppBar(
                title = { Text(stringResource(R.string.about_page_title)) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = null)
                    }
                },
                colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
                    containerColor = Color(0xFFF5F5F5)
                )
            )
        },
        containerColor = Color(0xFFF5F5F5)
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Spacer(Modifier.height(28.dp))
            Image(
                painter = painterResource(R.drawable.caiji_launcher),
                contentDescription = stringResource(R.string.about_caiji_title),
                modifier = Modifier.size(104.dp),
                contentScale = ContentScale.Fit
            )
            Spacer(Modifier.height(12.dp))
            Text(
                text = "V$versionName",
                color = Color(0xFF5B6672),
                fontSize = 16.sp
            )
            Spacer(Modifier.height(18.dp))
            // enabled mirrors isCheckingUpdate, the visible half of the double-tap guard in
            // AboutRoute.
            OutlinedButton(
                onClick = onCheckForUpdate,
                enabled = !isCheckingUpdate,
                modifier = Modifier
                    .widthIn(min = 160.dp)
                    .heightIn(min = 44.dp),
                shape = RoundedCornerShape(8.dp),
                border = BorderStroke(1.dp, Color(0xFF9AA1A8))
            ) {
                Text(
                    text = stringResource(
                        if (isCheckingUpdate) R.string.about_checking_update else R.string.about_check_update
                    ),
                    color = Color(0xFF4B5560),
                    fontSize = 16.sp
                )
            }
            Spacer(Modifier.height(48.dp))

            // Width is capped first and then filled, so rows span the screen on phones but stop at
            // 600dp on wide displays.
            Column(
                modifier = Modifier
                    .widthIn(max = 600.dp)
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp)
            ) {
                links.forEach { link ->
                    val title = stringResource(link.titleResId)
                    // The click lambda is remembered per link and callback, so each row keeps the
                    // same instance across recompositions.
                    AboutLinkRow(
                        title = title,
                        onClick = remember(onLinkClick, link) { { onLinkClick(link.url) } }
                    )
                }
            }

            Spacer(Modifier.height(30.dp))
            Text(
                text = stringResource(R.string.about_contact_qq),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                color = Color(0xFF5B6672),
                fontSize = 16.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(48.dp))
            Text(
                text = stringResource(R.string.about_copyright),
                modifier = Modifier.padding(horizontal = 24.dp),
                color = Color(0xFF5B6672),
                fontSize = 14.sp,
                lineHeight = 22.sp,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * One tappable row with a trailing arrow and a hairline divider beneath it.
 */
@Composable
private fun AboutLinkRow(title: String, onClick: () -> Unit) {
    Column {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onClick)
                .heightIn(min = 52.dp)
                .padding(horizontal = 4.dp, vertical = 14.dp),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // weight(1f) lets a long title wrap within the remaining width instead of pushing the
            // arrow off the row.
            Text(
                text = title,
                modifier = Modifier.weight(1f).padding(end = 12.dp),
                color = Color(0xFF33383D),
                fontSize = 16.sp
            )
            // Decorative, so it has no content description; the title text already names the row.
            Icon(
                imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = null,
                tint = Color(0xFF8A949C)
            )
        }
        HorizontalDivider(color = Color(0xFFE6E8EA), thickness = 0.5.dp)
    }
}
