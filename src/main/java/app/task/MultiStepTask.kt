package app.task

import io.sentry.EnvelopeSender
import io.sentry.ILogger
import io.sentry.IScope
import io.sentry.ScopeCallback
import io.sentry.SendCachedEnvelopeFireAndForgetIntegration.SendFireAndForget
import io.sentry.SentryLevel
import io.sentry.protocol.User
import java.io.File

/**
 * Made from a logger, a directory path, a sender and the directory, it sends the envelopes cached
 * in the directory when run. Made from a user id, a context, a level and extras, it puts them on
 * the scope of the event it is captured with.
 */
class MultiStepTask private constructor(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val fourth: Any?
) : SendFireAndForget, ScopeCallback {

    /**
     * The fields hold different types depending on the constructor. send and run cast them back,
     * so each must only run on an instance built by its matching constructor.
     */
    constructor(logger: ILogger, dirPath: String, sender: EnvelopeSender, dir: File) :
        this(logger as Any?, dirPath as Any?, sender as Any?, dir as Any?)

    constructor(userId: String?, context: String, level: SentryLevel, extras: Map<String, Any>?) :
        this(userId as Any?, context as Any?, level as Any?, extras as Any?)

    override fun send() {
        val logger = first as ILogger
        // second is only logged; the File in fourth is what gets processed.
        logger.log(SentryLevel.DEBUG, "Started processing cached files from %s", second)
        (third as EnvelopeSender).processDirectory(fourth as File)
        logger.log(SentryLevel.DEBUG, "Finished processing cached files from %s", second)
    }

    /**
     * A null user id leaves the scope's user as it is. A null extras map adds nothing, and each
     * extra is stored as its toString.
     */
    override fun run(scope: IScope) {
        (first as String?)?.let { scope.setUser(User().apply { id = it }) }
        scope.setTag("context", second as String)
        scope.setLevel(third as SentryLevel)
        (fourth as Map<*, *>?)?.forEach { (key, value) -> scope.setExtra(key.toString(), value.toString()) }
    }
}
