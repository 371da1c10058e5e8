/*
 * Abstract action holding one settable form; DEFAULT_VIEW is a single shared NoOpTask.
 */
package unnamed;

public abstract class ViewController implements Action {
    public static final ViewController DEFAULT_VIEW = new NoOpTask();
    private FormBase view;

    public final void setView(FormBase form) {
        view = form;
    }

    public final FormBase getView() {
        return view;
    }
}
