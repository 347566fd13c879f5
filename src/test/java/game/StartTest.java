/*
 * Boots the game through GameDriver and checks the opening screens. From screen 5 it reaches the
 * sound prompt (15), where OK turns music on and the right soft key turns it off. Next comes the
 * cover (16), whose OK, once titlePhase is 1, opens the title menu (3).
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

public class StartTest {
    private GameDriver game;

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void okThroughIntroSoundPromptAndCoverReachesTheTitleMenu() throws Exception {
        game = GameDriver.start();
        assertEquals(5, game.getInt("screenState"));
        assertEquals("the sound prompt", "15", String.valueOf(game.waitFor("screenState", "15", 15000)));
        game.key(GameDriver.OK);
        assertTrue(game.getBool("musicOn"));
        assertEquals("the cover", "16", String.valueOf(game.waitFor("screenState", "16", 3000)));
        game.waitFor("titlePhase", "1", 3000);
        game.key(GameDriver.OK);
        assertEquals("the title menu", "3", String.valueOf(game.waitFor("screenState", "3", 3000)));
        // A positive visibleMenuRows shows the title menu has rows laid out to draw.
        assertTrue("the title menu shows rows", game.getInt("visibleMenuRows") > 0);
    }

    @Test
    public void rightSoftKeyAtTheSoundPromptTurnsSoundOff() throws Exception {
        game = GameDriver.start();
        game.waitFor("screenState", "15", 15000);
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("16", String.valueOf(game.waitFor("screenState", "16", 3000)));
        assertEquals(Boolean.FALSE, game.get("musicOn"));
    }
}
