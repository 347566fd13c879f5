package unnamed;

/**
 * Key state for the canvas. Key events arrive on the event thread through onKeyDown / onKeyUp;
 * update() runs once at the start of every paint and samples them, so every screen reads the same
 * keys for the whole frame. Keys are bit masks:
 * 1 up, 2 down, 4 left, 8 right, 1 << (4 + d) digit d, 1 << 14 '*', 1 << 15 '#',
 * 1 << 16 left soft key, 1 << 17 right soft key, 1 << 20 OK (select).
 */
public final class KeyInput {
    /** Longest key sequence matchesSequence can recognise. */
    private static final int HISTORY_SIZE = 16;

    /** Keys down now, as the events left them. */
    private static int downKeys;
    /** Keys that went down since the last update, kept even if already released again. */
    private static int newKeys;
    /** Masks of the keys pressed since the last update, in the order they went down. */
    private static int[] newKeyOrder = new int[HISTORY_SIZE];
    private static int newKeyCount;

    /** This frame's sample. */
    private static int pressedKeys;
    private static int heldKeys;

    /** The last keys pressed, oldest first. */
    private static int[] history = new int[HISTORY_SIZE];
    private static int historyLength;

    private KeyInput() {
    }

    public static synchronized void init() {
        downKeys = 0;
        newKeys = 0;
        newKeyCount = 0;
        pressedKeys = 0;
        heldKeys = 0;
        historyLength = 0;
    }

    /**
     * Maps a key code, as the canvas passes it (Math.abs of the MIDP code), to its bit; 0 for a key
     * the game does not use.
     */
    private static int maskOf(int code) {
        switch (code) {
        case 1:
            return 1;
        case 2:
            return 2;
        case 3:
            return 4;
        case 4:
            return 8;
        case 5:
            return 1 << 20;
        case 6:
            return 1 << 16;
        case 7:
            return 1 << 17;
        case 42:
            return 1 << 14;
        case 35:
            return 1 << 15;
        default:
            if (code >= 48 && code <= 57) {
                // Digits '0'..'9' (48..57) map to bits 4..13; for example, '7' gives 1 << 11.
                return 1 << (4 + code - 48);
            }
            return 0;
        }
    }

    public static synchronized void onKeyDown(int code) {
        int mask = maskOf(code);
        if (mask == 0) {
            return;
        }
        downKeys |= mask;
        newKeys |= mask;
        // When the queue is full, the oldest press is dropped, so the newest 16 are kept.
        if (newKeyCount == HISTORY_SIZE) {
            System.arraycopy(newKeyOrder, 1, newKeyOrder, 0, HISTORY_SIZE - 1);
            newKeyCount--;
        }
        newKeyOrder[newKeyCount++] = mask;
    }

    public static synchronized void onKeyUp(int code) {
        // Clears only the down bit; a press not yet sampled still reaches the next update through
        // newKeys. An unused key gives mask 0 and changes nothing.
        downKeys &= ~maskOf(code);
    }

    /**
     * Samples the keys for this frame: a key that went down since the last frame is pressed for
     * this frame only, even if it has already come up again.
     */
    public static synchronized void update() {
        pressedKeys = newKeys;
        // New keys count as held too, so a tap pressed and released between two frames is held for
        // one frame.
        heldKeys = downKeys | newKeys;
        newKeys = 0;
        for (int i = 0; i < newKeyCount; i++) {
            // Same rule as the press queue: the oldest entry goes first, so the last 16 presses
            // remain.
            if (historyLength == HISTORY_SIZE) {
                System.arraycopy(history, 1, history, 0, HISTORY_SIZE - 1);
                historyLength--;
            }
            history[historyLength++] = newKeyOrder[i];
        }
        newKeyCount = 0;
    }

    /** True during the one frame after one of the keys in mask went down. */
    public static synchronized boolean isPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    /** True while one of the keys in mask is held down. */
    public static synchronized boolean isHeld(int mask) {
        return (heldKeys & mask) != 0;
    }

    /**
     * True on the frame the last keys pressed equal masks, in order. The history is then cleared,
     * so the sequence fires once.
     */
    public static synchronized boolean matchesSequence(int[] masks) {
        // Only a frame with a new press can match, and a sequence longer than the history (at most
        // 16) never does.
        if (pressedKeys == 0 || masks.length == 0 || masks.length > historyLength) {
            return false;
        }
        int start = historyLength - masks.length;
        for (int i = 0; i < masks.length; i++) {
            if (history[start + i] != masks[i]) {
                return false;
            }
        }
        // Clearing stops the same tail from matching again, including in a longer sequence that
        // ends the same way.
        historyLength = 0;
        return true;
    }
}
