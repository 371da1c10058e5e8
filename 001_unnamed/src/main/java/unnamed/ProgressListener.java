package unnamed;

/**
 * Interface implemented by progress listeners.
 */ 
public interface ProgressListener {
  void refresh();
}
