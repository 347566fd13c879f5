package unnamed;

/**
 * String-table ids of the title menu labels, in title-menu order.
 */
public final class MenuLabels {

    /**
     * New game, Continue, Achievements, Album, High scores, More games, Music, Help, About, Exit.
     */
    public static final int[] labelIds = { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11 };
}
