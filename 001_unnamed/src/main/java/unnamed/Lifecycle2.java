package unnamed;

public interface Lifecycle2 {
    public void start2();
    public void stop();
}
