/*
 * Models one obstacle column that hangs from the top wall or rises from the bottom wall. The
 * constructor picks a random number of segments and the matching y, move scrolls the column left
 * and tests a rectangle overlap with the panda, and draw stacks clipped halves of the shared wall
 * image. It works entirely through the owning screen's public fields: on a hit it lowers lives and
 * sets hitFlash and flashPending, and it frees its own slot in the screen's array once it has
 * scrolled past the left edge.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Obstacle {

    public FlyPandaScreen screen;
    public byte direction;            // 从哪面展现(方向标)
    public int segmentCount;
    public int segmentHeight;
    public int maxSegments;
    public int totalHeight;
    public int index;
    public int x;                       // 管道X位置
    public int y;                       // 管道Y位置

    public Obstacle(final FlyPandaScreen unusedScreen, FlyPandaScreen owner, final int index, byte side,
             final int offsetX) {
        this.screen = owner;
        direction = side;
        segmentHeight = this.screen.wallHeight - 2;
        // This is how many segments fit in two thirds of the gap between the walls; for example a
        // 240 px window with 20 px walls leaves 200, two thirds is 133, and 133/18 gives 7.
        maxSegments = (this.screen.GAME_WINDOW_HEIGHT - this.screen.wallHeight * 2) * 2 / 3 / segmentHeight;

        // 可见屏幕高的2/3上最大管道节数
        computeLayout();
        this.index = index;
        this.x = offsetX;
    }

    // 计算布局（计算上下管道的Y位置）
    private void computeLayout() {
        // Math.abs of nextInt % maxSegments lies in 0..maxSegments-1, so the count is
        // 1..maxSegments.
        segmentCount = Math.abs(this.screen.random.nextInt() % maxSegments) + 1;
        totalHeight = (segmentCount * segmentHeight);
        if (direction == 0) {
            y = (this.screen.GAME_WINDOW_Y + this.screen.wallHeight) - 2 - 1;
        } else {
            y = this.screen.GAME_WINDOW_BOTTOM - totalHeight - this.screen.wallHeight + 1;
        }
    }

    // 移动直到完全出屏
    public final void move() {
        if (x > this.screen.GAME_WINDOW_X - this.screen.columnWidth) {
            x -= this.screen.scrollSpeed;
            // 崖柱向左移动
            if (collidesWithPanda()) {     // 撞击标志
                this.screen.hitFlash = true;
                this.screen.lives--;
            }
        } else {
            remove();
        }
    }

    // 画崖柱
    public final void draw(final Graphics g) {
        if (this.screen.wallImage == null) {
            return;
        }

        if (direction == 1) {
            // 底部的管道从后往前画
            for (int i = segmentCount - 1; i >= 0; i--) {
                // Bottom segments use the left half of the wall image, top segments the right
                // half.
                g.setClip(Display.add(x, 0), Display.add(y + i * segmentHeight, 0),
                        this.screen.wallImage.getWidth() / 2, this.screen.wallImage.getHeight()); // 剪切的是图的左半
                g.drawImage(this.screen.wallImage, Display.add(x, 0), Display.add(y + i * segmentHeight, 0), 0);
            }
        } else {
            // 顶部的管道，从上往下排
            for (int i = 0; i < segmentCount; i++) {
                g.setClip(Display.add(x, 0), Display.add(y + i * segmentHeight, 0), this.screen
                        .wallImage.getWidth() / 2, this.screen.wallImage.getHeight()); // 剪切的是图的1/2
                g.drawImage(this.screen.wallImage, Display.add(x - this.screen.wallTileWidth, 0),
                        Display.add(y + i * segmentHeight, 0), 0);
                // 画图的右半
            }
        }
    }

    private void remove() {
        screen.removeObstacle(index);
    }

    // 熊猫与障碍物的碰撞检测
    private boolean collidesWithPanda() {
        // Contacts are ignored while hitFlash is on, so staying in the overlap costs one life per
        // 40-frame flash rather than one per frame.
        if (!this.screen.hitFlash && this.screen.pandaX + this.screen.pandaWidth > x && this.screen.pandaX < x + this.screen.columnWidth &&
                this.screen.pandaY + this.screen.pandaHeight > y && this.screen.pandaY < y + totalHeight) {
            // 熊猫与崖柱区域重叠
            this.screen.flashPending = true;
            return true;
        }
        return false;
    }
}
