/*
 * Acceptance tests for achievements that drive the running game through GameDriver. They send
 * keys, wait for named fields to reach a value, and read or write fields by name, including static
 * ones through stat. Each test gets a fresh driver from GameDriver.room or GameDriver.start, and
 * tearDown stops it. Together the tests check unlocking, the points, when the room pop-up opens,
 * the title menu's list and what survives a restart.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;

import org.junit.After;
import org.junit.Test;

public class AchievementsTest {
    private GameDriver game;

    /**
     * The driver stays null when a test fails before creating one, so tearDown checks for null
     * before stopping it.
     */
    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /** AchievementFlags.unlock(id) on the game's instance. */
    private void unlock(int id) throws Exception {
        Object flags = game.stat("Display", "achievementFlags");
        // The method is looked up with the primitive int.class so it matches unlock(int), and the
        // id is passed boxed as an Integer.
        Method m = flags.getClass().getDeclaredMethod("unlock", new Class[] {int.class});
        m.invoke(flags, new Object[] {new Integer(id)});
    }

    private void setDone(int id, boolean done) throws Exception {
        // completed is a static array on AchievementFlags, so this changes the live flags directly
        // without going through unlock or the points total.
        Array.setBoolean(game.stat("AchievementFlags", "completed"), id, done);
    }

    /** A new pet in the room with the tutorial skipped. */
    private void toRoom() throws Exception {
        game = GameDriver.room(0);
    }

    /** A key in the achievement list, then the frames its scroll animation takes. */
    private void listKey(int code) throws Exception {
        game.key(code);
        // Waiting up to 5000 ms for scrolling to turn false keeps the next key from arriving while
        // the list is still animating.
        game.waitFor("scrolling", "false", 5000);
    }

    @Test
    public void winningTheHardSlidePuzzleUnlocksItOnceAndThePopUpShowsInTheRoomUntilOk() throws Exception {
        toRoom();
        // This digit sequence must switch on debug mode, which the next line asserts.
        game.keys(new int[] {'1', '3', '7', '9', '9', '7', '3', '1'});
        assertTrue("debug mode", game.getBool("gameClock.debugMode"));
        // the games list, its first entry: the slide puzzle
        game.key(GameDriver.RIGHT);
        game.key(GameDriver.RIGHT);
        game.key(GameDriver.OK);
        game.waitFor("listSlide", "0", 3000);
        game.key(GameDriver.OK);
        assertEquals("the mini-game", "1", String.valueOf(game.waitFor("screenState", "1", 20000)));
        game.waitFor("miniGame.introStep", "0", 5000);
        game.waitFor("fadeDone", "true", 3000);
        game.key(GameDriver.OK);
        assertEquals("playing", "1", String.valueOf(game.waitFor("miniGame.screenState", "1", 3000)));
        // the hard level (a grown pet's), with the whole time left
        game.set("miniGame.level", new Integer(2));
        // The hard level is set once play has begun. After digit 0 the test expects the round to
        // be won.
        game.digit(0);
        assertEquals(Boolean.TRUE, game.get("miniGame.won"));
        game.frames(5);
        game.key(GameDriver.OK);
        // points[21] is 350, so one unlock moves the total from 0 to 350.
        assertTrue(game.statFlag("AchievementFlags", "completed", 21));
        assertEquals(350, game.getInt("achievementFlags.totalPoints"));

        assertEquals("back in the room", "0", String.valueOf(game.waitFor("screenState", "0", 20000)));
        // AchievementFlags.tick opens the pop-up only when achievementPopupPending is set and
        // roomView is 0, so it appears only after the room is back. Here roomView 8 is the pop-up.
        assertEquals("the pop-up", "8", String.valueOf(game.waitFor("roomView", "8", 5000)));
        assertEquals(21, game.getInt("unlockedAchievement"));
        assertFalse(game.getBool("achievementPopupPending"));
        String text = (String) game.get("achievementPopup.pager.text");
        assertTrue(text, text.indexOf("Puzzle Pro") >= 0 && text.indexOf("350") >= 0);
        game.frames(10);
        assertEquals("it stays until OK", 8, game.getInt("roomView"));
        game.key(GameDriver.OK);
        assertEquals(0, game.getInt("roomView"));
        game.frames(5);
        assertEquals("shown once", 0, game.getInt("roomView"));
    }

    @Test
    public void unlockAddsItsPointsOnceAndThePointsMakeUp5000() throws Exception {
        game = GameDriver.start();
        game.waitFor("screenState", "15", 15000);
        unlock(22);
        // The second call does nothing because completed[22] is already true, so the total stays
        // at 350. unlock(0) then adds 100, giving 450, and makes 0 the shown achievement.
        unlock(22);
        assertEquals(350, game.getInt("achievementFlags.totalPoints"));
        assertEquals(22, game.getInt("unlockedAchievement"));
        unlock(0);
        assertEquals(450, game.getInt("achievementFlags.totalPoints"));
        assertEquals(0, game.getInt("unlockedAchievement"));
        int[] points = (int[]) game.stat("AchievementFlags", "points");
        int sum = 0;
        for (int i = 0; i < points.length; i++) {
            sum += points[i];
        }
        assertEquals(24, points.length);
        // 10 × 100 + 9 × 250 + 5 × 350 = 1000 + 2250 + 1750 = 5000.
        assertEquals(5000, sum);
    }

    @Test
    public void thePopUpWaitsWhileAnotherPanelIsOpen() throws Exception {
        toRoom();
        unlock(23);
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("the status page", 4, game.getInt("roomView"));
        // The flag is raised while the status page (roomView 4) is open. tick skips it because
        // roomView is not 0, and it fires only after the second soft key closes the page.
        game.set("achievementPopupPending", Boolean.TRUE);
        game.frames(5);
        assertEquals(4, game.getInt("roomView"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("8", String.valueOf(game.waitFor("roomView", "8", 3000)));
        assertEquals(23, game.getInt("unlockedAchievement"));
    }

    @Test
    public void theTitleMenusThirdEntryListsAllWithDetailsAndBackLeavesStepByStep() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        setDone(19, true);
        // The total is set by hand to match points[19] = 350, because setDone changes only the
        // flag.
        game.set("achievementFlags.totalPoints", new Integer(350));
        game.key(GameDriver.DOWN);
        game.key(GameDriver.OK);
        assertEquals("the list", "18", String.valueOf(game.waitFor("screenState", "18", 5000)));
        game.waitFor("fadeDone", "true", 3000);
        assertEquals(0, game.getInt("selectedAchievement"));
        assertEquals("done count", 1, game.getInt("completedCount"));
        for (int i = 0; i < 7; i++) {
            listKey(GameDriver.DOWN);
        }
        assertEquals(7, game.getInt("selectedAchievement"));
        assertTrue("the list scrolled", game.getInt("achievementScrollY") > 0);
        listKey(GameDriver.UP);
        assertEquals(6, game.getInt("selectedAchievement"));
        game.set("selectedAchievement", new Integer(23));
        // Pressing down on the last entry, 23, leaves the selection there; the list does not wrap.
        listKey(GameDriver.DOWN);
        assertEquals("the last one", 23, game.getInt("selectedAchievement"));

        game.key(GameDriver.OK);
        assertEquals("details", 1, game.getInt("viewState"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back to the list", 0, game.getInt("viewState"));
        assertEquals(18, game.getInt("screenState"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("the title menu", "3", String.valueOf(game.waitFor("screenState", "3", 5000)));
    }

    @Test
    public void unlockedAchievementsAndTheTotalSurviveLeavingToTheTitleAndARestart() throws Exception {
        toRoom();
        unlock(20);
        unlock(5);
        // options, "main menu", confirm: the room is saved on the way to the title
        game.key(GameDriver.LEFT_SOFT);
        game.key(GameDriver.UP);
        game.key(GameDriver.UP);
        game.key(GameDriver.OK);
        game.key(GameDriver.OK);
        assertEquals("3", String.valueOf(game.waitFor("screenState", "3", 20000)));
        // The in-memory flags are cleared before the restart, so a true flag afterwards can only
        // come from the record store that AchievementFlags.load reads.
        setDone(20, false);
        setDone(5, false);

        game = game.restart();
        game.waitFor("screenState", "15", 15000);
        assertTrue(game.statFlag("AchievementFlags", "completed", 20));
        assertTrue(game.statFlag("AchievementFlags", "completed", 5));
        assertFalse(game.statFlag("AchievementFlags", "completed", 21));
        // 350 for achievement 20 plus 100 for achievement 5 gives 450, which load recomputes from
        // the saved flags.
        assertEquals(450, game.getInt("achievementFlags.totalPoints"));
    }
}
