package unnamed;

/**
 * Holds a count and an array of values.
 */
public final class IntArrayHolder {
  int[] values;
  int count;

  public IntArrayHolder(String dummy, int value, int count, int[] values) {
    this.count = count;
    this.values = values;
  }
}
