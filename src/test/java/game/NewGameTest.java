/*
 * Drives the game through GameDriver key presses and checks its screen state, pet and clock
 * fields, covering a new game from pet choice through name entry into the room, then saving on
 * quit and restoring on Continue. Setup helpers reach the pet choice or name entry from the title
 * and assert each step, and quitToTitle walks the options menu to the quit dialog. record and
 * putRecord reach the game's RecordStoreCache through reflection, so tests can check saved values
 * or plant a save before a restart. pixel and head compare one pixel of the game's status image
 * with the bundled head PNG for a given sex.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;

/** New game (pet choice, name entry, loading, drop-in, tutorial) and saving / Continue. */
public class NewGameTest {
    /**
     * The driver for the current test, set by the test or a helper; null if the test never started
     * one.
     */
    private GameDriver game;

    /**
     * Stops the game after each test so the next one starts fresh; the null check covers tests
     * that fail before starting one.
     */
    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * Starts the game, goes to the title, and presses OK on the first entry; waitFor polls up to 3
     * seconds, and its result is compared as a string.
     */
    private void toPetChoice() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        game.key(GameDriver.OK);
        assertEquals("the pet choice", "7", String.valueOf(game.waitFor("screenState", "7", 3000)));
    }

    /**
     * Builds on toPetChoice: a second OK takes the current pet side on to name entry, state 8.
     */
    private void toNameEntry() throws Exception {
        toPetChoice();
        game.key(GameDriver.OK);
        assertEquals("the name entry", "8", String.valueOf(game.waitFor("screenState", "8", 3000)));
    }

    /**
     * The name being typed, as a string of five characters.
     */
    private String name() throws Exception {
        return game.get("nameText").toString();
    }

    /** From the room: options, "quit to title", confirm; waits for the title menu. */
    private void quitToTitle() throws Exception {
        // The left soft key opens the options (state 4) on row 0, so three DOWNs reach row 3,
        // "quit to title", and OK opens its confirm dialog (13).
        game.key(GameDriver.LEFT_SOFT);
        assertEquals(4, game.getInt("screenState"));
        game.keys(new int[] {GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.OK});
        assertEquals("the quit dialog", 13, game.getInt("screenState"));
        game.key(GameDriver.OK);
        // Saving and loading the title can take a while, so up to 20 seconds are allowed before
        // the title state 3 appears.
        game.waitFor("screenState", "3", 20000);
        assertEquals("back at the title", "1", String.valueOf(game.waitFor("titlePhase", "1", 3000)));
    }

    /** A record of one of the game's key/value stores, read through the game's own RecordStoreCache. */
    private String record(String store, String key) throws Exception {
        // The class is loaded through the game canvas's class loader, so the test gets the same
        // class, and the same stores, as the running game.
        Class c = Class.forName("unnamed.RecordStoreCache", true, game.canvas.getClass().getClassLoader());
        Object cache = c.newInstance();
        c.getMethod("open", new Class[] {String.class}).invoke(cache, new Object[] {store});
        // The lookup is invoked with a null target, so it runs as a static method, after the
        // instance has opened the store.
        String value = (String) c.getMethod("get", new Class[] {String.class}).invoke(null, new Object[] {key});
        c.getMethod("close", new Class[0]).invoke(cache, new Object[0]);
        return value;
    }

    /**
     * Writes one key/value pair into a store the same way record reads it: open, put, close.
     */
    private void putRecord(String store, String key, String value) throws Exception {
        Class c = Class.forName("unnamed.RecordStoreCache", true, game.canvas.getClass().getClassLoader());
        Object cache = c.newInstance();
        c.getMethod("open", new Class[] {String.class}).invoke(cache, new Object[] {store});
        c.getMethod("put", new Class[] {String.class, String.class}).invoke(cache, new Object[] {key, value});
        c.getMethod("close", new Class[0]).invoke(cache, new Object[0]);
    }

    /**
     * Reads the single pixel at (5, 5) through the MIDP Image's getRGB by reflection: offset 0,
     * scan length 1, and a 1×1 area.
     */
    private static int pixel(Object midpImage) throws Exception {
        int[] rgb = new int[1];
        Method m = midpImage.getClass().getMethod("getRGB",
                new Class[] {int[].class, int.class, int.class, int.class, int.class, int.class, int.class});
        m.invoke(midpImage, new Object[] {rgb, 0, 1, 5, 5, 1, 1});
        // Masking with 0xffffff drops the alpha byte, so only RGB is compared with the PNG pixel
        // from head.
        return rgb[0] & 0xffffff;
    }

    /**
     * The same (5, 5) pixel from the bundled /res/head0.png or /res/head1.png, alpha removed, for
     * comparison with pixel().
     */
    private int head(int sex) throws Exception {
        return ImageIO.read(getClass().getResource("/res/head" + sex + ".png")).getRGB(5, 5) & 0xffffff;
    }

    // ---- the jobs ----

    @Test
    public void petChoiceSwitchesGoesOnToTheNameAndBacksOutToTheTitle() throws Exception {
        // RIGHT and LEFT toggle petSide between 1 and 0. The right soft key then backs out to the
        // title (3).
        toPetChoice();
        game.key(GameDriver.RIGHT);
        assertEquals(1, game.getInt("petSide"));
        game.key(GameDriver.LEFT);
        assertEquals(0, game.getInt("petSide"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back to the title", 3, game.getInt("screenState"));
        // Keys are only sent once titlePhase reaches 1. OK, RIGHT, OK then selects side 1 and
        // moves on to name entry with selectedSide 1.
        game.waitFor("titlePhase", "1", 3000);
        game.key(GameDriver.OK);
        game.key(GameDriver.RIGHT);
        game.key(GameDriver.OK);
        assertEquals("on to the name", 8, game.getInt("screenState"));
        assertEquals(1, game.getInt("selectedSide"));
    }

    @Test
    public void newGameOverAnExistingPetAsksFirst() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        // Marking an existing pet makes OK on the title open confirm dialog type 2 rather than the
        // pet choice.
        game.set("ownPetEnabled", Boolean.TRUE);
        game.key(GameDriver.OK);
        assertEquals("the confirm dialog", 13, game.getInt("screenState"));
        assertEquals(2, game.getInt("dialogType"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back keeps the pet", 3, game.getInt("screenState"));
        assertTrue(game.getBool("ownPetEnabled"));
        // The first OK reopens the dialog and the second confirms it, which clears ownPetEnabled
        // and goes on to the pet choice (7).
        game.key(GameDriver.OK);
        game.key(GameDriver.OK);
        assertEquals("confirmed: the pet choice", 7, game.getInt("screenState"));
        assertFalse(game.getBool("ownPetEnabled"));
    }

    @Test
    public void nameEntryTypesAConfirmsAndBacksOut() throws Exception {
        toNameEntry();
        // The name starts as "AAAAA" with the cursor at 0. DOWN turns A into B, RIGHT moves to
        // position 1, and two DOWNs turn A into C, giving "BCAAA".
        game.keys(new int[] {GameDriver.DOWN, GameDriver.RIGHT, GameDriver.DOWN, GameDriver.DOWN});
        assertEquals("BCAAA", name());
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back to the pet choice", 7, game.getInt("screenState"));
        // Going back and in again resets the name to "AAAAA". DOWN then OK accepts "BAAAA", stores
        // it in savedName and starts loading task 6.
        game.key(GameDriver.OK);
        assertEquals("a fresh name", "AAAAA", name());
        game.keys(new int[] {GameDriver.DOWN, GameDriver.OK});
        assertEquals("on to loading task 6", 6, game.getInt("loadTask"));
        assertEquals("BAAAA", game.get("savedName"));
    }

    @Test
    public void intoTheRoomThePetDropsInAndTheTutorialPagesAndSkips() throws Exception {
        toPetChoice();
        // RIGHT picks side 1. On the name, UP wraps A to the space and a second UP reaches 9, so
        // the accepted name is "9AAAA".
        game.keys(new int[] {GameDriver.RIGHT, GameDriver.OK, GameDriver.UP, GameDriver.UP, GameDriver.OK});
        assertEquals("the pet drops in", "9", String.valueOf(game.waitFor("roomView", "9", 20000)));
        assertEquals(0, game.getInt("screenState"));
        assertEquals("9AAAA", game.get("pet.name"));
        assertEquals(1, game.getInt("pet.sex"));
        // Compares the status page's image with head1.png at one pixel, showing that sex 1's head
        // was loaded.
        assertEquals("the status page's head is the chosen pet's", head(1), pixel(game.get("pandaImage")));
        assertEquals("the first tutorial box", "5", String.valueOf(game.waitFor("roomView", "5", 10000)));
        assertEquals(0, game.getInt("gameClock.tutorialStep"));
        // While the tutorial box shows (roomView 5), OK closes it and moves the step from 0 to 1.
        // The star key then jumps straight to step 9.
        game.key(GameDriver.OK);
        assertEquals(0, game.getInt("roomView"));
        assertEquals("OK moves the tutorial on", 1, game.getInt("gameClock.tutorialStep"));
        game.key(GameDriver.STAR);
        assertEquals("* skips the tutorial", 9, game.getInt("gameClock.tutorialStep"));
        assertEquals(0, game.getInt("roomView"));
    }

    @Test
    public void quittingToTheTitleSavesThePetTheWorldAndOwnPet() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        // newGame and skipTutorial get a sex 1 pet into the room with the tutorial at step 9, then
        // hunger and ticks are set to values that are easy to spot in the saved records.
        game.newGame(1);
        game.skipTutorial();
        game.set("pet.hunger", new Integer(77));
        game.set("gameClock.ticks", new Integer(4321));
        quitToTitle();
        // Records are read after quitting, so they hold what the quit path wrote to the Pet, world
        // and ownPet stores.
        assertEquals("77", record("Pet", "hunger"));
        assertEquals("1", record("Pet", "sex"));
        assertEquals("4321", record("world", "worldTime"));
        assertEquals("9", record("world", "tutorialIndex"));
        assertEquals("1", record("ownPet", "own"));
        assertTrue("Continue is offered", game.getBool("ownPetEnabled"));
    }

    @Test
    public void continueAfterARestartBringsBackThePetAndTheWorldWithTheOfflineDecay() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        // a saved pet as quitting to the title leaves it, saved thirteen hours ago
        game.set("pet.name", "PANDA");
        game.set("pet.sex", new Integer(1));
        game.set("pet.level", new Integer(1));
        game.set("pet.score", new Integer(123));
        game.set("pet.hunger", new Integer(70));
        game.set("pet.mood", new Integer(60));
        game.call("pet", "save");
        putRecord("world", "worldTime", "4321");
        putRecord("world", "isDay", "1");
        putRecord("world", "tutorialIndex", "9");
        // saveTime is 13 hours before now, so loading sees 13 hours offline.
        putRecord("world", "saveTime", String.valueOf(System.currentTimeMillis() - 13 * 3600000L));
        putRecord("ownPet", "own", "1");
        // restart replaces the driver, so the old reference is dropped, and the new game reads
        // only what was saved.
        game = game.restart();
        game.toTitle();
        assertTrue("Continue is offered", game.getBool("ownPetEnabled"));
        // Continue is the second title entry, so DOWN then OK loads the saved game.
        game.keys(new int[] {GameDriver.DOWN, GameDriver.OK});
        assertEquals("0", String.valueOf(game.waitFor("screenState", "0", 20000)));
        assertEquals("PANDA", game.get("pet.name"));
        assertEquals(1, game.getInt("pet.sex"));
        assertEquals(1, game.getInt("pet.level"));
        assertEquals(123, game.getInt("pet.score"));
        assertEquals("the loaded pet's head", head(1), pixel(game.get("pandaImage")));
        assertEquals(9, game.getInt("gameClock.tutorialStep"));
        assertTrue(game.getBool("gameClock.daytime"));
        // The clock keeps running between loading and this check, so ticks only need to be within
        // 200 of the saved 4321.
        assertTrue(Math.abs(game.getInt("gameClock.ticks") - 4321) < 200);
        assertEquals("no tutorial box", 0, game.getInt("roomView"));
        assertEquals("hours since the save", 13, game.getInt("gameClock.hoursSinceSave"));
        // 13 hours gives 13 / 6 = 2 in integer division, and 2 * 2 = 4, so hunger falls from 70 to
        // 66 and mood from 60 to 56.
        assertEquals("each stat falls by 2 * (13 / 6)", 66, game.getInt("pet.hunger"));
        assertEquals(56, game.getInt("pet.mood"));
    }

    // ---- the rules they rest on ----

    @Test
    public void lettersAndTheCursorWrapAndABlankNameIsRefused() throws Exception {
        toNameEntry();
        // The letter set wraps both ways between A and the space, and the cursor wraps between 0
        // and 4.
        game.key(GameDriver.UP);
        assertEquals("A wraps back to the space", " AAAA", name());
        game.key(GameDriver.DOWN);
        assertEquals("the space wraps on to A", "AAAAA", name());
        game.key(GameDriver.LEFT);
        assertEquals("the cursor wraps to the end", 4, game.getInt("cursorIndex"));
        game.key(GameDriver.RIGHT);
        assertEquals("and back to the start", 0, game.getInt("cursorIndex"));
        // Each UP, RIGHT pair turns one A into a space and moves on. After five pairs the name is
        // all spaces and the cursor has wrapped back to 0.
        for (int i = 0; i < 5; i++) {
            game.keys(new int[] {GameDriver.UP, GameDriver.RIGHT});
        }
        assertEquals("     ", name());
        game.key(GameDriver.OK);
        // Five frames give OK time to act; the screen staying at 8 shows the blank name was
        // refused.
        game.frames(5);
        assertEquals("a blank name stays", 8, game.getInt("screenState"));
    }

    @Test
    public void continueInTheTutorialReopensTheSavedStepsBox() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        // Saves whatever pet the title holds, so Continue has a pet to load, and then sets the
        // tutorial record to step 3.
        game.call("pet", "save");
        putRecord("world", "tutorialIndex", "3");
        game.set("ownPetEnabled", Boolean.TRUE);
        game.keys(new int[] {GameDriver.DOWN, GameDriver.OK});
        assertEquals("0", String.valueOf(game.waitFor("screenState", "0", 20000)));
        // Continuing mid-tutorial reopens that step's box (roomView 5) with the room's icon row
        // set to 3, the same as the step.
        assertEquals(3, game.getInt("gameClock.tutorialStep"));
        assertEquals("the step's box", 5, game.getInt("roomView"));
        assertEquals("on the row the step explains", 3, game.getInt("mainIconIndex"));
    }

    @Test
    public void thePetSaveAndLoadRoundTrip() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        // The values are autoboxed Integers, Booleans and Strings. Comparing them through
        // String.valueOf lets the Integer 2 match however the game field reads back.
        Object[][] values = {
            {"level", 2}, {"hunger", 11}, {"tiredness", 12}, {"clean", 13}, {"mood", 14},
            {"strength", 300}, {"manners", 120}, {"intelligence", 650}, {"favoriteFood", 2},
            {"illnessRisk", 5}, {"ill", Boolean.TRUE}, {"name", "ZED 9"}, {"score", 4567}, {"days", 8},
            {"left", Boolean.TRUE}, {"sex", 1}, {"takePictureTimes", 3}, {"isHadBeenIll", Boolean.TRUE},
            {"happyDays", 4}, {"achievements", 6},
        };
        for (int i = 0; i < values.length; i++) {
            game.set("pet." + values[i][0], values[i][1]);
        }
        game.call("pet", "save");
        // Saving and then loading in a new game proves the values came from the store and not from
        // memory.
        game = game.restart();
        game.toTitle();
        game.call("pet", "load");
        for (int i = 0; i < values.length; i++) {
            assertEquals((String) values[i][0], String.valueOf(values[i][1]),
                    String.valueOf(game.get("pet." + values[i][0])));
        }
        // The tiers are recomputed from the loaded stats: strength 300 gives tier 2, manners 120
        // gives 1, and intelligence 650 gives 3.
        assertEquals("the skill tiers follow the stats", 2, game.getInt("pet.strengthLevel"));
        assertEquals(1, game.getInt("pet.mannersLevel"));
        assertEquals(3, game.getInt("pet.intelligenceLevel"));
    }
}
