/*
 * Runs a side-scrolling dodge mini-game that moves through intro, play and result states, and
 * inside play through two timed banners and an active phase. In the active phase, update moves the
 * obstacle pool, lets the panda fall, ticks the distance timer and checks for a win or a loss,
 * while handleInput raises the panda as long as the key is held. Obstacle instances read and write
 * this screen's public fields (hitFlash, lives, flashPending, scrollSpeed), so a collision feeds
 * straight into the flash animation and the lives count. drawWalls both paints the two wall rows
 * and, during active play, scrolls them and spawns obstacles, so painting drives part of the game
 * state. start has to run before paint, because it loads the images and sizes the wall array.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FlyPandaScreen extends BaseScreen {

    public AnimatedSprite pandaSprite;            // 熊猫脸动画
    public AnimatedSprite flashSprite;           // 毁灭闪烁
    /**
     * Holds two tiles side by side: the left half is used for the bottom row and bottom obstacles,
     * the right half for the top ones.
     */
    public Image wallImage;
    public Image lifeImage;
    /**
     * With spawnInterval 4, the counter climbs 0 to 4 over four recycles and the fifth recycle
     * spawns, so an obstacle appears on every fifth wall recycle.
     */
    public int spawnCount;                 // 管道延迟刷新计数
    public int spawnInterval;                 // 管道刷新间隔
    public int scrollSpeed;                // 管道的移动速度
    /**
     * Play sub-state inside PLAY_RUNNING: 0 and 1 are timed banners, 2 is active play; paint,
     * update, handleInput and drawWalls all branch on it.
     */
    public byte phase;

    
    public boolean hitFlash;                 // 是否显示被撞击时候的动画
    /**
     * Advanced by update while hitFlash is set and reset at 40; drawPanda shows the panda only on
     * even values, which makes it blink.
     */
    public int flashTimer;                  // 动画计时
    /**
     * Counts frames in the banner phases and resets at each change: phase 0 runs until it reaches
     * 50, phase 1 until it reaches 30.
     */
    public int stateTimer;                  // 状态计时
    /**
     * Handed to startTimer when phase 1 ends; setDifficulty sets it to 1000 on level 1 and 1300 on
     * level 2.
     */
    public int distanceGoal;                // 游戏进度目标
    /**
     * Set by Obstacle on a hit and cleared once flashSprite.draw reports its animation done, so
     * the flash animation plays once per hit.
     */
    public boolean flashPending;

    /**
     * Top-left corner of the panda; pandaX is fixed after start and only pandaY changes during
     * play.
     */
    public int pandaX;
    public int pandaY;
    /**
     * Replaced by wallTileWidth in start, so the 32 only holds until a level is loaded.
     */
    public int columnWidth = 32;                   // 移动崖柱宽度
    public int pandaWidth;                    // 熊猫脸图宽
    public int pandaHeight;                   // 熊猫脸图高
    /**
     * The playable band runs from GAME_WINDOW_Y + wallHeight down to GAME_WINDOW_BOTTOM -
     * wallHeight; input, falling and obstacle sizing all use these bounds.
     */
    public int wallHeight;
    /**
     * Half the wall image width, since the image holds two tiles.
     */
    public int wallTileWidth;
    public int lifeWidth;
    public int lifeHeight;
    /**
     * Left edges of the wall tiles, spaced wallTileWidth - WALL_OVERLAP apart; the recycle step in
     * drawWalls keeps them in ascending order.
     */
    public int[] wallXs;                      // 前半段崖柱图
    /**
     * Flipped just before each spawn, so obstacles alternate sides; because it starts false, the
     * first obstacle comes from the top.
     */
    public boolean spawnFromTop;

    final int WALL_OVERLAP = 5; // 控制崖柱图重叠距离
    /**
     * When every slot is taken, spawnObstacle finds no free slot and the spawn is skipped.
     */
    final int MAX_OBSTACLES = 15;     // 屏幕上的最大障碍数

    /**
     * Used both as the rise per held frame and as the fall per frame.
     */
    public int verticalSpeed;                // 熊猫上升速度
    public boolean falling;                // 熊猫是否下落（未按键）
    /**
     * Decremented by Obstacle.move on each hit; at zero or below, update ends the round as a loss.
     */
    public int lives;                      // 当前熊猫生命
    public int maxLives;                   // 最大熊猫生命


    /**
     * Each Obstacle keeps its own slot index so that removeObstacle can null that slot once it has
     * scrolled away.
     */
    public Obstacle[] obstacles = new Obstacle[MAX_OBSTACLES];  // 屏幕上的障碍

    public FlyPandaScreen(Pet model) {
        super(model);
    }

    // 绘画
    public final void paint(final Graphics g) {
        // Cleared first, so any state or step without a case below shows an empty screen.
        Display.fillScreen(g, 0);
        String str;
        switch (screenState) {
            case STATE_INTRO: //    0 : 过场画面
                str = null;
                switch (introStep) {
                    case INTRO_RUNNING:
                    case INTRO_ENTERING: {
                        this.drawBackground(g); //喵星球背景
                        Display.drawOverlay(g, 0, 0); // 顶部文字

                        str = Display.strings[124]; // 游戏描述
                        drawTextBox(g, str, 59, 139, 234, 138); // 描述框样式和位置
                        break;
                    }
                }
                break;
            case STATE_PLAY: //    1 : 游戏中

                // 先画背景
                switch (playStep) {
                    case PLAY_RUNNING: //    游戏中
                        switch (phase) {
                            case 0x00: //计时自动跳转
                                Display.resetClip(g);          // 恢复默认屏幕截取状态
                                if (backgroundSprite != null) {
                                    Display.fillScreen(g, 0x1B3B4E); // 填充背景色
                                    backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0)); // 设置背景
                                }
                                drawWalls(g);            // 画障碍
                                if (background != null) {
                                    g.drawImage(background, Display.add(0, 0), Display.add(0, 0), 0); // 画草坪
                                }
                                drawPanda(g);                   // 画熊猫
                                str = Display.strings[127];
                                WrappedText wt = new WrappedText(str, GAME_WINDOW_WIDTH, UiConstants.textHeight, 10, UiConstants.font, true, Display.bodyFont); // 窗口宽,字体高...
                                wt.setStyle((byte) 3, 0x000000, 0xFFFFFF, 0); // 设置阴影
                                // Centres one text line vertically by offsetting from
                                // GAME_WINDOW_Y by half the leftover window height.
                                wt.draw(g, GAME_WINDOW_X, GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - UiConstants.textHeight) / 2); // 窗口XY..
                                break;
                            case 0x01:
                                Display.resetClip(g);          // 恢复默认屏幕截取状态
                                if (backgroundSprite != null) {
                                    Display.fillScreen(g, 0x1B3B4E); // 填充背景色
                                    backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0)); // 设置背景
                                }
                                drawWalls(g);            // 画障碍
                                if (background != null) {
                                    g.drawImage(background, Display.add(0, 0), Display.add(0, 0), 0); // 画草坪
                                }
                                drawPanda(g);                   // 画熊猫
                                str = Display.strings[128];
                                wt = new WrappedText(str, GAME_WINDOW_WIDTH, UiConstants.textHeight, 10, UiConstants.font, true, Display
                                        .bodyFont); // 窗口宽,字体高...
                                wt.setStyle((byte) 3, 0x000000, 0xFFFFFF, 0); // 设置阴影
                                wt.draw(g, GAME_WINDOW_X, GAME_WINDOW_Y + (GAME_WINDOW_HEIGHT - UiConstants.textHeight) / 2); // 窗口XY..
                                break;
                            case 0x02:
                                Display.resetClip(g);          // 恢复默认屏幕截取状态
                                if (backgroundSprite != null) {
                                    Display.fillScreen(g, 0x1B3B4E); // 填充背景色
                                    backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0)); // 设置背景
                                }
                                drawWalls(g);            // 画障碍
                                // Obstacles are drawn only in this phase; the lawn image is drawn
                                // after the panda here, unlike in the banner phases where it goes
                                // under the panda.
                                drawObstacles(g);               // 画崖柱
                                drawPanda(g);                   // 画熊猫
                                if (background != null) {
                                    g.drawImage(background, Display.add(0, 0), Display.add(0, 0), 0); // 画草坪
                                }
                                drawLives(g);

                                int barWidth = 261;
                                int barX = 45;
                                int barHeight = 20;
                                // Bar sits below the lives row: drawLives uses dy = GAME_WINDOW_BOTTOM +
                                // lifeHeight, this adds further multiples of lifeHeight.
                                int barY = GAME_WINDOW_BOTTOM + lifeHeight * 3;                  // 进度条底部Y轴
                                // timer is the one started with distanceGoal when phase 1 ended,
                                // so the bar shows progress toward that goal.
                                timer.drawBar(g, barX, barY, barWidth, barHeight,
                                        false, false); // 画进度条
                                break;
                        }
                        break;
                    case PLAY_ENTERING:
                        Display.resetClip(g);          // 恢复默认屏幕截取状态
                        if (backgroundSprite != null) {
                            Display.fillScreen(g, 0x1B3B4E); // 填充背景色
                            backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0)); // 设置背景
                        }
                        drawWalls(g);                // 画障碍
                        if (background != null) {
                            g.drawImage(background, Display.add(0, 0), Display.add(0, 0), 0); // 画草坪
                        }
                        drawPanda(g);                       // 画熊猫
                        // Drawing this once sends the screen back to the first timed banner, so
                        // PLAY_ENTERING lasts only a single frame.
                        playStep = PLAY_RUNNING;
                        phase = 0x00;
                        break;
                }

                break;
            case STATE_RESULT: //    2 : 结果等待画面

                switch (resultStep) {
                    case RESULT_SHOWING: //    结果确认界面
                        Display.resetClip(g);          // 恢复默认屏幕截取状态
                        if (backgroundSprite != null) {
                            Display.fillScreen(g, 0x1B3B4E); // 填充背景色
                            backgroundSprite.draw(g, Display.add(0, 0), Display.add(0, 0)); // 设置背景
                        }
                        this.drawWalls(g);
                        if (background != null) {
                            g.drawImage(background, Display.add(0, 0), Display.add(0, 0), 0); // 画草坪
                        }
                        drawPanda(g);
                        Display.drawOverlay(g, 0, 0);
                        str = null;
                        if (won) {
                            str = Display.strings[117]; // 胜利的提示
                            drawTextBox(g, str, 59, 139, 234, 138); // 描述框样式和位置
                        } else {
                            str = Display.strings[116]; // 失败的提示
                            drawTextBox(g, str, 59, 139, 234, 138); // 描述框样式和位置
                        }
                        break;
                }
                break;
        }
    }

    // 更新
    public final void update() {
        switch (screenState) {
            case STATE_INTRO: //    --------------------------0 : intro

                // The intro needs one update to move from entering to running before handleInput
                // accepts the skip key.
                if (introStep == INTRO_ENTERING) {
                    introStep = INTRO_RUNNING;
                }
                break;

            case STATE_PLAY: //    --------------------------1 : 游戏中

                switch (playStep) {
                    case PLAY_RUNNING://   游戏中
                        switch (phase) {
                            case 0x00: //计时自动跳转
                                // stateTimer counts 0 to 50 and switches on the frame where it is
                                // already 50, so phase 0 lasts 51 updates.
                                if (stateTimer < 50) {
                                    stateTimer++;
                                } else {
                                    stateTimer = 0;
                                    phase = 0x01;
                                }
                                break;
                            case 0x01:
                                // Lasts 31 updates by the same counting; the distance timer only
                                // starts here, so the banner time doesn't count toward the goal.
                                if (stateTimer < 30) {
                                    stateTimer++;
                                } else {
                                    stateTimer = 0;
                                    phase = 0x02;
                                    startTimer(distanceGoal);
                                }
                                break;
                            case 0x02:                  // 游戏主体
                                // Obstacles move and test for collisions before the panda falls,
                                // so each hit test uses the panda position left by the previous
                                // frame.
                                updateObstacles();          // 更新崖柱的位置
                                movePanda();                // 熊猫下落

                                // showResult switches to the result screen, so this runs at most once;
                                // nothing here leaves phase 2 itself.
                                if (timer.tick()) {                // 进度结束
                                    showResult(true);              // 根据难度，录入成绩
                                    // The flawless-run achievement needs level 2 with all lives
                                    // left; the completed flag keeps it from unlocking twice.
                                    if ((lives == maxLives) && level == 2 && !AchievementFlags.completed[20]) {
                                        Display.achievementFlags.unlock(20); // 无伤通关得成就
                                        pet.game.achievementPopupPending = true;
                                    }

                                }

                                // 被撞击后的闪烁计时
                                if (hitFlash) {
                                    // Obstacle.collidesWithPanda ignores contacts while hitFlash
                                    // is set, so these 40 frames are the grace window after a hit.
                                    flashTimer++;
                                    if (flashTimer >= 40) {            // 动画时间
                                        flashTimer = 0;
                                        hitFlash = false;
                                    }
                                }
                                // Checked after the win test, so if both hold in the same frame
                                // showResult runs with true and then with false.
                                if (lives <= 0) {                   // 熊猫失败
                                    showResult(false);
                                }
                                break;
                        }
                        break;
                }
                break;
        }
    }

    // 按键处理
    public final void handleInput() {
        switch (screenState) {
            case STATE_INTRO: //--------------------------0 : 过场画面

                // Input is ignored while the intro is still entering.
                if (introStep == INTRO_RUNNING) {
                    if (KeyInput.isPressed(1048576)) { // 跳过
                        setScreenState(STATE_PLAY);
                    } else {
                        handleIntroInput();
                    }
                }
                break;
            case STATE_PLAY: //    1 : 游戏中

                switch (playStep) {
                    case PLAY_RUNNING: //    游戏中
                        if (phase == 0x02) {
                            // Held rather than pressed, so the panda rises on every frame the key
                            // stays down; releasing it sets falling and movePanda takes over.
                            if (KeyInput.isHeld(1048576)) {        // 按住键时上升
                                falling = false;
                                // The move is skipped, not clamped, when it would cross the top
                                // wall; the panda can stop up to verticalSpeed-1 pixels below it.
                                if (pandaY - verticalSpeed >= GAME_WINDOW_Y + wallHeight) {// 不超过上方崖柱
                                    pandaY = pandaY - verticalSpeed;
                                }
                            } else {
                                falling = true;
                            }
                        }
                        break;
                }
                break;
            case STATE_RESULT: //    2 : 游戏结果等待
                // 结果界面的按键交互
                // 游戏的成绩计算标准
                if (KeyInput.isPressed(1048576)) {
                    if (resultStep == RESULT_SHOWING) {
                        endRound();
                        // Rewards are applied once, after endRound.
                        if (won) {
                            // Strength grows by 25, or by 200 when the game clock is boosted;
                            // score is 300 per remaining life on level 1 and 600 on level 2, so 3
                            // lives on level 2 give 1800.
                            if (!pet.game.gameClock.boosted) {
                                pet.strength += 25;
                            } else {
                                pet.strength += 200;
                            }
                            pet.checkLevelUp();
                            if (level == 1) {
                                pet.addScore(lives * 300);
                            } else if (level == 2) {
                                pet.addScore(lives * 600);
                            }
                        }
                    }
                }
                break;
        }
    }

    // 加载每一关自己部分固定的图
    public final void start(final int level) {
        // Runs first so that level, speeds and lives are reset before the assets and positions are
        // set up.
        setDifficulty(level); // 设置难度
        try {
            pandaSprite = new AnimatedSprite("/res/flyPanda.dat", "/res/flyPanda.png");  // 熊猫图像
            flashSprite = new AnimatedSprite("/res/mtFlash.dat", "/res/mtFlash.png");          // 闪烁的图像
            background = Image.createImage("/res/sgBack.png");    //背景图（草坪）
            wallImage = Image.createImage("/res/flyWall.png");           // 崖柱图
            lifeImage = Image.createImage("/res/flyLife.png");
        }
        catch (IOException e) {
        }

        pandaWidth = Display.spriteWidth(pandaSprite);
        pandaHeight = Display.spriteHeight(pandaSprite);
        // Centres the panda horizontally and places it halfway between the top of the screen and
        // GAME_WINDOW_BOTTOM.
        pandaX = (WINDOW_WIDTH - pandaWidth) / 2;
        pandaY = (GAME_WINDOW_BOTTOM - pandaHeight) / 2;

        lifeWidth = lifeImage.getWidth();
        lifeHeight = lifeImage.getHeight();

        setScreenState(STATE_INTRO);

        wallHeight = wallImage.getHeight();
        wallTileWidth = wallImage.getWidth() / 2;

        // For example, with GAME_WINDOW_WIDTH 320 and a 32 px tile the step is 27 px, and 320/27 +
        // 4 gives 15 tiles; the extra tiles cover the right edge while the row scrolls.
        int wallCount = GAME_WINDOW_WIDTH / (wallTileWidth - WALL_OVERLAP) + 4;// 铺满一屏所需的崖柱数再多4个
        wallXs = new int[wallCount];
        for (int i = 0; i < wallXs.length; i++) {
            wallXs[i] = GAME_WINDOW_X + i * (wallTileWidth - WALL_OVERLAP);   // 每次横坐标 - 5 px
        }

        // Obstacle uses columnWidth for both its hit width and its off-screen test, so it matches
        // one wall tile.
        columnWidth = wallTileWidth;
    }

    /**
     * 取消关卡图像
     */
    public final void release() {
        pandaSprite = null;
        flashSprite = null;         // 闪烁
        wallImage = null;
        background = null;
        lifeImage = null;
        // Clears references before Display.collectGarbage so the images can be freed.
        Display.collectGarbage();       // 回收(各种关卡)图片
    }

    // 设置游戏难度
    private void setDifficulty(final int level) {
        // A level other than 1 or 2 leaves the earlier speeds, lives and goal as they were.
        this.level = level;
        switch (this.level) {
            case 1:
                scrollSpeed = 2;                    // 崖柱的移动速度
                verticalSpeed = 6;                     // 熊猫的上升速度
                spawnInterval = 4;                  // 管道的密度，数值越小密度越大
                maxLives = 5;
                lives = maxLives;
                distanceGoal = 1000;
                break;
            case 2:
                scrollSpeed = 2;
                verticalSpeed = 6;
                spawnInterval = 4;
                maxLives = 3;
                lives = maxLives;
                distanceGoal = 1300;
                break;
        }
    }

    // 删除
    public final void removeObstacle(final int index) {
        // Called from Obstacle.move once the obstacle has left the window; the null slot can then
        // be reused by spawnObstacle.
        obstacles[index] = null;
    }

    // 每个管道刷出
    private void spawnObstacle(final int x) {
        // Takes the first free slot only; spawnFromTop is toggled only when a slot is found, so
        // skipped spawns don't break the alternation.
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i] == null) {
                spawnFromTop = !spawnFromTop;
                if (spawnFromTop) {
                    obstacles[i] = new Obstacle(this, this, i, (byte) 0, x + 2); // 上面管道x位置+2
                } else {
                    obstacles[i] = new Obstacle(this, this, i, (byte) 1, x + 2); // 下面管道x位置+2
                }
                break;
            }
        }
    }

    // 更新崖柱的位置
    private void updateObstacles() {
        // An obstacle may null its own slot during move; each later index is checked again, so the
        // loop only visits live obstacles.
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i] != null) {
                obstacles[i].move();
            }
        }
    }

    // 画崖柱
    private void drawObstacles(final Graphics g) {
        for (int i = 0; i < obstacles.length; i++) {
            if (obstacles[i] != null) {
                obstacles[i].draw(g);
            }
        }
    }

    // 画上下两排崖柱
    private void drawWalls(final Graphics g) {
        // Without the wall image nothing is drawn or scrolled, but the clip is still reset for the
        // drawing that follows.
        if (wallImage == null) {
            Display.resetClip(g);
            return;
        }

        for (int i = 0; i < wallXs.length; i++) {       // 崖柱数量
            // 画崖柱时不会超越屏幕作用域
            g.setClip(Display.add(wallXs[i], 0), Display.add(GAME_WINDOW_Y, 0),
                    wallTileWidth, wallHeight);             // 剪切的是崖柱的整体
            // Top row draws the image shifted left by a tile so the clip shows its right half; the
            // bottom row shows the left half.
            g.drawImage(wallImage, Display.add(wallXs[i] - wallTileWidth, 0), Display.add(GAME_WINDOW_Y, 0), 0); // 上部的前半面崖柱(props)
            g.setClip(Display.add(wallXs[i], 0), Display.add(GAME_WINDOW_BOTTOM - wallImage.getHeight(), 0),
                    wallTileWidth, wallHeight);             // 剪切的是崖柱的整体
            g.drawImage(wallImage, Display.add(wallXs[i], 0), Display.add(GAME_WINDOW_BOTTOM - wallImage
                    .getHeight(), 0), 0);

            // Scrolling happens inside painting, so the walls move once per paint call during
            // active play, not once per update.
            if (screenState == STATE_PLAY && playStep == PLAY_RUNNING && phase == 0x02) {
                wallXs[i] -= scrollSpeed;
            }
        }

        // 如果崖柱移出左边界，则所有框前移，并追加到框尾
        if (screenState == STATE_PLAY && playStep == PLAY_RUNNING && phase == 0x02) {
            for (int i = 0; i < wallXs.length; i++) {
                // A tile counts as gone only once its x is more than two tile widths left of the
                // window.
                if (wallXs[i] + wallTileWidth * 2 < GAME_WINDOW_X) {  // 这个管道都移出屏幕
                    // Shifts every later tile down one slot and puts a new tile one step right of
                    // the old last one, keeping the array sorted; the break below means at most
                    // one tile is recycled per frame.
                    for (int j = i + 1; j < wallXs.length; j++) {
                        wallXs[j - 1] = wallXs[j];
                    }

                    wallXs[wallXs.length - 1] = wallXs[wallXs.length - 2] + (wallTileWidth - WALL_OVERLAP);
                    // 上一个框 - 重叠距离

                    // 每次添加的时候都是5px偏移
                    if (spawnCount < spawnInterval) {     // 每隔几个崖柱生成一个管道
                        spawnCount++;
                    } else {
                        // After the shift, the second-to-last entry is the former last tile, so
                        // the obstacle enters at the right end of the wall row.
                        spawnObstacle(wallXs[wallXs.length - 2]);
                        spawnCount = 0;
                    }

                    break;
                }
            }
        }
        // Leaves the clip reset so that drawing after this isn't confined to the last wall tile.
        Display.resetClip(g);
    }

    // 画熊猫
    private void drawPanda(final Graphics g) {
        if (pandaSprite != null) {
            Display.resetClip(g);

            if (!hitFlash) {                     // 移动的熊猫图
                pandaSprite.draw(g, Display.add(pandaX, 0), Display.add(pandaY, 0));
            } else {                            // 当hitFlash为真，跳出爆炸动画一次
                // Draws the flash animation over the panda until it finishes, while the panda
                // itself blinks underneath for the rest of the hit window.
                if (flashPending) {
                    if (flashSprite.draw(g, Display.add(pandaX, 0), Display.add(pandaY, 0))) {
                        // 动画播放完毕
                        flashPending = false;
                    }
                }

                if (flashTimer % 2 == 0) {                // 闪烁
                    pandaSprite.draw(g, Display.add(pandaX, 0), Display.add(pandaY, 0));
                }
            }
        }
    }

    // 熊猫下落
    private void movePanda() {
        if (falling) {
            // The fall is skipped, not clamped, when it would cross the bottom wall, so the panda
            // can stop up to verticalSpeed-1 pixels above it.
            if (pandaY + pandaHeight + verticalSpeed <= GAME_WINDOW_BOTTOM - wallHeight) {
                pandaY = pandaY + verticalSpeed;          // 累加值
            }
        }
    }

    // 画命
    private void drawLives(final Graphics g) {
        if (lifeImage != null) {
            // Reserves right-aligned space for maxLives icons with gaps of a fifth of an icon,
            // then draws only the remaining lives from its left end, so lost lives leave blanks on
            // the right; for example lifeWidth 20 and maxLives 3 give a length of 60 + 2*4 = 68.
            int cnt = maxLives;
            int length = lifeWidth * cnt + (cnt - 1) * (lifeWidth / 5);  // 命的全长
            int dx = (GAME_WINDOW_X + GAME_WINDOW_WIDTH) - length;
            int dy = GAME_WINDOW_BOTTOM + lifeHeight;
            for (int i = 0; i < lives; i++) {          // 熊猫剩余的命
                g.drawImage(lifeImage, dx, dy, 0);
                dx += lifeWidth + lifeWidth / 5;
            }
        }
    }

}
