/*
 * Static numeric helpers for 2D vectors and angles, plus two shared text painters that are created
 * once at class load with their heights cached.
 */
package unnamed;

public final class MathUtil {
    public static int pendingCount = 0;
    public static int activeCount = 0;
    public static final TextPainter SMALL_FONT;
    public static final TextPainter LARGE_FONT;
    public static final int SMALL_HEIGHT;
    public static final int LARGE_HEIGHT;

    static {
        SMALL_FONT = GraphicsFactory.getInstance().createSurface(0, 0);
        LARGE_FONT = GraphicsFactory.getInstance().createSurface(0, 1);
        GraphicsFactory.getInstance().createSurface(1, 0);
        GraphicsFactory.getInstance().createSurface(1, 1);
        SMALL_HEIGHT = MathUtil.SMALL_FONT.getCount();
        LARGE_HEIGHT = MathUtil.LARGE_FONT.getCount();
    }

    /**
     * Positive when v turns counter-clockwise from u.
     */
    public static float cross(float[] u, float[] v) {
        return u[0] * v[1] - u[1] * v[0];
    }

    /**
     * Folds x into [0, π/12] using odd symmetry, atan(x) = π/2 − atan(1/x), and steps x' = (√3x −
     * 1)/(x + √3), each worth π/6. After a rational fit it adds π/6 back per step. Example: 1 goes
     * to about 0.268 and then to about −0.268; the fit gives about −0.262, plus 2·π/6, which is
     * about 0.785.
     */
    public static float atan(float x) {
        boolean negative = false;
        boolean complement = false;
        int halvings = 0;
        if (x < 0.0f) {
            x = -x;
            negative = true;
        }
        if (x > 1.0f) {
            x = 1.0f / x;
            complement = true;
        }
        while (x > 0.2617994f) {
            float s = 1.7320508f * x;
            x = (s - 1.0f) * (1.0f / (x + 1.7320508f));
            halvings++;
        }
        x *= 0.5591371f / (x * x + 1.4087812f) + 0.6031058f - x * x * 0.05160454f;
        while (halvings > 0) {
            x += 0.5235988f;
            halvings--;
        }
        if (complement)
            x = 1.5707964f - x;
        if (negative)
            x = -x;
        return x;
    }

    /**
     * Counts magnitude bits plus one sign bit: 0 gives 1, 5 (binary 101) gives 4, and −1 gives 2.
     */
    public static int bitLength(int i) {
        if (i == 0)
            return 1;
        if (i < 0)
            i = ~i + 1;
        long l = (long) i & 0xFFFFFFFFL;
        int len;
        if (l == 0L)
            len = 1;
        else {
            len = 0;
            while (l != 0L) {
                l >>= 1;
                len++;
            }
        }
        return len + 1;
    }

    /**
     * Scales the array in place to unit length and returns that same array; a zero vector gives
     * NaN components.
     */
    public static float[] normalize(float[] value) {
        float[] v = value;

        float len = (float) Math.sqrt((double) (v[0] * v[0] + v[1] * v[1]));
        value[0] /= len;
        value[1] /= len;
        return value;
    }
}
