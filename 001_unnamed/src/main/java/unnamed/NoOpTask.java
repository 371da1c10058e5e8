/*
 * ViewController whose execute does nothing, for use where an action object is required but no
 * behaviour is wanted.
 */
package unnamed;

final class NoOpTask extends ViewController
{
  public final void execute()
  {
  }
}
