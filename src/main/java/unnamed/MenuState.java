package unnamed;

/**
 * The room's world state: the day clock, the tutorial step, the menu row shown and the debug
 * overlay's selection.
 */
public final class MenuState {
    // tutorial step; the tutorial is over once it passes 8
    public int tutorialStep;
    // time of day, 0..8000; up to 5000 is daytime
    public int ticks;
    /**
     * Starts true to match ticks 0, which is daytime.
     */
    public boolean daytime = true;
    // the pet is inside
    public boolean petInside;
    // room menu row: 0 the main icons, 1..3 their lists, 4 the inside row
    public int menuRow;
    // stat selected in the debug overlay
    public int debugStat;
    // debug mode
    public boolean debugMode;
    // set by an action during the tutorial, cleared when the next step's box is confirmed
    public boolean locked;
    // hours since the world was last saved
    public int hoursSinceSave;
    public boolean awayDecayApplied;
    public boolean repaint;
    // doubles the mini-games' rewards
    public boolean boosted;
}
