package unnamed;

/**
 * Checked failure of a WorkerTask; the task exceptions thrown by execute extend it.
 */
public class TaskException extends Exception {
}
