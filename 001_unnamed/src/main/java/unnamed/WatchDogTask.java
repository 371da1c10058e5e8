/*
 * Timer task that calls the target's onBegin each time it runs. The first cancel calls onEnd and
 * cancels the task; later cancels return true without repeating either.
 */
package unnamed;

import java.util.TimerTask;

/**
 * Watchdog implementation.
 */
public class WatchDogTask extends TimerTask {
  private Lifecycle target;
  long timeoutMillis = 5000;
  private boolean cancelled = false;

  public WatchDogTask(Lifecycle target, long timeout) {
    this.target = target;
    this.timeoutMillis = timeout;
  }

  public void run() {
    System.out.println("PTRACE WatchDogBone.run()");
    if (this.target != null) {
      this.target.onBegin();
    }
  }

  public boolean cancel() {
    if (this.cancelled) {
      return true;
    }
    this.cancelled = true;
    if (this.target != null) {
      this.target.onEnd();
    }
    return super.cancel();
  }
}
