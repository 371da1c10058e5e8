package unnamed;

public class ReleasableHolder implements Action {
    private GameScreen2 resource;

    ReleasableHolder(GameScreen2 resource) {
        this.resource = resource;
    }

    public final void execute() {
    }

    public ReleasableHolder() {
    }
}
