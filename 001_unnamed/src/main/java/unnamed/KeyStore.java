package unnamed;

/**
 * The hardware keys collected at start-up, in the order they were found; Session hands them out
 * for the auth header of every request.
 */
public final class KeyStore {
    final HardwareKey[] keys;

    KeyStore(HardwareKey[] keys) {
        this.keys = keys;
    }
}
