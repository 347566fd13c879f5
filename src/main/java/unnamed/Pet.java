/*
 * Models a pet with four care stats, three skill point totals, a growth level, a screen position
 * and an animation state, and draws it with layered sprites. Each update call checks needs,
 * recomputes illness risk and advances a small state machine: state 0 runs a chosen action and
 * state 1 idles with random walks and animations. paint draws the current frame and sets animDone
 * once the animation has finished loopTarget cycles, and update reacts to that flag on a later
 * call. Player choices enter through handleChoice, which starts action animations and adjusts
 * stats through the clamped change methods. Sprites must be loaded with loadSpritesSafely before
 * anything is drawn and are dropped by releaseSprites, while save and load keep the stats in a
 * record store named Pet.
 */
package unnamed;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Pet {
    public Display game;

    /**
     * Care stats, kept between 0 and 100 by the change methods. checkNeeds treats any of them
     * reaching 0 as the pet leaving, and reads values below 50 as needs.
     */
    public int hunger, tiredness, clean, mood;
    /**
     * Skill points, raised only by handleChoice menu 3 in steps of 5 and never capped.
     * updateLevels and checkLevelUp compare them against 100, 300 and 600.
     */
    public int strength, manners, intelligence;

    /**
     * petX is the drawing x passed to every sprite. updateWalk keeps it inside a 35-pixel margin
     * on each side of a 352-wide area.
     */
    public int petX, petY;
    /**
     * 0 means walking left (petX decreases) and 1 means walking right. The value also serves as an
     * animation index and as an offset added to animation numbers.
     */
    public byte dir;
    public byte curAnim;
    public AnimatedSprite petSprite;

    public AnimatedSprite faceIconSprite;
    public AnimatedSprite dailyItemSprite;
    public AnimatedSprite[] congratulationSprites;
    public int[] offsetX, offsetY;
    public AnimatedSprite strengthSprite, intelligenceSprite, mannersSprite;
    public Image overlayImage;

    /**
     * Selects the dispatch in paint and update: 0 uses action and 1 uses subState.
     */
    public byte state;
    /**
     * Idle sub-modes: 0 walks, 1 plays one animation in place, and 2 walks while looping an
     * animation.
     */
    public byte subState;
    /**
     * Actions under state 0: 1 one-shot animation, 2 walk toward an effect, 3 walk showing the
     * need icon, 4 celebration with level-up timer, 5 sleep, 6 refusal with icon, 7 ill.
     */
    public byte action;
    public int moveSpeed;
    /**
     * loopCount counts finished animation cycles in paint. Once it reaches loopTarget it resets to
     * 0 and animDone is set.
     */
    public int loopCount;
    public int loopTarget = 1;

    /**
     * walkTicks counts only idle walking in state 1, needWalkTicks counts action 3, and levelTicks
     * counts action 4. Each resets when it reaches its limit.
     */
    public int walkTicks;
    public int levelTicks;
    public int needWalkTicks;

    /**
     * 0 means no need. Otherwise 1 is hunger, 2 tiredness, 3 mood and 4 clean, as set in
     * checkNeeds.
     */
    public byte currentNeed;
    public int needWaitTicks;
    /**
     * Set by wakeUp at night so that the idle pet waits up to 200 update calls before goToBed runs
     * again.
     */
    public boolean sleepPending;
    public int sleepWaitTicks;

    public Random random = new Random();

    public int days;
    public int favoriteFood;
    public int achievements;
    /**
     * Recomputed on every update call by updateIllnessRisk, so this initial 2 and the saved value
     * are replaced at the next update.
     */
    public int illnessRisk = 2;
    public boolean ill;
    public boolean left;
    public int wins;
    public int happyDays;
    public int takePictureTimes;
    public boolean isHadBeenIll;
    /**
     * Set only by checkLevelUp inside Pet. While it is true, every update call ends with
     * game.addCakeEffect.
     */
    public boolean levelUpPending;

    public int level;
    public int score;
    public String name;
    public int sex;
    /**
     * Skill tiers 0 to 3 derived from the point totals by updateLevels. A nonzero tier enables the
     * matching overlay sprite and skill animation.
     */
    public byte strengthLevel;
    public byte intelligenceLevel;
    public byte mannersLevel;

    /**
     * Set when goToBed has to take the pet inside first.
     */
    public boolean waitingForNextDay;

    public boolean happy;
    // set when the pet reaches its last level
    public boolean evolved;
    /**
     * Raised by paint after loopTarget finished cycles and cleared whenever a pet animation is
     * set. update reads it to end actions 1 and 6 and subStates 1 and 2.
     */
    public boolean animDone;


    /**
     * Sprites are not loaded yet, so init sees a width of 0 and petX starts at (352 - 0) / 2 =
     * 176.
     */
    public Pet(Display game) {
        this.game = game;
        init();
    }

    public final void init() {
        curAnim = 0;
        // Centres the sprite in the 352-wide area using the current frame's width, which is 0 when
        // no sprite is loaded.
        petX = (352 - getSpriteWidth()) / 2;
        petY = 312;
        state = 1;
        subState = 0;
        // nextInt() % 2 yields -1, 0 or 1, and abs folds these to a start direction of 0 or 1.
        dir = (byte) Math.abs(random.nextInt() % 2);
        moveSpeed = 2;
        loopCount = 0;
    }

    /**
     * Builds resource paths by concatenating level and sex. For example, level 1 with sex 0 loads
     * "/res/pet10.dat" and "/res/pet10.png". The face icon is created once and survives reloads
     * unless releaseSprites drops it.
     */
    private void loadSprites(int progressStage) {
        petSprite = new AnimatedSprite("/res/pet" + level + sex + ".dat",
                               "/res/pet" + level + sex + ".png");
        petSprite.setAnimation(curAnim);

        if (faceIconSprite == null) {
            faceIconSprite = new AnimatedSprite("/res/faceIcon.dat", "/res/faceIcon.png");
        }
        // This second call overrides the curAnim set above, so a fresh pet sprite starts on its
        // direction animation (0 or 1).
        petSprite.setAnimation(dir);

        // Three congratulation sprites, drawn together by action 4 at the offsets filled in
        // handleChoice menu 4.
        congratulationSprites = new AnimatedSprite[3];
        for (int i = 0; i < congratulationSprites.length; i++) {
            congratulationSprites[i] = new AnimatedSprite(
                "/res/congratulations" + i + ".dat",
                "/res/congratulations" + i + ".png");
        }

        // Levels 0 and 1 share image dailyItem0.png and levels 2 and 3 share dailyItem1.png. The
        // data file adds level and sex, so level 2 with sex 1 gives "/res/dailyItem121.dat".
        if (level < 2) {
            dailyItemSprite = new AnimatedSprite("/res/dailyItem0" + level + sex + ".dat",
                                         "/res/dailyItem0.png");
        } else {
            dailyItemSprite = new AnimatedSprite("/res/dailyItem1" + level + sex + ".dat",
                                         "/res/dailyItem1.png");
        }

        // Level 0 loads no skill overlays, so the overlay fields keep whatever was assigned
        // before. overlayImage is created only at level 1.
        if (level < 1) return;

        if (level == 1) {
            try {
                overlayImage = Image.createImage("/res/ai00.png");
            } catch (IOException ignored) { }
        }

        // Tier 0 loads nothing. At level 2, strengthLevel 2 and sex 0 give "/res/si1100.dat" with
        // "/res/si11.png", and at level 3 the data file becomes "/res/si1110.dat".
        if (strengthLevel != 0) {
            if (level == 1) {
                // Level-1 overlays share overlayImage, which stays null if the image failed to load.
                strengthSprite = new AnimatedSprite("/res/si00.dat", overlayImage);
            } else if (level == 2) {
                strengthSprite = new AnimatedSprite("/res/si" + (strengthLevel - 1) + "1" + (level - 2) + sex + ".dat",
                                            "/res/si" + (strengthLevel - 1) + "1.png");
            } else {
                strengthSprite = new AnimatedSprite("/res/si" + (strengthLevel - 1) + "11" + sex + ".dat",
                                            "/res/si" + (strengthLevel - 1) + "1.png");
            }
        }
        if (intelligenceLevel != 0) {
            if (level == 1) {
                intelligenceSprite = new AnimatedSprite("/res/ii00.dat", overlayImage);
            } else if (level == 2) {
                intelligenceSprite = new AnimatedSprite("/res/ii" + (intelligenceLevel - 1) + "1" + (level - 2) + sex + ".dat",
                                                "/res/ii" + (intelligenceLevel - 1) + "1.png");
            } else {
                intelligenceSprite = new AnimatedSprite("/res/ii" + (intelligenceLevel - 1) + "11" + sex + ".dat",
                                                "/res/ii" + (intelligenceLevel - 1) + "1.png");
            }
        }
        // This branch tests the progressStage argument where the strength and intelligence
        // branches test level. Stage 1 reuses overlayImage, and stage 2 builds the path with level
        // - 2.
        if (mannersLevel != 0) {
            if (progressStage == 1) {
                mannersSprite = new AnimatedSprite("/res/mi00.dat", overlayImage);
            } else if (progressStage == 2) {
                mannersSprite = new AnimatedSprite("/res/mi" + (mannersLevel - 1) + "1" + (level - 2) + sex + ".dat",
                                           "/res/mi" + (mannersLevel - 1) + "1.png");
            } else {
                mannersSprite = new AnimatedSprite("/res/mi" + (mannersLevel - 1) + "11" + sex + ".dat",
                                           "/res/mi" + (mannersLevel - 1) + "1.png");
            }
        }
    }

    /**
     * Any failure part-way leaves the sprites that were already assigned, and the rest stay null
     * or unchanged. Painting tolerates a missing petSprite, but checkNeeds and refuseChoice
     * dereference faceIconSprite.
     */
    public final void loadSpritesSafely(int progressStage) {
        try {
            loadSprites(progressStage);
        } catch (Exception e) {
        }
    }

    /**
     * After this call, paint draws nothing and getSpriteWidth returns 0 until loadSpritesSafely
     * runs again. Display.collectGarbage is called at the end, after every reference is dropped.
     */
    public final void releaseSprites() {
        overlayImage = null;
        if (petSprite != null) {
            petSprite.data.image = null;
            petSprite = null;
        }
        // The face icon is kept while game.screenState is 5 and released on every other screen.
        if (game.screenState != 5 && faceIconSprite != null) {
            faceIconSprite.data.image = null;
            faceIconSprite = null;
        }
        if (congratulationSprites != null) {
            for (int i = 0; i < congratulationSprites.length; i++) {
                if (congratulationSprites[i] != null) {
                    congratulationSprites[i].data.image = null;
                    congratulationSprites[i] = null;
                }
            }
            congratulationSprites = null;
        }
        if (strengthSprite != null) {
            strengthSprite.data.image = null;
            strengthSprite = null;
        }
        if (intelligenceSprite != null) {
            intelligenceSprite.data.image = null;
            intelligenceSprite = null;
        }
        if (mannersSprite != null) {
            mannersSprite.data.image = null;
            mannersSprite = null;
        }
        if (dailyItemSprite != null) {
            dailyItemSprite.data.image = null;
            dailyItemSprite = null;
        }
        Display.collectGarbage();
    }


    /**
     * Draw order is pet, then skill overlays, then the daily item, so later layers cover earlier
     * ones. Face icons and congratulation sprites are placed relative to the pet's position.
     */
    public final void paint(Graphics g) {
        // With no pet sprite nothing is drawn and loopCount never advances, so one-shot actions
        // cannot finish until sprites are reloaded.
        if (petSprite == null) return;
        boolean animFinished;

        switch (state) {
            case 0:
                switch (action) {
                    // Action 0 draws nothing at all.
                    case 0:
                        break;
                    case 1:
                        animFinished = petSprite.draw(g,
                                        Display.add(petX, 0),
                                        Display.add(petY, 0));
                        paintSkillOverlays(g);
                        paintDailyItem(g);
                        // With loopTarget 2, the first finished cycle raises loopCount to 1 and
                        // the second raises it to 2, which resets it and sets animDone.
                        if (animFinished) {
                            if (loopCount < loopTarget) loopCount++;
                            if (loopCount >= loopTarget) {
                                loopCount = 0;
                                animDone = true;
                            }
                        }
                        break;
                    case 2:
                    case 5:
                    case 7:
                        petSprite.draw(g, Display.add(petX, 0), Display.add(petY, 0));
                        paintSkillOverlays(g);
                        paintDailyItem(g);
                        break;
                    case 3:
                        petSprite.draw(g, Display.add(petX, 0), Display.add(petY, 0));
                        paintSkillOverlays(g);
                        paintDailyItem(g);
                        if (faceIconSprite != null) {
                            int fx = 0;
                            // The icon aligns with the pet's left edge when facing left and with
                            // its right edge when facing right. For example, petX 100, width 60
                            // and icon width 20 give x = 140.
                            if (dir == 0) fx = petX;
                            else if (dir == 1) fx = petX + getSpriteWidth() - getFaceIconWidth();
                            faceIconSprite.draw(g, Display.add(fx, 0),
                                                 Display.add(petY - getSpriteHeight() - getFaceIconHeight(), 0));
                        }
                        break;
                    case 4:
                        // Celebration sprites are drawn 90 pixels above petY, each shifted by its
                        // random offsets: x within the sprite width and y within 45.
                        int ey = petY - 90;
                        petSprite.draw(g, Display.add(petX, 0), Display.add(petY, 0));
                        // Requires congratulationSprites and offsetX and offsetY to be filled.
                        // handleChoice menu 4 sets the offsets in the same call that enters action
                        // 4.
                        for (int i = 0; i < congratulationSprites.length; i++) {
                            congratulationSprites[i].draw(g,
                                Display.add(petX + offsetX[i], 0),
                                Display.add(ey + offsetY[i], 0));
                        }
                        paintSkillOverlays(g);
                        paintDailyItem(g);
                        break;
                    // Refusal plays like a one-shot action but also shows the face icon frame that
                    // refuseChoice selected. checkNeeds does not change that frame while state is
                    // 0.
                    case 6:
                        boolean done = petSprite.draw(g,
                                        Display.add(petX, 0),
                                        Display.add(petY, 0));
                        paintSkillOverlays(g);
                        paintDailyItem(g);
                        if (done) {
                            if (loopCount < loopTarget) loopCount++;
                            if (loopCount >= loopTarget) {
                                loopCount = 0;
                                animDone = true;
                            }
                        }
                        if (faceIconSprite != null) {
                            int fx = 0;
                            if (dir == 0) fx = petX;
                            else if (dir == 1) fx = petX + getSpriteWidth() - getFaceIconWidth();
                            faceIconSprite.draw(g, Display.add(fx, 0),
                                                 Display.add(petY - getSpriteHeight() - getFaceIconHeight(), 0));
                        }
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    // Plain idle walking only draws here. updateWalk's walkTicks, not animation
                    // cycles, ends this sub-mode.
                    case 0:
                        petSprite.draw(g, Display.add(petX, 0), Display.add(petY, 0));
                        paintSkillOverlays(g);
                        paintDailyItem(g);
                        break;
                    case 1:
                        animFinished = petSprite.draw(g,
                                        Display.add(petX, 0),
                                        Display.add(petY, 0));
                        paintSkillOverlays(g);
                        paintDailyItem(g);
                        if (animFinished) {
                            if (loopCount < loopTarget) loopCount++;
                            if (loopCount >= loopTarget) {
                                loopCount = 0;
                                animDone = true;
                            }
                        }
                        break;
                    case 2:
                        boolean cycleDone = petSprite.draw(g,
                                               Display.add(petX, 0),
                                               Display.add(petY, 0));
                        paintSkillOverlays(g);
                        paintDailyItem(g);
                        if (cycleDone) {
                            if (loopCount < loopTarget) loopCount++;
                            if (loopCount >= loopTarget) {
                                loopCount = 0;
                                animDone = true;
                            }
                        }
                        break;
                }
                break;
        }
    }


    /**
     * curAnim, loopCount and animDone change only when a pet sprite exists. The overlays always
     * receive anim, and the daily item receives curAnim, which stays at its old value when there
     * is no pet sprite.
     */
    public final void setAnimation(byte anim) {
        if (petSprite != null) {
            curAnim = anim;
            petSprite.setAnimation(curAnim);
            loopCount = 0;
            animDone = false;
        }
        setSkillOverlayAnimation(anim);
        if (dailyItemSprite != null) {
            dailyItemSprite.setAnimation(curAnim);
        }
    }


    /**
     * Needs and illness risk are refreshed before the state machine runs, so an action chosen in
     * this call already sees the current currentNeed.
     */
    public final void update() {
        checkNeeds();
        updateIllnessRisk();

        switch (state) {
            case 0:
                switch (action) {
                    case 1:
                    case 6:
                        // startRandomAction sends the pet to idle, or to sickness if it is ill.
                        if (animDone) {
                            startRandomAction();
                            // Finishing a one-shot animation advances the game only while tutorialStep is
                            // 8 or less, which is the same range in which the change* methods
                            // ignore stat changes.
                            if (game.gameClock.tutorialStep <= 8) {
                                game.initInfoBox();
                            }
                        }
                        break;
                    case 5:
                        // A sleeping pet wakes as soon as it is daytime.
                        if (game.gameClock.daytime) {
                            wakeUp();
                        }
                        break;
                    case 2:
                        updateWalk();
                        break;
                    case 3:
                        updateWalk();
                        // needWalkTicks counts 0 to 80, so the need walk lasts 81 update calls
                        // before the pet returns to a random action.
                        if (needWalkTicks >= 80) {
                            needWalkTicks = 0;
                            startRandomAction();
                        } else {
                            needWalkTicks++;
                        }
                        break;
                    case 4:
                        // After 120 update calls the level rises by one, the skill tiers are
                        // recomputed and the game switches to loading screen 5. At level 3 the
                        // counter only resets and the pet stays in action 4.
                        if (levelTicks >= 120) {
                            levelTicks = 0;
                            if (level < 3) {
                                level++;
                                updateLevels();
                                evolved = level == 3;
                                game.startLoading((byte) 5);
                            }
                        } else {
                            levelTicks++;
                        }
                        break;
                }
                break;
            case 1:
                switch (subState) {
                    case 0:
                        updateWalk();
                        break;
                    case 1:
                        // subState 1 stands still until its animation has finished its cycles
                        // (loopTarget 1), then picks again within state 1.
                        if (animDone) chooseRandomAction();
                        break;
                    case 2:
                        updateWalk();
                        if (animDone) chooseRandomAction();
                        break;
                }
                // At night, the pet either waits up to 200 ticks (only after
                // wakeUp set sleepPending) or calls goToBed at once.
                if (!game.gameClock.daytime) {
                    if (sleepPending && sleepWaitTicks < 200) {
                        sleepWaitTicks++;
                    } else {
                        goToBed();
                    }
                }
                // A pending need stops the idle loop after 80 ticks and switches to action 3,
                // which walks while showing the face icon. needWalkTicks is reset so that action 3
                // gets its full 80 ticks.
                if (currentNeed != 0) {
                    if (needWaitTicks >= 80) {
                        needWaitTicks = 0;
                        needWalkTicks = 0;
                        state = 0;
                        action = 3;
                        setAnimation(dir);
                    } else {
                        needWaitTicks++;
                    }
                }
                break;
        }

        // Repeats on every update call while levelUpPending stays set, whatever the state.
        if (levelUpPending) game.addCakeEffect();
    }

    // Walks left and right, turning around at the play area's edges.
    private void updateWalk() {
        switch (dir) {
            case 0:
                // Moving left clamps at x = 35 and turns the pet right.
                petX -= moveSpeed;
                if (petX < 35) {
                    petX = 35;
                    dir = 1;
                    setAnimation(dir);
                }
                break;
            case 1:
                // boundsLeft is the left offset of the current frame. 317 equals 352 - 35, which
                // matches the left margin. For example, width 60, boundsLeft 5 and petX 255 give
                // 320 > 317, so petX = 352 - 60 - 35 - 5 = 252 and the right edge sits at exactly
                // 317.
                int boundsLeft = petSprite.getFrameRect(petSprite.currentFrame)[0];
                petX += moveSpeed;
                if (petX + boundsLeft + getSpriteWidth() > 317) {
                    petX = 352 - getSpriteWidth() - 35 - boundsLeft;
                    dir = 0;
                    setAnimation(dir);
                }
                break;
        }

        // Actions 2 and 3 also call updateWalk but run in state 0, so walkTicks does not advance
        // for them and their own logic decides when to stop.
        if (state == 1) {
            if (walkTicks >= 80) {
                walkTicks = 0;
                chooseRandomAction();
            } else {
                walkTicks++;
            }
        }
    }


    /**
     * The frame rectangle is read as left, top, right, bottom. A null sprite gives 0, which init
     * and releaseSprites rely on.
     */
    public final int getSpriteWidth() {
        if (petSprite == null) return 0;
        int[] b = petSprite.getFrameRect(petSprite.currentFrame);
        return b[2] - b[0];
    }

    public final int getSpriteHeight() {
        if (petSprite == null) return 0;
        int[] b = petSprite.getFrameRect(petSprite.currentFrame);
        return b[3] - b[1];
    }

    private int getFaceIconHeight() {
        if (faceIconSprite == null) return 0;
        int[] b = faceIconSprite.getFrameRect(faceIconSprite.currentFrame);
        return b[3] - b[1];
    }

    private int getFaceIconWidth() {
        if (faceIconSprite == null) return 0;
        int[] b = faceIconSprite.getFrameRect(faceIconSprite.currentFrame);
        return b[2] - b[0];
    }


    /**
     * An ill pet cannot go back to idling. It goes into action 7 until handleChoice menu 0 choice
     * 1 clears ill.
     */
    public final void startRandomAction() {
        if (!ill) {
            state = 1;
            chooseRandomAction();
        } else {
            getSick();
        }
    }

    private void chooseRandomAction() {
        // Picks one of three idle modes: a walk in a random direction, a single in-place
        // animation, or a walk with a looping animation.
        switch (Math.abs(random.nextInt()) % 3) {
            case 0:
                subState = 0;
                dir = (byte) (Math.abs(random.nextInt()) % 2);
                setAnimation(dir);
                break;
            case 1:
                subState = 1;
                byte anim;
                // A zero roll always plays the plain animation. Otherwise a second roll of 0, 1 or
                // 2 picks strength (6), intelligence (8) or manners (7), and falls back to 4 if
                // that skill's tier is 0.
                byte skillRoll = (byte) Display.randomRange(2, 0);

                if (skillRoll != 0) {
                    // Show a skill animation if that skill has been learned, else the plain one.
                    anim = (byte) Display.randomRange(3, 0);
                    switch (anim) {
                        case 0:
                            anim = strengthLevel != 0 ? (byte) 6 : (byte) (4);
                            break;
                        case 1:
                            anim = intelligenceLevel != 0 ? (byte) 8 : (byte) (4);
                            break;
                        case 2:
                            anim = mannersLevel != 0 ? (byte) 7 : (byte) (4);
                            break;
                        default:
                            break;
                    }
                } else {
                    anim = 4;
                }
                // The plain animation is direction-dependent (4 or 5). The skill animations 6 to 8
                // ignore dir.
                if (anim == 4) {
                    anim = (byte) (anim + dir);
                }

                setAnimation(anim);
                loopTarget = 1;
                break;
            case 2:
                subState = 2;
                // actionPool holds only 2, so this mode always plays animation 2 + dir (2 or 3)
                // and needs four finished cycles while the pet also walks.
                byte pick = actionPool[Math.abs(random.nextInt()) % actionPool.length];
                setAnimation((byte) (pick + dir));
                loopTarget = 4;
                break;
        }
    }


    /**
     * menu picks the category and choice picks the item. Most items enter action 1 with a one-shot
     * animation, played twice below level 2 and once from level 2 on. Stat changes apply
     * immediately, before the animation plays.
     */
    public final void handleChoice(byte choice, int menu) {
        switch (menu) {
            case 0:
                switch (choice) {
                    case 0:
                        // Washing at full cleanliness, feeding at full hunger, or playing at full
                        // mood triggers refuseChoice instead, and no stats change.
                        if (clean < 100) {
                            state = 0;
                            action = 1;
                            setAnimation((byte) 15);
                            // Cleanliness gains 30 and tiredness 8, both clamped to 100. For
                            // example, clean 80 becomes 100.
                            loopTarget = (level < 2) ? 2 : 1;
                            changeClean(30);
                            changeTiredness(8);
                        } else {
                            refuseChoice();
                        }
                        break;
                    // Clears ill and plays animation 14 with no stat check or stat change, which
                    // lets startRandomAction return the pet to idling.
                    case 1:
                        state = 0;
                        action = 1;
                        setAnimation((byte) 14);
                        loopTarget = 1;
                        ill = false;
                        break;
                }
                break;
            case 1:
                // The thresholds equal the costs subtracted below, so an activity never drives a
                // stat to zero. Stats below them trigger refuseChoice instead.
                if (hunger <= 8 || clean <= 8 || tiredness <= 12 || mood <= 4) {
                    refuseChoice();
                    break;
                }
                // The last entry in game.miniGameImages opens no screen, but the stat costs below still
                // apply.
                if (choice < game.miniGameImages.length - 1) {
                    game.selectedMiniGame = choice;
                    game.startLoading((byte) 3);
                }
                // These stat changes are ignored while game.gameClock.tutorialStep is 8 or less.
                changeHunger(-8);
                changeClean(-8);
                changeTiredness(-12);
                changeMood(-4);
                break;
            case 2:
                // Food choices 0 to 2 play animations 9 to 11. A choice outside that range leaves
                // the current action alone but still adds 20 hunger and 10 tiredness.
                if (hunger >= 100) {
                    refuseChoice();
                    break;
                }
                switch (choice) {
                    case 0:
                        state = 0;
                        action = 1;
                        setAnimation((byte) 9);
                        if (level < 2)
                            loopTarget = 2;
                        else
                            loopTarget = 1;
                        break;
                    case 1:
                        state = 0;
                        action = 1;
                        setAnimation((byte) 10);
                        if (level < 2)
                            loopTarget = 2;
                        else
                            loopTarget = 1;
                        break;
                    case 2:
                        state = 0;
                        action = 1;
                        setAnimation((byte) 11);
                        if (level < 2)
                            loopTarget = 2;
                        else
                            loopTarget = 1;
                        break;

                }
                changeHunger(20);
                changeTiredness(10);
                break;
            case 3:
                // Each item adds 5 skill points directly, bypassing the tutorial guard and any
                // cap, and then checks for a level-up. Mood rises by 15 while the other stats drop
                // by 4.
                if (mood >= 100) {
                    refuseChoice();
                    break;
                }

                switch (choice) {
                    case 0:
                        state = 0;
                        action = 1;
                        setAnimation((byte) 18);
                        if (level < 2) {
                            loopTarget = 2;
                        } else {
                            loopTarget = 1;
                        }
                        intelligence += 5;
                        checkLevelUp();
                        break;
                    case 1:
                        state = 0;
                        action = 1;
                        setAnimation((byte) 16);
                        if (level < 2) {
                            loopTarget = 2;
                        } else {
                            loopTarget = 1;
                        }
                        strength += 5;
                        checkLevelUp();
                        break;
                    case 2:
                        state = 0;
                        action = 1;
                        setAnimation((byte) 17);
                        if (level < 2) {
                            loopTarget = 2;
                        } else {
                            loopTarget = 1;
                        }
                        manners += 5;
                        checkLevelUp();
                        break;
                }
                changeHunger(-4);
                changeClean(-4);
                changeTiredness(-4);
                changeMood(15);
                break;
            case 4:
                // Celebration enters action 4, where update counts levelTicks toward the next
                // level, and picks a random position for each congratulation sprite.
                state = 0;
                action = 4;
                loopTarget = 1;
                setAnimation((byte) 11);
                offsetX = new int[3];
                offsetY = new int[3];
                for (int i = 0; i < offsetX.length; i++) {
                    offsetX[i] = Math.abs(Display.random.nextInt() % getSpriteWidth());
                    offsetY[i] = Math.abs(Display.random.nextInt() % 45);
                }
                break;
        }
    }

    /**
     * Turns the pet toward the x of game.effects[0], or keeps its direction if that slot is empty.
     * update then keeps action 2 walking with no time limit of its own.
     */
    public final void startMoveToTarget() {
        state = 0;
        action = 2;
        Effect target = null;
        // The loop runs once and only checks game.effects[0]. With no target, dir stays as it was.
        for (int i = 0; i < 1; i++) {
            if ((target = game.effects[0]) != null) break;
        }
        if (target != null) {
            if (petX < target.x) dir = 1;
            else dir = 0;
        }
        setAnimation(dir);
    }


    /**
     * Resets the stats to a fresh pet with all four care stats at 50, takes name and sex from the
     * game, and rolls favoriteFood once. That value later selects the hunger face icon frame.
     */
    public final void initNew() {
        level = 0;
        hunger = 50;
        tiredness = 50;
        clean = 50;
        mood = 50;
        strength = 0;
        manners = 0;
        intelligence = 0;
        favoriteFood = Display.randomRange(3, 0);
        illnessRisk = 2;
        ill = false;
        strengthLevel = 0;
        intelligenceLevel = 0;
        mannersLevel = 0;
        name = game.savedName;
        sex = game.selectedSide;
        score = 0;
        left = false;
        days = 0;
        achievements = 0;
        isHadBeenIll = false;
        takePictureTimes = 0;
        wins = 0;
        happyDays = 0;
    }

    /**
     * Every value is written as a decimal string under its field name, with booleans stored as 1
     * or 0. An exception stops the remaining writes and is only printed, and the store is closed
     * in all cases.
     */
    public final void save() {
        RecordStoreCache store = new RecordStoreCache();
        try {
            store.open("Pet");
            store.put("level", new StringBuffer().append("").append(level).toString());
            store.put("hunger", new StringBuffer().append("").append(hunger).toString());
            store.put("tiredness", new StringBuffer().append("").append(tiredness).toString());
            store.put("mood", new StringBuffer().append("").append(mood).toString());
            store.put("clean", new StringBuffer().append("").append(clean).toString());
            store.put("strength", new StringBuffer().append("").append(strength).toString());
            store.put("manners", new StringBuffer().append("").append(manners).toString());
            store.put("intelligence", new StringBuffer().append("").append(intelligence).toString());
            store.put("favoriteFood", new StringBuffer().append("").append(favoriteFood).toString());
            store.put("illnessRisk", new StringBuffer().append("").append(illnessRisk).toString());
            store.put("ill", new StringBuffer().append("").append(ill ? 1 : 0).toString());
            store.put("name", name);
            store.put("score", new StringBuffer().append("").append(score).toString());
            store.put("days", new StringBuffer().append("").append(days).toString());
            store.put("left", new StringBuffer().append("").append(left ? 1 : 0).toString());
            store.put("sex", new StringBuffer().append("").append(sex).toString());
            store.put("takePictureTimes", new StringBuffer().append("").append(takePictureTimes).toString());
            store.put("isHadBeenIll", new StringBuffer().append("").append(isHadBeenIll ? 1 : 0).toString());
            store.put("happyDays", new StringBuffer().append("").append(happyDays).toString());
            store.put("achievements", new StringBuffer().append("").append(achievements).toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            store.close();
        }
    }

    /**
     * The fallback values match those in initNew. The store is closed only when every read
     * succeeds, and skill tiers are not stored, so updateLevels rebuilds them from the loaded
     * points.
     */
    public final void load() {
        RecordStoreCache store = new RecordStoreCache();
        try {
            store.open("Pet");
            level = RecordStoreCache.getInt("level", 0);
            hunger = RecordStoreCache.getInt("hunger", 50);
            tiredness = RecordStoreCache.getInt("tiredness", 50);
            clean = RecordStoreCache.getInt("clean", 50);
            mood = RecordStoreCache.getInt("mood", 50);
            strength = RecordStoreCache.getInt("strength", 0);
            manners = RecordStoreCache.getInt("manners", 0);
            intelligence = RecordStoreCache.getInt("intelligence", 0);
            favoriteFood = RecordStoreCache.getInt("favoriteFood", Display.randomRange(3, 0));
            illnessRisk = RecordStoreCache.getInt("illnessRisk", 2);
            ill = RecordStoreCache.getInt("ill", 0) == 1;
            name = RecordStoreCache.get("name");
            sex = RecordStoreCache.getInt("sex", 0);
            score = RecordStoreCache.getInt("score", 0);
            achievements = RecordStoreCache.getInt("achievements", 0);
            days = RecordStoreCache.getInt("days", 0);
            left = RecordStoreCache.getInt("left", 0) == 1;
            isHadBeenIll = RecordStoreCache.getInt("isHadBeenIll", 0) == 1;
            takePictureTimes = RecordStoreCache.getInt("takePictureTimes", 0);
            happyDays = RecordStoreCache.getInt("happyDays", 0);
            store.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateLevels();
    }


    /**
     * Lowers every care stat by 2 through the change methods, so it has no effect during the
     * tutorial. From 50, a stat reaches 0 after 25 calls, and checkNeeds then marks the pet as
     * gone.
     */
    public final void decayAll() {
        changeHunger(-2);
        changeClean(-2);
        changeMood(-2);
        changeTiredness(-2);
    }

    /**
     * If the pet is not inside, it is taken inside and waits for the next day. Otherwise it
     * goes to sleep (action 5) and the wait counter resets.
     */
    private void goToBed() {
        if (!game.gameClock.petInside) {
            game.takePetInside();
            waitingForNextDay = true;
        } else {
            state = 0;
            action = 5;
            setAnimation((byte) 12);
            // Clearing these means the next wake-up starts without a pending wait unless wakeUp
            // sets it again.
            sleepPending = false;
            sleepWaitTicks = 0;
        }
    }

    /**
     * sleepPending lets the idle pet wait before goToBed runs again.
     */
    public final void wakeUp() {
        // If the pet wakes while it is still night, sleepPending lets it idle for up to 200 update
        // calls before goToBed runs again.
        startRandomAction();
        if (!game.gameClock.daytime) {
            sleepPending = true;
        } else {
            sleepPending = false;
        }
    }

    /**
     * update has no case for action 7, so the pet stays sick until handleChoice starts another
     * action. isHadBeenIll stays true until initNew or load resets it.
     */
    public final void getSick() {
        state = 0;
        action = 7;
        setAnimation((byte) 13);
        ill = true;
        isHadBeenIll = true;
        if (!game.gameClock.petInside) {
            game.takePetInside();
        }
    }

    /**
     * Sleep is action 5 under state 0, entered only through goToBed.
     */
    public final boolean isSleeping() {
        return state == 0 && action == 5;
    }

    private void checkNeeds() {
        // happyDays is reset on any update call where mood is below 70.
        if (mood >= 70) {
            happy = true;
        } else {
            happy = false;
            happyDays = 0;
        }

        // Any stat at zero marks the pet as gone. This check runs before the needs check, so
        // currentNeed is not refreshed on that tick.
        if (hunger <= 0 || clean <= 0 || mood <= 0 || tiredness <= 0) {
            setLeft();
            game.recordFinalScore();
            game.startLoading((byte) 2);
        } else if (state != 0) {
            // Needs are re-evaluated only while idling (state 1), so currentNeed keeps its last
            // value during actions. Example: hunger 30, clean 30, mood 60 and tiredness 40 give a
            // lowest value of 30, hunger wins the tie, currentNeed becomes 1 and the icon shows
            // frame favoriteFood.
            currentNeed = 0;
            // The lowest stat below 50 picks the face icon shown above the pet.
            int[] sortedVals = Display.sortedCopy(
                new int[]{hunger, clean, mood, tiredness}, true);

            // The result is assumed to be sorted ascending, because index 0 is read as the lowest
            // stat. If every stat is 50 or more, currentNeed keeps the 0 set above.
            if (sortedVals[0] >= 50) return;

            // On ties the order hunger, clean, mood, tiredness decides which need wins. Each
            // branch sets currentNeed and the face icon frame together, and update reads currentNeed
            // to force the pet to a stop.
            if (sortedVals[0] == hunger) {
                currentNeed = 1;
                faceIconSprite.setAnimation(favoriteFood);
            } else if (sortedVals[0] == clean) {
                currentNeed = 4;
                faceIconSprite.setAnimation(3);
            } else if (sortedVals[0] == mood) {
                currentNeed = 3;
                faceIconSprite.setAnimation(4);
            } else if (sortedVals[0] == tiredness) {
                currentNeed = 2;
                faceIconSprite.setAnimation(5);
            }
        }
    }

    // Each stat below 50 adds to the risk, counted in steps of ten.
    private void updateIllnessRisk() {
        // The stat is rounded down to a multiple of ten before the gap is halved. For example,
        // hunger 37 gives (50 - 30) / 2 = 10 and clean 45 gives (50 - 40) / 2 = 5, so the risk is
        // 17. A stat at 0 adds 25, so four stats at 0 give 102.
        illnessRisk = 2;
        if (hunger < 50) {
            illnessRisk += (50 - hunger / 10 * 10) / 2;
        }
        if (clean < 50) {
            illnessRisk += (50 - clean / 10 * 10) / 2;
        }
        if (mood < 50) {
            illnessRisk += (50 - mood / 10 * 10) / 2;
        }
        if (tiredness < 50) {
            illnessRisk += (50 - tiredness / 10 * 10) / 2;
        }
    }


    /**
     * Enters action 6 with animation 19, played twice below level 2 and once from level 2 on. The
     * icon frame 7 stays visible because checkNeeds does not touch the icon while state is 0. When
     * the cycles finish, update calls startRandomAction.
     */
    private void refuseChoice() {
        state = 0;
        action = 6;
        setAnimation((byte) 19);
        if (level >= 2) {
            loopTarget = 1;
        } else {
            loopTarget = 2;
        }
        faceIconSprite.setAnimation(7);
    }

    /**
     * All four change methods do nothing while tutorialStep is 8 or less, and otherwise clamp the result
     * to the range 0 to 100.
     */
    public final void changeHunger(int delta) {
        if (game.gameClock.tutorialStep <= 8) return;
        // Example: hunger 95 with delta 20 becomes 115 and is clamped to 100.
        hunger += delta;
        if (hunger > 100) {
            hunger = 100;
        } else if (hunger < 0) {
            hunger = 0;
        }
    }

    public final void changeClean(int delta) {
        if (game.gameClock.tutorialStep <= 8) return;
        clean += delta;
        if (clean > 100) {
            clean = 100;
        } else if (clean < 0) {
            clean = 0;
        }
    }

    public final void changeMood(int delta) {
        if (game.gameClock.tutorialStep <= 8) return;
        mood += delta;
        if (mood > 100) {
            mood = 100;
        } else if (mood < 0) {
            mood = 0;
        }
    }

    public final void changeTiredness(int delta) {
        if (game.gameClock.tutorialStep <= 8) return;
        tiredness += delta;
        if (tiredness > 100) {
            tiredness = 100;
        } else if (tiredness < 0) {
            tiredness = 0;
        }
    }

    /**
     * Only marks the flag. checkNeeds follows it with the final score and loading screen 2.
     */
    private void setLeft() {
        left = true;
    }

    /**
     * The thresholds grow with level, and any single skill at the top tier or a mix of tiers earns
     * a level-up. Level 3 or above never sets levelUpPending here.
     */
    public final void checkLevelUp() {
        switch (level) {
            case 0:
                // Example at level 1: strength 120 with manners 110 passes the pair rule even
                // though no single skill reaches 300.
                if (strength >= 100 || intelligence >= 100 || manners >= 100) {
                    levelUpPending = true;
                }
                break;
            case 1:
                if (strength >= 300 || intelligence >= 300 || manners >= 300) {
                    levelUpPending = true;
                } else if ((strength >= 100 && intelligence >= 100)
                        || (strength >= 100 && manners >= 100)
                        || (manners >= 100 && intelligence >= 100)) {
                    levelUpPending = true;
                }
                break;
            case 2:
                if (strength >= 600 || intelligence >= 600 || manners >= 600) {
                    levelUpPending = true;
                } else if ((strength >= 300 && manners >= 100)
                        || (strength >= 300 && intelligence >= 100)
                        || (strength >= 100 && manners >= 300)
                        || (manners >= 300 && intelligence >= 100)
                        || (strength >= 100 && intelligence >= 300)
                        || (manners >= 100 && intelligence >= 300)) {
                    levelUpPending = true;
                } else if (strength >= 100 && manners >= 100 && intelligence >= 100) {
                    levelUpPending = true;
                }
                break;
        }
    }

    /**
     * Points of 100 to 299 give tier 1, 300 to 599 tier 2, and 600 or more tier 3. Below 100 the
     * tier is left as it was, so it stays at the 0 set by initNew.
     */
    private void updateLevels() {
        if (strength >= 100 && strength < 300) {
            strengthLevel = 1;
        } else if (strength >= 300 && strength < 600) {
            strengthLevel = 2;
        } else if (strength >= 600) {
            strengthLevel = 3;
        }
        if (manners >= 100 && manners < 300) {
            mannersLevel = 1;
        } else if (manners >= 300 && manners < 600) {
            mannersLevel = 2;
        } else if (manners >= 600) {
            mannersLevel = 3;
        }
        if (intelligence >= 100 && intelligence < 300) {
            intelligenceLevel = 1;
        } else if (intelligence >= 300 && intelligence < 600) {
            intelligenceLevel = 2;
        } else if (intelligence >= 600) {
            intelligenceLevel = 3;
        }
    }


    private void paintSkillOverlays(Graphics g) {
        // Each overlay needs both a nonzero tier and a loaded sprite. All three are drawn at the
        // pet's position in the order intelligence, strength, manners.
        if (intelligenceLevel != 0 && intelligenceSprite != null) {
            intelligenceSprite.draw(g, Display.add(petX, 0), Display.add(petY, 0));
        }
        if (strengthLevel != 0 && strengthSprite != null) {
            strengthSprite.draw(g, Display.add(petX, 0), Display.add(petY, 0));
        }
        if (mannersLevel != 0 && mannersSprite != null) {
            mannersSprite.draw(g, Display.add(petX, 0), Display.add(petY, 0));
        }
    }

    private void paintDailyItem(Graphics g) {
        if (dailyItemSprite != null) {
            dailyItemSprite.draw(g, Display.add(petX, 0), Display.add(petY, 0));
        }
    }

    public final void addScore(int delta) {
        // Example: score 99999990 plus 20 is clamped to 99999999. Once the score sits at the cap,
        // every later delta, negative ones included, is ignored.
        if (score < 99999999) {
            score += delta;
        }
        if (score > 99999999) {
            score = 99999999;
        }
    }

    private void setSkillOverlayAnimation(byte anim) {
        // Overlays play the same animation index as the pet, so their frames stay in step with its
        // motion.
        if (strengthSprite != null) strengthSprite.setAnimation(anim);
        if (intelligenceSprite != null) intelligenceSprite.setAnimation(anim);
        if (mannersSprite != null) mannersSprite.setAnimation(anim);
    }

    /**
     * The pool of looping animation bases for idle subState 2. dir is added to the chosen entry.
     */
    public static final byte[] actionPool = {2};
}
