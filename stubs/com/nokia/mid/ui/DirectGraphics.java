/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), written for this project: no registry serves
 * the Nokia classes, so this holds only the members the game calls, drawn through MIDP 2.0's
 * Graphics.drawRegion.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
    public static final int FLIP_HORIZONTAL = 0x2000;
    public static final int FLIP_VERTICAL = 0x4000;
    public static final int ROTATE_180 = 180;

    private final Graphics g;

    DirectGraphics(Graphics g) {
        this.g = g;
    }

    /**
     * Draws img with its anchor point at (x, y) after the given manipulation: 0 draws it as is,
     * FLIP_HORIZONTAL mirrors it left to right, FLIP_VERTICAL top to bottom, ROTATE_180 turns it
     * half round. An anchor of 0 means TOP | LEFT, as in Graphics.drawImage.
     */
    public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
        if (img == null) {
            throw new NullPointerException();
        }
        int transform;
        switch (manipulation) {
        case 0:
            g.drawImage(img, x, y, anchor);
            return;
        case FLIP_HORIZONTAL:
            transform = Sprite.TRANS_MIRROR;
            break;
        case FLIP_VERTICAL:
            transform = Sprite.TRANS_MIRROR_ROT180;
            break;
        case ROTATE_180:
        case FLIP_HORIZONTAL | FLIP_VERTICAL:
            transform = Sprite.TRANS_ROT180;
            break;
        // Any other value throws here, including ROTATE_90 and ROTATE_270, which the Nokia API
        // accepts.
        default:
            throw new IllegalArgumentException("manipulation " + manipulation);
        }
        g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
    }
}
