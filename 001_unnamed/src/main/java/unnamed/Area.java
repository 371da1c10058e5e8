/*
 * Holds a rectangle as left, top, width and height, and sorts strings into numeric type codes by
 * their first character. The is...Type predicates each test the code that typeOf returns.
 */
package unnamed;

public class Area
{
    int left;
    int top;
    int width;
    int height;
    
    public Area(final int left, final int top, final int width, final int height) {
        this.left = left;
        this.top = top;
        this.width = width;
        this.height = height;
    }
    
    public Area() {
    }
    
    /**
     * Maps the first character to a code: 'D' gives 2, 'd' 3, 'C' 4, 'c' 5, and 'B' or 'b' gives
     * 1. Any of F, G, K, M, S or T gives 0. An empty string or any other first character gives 6,
     * and a null string throws.
     */
    public static int typeOf(final String s) {
        if (s.length() < 1) {
            return 6;
        }
        switch (s.charAt(0)) {
            case 68: {
                return 2;
            }
            case 100: {
                return 3;
            }
            case 67: {
                return 4;
            }
            case 99: {
                return 5;
            }
            case 66:
            case 98: {
                return 1;
            }
            case 70:
            case 71:
            case 75:
            case 77:
            case 83:
            case 84: {
                return 0;
            }
            default: {
                return 6;
            }
        }
    }
    
    /**
     * True for codes 2 to 5, so for a first letter of C, c, D or d; typeOf may run up to four
     * times.
     */
    public static boolean isSetType(final String s) {
        return typeOf(s) == 2 || typeOf(s) == 4 || typeOf(s) == 3 || typeOf(s) == 5;
    }
    
    public static boolean isFlatType(final String s) {
        return typeOf(s) == 0;
    }
    
    public static boolean isSingleType(final String s) {
        return typeOf(s) == 1;
    }
    
    /**
     * Only a lowercase 'd' gives code 3.
     */
    public static boolean isTripleType(final String s) {
        return typeOf(s) == 3;
    }
    
    public static boolean isLargeType(final String s) {
        return typeOf(s) == 4 || typeOf(s) == 5;
    }
}
