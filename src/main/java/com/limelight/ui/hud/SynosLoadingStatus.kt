package com.limelight.ui.hud

/**
 * Stages of a cloud session as the loading view shows them, in the order a launch passes them.
 */
enum class SynosLoadingStatus {
    Idle,
    Preparing,
    Starting,
    WaitReady,
    WaitGameWindowReady,
    Ready,
    WaitGameProcessReady,
    Running,
    Finalizing,
    UploadSave,
    Completed,
    Stopped,
    Error,
}
