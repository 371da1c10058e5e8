package unnamed;

/**
 * Map-browser metrics that no configuration carries: the step, in pixels, by which one press of
 * a direction key moves the map cursor (MapScreen scales it by 150% and repeats it while the key
 * is held).
 */
public final class UiMetrics {
    public static int panStepValue = 5;
}
