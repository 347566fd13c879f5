package game;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet headless in-process, as MicroEmulator's window would, and reaches the game
 * through MIDletBridge: keys go in through the display access, and the canvas's state is read by
 * reflection (the game's classes live in the emulator's own class loader).
 */
public final class GameDriver {
    /**
     * Negative codes are the direction, fire and soft keys as the display takes them; STAR and
     * POUND are the character codes of '*' and '#'.
     */
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, OK = -5, LEFT_SOFT = -6,
            RIGHT_SOFT = -7, STAR = 42, POUND = 35;

    public MIDlet midlet;
    public DisplayAccess display;
    public Object canvas;

    private GameDriver() {
    }

    /** Starts the MIDlet with empty record stores. */
    public static GameDriver start() throws Exception {
        // The record stores are kept in memory, so each start begins with them empty; the two
        // numbers are the screen size handed to the emulator.
        Headless.main(new String[] {"--rms", "memory", "--resizableDevice", "352", "416",
                "--propertiesjad", "panda.jad", "game.Panda"});
        return attach();
    }

    /** Ends this run and starts the MIDlet again over the same record stores. */
    public GameDriver restart() throws Exception {
        // The old MIDlet is destroyed first, so attach finds the new MIDlet and its canvas rather
        // than the old ones.
        stop();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return attach();
    }

    /**
     * Polls every 10 ms, up to 500 times (at least 5 s), until the current MIDlet shows a
     * displayable; each try reads everything again because the display access can be null while
     * the MIDlet starts.
     */
    private static GameDriver attach() throws Exception {
        GameDriver d = new GameDriver();
        for (int i = 0; i < 500 && d.canvas == null; i++) {
            d.midlet = MIDletBridge.getCurrentMIDlet();
            if (d.midlet != null) {
                d.display = MIDletBridge.getMIDletAccess(d.midlet).getDisplayAccess();
                d.canvas = d.display == null ? null : d.display.getCurrent();
            }
            Thread.sleep(10);
        }
        if (d.canvas == null) {
            throw new IllegalStateException("the game did not start");
        }
        return d;
    }

    public void stop() throws Exception {
        // a game that ended itself (More games, Exit) has nothing left to stop
        if (midlet != null && MIDletBridge.getMIDletContext(midlet) != null) {
            MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
        }
    }

    /** Presses and releases a key, then lets a few frames run. */
    public void key(int code) throws Exception {
        // The press and release go in back to back, and the three-frame wait lets the game handle
        // them before the caller reads its state.
        display.keyPressed(code);
        display.keyReleased(code);
        frames(3);
    }

    /** Sends the keys in turn. */
    public void keys(int[] codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            key(codes[i]);
        }
    }

    public void digit(int d) throws Exception {
        // A digit from 0 to 9 is sent as its character code; for example, 7 goes in as '7', which
        // is 55.
        key('0' + d);
    }

    /** Holds a key down over the given frames. */
    public void hold(int code, int frames) throws Exception {
        display.keyPressed(code);
        frames(frames);
        display.keyReleased(code);
    }

    public void frames(int n) throws InterruptedException {
        // A frame is taken as 55 ms, so 3 frames sleep 165 ms; this is a pause only, not tied to
        // the game's own loop.
        Thread.sleep(n * 55L);
    }

    /** Reads a field path from the canvas, e.g. "screenState" or "pet.hunger". */
    public Object get(String path) throws Exception {
        Object o = canvas;
        // Each dot-separated name is looked up on the runtime class of the value reached so far; a
        // null partway along throws NullPointerException.
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            o = field(o.getClass(), parts[i]).get(o);
        }
        return o;
    }

    public int getInt(String path) throws Exception {
        return ((Number) get(path)).intValue();
    }

    public boolean getBool(String path) throws Exception {
        return ((Boolean) get(path)).booleanValue();
    }

    public void set(String path, Object value) throws Exception {
        Object o = canvas;
        String[] parts = path.split("\\.");
        for (int i = 0; i < parts.length - 1; i++) {
            o = field(o.getClass(), parts[i]).get(o);
        }
        Field f = field(o.getClass(), parts[parts.length - 1]);
        // byte and int fields need setByte and setInt, because Field.set will not narrow an
        // Integer into a byte; every other type gets the value as given.
        Class t = f.getType();
        if (t == byte.class) {
            f.setByte(o, ((Number) value).byteValue());
        } else if (t == int.class) {
            f.setInt(o, ((Number) value).intValue());
        } else {
            f.set(o, value);
        }
    }

    /** A static field of a game class, e.g. stat("AchievementFlags", "completed"). */
    public Object stat(String className, String name) throws Exception {
        // The game's classes are loaded through the canvas's class loader, so the statics read
        // here are those of the running game.
        Class c = Class.forName("unnamed." + className, true, canvas.getClass().getClassLoader());
        return field(c, name).get(null);
    }

    public boolean statFlag(String className, String name, int index) throws Exception {
        // The static must be a boolean array; an index out of range throws.
        return Array.getBoolean(stat(className, name), index);
    }

    /** Calls a method of the canvas (or of an object on a path) with no arguments. */
    public Object call(String path, String method) throws Exception {
        Object o = path.length() == 0 ? canvas : get(path);
        // getDeclaredMethod searches only the runtime class itself, not its superclasses as
        // field() does.
        java.lang.reflect.Method m = o.getClass().getDeclaredMethod(method, new Class[0]);
        m.setAccessible(true);
        return m.invoke(o, new Object[0]);
    }

    /** Waits until the path reads the value, for up to ms milliseconds; returns the last reading. */
    public Object waitFor(String path, Object value, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        Object v = get(path);
        // The two values are compared as strings, so "15" matches an int, a byte or an Integer
        // holding 15. On a timeout nothing fails, so callers assert the returned value when it
        // matters.
        while (!String.valueOf(v).equals(String.valueOf(value)) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            v = get(path);
        }
        return v;
    }

    private static Field field(Class c, String name) throws NoSuchFieldException {
        // Searches from the runtime class upward so that inherited private fields are found; the
        // nearest declaration wins.
        for (Class k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    // ---- ways into the game that several tests share ----

    /** From start: OK through the intro, the sound prompt (sound on) and the cover. */
    public void toTitle() throws Exception {
        key(OK);
        // The waits end without failing; a slow start shows up later as a wrong state.
        waitFor("screenState", "15", 15000);
        key(OK);
        waitFor("screenState", "16", 3000);
        waitFor("titlePhase", "1", 3000);
        key(OK);
        waitFor("screenState", "3", 3000);
        waitFor("titlePhase", "1", 3000);
    }

    /** From the title menu: a new pet of the given sex, named by the default name, in the room. */
    public void newGame(int sex) throws Exception {
        key(OK);
        // When a screen in state 13 comes first, it takes one more OK before the sex choice in
        // state 7.
        if (getInt("screenState") == 13) {
            key(OK);
        }
        waitFor("screenState", "7", 3000);
        // Sex 1 moves the choice one step right; any other value keeps the first choice.
        if (sex == 1) {
            key(RIGHT);
        }
        key(OK);
        waitFor("screenState", "8", 3000);
        key(OK);
        waitFor("screenState", "0", 20000);
        // the pet starts its drop a little above the floor, and the first box opens without the wait
        if (getInt("roomView") == 9) {
            set("petDropY", new Integer(getInt("pet.petY") - getInt("petHeight") - 6));
        }
        waitFor("roomView", "6", 5000);
        set("waitTicks", new Integer(50));
        waitFor("roomView", "5", 5000);
    }

    /** Starts the game and brings a new pet of the given sex into the room, the tutorial skipped. */
    public static GameDriver room(int sex) throws Exception {
        GameDriver d = start();
        d.toTitle();
        d.newGame(sex);
        d.skipTutorial();
        return d;
    }

    /** In the room with the tutorial skipped and the world's clock ready. */
    public void skipTutorial() throws Exception {
        // STAR skips the tutorial; the room is ready once roomView reads 0.
        key(STAR);
        waitFor("roomView", "0", 3000);
    }
}
