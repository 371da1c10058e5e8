/*
 * Class with one constructor taking an action index, an index and a name; it declares no fields.
 */
package unnamed;

public final class NamedEntry {

  public NamedEntry(int actionIndex, int index, String name) {
    super();
  }

}
