package unnamed;

/**
 * String-table ids of the achievement names and descriptions and of the tutorial box texts.
 */
public final class LabelTable {

    /**
     * Names of the 24 achievements, by achievement number.
     */
    public static final int[] achievementNameIds = {
        132, 133, 134, 135, 136, 137, 138, 139, 140, 141, 142, 143,
        144, 145, 146, 147, 148, 149, 150, 151, 152, 153, 154, 155
    };

    /**
     * Descriptions of the 24 achievements, by achievement number.
     */
    public static final int[] achievementDescriptionIds = {
        156, 157, 158, 159, 160, 161, 162, 163, 164, 165, 166, 167,
        168, 169, 170, 171, 172, 173, 174, 175, 176, 177, 178, 179
    };

    /**
     * Tutorial box texts, by tutorial step 0 to 8.
     */
    public static final int[] infoTextIds = { 20, 21, 22, 23, 24, 25, 26, 27, 28 };
}
