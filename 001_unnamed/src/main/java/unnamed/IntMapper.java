/*
 * Callback that maps one int to another, so callers can supply a transformation.
 */
package unnamed;

public abstract interface IntMapper
{
  public abstract int map(int value);
}
