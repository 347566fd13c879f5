/*
 * Plays the pet room through GameDriver and checks the care menu, needs and illness, day and
 * night, growing up, the status page and the debug overlay. Most tests start with room(). Helpers
 * then steer the icon and list cursors with key presses, hold the pet still before posting an
 * item, wait for an animation or the idle state, and jump the clock to just before a checkpoint
 * tick. Fields are read and set by dotted paths, and waitFor results are compared as text.
 * tearDown stops whichever game a test started.
 */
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
    /**
     * The game of the current test; null until one starts, which tearDown checks.
     */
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
        // Room 0 must open on the plain room view, 0. moveSpeed 8 is the walking speed that
        // postAndCheckHeading restores after holding the pet still.
        game = GameDriver.room(0);
        assertEquals(0, game.getInt("roomView"));
        game.set("pet.moveSpeed", Integer.valueOf(8));
    }

    private void set(String path, int value) throws Exception {
        game.set(path, Integer.valueOf(value));
    }

    private Object item() throws Exception {
        // The first element of effects is the item posted for the pet; null means nothing is
        // posted.
        return Array.get(game.get("effects"), 0);
    }

    /** Moves the icon cursor of the main row (menuRow 0) or the inside row (menuRow 4) with left/right. */
    private void toIcon(int index) throws Exception {
        // Keys are only sent once listSlide is 0, so no press lands while a list still slides in
        // or out.
        game.waitFor("listSlide", "0", 3000);
        String cursor = game.getInt("gameClock.menuRow") == 4 ? "insideIconIndex" : "mainIconIndex";
        // The cursor moves right at most four times, and the assert below fails if the index was
        // never reached.
        for (int i = 0; i < 4 && game.getInt(cursor) != index; i++) {
            game.key(GameDriver.RIGHT);
        }
        assertEquals(index, game.getInt(cursor));
    }

    /** From the main row: opens the category's list and moves down to the entry (OK not yet pressed). */
    private void openList(int category, int entry) throws Exception {
        toIcon(category);
        game.key(GameDriver.OK);
        // After OK the list slides open; listSlide returning to 0 means it is settled before the
        // DOWN presses.
        game.waitFor("listSlide", "0", 5000);
        for (int i = 0; i < entry; i++) {
            game.key(GameDriver.DOWN);
        }
    }

    /**
     * Presses OK on an item with the pet held still at the right end of its walk, facing right;
     * checks that the posted item turns the pet toward it, then lets the pet walk.
     */
    private void postAndCheckHeading() throws Exception {
        set("pet.moveSpeed", 0);
        set("pet.walkTicks", 0);
        set("pet.subState", 0);
        set("pet.petX", 261);
        set("pet.dir", 1);
        // With speed 0, walkTicks 0, X 261 and dir 1 (right), the pet cannot move before OK. The
        // expected dir is 1 if the item lies right of petX, else 0, so an item posted on the left
        // must turn it.
        game.key(GameDriver.OK);
        Object item = item();
        // No item was posted, for example after a refusal, so there is no heading to check.
        if (item != null) {
            int x = item.getClass().getField("x").getInt(item);
            assertEquals("the pet turns toward the item", game.getInt("pet.petX") < x ? 1 : 0,
                    game.getInt("pet.dir"));
            assertEquals("the pet walks", 2, game.getInt("pet.action"));
        }
        set("pet.moveSpeed", 8);
    }

    private void waitForAnim(int anim) throws Exception {
        // Waits up to 8 s for curAnim to reach the given animation number.
        assertEquals(String.valueOf(anim), String.valueOf(game.waitFor("pet.curAnim", String.valueOf(anim), 8000)));
    }

    private void waitIdle() throws Exception {
        // waitIdle treats pet.state 1 as idle.
        game.waitFor("pet.state", "1", 8000);
    }

    /**
     * Sets the clock just before a checkpoint and lets it pass, with the risk roll held off (the
     * lock the tutorial uses).
     */
    private void passTick(int ticks) throws Exception {
        // The lock holds off the risk roll. Ticks are set one below the checkpoint, and four
        // frames carry the clock past it before the lock is lifted.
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
        // Category 0 opens the food list, menuRow 2.
        assertEquals("the food list", 2, game.getInt("gameClock.menuRow"));
        postAndCheckHeading();
        // Animation 9 is eating the first food, which leaves hunger at 70 and tiredness at 60 and
        // then closes the list.
        waitForAnim(9);
        assertNull("the item is gone once reached", item());
        assertEquals(70, game.getInt("pet.hunger"));
        assertEquals(60, game.getInt("pet.tiredness"));
        assertEquals("the list closed", "0", String.valueOf(game.waitFor("gameClock.menuRow", "0", 3000)));

        // down to the last entry and back up one: the third snack is highlighted and eaten
        waitIdle();
        // Entry 3 is the last one; UP from it lands on the third snack, which plays animation 11
        // and raises hunger to 90.
        openList(0, 3);
        game.key(GameDriver.UP);
        game.key(GameDriver.OK);
        waitForAnim(11);
        assertEquals(90, game.getInt("pet.hunger"));

        waitIdle();
        game.waitFor("gameClock.menuRow", "0", 3000);
        openList(0, 3);
        // OK on the last entry only closes the list: nothing is posted and hunger stays 90.
        game.key(GameDriver.OK);
        assertNull("the last entry posts nothing", item());
        assertEquals("0", String.valueOf(game.waitFor("gameClock.menuRow", "0", 3000)));
        assertEquals(90, game.getInt("pet.hunger"));
    }

    @Test
    public void playWashAndFullNeedsGiveTheirAnimationsOrTheRefusal() throws Exception {
        room();
        // play: the second toy trains strength
        openList(1, 1);
        postAndCheckHeading();
        waitForAnim(16);
        assertEquals(5, game.getInt("pet.strength"));
        // the third toy, reached back up from the last entry, trains manners
        waitIdle();
        game.waitFor("gameClock.menuRow", "0", 3000);
        openList(1, 3);
        game.key(GameDriver.UP);
        game.key(GameDriver.OK);
        // The third toy plays animation 17 and trains manners only; strength stays 5.
        waitForAnim(17);
        assertEquals(5, game.getInt("pet.manners"));
        assertEquals(5, game.getInt("pet.strength"));
        set("pet.hunger", 46);
        set("pet.clean", 46);
        set("pet.mood", 65);
        set("pet.tiredness", 46);
        // The values set just above hold, so they are the base the refusal below must leave
        // untouched.
        assertEquals(65, game.getInt("pet.mood"));
        assertEquals(46, game.getInt("pet.hunger"));

        // full hunger: the refusal instead of eating
        waitIdle();
        set("pet.hunger", 100);
        openList(0, 1);
        game.key(GameDriver.OK);
        // With hunger at 100 the food is refused: animation 19, action 6, and hunger and tiredness
        // stay unchanged.
        waitForAnim(19);
        assertEquals(6, game.getInt("pet.action"));
        assertEquals(100, game.getInt("pet.hunger"));
        assertEquals(46, game.getInt("pet.tiredness"));

        // inside: left/right move in the row, wash cleans unless already clean
        waitIdle();
        game.waitFor("gameClock.menuRow", "0", 3000);
        // Icon 3 takes the pet in: roomView 10 plays the in animation, then the inside row
        // (menuRow 4) appears.
        toIcon(3);
        game.key(GameDriver.OK);
        assertEquals("the in animation", 10, game.getInt("roomView"));
        assertEquals("4", String.valueOf(game.waitFor("gameClock.menuRow", "4", 5000)));
        assertTrue(game.getBool("gameClock.petInside"));
        // Inside icon 0 is wash: animation 15 takes clean from 46 to 76.
        toIcon(0);
        game.key(GameDriver.OK);
        waitForAnim(15);
        assertEquals(76, game.getInt("pet.clean"));
        waitIdle();
        set("pet.clean", 100);
        // The pet is already at full cleanliness, so wash gives the refusal animation 19 and clean
        // stays 100.
        game.key(GameDriver.OK);
        waitForAnim(19);
        assertEquals(100, game.getInt("pet.clean"));
    }

    @Test
    public void statsDecayTheLowestNeedShowsAndAStatAtZeroSendsThePetAway() throws Exception {
        room();
        // At the tick-1000 checkpoint each need decays to 48.
        passTick(999);
        assertEquals("decay at the checkpoint", 48, game.getInt("pet.hunger"));
        assertEquals(48, game.getInt("pet.clean"));
        assertEquals(48, game.getInt("pet.mood"));
        assertEquals(48, game.getInt("pet.tiredness"));

        set("pet.clean", 30);
        // Cleanliness 30 makes wash the shown need (4), with face icon 3.
        assertEquals("the dirty pet wants a wash", "4", String.valueOf(game.waitFor("pet.currentNeed", "4", 2000)));
        assertEquals(3, game.getInt("pet.faceIconSprite.animIndex"));
        set("pet.needWaitTicks", 79);
        // needWaitTicks at 79 makes the pet walk with the need icon on the next frame: action 3,
        // state 0.
        assertEquals("it walks with the need icon", "3", String.valueOf(game.waitFor("pet.action", "3", 3000)));
        assertEquals(0, game.getInt("pet.state"));

        set("pet.mood", 1);
        // With mood at 1, the tick-2000 checkpoint takes it to zero; the pet leaves and the game
        // returns to the title (screenState 3).
        passTick(1999);
        assertEquals("3", String.valueOf(game.waitFor("screenState", "3", 20000)));
        assertTrue("the pet has left", game.getBool("pet.left"));
    }

    @Test
    public void theNeedShownIsTheLowestStatUnderFiftyWithTiesInOrder() throws Exception {
        room();
        set("pet.hunger", 40);
        set("pet.clean", 40);
        set("pet.needWaitTicks", 0);
        // Hunger and cleanliness tie at 40 and hunger (1) wins; its face icon is the favourite
        // food. needWaitTicks is cleared before each check so the need is chosen again.
        assertEquals("hunger wins a tie", "1", String.valueOf(game.waitFor("pet.currentNeed", "1", 2000)));
        assertEquals(game.getInt("pet.favoriteFood"), game.getInt("pet.faceIconSprite.animIndex"));
        set("pet.mood", 20);
        set("pet.needWaitTicks", 0);
        // Mood 20 is now the lowest, so the need is 3; then tiredness 10 makes it 2.
        assertEquals("3", String.valueOf(game.waitFor("pet.currentNeed", "3", 2000)));
        set("pet.tiredness", 10);
        set("pet.needWaitTicks", 0);
        assertEquals("2", String.valueOf(game.waitFor("pet.currentNeed", "2", 2000)));
        set("pet.hunger", 50);
        set("pet.clean", 50);
        set("pet.mood", 50);
        set("pet.tiredness", 50);
        set("pet.needWaitTicks", 0);
        assertEquals("no need at fifty", "0", String.valueOf(game.waitFor("pet.currentNeed", "0", 2000)));
        // With every stat at 50 no need shows, and the illness risk is its base of 2.
        assertEquals("the risk without needs", 2, game.getInt("pet.illnessRisk"));
        set("pet.hunger", 37);
        game.frames(2);
        // Hunger 37 raises the risk from 2 to 12, the 10 that the message works out as (50 - 30) /
        // 2.
        assertEquals("hunger 37 adds (50 - 30) / 2", 12, game.getInt("pet.illnessRisk"));
    }

    @Test
    public void theRiskRollMakesThePetIllOnlyCuringHelpsAndGoingOutIsRefused() throws Exception {
        room();
        set("pet.hunger", 9);
        set("pet.clean", 9);
        set("pet.mood", 9);
        set("pet.tiredness", 9);
        game.frames(2);
        // All four stats at 9 give a risk of 102.
        assertEquals("four stats under ten", 102, game.getInt("pet.illnessRisk"));
        set("gameClock.ticks", 999);
        // The clock is not locked here, so the roll runs at tick 1000, and any risk over 100 makes
        // the pet ill.
        game.frames(4);
        assertTrue("a risk over 100 always makes ill", game.getBool("pet.ill"));
        assertEquals("4", String.valueOf(game.waitFor("gameClock.menuRow", "4", 5000)));
        assertEquals(13, game.getInt("pet.curAnim"));
        set("pet.hunger", 50);
        set("pet.clean", 50);
        set("pet.mood", 50);
        set("pet.tiredness", 50);

        toIcon(0);
        // Washing is refused while ill: roomView 7 shows the refusal, nothing is posted, and OK
        // dismisses it.
        game.key(GameDriver.OK);
        assertEquals("no washing while ill", 7, game.getInt("roomView"));
        assertNull(item());
        game.key(GameDriver.OK);
        assertEquals(0, game.getInt("roomView"));
        toIcon(2);
        game.key(GameDriver.OK);
        // Going out (inside icon 2) is refused the same way, and the pet stays in the inside row.
        assertEquals("no going out to eat or play while ill", 7, game.getInt("roomView"));
        game.key(GameDriver.OK);
        assertEquals(4, game.getInt("gameClock.menuRow"));

        toIcon(1);
        postAndCheckHeading();
        // Inside icon 1 posts medicine; animation 14 cures the pet. A second dose on a healthy pet
        // is refused.
        waitForAnim(14);
        assertFalse(game.getBool("pet.ill"));
        waitIdle();
        game.key(GameDriver.OK);
        assertEquals("no medicine for a healthy pet", 7, game.getInt("roomView"));
        assertNull(item());
    }

    @Test
    public void nightfallTakesThePetInToSleepFirefliesShowOutsideAndTheNextDayCounts() throws Exception {
        room();
        // The current fireflies array is kept so the check after nightfall can tell that a new one
        // replaced it.
        Object fireflies = game.get("fireflies");
        passTick(4999);
        assertFalse("night after tick 5000", game.getBool("gameClock.daytime"));
        assertNotSame("fresh fireflies at nightfall", fireflies, game.get("fireflies"));
        // At night the pet goes in and sleeps: animation 12, state 0, action 5, inside row 4.
        assertEquals("12", String.valueOf(game.waitFor("pet.curAnim", "12", 5000)));
        assertEquals("asleep inside", 0, game.getInt("pet.state"));
        assertEquals(5, game.getInt("pet.action"));
        assertTrue(game.getBool("gameClock.petInside"));
        assertEquals(4, game.getInt("gameClock.menuRow"));

        toIcon(2);
        game.key(GameDriver.OK);
        // Going out at night wakes the pet (state 1) after the out animation, roomView 11.
        assertEquals("the out animation", 11, game.getInt("roomView"));
        assertEquals("0", String.valueOf(game.waitFor("roomView", "0", 5000)));
        assertFalse(game.getBool("gameClock.petInside"));
        assertEquals("woken", 1, game.getInt("pet.state"));
        Object firefly = Array.get(game.get("fireflies"), 0);
        int before = firefly.getClass().getField("angle").getInt(firefly);
        game.frames(3);
        // The same firefly's angle changes within three frames, so fireflies move at night while
        // the pet is outside.
        assertTrue("the fireflies fly at night outside", before != firefly.getClass().getField("angle").getInt(firefly));

        set("pet.sleepWaitTicks", 200);
        // sleepWaitTicks at 200 sends the pet back in (roomView 10) to sleep.
        assertEquals("back in", "10", String.valueOf(game.waitFor("roomView", "10", 2000)));
        assertEquals("to sleep", "12", String.valueOf(game.waitFor("pet.curAnim", "12", 5000)));
        assertEquals(0, game.getInt("pet.state"));
        assertTrue(game.getBool("gameClock.petInside"));

        set("pet.mood", 80);
        // Mood 80 going into the tick-8000 checkpoint counts day 1 as a happy day; morning comes
        // and the pet wakes.
        passTick(7999);
        assertEquals(1, game.getInt("pet.days"));
        assertEquals(1, game.getInt("pet.happyDays"));
        assertTrue(game.getBool("gameClock.daytime"));
        assertEquals("awake in the morning", "1", String.valueOf(game.waitFor("pet.state", "1", 2000)));
    }

    @Test
    public void aSkillReachingItsMarkCelebratesGrowsReloadsTheSpritesAndShowsTheGrownPanel() throws Exception {
        room();
        set("pet.level", 2);
        set("pet.strength", 595);
        Object sprite = game.get("pet.petSprite");
        openList(1, 1);
        game.key(GameDriver.OK);
        // the cake the celebration starts from is posted, and the pet walks to it
        assertEquals("the celebration", "4", String.valueOf(game.waitFor("pet.action", "4", 10000)));
        assertEquals(600, game.getInt("pet.strength"));
        set("pet.levelTicks", 119);
        assertEquals("2", String.valueOf(game.waitFor("screenState", "2", 3000)));
        assertEquals(5, game.getInt("loadTask"));
        assertEquals("0", String.valueOf(game.waitFor("screenState", "0", 20000)));
        assertEquals(3, game.getInt("pet.level"));
        // Level 3 loads a new sprite object, and the grown panel (roomView 3) closes to the title
        // on OK.
        assertNotSame("the grown pet's sprites", sprite, game.get("pet.petSprite"));
        assertEquals("the grown panel", "3", String.valueOf(game.waitFor("roomView", "3", 3000)));
        game.waitFor("roomPhase", "1", 3000);
        game.key(GameDriver.OK);
        assertEquals("3", String.valueOf(game.waitFor("screenState", "3", 20000)));
    }

    private boolean grows(int level, int strength, int intelligence, int manners) throws Exception {
        set("pet.level", level);
        set("pet.strength", strength);
        set("pet.intelligence", intelligence);
        set("pet.manners", manners);
        // The flag is cleared first, so the result reflects only this checkLevelUp call.
        game.set("pet.levelUpPending", Boolean.FALSE);
        game.call("pet", "checkLevelUp");
        return game.getBool("pet.levelUpPending");
    }

    @Test
    public void growingUpNeedsHigherSkillsAtEachLevelAndStopsAtThree() throws Exception {
        game = GameDriver.start();
        // From level 0 one skill at 100 is enough. From 1, the passing cases are one skill at 300
        // or two at 100. From 2, they are three at 100, 300 with 100, or one at 600. Level 3 never
        // grows.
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
        // The right soft key opens the status page (roomView 4) and closes it again.
        assertEquals("the status page", 4, game.getInt("roomView"));
        game.frames(2);
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals(0, game.getInt("roomView"));
        set("gameClock.tutorialStep", 7);
        game.key(GameDriver.RIGHT_SOFT);
        // With tutorialStep set to 7, the same key does nothing.
        assertEquals("not during the tutorial", 0, game.getInt("roomView"));
    }

    @Test
    public void theDebugSequenceTogglesTheOverlayWhoseKeysEditTheStatsAndMakeIll() throws Exception {
        room();
        // Keying 1, 3, 7, 9, 9, 7, 3, 1 toggles debug mode; the same sequence below turns it off.
        game.keys(new int[] {'1', '3', '7', '9', '9', '7', '3', '1'});
        assertTrue("debug mode", game.getBool("gameClock.debugMode"));
        game.key(GameDriver.DOWN);
        assertEquals("cleanliness selected", 1, game.getInt("gameClock.debugStat"));
        // DOWN selects cleanliness (1) and LEFT lowers it to 49.
        game.key(GameDriver.LEFT);
        assertEquals(49, game.getInt("pet.clean"));
        game.key(GameDriver.UP);
        game.key(GameDriver.UP);
        // Two UP presses go from 1 to 0 and then wrap to 4, days, which RIGHT raises to 1.
        assertEquals("the selection wraps to days", 4, game.getInt("gameClock.debugStat"));
        game.key(GameDriver.RIGHT);
        assertEquals(1, game.getInt("pet.days"));
        // # makes the pet ill; the room view returning to 0 is awaited before the sequence is
        // typed again.
        game.key(GameDriver.POUND);
        assertTrue("# makes ill", game.getBool("pet.ill"));
        game.waitFor("roomView", "0", 5000);
        game.keys(new int[] {'1', '3', '7', '9', '9', '7', '3', '1'});
        assertFalse(game.getBool("gameClock.debugMode"));
    }
}
