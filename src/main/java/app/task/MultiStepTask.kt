package app.task

import io.sentry.EnvelopeSender
import io.sentry.ILogger
import io.sentry.SendCachedEnvelopeFireAndForgetIntegration.SendFireAndForget
import io.sentry.SentryLevel
import java.io.File

/**
 * Sends the envelopes cached in [dir] ([dirPath]) through [sender] when run.
 */
class MultiStepTask(
    private val logger: ILogger,
    private val dirPath: String,
    private val sender: EnvelopeSender,
    private val dir: File
) : SendFireAndForget {

    override fun send() {
        logger.log(SentryLevel.DEBUG, "Started processing cached files from %s", dirPath)
        sender.processDirectory(dir)
        logger.log(SentryLevel.DEBUG, "Finished processing cached files from %s", dirPath)
    }
}
