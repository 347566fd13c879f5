package unnamed;

/**
 * Fixed-point helpers with 16 fraction bits. Angles are in degrees; with y pointing down, sin is
 * positive below the origin.
 */
public final class TrigUtil {
    private static final int SHIFT = 16;

    public static int cos(int degrees) {
        // (int) truncates toward zero; cos(0) gives 65536.
        return (int) (Math.cos(Math.toRadians(degrees)) * (1 << SHIFT));
    }

    public static int sin(int degrees) {
        return (int) (Math.sin(Math.toRadians(degrees)) * (1 << SHIFT));
    }

    public static int toFixed(int value) {
        return value << SHIFT;
    }

    /**
     * Rounds to the nearest whole number.
     */
    public static int toInt(int fixed) {
        // Adds one half (32768) before the shift: 98304 (1.5) gives 2, while -98304 (-1.5) gives
        // -1 because the shift rounds down.
        return (fixed + (1 << (SHIFT - 1))) >> SHIFT;
    }

    public static int multiply(int a, int b) {
        // The product is taken in long so it cannot overflow before the shift; the result must fit
        // in an int again.
        return (int) (((long) a * b) >> SHIFT);
    }
}
