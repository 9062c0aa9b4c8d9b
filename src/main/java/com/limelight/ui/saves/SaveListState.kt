/*
 * Save list screen states: loading, nothing saved, an error message, or the listed items.
 */
package com.limelight.ui.saves

sealed interface SaveListState {
    data object Loading : SaveListState

    data object Empty : SaveListState

    data class Error(val message: String) : SaveListState

    data class Content(val items: List<SaveListItem>) : SaveListState
}
