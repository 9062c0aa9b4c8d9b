/*
 * Packages launch authorization as a reusable function object. It captures the context, youth-mode
 * policy, coroutine scope, queue client and the identity and notice states. Each call passes all
 * of them, plus the given launch callback, to authorizeGameLaunch and returns its Boolean.
 */
package com.limelight.ui.compose

import android.content.Context
import androidx.compose.runtime.MutableState
import com.limelight.backend.CentralControlClient
import com.limelight.backend.CloudGameV1Client
import kotlinx.coroutines.CoroutineScope

/**
 * The states are held by reference, so writes that authorizeGameLaunch makes land in the same
 * MutableState objects the screen reads.
 */
internal class AuthorizeGameLaunchAction(
    private val context: Context,
    private val youthPolicy: CentralControlClient.YouthModePolicy,
    private val coroutineScope: CoroutineScope,
    private val isAuthenticated: MutableState<Boolean>,
    private val mainlandIdentityCheckComplete: MutableState<Boolean>,
    private val pendingIdentityLaunch: MutableState<(() -> Unit)?>,
    private val authenticatedUserId: MutableState<Long>,
    private val showYouthModeNotice: MutableState<Boolean>,
    private val mainlandIdentityRequired: MutableState<Boolean>,
    private val mainlandIdentityVerified: MutableState<Boolean>,
    private val mainlandIdentityIsMinor: MutableState<Boolean>,
    private val queueClient: CloudGameV1Client,
    private val mainlandIdentitySubmitError: MutableState<String?>,
    private val showMainlandIdentityDialog: MutableState<Boolean>,
) : (() -> Unit) -> Boolean {
    override fun invoke(p1: () -> Unit): Boolean {
        // Argument order must match authorizeGameLaunch's parameters. Several neighbours share the
        // type MutableState<Boolean>, so swapping two of them would still compile.
        return authorizeGameLaunch(
            context,
            youthPolicy,
            coroutineScope,
            isAuthenticated,
            mainlandIdentityCheckComplete,
            pendingIdentityLaunch,
            authenticatedUserId,
            showYouthModeNotice,
            mainlandIdentityRequired,
            mainlandIdentityVerified,
            mainlandIdentityIsMinor,
            queueClient,
            mainlandIdentitySubmitError,
            showMainlandIdentityDialog,
            p1,
        )
    }
}
