package unnamed;

/**
 * String-table ids of the in-game options menu and of the about page lines.
 */
public final class Strings {

    /**
     * Resume, Sound, Help, Quit to title, Exit.
     */
    public static final int[] menuTextIds = { 90, 91, 92, 93, 94 };

    /**
     * About page lines; entry 9 is a placeholder that is replaced by the MIDlet-Version property.
     */
    public static final int[] aboutTextIds = { 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40 };
}
