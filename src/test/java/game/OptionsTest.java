/*
 * Tests the in-game options screen over the room and over a mini-game through GameDriver key
 * presses. toRoom and toMiniGame set up each case, and openAt opens the options and moves to a
 * row, asserting the row. musicPlaying reads the MMAPI player's state through reflection. Clock
 * ticks and mini-game timer values taken before and after running frames show that time stops
 * while the options are open and carries on after resuming.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

import org.microemu.MIDletBridge;

/**
 * The in-game options (screen 4), opened with the left soft key over the room or a mini-game.
 * Rows: 0 resume, 1 sound, 2 help, 3 quit to the title, 4 exit.
 */
public class OptionsTest {
    /**
     * The driver for the current test; the exit test sets it to null once the MIDlet is gone.
     */
    private GameDriver game;

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /** A new pet in the room, the tutorial skipped. */
    private void toRoom() throws Exception {
        // GameDriver.room(0) gives a pet of sex 0 already in the room.
        game = GameDriver.room(0);
    }

    /** The room's games list (icon 2), then the first game. */
    private void toMiniGame() throws Exception {
        toRoom();
        // The menu row and list slide are waited for so the list has finished moving before OK
        // picks the first game.
        game.keys(new int[] {GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.OK});
        game.waitFor("gameClock.menuRow", "1", 3000);
        game.waitFor("listSlide", "0", 3000);
        game.key(GameDriver.OK);
        // The game's item is put where the pet stands, so the pet reaches it at once.
        for (int i = 0; i < 50 && game.getInt("screenState") == 0; i++) {
            // effects slot 0 stays null until the game places the item, so each pass without it
            // runs one more frame.
            Object item = Array.get(game.get("effects"), 0);
            if (item != null) {
                item.getClass().getField("x").setInt(item, game.getInt("pet.petX"));
                break;
            }
            game.frames(1);
        }
        assertEquals("the mini-game", "1", String.valueOf(game.waitFor("screenState", "1", 20000)));
    }

    /** True while the music player is started (MMAPI Player.STARTED). */
    private boolean musicPlaying() throws Exception {
        // Before any music has been created there is no player, which counts as not playing.
        Object player = game.get("musicPlayer.singlePlayer");
        if (player == null) {
            return false;
        }
        java.lang.reflect.Method m = player.getClass().getMethod("getState", new Class[0]);
        // setAccessible lets the reflective call through even when the player's concrete class is
        // not public.
        m.setAccessible(true);
        return ((Integer) m.invoke(player, new Object[0])).intValue() == 400;
    }

    /** Opens the options and moves down to the given row. */
    private void openAt(int row) throws Exception {
        game.key(GameDriver.LEFT_SOFT);
        assertEquals("the options", 4, game.getInt("screenState"));
        for (int i = 0; i < row; i++) {
            game.key(GameDriver.DOWN);
        }
        // The options open on row 0, so each DOWN moves exactly one row; this assert catches a
        // skipped or extra row.
        assertEquals(row, game.getInt("optionsIndex"));
    }

    @Test
    public void resumeReturnsToTheRoomAsItWasWithTheMusic() throws Exception {
        toRoom();
        game.key(GameDriver.LEFT_SOFT);
        assertEquals(4, game.getInt("screenState"));
        assertFalse("the room's music pauses", musicPlaying());
        // The tick count is taken after opening, so ten frames with the options up must leave it
        // unchanged.
        int ticks = game.getInt("gameClock.ticks");
        game.frames(10);
        assertEquals("the clock stands still", ticks, game.getInt("gameClock.ticks"));
        game.key(GameDriver.OK);
        assertEquals(0, game.getInt("screenState"));
        assertEquals(0, game.getInt("roomView"));
        assertTrue("the music plays again", musicPlaying());
        int now = game.getInt("gameClock.ticks");
        // Resuming allows up to 60 ticks of drift, because the clock runs again from the saved
        // count.
        assertTrue("the clock runs on from where it was", now >= ticks && now < ticks + 60);
        game.frames(25); // starting the music holds the game loop for a second

        game.key(GameDriver.LEFT_SOFT);
        // Opening and then pressing the right soft key resumes just as OK on row 0 does.
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back resumes too", 0, game.getInt("screenState"));
        assertTrue(musicPlaying());
    }

    @Test
    public void openAndResumeOverAMiniGameKeepsItsTimer() throws Exception {
        toMiniGame();
        game.frames(3);
        // OK starts play. The loop then waits up to 40 frames for the mini-game to create its
        // timer.
        game.key(GameDriver.OK);
        assertEquals("the game in play", "1", String.valueOf(game.waitFor("miniGame.screenState", "1", 3000)));
        for (int i = 0; i < 40 && game.get("miniGame.timer") == null; i++) {
            game.frames(1);
        }
        game.key(GameDriver.LEFT_SOFT);
        assertEquals(4, game.getInt("screenState"));
        int time = game.getInt("miniGame.timer.remainingTime");
        game.frames(10);
        assertEquals("the timer stands still", time, game.getInt("miniGame.timer.remainingTime"));
        // DOWN then UP returns to row 0, so OK resumes the same mini-game.
        game.keys(new int[] {GameDriver.DOWN, GameDriver.UP, GameDriver.OK});
        assertEquals("the same mini-game", 1, game.getInt("screenState"));
        assertEquals(1, game.getInt("miniGame.screenState"));
        assertTrue(musicPlaying());
        int now = game.getInt("miniGame.timer.remainingTime");
        // The timer counts down, so after resuming it must be below the frozen value but within 60
        // of it.
        assertTrue("the timer runs on from where it was", now < time && now > time - 60);
    }

    @Test
    public void soundEntrySwitchesTheMusicOffAndOnAtOnce() throws Exception {
        toMiniGame();
        assertTrue(musicPlaying());
        openAt(1);
        // OK on the sound row toggles musicOn and stops or starts the player immediately, without
        // leaving the options.
        game.key(GameDriver.OK);
        assertFalse(game.getBool("musicOn"));
        assertFalse("off at once", musicPlaying());
        game.key(GameDriver.OK);
        // Twenty frames allow the player to start before its state is checked.
        game.frames(20);
        assertTrue(game.getBool("musicOn"));
        assertTrue("on at once", musicPlaying());
        // A loop count of -1 means the restarted music repeats without end.
        assertEquals("looping", -1, game.getInt("musicPlayer.currentLoops"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals(1, game.getInt("screenState"));
        assertTrue("still on after resuming", musicPlaying());
    }

    @Test
    public void helpOpensThePagesAndBackReturnsToTheOptions() throws Exception {
        toRoom();
        openAt(2);
        // Help is opened from row 2, and returning keeps the cursor on row 2, so two UPs reach
        // resume.
        game.key(GameDriver.OK);
        assertEquals("the help pages", 10, game.getInt("screenState"));
        assertNotNull("the pages are laid out", game.get("helpText"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back to the options", 4, game.getInt("screenState"));
        assertEquals(2, game.getInt("optionsIndex"));
        game.key(GameDriver.UP);
        game.key(GameDriver.UP);
        game.key(GameDriver.OK);
        assertEquals("and on to the room", 0, game.getInt("screenState"));
    }

    @Test
    public void quitToTheTitleSavesThePetAndContinueBringsItBack() throws Exception {
        toRoom();
        game.set("pet.hunger", new Integer(37));
        openAt(3);
        game.key(GameDriver.OK);
        assertEquals("asks to confirm", 13, game.getInt("screenState"));
        assertEquals(3, game.getInt("dialogType"));
        // The right soft key cancels the quit dialog (type 3). OK opens it again, and in this
        // dialog the left soft key confirms.
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back returns to the options", 4, game.getInt("screenState"));
        game.key(GameDriver.OK);
        game.key(GameDriver.LEFT_SOFT);
        assertEquals("the title", "3", String.valueOf(game.waitFor("screenState", "3", 20000)));
        game.waitFor("titlePhase", "1", 3000);
        assertTrue("Continue offered", game.getBool("ownPetEnabled"));
        game.frames(25); // starting the title music holds the game loop for a second

        // Continue restores the hunger set before quitting (37), which shows the quit saved the
        // pet.
        game.keys(new int[] {GameDriver.DOWN, GameDriver.OK});
        assertEquals("the room again", "0", String.valueOf(game.waitFor("screenState", "0", 20000)));
        assertEquals(37, game.getInt("pet.hunger"));
    }

    @Test
    public void exitAsksToConfirmThenEndsTheProgram() throws Exception {
        toMiniGame();
        openAt(4);
        game.key(GameDriver.OK);
        assertEquals("asks to confirm", 13, game.getInt("screenState"));
        assertEquals(5, game.getInt("dialogType"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back returns to the options", 4, game.getInt("screenState"));
        // The first OK reopens exit dialog 5 and the second confirms it, ending the game loop and
        // destroying the MIDlet.
        game.key(GameDriver.OK);
        game.key(GameDriver.OK);
        assertFalse("the game loop ends", game.getBool("running"));
        assertNull("the MIDlet is destroyed", MIDletBridge.getMIDletContext(game.midlet));
        game = null; // nothing left to stop
    }
}
