/*
 * Runs a timed tile-swapping puzzle through the base screen's hooks: start sizes the grid and
 * shuffles the board, handleInput moves the cursor or starts a swap, update ticks the countdown or
 * advances a running swap, and paint draws the intro, play or result phase from screenState. The
 * fields board, cursor, moveState, slideDirection and slideOffset are shared by input, animation
 * and drawing, so they must agree at every frame. start has to run before the first update or
 * paint, because the grid size, tile sizes, images and board are all created there. release drops
 * the images once the screen is left.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sliding-tile puzzle: a picture is cut into a grid of tiles that start out
// shuffled, and the player swaps neighbouring tiles until the picture is
// whole again.  Two grid sizes (4*2 on difficulty 1, 4*4 on difficulty 2).
//
// Selection state machine (selectMode/moveState):
//   selectMode 0 + arrow -> move the cursor (wrapping at the edges);
//                           OK -> switch to selectMode 1
//   selectMode 1 + arrow -> swap the selected tile with its neighbour in
//                           that direction (only if the neighbour lies
//                           inside the grid); OK -> back to selectMode 0
//   moveState 1 animates the swap (slideOffset += 6 each frame up to
//   slideLength = tile height or width for the chosen direction), then swaps
//   the two parts in the byte[][] board and returns to selectMode 0.
//
// Key codes: 1 up, 2 down, 4 left, 8 right, 1048576 OK.
//
// The solved layout is part n at row n/tileCols, column n%tileCols - which
// matches the modulo positioning formulas in drawTiles.
public final class SlidePuzzleScreen extends BaseScreen
{
    /**
     * Only passes the pet to the base screen; the grid, images and board are set up later by
     * start.
     */
    public SlidePuzzleScreen(Pet pet) { super(pet); }

    /**
     * Row count of the grid; only setDifficulty sets it (2 or 4).
     */
    public int tileRows;
    /**
     * Column count; every slot index in this class splits as row = index / tileCols and column =
     * index % tileCols.
     */
    public int tileCols;
    /**
     * Number of slots, tileRows * tileCols, so valid cursor values and part ids run from 0 to
     * tileCount - 1.
     */
    public int tileCount;
    /**
     * Each id from 0 to tileCount - 1 appears exactly once: start deals ids without replacement
     * and animateSlide only ever exchanges two entries.
     */
    public byte[][] board; // slot -> part id
    /**
     * Picture width divided by tileCols with integer division, so any leftover pixels at the right
     * edge of the picture are never shown.
     */
    public int tileWidth;
    public int tileHeight;

    /**
     * Slot index of the highlighted tile; it follows a swapped tile to its new slot.
     */
    public int cursor;
    public byte selectMode;
    /**
     * Used only by the fallback rectangle in drawCursor: 0xff0000 while browsing, 0x00ffff while a
     * tile is picked.
     */
    public int selectorColor;
    public Image tileImage; // the picture that is cut into tiles
    /**
     * Drawn below the grid; its width also decides where the timer bar starts.
     */
    public Image modelImage;
    public int modelWidth;
    public int modelHeight;

    /**
     * 1 while a swap is animating; during that time keys are ignored, the cursor is hidden and the
     * countdown does not tick.
     */
    public byte moveState;
    /**
     * Pixels the two swapping tiles have moved so far, from 0 up to slideLength.
     */
    public int slideOffset;
    public int slideLength;
    /**
     * 0 up, 1 down, 2 left, 3 right, matching the arrow that started the swap.
     */
    public byte slideDirection;

    /**
     * Inset of the selector corners, 0 to 2 pixels, stepped once per paint.
     */
    public int pulseOffset;
    public boolean pulseGrowing;
    /**
     * Index 0 is the corner piece shown while a tile is picked, index 1 the one shown while
     * browsing.
     */
    public Image[] selectorImages;

    /**
     * Countdown length passed to startTimer: 1000 on difficulty 1, 2200 on difficulty 2, in the
     * timer's own units.
     */
    public int maxTime;

    /**
     * Per-frame logic. Only the intro step and the idle or animating play step are handled; the
     * result phase has no frame logic here.
     */
    public final void update()
    {
        switch (screenState)
        {
            case 0:
                // Any introStep value other than 0 or 1 is left unchanged.
                if (this.introStep == 1){ this.introStep = 0; } break;
            case 1:
            {
                if (playStep == 0)
                {
                    // With moveState 1 the tick in case 0 is skipped, so time spent animating a
                    // swap is not taken off the clock.
                    switch (moveState)
                    {
                        case 0:
                            // When the timer bar runs out, the round ends as lost. showResult(true)
                            // is called only from animateSlide, once the board is solved.
                            if (timer != null && timer.tick())
                            { showResult(false); }
                        break;
                        // Moves the swap one step; on its final frame the board changes and a
                        // solved board ends the round.
                        case 1: this.animateSlide(); break;
                    }
                }
            }break;
        }
    }

    /**
     * Draws the frame for the current phase: intro picture with text, the board with cursor and
     * timer bar, or the board under an overlay with the result text.
     */
    public final void paint(Graphics g)
    {
        switch (screenState)
        {
            case 0:
            {
                this.drawBackground(g);
                // The whole picture is drawn at the same origin the tiles use, so the intro shows
                // exactly how the solved board will look.
                g.drawImage(tileImage, Display.add(GAME_WINDOW_X, 0), Display.add(GAME_WINDOW_Y, 0), 0);
                this.drawTextBox(g, Display.strings[121], 59, 139, 234, 138);
            }break;

            case 1:
            {
                // Clears the screen to colour 0 before each play frame.
                Display.fillScreen(g, 0);
                switch (playStep)
                {
                    case 0:
                    {
                        this.drawBackground(g);
                        this.drawTiles(g);
                        // The marker would sit on the old slot while the tiles are moving, so it
                        // is left out until the swap ends.
                        if (moveState != 1){ this.drawCursor(g); }

                        int progressX = Display.add(GAME_WINDOW_X + modelWidth, 0);
                        // Centres the 20-pixel bar in the strip below the game window; for
                        // example, with a background 320 high and a window bottom at 260 this
                        // gives 260 + (60 - 20) / 2 = 280.
                        int progressY = Display.add(GAME_WINDOW_BOTTOM + ((background.getHeight() - GAME_WINDOW_BOTTOM) - 20) / 2, 0);
                        // The bar runs from the right edge of the model image to the right edge of
                        // the background.
                        int progressWidth = background.getWidth() - (GAME_WINDOW_X + modelWidth);
                        if (this.timer != null)
                        { this.timer.drawBar(g, progressX, progressY, progressWidth, 20, false, true); }
                    }break;
                    case 1:
                    {
                        this.drawBackground(g);
                        this.drawTiles(g);
                        // The first frame after the transition draws the board without a cursor,
                        // then starts the countdown. Here startTimer is given the full maxTime set
                        // by setDifficulty.
                        this.playStep = 0;
                        startTimer(maxTime);
                    }break;
                }
            }break;

            case 2:
                switch (resultStep)
                {
                    case 0:
                        this.drawBackground(g);
                        this.drawTiles(g);
                        Display.resetClip(g);
                        Display.drawOverlay(g, 0, 0);
                        // won picks which of the two result texts is shown.
                        if (won){ this.drawTextBox(g, Display.strings[117], 59, 139, 234, 138); }
                        else{ this.drawTextBox(g, Display.strings[116], 59, 139, 234, 138); }
                    break;
                    // After the result has been confirmed, this method draws nothing more.
                    case 1: break;
                }
            break;
        }
    }

    /**
     * Drops the images so they can be collected. paint reads background and tileImage, so it must
     * not run again until start reloads them.
     */
    public final void release()
    {
        this.tileImage = null;
        this.background = null;
        this.modelImage = null;
        // The check lets release run when the array was never created, or a second time.
        if (this.selectorImages != null)
        {
            this.selectorImages[0] = null;
            this.selectorImages[1] = null;
            this.selectorImages = null;
        }
        Display.collectGarbage();
    }

    public final void handleInput()
    {
        switch (this.screenState)
        {
            case 0:
                // Keys reach the intro only once introStep is 0; OK starts play and any other key
                // goes to handleIntroInput.
                if (introStep == 0)
                {
                    if (KeyInput.isPressed(1048576))
                    { setScreenState(1); }
                    else{ handleIntroInput(); }
                }
            break;

            case 1:
                if (playStep == 0)
                {
                    // Ignoring input mid-swap stops a second swap from starting before board and
                    // cursor are updated.
                    if (moveState == 1){ break; }
                    else if (selectMode == 0)
                    {
                        // The else-if chain handles at most one key per frame, checked in the
                        // order down, up, right, left, OK.
                        if (KeyInput.isPressed(2))
                        {
                            // Wraps to the top row of the same column: on the 4*4 grid, down from
                            // slot 13 gives 17, which is not below 16, so the cursor becomes 13 %
                            // 4 = 1.
                            if (this.cursor + tileCols < this.tileCount)
                            { this.cursor += tileCols; }
                            else{ this.cursor %= tileCols; }
                        }
                        else if (KeyInput.isPressed(1))
                        {
                            // Wraps to the bottom row: up from slot 2 on the 4*4 grid gives 2 + 3
                            // * 4 = 14.
                            if ((this.cursor - tileCols) >= 0)
                            { this.cursor -= tileCols; }
                            else{ this.cursor += (tileRows - 1) * tileCols; }
                        }
                        else if (KeyInput.isPressed(8))
                        {
                            // Wraps to the start of the same row: right from slot 7 has column 3,
                            // the last one, so the cursor becomes 7 - 3 = 4.
                            if ((this.cursor % tileCols) < tileCols - 1)
                            { this.cursor += 1; }
                            else{ this.cursor -= (this.cursor % tileCols); }
                        }
                        else if (KeyInput.isPressed(4))
                        {
                            // Wraps to the end of the same row: left from slot 8 gives 8 + 3 = 11.
                            if ((this.cursor % tileCols) > 0)
                            { this.cursor -= 1; }
                            else{ this.cursor += tileCols - 1; }
                        }
                        else if (KeyInput.isPressed(1048576))
                        {
                            this.selectMode = 1;
                            this.selectorColor = 0x0000ffff;
                        }
                    }
                    else if (selectMode == 1)
                    {
                        // These checks match the browsing ones, but a swap that would leave the
                        // grid is simply ignored instead of wrapping.
                        if (KeyInput.isPressed(2))
                        {
                            if (this.cursor + tileCols < tileCount)
                            { this.startSlide((byte)1); }
                        }
                        else if (KeyInput.isPressed(1))
                        {
                            if ((this.cursor - tileCols) >= 0)
                            { this.startSlide((byte)0); }
                        }
                        else if (KeyInput.isPressed(8))
                        {
                            if (this.cursor % tileCols < tileCols - 1)
                            { this.startSlide((byte)3); }
                        }
                        else if (KeyInput.isPressed(4))
                        {
                            if (this.cursor % tileCols > 0)
                            { this.startSlide((byte)2); }
                        }
                        else if (KeyInput.isPressed(1048576))
                        {
                            this.selectMode = 0;
                            // 0x00ff << 16 is 0xff0000, the same value start and animateSlide use
                            // for browsing.
                            this.selectorColor = (0x00ff << 16);
                        }
                    }
                }
                break;

            case 2:
                // Acts only once: endRound sets resultStep to 1, so later
                // presses in phase 2 fall through.
                if (KeyInput.isPressed(1048576) && resultStep == 0)
                {
                    // endRound runs before the reward so the later OK presses in this phase are
                    // not handled again.
                    this.endRound();
                    if (won)
                    {
                        // Strength grows by 25, or by 200 while the game clock is boosted, and
                        // checkLevelUp sees the new total.
                        if (!pet.game.gameClock.boosted)
                        { pet.strength += 25; }
                        else { pet.strength += 200; }
                        pet.checkLevelUp();
                        // Multiplying before dividing keeps the integer share of time left: 550 of
                        // 2200 left gives 1000 * 550 / 2200 = 250, doubled to 500 on level 2.
                        int prize = 1000 * this.timer.remainingTime / this.timer.maxTime;
                        if (this.level == 2){ prize *= 2; }
                        this.pet.addScore(prize);
                        // Achievement 21 needs level 2 and strictly more than half the time left,
                        // that is more than 1100 of 2200; an achievement already completed is not
                        // unlocked again.
                        if (this.timer.remainingTime > this.timer.maxTime / 2)
                        {
                            if (this.level == 2 && !AchievementFlags.completed[21])
                            {
                                Display.achievementFlags.unlock(21);
                                this.pet.game.achievementPopupPending = true;
                            }
                        }
                    }
                }
            break;
        }
    }

    /**
     * Only 1 and 2 set the grid and time; any other value leaves them as they were, and tileCount
     * is still recomputed from them.
     */
    private void setDifficulty(int difficulty)
    {
        this.level = difficulty;
        switch (this.level)
        {
            case 1:
                tileCols = 4;
                tileRows = 2;
                maxTime = 1000;
            break;
            case 2:
                tileCols = 4;
                tileRows = 4;
                maxTime = 2200;
            break;
        }
        tileCount = tileCols * tileRows;
    }

    /**
     * Compares the slots in row order with the running count 0, 1, 2, and so on: on the 4*2 grid,
     * row 1 column 0 must hold 4. The break leaves only the inner loop, but solved stays false, so
     * the result is still right.
     */
    private boolean isSolved()
    {
        byte i = 0;
        boolean solved = true;
        for (int r = 0; r < board.length; r++)
        {
            for (int c = 0; c < board[r].length; c++)
            {
                if (board[r][c] != i)
                {
                    solved = false;
                    break;
                }
                i++;
            }
        }
        return solved;
    }

    /**
     * Sets up a fresh round; setDifficulty must come first because the board dimensions and tile
     * sizes depend on tileRows and tileCols.
     */
    public final void start(int difficulty)
    {
        setDifficulty(difficulty);

        // Starts in the browsing colour, matching selectMode 0 below.
        this.selectorColor = (0x00ff << 16);

        try
        {
            this.tileImage    = Image.createImage("/res/jpImg0.png");
            this.modelImage   = Image.createImage("/res/jpModel.png");
            this.background   = Image.createImage("/res/sgBack.png");
            this.selectorImages  = new Image[2];
            selectorImages[0] = Image.createImage("/res/jpSelector0.png");
            selectorImages[1] = Image.createImage("/res/jpSelector1.png");
        }
        catch (IOException e){}

        this.modelWidth = modelImage.getWidth();
        this.modelHeight = modelImage.getHeight();

        int cutImageWidth = tileImage.getWidth();
        int cutImageHeight = tileImage.getHeight();

        // Random board: keep shuffling until the result is not already
        // solved.
        board = new byte[tileRows][tileCols];
        boolean unsolved;
        Vector tileIds;
        do
        {
            tileIds = new Vector();
            for (int i = 0; i < tileCount; i++)
            { tileIds.addElement("" + i); }

            for (int r = 0; r < board.length; r++)
            {
                for (int c = 0; c < board[r].length; c++)
                {
                    // Draws one remaining id at random and removes it, so after all slots are
                    // filled every id has been used exactly once.
                    int index = Math.abs(random.nextInt()) % tileIds.size();
                    board[r][c] = (byte)Integer.parseInt((String)tileIds.elementAt(index));
                    tileIds.removeElementAt(index);
                }
            }

            int i = 0;
            unsolved = false;
            // The same in-order check as isSolved: unsolved turns true at the first slot whose id
            // differs from its index.
            for (int r = 0; r < board.length; r++){ for (int c = 0; c < board[r].length; c++){ if (board[r][c] != i){ unsolved = true; break; } i++; } if (unsolved){ break; } }
        }
        while (!unsolved);

        // For example, a 168 by 84 picture on the 4*2 grid gives 42 by 42 tiles.
        this.tileWidth  = cutImageWidth / tileCols;
        this.tileHeight = cutImageHeight / tileRows;

        // Each round starts browsing with no swap running.
        this.selectMode = 0;
        this.moveState = 0;
        // Setting the screen state last ensures the board and tile sizes exist before the first paint.
        setScreenState(0);

        playMusic(5);
    }

    /**
     * Draws each slot by clipping to its rectangle and drawing the whole picture shifted, so only
     * that part's region shows through. During a swap, the two tiles involved are drawn moved by
     * slideOffset.
     */
    private void drawTiles(Graphics g)
    {
        for (int r = 0; r < board.length; r++)
        {
            for (int c = 0; c < board[r].length; c++)
            {
                // Example: part 6 on 4 columns with 42-pixel tiles comes from x = 2 * 42 = 84 and
                // y = 1 * 42 = 42 in the picture.
                int sourceX = (board[r][c] % tileCols) * tileWidth;
                int sourceY = (board[r][c] / tileCols) * tileHeight;

                if (moveState != 1)
                {
                    g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                              Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                              tileWidth, tileHeight);
                    // For part 6 in row 0, column 1, the picture is drawn at window x 42 - 84 =
                    // -42, so its columns 84 to 125 fall into the clip at 42 to 83.
                    g.drawImage(tileImage, Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                           Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                }
                else
                {
                    // The cursor tile moves toward its target by slideOffset and the neighbour
                    // moves the opposite way by the same amount. Each clip moves with its image,
                    // so each tile stays one tile in size. At slideOffset = slideLength they have
                    // traded places, matching the board after the swap.
                    switch (slideDirection)
                    {
                        // Up: the cursor tile rises and the tile directly above it comes down.
                        case 0:
                            if ((r == cursor / tileCols) && (c == cursor % tileCols))
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight - slideOffset, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage, Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                                       Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY - slideOffset, 0), 0);
                            }
                            else if ((r == (cursor / tileCols) - 1) && (c == cursor % tileCols))
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight + slideOffset, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage, Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                                       Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY + slideOffset, 0), 0);
                            }
                            else
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage, Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                                       Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                            }

                        break;
                        // Down: the cursor tile descends and the tile directly below it rises.
                        case 1:
                            if ((r == cursor / tileCols) && (c == cursor % tileCols))
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight + slideOffset, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage, Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                                       Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY + slideOffset, 0), 0);
                            }
                            else if ((r == (cursor / tileCols) + 1) && (c == cursor % tileCols))
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight - slideOffset, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage, Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                                       Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY - slideOffset, 0), 0);
                            }
                            else
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage,
                                            Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                            Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                            }
                        break;
                        // Left: the cursor tile moves left and its left neighbour moves right.
                        case 2:
                            if ((r == cursor / tileCols) && (c == cursor % tileCols))
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth - slideOffset, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage,
                                            Display.add(GAME_WINDOW_X + c * tileWidth - sourceX - slideOffset, 0),
                                            Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                            }
                            else if (r == (cursor / tileCols) && c == (cursor % tileCols) - 1)
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth + slideOffset, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage,
                                            Display.add(GAME_WINDOW_X + c * tileWidth - sourceX + slideOffset, 0),
                                            Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                            }
                            else
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage,
                                            Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                            Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                            }
                        break;
                        // Right: the cursor tile moves right and its right neighbour moves left.
                        case 3:
                            if ((r == cursor / tileCols) && (c == cursor % tileCols))
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth + slideOffset, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage,
                                            Display.add(GAME_WINDOW_X + c * tileWidth - sourceX + slideOffset, 0),
                                            Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                            }
                            else if ((r == cursor / tileCols) && (c == (cursor % tileCols) + 1))
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth - slideOffset, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage,
                                            Display.add(GAME_WINDOW_X + c * tileWidth - sourceX - slideOffset, 0),
                                            Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                            }
                            else
                            {
                                g.setClip(Display.add(GAME_WINDOW_X + c * tileWidth, 0),
                                          Display.add(GAME_WINDOW_Y + r * tileHeight, 0),
                                          tileWidth, tileHeight);
                                g.drawImage(tileImage,
                                            Display.add(GAME_WINDOW_X + c * tileWidth - sourceX, 0),
                                            Display.add(GAME_WINDOW_Y + r * tileHeight - sourceY, 0), 0);
                            }
                        break;
                    }
                }
            }
        }
        // Clears the last tile's clip so the model image and anything drawn later are not cut off.
        Display.resetClip(g);

        int modelX = Display.add(GAME_WINDOW_X, 0);
        // Centres the model vertically in the strip between the window bottom and the background's
        // bottom edge.
        int modelY = Display.add(GAME_WINDOW_BOTTOM + (background.getHeight() - GAME_WINDOW_BOTTOM - modelHeight) / 2, 0);
        if (this.modelImage != null)
        { g.drawImage(modelImage, modelX, modelY, 0); }
    }

    /**
     * Draws the slot marker at the cursor. It uses the four-corner selector images when they
     * loaded, otherwise a rectangle in selectorColor.
     */
    private void drawCursor(Graphics g)
    {
        // Clears any clip left by earlier drawing so the marker is drawn in full.
        Display.resetClip(g);
        int cursorX = Display.add(GAME_WINDOW_X + (cursor % tileCols) * tileWidth, 0);
        int cursorY = Display.add(GAME_WINDOW_Y + (cursor / tileCols) * tileHeight, 0);

        if (this.selectorImages != null && this.selectorImages[0] != null)
        {
            Image selImg = null;
            // The corner piece shows whether a tile is picked (index 0) or the cursor is only
            // browsing (index 1).
            if (selectMode == 1){ selImg = selectorImages[0]; }
            else if (selectMode == 0){ selImg = selectorImages[1]; }

            int iWidth = selImg.getWidth();
            int iHeight = selImg.getHeight();

            // the same corner piece at the other three corners, transformed
            g.drawImage(selImg, cursorX + pulseOffset, cursorY + pulseOffset, 0);
            // Each corner is inset by pulseOffset toward the tile centre; with 42-pixel tiles, an
            // 8-pixel piece and offset 2, the top-right piece sits at cursorX + 42 - 8 - 2 =
            // cursorX + 32.
            Display.directGraphics.drawImage(selImg, cursorX + tileWidth - iWidth - pulseOffset, cursorY + pulseOffset, 0, DirectGraphics.FLIP_HORIZONTAL);
            Display.directGraphics.drawImage(selImg, cursorX + pulseOffset, cursorY + tileHeight - iHeight - pulseOffset, 0, DirectGraphics.FLIP_VERTICAL);
            Display.directGraphics.drawImage(selImg, cursorX + tileWidth - iWidth - pulseOffset, cursorY + tileHeight - iHeight - pulseOffset, 0, DirectGraphics.ROTATE_180);
        }
        else
        {
            // Under MIDP, drawRect covers width + 1 by height + 1 pixels, so the outline reaches
            // one pixel past the slot.
            g.setColor(this.selectorColor);
            g.drawRect(Display.add(cursorX, 0), Display.add(cursorY, 0), tileWidth, tileHeight);
        }

        // pulseOffset steps 0,1,2, holds for a frame while the direction flips, then steps 2,1,0,
        // and so on. It advances once per paint.
        if (this.pulseGrowing)
        {
            if (pulseOffset < 2){ pulseOffset += 1; }
            else{ pulseGrowing = false; }
        }
        else
        {
            if (pulseOffset > 0){ pulseOffset -= 1; }
            else{ pulseGrowing = true; }
        }
    }

    /**
     * Starts a swap in the given direction; handleInput calls it only after checking that the
     * neighbour lies inside the grid.
     */
    private void startSlide(byte dir)
    {
        // From here update calls animateSlide each frame and handleInput ignores keys.
        moveState = 1;
        slideDirection = dir;
        slideOffset = 0;

        // Vertical swaps travel one tile height and horizontal swaps one tile width.
        if (slideDirection == 0 || slideDirection == 1)
        { slideLength = tileHeight; }
        else if (slideDirection == 2 || slideDirection == 3)
        { slideLength = tileWidth; }
    }

    private void animateSlide()
    {
        // Six pixels per frame: a 42-pixel tile takes 7 frames, and a 40-pixel tile reaches 42 on
        // the 7th frame and is clamped to 40.
        slideOffset += 6;
        if (slideOffset >= slideLength)
        {
            // Clamping keeps slideOffset within 0 to slideLength.
            slideOffset = slideLength;
            byte t;
            switch (slideDirection)
            {
                case 0:
                    // Swaps the picked tile with the one above it, then moves the cursor up so it
                    // stays on the picked part.
                    t = board[cursor / tileCols][cursor % tileCols];
                    board[cursor / tileCols][cursor % tileCols] = board[(cursor / tileCols) - 1][cursor % tileCols];
                    board[(cursor / tileCols) - 1][cursor % tileCols] = t;
                    cursor -= tileCols;
                    // Checked after every swap. A win hands off through showResult(true); the state
                    // reset below still runs.
                    if (this.isSolved()){ this.showResult(true); }
                break;
                case 1:
                    // Swaps the picked tile with the one below it and moves the cursor down with
                    // it.
                    t = board[cursor / tileCols][cursor % tileCols];
                    board[cursor / tileCols][cursor % tileCols] = board[(cursor / tileCols) + 1][cursor % tileCols];
                    board[(cursor / tileCols) + 1][cursor % tileCols] = t;
                    cursor += tileCols;
                    if (this.isSolved()){ this.showResult(true); }
                break;
                case 2:
                    // Swaps the picked tile with its left neighbour and moves the cursor left with
                    // it.
                    t = board[cursor / tileCols][cursor % tileCols];
                    board[cursor / tileCols][cursor % tileCols] = board[cursor / tileCols][(cursor % tileCols) - 1];
                    board[cursor / tileCols][(cursor % tileCols) - 1] = t;
                    cursor -= 1;
                    if (this.isSolved()){ this.showResult(true); }
                break;
                case 3:
                    // Swaps the picked tile with its right neighbour and moves the cursor right
                    // with it.
                    t = board[cursor / tileCols][cursor % tileCols];
                    board[cursor / tileCols][cursor % tileCols] = board[cursor / tileCols][(cursor % tileCols) + 1];
                    board[cursor / tileCols][(cursor % tileCols) + 1] = t;
                    cursor += 1;
                    if (this.isSolved()){ this.showResult(true); }
                break;
            }
            // Each finished swap drops the selection and goes back to browsing with the red
            // marker, so the next swap needs OK again.
            selectMode = 0;
            selectorColor = (0x00ff << 16);
            moveState = 0;
        }
    }
}
