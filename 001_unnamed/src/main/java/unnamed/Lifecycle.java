package unnamed;

public interface Lifecycle {
    public abstract void onBegin();

    public abstract void onEnd();
}
