/*
 * Orders float values with their indices: score compares by value alone, giving -1, 0 or 1, and a
 * NaN on either side yields 1.
 */
package unnamed;

public final class SortableValue implements Ranker {
  public int index;
  public float value;

  public SortableValue() {
    this.value = 0.0f;
    this.index = 0;
  }

  public SortableValue(float value, int index) {
    this.value = value;
    this.index = index;
  }

  public final int score(Object object) {
    SortableValue value = (SortableValue)object;
    if (this.value == value.value) {
      return 0;
    } else if (this.value < value.value) {
      return -1;
    }

    return 1;
  }
}
