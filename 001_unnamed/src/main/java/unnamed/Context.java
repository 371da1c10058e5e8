/*
 * Container of Selectable items that can be activated, searched, checked and emptied.
 */
package unnamed;

import javax.microedition.media.MediaException;

public interface Context {

  public void setStopped(boolean active);

  public void enqueue(Selectable item);

  public Selectable createMessage(StringList where) throws MediaException;

  public boolean process(Selectable item);

  public void drain();

}
