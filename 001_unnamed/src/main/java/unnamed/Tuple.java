/*
 * Mutable holder for one int, set from the constructor's first argument.
 */
package unnamed;

public final class Tuple {

        public int value;

        public Tuple(int value, int second, int type) {
                this.value = value;
        }
}
