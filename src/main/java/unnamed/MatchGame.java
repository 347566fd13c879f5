/*
 * Runs a memory-matching minigame on a 4x4 board holding eight icon pairs. start loads images and
 * two flash animations, sets the difficulty, centres and shuffles the board; screenState then goes
 * from intro text (0) to play (1) to result text (2). In play, phase 0 shows every face for
 * previewTicks updates, then hides them and starts the timer; phase 1 takes two picks from
 * handleInput; phase 2 waits ten updates, then flips a wrong pair back or marks a right pair to
 * flash. drawTiles finishes the flash during paint, so a match completes only when paint runs.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MatchGame extends BaseScreen {
    public Image iconImage;
    public Image iconBackImage;

    public byte phase; // 0=preview, 1=selecting, 2=comparing
    /**
     * Indexed [idx / rows][idx % rows] for a tile index 0..15; on this board tile 6 is [1][2],
     * drawn in the second row, third column.
     */
    public byte[][] tileValues; // tile icon indices
    public byte[][] tileStates; // 0=face up, 1=face down, 3=matched, 4=flashing
    public int[] selectedTiles = new int[2]; // [0]=first pick, [1]=second pick

    /**
     * Row-major tile index 0..15; handleInput moves it with wrap-around and drawCursor draws it.
     */
    public int cursorIndex;
    public int previewTicks;
    public int previewCounter;
    /**
     * Counts updates spent in phase 2 before the pair is judged.
     */
    public int revealCounter;

    public int tileGap;
    public int tileWidth;
    public int tileHeight;
    public int boardX, boardY;
    public int columns, rows; // number of tiles per row / column

    public Image selectorImage;
    /**
     * Inset of the selector corners, 0 to 2 pixels, stepped once per drawCursor call.
     */
    public int pulseOffset;
    public boolean pulseGrowing;
    public int selectorColor;

    public AnimatedSprite[] flashAnimations;
    public Image flashImage;
    /**
     * One flag per flash animation, set when that animation completes a play; both must be set
     * before the flashing pair counts as matched.
     */
    public boolean[] flashDone;
    /**
     * Picks which flash animation draws the next flashing tile. With two tiles flashing it flips
     * twice per paint, so the first tile in scan order always gets the same animation.
     */
    public boolean flashToggle;

    /**
     * In timer ticks; the timer ticks once per update in phases 1 and 2.
     */
    public int timeLimit;

    public MatchGame(Pet pet) {
        super(pet);
    }

    public final void paint(Graphics g) {
        Display.fillScreen(g, 9014413);
        drawBackground(g);
        switch (screenState) {
            case 0:
                switch (introStep) {
                    case 0:
                    case 1:
                        Display.drawOverlay(g, 0, 0);
                        drawTextBox(g, Display.strings[122], 59, 139, 234, 138);
                        break;
                }
                break;
            case 1:
                switch (playStep) {
                    case 0:
                        switch (phase) {
                            case 0:
                                drawTiles(g);
                                break;
                            case 1:
                                drawTiles(g);
                                drawCursor(g);
                                break;
                            case 2:
                                drawTiles(g);
                                break;
                        }
                        // The timer is not started during the preview, so the bar is hidden then.
                        if (phase != 0) {
                            timer.drawBar(g, 45, 344, 261, 20, false, true);
                        }
                        break;
                    case 1:
                        // playStep 1 draws the board for a single frame, then drops back to 0 so
                        // the next paint draws normally.
                        drawTiles(g);
                        playStep = 0;
                        break;
                }
                break;
            case 2:
                switch (resultStep) {
                    case 0:
                        Display.drawOverlay(g, 0, 0);
                        if (won) {
                            drawTextBox(g, Display.strings[117], 59, 139, 234, 138);
                        } else {
                            drawTextBox(g, Display.strings[116], 59, 139, 234, 138);
                        }
                        break;
                }
                break;
        }
    }

    public final void update() {
        switch (screenState) {
            case 0:
                if (introStep == 1) {
                    introStep = 0;
                }
                break;
            case 1:
                if (playStep == 0) {
                    switch (phase) {
                        case 0:
                            // The preview lasts previewTicks update calls (80 on difficulty 1, 50 on
                            // difficulty 2). After that, every tile turns face down and the
                            // countdown starts. previewCounter is not reset here.
                            if (previewCounter < previewTicks) {
                                previewCounter++;
                            } else {
                                phase = 1;
                                for (int i = 0; i < tileStates.length; ++i) {
                                    for (int j = 0; j < tileStates[i].length; ++j) {
                                        tileStates[i][j] = 1;
                                    }
                                }
                                startTimer(timeLimit);
                            }
                            break;
                        case 1:
                            // The second selectTile fills both picks, so the next update starts
                            // the reveal with a fresh counter.
                            if (selectedTiles[0] != -1 && selectedTiles[1] != -1) {
                                phase = 2;
                                revealCounter = 0;
                            }
                            // tick returns true once the time is already zero, so the loss comes
                            // on the update after the time runs out.
                            if (timer.tick()) {
                                showResult(false);
                            }
                            break;
                        case 2:
                            // Both picks stay face up for ten updates before they are judged.
                            if ((revealCounter < 10)) {
                                ++revealCounter;
                            } else {
                                // A match goes to state 4 and phase stays 2, so this repeats on
                                // each update until drawTiles ends the flash and sets phase 1. A
                                // mismatch flips both back and frees the picks at once.
                                if (isPairMatched()) {
                                    tileStates[selectedTiles[0] / rows][selectedTiles[0] % rows] = 4;
                                    tileStates[selectedTiles[1] / rows][selectedTiles[1] % rows] = 4;
                                } else {
                                    tileStates[selectedTiles[0] / rows][selectedTiles[0] % rows] = 1;
                                    tileStates[selectedTiles[1] / rows][selectedTiles[1] % rows] = 1;
                                    phase = 1;
                                    clearSelection();
                                }
                            }
                            if (timer.tick()) {
                                showResult(false);
                            }
                            break;
                    }
                }
                break;
        }
    }

    public final void handleInput() {
        switch (screenState) {
            case 0:
                if (introStep == 0) {
                    if (KeyInput.isPressed(1048576)) {
                        setScreenState(1);
                        break;
                    }
                    handleIntroInput();
                }
                break;
            case 1:
                if (playStep == 0) {
                    // Vertical moves wrap: down from the bottom row goes to the top (13 becomes 13
                    // % 4 = 1), and up from the top row goes to the bottom (2 becomes 2 + 12 =
                    // 14).
                    if (KeyInput.isPressed(2)) {
                        if (cursorIndex + columns < (columns * rows)) {
                            cursorIndex += columns;
                        } else {
                            cursorIndex %= columns;
                        }
                    } else if (KeyInput.isPressed(1)) {
                        if (cursorIndex - columns >= 0) {
                            cursorIndex -= columns;
                        } else {
                            cursorIndex += (rows - 1) * columns;
                        }
                    } else if (KeyInput.isPressed(8)) {
                        // Right from the last column returns to the row's start (7 becomes 7 - 3 =
                        // 4); left from the first column goes to its end (4 becomes 4 + 3 = 7).
                        if (cursorIndex % columns < columns - 1) {
                            ++cursorIndex;
                        } else {
                            cursorIndex -= cursorIndex % columns;
                        }
                    } else if (KeyInput.isPressed(4)) {
                        if (cursorIndex % columns > 0) {
                            --cursorIndex;
                        } else {
                            cursorIndex = cursorIndex + columns - 1;
                        }
                    } else if (KeyInput.isPressed(1048576)) {
                        // Picks are taken in any phase, but selectTile ignores face-up tiles
                        // during the preview and a full selection during the reveal.
                        selectTile(cursorIndex);
                    }
                }
                break;
            case 2:
                if (KeyInput.isPressed(1048576)) {
                    // The reward is granted on the confirm that calls endRound. Intelligence rises
                    // before checkLevelUp, so the new total is the one checked.
                    if (resultStep == 0) {
                        endRound();
                        if (won) {
                            if (!pet.game.gameClock.boosted) {
                                pet.intelligence += 25;
                            } else {
                                pet.intelligence += 200;
                            }
                            pet.checkLevelUp();
                            // Multiplying before dividing keeps precision: 500 ticks left of 1000
                            // gives 500, doubled to 1000 on difficulty 2.
                            int bonus = 1000 * timer.remainingTime / timer.maxTime;
                            if (level == 2) {
                                bonus *= 2;
                            }
                            pet.addScore(bonus);
                            ++pet.wins;
                        }
                    }
                }
                break;
        }
    }

    public final void release() {
        background = null;
        iconImage = null;
        iconBackImage = null;
        selectorImage = null;
        flashImage = null;
        flashAnimations = null;
        Display.collectGarbage();
    }

    public final void start(int difficulty) {
        try {
            background = Image.createImage("/res/sgBack.png");
            iconImage = Image.createImage("/res/mtIcon.png");
            iconBackImage = Image.createImage("/res/mtIconBack.png");
            selectorImage = Image.createImage("/res/jpSelector0.png");
            flashImage = Image.createImage("/res/mtFlash.png");
            flashAnimations = new AnimatedSprite[2];
            flashAnimations[0] = new AnimatedSprite("/res/mtFlash.dat", flashImage);
            flashAnimations[1] = new AnimatedSprite("/res/mtFlash.dat", flashImage);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        flashDone = new boolean[2];
        setDifficulty(difficulty);
        // The icon sheet holds five icons side by side, matching the five icon values shuffleTiles
        // uses, so a tile is a fifth of its width and the gap a fifth of a tile. A 250-pixel sheet
        // gives 50-pixel tiles and 10-pixel gaps.
        tileWidth = iconImage.getWidth() / 5;
        tileHeight = iconImage.getHeight();
        tileGap = tileWidth / 5;
        // Centres the board in the game window; 50-pixel tiles with 10-pixel gaps make it 4 * 50 +
        // 3 * 10 = 230 wide. setDifficulty must run first, because this reads tileValues.
        boardX = Display.add(GAME_WINDOW_X + (GAME_WINDOW_WIDTH - (tileValues[0].length * tileWidth + tileGap * (tileValues[0].length - 1))) / 2, 0);
        boardY = Display.add(GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - (tileValues.length * tileHeight + tileGap * (tileValues.length - 1))) / 2, 0);
        resetBoard();
        setScreenState(0);
    }

    /**
     * Stops at the first tile not in state 3; the labelled break leaves both loops.
     */
    private boolean allPairsMatched() {
        boolean allMatched = true;
        int rowIndex = 0;
        loop:
        while (rowIndex < tileStates.length) {
            int colIndex = 0;
            while (colIndex < tileStates[rowIndex].length) {
                if (tileStates[rowIndex][colIndex] != 3) {
                    allMatched = false;
                    break loop;
                }
                ++colIndex;
            }
            ++rowIndex;
        }
        return allMatched;
    }

    /**
     * The board is always 4x4. A difficulty other than 1 or 2 leaves timeLimit and previewTicks
     * unchanged.
     */
    private void setDifficulty(int difficulty) {
        columns = 4;
        rows = 4;
        tileValues = new byte[columns][rows];
        tileStates = new byte[columns][rows];
        this.level = difficulty;
        switch (this.level) {
            case 1:
                timeLimit = 1000;
                previewTicks = 80;
                break;
            case 2:
                timeLimit = 1300;
                previewTicks = 50;
                break;
        }
    }

    /**
     * Every tile starts face up (state 0) for the preview phase.
     */
    private void resetBoard() {
        clearSelection();
        for (int rowIndex = 0; rowIndex < tileStates.length; ++rowIndex) {
            for (int colIndex = 0; colIndex < tileStates[rowIndex].length; ++colIndex) {
                tileStates[rowIndex][colIndex] = 0;
            }
        }
        shuffleTiles();
    }

    private void shuffleTiles() {
        // Eight pairs fill sixteen tiles. Icons 0 to 4 each get one pair and the other three pairs
        // take random icons, so one icon can cover four tiles. Any two of those tiles match,
        // because isPairMatched compares icon values only.
        byte[] tileIcons = new byte[columns * rows / 2];
        for (int i = 0; i < 5; ++i) {
            tileIcons[i] = (byte) i;
        }
        for (int i = 5; i < tileIcons.length; ++i) {
            // The remainder of nextInt can be negative, so Math.abs maps it to 0..4.
            tileIcons[i] = (byte) Math.abs(random.nextInt() % 5);
        }
        // Free positions are kept as strings and removed once used, so each of the 16 positions
        // gets exactly one icon.
        Vector positions = new Vector();
        for (int i = 0; i < columns * rows; ++i) {
            positions.addElement("" + i);
        }
        for (int i = 0; i < tileIcons.length; ++i) {
            byte icon = tileIcons[i];
            int idx = Math.abs(random.nextInt() % positions.size());
            int pos = Integer.parseInt((String) positions.elementAt(idx));
            tileValues[pos / rows][pos % rows] = icon;
            positions.removeElementAt(idx);
            idx = Math.abs(random.nextInt() % positions.size());
            pos = Integer.parseInt((String) positions.elementAt(idx));
            tileValues[pos / rows][pos % rows] = icon;
            positions.removeElementAt(idx);
        }
    }

    private void clearSelection() {
        selectedTiles[0] = -1;
        selectedTiles[1] = -1;
    }

    private boolean isPairMatched() {
        return selectedTiles[0] != -1 && selectedTiles[1] != -1 && tileValues[selectedTiles[0] / rows][selectedTiles[0] % rows] == tileValues[selectedTiles[1] / rows][selectedTiles[1] % rows];
    }

    /**
     * Draws nothing until the back image is loaded. Tiles in state 3 are skipped, so matched pairs
     * vanish from the board.
     */
    private void drawTiles(Graphics g) {
        if (iconBackImage != null) {
            int tilePosY = boardY;
            int i = 0;
            while (i < tileValues.length) {
                int tilePosX = boardX;
                int j = 0;
                while (j < tileValues[i].length) {
                    switch (tileStates[i][j]) {
                        case 0:
                            // The clip keeps one tile's area, and the sheet is shifted left by
                            // icon * tileWidth so only that icon shows; icon 3 with 50-pixel tiles
                            // draws the sheet 150 pixels left of the tile.
                            g.setClip(tilePosX, tilePosY, tileWidth, tileHeight);
                            g.drawImage(iconImage, tilePosX - tileValues[i][j] * tileWidth, tilePosY, 0);
                            break;
                        case 1:
                            g.setClip(tilePosX, tilePosY, tileWidth, tileHeight);
                            g.drawImage(iconBackImage, tilePosX, tilePosY, 0);
                            break;
                        case 4:
                            g.setClip(tilePosX, tilePosY, tileWidth, tileHeight);
                            g.drawImage(iconImage, tilePosX - tileValues[i][j] * tileWidth, tilePosY, 0);
                            if (flashAnimations != null) {
                                if (flashToggle) {
                                    if (flashAnimations[0].draw(g, tilePosX, tilePosY)) {
                                        flashDone[0] = true;
                                    }
                                    flashToggle = !flashToggle;
                                } else {
                                    if (flashAnimations[1].draw(g, tilePosX, tilePosY)) {
                                        flashDone[1] = true;
                                    }
                                    flashToggle = !flashToggle;
                                }
                                // Once both flash animations have completed a play, the pair
                                // becomes matched, the picks are cleared and selection resumes;
                                // clearing the last pair calls showResult(true).
                                if (flashDone[0] && flashDone[1]) {
                                    tileStates[selectedTiles[0] / rows][selectedTiles[0] % rows] = 3;
                                    tileStates[selectedTiles[1] / rows][selectedTiles[1] % rows] = 3;
                                    flashDone[0] = false;
                                    flashDone[1] = false;
                                    clearSelection();
                                    phase = 1;
                                    if (allPairsMatched()) {
                                        showResult(true);
                                    }
                                }
                            }
                            break;
                    }
                    tilePosX += tileWidth + tileGap;
                    ++j;
                }
                tilePosY += tileHeight + tileGap;
                ++i;
            }
        }
    }

    /**
     * Draws one corner image four times, flipped or rotated for each corner, with pulseOffset
     * pulling the corners inward. Without the image it draws a plain rectangle.
     */
    private void drawCursor(Graphics g) {
        Display.resetClip(g);
        int x = boardX + cursorIndex % columns * (tileWidth + tileGap);
        int y = boardY + cursorIndex / columns * (tileHeight + tileGap);
        if (selectorImage != null) {
            int w = selectorImage.getWidth();
            int h = selectorImage.getHeight();
            g.drawImage(selectorImage, x + pulseOffset, y + pulseOffset, 0);
            Display.directGraphics.drawImage(selectorImage, x + tileWidth - w - pulseOffset, y + pulseOffset, 0, DirectGraphics.FLIP_HORIZONTAL);
            Display.directGraphics.drawImage(selectorImage, x + pulseOffset, y + tileHeight - h - pulseOffset, 0, DirectGraphics.FLIP_VERTICAL);
            Display.directGraphics.drawImage(selectorImage, x + tileWidth - w - pulseOffset, y + tileHeight - h - pulseOffset, 0, DirectGraphics.ROTATE_180);
        } else {
            g.setColor(selectorColor);
            g.drawRect(Display.add(x, 0), Display.add(y, 0), tileWidth, tileHeight);
        }
        // The offset drawn on successive paints runs 0, 1, 2, 2, 1, 0, 0, 1, because the call that
        // turns the pulse around does not move it.
        if (pulseGrowing) {
            if (pulseOffset < 2) {
                ++pulseOffset;
            } else {
                pulseGrowing = false;
            }
        } else if (pulseOffset > 0) {
            --pulseOffset;
        } else {
            pulseGrowing = true;
        }
    }

    private void selectTile(int idx) {
        // Only face-down tiles respond, and only while a pick is free, so a tile already picked
        // cannot be picked again. A picked tile is turned face up.
        if (tileStates[idx / rows][idx % rows] == 1 && selectedTiles[1] == -1) {
            if (selectedTiles[0] == -1) {
                selectedTiles[0] = idx;
            } else if (selectedTiles[1] == -1) {
                selectedTiles[1] = idx;
            }
            tileStates[idx / rows][idx % rows] = 0;
        }
    }
}
