/*
 * Outcome of a server request or of sending an SMS. NONE is success. Any other marker holds an
 * error class in the high bits of flags and a code in extra; describeFlags prints both as
 * " (class:code)", where class is flags >> 16. Classes seen in the callers: 1 transport or HTTP
 * failure (extra = HTTP status), 2 reply not taken, 3 unreadable reply (extra = parser error),
 * 4 the server refused the account, 8 any other server status, 9 with code 1 a known UIN was
 * found, 16 the SMS could not be sent. A server status keeps its code in extra and its status
 * URI, when the reply has one, in detail.
 */
package unnamed;

public final class Marker {

    public static final Marker NONE = new Marker(0);

    public static final Marker BIT16 = new Marker(65536);

    public static final Marker BIT17 = new Marker(131072);

    public static final Marker BIT19_ALT = new Marker(589824, 1);

    public final int flags;

    public final int extra;

    public final String detail;

    public Marker(int flags) {
        this(flags, 0);
    }

    public Marker(int flags, int extra) {
        this.flags = flags;
        this.extra = extra;
        this.detail = null;
    }

    /**
     * A server status: the account codes that ActivationController handles as such get class 4,
     * every other code class 8.
     */
    public Marker(int statusCode, String statusMessage, String statusUri) {
        switch (statusCode) {
            case -402:
            case -401:
            case -212:
            case -206:
            case -201:
            case -5:
                this.flags = 262144;
                break;
            default:
                this.flags = 524288;
                break;
        }
        this.extra = statusCode;
        this.detail = statusUri;
    }

    public final boolean isNeutral() {
        return flags == 0;
    }

    public final boolean matchesFlags(int flags) {
        return this.flags == flags;
    }

    public final boolean matchesFlagsAndExtra(int flags, int extra) {
        return this.flags == flags && this.extra == extra;
    }

    public final String describeFlags() {
        return " (" + (flags >> 16) + ":" + extra + ")";
    }
}
