package unnamed;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
    public static TextMetrics fontSmall, bodyFont, fontLarge;
    public Pet levelData;
    public BaseScreen controller;
    public int pageCount;
    public Image[] mainImages, subImages, secondImages, frameImages, bannerImages, buttonImages;
    public Image highlightImage, checkImage;
    public int menuIndex2, scrollA, scrollB, scrollC, scrollD, counter, cursorB, cursorC;
    public byte pendingAction2, screenState, pendingKey, flagB, exitRequested;
    public int[] levels;
    public int[] overlayIndexE, overlayIndexB;
    public int[] heights;
    public int[] colors, offsets;
    public byte flagD;
    public MenuState gameClock;
    public int maxScroll, bottomY;
    public boolean paused;
    private int[] buffer;
    public boolean hintsEnabled = true;
    public static String[] messages;
    public int topMargin;
    public static Image arrowImage;
    public int timer;
    public Image bottomImage;
    public boolean flipped;
    public int animFrame2;
    public AnimatedSprite overlay;
    public int lastInput;
    public int bounceOffset;
    public boolean bounceUp;
    public int loadingOffsetY;
    public SoundPlayer inputController;
    public int lineHeight, resumeTick, lastTick;
    public WrappedText menuBox, infoBox;
    public int messageLines;
    public WrappedText messageBox;
    public static int animTick;
    public static byte fadeMode;
    public static boolean bobEnabled = true;
    public static int fadeAngle;

    // Edits the pet stat selected by tabIndex: up/down picks the stat, left/right changes it
    private void handleMenuKeys() {
        if (KeyInput.isPressed(1)) {
            // tabIndex wraps within 0..4, one value per stat handled below.
            if (gameClock.tabIndex > 0) gameClock.tabIndex--;
            else gameClock.tabIndex = 4;
        } else if (KeyInput.isPressed(2)) {
            if (gameClock.tabIndex < 4) gameClock.tabIndex++;
            else gameClock.tabIndex = 0;
        } else if (KeyInput.isPressed(4)) {
            // The four stats are kept within 0..100, while days only has a floor of 0.
            switch (gameClock.tabIndex) {
            case 0:
                if (levelData.hunger > 0) levelData.hunger--;
                break;

            case 1:
                if (levelData.clean > 0) levelData.clean--;
                break;

            case 2:
                if (levelData.mood > 0) levelData.mood--;
                break;

            case 3:
                if (levelData.tiredness > 0) levelData.tiredness--;
                break;

            case 4:
                if (levelData.days > 0) levelData.days--;
                break;
            }
        } else if (KeyInput.isPressed(8)) {
            switch (gameClock.tabIndex) {
            case 0:
                if (levelData.hunger < 100) levelData.hunger++;
                break;

            case 1:
                if (levelData.clean < 100) levelData.clean++;
                break;

            case 2:
                if (levelData.mood < 100) levelData.mood++;
                break;

            case 3:
                if (levelData.tiredness < 100) levelData.tiredness++;
                break;

            case 4:
                levelData.days++;
                break;
            }
        } else if (KeyInput.isPressed(32768)) levelData.getSick();
    }

    private void updateState2() {
        // While a wipe runs bobEnabled is false, and only state 17 still reads keys.
        if (!bobEnabled && screenState != 17) return;

        switch (screenState) {
        case 0:
            if (KeyInput.isPressed(65536)) {
                if (screenState == 0) {
                    openOptions((byte) 0);
                    pauseMusic();
                }
                return;
            }
            // Key 16384 skips the remaining steps: step 9 is past the sequence, and the lock is
            // cleared.
            if (KeyInput.isPressed(16384) && gameClock.step <= 8) {
                gameClock.step = 9;
                flagB = 0;
                gameClock.locked = false;
            }

            switch (flagB) {
            case 0:
                if (KeyInput.isPressed(131072)) {
                    // Key 131072 opens view 4 only from step 8 onward. Earlier presses are
                    // consumed without running handleSelect.
                    if (gameClock.step > 8 || gameClock.step == 8) flagB = 4;
                    return;
                }
                handleSelect();
                break;

            case 1:
                handleSubMenuKeys();
                break;

            case 2:
            case 4:
                if (KeyInput.isPressed(131072)) {
                    // At step 8, closing view 4 opens the info box instead of setting flagB back
                    // to 0.
                    if (flagB == 4 && gameClock.step == 8) initInfoBox();
                    else flagB = 0;
                }
                break;

            case 3:
                if (KeyInput.isPressed(1 << 20)) {
                    resumeGame();
                    paused = false;
                    setMode((byte) 2);
                }
                break;

            case 5:
                if (KeyInput.isPressed(1 << 20)) {
                    flagB = 0;
                    // Confirming in view 5 advances one step. Passing 8 ends the sequence through
                    // setPhaseReady; otherwise the menu is unlocked for the new step.
                    gameClock.step++;
                    if (gameClock.step > 8) {
                        setPhaseReady();
                        return;
                    }
                    gameClock.locked = false;
                    return;
                }
                menuBox.scroll((byte) 1);
                break;

            case 7:
                if (KeyInput.isPressed(1 << 20)) flagB = 0;
                infoBox.scroll((byte) 1);
                break;

            case 8:
                if (KeyInput.isPressed(1 << 20)) flagB = 0;
                messageBox.scroll((byte) 1);
                break;
            }
            // Entering this key sequence flips the toggled flag
            if (KeyInput.matchesSequence(new int[] { 32, 128, 2048, 8192, 8192, 2048, 128, 32 }))
                gameClock.toggled = !gameClock.toggled;
            break;

        case 1:
            if (KeyInput.isPressed(1 << 16)) {
                openOptions((byte) 1);
                return;
            }
            if (gameClock.toggled && KeyInput.isPressed(1 << 4)) {
                controller.setEnabled(true);
                return;
            }
            controller.tick();
            break;

        case 3:
            if (exitRequested == 1) handleExitRequest();
            break;

        case 4:
            handleMenuInput();
            break;

        case 6:
            if (flagD == 1) handleInput3();
            break;

        case 7:
            handleStatsInput();
            break;

        case 8:
            updateNameInput();
            break;

        case 9:
            break;

        case 10:
            handleAboutInput();
            break;

        case 11:
            handleVersionInput();
            break;

        case 13:
            handleDialogInput();
            break;

        case 14:
            handleInput();
            break;

        case 15:
            // Either key turns hints on and starts playback; key 1 << 17 turns hints off without
            // playing.
            if (KeyInput.isPressed(1 << 16) || KeyInput.isPressed(1 << 20)) {
                hintsEnabled = true;
                requestState((byte) 16);
                if (inputController != null) inputController.play(0, -1);
            } else if (KeyInput.isPressed(1 << 17)) {
                hintsEnabled = false;
                requestState((byte) 16);
            }
            break;

        case 16:
            if (exitRequested == 1 && KeyInput.isPressed(1 << 20)) {
                requestState((byte) 3);
                // bottomY leaves topMargin plus 46 pixels. maxScroll is how many double-spacer
                // rows fit between the two arrows with 8 pixels spare, rounded down. For example,
                // topMargin 20 and a 10-pixel arrow give bottomY 350 and 322 / (2 * SPACER).
                bottomY = 416 - topMargin - 11 - 35;
                maxScroll = (bottomY - 2 * Display.getImageHeight(arrowImage) - 8) / (2 * UiConstants.SPACER);
            }
            break;

        case 17:
            if (KeyInput.isPressed(1 << 20)) {
                // pendingKey holds the state to return to. Playback resumes only when hints are on
                // and the restored state is not 1, 2 or 4.
                screenState = pendingKey;
                if (screenState == 4) break;
                if (inputController != null && hintsEnabled && screenState != 1) if (screenState != 2) inputController.replay();
            }
            break;

        case 18:
            handleInput2();
            break;
        }
    }

    public static void fillScreen(Graphics graphics, int red) {
        graphics.setClip(0, 0, 352, 416);
        graphics.setColor(red);
        graphics.fillRect(0, 0, 352, 416);
    }

    public static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, 352, 416);
    }

    private static void setFadeMode(byte mode) {
        // Mode 0 starts uncovered and grows to a full disc; mode 1 starts full and shrinks to
        // nothing.
        fadeMode = mode;
        bobEnabled = false;
        if (fadeMode == 0) {
            fadeAngle = 0;
        } else if (fadeMode == 1) {
            fadeAngle = 90;
        }
    }

    // Draws the four-quarter arc wipe and steps it; returns true once the wipe is done
    private static boolean drawFade(Graphics graphics, int x, int y) {
        resetClip(graphics);
        graphics.setColor(918055);
        // Each of the four arcs starts on a quarter boundary and sweeps fadeAngle degrees, so at
        // 90 they join into a full disc. The 554-pixel disc is centred on (176, 208), the middle
        // of the 352x416 screen. Its 277-pixel radius is larger than the roughly 272-pixel
        // distance to each corner, so a full disc covers the whole screen.
        graphics.fillArc(-101, -69, 554, 554, 90, fadeAngle);
        graphics.fillArc(-101, -69, 554, 554, 0, fadeAngle);
        graphics.fillArc(-101, -69, 554, 554, 180, fadeAngle);
        graphics.fillArc(-101, -69, 554, 554, 270, fadeAngle);
        if (fadeMode == 0) {
            // At 2 degrees a frame a full wipe takes 45 frames. bobEnabled turns true only when
            // the angle reaches its end, and that also lets updateState2 read keys again.
            if (fadeAngle < 90) fadeAngle += 2;
            else bobEnabled = true;
        } else if (fadeMode == 1) {
            if (fadeAngle > 0) fadeAngle -= 2;
            else bobEnabled = true;
        }
        return bobEnabled;
    }

    private void paintMenu(Graphics graphics) {
        // Nothing is drawn until the main images are loaded.
        if (mainImages == null) return;
        resetClip(graphics);
        int y = 0;
        int indexCursor = 0;
        int indexImage = 0;
        // bottomImage is centred horizontally and sits flush with the bottom edge.
        if (bottomImage != null) graphics.drawImage(bottomImage, (352 - bottomImage.getWidth()) / 2, 416 - bottomImage.getHeight(), 0);
        switch (gameClock.mode) {
        case 0:
            drawIconRow(graphics, 0);
            break;

        case 1:
            int[] pos = drawItemRow(graphics, 2);
            drawIconRow(graphics, 0);

            if (pendingAction2 == 0 && subImages != null) {
                int itemw = subImages[0].getWidth();
                int itemh = subImages[0].getHeight();
                int scount = subImages.length > 3 ? 3 : subImages.length;
                // The up arrow shows when any entry lies above the combined index, and the down
                // arrow shows unless that index is the last entry.
                if (counter + cursorB > 0) drawImageSlice(graphics, arrowImage, 2, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] - Display.getImageHeight(arrowImage) - bounceOffset);

                if (counter + cursorB < subImages.length - 1) drawImageSlice(graphics, arrowImage, 1, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] + scount * itemh + bounceOffset);

                // bounceOffset swings between 0 and 3 pixels, one step per paint, pushing both
                // arrows away from the list.
                if (bounceUp) {
                    if (bounceOffset < 3) bounceOffset++;
                    else bounceUp = false;
                } else {
                    if (bounceOffset > 0) bounceOffset--;
                    else bounceUp = true;
                }
            }
            break;

        case 2:
            pos = drawItemRow(graphics, 0);
            drawIconRow(graphics, 0);

            if (pendingAction2 == 0 && secondImages != null) {
                int itemw = secondImages[0].getWidth();
                int itemh = secondImages[0].getHeight();
                int scount = secondImages.length > 3 ? 3 : secondImages.length;
                if (scrollA + scrollB > 0) drawImageSlice(graphics, arrowImage, 2, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] - Display.getImageHeight(arrowImage) - bounceOffset);

                if (scrollA + scrollB < secondImages.length - 1) drawImageSlice(graphics, arrowImage, 1, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] + scount * itemh + bounceOffset);

                if (bounceUp) {
                    if (bounceOffset < 3) bounceOffset++;
                    else bounceUp = false;
                } else {
                    if (bounceOffset > 0) bounceOffset--;
                    else bounceUp = true;
                }
            }
            break;

        case 3:
            pos = drawItemRow(graphics, 1);
            drawIconRow(graphics, 0);

            if (pendingAction2 == 0 && frameImages != null) {
                int itemw = frameImages[0].getWidth();
                int itemh = frameImages[0].getHeight();
                int scount = frameImages.length > 3 ? 3 : frameImages.length;
                if (scrollC + scrollD > 0) drawImageSlice(graphics, arrowImage, 2, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] - Display.getImageHeight(arrowImage) - bounceOffset);

                if (scrollC + scrollD < frameImages.length - 1) drawImageSlice(graphics, arrowImage, 1, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] + scount * itemh + bounceOffset);

                if (bounceUp) {
                    if (bounceOffset < 3) bounceOffset++;
                    else bounceUp = false;
                } else {
                    if (bounceOffset > 0) bounceOffset--;
                    else bounceUp = true;
                }
            }
            break;

        case 4:
            drawIconRow(graphics, 1);
            break;
        }
    }

    private void drawIconRow(Graphics graphics, int optionRow) {
        Image[] options = null;
        int selected = 0;
        if (optionRow == 0) {
            options = mainImages;
            selected = menuIndex2;
        } else if (optionRow == 1) {
            options = bannerImages;
            selected = cursorC;
        }
        if (options == null) return;
        int N = options.length;
        // each icon image holds two frames side by side
        int iw = options[0].getWidth() / 2;
        int ih = options[0].getHeight();
        int margin = iw / 2;
        // Centres N icons with half-icon gaps: 4 icons 40 pixels wide take 220 pixels, giving x =
        // 66.
        int x = (352 - (iw * N + margin * (N - 1))) / 2;
        // The row's bottom sits a third of an icon above the screen bottom; a 48-pixel icon gives
        // y = 352.
        int y = 416 - ih - (ih / 3);
        y = add(y, 0);
        for (int i = 0; i < N; i++) {
            // The clip is reset on every pass because the previous icon left it narrowed to its
            // own frame.
            resetClip(graphics);
            if (i == selected && highlightImage != null) graphics.drawImage(highlightImage, x - (highlightImage.getWidth() - iw) / 2, y - (highlightImage.getHeight() - ih) / 2, 0);

            graphics.setClip(x, y, iw, ih);
            if (i != selected) graphics.drawImage(options[i], x, y, 0);
            else graphics.drawImage(options[i], x - ((flipped) ? iw : 0), y, 0);
            if (i == selected && overlay != null) overlay.draw(graphics, x, y);
            x += iw + margin;
        }
        // animFrame2 counts 0 to 3, so the selected icon switches frames every fourth paint.
        if (animFrame2 < 3) animFrame2++;
        else {
            animFrame2 = 0;
            flipped = !flipped;
        }
    }

    // Draws the pop-up list above an icon; returns the position of its top entry
    private int[] drawItemRow(Graphics graphics, int optionRow) {
        resetClip(graphics);
        Image[] options = null;
        int scrollFirst = 0;
        int scrollSecond = 0;
        int selected = 0;
        int N, iw = 0, ih = 0, margin = 0, total = 0;
        int[] pos = new int[2];
        if (mainImages != null) {
            N = mainImages.length;
            iw = mainImages[0].getWidth() / 2;
            ih = mainImages[0].getHeight();
            margin = iw / 2;
            total = iw * N + margin * (N - 1);
        }
        // startX is the left edge of the main icon row. Lists 1 and 2 shift by whole icon strides,
        // so each opens above the icon whose menuIndex2 chose it in handleSelect. With no main
        // images the row width is 0 and the lists start at the screen centre.
        int startX = (352 - total) / 2;
        if (optionRow == 0) {
            options = secondImages;
            scrollFirst = scrollA;
            scrollSecond = scrollB;
        } else if (optionRow == 1) {
            options = frameImages;
            scrollFirst = scrollC;
            scrollSecond = scrollD;
            startX += (iw + margin);
        } else if (optionRow == 2) {
            options = subImages;
            scrollFirst = counter;
            scrollSecond = cursorB;
            startX += (iw + margin) * 2;
        }
        if (options == null) return pos;
        N = options.length;
        int iw2 = options[0].getWidth();
        int ih2 = options[0].getHeight();
        // Centres the wider list entry on its icon: a 60-pixel entry over a 40-pixel icon starts
        // 10 pixels further left.
        int underlayMargin = (iw2 - iw) / 2;
        int x = startX - underlayMargin;
        int y = 416 - ih - (ih / 3);
        y = add(y, 0);

        if (highlightImage != null) y -= (highlightImage.getHeight() - ih) / 2;
        // At most three entries show. scrollSecond offsets the window into the list, and
        // scrollFirst is the highlighted row within it.
        int MULTI = (N > 3 ? 3 : N);

        int ADJUST = 0;
        // The slide state is advanced before the rows are drawn, so on the frame where opening
        // finishes the list is already drawn at rest.
        switch (pendingAction2) {
        case 2:
            if (lastInput > 0) lastInput -= 3;
            if (lastInput < 0) lastInput = 0;
            if (lastInput == 0) {
                // The closing slide ends by returning to the main icon row.
                gameClock.mode = 0;
                pendingAction2 = 0;
            }
            break;

        case 1:
            // Opening grows lastInput by 3 pixels a frame up to the full list height, so three
            // 30-pixel rows take 30 frames to reach 90.
            if (lastInput < MULTI * ih2) lastInput += 3;
            if (lastInput > MULTI * ih2) lastInput = MULTI * ih2;
            if (lastInput == MULTI * ih2) pendingAction2 = 0;
            break;
        }

        for (int i = 0; i < MULTI; i++) {
            ADJUST = 0;
            switch (pendingAction2) {
            case 0:
                if (i == scrollFirst) graphics.setColor(15213426);
                else graphics.setColor(14672);
                if (gameClock.mode != 0) {
                    graphics.fillRect(x, y - (MULTI - i) * ih2, iw2, ih2);
                    graphics.drawImage(options[i + scrollSecond], x, y - (MULTI - i) * ih2, 0);
                    if (i == scrollFirst) graphics.drawImage(checkImage, x + (iw2 - checkImage.getWidth()) / 2, y - (MULTI - i) * ih2 + (ih2 - checkImage.getHeight()) / 2 + 1, 0);
                }
                // pos is filled only in the resting state; during a slide it stays {0, 0}, and
                // paintMenu reads it only when pendingAction2 is 0.
                if (i == 0) {
                    pos[0] = x;
                    pos[1] = y - (MULTI - i) * ih2;
                }
                break;

            case 2:
                // A row stays at y - lastInput until lastInput drops below its resting offset, so
                // rows not yet reached stack at the moving edge.
                if (lastInput < (MULTI - i) * ih2) ADJUST = (MULTI - i) * ih2 - lastInput;
                graphics.setColor(14672);
                graphics.fillRect(x, y - (MULTI - i) * ih2 + ADJUST, iw2, ih2);
                graphics.drawImage(options[i + scrollSecond], x, y - (MULTI - i) * ih2 + ADJUST, 0);
                break;

            case 1:
                int SHIFT = lastInput;
                // Each row rises with lastInput but stops at its own resting offset, so the top
                // row, which has the largest offset, travels furthest.
                if (SHIFT > (MULTI - i) * ih2) SHIFT = (MULTI - i) * ih2;
                graphics.setColor(14672);
                graphics.fillRect(x, y - SHIFT, iw2, ih2);
                graphics.drawImage(options[i + scrollSecond], x, y - SHIFT, 0);
                break;
            }
        }

        return pos;
    }

    private void handleSelect() {
        int X;
        switch (gameClock.mode) {
        case 0:
            X = mainImages.length;
            break;

        case 1:
            X = subImages.length;
            break;

        case 2:
            X = secondImages.length;
            break;

        case 3:
            X = frameImages.length;
            break;

        case 4:
            X = bannerImages.length;
            break;

        default:
            X = 0;
        }
        // No navigation while a list is sliding open or shut.
        if (pendingAction2 != 0) return;
        int MULTI = (X > 3 ? 3 : X);
        if (KeyInput.isPressed(8)) {
            // Left and right are ignored before step 8. At step 8 they step back to 7 and show the
            // info box instead of moving the cursor.
            if (gameClock.step <= 8 && gameClock.step != 8) return;
            if (gameClock.step == 8) {
                gameClock.step--;
                initInfoBox();
            } else {
                switch (gameClock.mode) {
                case 0:
                    if (menuIndex2 < X - 1) menuIndex2++;
                    else menuIndex2 = 0;
                    break;

                case 4:
                    if (cursorC < X - 1) cursorC++;
                    else cursorC = 0;
                    break;
                }
            }
        } else if (KeyInput.isPressed(4)) {
            if (gameClock.step <= 8 && gameClock.step != 8) return;
            if (gameClock.step == 8) {
                gameClock.step--;
                initInfoBox();
            } else {
                switch (gameClock.mode) {
                case 0:
                    if (menuIndex2 > 0) menuIndex2--;
                    else menuIndex2 = X - 1;
                    break;

                case 4:
                    if (cursorC > 0) cursorC--;
                    else cursorC = X - 1;
                    break;
                }
            }
        } else if (KeyInput.isPressed(1)) {
            switch (gameClock.mode) {
            case 1:
                // Up reverses this: the cursor reaches the top row first, then the window scrolls
                // back.
                if (counter > 0) counter--;
                else if (cursorB > 0) cursorB--;
                break;

            case 2:
                if (scrollA > 0) scrollA--;
                else if (scrollB > 0) scrollB--;
                break;

            case 3:
                if (scrollC > 0) scrollC--;
                else if (scrollD > 0) scrollD--;
                break;
            }
        } else if (KeyInput.isPressed(2)) {
            switch (gameClock.mode) {
            case 1:
                // The cursor moves within the visible rows first, then the window scrolls. With 5
                // items it stops at counter 2 and cursorB 2, the last index 4.
                if (counter < MULTI - 1) counter++;
                else if (counter + cursorB < X - 1) cursorB++;
                break;

            case 2:
                if (scrollA < MULTI - 1) scrollA++;
                else if (scrollA + scrollB < X - 1) scrollB++;
                break;

            case 3:
                if (scrollC < MULTI - 1) scrollC++;
                else if (scrollC + scrollD < X - 1) scrollD++;
                break;
            }
        } else if (KeyInput.isPressed(1 << 20)) {
            // Confirm does nothing while levelData.state is 0 and action is 4.
            if (levelData.state == 0 && levelData.action == 4) return;
            if (gameClock.step == 8) {
                gameClock.step--;
                initInfoBox();
            } else if (gameClock.locked) return;
            else {
                switch (gameClock.mode) {
                case 0:
                    switch (menuIndex2) {
                    case 0:
                        gameClock.mode = 2;
                        pendingAction2 = 1;
                        break;

                    case 1:
                        gameClock.mode = 3;
                        pendingAction2 = 1;
                        break;

                    case 2:
                        gameClock.mode = 1;
                        pendingAction2 = 1;
                        break;

                    case 3:
                        onLeftSoftKey();
                        break;
                    }
                    break;

                case 1:
                    // The last entry of each list adds no effect, and every confirm inside a list
                    // starts the closing slide.
                    if (counter + cursorB != subImages.length - 1) addEffect((byte) (counter + cursorB), 1, buttonImages[counter + cursorB]);
                    pendingAction2 = 2;
                    break;

                case 2:
                    if (scrollA + scrollB != secondImages.length - 1) addEffect((byte) scrollA, 2, buttonImages[scrollA + scrollB + 9]);
                    pendingAction2 = 2;
                    break;

                case 3:
                    if (scrollC + scrollD != frameImages.length - 1) addEffect((byte) scrollC, 3, buttonImages[scrollC + 6]);
                    pendingAction2 = 2;
                    break;

                case 4:
                    switch (cursorC) {
                    case 0:
                        if (!levelData.ill) addEffect((byte) cursorC, 0, buttonImages[12]);
                        else initMessageBox(messages[131]);
                        break;

                    case 1:
                        if (levelData.ill) addEffect((byte) cursorC, 0, buttonImages[13]);
                        else initMessageBox(messages[130]);
                        break;

                    case 2:
                        if (!levelData.ill) onRightSoftKey();
                        else initMessageBox(messages[131]);
                        break;
                    }
                    break;
                }
                // Clearing every scroll position makes the next list open at its first entry. In
                // mode 0 this runs just after a list has been chosen to open.
                scrollA = 0;
                counter = 0;
                scrollC = 0;
                scrollB = 0;
                cursorB = 0;
                scrollD = 0;
            }
        } else if (KeyInput.isPressed(16)) {
            // Finishing is allowed only once the step has passed 8.
            if (gameClock.step <= 8) return;
            setPhaseReady();
        }
    }
}
