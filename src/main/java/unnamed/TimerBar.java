/*
 * Keeps a countdown in integer ticks and draws it as a bar whose fill is proportional to
 * remainingTime / maxTime. setTime must be given a nonzero time before drawBar, which divides by
 * maxTime. drawBar either fills two plain rectangles or builds a frame from images 0 and 1, a
 * clipped fill from images 2 and 3, and an optional label from image 4.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TimerBar {
    public int maxTime;
    public int remainingTime;
    public int segments;
    public Image[] timerImages = new Image[5];

    public TimerBar(int segments) {
        try {
            for (int i = 0; i < timerImages.length; ++i) {
                timerImages[i] = Image.createImage("/res/timer" + i + ".png");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        this.segments = segments;
    }

    public final void setTime(int time) {
        maxTime = time;
        remainingTime = maxTime;
    }

    public final void addTime(int amount) {
        remainingTime += amount;
    }

    /**
     * Returns true on every call once the count is zero, not only the first: after setTime(2) the
     * calls return false, false, true, true.
     */
    public final boolean tick() {
        boolean expired = false;
        if (remainingTime > 0) {
            --remainingTime;
        } else {
            expired = true;
        }
        return expired;
    }

    public final void drawBar(Graphics g, int x, int y, int width, int height, boolean simple, boolean drawLabel) {
        Display.resetClip(g);
        if (simple == true) {
            g.setColor(5523695);
            g.fillRect(x, y, width, height);
            g.setColor(14945348);
            // The fill spans the inner width times the share left; width 261 with 500 of 1000
            // ticks gives 255 * 500 / 1000 = 127.
            g.fillRect(x + 3, y + 3, (width - 6) * remainingTime / maxTime, height - 6);
            return;
        }
        x = Display.add(x, 0);
        y = Display.add(y, 0);
        if (timerImages != null) {
            int frameHeight = timerImages[0].getHeight();
            // Rounds the count of middle pieces up so they cover the whole span; the right end cap
            // is drawn afterwards and covers any overhang.
            int middleTiles = (width - timerImages[0].getWidth() * 2) / timerImages[1].getWidth();
            if ((width - timerImages[0].getWidth() * 2) % timerImages[1].getWidth() != 0) {
                ++middleTiles;
            }
            Display.directGraphics.drawImage(timerImages[0], x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
            for (int i = 0; i < middleTiles; ++i) {
                g.drawImage(timerImages[1], x + timerImages[0].getWidth() + i * timerImages[1].getWidth(), y, 0);
            }
            g.drawImage(timerImages[0], x + width - timerImages[0].getWidth(), y, 0);
            middleTiles = (width - 8 - timerImages[2].getWidth() * 2) / timerImages[3].getWidth();
            if ((width - 8 - timerImages[2].getWidth() * 2) % timerImages[3].getWidth() != 0) {
                ++middleTiles;
            }
            // The clip cuts the fill to the share left of the inner width, inset 4 pixels, so the
            // fill shrinks from the right.
            g.setClip(x + 4, y, (width - 8) * remainingTime / maxTime, frameHeight);
            Display.directGraphics.drawImage(timerImages[2], x + 4, y + 4, 0, DirectGraphics.FLIP_HORIZONTAL);
            for (int i = 0; i < middleTiles; ++i) {
                g.drawImage(timerImages[3], x + 4 + timerImages[2].getWidth() + i * timerImages[3].getWidth(), y + 4, 0);
            }
            g.drawImage(timerImages[2], x + 4 + width - 8 - timerImages[2].getWidth(), y + 4, 0);
            if (drawLabel == true) {
                Display.resetClip(g);
                // The label sits a third of its width in from the left and three quarters of its
                // height above the bar.
                g.drawImage(timerImages[4], x + timerImages[4].getWidth() / 3, y - timerImages[4].getHeight() * 3 / 4, 0);
            }
        }
    }
}
