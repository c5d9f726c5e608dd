package app.util;

import java.util.concurrent.Executor;

import androidx.arch.core.executor.ArchTaskExecutor;

/**
 * Executor whose behaviour is chosen by {@code kind}: kind 0 runs tasks on the calling
 * thread, any other kind hands them to the shared background executor.
 */
public final class SwitchingExecutor implements Executor {

    /**
     * Selects the dispatch path in execute; fixed at construction, so one instance never switches
     * between inline and background running.
     */
    public final int kind;

    public SwitchingExecutor(int kind) {
        this.kind = kind;
    }

    @Override
    public final void execute(Runnable runnable) {
        switch (kind) {
            // kind 0: runs the Runnable synchronously on the caller thread
            case 0:
                runnable.run();
                break;
            // any other kind: hands the Runnable to the shared background executor
            default:
                // The background executor is looked up on every call, so whatever the holder
                // returns at that moment receives the task.
                ArchTaskExecutor.getInstance().executeOnDiskIO(runnable);
                break;
        }
    }
}
