package unnamed;

/**
 * A command that the soft key bar shows as a framed button (ButtonItem) instead of a plain label.
 */
public abstract class ButtonCommand extends ExecutableCommand {
    public ButtonCommand(String label, int type, int priority) {
        super(label, type, priority);
    }
}
