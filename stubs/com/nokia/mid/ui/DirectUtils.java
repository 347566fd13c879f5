/*
 * Stand-in for the Nokia UI API (com.nokia.mid.ui), written for this project: no registry serves
 * the Nokia classes, so this holds only the member the game calls.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
    private DirectUtils() {
    }

    /**
     * Wraps the given Graphics; the wrapper draws on it until the next call.
     */
    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new DirectGraphics(g);
    }
}
