/*
 * Runs a hook mini-game screen in three states: an intro text box (screenState 0), play (1) and a
 * result box (2). During play, update either swings the hand's direction between angles 20 and 160
 * or extends and retracts the launched hand. paint scales that direction to the rope length, draws
 * the rope and hand, and then calls each stone's update, so a stone can be caught and carried.
 * Because of this, grabbing only happens while paint runs between updates. A delivered stone adds
 * its value to score, and play ends when score reaches goal or the timer reports that time is up.
 * handleInput launches the hand and, when the player leaves a won round, pays out the rewards.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class HookGameScreen extends BaseScreen {
    // game-specific fields
    public int angle = 20;
    public int directionX;
    public int directionY;
    /**
     * Hand offset from the origin, null until the first swinging update; paint skips the rope, the
     * hand and stone updates while it is null.
     */
    public ScreenPoint handPoint;
    /**
     * Screen point the rope hangs from; the rope end, the hand hit box and a carried stone are all
     * measured from here.
     */
    public int originX;
    public int originY;
    /**
     * Rope length at rest; the drawn length is handLength plus pullDistance.
     */
    public int handLength;
    public Image[] stoneImages;
    public AnimatedSprite handSprite;
    /**
     * Extra rope length: grows by 3 per update while extending, shrinks by retractSpeed while
     * retracting, and is clamped to 0 when the hand is back.
     */
    public int pullDistance;
    /**
     * 0 while the hand swings, 1 once it is launched.
     */
    public byte handState;
    /**
     * While launched, 0 means extending and 1 means retracting; a stone hit also sets 1.
     */
    public byte handPhase;
    /**
     * Rope shortening per update; 4 when empty, lowered by the grabbed stone's index.
     */
    public int retractSpeed;
    /**
     * Swing direction: true while angle is counting up.
     */
    public boolean growing;
    public int handWidth;
    public int handHeight;
    /**
     * Indexed by each stone's slot; a delivered stone's entry is set to null, so every loop over
     * it must skip null entries.
     */
    public Stone[] stones;
    /**
     * Cleared by the first stone hit and set again once the hand is back, so one launch catches at
     * most one stone.
     */
    public boolean canGrab;
    public Stone grabbedStone;
    /**
     * Capped at goal when a stone is delivered.
     */
    public int score;
    public int goal;
    public Image handBaseImage;
    /**
     * Passed to startTimer when play begins; setLevel sets it per level.
     */
    public int timeLimit;
    public Image[] pointsImages;

    // constructor
    public HookGameScreen(Pet pet) {
        super(pet);
        // The hand hangs from (176, 11) on a 20-unit rope and starts with full retract speed.
        this.originX = 176;
        this.originY = 11;
        this.handLength = 20;
        this.retractSpeed = 4;
    }

    // rendering
    public final void paint(Graphics g) {
        Display.fillScreen(g, 0);

        // Each state and sub-step paints a whole frame; an unknown sub-step returns after only
        // clearing the screen.
        switch (this.screenState) {
            case 0:
                switch (this.introStep) {
                    case 0:
                    case 1:
                        drawBackground(g);
                        Display.drawOverlay(g, 0, 0);
                        drawTextBox(g, Display.strings[125], 59, 139, 234, 138);
                        break;

                    default:
                        return;
                }
                break;

            case 1:
                switch (this.playStep) {
                    case 0:
                        // paint background and basic ui
                        if (this.backgroundSprite != null) {
                            Display.fillScreen(g, 1784654);
                            this.backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0));
                        }
                        g.setColor(16711680);
                        if (this.handBaseImage != null) {
                            g.drawImage(this.handBaseImage, (WINDOW_WIDTH - this.handBaseImage.getWidth()) / 2, Display.add(GAME_WINDOW_Y, 0), 0);
                        }

                        // draw stones
                        paintStones(g);

                        if (this.handPoint != null) {
                            // redraw hand and rope
                            this.handPoint.scale(TrigUtil.toFixed(this.handLength + this.pullDistance));
                            int ex = Display.add(TrigUtil.toInt(this.handPoint.x) + this.originX, 0);
                            int ey = Display.add(TrigUtil.toInt(this.handPoint.y) + this.originY, 0);
                            g.drawLine(this.originX, this.originY, ex, ey);
                            if (this.handSprite != null) {
                                this.handSprite.draw(g, ex - this.handWidth / 2, ey - this.handHeight / 2);
                            }
                            // update stones moved by hand
                            updateStones();
                        }

                        // The background image is drawn after the stones and the hand, so it lies
                        // on top of them.
                        if (this.background != null) {
                            g.drawImage(this.background, Display.add(0, 0), Display.add(0, 0), 0);
                        }

                        // draw progress bar
                        paintBar(g, 45, 396, 261);
                        this.timer.drawBar(g, 45, 344, 261, 52, false, true);
                        break;

                    case 1:
                        if (this.backgroundSprite != null) {
                            Display.fillScreen(g, 1784654);
                            this.backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0));
                        }
                        g.setColor(16711680);
                        if (this.handBaseImage != null) {
                            g.drawImage(this.handBaseImage, (WINDOW_WIDTH - this.handBaseImage.getWidth()) / 2, Display.add(GAME_WINDOW_Y, 0), 0);
                        }
                        paintStones(g);
                        if (this.handPoint != null) {
                            this.handPoint.scale(TrigUtil.toFixed(this.handLength + this.pullDistance));
                            int ex = Display.add(TrigUtil.toInt(this.handPoint.x) + this.originX, 0);
                            int ey = Display.add(TrigUtil.toInt(this.handPoint.y) + this.originY, 0);
                            g.drawLine(this.originX, this.originY, ex, ey);
                            if (this.handSprite != null) {
                                this.handSprite.draw(g, ex - this.handWidth / 2, ey - this.handHeight / 2);
                            }
                        }
                        if (this.background != null) {
                            g.drawImage(this.background, Display.add(0, 0), Display.add(0, 0), 0);
                        }
                        // This sub-state paints one frame of the field and then switches to playStep 0
                        // and starts the round, so play begins on the next frame.
                        this.playStep = 0;
                        startTimer(this.timeLimit);
                        break;

                    default:
                        return;
                }
                break;

            case 2:
                switch (this.resultStep) {
                    case 0:
                        if (this.backgroundSprite != null) {
                            Display.fillScreen(g, 1784654);
                            this.backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0));
                        }
                        g.setColor(16711680);
                        Display.resetClip(g);
                        if (this.handBaseImage != null) {
                            g.drawImage(this.handBaseImage, (WINDOW_WIDTH - this.handBaseImage.getWidth()) / 2, Display.add(GAME_WINDOW_Y, 0), 0);
                        }
                        paintStones(g);
                        // In the result state only the field and stones are drawn, not the rope or
                        // the hand.
                        if (this.background != null) {
                            g.drawImage(this.background, Display.add(0, 0), Display.add(0, 0), 0);
                        }

                        Display.drawOverlay(g, 0, 0);
                        if (this.won) {
                            drawTextBox(g, Display.strings[117], 59, 139, 234, 138);
                        } else {
                            drawTextBox(g, Display.strings[116], 59, 139, 234, 138);
                        }
                        break;

                    default:
                        return;
                }
                break;

            default:
                break;
        }
    }

    // update
    public final void update() {
        switch (this.screenState) {
            case 1:
                // Play only advances in playStep 0; playStep 1 is the single frame that paint uses
                // to start the timer.
                if (this.playStep == 0) {
                    switch (this.handState) {
                        case 0:
                            // rotating hand
                            if (this.growing) {
                                // The angle bounces: it counts up to 160, then down to 20, one
                                // step per update.
                                if (this.angle < 160) this.angle++;
                                else this.growing = false;
                            } else {
                                if (this.angle > 20) this.angle--;
                                else this.growing = true;
                            }

                            this.directionX = TrigUtil.cos(this.angle);
                            this.directionY = TrigUtil.sin(this.angle);
                            // handPoint is rebuilt only while swinging, so after a launch it keeps
                            // this heading.
                            this.handPoint = new ScreenPoint(this.directionX, this.directionY);
                            break;

                        case 1:
                            // hand launched
                            switch (this.handPhase) {
                                case 0:
                                    // extending until the hand leaves the play field
                                    this.pullDistance += 3;
                                    // The exit test uses the rope end from the last paint. Passing
                                    // either side of the play field, or its bottom, starts the
                                    // retract; the top is not checked.
                                    int tx = TrigUtil.toInt(this.handPoint.x) + this.originX;
                                    int ty = TrigUtil.toInt(this.handPoint.y) + this.originY;
                                    if (tx < GAME_WINDOW_X || tx > GAME_WINDOW_X + GAME_WINDOW_WIDTH || ty > GAME_WINDOW_BOTTOM) {
                                        this.handPhase = 1;
                                    }
                                    this.handPoint.reset();
                                    break;

                                case 1:
                                    // retracting
                                    if (this.pullDistance > 0) this.pullDistance -= this.retractSpeed;
                                    if (this.pullDistance <= 0) {
                                        this.pullDistance = 0;
                                        this.handSprite.setAnimation(0);
                                        this.handState = 0;
                                        this.canGrab = true;
                                        if (this.grabbedStone != null) {
                                            // Clearing the stone's slot stops it from being drawn
                                            // or updated again.
                                            this.score += this.grabbedStone.value;
                                            if (this.score > this.goal) this.score = this.goal;
                                            this.stones[this.grabbedStone.slot] = null;
                                            this.grabbedStone = null;
                                            // retractSpeed is restored only when a stone was
                                            // delivered, undoing the reduction made on grab.
                                            this.retractSpeed = 4;
                                        }
                                    }
                                    this.handPoint.reset();
                                    break;
                            }
                            break;
                    }

                    // The goal is checked before the timer, so reaching it on the last tick still
                    // wins; the break also skips that tick.
                    if (this.isGoalReached()) {
                        showResult(true);
                        break;
                    }
                    if (this.timer.tick()) {
                        showResult(false);
                    }
                }
                break;

            case 0:
                // introStep 1 lasts one update and then falls back to 0, where handleInput reads
                // keys.
                if (this.introStep == 1) {
                    this.introStep = 0;
                }
                break;

            default:
                break;
        }
    }

    // input
    public final void handleInput() {
        switch (this.screenState) {
            case 0:
                if (this.introStep == 0) {
                    if (KeyInput.isPressed(1048576)) {
                        setScreenState(1);
                    } else {
                        handleIntroInput();
                    }
                }
                break;

            case 1:
                if (this.playStep == 0) {
                    // A launch press is ignored while the hand is already out.
                    if (this.handState == 0 && KeyInput.isPressed(1048576)) {
                        this.handState = 1;
                        this.handPhase = 0;
                    }
                }
                break;

            case 2:
                if (KeyInput.isPressed(1048576) && this.resultStep == 0) {
                    endRound();
                    if (this.won) {
                        if (!this.pet.game.gameClock.boosted) this.pet.manners += 25; else this.pet.manners += 200;
                        this.pet.checkLevelUp();
                        // The bonus scales with the time left: 275 of 1100 gives 1000 * 275 / 1100
                        // = 250. It is raised to at least 50 and doubled on level 2, giving 500
                        // there.
                        int scoreAdd = 1000 * this.timer.remainingTime / this.timer.maxTime;
                        if (scoreAdd < 50) scoreAdd = 50;
                        if (this.level == 2) {
                            scoreAdd *= 2;
                            // On level 2, finishing with more than a third of the time left
                            // unlocks achievement 23 once.
                            if (this.timer.remainingTime > this.timer.maxTime / 3 && !AchievementFlags.completed[23]) {
                                Display.achievementFlags.unlock(23);
                                this.pet.game.achievementPopupPending = true;
                            }
                        }
                        this.pet.addScore(scoreAdd);
                    }
                }
                break;

            default:
                break;
        }
    }

    // start
    public final void start(int level) {
        this.setLevel(level);
        this.stoneImages = new Image[4];
        int i = 0;
        try {
            // The four stone images are shared: each Stone builds its sprite from stoneImages at
            // its own index.
            for (; i < 4; this.stoneImages[i] = Image.createImage("/res/pmStone" + i + ".png"), i++);
            this.background = Image.createImage("/res/sgBack.png");
            this.pointsImages = new Image[2];
            for (i = 0; i < 2; i++) this.pointsImages[i] = Image.createImage("/res/pmPoints" + i + ".png");
            this.handSprite = new AnimatedSprite("/res/pmHand.dat", "/res/pmHand.png");
            this.handBaseImage = Image.createImage("/res/pmHandBase.png");
        } catch (IOException ignored) {}

        // The hand's size sets the centered draw offset and the hit box that Stone tests against.
        this.handWidth = Display.spriteWidth(this.handSprite);
        this.handHeight = Display.spriteHeight(this.handSprite);
        this.canGrab = true;
        // Stones are created after setLevel so that goal is already known.
        this.createStones();

        this.setScreenState(0);
    }

    private void createStones() {
        int total = 0;
        Vector vector = new Vector();
        // Stones are added until their total value reaches goal * 4 / 3, which is 666 for goal
        // 500, so the field holds more value than the goal. Each stone's slot equals its array
        // index, and that is how a delivered stone is removed.
        while (total < this.goal * 4 / 3) {
            Stone stone = new Stone(this, vector.size());
            stone.spawn();
            total += stone.value;
            vector.addElement(stone);
        }
        this.stones = new Stone[vector.size()];
        for (int i = 0; i < this.stones.length; i++) {
            this.stones[i] = (Stone) vector.elementAt(i);
        }
    }

    private void updateStones() {
        for (int i = 0; i < this.stones.length; i++) {
            if (this.stones[i] != null) this.stones[i].update();
        }
    }

    private void paintStones(Graphics g) {
        for (int i = 0; i < this.stones.length; i++) {
            if (this.stones[i] != null) this.stones[i].paint(g);
        }
    }

    private boolean isGoalReached() {
        return this.score >= this.goal;
    }

    /**
     * Releases the images and sprites of this screen.
     */
    public final void release() {
        if (this.stoneImages != null) {
            // The stone image array is kept with its entries cleared, while pointsImages is
            // dropped entirely.
            for (int i = 0; i < 4; this.stoneImages[i] = null, i++);
        }
        this.handSprite = null;
        this.background = null;
        this.handBaseImage = null;
        if (this.pointsImages != null) {
            for (int i = 0; i < this.pointsImages.length; this.pointsImages[i] = null, i++);
        }
        this.pointsImages = null;
        Display.collectGarbage();
    }

    private void setLevel(int level) {
        this.level = level;
        // Only levels 1 and 2 set goal and timeLimit; any other value leaves both as they were.
        switch (this.level) {
            case 1:
                this.goal = 500;
                this.timeLimit = 1100;
                break;

            case 2:
                this.goal = 700;
                this.timeLimit = 1300;
                break;

            default:
                break;
        }
    }

    private void paintBar(Graphics g, int x, int y, int maxLen) {
        Display.resetClip(g);

        int inset = 4;
        x = Display.add(x, 0);
        y = Display.add(y, 0);

        int h = this.timer.timerImages[0].getHeight();
        // The tile count is rounded up. With maxLen 261, an end width of 10 and a tile width of 20
        // it is 241 / 20 = 12 with 1 left over, so 13 tiles, and the right end overlaps the last
        // one.
        int middleTiles = (maxLen - this.timer.timerImages[0].getWidth() * 2) / this.timer.timerImages[1].getWidth();
        if ((maxLen - this.timer.timerImages[0].getWidth() * 2) % this.timer.timerImages[1].getWidth() != 0) middleTiles++;

        // the left end is the end image drawn mirrored
        Display.directGraphics.drawImage(this.timer.timerImages[0], x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
        for (int i = 0; i < middleTiles; i++) {
            g.drawImage(this.timer.timerImages[1], x + this.timer.timerImages[0].getWidth() + i * this.timer.timerImages[1].getWidth(), y, 0);
        }
        g.drawImage(this.timer.timerImages[0], x + maxLen - this.timer.timerImages[0].getWidth(), y, 0);

        // The fill area is inset 4 pixels on each side, hence maxLen - 8.
        int midLen = maxLen - 8;
        middleTiles = (midLen - this.timer.timerImages[2].getWidth() * 2) / this.timer.timerImages[3].getWidth();
        if ((midLen - this.timer.timerImages[2].getWidth() * 2) % this.timer.timerImages[3].getWidth() != 0) middleTiles++;

        // the fill is clipped to the share of the goal already reached
        g.setClip(x + inset, y, midLen * this.score / this.goal, h);
        Display.directGraphics.drawImage(this.pointsImages[0], x + inset, y + 8 / 2, 0, DirectGraphics.FLIP_HORIZONTAL);
        for (int i = 0; i < middleTiles; i++) {
            g.drawImage(this.pointsImages[1], x + inset + this.pointsImages[0].getWidth() + i * this.pointsImages[1].getWidth(), y + 8 / 2, 0);
        }
        g.drawImage(this.pointsImages[0], x + inset + midLen - this.pointsImages[0].getWidth(), y + 8 / 2, 0);
    }
}
