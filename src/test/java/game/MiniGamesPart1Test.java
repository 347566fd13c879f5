/*
 * Plays the slide puzzle, the memory match and the stone hook to a win or a loss, and checks that
 * a worn-out pet refuses a game, all through GameDriver on a fresh room per test. Each test sets
 * the shared game field through toRoom, and tearDown stops that game afterwards. The helpers run
 * in a fixed order: openList opens the room's list, openGame picks an entry and waits through
 * loading into the intro, startPlay presses OK into play, and after the result's OK, backInRoom
 * checks the load back to the room. To hurry a round, tests write the game's fields and arrays by
 * reflection and then watch the game react through them.
 */
package game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Random;

import org.junit.After;
import org.junit.Test;

/**
 * The slide puzzle, the memory match and the stone hook, each started from the room's mini-game
 * list and played with keys until won or lost, and the room's refusal of a worn-out pet.
 */
public class MiniGamesPart1Test {
    private GameDriver game;

    @After
    public void tearDown() throws Exception {
        // Stopping after each test ends the MIDlet, so the next test's start brings up a new one;
        // a null field means nothing was started.
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void slidePuzzleWonByMovingTheLastTileHomePaysTheRewardAndReturnsToTheRoom() throws Exception {
        toRoom();
        int strength = game.getInt("pet.strength");
        int score = game.getInt("pet.score");
        openGame(0);
        assertEquals("unnamed.SlidePuzzleScreen", game.get("miniGame").getClass().getName());
        assertEquals("level 1: a 4 x 2 grid", 2, game.getInt("miniGame.tileRows"));
        startPlay();

        // One swap from solved: parts 0 and 1 change places in the top row; the cursor is on 0.
        byte[][] board = (byte[][]) game.get("miniGame.board");
        // board is the game's own array, so these writes change the live puzzle: setHome puts
        // every part in its own slot, and the two writes leave only parts 0 and 1 swapped.
        setHome(board);
        board[0][0] = 1;
        board[0][1] = 0;
        assertEquals(0, game.getInt("miniGame.cursor"));
        game.key(GameDriver.OK);
        assertEquals("OK picks the tile", 1, game.getInt("miniGame.selectMode"));
        game.key(GameDriver.RIGHT);
        assertEquals("the swap is animated", 1, game.getInt("miniGame.moveState"));
        // Right after the key, board[0][0] still holds the 1 written above, which shows the swap
        // reaches the array only when the slide animation ends.
        assertEquals("the board changes once the slide ends", 1, board[0][0]);
        // waitFor returns its last reading, and String.valueOf lets a field of any numeric type be
        // compared as text with "2".
        assertEquals("won when every tile is home", "2", String.valueOf(game.waitFor("miniGame.screenState", "2", 3000)));
        assertEquals(0, board[0][0]);
        assertEquals("the cursor follows the tile", 1, game.getInt("miniGame.cursor"));
        assertTrue(game.getBool("miniGame.won"));

        game.key(GameDriver.OK);
        backInRoom();
        assertEquals("skill +25", strength + 25, game.getInt("pet.strength"));
        assertTrue("the time bonus is added to the score", game.getInt("pet.score") > score);
    }

    @Test
    public void slidePuzzleShuffleIsNeverSolvedAndRunningOutOfTimeLosesWithoutReward() throws Exception {
        toRoom();
        openGame(0);

        // A shuffle that comes out in order is thrown away and shuffled again.
        Scripted random = new Scripted(8);
        game.set("miniGame.random", random);
        // Calls the public start(int) of the open game with 1, setting the round up again with the
        // scripted random.
        invoke("miniGame", "start", 1);
        game.waitFor("miniGame.introStep", "0", 3000);
        assertTrue("the ordered shuffle was redone", random.calls > 8);
        assertEquals(Boolean.FALSE, game.call("miniGame", "isSolved"));

        // Solved means every slot holds its own part; one pair out of place is not solved.
        byte[][] board = (byte[][]) game.get("miniGame.board");
        setHome(board);
        assertEquals(Boolean.TRUE, game.call("miniGame", "isSolved"));
        // On a 4-wide board the home values of row 1 are 4, 5, 6, 7 (row times 4 plus column), so
        // writing 7 and 6 into columns 2 and 3 swaps exactly one pair.
        board[1][2] = 7;
        board[1][3] = 6;
        assertEquals(Boolean.FALSE, game.call("miniGame", "isSolved"));

        int strength = game.getInt("pet.strength");
        int score = game.getInt("pet.score");
        startPlay();
        // startPlay comes first so the timer is running; a remaining time of 2 runs out well
        // within the 3-second wait.
        game.set("miniGame.timer.remainingTime", Integer.valueOf(2));
        assertEquals("lost when the timer runs out", "2", String.valueOf(game.waitFor("miniGame.screenState", "2", 3000)));
        assertFalse(game.getBool("miniGame.won"));
        assertEquals(0, game.getInt("miniGame.timer.remainingTime"));

        game.key(GameDriver.OK);
        backInRoom();
        assertEquals(strength, game.getInt("pet.strength"));
        assertEquals(score, game.getInt("pet.score"));
    }

    @Test
    public void memoryMatchMismatchTurnsBackPairStaysAndAllPairsWinTheReward() throws Exception {
        toRoom();
        int intelligence = game.getInt("pet.intelligence");
        int wins = game.getInt("pet.wins");
        int score = game.getInt("pet.score");
        openGame(1);
        assertEquals("unnamed.MatchGame", game.get("miniGame").getClass().getName());
        startPlay();

        // These are the game's own 4 by 4 arrays; tile i lies at row i / 4, column i % 4, so tile
        // 6 is at row 1, column 2. In these checks state 0 is face up, 1 face down and 3 a found
        // pair.
        byte[][] values = (byte[][]) game.get("miniGame.tileValues");
        byte[][] states = (byte[][]) game.get("miniGame.tileStates");
        assertEquals("the preview shows every tile", 0, game.getInt("miniGame.phase"));
        assertAll(states, 0);
        assertEquals("1", String.valueOf(game.waitFor("miniGame.phase", "1", 8000)));
        assertAll(states, 1);

        // partner ends as the last tile from 1 on with tile 0's value, and other as the first tile
        // with a different value.
        int partner = -1;
        int other = -1;
        for (int i = 1; i < 16; i++) {
            if (values[i / 4][i % 4] == values[0][0]) {
                partner = i;
            } else if (other == -1) {
                other = i;
            }
        }

        // A mismatch: both turn face up, then face down again.
        game.key(GameDriver.OK);
        moveCursor(other);
        game.key(GameDriver.OK);
        assertEquals(0, states[0][0]);
        assertEquals(0, states[other / 4][other % 4]);
        // While the two are compared a third tile does not turn.
        assertEquals(2, game.getInt("miniGame.phase"));
        // Winding revealCounter back to -20 gives the comparison extra time, so phase 2 lasts
        // through the cursor moves and the third OK.
        game.set("miniGame.revealCounter", Integer.valueOf(-20));
        // The tile one row below other, or one row above when other is in the bottom row: other 13
        // gives 9.
        int third = other + 4 < 16 ? other + 4 : other - 4;
        moveCursor(third);
        game.key(GameDriver.OK);
        assertEquals(1, states[third / 4][third % 4]);
        assertEquals("1", String.valueOf(game.waitFor("miniGame.phase", "1", 3000)));
        assertEquals("a mismatch turns back", 1, states[0][0]);
        assertEquals(1, states[other / 4][other % 4]);

        // Every other pair found already: the last pair stays and wins the round.
        for (int i = 1; i < 16; i++) {
            if (i != partner) {
                states[i / 4][i % 4] = 3;
            }
        }
        // moveCursor presses only DOWN and RIGHT, so getting back to tile 0 goes round the grid's
        // wrapping edges.
        moveCursor(0);
        game.key(GameDriver.OK);
        moveCursor(partner);
        game.key(GameDriver.OK);
        assertEquals("won when all pairs are found", "2", String.valueOf(game.waitFor("miniGame.screenState", "2", 5000)));
        assertEquals("a pair stays", 3, states[0][0]);
        assertEquals(3, states[partner / 4][partner % 4]);
        assertTrue(game.getBool("miniGame.won"));

        game.key(GameDriver.OK);
        backInRoom();
        assertEquals("skill +25", intelligence + 25, game.getInt("pet.intelligence"));
        assertEquals(wins + 1, game.getInt("pet.wins"));
        assertTrue(game.getInt("pet.score") > score);
    }

    @Test
    public void stoneHookGrabbedStoneIsPulledBackAndScoredAndTheGoalWins() throws Exception {
        toRoom();
        int manners = game.getInt("pet.manners");
        int score = game.getInt("pet.score");
        openGame(4);
        assertEquals("unnamed.HookGameScreen", game.get("miniGame").getClass().getName());
        assertEquals("level 1 goal", 500, game.getInt("miniGame.goal"));
        startPlay();

        // One stone straight below the hand, one stone short of the goal.
        Object[] stones = (Object[]) game.get("miniGame.stones");
        for (int i = 1; i < stones.length; i++) {
            stones[i] = null;
        }
        Object stone = stones[0];
        // A stone of index 2, for example, is worth (2 + 1) * 25 = 75.
        int value = ((Integer) field(stone, "value")).intValue();
        int index = ((Integer) field(stone, "stoneIndex")).intValue();
        assertEquals("the value rises with the stone", (index + 1) * 25, value);
        // 176 is half the 352-pixel width the driver starts the device with, so the stone's middle
        // lies under the screen's centre.
        setField(stone, "x", 176 - ((Integer) field(stone, "width")).intValue() / 2);
        setField(stone, "y", 90);
        // The score is put one stone's value short of the goal, so delivering this stone lands on
        // exactly 500.
        game.set("miniGame.score", Integer.valueOf(500 - value));
        game.set("miniGame.angle", Integer.valueOf(90));
        game.frames(2);

        game.key(GameDriver.OK);
        assertEquals("OK throws the hand", 1, game.getInt("miniGame.handState"));
        // Polls every 10 ms for up to 3 seconds and stops early once the round leaves play, so a
        // missed throw does not wait the whole time.
        long end = System.currentTimeMillis() + 3000;
        while (game.get("miniGame.grabbedStone") == null && game.getInt("miniGame.screenState") == 1
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals("the touched stone is grabbed", stone, game.get("miniGame.grabbedStone"));
        // Retract speed is 4 minus the stone's index: index 0 comes back at 4, index 2 at 2.
        assertEquals("and heavier stones come back slower", 4 - index, game.getInt("miniGame.retractSpeed"));
        assertEquals("won at the goal", "2", String.valueOf(game.waitFor("miniGame.screenState", "2", 8000)));
        assertEquals("scored by its value", 500, game.getInt("miniGame.score"));
        assertNull("the delivered stone is gone", stones[0]);
        assertTrue(game.getBool("miniGame.won"));

        game.key(GameDriver.OK);
        backInRoom();
        assertEquals("skill +25", manners + 25, game.getInt("pet.manners"));
        assertTrue(game.getInt("pet.score") > score);
    }

    @Test
    public void levelTwoUsesTheHarderHookAndAWellTimedWinUnlocksItsAchievement() throws Exception {
        toRoom();
        // Level and the clock's boosted flag are written before the list opens, so the mini-game
        // takes them when it loads.
        game.set("pet.level", Integer.valueOf(2));
        game.set("gameClock.boosted", Boolean.TRUE);
        int manners = game.getInt("pet.manners");
        int score = game.getInt("pet.score");
        assertFalse(game.statFlag("AchievementFlags", "completed", 23));
        openGame(4);
        assertEquals(2, game.getInt("miniGame.level"));
        assertEquals("level 2 goal", 700, game.getInt("miniGame.goal"));
        startPlay();
        assertEquals("level 2 time", 1300, game.getInt("miniGame.timer.maxTime"));

        game.set("miniGame.score", Integer.valueOf(700));
        assertEquals("2", String.valueOf(game.waitFor("miniGame.screenState", "2", 3000)));
        // Time left is read on the result text, before OK, as the base of the bonus.
        int left = game.getInt("miniGame.timer.remainingTime");
        game.key(GameDriver.OK);
        assertTrue("achievement 23", game.statFlag("AchievementFlags", "completed", 23));
        assertEquals(23, game.getInt("unlockedAchievement"));
        assertTrue("the pop-up is asked for", game.getBool("achievementPopupPending"));
        backInRoom();
        assertEquals("boosted: skill +200", manners + 200, game.getInt("pet.manners"));
        // The bonus scales time left to 1000 over the 1300 maximum with integer division, then
        // doubles: 650 left gives 1000 * 650 / 1300 = 500, paid as 1000.
        assertEquals("the time bonus doubled", score + 2 * (1000 * left / 1300), game.getInt("pet.score"));
    }

    @Test
    public void aWornOutPetRefusesTheGameAndTheListsLastEntryStartsNone() throws Exception {
        toRoom();
        // A hunger of 8 is the value this test uses for a worn-out pet; it is raised to 50 before
        // the list is opened again.
        game.set("pet.hunger", Integer.valueOf(8));
        openList();
        game.key(GameDriver.OK);
        // The pet walks to the posted choice, then refuses it.
        assertEquals("the refusal plays", "19", String.valueOf(game.waitFor("pet.curAnim", "19", 10000)));
        assertEquals(6, game.getInt("pet.action"));
        game.frames(10);
        assertEquals("no game starts", 0, game.getInt("screenState"));
        assertNull(game.get("miniGame"));

        game.set("pet.hunger", Integer.valueOf(50));
        game.waitFor("gameClock.menuRow", "0", 3000);
        openList();
        // Six DOWN presses from row 0 reach row 6, the entry after the games at rows 0 to 5.
        for (int i = 0; i < 6; i++) {
            game.key(GameDriver.DOWN);
        }
        game.key(GameDriver.OK);
        // Read with Array.get since the element type is not known here; a null first slot means
        // the choice posted nothing.
        assertNull("the last entry posts nothing", Array.get(game.get("effects"), 0));
        assertEquals("0", String.valueOf(game.waitFor("gameClock.menuRow", "0", 3000)));
        game.frames(10);
        assertEquals(0, game.getInt("screenState"));
        assertNull(game.get("miniGame"));
    }

    // ---- helpers ----

    /** A random whose first calls give 0, which shuffles the puzzle into order. */
    private static final class Scripted extends Random {
        /**
         * zeros is how many calls answer 0; calls counts every nextInt call, including those after
         * the zeros.
         */
        int zeros;
        int calls;

        Scripted(int zeros) {
            this.zeros = zeros;
        }

        /**
         * Only nextInt() is scripted; past the zeros it falls back to Random's own stream.
         */
        public int nextInt() {
            calls++;
            return calls <= zeros ? 0 : super.nextInt();
        }
    }

    private void toRoom() throws Exception {
        game = GameDriver.room(0);
    }

    /** From the room's main row: the mini-game list, open. */
    private void openList() throws Exception {
        // At most four RIGHT presses, stopping on icon 2; the bound ends the loop on a missed
        // icon, and the assertion then fails.
        for (int i = 0; i < 4 && game.getInt("mainIconIndex") != 2; i++) {
            game.key(GameDriver.RIGHT);
        }
        assertEquals(2, game.getInt("mainIconIndex"));
        game.key(GameDriver.OK);
        // Menu row 1 is the open list; waiting for listSlide 0 lets it finish sliding in before
        // DOWN keys arrive.
        assertEquals(1, game.getInt("gameClock.menuRow"));
        game.waitFor("listSlide", "0", 3000);
    }

    /** Chooses the list's entry; the pet walks to it and the game loads into its intro. */
    private void openGame(int entry) throws Exception {
        openList();
        for (int i = 0; i < entry; i++) {
            game.key(GameDriver.DOWN);
        }
        game.key(GameDriver.OK);
        // The room's screen first goes to 2 with loading task 3, then to 1 once the game runs;
        // each wait allows 15 seconds.
        assertEquals("the game loads", "2", String.valueOf(game.waitFor("screenState", "2", 15000)));
        assertEquals(3, game.getInt("loadTask"));
        assertEquals(entry, game.getInt("selectedMiniGame"));
        assertEquals("the game runs", "1", String.valueOf(game.waitFor("screenState", "1", 15000)));
        assertEquals("the intro", 0, game.getInt("miniGame.screenState"));
        game.waitFor("miniGame.introStep", "0", 3000);
    }

    private void startPlay() throws Exception {
        game.key(GameDriver.OK);
        assertEquals("OK starts play", 1, game.getInt("miniGame.screenState"));
        // Waiting for playStep 0 lets play settle before the tests write into the game's state.
        game.waitFor("miniGame.playStep", "0", 3000);
    }

    /** After the result's OK: loading task 4 takes the game back to the room and frees it. */
    private void backInRoom() throws Exception {
        // finished is read from the mini-game before the room drops it; after the return miniGame
        // reads null.
        assertTrue(game.getBool("miniGame.finished"));
        assertEquals("0", String.valueOf(game.waitFor("screenState", "0", 15000)));
        assertEquals(4, game.getInt("loadTask"));
        assertNull("released", game.get("miniGame"));
    }

    /**
     * Counts steps modulo 4 on the wrapping 4 by 4 grid: from tile 13 (row 3, column 1) to tile 2
     * (row 0, column 2) takes (0 - 3 + 4) % 4 = 1 DOWN and (2 - 1 + 4) % 4 = 1 RIGHT.
     */
    private void moveCursor(int target) throws Exception {
        int cursor = game.getInt("miniGame.cursorIndex");
        for (int i = (target / 4 - cursor / 4 + 4) % 4; i > 0; i--) {
            game.key(GameDriver.DOWN);
        }
        for (int i = (target % 4 - cursor % 4 + 4) % 4; i > 0; i--) {
            game.key(GameDriver.RIGHT);
        }
        assertEquals(target, game.getInt("miniGame.cursorIndex"));
    }

    /**
     * Looks only at fields declared on the object's own class, unlike the driver's lookup, which
     * also searches superclasses.
     */
    private static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Object o, String name, int value) throws Exception {
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.setInt(o, value);
    }

    /**
     * Gives each slot the part row times width plus column; on a 4-wide board row 1, column 2 gets
     * 6.
     */
    private static void setHome(byte[][] board) {
        for (int r = 0; r < board.length; r++) {
            for (int c = 0; c < board[r].length; c++) {
                board[r][c] = (byte) (r * board[r].length + c);
            }
        }
    }

    private static void assertAll(byte[][] states, int state) {
        for (int r = 0; r < states.length; r++) {
            byte[] row = new byte[states[r].length];
            java.util.Arrays.fill(row, (byte) state);
            assertArrayEquals(row, states[r]);
        }
    }

    /**
     * getMethod reaches public methods only, and the single int argument is boxed for invoke.
     */
    private void invoke(String path, String method, int arg) throws Exception {
        Object o = game.get(path);
        Method m = o.getClass().getMethod(method, new Class[] {int.class});
        m.invoke(o, new Object[] {Integer.valueOf(arg)});
    }
}
