/*
 * Drives the game through GameDriver to check taking photos in the room, the album screen reached
 * from the title menu, and saving and loading of the picture slots. Each test starts a game,
 * either in the room or at the title. It writes pictures straight into the game's parallel arrays
 * with ownPicture, then either presses keys or calls savePictures and loadPictures. It reads the
 * arrays back by index through java.lang.reflect.Array. Index i of every array belongs to the same
 * picture, and the tests treat a pictureX of -1 as an empty slot.
 */
package game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Array;

import org.junit.After;
import org.junit.Test;

/**
 * Photos and the album: the camera in the room (key 0), the album from the title menu, and the
 * "pictures" record store behind both.
 */
public class PhotoAlbumTest {
    /** The own-picture arrays in record order (the name and the time are written apart). */
    private static final String[] OWN = {"pictureScene", "picturePetFrame", "pictureX", "pictureY",
            "picturePetWidth", "picturePetHeight", "pictureLevel", "pictureStrength", "pictureIntelligence", "pictureManners",
            "pictureStrengthFrame", "pictureIntelligenceFrame", "pictureMannersFrame", "pictureSceneFrame", "pictureSex"};
    /** The received-picture arrays in record order. */
    private static final String[] RECEIVED = {"receivedScene", "receivedPetFrame", "receivedX",
            "receivedY", "receivedPetWidth", "receivedPetHeight", "receivedLevel", "receivedStrength", "receivedIntelligence",
            "receivedManners", "receivedStrengthFrame", "receivedIntelligenceFrame", "receivedMannersFrame", "receivedSceneFrame", "receivedSex"};

    /**
     * The game of the current test, or null until a test starts one, so tearDown only stops a game
     * that exists.
     */
    private GameDriver game;

    /**
     * Runs after every test, failing ones included, so a running game never carries over into the
     * next test.
     */
    @After
    public void tearDown() throws Exception {
        if (game != null) {
            game.stop();
        }
    }

    @Test
    public void zeroOpensTheCameraZeroAgainTakesThePictureAndItsPreviewShowsUntilBack() throws Exception {
        game = GameDriver.room(1);
        // Strength, intelligence and manners get the distinct levels 1, 2 and 3, so each picture
        // array can be matched to the stat it copies.
        game.set("pet.strengthLevel", new Integer(1));
        game.set("pet.intelligenceLevel", new Integer(2));
        game.set("pet.mannersLevel", new Integer(3));

        game.digit(0);
        assertEquals("the camera", 1, game.getInt("roomView"));
        // Slot 0 must read -1 before the shutter, so a non-negative X afterwards proves this press
        // wrote it.
        assertEquals("nothing taken yet", -1, at("pictureX", 0));
        // Held over several frames, the key still takes one picture.
        game.hold('0', 5);
        // waitFor polls until roomView reads 2 or 2000 ms pass, and its result is compared as
        // text; 2 is the preview that follows the flash.
        assertEquals("the flash, then the preview", "2", String.valueOf(game.waitFor("roomView", "2", 2000)));
        assertFalse(game.getBool("pictureSaved"));
        // The picture went into slot 0 and the cursor has already moved on to 1.
        assertEquals("the preview shows the slot before nextPictureSlot", 1, game.getInt("nextPictureSlot"));
        assertTrue(at("pictureX", 0) >= 0);
        assertEquals(game.getInt("pet.level"), at("pictureLevel", 0));
        assertEquals("sex", 1, at("pictureSex", 0));
        assertEquals(game.get("pet.name"), Array.get(game.get("pictureNames"), 0));
        assertEquals("strength", 1, at("pictureStrength", 0));
        assertEquals("intelligence", 2, at("pictureIntelligence", 0));
        assertEquals("manners", 3, at("pictureManners", 0));
        // The scene index follows the clock: 0 in daytime, 1 at night.
        assertEquals("scene", game.getBool("gameClock.daytime") ? 0 : 1, at("pictureScene", 0));
        assertEquals("one picture", 1, game.getInt("pet.takePictureTimes"));

        // The right soft key closes the preview and returns to the plain room view, 0.
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("back in the room", 0, game.getInt("roomView"));
    }

    @Test
    public void albumChoosesOwnOrReceivedStepsThroughTheSlotsAndBackReturnsToTheTitle() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        // A picture already in the store, in slot 1.
        ownPicture(1, 5000L);
        // Slot 1 is saved to the store so the album's own load finds it; slot 0 was never written
        // and stays empty.
        game.call("", "savePictures");

        openAlbum();
        assertEquals("the own/received choice", 0, game.getInt("albumPage"));
        // OK on the choice page (albumPage 0) picks own pictures and opens page 1 at index 0.
        game.key(GameDriver.OK);
        assertEquals(1, game.getInt("albumPage"));
        assertEquals("own pictures", 0, game.getInt("activeSet"));
        assertEquals(0, game.getInt("pictureIndex"));
        assertEquals("slot 0 is empty", -1, at("pictureX", 0));
        // LEFT from index 0 wraps to 29, so the album has 30 slots; the two RIGHT presses then go
        // 29, 0, 1.
        game.key(GameDriver.LEFT);
        assertEquals("wraps to the last slot", 29, game.getInt("pictureIndex"));
        game.key(GameDriver.RIGHT);
        game.key(GameDriver.RIGHT);
        assertEquals(1, game.getInt("pictureIndex"));
        // 150 is the X that ownPicture writes, so slot 1 was read back from its record.
        assertEquals("slot 1 read from its record", 150, at("pictureX", 1));
        assertEquals("Momo", Array.get(game.get("pictureNames"), 1));

        game.key(GameDriver.RIGHT_SOFT);
        // The title menu can take a while to load, hence 20 s, and titlePhase 1 is awaited before
        // openAlbum presses keys.
        assertEquals("the title menu", "3", String.valueOf(game.waitFor("screenState", "3", 20000)));
        game.waitFor("titlePhase", "1", 3000);

        openAlbum();
        assertEquals("a second visit starts at the choice", 0, game.getInt("albumPage"));
        // DOWN moves the choice to received pictures, which OK opens as activeSet 1.
        game.key(GameDriver.DOWN);
        game.key(GameDriver.OK);
        assertEquals("received pictures", 1, game.getInt("activeSet"));
        game.key(GameDriver.RIGHT_SOFT);
        assertEquals("3", String.valueOf(game.waitFor("screenState", "3", 20000)));
    }

    @Test
    public void withAllSlotsFullANewPictureReplacesTheOldestAndIsKeptAfterARestart() throws Exception {
        game = GameDriver.room(0);
        // Taken in turn from slot 17 round to slot 16: slot 17 is the oldest, slot 18 next.
        for (int i = 0; i < 30; i++) {
            // Times are 1000 + (i + 13) % 30: slot 17 gets 1000, the oldest; slot 18 gets 1001;
            // slot 16 gets 1029, the newest; slot 0 gets 1013.
            ownPicture(i, 1000L + (i + 13) % 30);
        }
        // Where loading the album would leave nextPictureSlot: the oldest slot.
        game.set("nextPictureSlot", new Integer(17));

        // The first 0 opens the camera and the second takes the picture, which overwrites slot 17.
        game.digit(0);
        game.digit(0);
        game.waitFor("roomView", "2", 2000);
        // After slot 17 is replaced, slot 18 (time 1001) is the oldest left.
        assertEquals("the next oldest is next", 18, game.getInt("nextPictureSlot"));
        game.key(GameDriver.RIGHT_SOFT);
        // Options, "main menu", confirm: back to the title, which saves the pictures.
        game.key(GameDriver.LEFT_SOFT);
        game.keys(new int[] {GameDriver.DOWN, GameDriver.DOWN, GameDriver.DOWN, GameDriver.OK, GameDriver.OK});
        game.waitFor("screenState", "3", 20000);

        // The restarted game replaces the field, so tearDown stops the new one; toTitle lets it
        // load the saved pictures.
        game = game.restart();
        game.toTitle();
        long taken = Array.getLong(game.get("pictureTime"), 17);
        // 1029 is the largest time written by the loop, so a newer shot must exceed it.
        assertTrue("slot 17 holds the new picture", taken > 1029L);
        assertEquals("the others stay", 1013L, Array.getLong(game.get("pictureTime"), 0));
        // After the reload the cursor points at the oldest slot, 18 at 1001.
        assertEquals("the oldest left is next", 18, game.getInt("nextPictureSlot"));
    }

    @Test
    public void loadingPointsTheCursorAtTheFirstFreeSlotOrElseAtTheOldest() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        // All slots except 3 are filled, with times 1000 + i.
        for (int i = 0; i < 30; i++) {
            if (i != 3) {
                ownPicture(i, 1000L + i);
            }
        }
        game.call("", "savePictures");
        game.call("", "loadPictures");
        // A free slot is chosen over any oldest one.
        assertEquals("the free slot", 3, game.getInt("nextPictureSlot"));

        ownPicture(3, 1003L);
        // With slot 3 filled there is no free slot left; slot 21's time of 7 is below every 1000 +
        // i, so slot 21 becomes the oldest instead of slot 0 (1000).
        Array.setLong(game.get("pictureTime"), 21, 7L);
        game.call("", "savePictures");
        game.call("", "loadPictures");
        assertEquals("the oldest slot", 21, game.getInt("nextPictureSlot"));
    }

    @Test
    public void aSavedRecordReadsBackIntoTheSameArrays() throws Exception {
        game = GameDriver.start();
        game.toTitle();
        for (int k = 0; k < OWN.length; k++) {
            // Own field k gets 100 + k and received field k gets 200 + k at slot 6, so the reload
            // shows any two fields swapped or any own/received mix-up.
            Array.setInt(game.get(OWN[k]), 6, 100 + k);
            Array.setInt(game.get(RECEIVED[k]), 6, 200 + k);
        }
        Array.set(game.get("pictureNames"), 6, "Own");
        Array.set(game.get("receivedNames"), 6, "Got");
        // This time is above the int range, so the full long must survive the record.
        Array.setLong(game.get("pictureTime"), 6, 123456789012L);
        Array.setBoolean(game.get("pictureDaytime"), 6, false);
        Array.setBoolean(game.get("receivedDaytime"), 6, false);
        game.call("", "savePictures");
        game.call("", "loadPictures");

        for (int k = 0; k < OWN.length; k++) {
            assertEquals(OWN[k], 100 + k, at(OWN[k], 6));
            assertEquals(RECEIVED[k], 200 + k, at(RECEIVED[k], 6));
        }
        assertEquals("Own", Array.get(game.get("pictureNames"), 6));
        assertEquals("Got", Array.get(game.get("receivedNames"), 6));
        assertEquals(123456789012L, Array.getLong(game.get("pictureTime"), 6));
        assertFalse(Array.getBoolean(game.get("pictureDaytime"), 6));
        assertFalse(Array.getBoolean(game.get("receivedDaytime"), 6));
        // Slot 5 was never written and still reads -1, so the load did not spread slot 6's record
        // to its neighbour.
        assertEquals("other slots stay empty", -1, at("pictureX", 5));
    }

    private int at(String array, int index) throws Exception {
        // Reads one int element of the named game array; the array must hold ints.
        return Array.getInt(game.get(array), index);
    }

    /** Fills own slot i with a plain daytime picture of a small pet taken at the given time. */
    private void ownPicture(int i, long time) throws Exception {
        // In OWN order: scene 0, pet frame 0, X 150, Y 330, width 56, height 52, level and the
        // three skills 0, the three skill frames -1, scene frame 0, sex 0.
        int[] values = {0, 0, 150, 330, 56, 52, 0, 0, 0, 0, -1, -1, -1, 0, 0};
        for (int k = 0; k < OWN.length; k++) {
            Array.setInt(game.get(OWN[k]), i, values[k]);
        }
        Array.set(game.get("pictureNames"), i, "Momo");
        Array.setLong(game.get("pictureTime"), i, time);
        Array.setBoolean(game.get("pictureDaytime"), i, true);
    }

    /** From the title menu: the "Album" row, then the album screen once loaded. */
    private void openAlbum() throws Exception {
        // DOWN moves the title cursor until titleMenuEntry is 3, the album row, with at most 8
        // presses. If the row is never reached, the test fails in the waits below instead of
        // looping forever.
        for (int i = 0; i < 8 && game.getInt("titleMenuEntry") != 3; i++) {
            game.key(GameDriver.DOWN);
        }
        game.key(GameDriver.OK);
        // The keys of the album are only pressed once the album screen (6) is up and
        // photoAlbumPhase is 1.
        game.waitFor("screenState", "6", 20000);
        game.waitFor("photoAlbumPhase", "1", 3000);
    }
}
