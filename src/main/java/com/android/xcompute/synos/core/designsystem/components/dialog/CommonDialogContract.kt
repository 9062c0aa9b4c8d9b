package com.android.xcompute.synos.core.designsystem.components.dialog

/**
 * Closed set of icon kinds; each kind is a data object, so it prints as its bare name.
 */
interface CommonDialogContract {
    sealed interface IconType {
        data object Error : IconType
        data object Info : IconType
        data object Success : IconType
        data object Warning : IconType
    }
}
