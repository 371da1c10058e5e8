package unnamed;

/**
 * Build switches: each one keeps a feature in the build; the customization (Settings) then turns
 * the feature on or off.
 */
public final class Flags {
    public static final boolean debug = true;
    public static final boolean verbose = true;
    public static final boolean trace = true;
    public static final boolean profiling = true;
}
