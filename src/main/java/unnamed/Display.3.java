package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import java.io.IOException;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. screen holds the current screen id, changeScreen and enterScreen switch between
 * screens, and loads run on a worker thread while the loading screen is shown.
 */
public final class Display extends Canvas implements Runnable {
    public static TextFont fontSmall;
    public static TextFont bodyFont;
    public static TextFont fontLarge;
    public Pet levelData;
    public static DirectGraphics directGraphics;
    public static Random random = new Random();
    public BaseScreen controller;
    public int menuPage;
    public Image[] backgroundImages;
    public Image[] buttonImages;
    public Image[] iconImages;
    public Image[] itemImages;
    public Image titleImage;
    public int frameCounter;
    public int animationTick;
    public int scrollPosition;
    public int keyState;
    public byte menuCursor;
    public AnimatedSprite daySceneSprite;
    public AnimatedSprite nightSceneSprite;
    public AnimatedSprite finalSceneSprite;
    public AnimatedSprite sceneSprite;
    public Effect[] effects;
    public Image frameImage;
    public byte screen;
    public byte previousScreen;
    public byte nextScreen;
    public byte loadTask;
    public byte roomPhase;
    public byte roomMode;
    public byte menuPhase;
    public byte miniGamePhase;
    public boolean threadComplete;
    public int[] pictureScene;
    public int[] pictureFrame;
    public int[] pictureX;
    public int[] pictureY;
    public int[] pictureWidth;
    public int[] pictureHeight;
    public int pictureIndex;
    public int[] pictureLevel;
    public long[] pictureTime;
    public int[] pictureStrength;
    public int[] pictureManners;
    public int[] pictureIntelligence;
    public int[] pictureStrengthFrame;
    public int[] pictureIntelligenceFrame;
    public int[] pictureMannersFrame;
    public int[] pictureSceneFrame;
    public int[] picturePetType;
    public boolean[] pictureInActivity;
    public String[] pictureName;
    public boolean pictureTaken;
    public int pictureTimer;
    public int[] receivedScene;
    public int[] receivedFrame;
    public int[] receivedX;
    public int[] receivedY;
    public int[] receivedWidth;
    public int[] receivedHeight;
    public int[] receivedLevel;
    public int[] receivedStrength;
    public int[] receivedManners;
    public int[] receivedIntelligence;
    public int[] receivedStrengthFrame;
    public int[] receivedIntelligenceFrame;
    public int[] receivedMannersFrame;
    public int[] receivedSceneFrame;
    public int[] receivedPetType;
    public String[] receivedName;
    public boolean[] receivedInActivity;
    public byte newPetPhase;
    public byte newPetCursor;
    public byte newPetStep;
    public boolean newPetConfirmed;
    public MenuState gameState;
    public Image effectImage;
    public boolean paused;
    public AnimatedSprite[] petTypeSprites;
    public int tutorialWidth;
    public byte dialogResult;
    public boolean soundEnabled = true;
    public final int[] DAILY_REWARDS = {800, 700, 600, 500, 400, 300, 200, 100};
    public static AchievementFlags achievements;
    public static Image bufferImage;
    public int offsetX;
    public int offsetY;
    public SoundPlayer soundPlayer;
    public AnimatedSprite loadingSprite;
    public int loadingSpriteHeight;
    public int loadingSpriteWidth;
    public Image clawImage;
    public int loadingTick;
    public int clawCount;
    public int clawsShown;
    public boolean redrawScreen;
    public boolean startGame;
    public int selection;
    public boolean resumePending;
    public int pointerX;
    public int pointerY;
    public static Image background;
    public static Image icon;
    public static Image arrow;
    public static int arrowTick;
    public static boolean user_set;
    public static AnimatedSprite inputBoxEndSprite;
    public int tutorialX;
    public int tutorialY;
    public byte albumPhase;
    public byte settingsPhase;

    private void drawScene(Graphics g) {
        // A completed game uses the final scene with no fill. Otherwise inActivity picks the day
        // scene, or else the night scene plus overlay. savePicture stores the same choice as 2, 0
        // and 1.
        if (!gameState.completed) {
            if (gameState.inActivity) {
                fillScreen(g, 13824611);
                this.sceneSprite = daySceneSprite;
            } else {
                fillScreen(g, 1784654);
                this.sceneSprite = nightSceneSprite;
            }
        } else {
            this.sceneSprite = finalSceneSprite;
        }

        if (this.sceneSprite != null) {
            this.sceneSprite.blit(g, add(0, 0), add(0, 0));
        }

        resetClip(g);

        if (!gameState.completed && !gameState.inActivity) {
            drawNightOverlay(g);
        }
    }

    public static int add(int a, int b) {
        return a + b;
    }

    private void addEffect(byte b2, int n, Image image2) {
        if (this.effects != null) {
            for (int i2 = 0; i2 < this.effects.length; ++i2) {
                if (this.effects[i2] == null) {
                    // Effects take the first free slot. When every slot is full the effect is
                    // dropped, but the pet is still woken below.
                    this.effects[i2] = new Effect(this, b2, i2, n, image2);
                    gameState.repaint = true;
                    // effectAdded is recorded only up to stage 8.
                    if (gameState.stage <= 8) gameState.effectAdded = true;
                    break;
                }
            }
        }
        if (levelData.isSleeping()) levelData.wakeUp();
        if (levelData.wantSleep) levelData.sleepCounter = 0;
    }

    public final void addCheerEffect() {
        if (this.effects != null) {
            for (int i2 = 0; i2 < this.effects.length; ++i2) {
                if (this.effects[i2] == null) {
                    // Unlike addEffect, this does not set gameState.repaint.
                    this.effects[i2] = new Effect(this, (byte) 0, i2, 4, this.effectImage);
                    break;
                }
            }
        }

        if (levelData.isSleeping()) levelData.wakeUp();
        if (levelData.wantSleep) levelData.sleepCounter = 0;

        levelData.sad = false;
    }

    /**
     * n is the slot index, the same one given to the Effect constructor.
     */
    public final void removeEffect(int n) {
        if (this.effects != null) {
            this.effects[n] = null;
        }
    }

    private void drawEffects(Graphics graphics) {
        if (this.effects != null) {
            for (int i2 = 0; i2 < this.effects.length; ++i2) {
                if (this.effects[i2] != null) {
                    // Drawn before update, so a new effect's first state is shown once.
                    this.effects[i2].draw(graphics);
                    this.effects[i2].update();
                }
            }
        }
    }

    public static void collectGarbage() {
        System.gc();
        Thread.yield();
    }

    /**
     * Nested rectangles form the frame: a 1-pixel outer line, a 1-pixel dark line, a 2-pixel
     * colour band, another 1-pixel dark line, then the fill inset by 5 on every side.
     */
    public static void drawDialogBox(Graphics graphics, int x, int y, int w, int h, boolean component) {
        resetClip(graphics);

        graphics.setColor(16777215);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(3394644);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(0);
        graphics.fillRect(x + 4, y + 4, w - 8, h - 8);
        graphics.setColor(16777130);
        graphics.fillRect(x + 5, y + 5, w - 10, h - 10);

        // Corner decoration, mirrored into the other three corners
        if (background != null) {
            int imageWidth = background.getWidth();
            int imageHeight = background.getHeight();
            graphics.drawImage(background, x, y, 0);
            // 8192, 16384 and 180 are the DirectGraphics flip-horizontal, flip-vertical and
            // rotate-180 manipulations.
            directGraphics.drawImage(background, x + w - imageWidth, y, 0, 8192);
            directGraphics.drawImage(background, x, y + h - imageHeight, 0, 16384);
            directGraphics.drawImage(background, x + w - imageWidth, y + h - imageHeight, 0, 180);
        }

        if (icon != null) {
            // The icon sits 2 pixels inside the top-right corner of the inner fill.
            graphics.drawImage(icon, x + 5 + w - 10 - icon.getWidth() - 2, y + 5 + 2, 0);
        }

        // Blinking arrow: two frames side by side in one image
        if (arrow != null && component) {
            // yPos holds half the arrow width, one frame. The clip shows only that frame, and
            // user_set shifts the image left to show the second.
            int yPos = arrow.getWidth() / 2;
            int arrowHeight = arrow.getHeight();
            int arrowY = y + 5 + h - 10 - arrowHeight;
            int arrowX = x + 5;
            graphics.setClip(arrowX, arrowY, yPos, arrowHeight);

            graphics.drawImage(arrow, arrowX - (user_set ? yPos : 0), arrowY, 0);

            // arrowTick runs 0 to 5 and back, toggling user_set at each end, so each frame holds
            // for six calls. The state is static, so every dialog drawn in a frame advances the
            // same blink.
            if (user_set) {
                if (arrowTick > 0) {
                    arrowTick--;
                } else {
                    user_set = false;
                }
            } else if (arrowTick < 5) {
                arrowTick++;
            } else {
                user_set = true;
            }
        }

        resetClip(graphics);

        if (inputBoxEndSprite != null) {
            int ileft = x + (w - spriteWidth(inputBoxEndSprite)) / 2;
            // The end sprite is centred on the box and raised by three quarters of its height
            // above the top edge.
            int itop = y - spriteHeight(inputBoxEndSprite) * 3 / 4;
            inputBoxEndSprite.blit(graphics, ileft, itop);
        }
    }

    public final void runLoadTask() {
        try {
            switch (loadTask) {
                case 0:
                    loadMenuImages();
                    achievements.load();
                    break;
                case 1:
                    // Menu images are released before the room set is loaded, so both sets are not
                    // held in memory at once.
                    releaseMenuImages();
                    loadRoomImages();
                    loadPetImages();
                    loadFurnitureImages();
                    loadSceneSprites();
                    levelData.mStopSpeech();
                    if (!gameState.left) {
                        gameState.left = true;
                        if (gameState.count >= 6) {
                            // Stats fall by 2 for every full 6 counted, once per MenuState because
                            // left guards it: count 13 gives 13 / 6 = 2, so each stat drops by 4.
                            // A count below 6 costs nothing.
                            levelData.changeHunger(-2 * (gameState.count / 6));
                            levelData.changeCleanliness(-2 * (gameState.count / 6));
                            levelData.changeHappiness(-2 * (gameState.count / 6));
                            levelData.changeHealth(-2 * (gameState.count / 6));
                        }
                    }
                    levelData.applyLevel(levelData.level);
                    levelData.resetAnimation();
                    loadRoomButtons();
                    startRoom();
                    break;
                case 2:
                    releaseMiniGame();
                    gameState.repaint = false;
                    levelData.save();
                    releaseRoomImages();
                    savePictures();
                    saveProgress();
                    achievements.save();
                    loadMenuImages();
                    break;
                case 3:
                    // Builds the 352x416 tinted overlay that drawOverlay paints; releaseMiniGame
                    // discards it.
                    createOverlay(16777215, 352, 416, 1711276032);
                    switch (this.menuPage) {
                        case 0:
                            this.controller = new SlidePuzzleScreen(levelData);
                            break;
                        case 1:
                            this.controller = new MatchGame(levelData);
                            break;
                        case 2:
                            this.controller = new BambooLevel(levelData);
                            break;
                        case 3:
                            this.controller = new FlyPandaScreen(levelData);
                            break;
                        case 4:
                            this.controller = new HookGameScreen(levelData);
                            break;
                        case 5:
                            this.controller = new CarpetScreen(levelData);
                            break;
                        default:
                            break;
                    }

                    // An unknown menuPage leaves no controller, and the task ends here without
                    // starting a game.
                    if (this.controller == null) {
                        return;
                    }

                    // Pet levels 0 and 1 start the game with 1, higher levels with 2.
                    if (levelData.level < 2) this.controller.start(1);
                    else this.controller.start(2);
                    break;
                case 4:
                    loadRoomButtons();
                    levelData.applyLevel(levelData.level);
                    break;
                case 5:
                    levelData.restoreState();
                    levelData.applyLevel(levelData.level);
                    break;
                case 6:
                    releaseMenuImages();
                    loadRoomImages();
                    loadPetImages();
                    gameState = new MenuState();
                    loadSceneSprites();
                    levelData.newPet();
                    levelData.applyLevel(levelData.level);
                    levelData.save();
                    loadRoomButtons();
                    paused = true;

                    RecordStoreCache store;
                    (store = new RecordStoreCache()).open("ownPet");
                    store.put("own", "1");
                    store.close();

                    startRoom();
                    collectGarbage();
                    break;
                case 7:
                    releaseMenuImages();
                    loadPetImages();
                    loadRoomImages();
                    loadNewPetImages();
                    break;
                case 8:
                    savePictures();
                    releaseAlbumImages();
                    loadMenuImages();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void startLoading(byte loadTask) {
        // changeScreen may start an exit transition instead of switching at once. The fields set
        // below are read by drawLoading once the loading screen is drawn.
        changeScreen((byte) 2);
        this.loadTask = loadTask;
        this.threadComplete = false;
        this.loadingTick = 0;
        this.clawsShown = 0;
        this.startGame = true;
    }

    private void finishLoading() {
        // Maps each load task to the screen it leads to: 0 to 15, 1, 4, 5 and 6 to 0, 2 and 8 to
        // 3, 3 to 1, 7 to 6.
        switch (this.loadTask) {
            case 0:
                changeScreen((byte) 15);
                break;
            case 1:
            case 6:
                if (!levelData.illnessPending) {
                    levelData.resume();
                } else if (gameState.stage > 8) {
                    levelData.getSick();
                } else {
                    levelData.illnessPending = false;
                }
                changeScreen((byte) 0);
                break;
            case 2:
                changeScreen((byte) 3);
                if (soundEnabled && soundPlayer != null) {
                    soundPlayer.play(0, -1);
                }
                break;
            case 3:
                changeScreen((byte) 1);
                break;
            case 4:
                changeScreen((byte) 0);
                levelData.resume();
                if (levelData.sad) {
                    addCheerEffect();
                }
                break;
            case 5:
                changeScreen((byte) 0);
                levelData.resume();
                break;
            case 7:
                changeScreen((byte) 6);
                break;
            case 8:
                changeScreen((byte) 3);
                if (soundEnabled && soundPlayer != null) {
                    soundPlayer.play(0, -1);
                }
                break;
            default:
                break;
        }
        this.redrawScreen = true;
    }

    private void drawLoading(Graphics g) {
        try {
            if (this.loadingSprite == null) {
                this.loadingSprite = new AnimatedSprite("/res/loadingA.dat", "/res/loadingA.png");
                this.loadingSpriteHeight = spriteHeight(this.loadingSprite);
                this.loadingSpriteWidth = spriteWidth(this.loadingSprite);
            }
            if (clawImage == null) {
                clawImage = Image.createImage("/res/claw.png");
                // This is the number of claws that fit across 338 pixels. With a 26-pixel claw
                // that is 13, and startX then centres them in 352: (352 - 13 * 26) / 2 = 7.
                this.clawCount = 338 / clawImage.getWidth();
            }
        } catch (IOException e) {
        }

        fillScreen(g, 918055);
        int clawWidth = clawImage.getWidth();
        int clawHeight = clawImage.getHeight();
        // The sprite is right-aligned 7 pixels inside the 352-pixel width and stands on top of the
        // two claw rows.
        int xOff = 345 - this.loadingSpriteWidth;
        int yOff = 416 - clawHeight * 4;
        int startX = (352 - this.clawCount * clawWidth) / 2;

        for (int i2 = 0; i2 < this.clawsShown; i2++) {
            if (clawImage != null) {
                // Even claws sit on the upper row and odd ones one claw height lower, giving a
                // staggered track.
                g.drawImage(clawImage, startX + i2 * clawWidth, (i2 % 2 == 0 ? yOff : yOff + clawHeight), 0);
            }
        }
        if (this.loadingSprite != null) {
            this.loadingSprite.blit(g, xOff, yOff - this.loadingSpriteHeight - clawHeight);
        }

        // One more claw print every seven frames; the last one waits for the loader thread
        if (this.loadingTick < 6) {
            this.loadingTick += 1;
        } else {
            this.loadingTick = 0;
            if (this.clawsShown < this.clawCount - 1) {
                this.clawsShown += 1;
            }
        }

        // The last claw appears only once the worker has finished, so the track never completes
        // early; the claws before it advance on the timer alone.
        if (this.threadComplete && this.clawsShown == this.clawCount - 1) {
            this.clawsShown = this.clawCount;
        }
        if (this.startGame) {
            this.startGame = false;
            // The worker starts only after this frame has been painted, so the loading screen
            // shows before the blocking work begins. Clearing startGame first limits it to one
            // thread per startLoading call.
            new Thread(new Runnable() {
                public final void run() {
                    runLoadTask();
                    threadComplete = true;
                }
            }).start();
        }
    }

    private void releaseLoading() {
        if (this.loadingSprite != null) {
            // Clearing the image data lets it be collected, and the null sprite makes drawLoading
            // rebuild it on the next load.
            this.loadingSprite.data.image = null;
        }
        this.loadingSprite = null;
        clawImage = null;
        this.redrawScreen = false;
        collectGarbage();
    }

    private static int drawText(Graphics graphics, String text, int x, int y, int anchor, int maxWidth, int color,
            Font font, byte mode, boolean wrap, TextFont textFont) {
        TextBox box;
        (box = new TextBox(text, maxWidth, TextStyle.defaultStyle, color, font, wrap, textFont)).layout(mode, anchor, -1, 0);
        box.draw(graphics, x, y);
        // Returns the number of laid-out lines, so callers can place what follows.
        return box.lines.length;
    }

    private void changeScreen(byte nextScreen) {
        this.nextScreen = nextScreen;
        // Leaving for the loading screen (2) first runs the closing transition
        switch (screen) {
            case 0:
                if (this.nextScreen == 2) {
                    roomPhase = 2;
                    beginTransition((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 1:
                if (this.nextScreen == 2) {
                    miniGamePhase = 2;
                    beginTransition((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 2:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
            case 15:
            case 16:
            case 18:
                enterScreen();
                return;
            case 3:
                if (this.nextScreen == 2) {
                    menuPhase = 2;
                    beginTransition((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 4:
                if (this.nextScreen == 2) {
                    settingsPhase = 1;
                    beginTransition((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 6:
                if (this.nextScreen == 2) {
                    newPetPhase = 2;
                    beginTransition((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 8:
                if (this.nextScreen == 2) {
                    albumPhase = 1;
                    beginTransition((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 13:
                // From dialog screen 13 only result 2 moves on. Screen is forced to 3 first, so
                // previousScreen records 3 rather than 13. Other results leave the screen
                // unchanged.
                switch (dialogResult) {
                    case 2:
                        screen = 3;
                        enterScreen();
                        return;
                    default:
                        return;
                }
            // Screen ids not listed here ignore the change: nextScreen is stored but enterScreen
            // never runs.
            default:
                break;
        }
    }

    private void enterScreen() {
        previousScreen = screen;
        screen = nextScreen;
        switch (screen) {
            case 0:
                menuCursor = 0;
                roomPhase = 1;
                if (levelData.evolved) {
                    roomMode = 3;
                } else {
                    roomMode = 0;
                }
                if (resumePending) {
                    resumeMusic();
                }
                if (gameState.stage == 0) {
                    roomMode = 9;
                    tutorialY = add(0, 0);
                    tutorialX = add((352 - tutorialWidth) / 2, 0);
                    if (petTypeSprites != null) {
                        petTypeSprites[levelData.petType].setAnimation(4 + levelData.petType);
                        break;
                    }
                } else if (gameState.stage <= 8) {
                    showTutorial();
                    // Reaching the room at stage 4 sets completed, which makes drawScene use the
                    // final scene from then on.
                    if (gameState.stage == 4) {
                        gameState.completed = true;
                    }
                }
                return;
            case 1:
                miniGamePhase = 1;
                return;
            case 3:
                menuPhase = 1;
                return;
            case 6:
                newPetPhase = 1;
                newPetStep = 1;
                newPetCursor = 0;
                newPetConfirmed = false;
                break;
            case 8:
                openAlbum();
                albumPhase = 0;
                return;
            case 16:
                menuPhase = 1;
                return;
            default:
                break;
        }
    }

    private void drawMiniGame(Graphics graphics) {
        switch (miniGamePhase) {
            case 1:
                controller.update();
                controller.draw(graphics);
                // Finishing goes through startLoading, which from screen 1 sets phase 2, so the
                // last frame stays visible under the closing transition.
                if (controller.finished) {
                    startLoading((byte) 4);
                    return;
                }
                break;
            case 2:
                controller.draw(graphics);
                if (drawTransition(graphics, 0, 0)) {
                    enterScreen();
                    // The controller was drawn earlier in this same call, so it is released only
                    // after the transition completes.
                    releaseMiniGame();
                }
                break;
            default:
                break;
        }
    }

    private void releaseMiniGame() {
        if (controller != null) {
            controller.release();
            controller = null;
            // The overlay belongs to the mini-game and is dropped with it.
            bufferImage = null;
        }
    }

    public static void drawOverlay(Graphics g, int x, int y) {
        if (bufferImage != null) {
            g.drawImage(bufferImage, x, y, 0);
        }
    }

    // Adds the offset to every pixel that is not fully transparent
    private static Image tintImage(int colorOffset, Image image) {
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int size = imageWidth * imageHeight;

        int pixels[] = new int[size];
        int colorPixels[] = new int[size];

        // If getRGB throws, pixels stays all zero and the result is a fully transparent image of
        // the same size.
        try {
            image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int k = 0; k < size; k++) {
            // The shift keeps the sign, so any alpha from 0x01 to 0xFF tests nonzero; only fully
            // transparent pixels are copied unchanged.
            if ((pixels[k] >> 24) != 0) {
                // The offset is added to the whole ARGB word, so carries cross channels and the
                // alpha byte wraps: alpha 0xFF plus an offset whose top byte is 0x66 gives 0x65,
                // and the carry is lost.
                colorPixels[k] = pixels[k] + colorOffset;
            } else {
                colorPixels[k] = pixels[k];
            }
        }

        return Image.createRGBImage(colorPixels, imageWidth, imageHeight, true);
    }

    private static void createOverlay(int color, int width, int height, int tint) {
        // Dropping the old overlay before allocating the new one lets it be collected first, so
        // two full-size buffers need not be held at once.
        bufferImage = null;
        bufferImage = Image.createImage(width, height);
        Graphics g;
        fillScreen(g = bufferImage.getGraphics(), color);
        bufferImage = tintImage(tint, bufferImage);
    }

    private void savePicture() {
        if (!gameState.completed) {
            this.pictureScene[this.pictureIndex] = gameState.inActivity ? 0 : 1;
        } else {
            this.pictureScene[this.pictureIndex] = 2;
        }

        this.pictureFrame[this.pictureIndex] = levelData.petSprite.currentFrame;
        this.pictureX[this.pictureIndex] = levelData.petX;
        this.pictureY[this.pictureIndex] = levelData.petY;
        this.pictureWidth[this.pictureIndex] = levelData.getSpriteWidth();
        this.pictureHeight[this.pictureIndex] = levelData.getSpriteHeight();
        this.pictureLevel[this.pictureIndex] = levelData.level;
        this.pictureName[this.pictureIndex] = levelData.name;
        this.pictureTime[this.pictureIndex] = System.currentTimeMillis();
        this.pictureStrength[this.pictureIndex] = levelData.strengthLevel;
        this.pictureManners[this.pictureIndex] = levelData.mannersLevel;
        this.pictureIntelligence[this.pictureIndex] = levelData.intelligenceLevel;

        // -1 marks a stat whose sprite was absent.
        if (levelData.strengthSprite != null) {
            this.pictureStrengthFrame[this.pictureIndex] = levelData.strengthSprite.currentFrame;
        } else {
            this.pictureStrengthFrame[this.pictureIndex] = -1;
        }

        if (levelData.intelligenceSprite != null) {
            this.pictureIntelligenceFrame[this.pictureIndex] = levelData.intelligenceSprite.currentFrame;
        } else {
            this.pictureIntelligenceFrame[this.pictureIndex] = -1;
        }

        if (levelData.mannersSprite != null) {
            this.pictureMannersFrame[this.pictureIndex] = levelData.mannersSprite.currentFrame;
        } else {
            this.pictureMannersFrame[this.pictureIndex] = -1;
        }

        // sceneSprite is set only by drawScene, so a picture can be taken only after a scene has
        // been drawn.
        this.pictureSceneFrame[this.pictureIndex] = this.sceneSprite.currentFrame;
        this.pictureInActivity[this.pictureIndex] = gameState.inActivity;
        this.picturePetType[this.pictureIndex] = levelData.petType;

        // When the album is full, the next picture replaces the oldest one
        if (isAlbumFull()) {
            // The slot whose time equals the first entry from sortTimes is reused. The picture
            // just stored carries the newest time, so it is not the one overwritten unless times
            // tie. If no time matches, the index stays put.
            long lowestId = sortTimes(this.pictureTime, true)[0];
            for (int i = 0; i < 30; i++) {
                if (lowestId == this.pictureTime[i]) {
                    this.pictureIndex = i;
                    break;
                }
            }
        } else if (this.pictureIndex < 29) {
            this.pictureIndex += 1;
        }

        pictureTaken = true;
        pictureTimer = 0;
        levelData.takePictureTimes++;
    }

    public final void savePictures() {
        try {
            RecordStoreCache store;
            (store = new RecordStoreCache()).open("pictures");

            for (int i = 0; i < 30; ++i) {
                // Only pictureName is checked; the other picture and received arrays are read as
                // if allocated with it.
                if (this.pictureName != null) {
                    String tempStr;
                    if ((tempStr = this.pictureName[i]) == null) {
                        // A missing name is saved as an empty field so the record keeps its field
                        // count.
                        tempStr = "";
                    }
                    // One colon-separated record per slot, in a fixed field order. The name is
                    // written as is, so a ':' inside it becomes an extra separator.
                    String strPic = tempStr + ":" + this.pictureScene[i] + ":" + this.pictureFrame[i] + ":"
                            + this.pictureX[i] + ":" + this.pictureY[i] + ":" + this.pictureWidth[i] + ":"
                            + this.pictureHeight[i] + ":" + this.pictureLevel[i] + ":" + this.pictureTime[i] + ":"
                            + this.pictureStrength[i] + ":" + this.pictureManners[i] + ":"
                            + this.pictureIntelligence[i] + ":" + this.pictureStrengthFrame[i] + ":"
                            + this.pictureIntelligenceFrame[i] + ":" + this.pictureMannersFrame[i] + ":"
                            + this.pictureSceneFrame[i] + ":" + (this.pictureInActivity[i] ? 1 : 0) + ":"
                            + this.picturePetType[i];
                    // Keys run from myPicture0 to myPicture29 and from receivedPicture0 to
                    // receivedPicture29.
                    store.put("myPicture" + i, strPic);

                    String receivedStr;
                    if ((receivedStr = this.receivedName[i]) == null) {
                        receivedStr = "";
                    }
                    // Received records have no time field, so they hold one field fewer than own
                    // pictures.
                    String strRec = receivedStr + ":" + this.receivedScene[i] + ":" + this.receivedFrame[i] + ":"
                            + this.receivedX[i] + ":" + this.receivedY[i] + ":" + this.receivedWidth[i] + ":"
                            + this.receivedHeight[i] + ":" + this.receivedLevel[i] + ":"
                            + this.receivedStrength[i] + ":" + this.receivedManners[i] + ":"
                            + this.receivedIntelligence[i] + ":" + this.receivedStrengthFrame[i] + ":"
                            + this.receivedIntelligenceFrame[i] + ":" + this.receivedMannersFrame[i] + ":"
                            + this.receivedSceneFrame[i] + ":" + (this.receivedInActivity[i] ? 1 : 0) + ":"
                            + this.receivedPetType[i];
                    store.put("receivedPicture" + i, strRec);
                }
            }
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
