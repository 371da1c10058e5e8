/*
 * Lazily created singleton holding one java.util.Timer. Each WatchDogTask runs on it once, after
 * its own timeoutMillis delay.
 */
package unnamed;

import java.util.Timer;

public final class TaskScheduler {

        private static TaskScheduler instance;
        private Timer timer;

        private TaskScheduler() {
                // Creating the Timer starts its background thread, so the thread exists from the
                // first getInstance call.
                timer = new Timer();
        }

        public static TaskScheduler getInstance() {
                if (instance == null) {
                        instance = new TaskScheduler();
                }
                return instance;
        }

        public final void schedule(WatchDogTask watchDogTask) {
                // Timer.schedule throws if the task was already scheduled or the timer was
                // cancelled.
                timer.schedule(watchDogTask, watchDogTask.timeoutMillis);
        }

        static {
                instance = null;
        }
}
