package com.limelight.ui.hud

import android.content.Context
import android.util.AttributeSet
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.AbstractComposeView

class SynosGameLoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : AbstractComposeView(context, attrs) {
    /**
     * Both fields are snapshot state, so assigning either one recomposes Content.
     */
    private var sessionStatus by mutableStateOf(SynosLoadingStatus.Preparing)
    private var isGameReady by mutableStateOf(false)

    /**
     * Resets both fields so no status or ready flag from an earlier session carries over.
     */
    fun showLoading() {
        sessionStatus = SynosLoadingStatus.Preparing
        isGameReady = false
        visibility = VISIBLE
        bringToFront()
    }

    fun updateStatus(status: SynosLoadingStatus) {
        if (visibility != VISIBLE) {
            visibility = VISIBLE
        }
        sessionStatus = status
        bringToFront()
    }

    /**
     * Hiding is left to GameViewLoading, which calls hideLoading once its transition finishes.
     */
    fun markGameReady() {
        sessionStatus = SynosLoadingStatus.Running
        isGameReady = true
        bringToFront()
    }

    fun hideLoading() {
        visibility = GONE
    }

    @Composable
    override fun Content() {
        if (visibility != VISIBLE) return
        GameViewLoading(
            sessionStatus = sessionStatus,
            isGameReady = isGameReady,
            onTransitionFinished = {
                hideLoading()
            },
        )
    }
}
