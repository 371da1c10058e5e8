/*
 * Submits a ScreenSwitchTask at priority 1073741823 when executed, and offers an arctangent built
 * from a rational approximation.
 */
package unnamed;

public class RandomMath implements Action {
    HomeScreenBase owner;

    RandomMath(HomeScreenBase owner) {
        this.owner = owner;
    }

    public final void execute() {
        NavigationController.getInstance().getVoiceDataStore().submitWithPriority(new ScreenSwitchTask(this), 1073741823);
    }

    public RandomMath() {
    }

    /**
     * Evaluates x times a ratio of two polynomials in x squared.
     */
    public static double atanSeries(double x) {
        double x2 = x * x;
        double num;
        double ratio;
        return (ratio = (num = (((x2 * 16.15364129822302 + 268.42548195503974) * x2 + 1153.029351540485) * x2 + 1780.406316433197) * x2 + 896.7859740366387) / (((((x2 + 58.95697050844462) * x2 + 536.2653740312153) * x2 + 1666.7838148816338) * x2 + 2079.33497444541) * x2 + 896.7859740366387)) * x;
    }

    /**
     * Reduces the argument before using the series: above 2.4142 it uses pi/2 minus atan(1/x), and
     * between the bounds pi/4 plus atan((x-1)/(x+1)). Example: x = 1 takes the middle branch and
     * gives pi/4.
     */
    public static double atan(double x) {
        double result;
        if (x < 0.41421356237309503D) {
            result = atanSeries(x);
        } else if (x > 2.414213562373095D) {
            result = 1.5707963267948966D - atanSeries(1.0D / x);
        } else {
            result = 0.7853981633974483D + atanSeries((x - 1.0D) / (x + 1.0D));
        }
        return result;
    }
}
