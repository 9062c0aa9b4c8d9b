/*
 * Writes to Android Log under one fixed tag, formatting the message with optional arguments.
 */
package timber.log

import android.util.Log

class TaggedLogger(private val tag: String) {
    fun d(message: String, vararg args: Any?) {
        Log.d(tag, message.format(args))
    }

    fun i(message: String, vararg args: Any?) {
        Log.i(tag, message.format(args))
    }

    fun w(message: String, vararg args: Any?) {
        Log.w(tag, message.format(args))
    }

    /**
     * This member extension takes precedence over the standard String.format. With no arguments, a
     * message containing "%" is logged unchanged instead of being parsed as a format string.
     */
    private fun String.format(args: Array<out Any?>): String {
        return if (args.isEmpty()) this else String.format(this, *args)
    }
}
