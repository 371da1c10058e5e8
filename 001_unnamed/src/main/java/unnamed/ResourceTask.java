/*
 * execute removes this task from the registry it was built with; refresh completes the view from
 * getView.
 */
package unnamed;

public class ResourceTask extends ViewController implements ReadyListener {
    private ListenerRegistry owner;

    public ResourceTask(ListenerRegistry owner) {
        this.owner = owner;
    }

    public void execute() {
        owner.removeListener(this);
    }

    public final void refresh() {
        getView().complete();
    }
}
