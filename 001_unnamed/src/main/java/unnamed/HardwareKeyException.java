/*
 * Checked exception with a fixed message that carries an int code.
 */
package unnamed;

public final class HardwareKeyException extends Exception {
    public final int code;

    public HardwareKeyException(int code) {
        super("No hardware keys available");
        this.code = code;
    }
}
