// The client's work queue: tasks that payload handlers enqueue run on the client's next tick (runQueued).
package standin;

import java.util.ArrayList;
import java.util.List;

public final class ClientWork {
    private static final List<Runnable> QUEUE = new ArrayList<>();

    private ClientWork() {
    }

    public static synchronized void enqueue(Runnable task) {
        QUEUE.add(task);
    }

    // Runs what was queued so far; work queued while running waits for the next call.
    public static void runQueued() {
        List<Runnable> tasks;
        synchronized (ClientWork.class) {
            tasks = new ArrayList<>(QUEUE);
            QUEUE.clear();
        }
        for (Runnable task : tasks) {
            task.run();
        }
    }

    public static synchronized void clear() {
        QUEUE.clear();
    }
}
