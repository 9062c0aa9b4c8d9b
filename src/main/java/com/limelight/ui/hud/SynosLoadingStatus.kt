package com.limelight.ui.hud

/**
 * The session's launch stages in the order the loading screen walks through them; Game maps the
 * backend's session status and progress stage onto these.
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
    Stopped,
    UploadSave,
    Finalizing,
    Completed,
    Error,
}
