package unnamed;

/*
 * Something that can be switched on and off and reports whether it is active, e.g. the map's
 * "loading" indicator that the tile cache turns on while requests are pending.
 */
public interface Toggleable {

    void setEnabled2(boolean enabled);

    boolean isActive2();
}
