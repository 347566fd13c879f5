/*
 * Plays bamboo catch, fly the panda and count the dolls through GameDriver, each test starting a
 * fresh room at a chosen pet level and opening the game from the list with openGame. Keys drive
 * play, while the tests write the game's timer bar, positions and counters to hurry a round toward
 * the case they check. steerTo and catchOne poll the falling bamboo and move the pet step by step,
 * cliffAhead pulls a cliff in front of the panda, and dollsRoundToChoice with answer carry a dolls
 * round from its start to its answer. okBackToTheRoom closes the result text and checks the
 * return, and tearDown stops the game.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import java.util.Random;

import org.junit.After;
import org.junit.Test;

/**
 * Bamboo catch, fly the panda and count the dolls, each started from the room's mini-game list.
 */
public class MiniGamesPart2Test {
    /**
     * Row of each game in the room's list; openGame presses DOWN that many times from the first
     * row.
     */
    private static final int BAMBOO = 2, FLY = 3, DOLLS = 5;

    private GameDriver game;

    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    /**
     * A new pet of the given level in its room: the games icon, the game's row of the list, OK;
     * returns once the game's intro text takes keys.
     */
    private void openGame(int row, int petLevel) throws Exception {
        // The level is written in the room, before the list opens, so the game takes it when it
        // loads; the two RIGHT presses assume the room's icon row starts two icons left of the
        // games icon.
        game = GameDriver.room(0);
        game.set("pet.level", new Integer(petLevel));
        game.keys(new int[] {GameDriver.RIGHT, GameDriver.RIGHT, GameDriver.OK});
        assertEquals("the games list", 1, game.getInt("gameClock.menuRow"));
        game.waitFor("listSlide", "0", 5000);
        for (int i = 0; i < row; i++) {
            game.key(GameDriver.DOWN);
        }
        game.key(GameDriver.OK);
        // Up to 20 seconds covers the pet's walk to the choice and the load.
        assertEquals("the mini-game screen", "1", String.valueOf(game.waitFor("screenState", "1", 20000)));
        assertEquals(row, game.getInt("selectedMiniGame"));
        assertEquals("the intro text", 0, game.getInt("miniGame.screenState"));
        game.waitFor("miniGame.introStep", "0", 3000);
    }

    /** One key press and release, then one frame. */
    private void tap(int code) throws Exception {
        // Unlike GameDriver.key, which waits three 55 ms frames, this waits about one frame, so
        // steering can react to each fall step.
        game.display.keyPressed(code);
        game.display.keyReleased(code);
        Thread.sleep(60);
    }

    private static int intField(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return ((Number) f.get(o)).intValue();
    }

    private boolean achieved(int id) throws Exception {
        return game.statFlag("AchievementFlags", "completed", id);
    }

    /** The result text is up: OK closes it and the room comes back with the game released. */
    private void okBackToTheRoom() throws Exception {
        game.key(GameDriver.OK);
        assertEquals("back in the room", "0", String.valueOf(game.waitFor("screenState", "0", 10000)));
        assertEquals(null, game.get("miniGame"));
    }

    // ---- bamboo catch ----

    /**
     * One step of play after bamboo of the kind (0 good, 1 rotten): the pet moves one column
     * toward the column whose lowest bamboo is of that kind and nearest, never into or staying in
     * a column whose lowest bamboo is of the other kind and about to land; else it waits a frame.
     * Returns that bamboo's top once the pet is under it, else -1.
     */
    private int steerTo(int kind) throws Exception {
        Object items = game.get("miniGame.items");
        // line is the bamboo top at which it meets the pet: with a pet 40 high and bamboo 30 high
        // it is 292 - 40 - 30 = 222.
        int line = 292 - game.getInt("miniGame.petHeight") - game.getInt("miniGame.bambooHeight");
        // near lies three falls above the line, so a bamboo lower than it lands within about three
        // steps; with fallSpeed 6 it is line - 18.
        int near = line - 3 * game.getInt("miniGame.fallSpeed");
        int width = game.getInt("miniGame.columnWidth");
        // -1000 marks a column with no bamboo; per column the loop keeps the lowest bamboo, the
        // one with the largest y, and its kind.
        int[] lowest = {-1000, -1000, -1000, -1000, -1000};
        int[] lowestKind = new int[5];
        for (int i = 0; i < Array.getLength(items); i++) {
            Object item = Array.get(items, i);
            if (item != null) {
                // Columns start at x 12 and are width apart: with width 60 an item at x 140 is in
                // column 128 / 60 = 2.
                int c = (intField(item, "x") - 12) / width;
                if (intField(item, "y") > lowest[c]) {
                    lowest[c] = intField(item, "y");
                    lowestKind[c] = intField(item, "kind");
                }
            }
        }
        boolean[] danger = new boolean[5];
        int best = -1;
        for (int c = 0; c < 5; c++) {
            // A column is dangerous when its lowest bamboo is past near and of the unwanted kind.
            danger[c] = lowest[c] > near && lowestKind[c] != kind;
            // best is the column whose lowest bamboo is of the wanted kind and not yet past the
            // line, choosing the lowest such bamboo; on a tie the leftmost column stays.
            if (lowest[c] > -1000 && lowest[c] <= line && lowestKind[c] == kind && (best < 0 || lowest[c] > lowest[best])) {
                best = c;
            }
        }
        int column = game.getInt("miniGame.column");
        // Neighbours wrap over five columns; adding 4 instead of subtracting 1 keeps the modulo
        // from going negative.
        int right = (column + 1) % 5;
        int left = (column + 4) % 5;
        // The target is reached the shorter way round: a distance of 1 or 2 to the right goes
        // right, 3 or 4 goes left. From column 4 to column 1 the distance is (1 - 4 + 5) % 5 = 2,
        // so the pet goes right through 0.
        boolean goRight = best >= 0 && best != column && (best - column + 5) % 5 <= 2;
        boolean goLeft = best >= 0 && best != column && !goRight;
        // With no target but danger overhead, the pet steps right when that is clear, else left; a
        // step into a dangerous neighbour is refused below, and then it waits.
        if (danger[column] && !goRight && !goLeft) {
            goRight = !danger[right];
            goLeft = !goRight;
        }
        if (goRight && !danger[right]) {
            tap(GameDriver.RIGHT);
        } else if (goLeft && !danger[left]) {
            tap(GameDriver.LEFT);
        } else {
            Thread.sleep(50);
        }
        // A top is returned only when the pet already stands under the chosen bamboo, which the
        // level-two test uses to time its bar change.
        return best >= 0 && best == column ? lowest[best] : -1;
    }

    /** Steers toward bamboo of the kind until the bar jumps; returns the jump. */
    private int catchOne(int kind) throws Exception {
        // Each step compares the bar with the last reading; a change of more than 20 between two
        // readings is taken as a catch and returned with its sign.
        long end = System.currentTimeMillis() + 20000;
        int bar = game.getInt("miniGame.timer.remainingTime");
        while (System.currentTimeMillis() < end) {
            steerTo(kind);
            int now = game.getInt("miniGame.timer.remainingTime");
            if (Math.abs(now - bar) > 20) {
                return now - bar;
            }
            bar = now;
        }
        throw new AssertionError("no bamboo caught");
    }

    @Test
    public void bambooCatchWonAtLevelTwoPaysTheRewardAndTheAchievement() throws Exception {
        openGame(BAMBOO, 2);
        assertFalse(achieved(22));
        int manners = game.getInt("pet.manners");
        int score = game.getInt("pet.score");
        game.key(GameDriver.OK);
        assertEquals("play", 1, game.getInt("miniGame.screenState"));
        assertEquals("level 2 settings", 2, game.getInt("miniGame.level"));
        // From here on only good bamboo falls, so steering by the clock cannot be caught out.
        game.set("miniGame.random", new Random() {
            private int draws;

            public int nextInt() {
                return 95 + draws++ % 5;
            }
        });
        game.waitFor("miniGame.playStep", "0", 2000);
        // Under a good bamboo about to land, with no rotten one first, the bar is set just short of
        // full: that catch fills it.
        int line = 292 - game.getInt("miniGame.petHeight") - game.getInt("miniGame.bambooHeight");
        long end = System.currentTimeMillis() + 20000;
        boolean nearlyFull = false;
        while (game.getInt("miniGame.screenState") == 1 && System.currentTimeMillis() < end) {
            int y = steerTo(0);
            // The bar is set 25 short of its maximum once only, when the pet stands under a good
            // bamboo within 20 pixels of the line; nearlyFull stops later steps from setting it
            // again.
            if (!nearlyFull && y > line - 20) {
                game.set("miniGame.timer.remainingTime", new Integer(game.getInt("miniGame.timer.maxTime") - 25));
                nearlyFull = true;
            }
        }
        assertEquals("the result text", 2, game.getInt("miniGame.screenState"));
        assertTrue("a full bar wins", game.getBool("miniGame.won"));
        assertFalse("no rotten bamboo caught", game.getBool("miniGame.caughtBad"));
        okBackToTheRoom();
        assertEquals("manners +25", manners + 25, game.getInt("pet.manners"));
        assertEquals(score + 2000, game.getInt("pet.score"));
        assertTrue("achievement 22", achieved(22));
        assertTrue("its pop-up is due", game.getBool("achievementPopupPending"));
    }

    @Test
    public void goodBambooFillsTheBarRottenEmptiesItAndAnEmptyBarLoses() throws Exception {
        openGame(BAMBOO, 1);
        int manners = game.getInt("pet.manners");
        int score = game.getInt("pet.score");
        game.key(GameDriver.OK);
        game.waitFor("miniGame.playStep", "0", 2000);
        // A tolerance of 30 allows for the bar moving during the wait for play.
        assertEquals("the bar starts half full", 1000, game.getInt("miniGame.timer.remainingTime"), 30);
        int column = game.getInt("miniGame.column");
        // The pet starts in the middle column 2: LEFT, RIGHT, RIGHT leaves it on 3, two more RIGHT
        // presses wrap through 4 to 0, and LEFT wraps back to 4.
        tap(GameDriver.LEFT);
        tap(GameDriver.RIGHT);
        tap(GameDriver.RIGHT);
        assertEquals("left and right move the pet", column + 1, game.getInt("miniGame.column"));
        tap(GameDriver.RIGHT);
        tap(GameDriver.RIGHT);
        assertEquals("right of the last column wraps to the first", 0, game.getInt("miniGame.column"));
        tap(GameDriver.LEFT);
        assertEquals("left of the first wraps to the last", 4, game.getInt("miniGame.column"));

        // The good catch is checked first, then the rotten one; the ranges allow for the bar's
        // drift between two readings.
        int jump = catchOne(0);
        assertTrue("a good bamboo adds 40: " + jump, jump >= 38 && jump <= 40);
        assertFalse(game.getBool("miniGame.caughtBad"));
        jump = catchOne(1);
        assertTrue("a rotten bamboo takes 40: " + jump, jump >= -42 && jump <= -40);
        assertTrue(game.getBool("miniGame.caughtBad"));

        // With the bar at 30, steering into rotten bamboo empties it, ending the round as lost.
        game.set("miniGame.timer.remainingTime", new Integer(30));
        long end = System.currentTimeMillis() + 10000;
        while (game.getInt("miniGame.screenState") == 1 && System.currentTimeMillis() < end) {
            steerTo(1);
        }
        assertEquals("the result text", 2, game.getInt("miniGame.screenState"));
        assertFalse("an empty bar loses", game.getBool("miniGame.won"));
        okBackToTheRoom();
        assertEquals("no reward", manners, game.getInt("pet.manners"));
        assertEquals(score, game.getInt("pet.score"));
    }

    // ---- fly the panda ----

    /** OK past the intro; the two start texts show in turn, then play begins. */
    private void flyStartTexts() throws Exception {
        game.key(GameDriver.OK);
        assertEquals("play", 1, game.getInt("miniGame.screenState"));
        assertEquals("the first start text", 0, game.getInt("miniGame.phase"));
        assertEquals("the second start text", "1", String.valueOf(game.waitFor("miniGame.phase", "1", 4000)));
        assertEquals("flying", "2", String.valueOf(game.waitFor("miniGame.phase", "2", 3000)));
    }

    /**
     * Waits for the next cliff of the direction (0 from the top, 1 from the bottom) and moves it
     * just ahead of the panda.
     */
    private void cliffAhead(int direction) throws Exception {
        // ahead is four pixels past the panda's right edge.
        int ahead = game.getInt("miniGame.pandaX") + game.getInt("miniGame.pandaWidth") + 4;
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            Object cliffs = game.get("miniGame.obstacles");
            for (int i = 0; i < Array.getLength(cliffs); i++) {
                Object cliff = Array.get(cliffs, i);
                // The first cliff of the asked direction still right of ahead is pulled back onto
                // it; the loop polls every 20 ms for up to 15 seconds for one to appear.
                if (cliff != null && intField(cliff, "direction") == direction && intField(cliff, "x") > ahead) {
                    Field x = cliff.getClass().getDeclaredField("x");
                    x.setInt(cliff, ahead);
                    return;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no cliff came");
    }

    @Test
    public void flyThePandaWonAtLevelTwoPaysTheDoubledRewardAndTheAchievement() throws Exception {
        openGame(FLY, 2);
        assertFalse(achieved(20));
        int strength = game.getInt("pet.strength");
        int score = game.getInt("pet.score");
        flyStartTexts();
        assertEquals("level 2: three lives", 3, game.getInt("miniGame.lives"));
        // The first wall's x is kept to show later that the walls have moved left.
        int wall = Array.getInt(game.get("miniGame.wallXs"), 0);
        int y = game.getInt("miniGame.pandaY");
        // A smaller y is higher up: five frames with OK held should raise the panda, three frames
        // after release should lower it.
        game.display.keyPressed(GameDriver.OK);
        game.frames(5);
        assertTrue("holding OK climbs", game.getInt("miniGame.pandaY") < y);
        game.display.keyReleased(GameDriver.OK);
        y = game.getInt("miniGame.pandaY");
        game.frames(3);
        assertTrue("releasing falls", game.getInt("miniGame.pandaY") > y);
        assertTrue("the walls scroll", Array.getInt(game.get("miniGame.wallXs"), 0) < wall);
        // The distance bar near its end, before the first cliff arrives.
        game.set("miniGame.timer.remainingTime", new Integer(20));
        assertEquals("2", String.valueOf(game.waitFor("miniGame.screenState", "2", 3000)));
        assertTrue("the distance done wins", game.getBool("miniGame.won"));
        assertTrue("achievement 20: no life lost", achieved(20));
        assertTrue(game.getBool("achievementPopupPending"));
        // boosted is set only after the win and before OK, yet the reward checked below is the
        // doubled one.
        game.set("gameClock.boosted", Boolean.TRUE);
        okBackToTheRoom();
        assertEquals("strength +200 with the reward doubled", strength + 200, game.getInt("pet.strength"));
        // With three lives left the score rises by 3 * 600 = 1800.
        assertEquals("600 a life left", score + 1800, game.getInt("pet.score"));
    }

    @Test
    public void aCliffCostsALifeWithABlinkAndNoLivesLeftLoses() throws Exception {
        openGame(FLY, 1);
        int strength = game.getInt("pet.strength");
        int score = game.getInt("pet.score");
        flyStartTexts();
        assertEquals(5, game.getInt("miniGame.lives"));
        // Up against the top: the first cliff comes down from it.
        game.display.keyPressed(GameDriver.OK);
        cliffAhead(0);
        assertEquals("a hit costs a life", "4", String.valueOf(game.waitFor("miniGame.lives", "4", 3000)));
        assertTrue("the panda blinks", game.getBool("miniGame.hitFlash"));
        game.display.keyReleased(GameDriver.OK);
        // Ten frames inside the blink show that a hit costs no second life while hitFlash is on.
        game.frames(10);
        assertEquals("no more lives lost while it blinks", 4, game.getInt("miniGame.lives"));
        assertEquals("the blink is short", Boolean.FALSE, game.waitFor("miniGame.hitFlash", Boolean.FALSE, 3000));
        // Down at the bottom: the next cliff rises from it and takes the last life.
        game.set("miniGame.lives", new Integer(1));
        cliffAhead(1);
        assertEquals("2", String.valueOf(game.waitFor("miniGame.screenState", "2", 3000)));
        assertEquals(0, game.getInt("miniGame.lives"));
        assertFalse("no lives left loses", game.getBool("miniGame.won"));
        okBackToTheRoom();
        assertEquals("no reward", strength, game.getInt("pet.strength"));
        assertEquals(score, game.getInt("pet.score"));
    }

    // ---- count the dolls ----

    /**
     * One round up to the choice, hurried: the room is put in place, the round is cut to the given
     * waves and their dolls are walked at once. Returns the count the room starts with, then per
     * wave the dolls in, the dolls out and the count after it.
     */
    private int[] dollsRoundToChoice(int waves) throws Exception {
        // subState 0 is the room dropping in, 1 the waves and 2 the choice; the round is carried
        // through them in that order.
        game.waitFor("miniGame.subState", "0", 5000);
        int roomHeight = game.getInt("miniGame.roomHeight");
        int[] seen = new int[1 + waves * 3];
        seen[0] = game.getInt("miniGame.currentCount");
        long end = System.currentTimeMillis() + 10000;
        while (game.getInt("miniGame.subState") == 0 && System.currentTimeMillis() < end) {
            // While subState is 0 the room is pinned every 10 ms: vertically centred in 281
            // pixels, (281 - 201) / 2 = 40 for a room 201 high, and at x 163.
            game.set("miniGame.offsetY", new Integer((281 - roomHeight) / 2));
            game.set("miniGame.offsetX", new Integer(163));
            Thread.sleep(10);
        }
        // With maxWaves 5 and waves 2 the counter starts at 5 + 1 - 2 = 4.
        game.set("miniGame.waveCount", new Integer(game.getInt("miniGame.maxWaves") + 1 - waves));
        int step = game.getInt("miniGame.waveCount");
        int wave = 0;
        while (game.getInt("miniGame.subState") == 1 && System.currentTimeMillis() < end) {
            // Each change of waveCount records the wave just seen in seen[1 + 3w] to seen[3 + 3w];
            // the second wave fills seen[4], seen[5] and seen[6].
            if (game.getInt("miniGame.waveCount") != step) {
                step = game.getInt("miniGame.waveCount");
                seen[1 + wave * 3] = game.getInt("miniGame.enteringCount");
                seen[2 + wave * 3] = game.getInt("miniGame.leavingCount");
                seen[3 + wave * 3] = game.getInt("miniGame.currentCount");
                wave++;
            }
            // Between animations the entering and leaving dolls are placed far past the room's two
            // sides, so their walks end at once.
            if (game.getInt("miniGame.animState") == 0) {
                game.set("miniGame.enteringX", new Integer(1000));
                game.set("miniGame.leavingX", new Integer(-1000));
            }
            Thread.sleep(10);
        }
        assertEquals("the choice", 2, game.getInt("miniGame.subState"));
        game.set("miniGame.offsetX", new Integer(0));
        return seen;
    }

    /** Chooses the slot holding the value with the arrows, answers with OK and lets the room leave. */
    private void answer(int value) throws Exception {
        // The choices sit in two rows of half each: slot 4 of 6, for instance, takes one DOWN and
        // 4 % 3 = 1 RIGHT from slot 0.
        int[] values = (int[]) game.get("miniGame.answerValues");
        int half = values.length / 2;
        int slot = 0;
        while (values[slot] != value) {
            slot++;
        }
        if (slot >= half) {
            tap(GameDriver.DOWN);
        }
        for (int i = 0; i < slot % half; i++) {
            tap(GameDriver.RIGHT);
        }
        assertEquals(slot, game.getInt("miniGame.selectedIndex"));
        // The round index is read before OK; until it changes, the room is pushed up to 11 minus
        // its height every 10 ms so it leaves at once.
        int round = game.getInt("miniGame.roundIndex");
        tap(GameDriver.OK);
        int roomHeight = game.getInt("miniGame.roomHeight");
        long end = System.currentTimeMillis() + 5000;
        while (game.getInt("miniGame.roundIndex") == round && System.currentTimeMillis() < end) {
            game.set("miniGame.offsetY", new Integer(11 - roomHeight));
            Thread.sleep(10);
        }
    }

    /** A value among the choices other than the count. */
    private int wrongValue() throws Exception {
        int[] values = (int[]) game.get("miniGame.answerValues");
        // Relies on the count appearing once among the choices, so when values[0] is the count,
        // values[1] is not.
        return values[0] != game.getInt("miniGame.currentCount") ? values[0] : values[1];
    }

    @Test
    public void countTheDollsWonAtLevelTwoPaysTheRewardAndTheAchievement() throws Exception {
        openGame(DOLLS, 2);
        assertFalse(achieved(19));
        int intelligence = game.getInt("pet.intelligence");
        int score = game.getInt("pet.score");
        game.key(GameDriver.OK);
        assertEquals("play starts", 1, game.getInt("miniGame.screenState"));
        int y = game.getInt("miniGame.offsetY");
        game.frames(3);
        assertTrue("the room drops in", game.getInt("miniGame.offsetY") > y);
        for (int round = 0; round < 3; round++) {
            // Each of the three rounds is cut to two waves and answered with the true count.
            dollsRoundToChoice(2);
            assertEquals("six choices at level 2", 6, ((int[]) game.get("miniGame.answerValues")).length);
            answer(game.getInt("miniGame.currentCount"));
        }
        assertEquals("the result text", 2, game.getInt("miniGame.screenState"));
        assertTrue("three right win", game.getBool("miniGame.won"));
        assertTrue("achievement 19: all three right", achieved(19));
        assertTrue(game.getBool("achievementPopupPending"));
        okBackToTheRoom();
        assertEquals("intelligence +25", intelligence + 25, game.getInt("pet.intelligence"));
        assertEquals(score + 2000, game.getInt("pet.score"));
    }

    @Test
    public void theDollCountFollowsTheWavesAndOneRightAnswerOfThreeLoses() throws Exception {
        openGame(DOLLS, 1);
        int intelligence = game.getInt("pet.intelligence");
        int score = game.getInt("pet.score");
        game.key(GameDriver.OK);
        int[] seen = dollsRoundToChoice(3);
        // Starting from seen[0], each wave adds its dolls in and takes its dolls out: 3 at the
        // start, 2 in and 1 out gives 4.
        int count = seen[0];
        for (int wave = 0; wave < 3; wave++) {
            assertTrue("each wave moves dolls", seen[1 + wave * 3] + seen[2 + wave * 3] > 0);
            count += seen[1 + wave * 3] - seen[2 + wave * 3];
            assertEquals("dolls in minus dolls out", count, seen[3 + wave * 3]);
        }
        assertEquals(count, game.getInt("miniGame.currentCount"));
        int[] values = (int[]) game.get("miniGame.answerValues");
        assertEquals("four choices at level 1", 4, values.length);
        int found = 0;
        for (int i = 0; i < values.length; i++) {
            if (values[i] == count) {
                found++;
            }
        }
        assertEquals("the count is among the choices once", 1, found);
        answer(wrongValue());
        // answerStates keeps one entry per round: 2 for a wrong answer, 1 for a right one.
        assertEquals("a wrong answer", 2, Array.getByte(game.get("miniGame.answerStates"), 0));
        dollsRoundToChoice(1);
        answer(game.getInt("miniGame.currentCount"));
        assertEquals("a right answer", 1, Array.getByte(game.get("miniGame.answerStates"), 1));
        dollsRoundToChoice(1);
        answer(wrongValue());
        assertEquals("the result text", 2, game.getInt("miniGame.screenState"));
        assertFalse("one right of three loses", game.getBool("miniGame.won"));
        okBackToTheRoom();
        assertEquals("no reward", intelligence, game.getInt("pet.intelligence"));
        assertEquals(score, game.getInt("pet.score"));
    }
}
