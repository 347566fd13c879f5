package unnamed;

/**
 * A direction in fixed point (see TrigUtil). scale sets x and y to the direction times a length;
 * reset puts them back to the direction.
 */
public final class ScreenPoint {
    public int x;
    public int y;
    public int dirX;
    public int dirY;

    public ScreenPoint(int x, int y) {
        this.dirX = x;
        this.dirY = y;
        // x and y start equal to the direction.
        reset();
    }

    public final void scale(int length) {
        // multiply drops 16 fraction bits; a unit direction (65536) times length 40 gives 40.
        x = TrigUtil.multiply(dirX, length);
        y = TrigUtil.multiply(dirY, length);
    }

    public final void reset() {
        x = dirX;
        y = dirY;
    }
}
