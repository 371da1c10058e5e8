package unnamed;

import javax.microedition.media.MediaException;

/**
 * A spoken prompt waiting in the sound conductor (MessageQueue). The selection set by ActionRunner
 * is its queue priority (a lower value is played first, see QueueOrder); getSelection() gives how
 * long it speaks, in seconds, which TurnPromptScheduler turns into the distance driven meanwhile.
 */
public abstract class QueuedMessage implements Selectable {
    protected AudioPlayerFactory mediaPlayer;
    /** Play time in whole seconds, 0 when unknown. */
    protected int duration;
    int priority;
    private boolean finished;

    /** Builds the prompt that speaks the given samples, or null when no player can be made. */
    static QueuedMessage obtain(StringList phrases) {
        try {
            return new AudioPrompt(phrases);
        } catch (MediaException e) {
            return null;
        }
    }

    public void setSelection(int index) {
        this.priority = index;
    }

    public int getSelection() {
        return this.duration;
    }

    /** Plays the prompt and returns when it has ended. */
    final void execute() {
        synchronized (this) {
            this.finished = false;
        }
        if (!this.mediaPlayer.playIfUnmuted()) {
            return;
        }
        synchronized (this) {
            // a known play time bounds the wait in case the end event is lost
            long limit = this.duration > 0 ? (this.duration + 2) * 1000L : 0L;
            long end = System.currentTimeMillis() + limit;
            while (!this.finished) {
                try {
                    if (limit == 0L) {
                        wait();
                    } else {
                        long left = end - System.currentTimeMillis();
                        if (left <= 0L) {
                            break;
                        }
                        wait(left);
                    }
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /** Frees the player; the prompt cannot be played again. */
    final void release() {
        stop();
    }

    /** Called by the subclass when the player reports the end of the media. */
    protected final synchronized void onFinished() {
        this.finished = true;
        notifyAll();
    }

    public abstract void stop();
}
