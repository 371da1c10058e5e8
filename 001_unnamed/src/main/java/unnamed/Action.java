package unnamed;

// Parameterless action.
public interface Action {

    // Executes an action. Behaviour varies depending on implementation.
    void execute();

}
