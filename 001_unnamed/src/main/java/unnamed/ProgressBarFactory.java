/*
 * Factory whose createConnection returns a new ProgressBar built with true.
 */
package unnamed;

public class ProgressBarFactory {

        public ProgressAccessory createConnection() {
                return new ProgressBar(true);
        }
}
