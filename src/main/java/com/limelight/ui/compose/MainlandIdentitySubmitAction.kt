/*
 * Function object that takes a real name and ID number, marks the form as submitting, clears the
 * last error and launches a coroutine in the given scope. The client call runs on the IO
 * dispatcher. On success the shared identity state is set from the returned profile, the dialog is
 * hidden and any deferred launch is run once. Any Exception is logged by class name only and
 * turned into an error message, and the submitting flag is reset either way.
 */
package com.limelight.ui.compose

import android.content.Context

import androidx.compose.runtime.MutableState

import com.limelight.LimeLog
import com.limelight.backend.CloudGameV1Client

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

internal class MainlandIdentitySubmitAction(
    private val coroutineScope: CoroutineScope,
    private val mainlandIdentitySubmitting: MutableState<Boolean>,
    private val mainlandIdentitySubmitError: MutableState<String?>,
    private val context: Context,
    private val queueClient: CloudGameV1Client,
    private val mainlandIdentityRequired: MutableState<Boolean>,
    private val mainlandIdentityVerified: MutableState<Boolean>,
    private val mainlandIdentityIsMinor: MutableState<Boolean>,
    private val mainlandIdentityCheckComplete: MutableState<Boolean>,
    private val showMainlandIdentityDialog: MutableState<Boolean>,
    private val pendingIdentityLaunch: MutableState<(() -> Unit)?>
) : (String, String) -> Unit {
    override fun invoke(realName: String, idNumber: String) {
        // These are set synchronously, before the coroutine starts, so the UI shows the submitting
        // state and drops any old error at once.
        mainlandIdentitySubmitting.value = true
        mainlandIdentitySubmitError.value = null
        coroutineScope.launch {
            try {
                // Only the client call leaves the scope's dispatcher; the state writes after it
                // run back in the scope's own context.
                val profile = withContext(Dispatchers.IO) {
                    queueClient.submitMainlandIdentity(realName, idNumber)
                }
                mainlandIdentityRequired.value = false
                mainlandIdentityVerified.value = profile.mainlandIdentityVerified
                // A null minor flag in the profile counts as not a minor.
                mainlandIdentityIsMinor.value = profile.mainlandIdentityIsMinor == true
                mainlandIdentityCheckComplete.value = true
                showMainlandIdentityDialog.value = false
                // Take the pending launch and clear it before running it
                val pendingLaunch = pendingIdentityLaunch.value
                pendingIdentityLaunch.value = null
                pendingLaunch?.invoke()
            } catch (error: Exception) {
                LimeLog.warning("[MainlandIdentity] submit failed: ${error::class.java.simpleName}")
                // The message comes from getMainlandIdentityErrorMessage. The dialog stays open
                // and the pending launch is kept, so a retry can still run it.
                mainlandIdentitySubmitError.value = getMainlandIdentityErrorMessage(context, error)
            } finally {
                mainlandIdentitySubmitting.value = false
            }
        }
    }
}
