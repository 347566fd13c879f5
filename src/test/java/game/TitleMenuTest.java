/*
 * Drives the game through GameDriver from its title menu with key presses, then reads the game's
 * fields by name to check that each menu entry reaches its screen and comes back. Every test
 * starts a fresh game through title(), which stores the driver in the game field. tearDown then
 * stops that driver unless the test ended the program. A static listener gathers emulator messages
 * so the more-games test can see what the host was asked to open. The high-score tests rely on a
 * default table of eight rows, 800 down to 100 in steps of 100, all named AAAAA.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/**
 * The title menu (screen 3) and the screens it leads to: help, version, high scores, more games,
 * music, exit, and the pause screen an interrupt shows.
 */
public class TitleMenuTest {
    // title-menu entries (titleMenuEntry)
    private static final int NEW_GAME = 0, CONTINUE = 1, HIGH_SCORES = 4, MORE_GAMES = 5, MUSIC = 6,
            HELP = 7, VERSION = 8, EXIT = 9;

    /** What the host was asked to open through platformRequest (Message.info from the emulator). */
    private static final List requests = new ArrayList();

    static {
        // Registered once when the class loads, so it hears messages from every test in the run; a
        // test that inspects requests clears the list first.
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                synchronized (requests) {
                    // String.valueOf turns a null title or text into the word null instead of
                    // throwing inside the listener.
                    requests.add(String.valueOf(title) + " " + String.valueOf(text));
                }
            }
        });
    }

    /**
     * Tests that restart the game reassign this field, so tearDown always stops the latest driver
     * rather than the one title() created.
     */
    private GameDriver game;

    /**
     * When Exit or More games has destroyed the MIDlet, the emulator has no context left for it,
     * and calling stop would act on a program that is already gone.
     */
    @After
    public void tearDown() throws Exception {
        // a test that ended the program has nothing left to stop
        if (game != null && MIDletBridge.getMIDletContext(game.midlet) != null) {
            game.stop();
        }
    }

    /**
     * Must be the first call of each test, because select, backToTitle and destroyed all read the
     * game field it sets.
     */
    private GameDriver title() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        return game;
    }

    /** Moves down the title menu to the entry (keys only, as a user would). */
    private void select(int entry) throws Exception {
        // Entries run from 0 to EXIT (9) and DOWN wraps, so 12 presses reach any shown entry; a
        // hidden target ends the loop after 12 presses and the assert below fails instead of
        // looping forever.
        for (int i = 0; i < 12 && game.getInt("titleMenuEntry") != entry; i++) {
            game.key(GameDriver.DOWN);
        }
        assertEquals(entry, game.getInt("titleMenuEntry"));
    }

    /**
     * The right soft key backs out; the method waits up to 3 s for screen 3, then for titlePhase
     * 1, so that the next key acts on a menu that is ready.
     */
    private void backToTitle() throws Exception {
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("3", String.valueOf(game.waitFor("screenState", "3", 3000)));
        game.waitFor("titlePhase", "1", 3000);
    }

    private boolean destroyed() throws Exception {
        // Both halves are needed: the game's own running flag is false, and the emulator no longer
        // reports this MIDlet as current.
        return !game.getBool("running") && MIDletBridge.getCurrentMIDlet() != game.midlet;
    }

    private boolean waitDestroyed() throws Exception {
        // Polls up to 100 times at 20 ms, about two seconds, then returns the result of one last
        // check.
        for (int i = 0; i < 100 && !destroyed(); i++) {
            Thread.sleep(20);
        }
        return destroyed();
    }

    // ---- the jobs, each from the title menu ----

    @Test
    public void menuMovesBothWaysSkipsHiddenEntriesScrollsAndChooses() throws Exception {
        title();
        assertFalse("no saved pet yet", game.getBool("ownPetEnabled"));
        assertTrue("the descriptor enables more games", game.getBool("ecapEnabled"));
        // Continue (1) is hidden with no saved pet, so one DOWN jumps from entry 0 to entry 2
        // while the row index becomes 1; entry numbers and row positions differ by the hidden
        // entries.
        game.key(GameDriver.DOWN);
        assertEquals("Continue is skipped", 2, game.getInt("titleMenuEntry"));
        assertEquals(1, game.getInt("menuSelectedIndex"));
        game.key(GameDriver.LEFT);
        assertEquals(NEW_GAME, game.getInt("titleMenuEntry"));
        game.key(GameDriver.UP);
        assertEquals("up from the top wraps to Exit", EXIT, game.getInt("titleMenuEntry"));
        // Wrapping to Exit scrolls the list so that Exit sits on the last visible row,
        // visibleMenuRows - 1.
        assertTrue("the list scrolled", game.getInt("menuScrollOffset") > 0);
        assertEquals(game.getInt("visibleMenuRows") - 1, game.getInt("menuSelectedIndex"));
        game.key(GameDriver.RIGHT);
        assertEquals("down from the bottom wraps to the top", NEW_GAME, game.getInt("titleMenuEntry"));
        assertEquals(0, game.getInt("menuScrollOffset"));

        // Clearing the flag directly hides More games (5), so DOWN from High scores (4) lands on
        // Music (6) and UP goes back.
        game.set("ecapEnabled", Boolean.FALSE);
        select(HIGH_SCORES);
        game.key(GameDriver.DOWN);
        assertEquals("More games is skipped when the descriptor disables it", MUSIC, game.getInt("titleMenuEntry"));
        game.key(GameDriver.UP);
        assertEquals(HIGH_SCORES, game.getInt("titleMenuEntry"));
        // Screen 14 is the high-score screen, as the next tests show, so the left soft key chooses
        // an entry just as OK does.
        game.key(GameDriver.LEFT_SOFT);
        assertEquals("the left soft key chooses", 14, game.getInt("screenState"));
    }

    @Test
    public void continueIsOfferedOnceAPetIsSaved() throws Exception {
        title();
        // The pet begun here has to carry over the restart for Continue to appear; the restarted
        // driver replaces game so that tearDown stops it.
        game.newGame(0);
        game = game.restart();
        game.toTitle();
        assertTrue(game.getBool("ownPetEnabled"));
        game.key(GameDriver.DOWN);
        assertEquals(CONTINUE, game.getInt("titleMenuEntry"));
        game.key(GameDriver.OK);
        // Loading the room can take a while, hence the 20 s wait for screen 0.
        assertEquals("Continue loads the room", "0", String.valueOf(game.waitFor("screenState", "0", 20000)));
    }

    @Test
    public void helpPagesTurnBackReturnsAndReopensOnTheFirstPage() throws Exception {
        title();
        select(HELP);
        game.key(GameDriver.OK);
        assertEquals(10, game.getInt("screenState"));
        assertTrue("help has several pages", game.getInt("helpText.pageCount") > 1);
        game.key(GameDriver.DOWN);
        assertEquals(1, game.getInt("helpText.pageIndex"));
        game.key(GameDriver.UP);
        assertEquals(0, game.getInt("helpText.pageIndex"));
        // Leaves help on page 1 before going back, so the checks after reopening show that both
        // pageIndex and the pager's currentPage reset to 0.
        game.key(GameDriver.DOWN);
        backToTitle();
        // Backing out keeps the cursor on Help, so OK reopens it without another select.
        assertEquals(HELP, game.getInt("titleMenuEntry"));
        game.key(GameDriver.OK);
        assertEquals(10, game.getInt("screenState"));
        assertEquals(0, game.getInt("helpText.pageIndex"));
        assertEquals(0, game.getInt("helpText.pager.currentPage"));
    }

    @Test
    public void versionShowsTheMidletVersionAndBackReturns() throws Exception {
        title();
        select(VERSION);
        game.key(GameDriver.OK);
        assertEquals(11, game.getInt("screenState"));
        assertTrue(String.valueOf(game.get("aboutText.pager.text")).indexOf("1.0.0") >= 0);
        backToTitle();
        game.key(GameDriver.OK);
        assertEquals(11, game.getInt("screenState"));
        // The about text also reopens on its first page.
        assertEquals(0, game.getInt("aboutText.pageIndex"));
    }

    @Test
    public void highScoresShowTheDefaultTableAndBackReturns() throws Exception {
        title();
        select(HIGH_SCORES);
        game.key(GameDriver.OK);
        assertEquals(14, game.getInt("screenState"));
        int[] scores = (int[]) game.get("highScores");
        for (int i = 0; i < 8; i++) {
            // Row i holds 800 - 100 * i; for example, row 3 holds 500.
            assertEquals(800 - 100 * i, scores[i]);
            assertEquals("AAAAA", ((String[]) game.get("highScoreNames"))[i]);
        }
        // All eight rows fit on the screen, so DOWN leaves scrollIndex at 0.
        game.key(GameDriver.DOWN);
        assertEquals("all eight rows fit: nothing to scroll", 0, game.getInt("scrollIndex"));
        backToTitle();
    }

    @Test
    public void aPetThatLeavesEntersTheHighScoresWithItsNameAndIsStillThereAfterARestart() throws Exception {
        title();
        game.newGame(1);
        game.skipTutorial();
        String name = String.valueOf(game.get("pet.name"));
        // With a score of 650 and hunger at 0 the pet leaves. The game returns to the title and
        // ranks 650 third, between 700 and 600; the lower rows move down one and 100 drops off, so
        // the last row becomes 200.
        game.set("pet.score", new Integer(650));
        game.set("pet.hunger", new Integer(0));
        assertEquals("the pet leaves: back to the title", "3", String.valueOf(game.waitFor("screenState", "3", 20000)));
        assertEquals(650, ((int[]) game.get("highScores"))[2]);

        // After the restart the table still holds the pet's score and name, and Continue is hidden
        // because the pet has left.
        game = game.restart();
        game.toTitle();
        assertFalse("Continue is no longer offered", game.getBool("ownPetEnabled"));
        select(HIGH_SCORES);
        game.key(GameDriver.OK);
        assertEquals(14, game.getInt("screenState"));
        int[] scores = (int[]) game.get("highScores");
        String[] names = (String[]) game.get("highScoreNames");
        assertEquals(700, scores[1]);
        assertEquals(650, scores[2]);
        assertEquals(name, names[2]);
        assertEquals(600, scores[3]);
        assertEquals(200, scores[7]);
    }

    @Test
    public void moreGamesOpensTheDescriptorAddressAndEndsTheProgram() throws Exception {
        title();
        select(MORE_GAMES);
        // Clearing before OK means only messages raised by this choice count.
        synchronized (requests) {
            requests.clear();
        }
        game.key(GameDriver.OK);
        assertTrue("the program ended", waitDestroyed());
        boolean asked = false;
        // The request message may arrive after the program has ended, so the test polls for about
        // two seconds.
        for (int i = 0; i < 100 && !asked; i++) {
            synchronized (requests) {
                asked = requests.toString().indexOf("http://localhost/panda/moregames") >= 0;
            }
            Thread.sleep(20);
        }
        assertTrue("platformRequest got URL_ECAP_GMG", asked);
    }

    @Test
    public void musicEntryStopsAndStartsTheMenuMusic() throws Exception {
        title();
        // No audio device here: a stand-in player records what the menu does with the music.
        final List calls = new ArrayList();
        // A one-element array lets the inner handler change the player state; it starts at 400 so
        // that the player looks as if it is playing.
        final int[] state = {400};
        // The proxy type comes from the declared type of the singlePlayer field; Proxy only
        // accepts it if that type is an interface.
        Class playerType = game.get("musicPlayer").getClass().getField("singlePlayer").getType();
        Object player = Proxy.newProxyInstance(playerType.getClassLoader(), new Class[] {playerType},
                new InvocationHandler() {
                    // Records each method name, makes start and stop set the state, and answers
                    // getState and getMediaTime; every other call returns null.
                    public Object invoke(Object p, Method m, Object[] args) {
                        synchronized (calls) {
                            calls.add(m.getName());
                        }
                        if (m.getName().equals("start")) {
                            state[0] = 400;
                        } else if (m.getName().equals("stop")) {
                            state[0] = 300;
                        } else if (m.getName().equals("getState")) {
                            return new Integer(state[0]);
                        } else if (m.getName().equals("getMediaTime")) {
                            return new Long(0);
                        }
                        return null;
                    }
                });
        game.set("musicPlayer.singlePlayer", player);
        game.set("musicPlayer.currentTrack", new Integer(0));
        select(MUSIC);
        game.key(GameDriver.OK);
        assertFalse("music off", game.getBool("musicOn"));
        assertTrue("the menu music stopped", calls.contains("stop"));
        assertEquals(300, state[0]);
        // The second OK turns the music back on, but start can come later, so the test waits for
        // musicOn and then polls the state for up to about two seconds.
        game.key(GameDriver.OK);
        game.waitFor("musicOn", "true", 3000);
        for (int i = 0; i < 100 && state[0] != 400; i++) {
            Thread.sleep(20);
        }
        assertTrue("music on", game.getBool("musicOn"));
        assertTrue("the menu music started again", calls.contains("start"));
        assertEquals(400, state[0]);
    }

    @Test
    public void exitAsksFirstBackStaysOkEndsTheProgram() throws Exception {
        title();
        // UP from New game wraps straight to Exit, so select is not needed.
        game.key(GameDriver.UP);
        assertEquals(EXIT, game.getInt("titleMenuEntry"));
        game.key(GameDriver.OK);
        assertEquals(13, game.getInt("screenState"));
        assertEquals(0, game.getInt("dialogType"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back returns to the title menu", 3, game.getInt("screenState"));
        assertTrue(game.getBool("running"));
        // OK on Exit opens the dialog again, and a second OK confirms.
        game.key(GameDriver.OK);
        assertEquals(13, game.getInt("screenState"));
        game.key(GameDriver.OK);
        assertTrue("OK ends the program", waitDestroyed());
    }

    @Test
    public void interruptShowsThePauseScreenAndOkResumesTheHighScores() throws Exception {
        title();
        // hideNotify is called by name, as the platform does on an interruption, and the game
        // switches to screen 17.
        game.call("", "hideNotify");
        assertEquals(17, game.getInt("screenState"));
        game.key(GameDriver.OK);
        assertEquals("back on the title menu", 3, game.getInt("screenState"));
        game.frames(25); // the menu music is replayed after a one-second wait
        select(HIGH_SCORES);
        game.key(GameDriver.OK);
        assertEquals(14, game.getInt("screenState"));
        game.call("", "hideNotify");
        assertEquals(17, game.getInt("screenState"));
        // A second hideNotify while paused must not replace the screen to return to, so OK still
        // goes back to 14.
        game.call("", "hideNotify");
        game.key(GameDriver.OK);
        assertEquals("OK returns to the high scores", 14, game.getInt("screenState"));
        backToTitle();
    }

    // ---- the high-score table's rules ----

    @Test
    public void scoreRanksBelowAnEqualEntryAndAboveALowerOne() throws Exception {
        title();
        game.set("pet.score", new Integer(600));
        game.call("", "findScorePosition");
        // Positions count from 1, and a tie ranks below the existing entry: 600 equals row 3, so
        // it ranks fourth, while 99999 ranks first.
        assertEquals("equal to the third ranks fourth", 4, game.getInt("newScorePosition"));
        game.set("pet.score", new Integer(99999));
        game.call("", "findScorePosition");
        assertEquals(1, game.getInt("newScorePosition"));
    }

    @Test
    public void insertShiftsLowerEntriesDownAndALowScoreChangesNothing() throws Exception {
        title();
        game.set("pet.name", "PANDA");
        game.set("pet.score", new Integer(450));
        // 450 ranks fifth (index 4); 400, 300 and 200 shift down one, 100 drops off, and the AAAAA
        // name that was at index 4 moves to index 5.
        game.call("", "insertHighScore");
        int[] scores = (int[]) game.get("highScores");
        String[] names = (String[]) game.get("highScoreNames");
        int[] expected = {800, 700, 600, 500, 450, 400, 300, 200};
        for (int i = 0; i < 8; i++) {
            assertEquals(expected[i], scores[i]);
        }
        assertEquals("PANDA", names[4]);
        assertEquals("AAAAA", names[5]);

        game.set("pet.name", "LOW");
        game.set("pet.score", new Integer(50));
        // 50 is below the last entry, 200, so neither the scores nor the names change.
        game.call("", "insertHighScore");
        for (int i = 0; i < 8; i++) {
            assertEquals("a score that beats no entry is not inserted", expected[i], scores[i]);
        }
        assertEquals("AAAAA", names[7]);
    }
}
