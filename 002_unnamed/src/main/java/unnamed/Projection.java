/*
 * Converts between integer latitude/longitude values and metre-scaled coordinates using
 * fixed-point arithmetic, leaving each result in the public northing and easting fields. init must
 * be called first; until then every conversion returns false and leaves the fields unchanged.
 * toMetres and toLatLon map whole coordinates, while toLocalMetres and fromMetres work relative to
 * the origin stored by init.
 */
package unnamed;

public class Projection {
    private int originEasting;
    private int originNorthing;
    public int northing;
    public int easting;
    private boolean initialized;
    private int originLat;
    
    
    public Projection() {
        this.initialized = false;
    }

    /**
     * Keeps lat and lonOrigin as the origin. The origin offset is lon minus lonOrigin, times
     * MathUtil.sin(lat), divided by 100000000 and rounded half away from zero; for example, a
     * product of 150000000 gives 2 and -150000000 gives -2.
     */
    public final void init(int lat, int lon, int lonOrigin) {
        this.originEasting = lonOrigin;
        this.originLat = lat;
        this.originNorthing = lon - lonOrigin;
        long scaled = (long)this.originNorthing * MathUtil.sin(this.originLat);
        int rounding = 50000000;
        if (scaled < 0L) {
            rounding = -rounding;
        }
        this.originNorthing = (int)((scaled + (long)rounding) / 100000000L);
        this.initialized = true;
    }

    /**
     * Sets northing from lon and easting from lat. Each is multiplied by 111316 and divided by
     * 1000000, with the rounding term taking the input's sign; for example, lon 10 gives (1113160
     * + 500000) / 1000000 = 1.
     */
    public final boolean toMetres(int lat, int lon) {
        if (!this.initialized) {
            return false;
        } else {
            int rounding = 500000;
            if (lon < 0) {
                rounding = -rounding;
            }

            this.northing = (int)(((long)lon * 111316L + (long)rounding) / 1000000L);
            rounding = 500000;
            if (lat < 0) {
                rounding = -rounding;
            }

            // Mercator: log(tan(pi/4 + lat/2))
            int angle = ((int)((long)lat * 17453L / 1000000L) << 2) / 10 + 785398;
            int tangent = MathUtil.tan((int)((long)angle * 57295779L / 1000000L));
            int scaled = (int)(5 * (MathUtil.log(tangent / 10000) + 2) / 4 * 100L * 57295779L / 1000000L);
            this.easting = (int)(((long)scaled * 111316L + (long)rounding) / 1000000L);
            return true;
        }
    }

    /**
     * Divides each input times 1000000 by 111316, adding 55658 (half that divisor, with the
     * input's sign) so the result rounds to nearest; for example, 1 gives 1055658 / 111316 = 9.
     */
    public final boolean toLatLon(long north, long east) {
        if (!this.initialized) {
            return false;
        } else {
            long scaled = north * 1000000L;
            int rounding = 55658;
            if (scaled < 0L) {
                rounding = -rounding;
            }

            this.northing = (int)((scaled + (long)rounding) / 111316L);
            scaled = east * 1000000L;
            rounding = 55658;
            if (scaled < 0L) {
                rounding = -rounding;
            }

            int degrees = (int)((scaled + (long)rounding) / 111316L);
            int exponent = ((int)((long)degrees * 17453L / 1000000L) << 2) / 5;
            int angle = MathUtil.atanApprox(MathUtil.expSeries(exponent));
            this.easting = (int)((angle - 785398) * 25L / 10L * 57295779L / 1000000L);
            return true;
        }
    }

    /**
     * Scales the lon offset from the origin by the sine of the point's own lat, as init did for
     * the origin, and subtracts the origin's value. It then scales both offsets as toMetres does,
     * putting the lon side into northing and the lat side into easting.
     */
    public final boolean toLocalMetres(int lat, int lon) {
        if (!this.initialized) {
            return false;
        } else {
            int lonOffset = lon - this.originEasting;
            long scaled = (long)lonOffset * MathUtil.sin(lat);
            int rounding = 50000000;
            if (scaled < 0L) {
                rounding = -rounding;
            }

            int northOffset = (int)((scaled + (long)rounding) / 100000000L);
            northOffset -= this.originNorthing;
            int latOffset = lat - this.originLat;
            rounding = 500000;
            if (northOffset < 0) {
                rounding = -rounding;
            }

            this.northing = (int)(((long)northOffset * 111316L + (long)rounding) / 1000000L);
            rounding = 500000;
            if (latOffset < 0) {
                rounding = -rounding;
            }

            this.easting = (int)(((long)latOffset * 111316L + (long)rounding) / 1000000L);
            return true;
        }
    }

    /**
     * Undoes toLocalMetres: east gives the lat offset and north the scaled lon offset, and the
     * origin is added back to each. The lon side is divided by the sine of the resulting lat with
     * half-sine rounding, then originEasting is added.
     */
    public final boolean fromMetres(long north, long east) {
        if (!this.initialized) {
            return false;
        } else {
            long scaled = east * 1000000L;
            int rounding = 55658;
            if (scaled < 0L) {
                rounding = -rounding;
            }

            int lat = (int)((scaled + (long)rounding) / 111316L);
            scaled = north * 1000000L;
            rounding = 55658;
            if (scaled < 0L) {
                rounding = -rounding;
            }

            int northOffset = (int)((scaled + (long)rounding) / 111316L);
            lat += this.originLat;
            northOffset += this.originNorthing;
            int sine = MathUtil.sin(lat);
            int half = sine >> 1;
            if (northOffset < 0) {
                half = -half;
            }

            this.northing = (int)(((long)northOffset * 100000000L + (long)half) / sine) + this.originEasting;
            this.easting = lat;
            return true;
        }
    }
}
