package unnamed;

public interface NamedValueSource {
  boolean hasName();

  boolean hasValue();

  void clear();

  String getName();

  String getValue();

  /** True while the item has the focus on its page. */
  boolean isSelected();

  /** Gives the item the focus; true if it takes it. */
  boolean select();

  /** Takes the focus away from the item. */
  void deselect();

  /** True if the item is not shown on its page (a hidden form field). */
  boolean isHidden();
}
