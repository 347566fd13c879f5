package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

/** The room: the care menu, needs, illness, day and night, growing up, the status page, debug mode. */
public class RoomTest {
    private GameDriver game;

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    // ---- ways into the room ----

    /** A new pet in the room with the tutorial skipped. */
    private void room() throws Exception {
        game = GameDriver.room(0);
        assertEquals(0, game.getInt("flagB"));
        game.set("levelData.moveSpeed", Integer.valueOf(8));
    }

    private void set(String path, int value) throws Exception {
        game.set(path, Integer.valueOf(value));
    }

    private Object item() throws Exception {
        return Array.get(game.get("effects"), 0);
    }

    /** Moves the icon cursor of the main row (mode 0) or the inside row (mode 4) with left/right. */
    private void toIcon(int index) throws Exception {
        game.waitFor("pendingAction2", "0", 3000);
        String cursor = game.getInt("gameClock.menuRow") == 4 ? "cursorC" : "menuIndex2";
        for (int i = 0; i < 4 && game.getInt(cursor) != index; i++) {
            game.key(GameDriver.RIGHT);
        }
        assertEquals(index, game.getInt(cursor));
    }

    /** From the main row: opens the category's list and moves down to the entry (OK not yet pressed). */
    private void openList(int category, int entry) throws Exception {
        toIcon(category);
        game.key(GameDriver.OK);
        game.waitFor("pendingAction2", "0", 5000);
        for (int i = 0; i < entry; i++) {
            game.key(GameDriver.DOWN);
        }
    }

    /**
     * Presses OK on an item with the pet held still at the right end of its walk, facing right;
     * checks that the posted item turns the pet toward it, then lets the pet walk.
     */
    private void postAndCheckHeading() throws Exception {
        set("levelData.moveSpeed", 0);
        set("levelData.walkTicks", 0);
        set("levelData.subState", 0);
        set("levelData.petX", 261);
        set("levelData.dir", 1);
        game.key(GameDriver.OK);
        Object item = item();
        if (item != null) {
            int x = item.getClass().getField("x").getInt(item);
            assertEquals("the pet turns toward the item", game.getInt("levelData.petX") < x ? 1 : 0,
                    game.getInt("levelData.dir"));
            assertEquals("the pet walks", 2, game.getInt("levelData.action"));
        }
        set("levelData.moveSpeed", 8);
    }

    private void waitForAnim(int anim) throws Exception {
        assertEquals(String.valueOf(anim), String.valueOf(game.waitFor("levelData.curAnim", String.valueOf(anim), 8000)));
    }

    private void waitIdle() throws Exception {
        game.waitFor("levelData.state", "1", 8000);
    }

    /**
     * Sets the clock just before a checkpoint and lets it pass, with the risk roll held off (the
     * lock the tutorial uses).
     */
    private void passTick(int ticks) throws Exception {
        game.set("gameClock.locked", Boolean.TRUE);
        set("gameClock.ticks", ticks);
        game.frames(4);
        game.set("gameClock.locked", Boolean.FALSE);
    }

    // ---- jobs ----

    @Test
    public void careMenuFoodIsWalkedToAndEatenAndTheLastEntryCloses() throws Exception {
        room();
        openList(0, 0);
        assertEquals("the food list", 2, game.getInt("gameClock.menuRow"));
        postAndCheckHeading();
        waitForAnim(9);
        assertNull("the item is gone once reached", item());
        assertEquals(70, game.getInt("levelData.hunger"));
        assertEquals(60, game.getInt("levelData.tiredness"));
        assertEquals("the list closed", "0", String.valueOf(game.waitFor("gameClock.menuRow", "0", 3000)));

        // down to the last entry and back up one: the third snack is highlighted and eaten
        waitIdle();
        openList(0, 3);
        game.key(GameDriver.UP);
        game.key(GameDriver.OK);
        waitForAnim(11);
        assertEquals(90, game.getInt("levelData.hunger"));

        waitIdle();
        game.waitFor("gameClock.menuRow", "0", 3000);
        openList(0, 3);
        game.key(GameDriver.OK);
        assertNull("the last entry posts nothing", item());
        assertEquals("0", String.valueOf(game.waitFor("gameClock.menuRow", "0", 3000)));
        assertEquals(90, game.getInt("levelData.hunger"));
    }

    @Test
    public void playWashAndFullNeedsGiveTheirAnimationsOrTheRefusal() throws Exception {
        room();
        // play: the second toy trains strength
        openList(1, 1);
        postAndCheckHeading();
        waitForAnim(16);
        assertEquals(5, game.getInt("levelData.strength"));
        // the third toy, reached back up from the last entry, trains manners
        waitIdle();
        game.waitFor("gameClock.menuRow", "0", 3000);
        openList(1, 3);
        game.key(GameDriver.UP);
        game.key(GameDriver.OK);
        waitForAnim(17);
        assertEquals(5, game.getInt("levelData.manners"));
        assertEquals(5, game.getInt("levelData.strength"));
        set("levelData.hunger", 46);
        set("levelData.clean", 46);
        set("levelData.mood", 65);
        set("levelData.tiredness", 46);
        assertEquals(65, game.getInt("levelData.mood"));
        assertEquals(46, game.getInt("levelData.hunger"));

        // full hunger: the refusal instead of eating
        waitIdle();
        set("levelData.hunger", 100);
        openList(0, 1);
        game.key(GameDriver.OK);
        waitForAnim(19);
        assertEquals(6, game.getInt("levelData.action"));
        assertEquals(100, game.getInt("levelData.hunger"));
        assertEquals(46, game.getInt("levelData.tiredness"));

        // inside: left/right move in the row, wash cleans unless already clean
        waitIdle();
        game.waitFor("gameClock.menuRow", "0", 3000);
        toIcon(3);
        game.key(GameDriver.OK);
        assertEquals("the in animation", 10, game.getInt("flagB"));
        assertEquals("4", String.valueOf(game.waitFor("gameClock.menuRow", "4", 5000)));
        assertTrue(game.getBool("gameClock.petInside"));
        toIcon(0);
        game.key(GameDriver.OK);
        waitForAnim(15);
        assertEquals(76, game.getInt("levelData.clean"));
        waitIdle();
        set("levelData.clean", 100);
        game.key(GameDriver.OK);
        waitForAnim(19);
        assertEquals(100, game.getInt("levelData.clean"));
    }

    @Test
    public void statsDecayTheLowestNeedShowsAndAStatAtZeroSendsThePetAway() throws Exception {
        room();
        passTick(999);
        assertEquals("decay at the checkpoint", 48, game.getInt("levelData.hunger"));
        assertEquals(48, game.getInt("levelData.clean"));
        assertEquals(48, game.getInt("levelData.mood"));
        assertEquals(48, game.getInt("levelData.tiredness"));

        set("levelData.clean", 30);
        assertEquals("the dirty pet wants a wash", "4", String.valueOf(game.waitFor("levelData.currentNeed", "4", 2000)));
        assertEquals(3, game.getInt("levelData.faceIconSprite.animIndex"));
        set("levelData.needWaitTicks", 79);
        assertEquals("it walks with the need icon", "3", String.valueOf(game.waitFor("levelData.action", "3", 3000)));
        assertEquals(0, game.getInt("levelData.state"));

        set("levelData.mood", 1);
        passTick(1999);
        assertEquals("3", String.valueOf(game.waitFor("screenState", "3", 20000)));
        assertTrue("the pet has left", game.getBool("levelData.left"));
    }

    @Test
    public void theNeedShownIsTheLowestStatUnderFiftyWithTiesInOrder() throws Exception {
        room();
        set("levelData.hunger", 40);
        set("levelData.clean", 40);
        set("levelData.needWaitTicks", 0);
        assertEquals("hunger wins a tie", "1", String.valueOf(game.waitFor("levelData.currentNeed", "1", 2000)));
        assertEquals(game.getInt("levelData.favoriteFood"), game.getInt("levelData.faceIconSprite.animIndex"));
        set("levelData.mood", 20);
        set("levelData.needWaitTicks", 0);
        assertEquals("3", String.valueOf(game.waitFor("levelData.currentNeed", "3", 2000)));
        set("levelData.tiredness", 10);
        set("levelData.needWaitTicks", 0);
        assertEquals("2", String.valueOf(game.waitFor("levelData.currentNeed", "2", 2000)));
        set("levelData.hunger", 50);
        set("levelData.clean", 50);
        set("levelData.mood", 50);
        set("levelData.tiredness", 50);
        set("levelData.needWaitTicks", 0);
        assertEquals("no need at fifty", "0", String.valueOf(game.waitFor("levelData.currentNeed", "0", 2000)));
        assertEquals("the risk without needs", 2, game.getInt("levelData.illnessRisk"));
        set("levelData.hunger", 37);
        game.frames(2);
        assertEquals("hunger 37 adds (50 - 30) / 2", 12, game.getInt("levelData.illnessRisk"));
    }

    @Test
    public void theRiskRollMakesThePetIllOnlyCuringHelpsAndGoingOutIsRefused() throws Exception {
        room();
        set("levelData.hunger", 9);
        set("levelData.clean", 9);
        set("levelData.mood", 9);
        set("levelData.tiredness", 9);
        game.frames(2);
        assertEquals("four stats under ten", 102, game.getInt("levelData.illnessRisk"));
        set("gameClock.ticks", 999);
        game.frames(4);
        assertTrue("a risk over 100 always makes ill", game.getBool("levelData.ill"));
        assertEquals("4", String.valueOf(game.waitFor("gameClock.menuRow", "4", 5000)));
        assertEquals(13, game.getInt("levelData.curAnim"));
        set("levelData.hunger", 50);
        set("levelData.clean", 50);
        set("levelData.mood", 50);
        set("levelData.tiredness", 50);

        toIcon(0);
        game.key(GameDriver.OK);
        assertEquals("no washing while ill", 7, game.getInt("flagB"));
        assertNull(item());
        game.key(GameDriver.OK);
        assertEquals(0, game.getInt("flagB"));
        toIcon(2);
        game.key(GameDriver.OK);
        assertEquals("no going out to eat or play while ill", 7, game.getInt("flagB"));
        game.key(GameDriver.OK);
        assertEquals(4, game.getInt("gameClock.menuRow"));

        toIcon(1);
        postAndCheckHeading();
        waitForAnim(14);
        assertFalse(game.getBool("levelData.ill"));
        waitIdle();
        game.key(GameDriver.OK);
        assertEquals("no medicine for a healthy pet", 7, game.getInt("flagB"));
        assertNull(item());
    }

    @Test
    public void nightfallTakesThePetInToSleepFirefliesShowOutsideAndTheNextDayCounts() throws Exception {
        room();
        Object clouds = game.get("clouds");
        passTick(4999);
        assertFalse("night after tick 5000", game.getBool("gameClock.daytime"));
        assertNotSame("fresh fireflies at nightfall", clouds, game.get("clouds"));
        assertEquals("12", String.valueOf(game.waitFor("levelData.curAnim", "12", 5000)));
        assertEquals("asleep inside", 0, game.getInt("levelData.state"));
        assertEquals(5, game.getInt("levelData.action"));
        assertTrue(game.getBool("gameClock.petInside"));
        assertEquals(4, game.getInt("gameClock.menuRow"));

        toIcon(2);
        game.key(GameDriver.OK);
        assertEquals("the out animation", 11, game.getInt("flagB"));
        assertEquals("0", String.valueOf(game.waitFor("flagB", "0", 5000)));
        assertFalse(game.getBool("gameClock.petInside"));
        assertEquals("woken", 1, game.getInt("levelData.state"));
        Object cloud = Array.get(game.get("clouds"), 0);
        int before = cloud.getClass().getField("angle").getInt(cloud);
        game.frames(3);
        assertTrue("the fireflies fly at night outside", before != cloud.getClass().getField("angle").getInt(cloud));

        set("levelData.sleepWaitTicks", 200);
        assertEquals("back in", "10", String.valueOf(game.waitFor("flagB", "10", 2000)));
        assertEquals("to sleep", "12", String.valueOf(game.waitFor("levelData.curAnim", "12", 5000)));
        assertEquals(0, game.getInt("levelData.state"));
        assertTrue(game.getBool("gameClock.petInside"));

        set("levelData.mood", 80);
        passTick(7999);
        assertEquals(1, game.getInt("levelData.days"));
        assertEquals(1, game.getInt("levelData.happyDays"));
        assertTrue(game.getBool("gameClock.daytime"));
        assertEquals("awake in the morning", "1", String.valueOf(game.waitFor("levelData.state", "1", 2000)));
    }

    @Test
    public void aSkillReachingItsMarkCelebratesGrowsReloadsTheSpritesAndShowsTheGrownPanel() throws Exception {
        room();
        set("levelData.level", 2);
        set("levelData.strength", 595);
        Object sprite = game.get("levelData.petSprite");
        openList(1, 1);
        game.key(GameDriver.OK);
        // the cake the celebration starts from is posted, and the pet walks to it
        assertEquals("the celebration", "4", String.valueOf(game.waitFor("levelData.action", "4", 10000)));
        assertEquals(600, game.getInt("levelData.strength"));
        set("levelData.levelTicks", 119);
        assertEquals("2", String.valueOf(game.waitFor("screenState", "2", 3000)));
        assertEquals(5, game.getInt("loadTask"));
        assertEquals("0", String.valueOf(game.waitFor("screenState", "0", 20000)));
        assertEquals(3, game.getInt("levelData.level"));
        assertNotSame("the grown pet's sprites", sprite, game.get("levelData.petSprite"));
        assertEquals("the grown panel", "3", String.valueOf(game.waitFor("flagB", "3", 3000)));
        game.waitFor("flagA", "1", 3000);
        game.key(GameDriver.OK);
        assertEquals("3", String.valueOf(game.waitFor("screenState", "3", 20000)));
    }

    private boolean grows(int level, int strength, int intelligence, int manners) throws Exception {
        set("levelData.level", level);
        set("levelData.strength", strength);
        set("levelData.intelligence", intelligence);
        set("levelData.manners", manners);
        game.set("levelData.levelUpPending", Boolean.FALSE);
        game.call("levelData", "checkLevelUp");
        return game.getBool("levelData.levelUpPending");
    }

    @Test
    public void growingUpNeedsHigherSkillsAtEachLevelAndStopsAtThree() throws Exception {
        game = GameDriver.start();
        assertFalse(grows(0, 99, 99, 99));
        assertTrue(grows(0, 0, 100, 0));
        assertFalse(grows(1, 299, 99, 99));
        assertTrue(grows(1, 100, 0, 100));
        assertTrue(grows(1, 0, 0, 300));
        assertFalse(grows(2, 599, 99, 99));
        assertTrue(grows(2, 100, 100, 100));
        assertTrue(grows(2, 300, 0, 100));
        assertFalse(grows(2, 300, 99, 99));
        assertTrue(grows(2, 0, 600, 0));
        assertFalse("no level after 3", grows(3, 1000, 1000, 1000));
    }

    @Test
    public void theRightSoftKeyOpensAndClosesTheStatusPageOnlyAfterTheTutorial() throws Exception {
        room();
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("the status page", 4, game.getInt("flagB"));
        game.frames(2);
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals(0, game.getInt("flagB"));
        set("gameClock.tutorialStep", 7);
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("not during the tutorial", 0, game.getInt("flagB"));
    }

    @Test
    public void theDebugSequenceTogglesTheOverlayWhoseKeysEditTheStatsAndMakeIll() throws Exception {
        room();
        game.keys(new int[] {'1', '3', '7', '9', '9', '7', '3', '1'});
        assertTrue("debug mode", game.getBool("gameClock.debugMode"));
        game.key(GameDriver.DOWN);
        assertEquals("cleanliness selected", 1, game.getInt("gameClock.debugStat"));
        game.key(GameDriver.LEFT);
        assertEquals(49, game.getInt("levelData.clean"));
        game.key(GameDriver.UP);
        game.key(GameDriver.UP);
        assertEquals("the selection wraps to days", 4, game.getInt("gameClock.debugStat"));
        game.key(GameDriver.RIGHT);
        assertEquals(1, game.getInt("levelData.days"));
        game.key(GameDriver.POUND);
        assertTrue("# makes ill", game.getBool("levelData.ill"));
        game.waitFor("flagB", "0", 5000);
        game.keys(new int[] {'1', '3', '7', '9', '9', '7', '3', '1'});
        assertFalse(game.getBool("gameClock.debugMode"));
    }
}
