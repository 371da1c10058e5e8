package unnamed;

/**
 * Fixed point math helpers working on scaled integers.
 *
 * <p>Angles are given in degrees multiplied by 1000000.</p>
 *
 */
public final class MathUtil {

    /**
     * Approximates the cosine of an angle with a polynomial series after
     * reducing the angle to the first quadrant.
     *
     * @param degX1e8 the angle in degrees multiplied by 1000000
     * @return the cosine of the angle multiplied by 100000000.
     */
    public static int sin(int degX1e8) {
        /* make non-negative */
        while (degX1e8 < 0) {
            degX1e8 += 360 * 1000 * 1000;
        }
        /* make low range */
        while (degX1e8 >= 360 * 1000 * 1000) {
            degX1e8 -= 360 * 1000 * 1000;
        }

        int aasel = 0;
        if (degX1e8 >= 270 * 1000 * 1000) {
            // The angle is folded into 0..90. The quadrant is kept in aasel so the sign can be
            // restored at the end.
            degX1e8 = 360 * 1000 * 1000 - degX1e8;
            aasel = 3;
        } else if (degX1e8 >= 180 * 1000 * 1000) {
            degX1e8 -= 180 * 1000 * 1000;
            aasel = 2;
        } else if (degX1e8 >= 90 * 1000 * 1000) {
            degX1e8 = 180 * 1000 * 1000 - degX1e8;
            aasel = 1;
        }

        /* radians in 30 bit fixed point */
        long x = degX1e8 * 18740330L / 1000000L;

        int n0 = 1073741824;
        int n1 = -536870912;
        int n2 = 715827882;
        int n3 = -763549741;
        int n4 = 872628276;
        int n5 = -620535662;
        int n6 = 601731551;

        /* z = x*x; */
        long t = x * x >> 30;
        // A Horner evaluation of an even polynomial in x squared, with coefficients scaled by
        // 2^30. The result is scaled to 1e8.
        x = n6 * t >> 37;
        x = t * (n5 + x) >> 36;
        x = t * (n4 + x) >> 36;
        x = t * (n3 + x) >> 35;
        x = t * (n2 + x) >> 34;
        x = t * (n1 + x) >> 30;
        x = (n0 + x) * (100 * 1000 * 1000) >> 30;

        // Quadrants 1 and 2 (90 to 270 degrees) give a negative result.
        return (int) ((aasel == 1 || aasel == 2) ? -x : x);
    }

    /**
     * Approximates the sine of an angle by evaluating sin() 90 degrees
     * earlier.
     *
     * @param degX1e8 the angle in degrees multiplied by 1000000.
     * @return the sine multiplied by 100000000.
     */
    public static int cos(int degX1e8) {
        return sin(degX1e8 - 90 * 1000 * 1000); /* subtract 90 degrees. */
    }

    /** Tangent table. */
    private static final int tangentTable[] = {
            0, 1745, 3492, 5240, 6992, 8748, 10510,
            12278, 14054, 15838, 17632, 19438, 21255, 23086, 24932, 26794, 28674,
            30573, 32491, 34432, 36397, 38386, 40402, 42447, 44522, 46630, 48773,
            50952, 53170, 55430, 57735, 60086, 62486, 64940, 67450, 70020, 72654,
            75355, 78128, 80978, 83909, 86928, 90040, 93251, 96568, 99999,
            103553, 107236, 111061, 115036, 119175, 123489, 127994, 132704,
            137638, 142814, 148256, 153986, 160033, 166427, 173205, 180404, 188072,
            196261, 205030, 214450, 224603, 235585, 247508, 260508, 274747, 290421,
            307768, 327085, 348741, 373205, 401078, 433147, 470463, 514455, 567128,
            631375, 711536, 814434, 951436, 1143005, 1430066, 1908113, 2863625,
            5728996, Integer.MAX_VALUE, Integer.MAX_VALUE
    };

    /**
     * Finds the index of the value in the tangent look up table.
     *
     * @param value find this value's index in the look up table.
     * @return the index of the value.
     */
    public static int findTableIndex(int value) {
        boolean inv = value < 0;
        int pos = 0;
        /* make sure value is positive. */
        if (inv) {
            value = -value;
        }
        int low = pos;
        int high = tangentTable.length - 1;
        // A binary search finds the largest table index whose tangent is at or below value. The
        // table has one entry per degree.
        pos = (high + low) >> 1;
        while (low < high) {
            if (value == tangentTable[pos + 1]) {
                pos++;
                break;
            } else if (value > tangentTable[pos + 1]) {
                low = pos + 1;
            } else {
                high = pos;
            }
            pos = (low + high) >> 1;
        }
        return inv ? -pos : pos;
    }

    /**
     * Returns the arctan in radians.
     *
     * @param arg the value to find the arctan for. needs to be multiplied by
     *          1000000.
     * @return an angle in radians multiplied by 1000000.
     */
    public static int atanApprox(int arg) {
        int rounds = 0;
        boolean neg = false;
        boolean inv = false;
        long x = arg;

        if (x < 0L) {
            neg = true;
            x = -x;
        }

        if (x > 1000000) {
            // For values above 1, atan(1/x) is used, then pi/2 minus the result is taken below.
            x = 1000L * 1000 * 1000 * 1000 / x;
            inv = true;
        }
        // Each round subtracts pi/6 until x is at most about tan(15°), keeping the rational
        // approximation accurate.
        while (x > 261799 /* reduce the range */) {
            long scale = 1000L * 1000 * 1000 * 1000 / (x + 1732050);
            /* tan(a - pi/6) = (tan(a) * sqrt(3) - 1) / (tan(a) + sqrt(3)) */
            x = ((x * 1732050) / 1000000 - 1000000) * scale / 1000000;
            rounds++;
        }
        long xx = x * x / 1000000;
        x = (559137000000L / (xx + 1408781) + 603105 - xx * 51604 / 1000000) * x / 1000000;

        /* add back pi/6 for every reduction round */
        while ((rounds--) > 0) x = x + (523598);
        if (inv) x = 1570796 /* pi/2 */ - x;
        if (neg) x = -x;
        return (int) x;
    }

    /**
     * Takes a 64bit integer value as input and returns its square root
     * rounded to the nearest integer.
     *
     * @param val the value.
     * @return the rounded square root.
     */
    public static int isqrt(long val) {
        // A bitwise square root starting from the top even bit, 2^62. The final step rounds to
        // nearest.
        long temp, g = 0L, b = 4611686018427387904L;

        do {
            if (val >= (temp = g + b)) {
                val -= temp;
                g = temp + b;
            }
            g >>>= 1;
        } while ((b >>= 2) != 0L);

        if (val > g) {
            g++;
        }

        return (int) g;
    }

    public static int isqrtInt(int v) {
        int temp, g = 0, b = 1 << 30;
        do {
            if (v >= (temp = g + b)) {
                v -= temp;
                g = temp + b;
            }
            g >>>= 1;
        } while ((b >>= 2) != 0);
        if (v > g) g++;
        return g;
    }

    /**
     * Makes a power of 10. Implements Math.pow(10,..).
     *
     * @param mult  unused.
     * @param right the power of 10 to create. example 3 will create 1000.
     * @return the power of 10.
     */
    public static int pow10(int mult, int right) {
        // mult is never read.
        if (right == 0) return 1;
        if (right == 1) return 10;

        int pow10 = 10;
        for (int i = 1; i < right; i++) {
            pow10 *= 10;
        }
        return pow10;
    }

    /**
     * Approximates exp() with a power series in fixed point math.
     *
     * @param arg value to raise to exp(). must be multiplied by 1000000.
     * @return the exp() of the input multiplied by 1000000.
     */
    public static int expSeries(int arg) {
        int i;
        long u = 1, f = 1, q;
        long x = arg;
        long sum = 1000000; // 1.0

        // There are 14 terms. From the second term on, u and q are rescaled by 1e6 so that u stays
        // at 1e6 scale.
        for (i = 1; i < 15; i++) {
            u = u * x;
            f = f * i;
            q = u / f;
            if (i > 1) {
                q = q / 1000000;
                u = u / 1000000;
            }
            sum = sum + q;
        }

        return (int) sum;
    }

    /**
     * Tangent as the quotient of cos() and sin().
     *
     * @param degX1e8 the angle in degrees multiplied by 1000000
     * @return the tangent value multiplied by 100000000.
     */
    public static int tan(int degX1e8) {
        // A zero sine, at multiples of 180 degrees, throws ArithmeticException.
        return (int) (cos(degX1e8) * 100000000L / sin(degX1e8));
    }

    /**
     * Natural logarithm from the series of 2 * atanh((x - 1) / (x + 1)).
     *
     * @param x the value multiplied by 10000.
     * @return the logarithm multiplied by 10000.
     */
    public static int log(int x) {
        int FP_10 = 10000;
        // y = (x-1)/(x+1) scaled by 1e4. Four odd terms are summed. For example, x=20000 gives
        // y=3333, so the result is about 6931.
        int y = (x - FP_10) * FP_10 / (x + FP_10);
        int yy = y * y / FP_10;
        int ret = 0, pow = FP_10;

        for (int i = 1; i <= 8; i += 2) {
            ret += y * pow / i / FP_10;
            pow = pow * yy / FP_10;
        }
        return ret * 2;
    }
}
