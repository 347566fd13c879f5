package unnamed;

/**
 * The 24 achievements: which are done, their points and the points earned, kept in the
 * "achievement" record store.
 */
public final class AchievementFlags {
    /**
     * Static, so every instance shares these flags; totalPoints is per instance and load rebuilds
     * it from them.
     */
    public static boolean[] completed = new boolean[24];
    /**
     * Points by achievement number. They sum to 5000: 10 x 100 + 9 x 250 + 5 x 350.
     */
    public static final int[] points = {
        100, 100, 100, 100, 100, 100, 100, 100, 100, 100, 250, 250,
        250, 250, 250, 250, 250, 250, 250, 350, 350, 350, 350, 350
    };
    public int totalPoints;
    public Display game;

    public AchievementFlags(Display game) {
        this.game = game;
    }

    /**
     * An achievement is unlocked once: its points are added and it becomes the one the room's
     * pop-up shows.
     */
    public final void unlock(int id) {
        if (!completed[id]) {
            completed[id] = true;
            totalPoints += points[id];
            // Only the latest id is kept, so a second unlock before the pop-up opens replaces the
            // first.
            game.unlockedAchievement = id;
        }
    }

    /**
     * Runs every room frame and opens the pop-up for an achievement just unlocked.
     */
    public final void tick() {
        // roomView 0 is the plain room; the pop-up waits while any other panel is open.
        if (game.achievementPopupPending && game.roomView == 0) {
            game.initAchievementPopup();
        }
    }

    public final void load() {
        RecordStoreCache store = new RecordStoreCache();
        try {
            store.open("achievement");
            // The total is never stored; it is rebuilt here from the flags.
            totalPoints = 0;
            for (int i = 0; i < completed.length; i++) {
                // Any value but 1 counts as not done.
                completed[i] = RecordStoreCache.getInt("done" + i, 0) == 1;
                if (completed[i]) {
                    totalPoints += points[i];
                }
            }
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void save() {
        RecordStoreCache store = new RecordStoreCache();
        try {
            store.open("achievement");
            for (int i = 0; i < completed.length; i++) {
                store.put("done" + i, completed[i] ? "1" : "0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            store.close();
        }
    }
}
