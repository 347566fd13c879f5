package game;

import javax.microedition.midlet.MIDlet;

import unnamed.Display;

/**
 * The MIDlet: it owns the one game canvas and the thread that drives it.
 */
public class Panda extends MIDlet {
    public static Panda midlet;

    private Display canvas;

    public Panda() {
        // Set in the constructor, so the handle is filled before the host ever calls startApp.
        midlet = this;
    }

    /**
     * The first call creates the canvas and starts its thread; a call after pauseApp only makes
     * the canvas current again.
     */
    protected void startApp() {
        if (canvas == null) {
            canvas = new Display();
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
            // Set before the thread starts, so a loop that tests it does not end on its first
            // check.
            canvas.running = true;
            new Thread(canvas).start();
        } else {
            javax.microedition.lcdui.Display.getDisplay(this).setCurrent(canvas);
        }
    }

    protected void pauseApp() {
    }

    /**
     * Ends the program: the canvas loop stops and the MIDlet tells the host it is done.
     */
    public void destroyApp(boolean unconditional) {
        if (canvas != null) {
            // This only clears the flag; the thread is not waited for before notifyDestroyed.
            canvas.running = false;
        }
        notifyDestroyed();
    }
}
