package unnamed;

/**
 * Told when a popup form (FormBase) has completed.
 */
public abstract class CompletionListener {
    public abstract void onComplete(FormBase form);
}
