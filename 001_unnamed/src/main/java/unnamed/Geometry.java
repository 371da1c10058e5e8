package unnamed;

/*
 * Distances between MC2 positions (2^32 units per 360 degrees) and rounding of shown distances.
 */
public final class Geometry {

    /* Meters per MC2 unit along a great circle (earth circumference / 2^32). */
    private static final double METERS_PER_UNIT = 40075016.686 / 4294967296.0;

    private Geometry() {
    }

    /*
     * Approximate distance in meters between two positions given as latitude, longitude pairs in
     * MC2 units; longitude differences are scaled by the cosine of the mean latitude.
     */
    public static float distance(int lat1, int lon1, int lat2, int lon2) {
        double meanLat = ((double) lat1 + (double) lat2) / 2.0 * (2.0 * Math.PI / 4294967296.0);
        double dLat = (double) lat2 - (double) lat1;
        double dLon = ((double) lon2 - (double) lon1) * Math.cos(meanLat);
        return (float) (Math.sqrt(dLat * dLat + dLon * dLon) * METERS_PER_UNIT);
    }

    /* Rounds a non-negative value to the nearest multiple of step. */
    public static int roundTo(int value, int step) {
        return (value + step / 2) / step * step;
    }
}
