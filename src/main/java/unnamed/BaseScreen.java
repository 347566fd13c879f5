package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shared base of the six mini-games. Each game runs through three top states: 0 intro, 1 play and
 * 2 result. The host calls start once, then processInput, update and draw every frame, and release once
 * finished is set.
 */
public abstract class BaseScreen {
    /**
     * Values taken by screenState.
     */
    public final int STATE_INTRO = 0;
    public final int STATE_PLAY = 1;
    public final int STATE_RESULT = 2;

    public final int INTRO_RUNNING = 0;
    public final int INTRO_ENTERING = 1;
    public final int PLAY_RUNNING = 0;
    public final int PLAY_ENTERING = 1;
    public final int RESULT_SHOWING = 0;

    /**
     * Screen pixels. GAME_WINDOW_BOTTOM = GAME_WINDOW_Y + GAME_WINDOW_HEIGHT (11 + 281 = 292).
     */
    public final int WINDOW_WIDTH = 352;
    public final int GAME_WINDOW_X = 12;
    public final int GAME_WINDOW_Y = 11;
    public final int GAME_WINDOW_WIDTH = 327;
    public final int GAME_WINDOW_HEIGHT = 281;
    public final int GAME_WINDOW_BOTTOM = 292;

    public Pet pet;
    public Random random = new Random();
    public boolean finished;
    public boolean won;
    public int level;

    /**
     * Top state, and the sub-state of each top state. Intro and play enter at sub-state 1, which
     * lasts one frame; the result enters at 0 and endRound moves it to 1.
     */
    public byte screenState;
    public byte introStep;
    public byte playStep;
    public byte resultStep;

    public TimerBar timer;
    public AnimatedSprite backgroundSprite;
    public Image background;

    public WrappedText textBox;
    public String boxText;
    public int linesPerPage;

    public BaseScreen(Pet pet) {
        this.pet = pet;
        // Every game starts over the night scene; a game may replace it or set background as well.
        backgroundSprite = pet.game.nightScene;
        setScreenState(0);
    }

    public abstract void start(int level);

    public abstract void update();

    public abstract void paint(Graphics g);

    public abstract void handleInput();

    public abstract void release();

    public final void draw(Graphics g) {
        paint(g);
    }

    public final void processInput() {
        handleInput();
    }

    /**
     * The debug shortcut: ends the round at once with the given result.
     */
    public final void forceResult(boolean win) {
        showResult(win);
    }

    public final void setScreenState(int state) {
        screenState = (byte) state;
        // Every change of top state resets all three sub-states, so a state entered again runs its
        // one-frame entry step again.
        introStep = 1;
        playStep = 1;
        resultStep = 0;
    }

    public final void showResult(boolean win) {
        won = win;
        setScreenState(2);
    }

    public final void endRound() {
        resultStep = 1;
        // finished tells the host to call release.
        finished = true;
    }

    public final void startTimer(int time) {
        timer = new TimerBar(0);
        timer.setTime(time);
    }

    public final void playMusic(int track) {
        if (pet.game.musicOn && pet.game.musicPlayer != null) {
            pet.game.musicPlayer.play(track, -1);
        }
    }

    public final void drawBackground(Graphics g) {
        Display.resetClip(g);
        if (backgroundSprite != null) {
            Display.fillScreen(g, 0x1B3B4E);
            backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0));
        }
        if (background != null) {
            g.drawImage(background, Display.add(0, 0), Display.add(0, 0), 0);
        }
    }

    /**
     * A dialog box with the text in pages; arrows show when there are pages above or below.
     */
    public final void drawTextBox(Graphics g, String text, int x, int y, int w, int h) {
        int arrowHeight = Display.getImageHeight(Display.scrollArrow);
        int arrowWidth = Display.getSliceWidth(Display.scrollArrow);
        // Compared by identity. Passing the same String every frame keeps the box and its page; an
        // equal but different String rebuilds it.
        if (text != boxText) {
            boxText = text;
            linesPerPage = (h - 10 - 2 * arrowHeight) / UiConstants.smallLineHeight;
            // The wrap width leaves 17 pixels on each side, which matches the x + 17 draw offset.
            textBox = new WrappedText(text, w - 34, UiConstants.smallLineHeight, linesPerPage, UiConstants.font, true, Display.fontSmall);
            textBox.setStyle((byte) 3, 0, 0xffffff, 0);
        }
        Display.drawDialogBox(g, x, y, w, h, true);
        // Paged text starts under the top arrow; text that fits on one page is centred vertically.
        if (textBox.lines.length > linesPerPage) {
            textBox.draw(g, x + 17, y + 5 + arrowHeight);
        } else {
            textBox.draw(g, x + 17, y + (h - textBox.lines.length * UiConstants.smallLineHeight) / 2);
        }
        if (textBox.pageIndex > 0) {
            Display.drawImageSlice(g, Display.scrollArrow, 2, x + (w - arrowWidth) / 2, y + (arrowHeight >> 1));
        }
        if (textBox.pageIndex < textBox.pageCount - 1) {
            Display.drawImageSlice(g, Display.scrollArrow, 1, x + (w - arrowWidth) / 2, y + h - (arrowHeight * 3) / 2);
        }
    }

    /**
     * Intro keys other than OK page the intro text up and down.
     */
    public final void handleIntroInput() {
        textBox.scroll((byte) 1);
    }
}
