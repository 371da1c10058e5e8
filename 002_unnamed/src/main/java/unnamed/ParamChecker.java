/*
 * Single-method check on an int; BluetoothScreen implements it, always returning false.
 */
package unnamed;

public interface ParamChecker
{
    public boolean validate( int param );
}
