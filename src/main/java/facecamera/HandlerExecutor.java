/*
 * Adapts an Android Handler to the Executor interface, with behaviour chosen by kind. Kind 0 posts
 * only when the handler's looper thread is alive and silently drops the runnable otherwise. Other
 * kinds always post and throw RejectedExecutionException when Handler.post returns false, which
 * happens when the looper is quitting.
 */
package facecamera;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

public final class HandlerExecutor implements Executor {


    public final int kind;
    public final Handler handler;

    public HandlerExecutor(Handler handler, int i) {
        this.kind = i;
        this.handler = handler;
    }

    @Override // java.util.concurrent.Executor
    public final void execute(Runnable runnable) {
        switch (this.kind) {
            // A null handler, a missing looper, a dead thread or an exception all lead to the
            // runnable being dropped without notice.
            case 0:
                Handler handler = this.handler;
                if (handler != null) {
                    try {
                        if (handler.getLooper() != null) {
                            Thread thread = this.handler.getLooper().getThread();
                            if (thread != null && thread.isAlive()) {
                                this.handler.post(runnable);
                            }
                        }
                        break;
                    } catch (Exception ignored) {
                    }
                }
                break;
            default:
                // Calling getClass on the runnable makes a null argument fail here with a
                // NullPointerException before anything is posted.
                runnable.getClass();
                Handler handler2 = this.handler;
                if (!handler2.post(runnable)) {
                    throw new RejectedExecutionException(handler2 + " is shutting down");
                }
                break;
        }
    }
}
