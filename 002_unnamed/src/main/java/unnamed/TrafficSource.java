/*
 * Abstract list item whose subclasses report selectability, a size, a count, a label and their
 * parts as TrafficIncident arrays. The selected flag is the only state this class holds.
 */
package unnamed;

public abstract class TrafficSource
    extends BaseItem {

  public boolean selected = false;

  public TrafficSource(int id, AppController controller) {
    super(id, controller);
  }

  /** Clears the selected flag, as for a fresh entry. */
  public void reset() {
    selected = false;
  }

  public abstract boolean isSelectable();

  public abstract long getSize();

  public abstract TrafficIncident[] getParts();

  public abstract int getCount();

  public abstract String getLabel();
}
