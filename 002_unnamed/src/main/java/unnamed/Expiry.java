/*
 * Holds three int values and an absolute expiry time in milliseconds; the Integer.MIN_VALUE and -1
 * defaults mark them unset, and the default expiresAt of -1 makes isValid return false.
 */
package unnamed;

public final class Expiry {

    public int first;
    public int second;
    public int third;
    public long expiresAt;

    public Expiry() {
        this.first = Integer.MIN_VALUE;
        this.second = Integer.MIN_VALUE;
        this.third = -1;
        this.expiresAt = -1;
    }

    public final void copyFrom(Expiry source) {
        // Locking the source lets the four fields be read as one consistent set when writers lock
        // it too.
        synchronized (source) {
            this.first = source.first;
            this.second = source.second;
            this.third = source.third;
            this.expiresAt = source.expiresAt;
        }
    }

    public final boolean isValid() {
        return System.currentTimeMillis() < this.expiresAt;
    }
}
