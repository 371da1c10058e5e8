package unnamed;

import java.util.TimerTask;

// Timer task that completes the menu item when its timeout elapses
final class DelayedNotifyTask extends TimerTask {
    
    private final MenuItem target;
    
    DelayedNotifyTask(MenuItem target) {
        this.target = target;
    }
    
    public void run() {
        target.complete();
    }
}
