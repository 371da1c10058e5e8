/*
 * Container of Selectable items that can be activated, searched, checked and emptied.
 */
package unnamed;

public interface Context {

  public void setActive(boolean active);

  public void addItem(Selectable item);

  public Selectable findItem(StringList where);

  public boolean hasItem(Selectable item);

  public void clear();

}
