package timber.log

/**
 * Untagged calls share one tag; tag() gives a logger for its own stream, as callers chain
 * Timber.tag("…").i(…).
 */
object Timber {
    private val untagged = TaggedLogger("Timber")

    fun tag(tag: String): TaggedLogger = TaggedLogger(tag)

    fun d(message: String, vararg args: Any?) = untagged.d(message, *args)

    fun w(message: String, vararg args: Any?) = untagged.w(message, *args)
}
