package unnamed;

/**
 * Java platform version of the device ("JP-8.4": major 8, minor 4).
 */
public final class PlatformVersion {
    public int major;
    public int minor;
}
