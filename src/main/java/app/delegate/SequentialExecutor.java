package app.delegate;

import app.background.BackgroundTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs tasks one after another on the given executor: each task is wrapped in a BackgroundTask
 * (type 5), which calls scheduleNext when the task ends.
 */
public final class SequentialExecutor implements Executor {
    private final ArrayDeque tasks = new ArrayDeque();
    private final Executor executor;
    private Runnable active;

    public SequentialExecutor(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable task) {
        tasks.add(new BackgroundTask(this, 5, task));
        if (active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        active = (Runnable) tasks.poll();
        if (active != null) {
            executor.execute(active);
        }
    }
}
