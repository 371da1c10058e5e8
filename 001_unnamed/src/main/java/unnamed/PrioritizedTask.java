package unnamed;

public interface PrioritizedTask extends Runnable {
    /** Call this to run the task */
    void run();

    /** @return the priority of this task */
    int getPriority();
}
