/*
 * Presents an invisible, focusable field that opens the soft keyboard and passes typed input to
 * listeners instead of displaying it. onCreateInputConnection wraps the keyboard connection so
 * commits, backward deletions and key events reach the listeners, while onKeyDown and onKeyUp send
 * hardware keys to the same key listener.
 */
package com.android.xcompute.synos.feature.play.input.ui

import android.content.Context
import android.graphics.Color
import android.text.InputType
import android.view.KeyEvent
import android.view.inputmethod.BaseInputConnection
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import android.view.inputmethod.InputConnectionWrapper
import android.widget.EditText

internal class RemoteKeyboardEditText(context: Context) : EditText(context) {

    var onCommitTextListener: ((CharSequence) -> Unit)? = null
    var onDeleteTextListener: ((Int) -> Unit)? = null
    /**
     * Receives both down and up events from all three key paths, so it must check event.action
     * itself; its result is returned as is, and default handling runs only when the listener is
     * null.
     */
    var onKeyEventListener: ((KeyEvent) -> Boolean)? = null

    init {
        // Transparent text, background and highlight plus a hidden cursor leave the view with
        // nothing visible to draw.
        setTextColor(Color.TRANSPARENT)
        setBackgroundColor(Color.TRANSPARENT)
        setHighlightColor(Color.TRANSPARENT)
        isCursorVisible = false
        isLongClickable = false
        setTextIsSelectable(false)
        isFocusable = true
        isFocusableInTouchMode = true
        // The visible-password variation with no suggestions keeps keyboards from offering
        // predictions or autocorrect.
        inputType = InputType.TYPE_CLASS_TEXT or
            InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS or
            InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
        imeOptions = EditorInfo.IME_ACTION_NONE or
            EditorInfo.IME_FLAG_NO_FULLSCREEN or
            EditorInfo.IME_FLAG_NO_EXTRACT_UI
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection {
        // Falls back to a full-editor BaseInputConnection when super returns null.
        val baseConnection = super.onCreateInputConnection(outAttrs) ?: BaseInputConnection(this, true)
        // OR-ed in after super has filled outAttrs, so these flags stay set whatever super wrote.
        outAttrs.imeOptions = outAttrs.imeOptions or
            EditorInfo.IME_FLAG_NO_EXTRACT_UI or
            EditorInfo.IME_FLAG_NO_FULLSCREEN

        // Committed text, deletions before the cursor and key events are handed to the listeners.
        return object : InputConnectionWrapper(baseConnection, true) {
            override fun commitText(text: CharSequence?, newCursorPosition: Int): Boolean {
                // Null or empty commits are dropped but still reported as handled.
                if (!text.isNullOrEmpty()) {
                    onCommitTextListener?.invoke(text)
                }
                // Committed text goes only to the listener, never into the local text.
                return true
            }

            override fun deleteSurroundingText(beforeLength: Int, afterLength: Int): Boolean {
                // A backspace sent as deleteSurroundingText(1, 0) reaches the listener as 1;
                // afterLength is ignored on this path.
                if (beforeLength > 0) {
                    onDeleteTextListener?.invoke(beforeLength)
                    return true
                }
                // Nothing to delete before the cursor: let the local EditText handle it.
                return super.deleteSurroundingText(beforeLength, afterLength)
            }

            override fun sendKeyEvent(event: KeyEvent): Boolean {
                return onKeyEventListener?.invoke(event) ?: super.sendKeyEvent(event)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return onKeyEventListener?.invoke(event) ?: super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        return onKeyEventListener?.invoke(event) ?: super.onKeyUp(keyCode, event)
    }

}
