/*
 * Checked exception that stores a HardwareKey given at construction, with no message.
 */
package unnamed;

public final class WrappedException extends Exception {
   private HardwareKey cause;

   public WrappedException(HardwareKey cause) {
      this.cause = cause;
   }
}
