/*
 * Drives key auto-repeat for a MainCanvas through EventPump. startRepeat or restartIfMatch
 * schedule this node, and validate runs on each tick, calls the Counter action for the active key,
 * and stores the next interval in the inherited count field. state selects what a tick does: 2
 * calls adjust with the key, 4 calls setCount, 5 calls count, and 0 ends the repeat. stop and
 * cancel clear state and key, and running tracks whether a tick has been scheduled.
 */
package unnamed;

public final class AutoRepeater extends ListNode implements ParamChecker {

    private int currentDelay;
    private int mode;
    private int maxDelay;
    private MainCanvas host;
    private Counter action;
    private int activeKey;
    private int state;

    boolean running;

    AutoRepeater(MainCanvas host) {
        super(70707);
        this.host = host;
    }

    public final void start(Counter action) {
        EventPump.cancel(this);
        this.running = false;
        this.action = action;
        // start only stores the action and resets the fields. It schedules nothing, so ticks begin
        // with startRepeat or restartIfMatch.
        this.currentDelay = 500;
        this.mode = 0;
        this.activeKey = 0;
        this.state = 0;
    }

    public final void configure(int delay, int mode) {
        this.currentDelay = delay;
        // count is the inherited field that validate rewrites as the next interval, and this seeds
        // it with delay. mode decides how validate derives the later intervals.
        this.count = delay;
        this.mode = mode;
    }

    public final void startRepeat(int keyCode, int initialDelay, int maxDelay) {
        // A pending tick is cancelled before rescheduling only when the inherited dirty flag is
        // set.
        if (this.dirty) {
            EventPump.cancel(this);
        }
        this.running = false;

        // Delays below 10 are raised to 10, so 4 becomes 10. maxDelay gets the same floor, and a
        // value of 0 or less stores -1, meaning no fixed interval.
        this.currentDelay = (initialDelay >= 10) ? initialDelay : 10;

        if (maxDelay > 0) {
            this.maxDelay = (maxDelay >= 10) ? maxDelay : 10;
        } else {
            this.maxDelay = -1;
        }

        this.activeKey = keyCode;
        // Key 327681 ticks through count() in state 5, and every other key ticks through adjust in
        // state 2.
        this.state = (keyCode == 327681) ? 5 : 2;

        EventPump.scheduleExisting(this, this, this.currentDelay);
        this.running = true;
    }

    public final void stop() {
        this.state = 0;
        this.activeKey = 0;
        EventPump.cancel(this);
        this.running = false;
    }

    public final void restartIfMatch(int keyCode, int newDelay) {
        this.running = false;
        EventPump.cancel(this);
        this.state = 0;

        // Reschedules only for the key that started the repeat, and only with a positive delay. In
        // state 4 validate calls setCount, leaves result at -1, and so stops after that one tick.
        if (keyCode == this.activeKey && newDelay > 0) {
            this.state = 4;
            this.currentDelay = newDelay;
            EventPump.scheduleExisting(this, this, this.currentDelay);
            this.running = true;
        }

        if (this.state == 0) {
            this.activeKey = 0;
        }
    }

    public final void cancel() {
        this.state = 0;
        this.activeKey = 0;

        if (this.dirty) {
            EventPump.cancel(this);
        }
        this.running = false;
    }

    public final boolean validate(int elapsed) {
        // A tick ends the repeat when state is 0, or when no key is held outside state 1.
        if (this.state == 0 || (this.activeKey == 0 && this.state != 1)) {
            this.running = false;
            return false;
        }

        int result = -1;
        switch (this.state) {
            case 2:
                result = this.action.adjust(this.activeKey);
                break;
            case 4:
                this.action.setCount(this.activeKey);
                break;
            case 5:
                result = this.action.count();
                break;
        }

        // Unless a full repaint is already pending, result 0 is promoted to a repaint.
        if (result == 0 && !this.host.fullRepaint) {
            result = 1;
        }

        if (result != -1) {
            // Set the interval for the next repeat
            this.running = true;

            // A positive maxDelay fixes the next interval. Otherwise mode 0 uses a quarter of
            // currentDelay (500 gives 125), mode 2 halves the previous count (80, 40, 20, then the
            // floor), and any other mode keeps it. The floor is 10.
            if (this.maxDelay > 0) {
                this.count = this.maxDelay;
            } else if (this.mode == 0) {
                this.count = this.currentDelay >> 2;
            } else if (this.mode == 2) {
                this.count >>= 1;
            }

            if (this.count < 10) {
                this.count = 10;
            }
        } else {
            // Stop repeating
            this.running = false;
            // Result -1 is what state 4 always yields, and an action may also return it. It clears
            // the key, so the next tick stops at the guard above.
            this.activeKey = 0;
        }

        // True for a result of 1, which includes a 0 promoted above.
        return result == 1;
    }
}
