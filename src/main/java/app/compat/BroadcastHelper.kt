package app.compat

import android.app.BroadcastOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.RequiresApi

/** Broadcasts with options, API 34 and up. */
@RequiresApi(34)
object BroadcastHelper {

    /** Lets receivers see who sent the broadcast. */
    @JvmStatic
    fun prepareOptions(options: BroadcastOptions): BroadcastOptions {
        // Returns the same options object, now set, so the call can be chained.
        return options.setShareIdentityEnabled(true)
    }

    @JvmStatic
    fun send(context: Context, intent: Intent, options: Bundle?) {
        // No receiver permission is required, and the options may be null.
        context.sendBroadcast(intent, null, options)
    }
}
