package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Text metrics shared by every screen. Display's constructor sets them from the loaded fonts:
 * the small font's line and ascent, and the large font's.
 */
public final class UiConstants {
    /**
     * These stay 0 until Display's constructor sets them, so layout that runs earlier sees 0.
     */
    public static int smallLineHeight;
    public static int smallAscent;
    public static int largeLineHeight;
    public static int largeAscent;
    // the small font's line and ascent under the names the screens use
    public static int lineHeight;
    public static int ascent;
    // the large font's line under the names the screens use
    public static int bodyLineHeight;
    public static int menuLineHeight;
    public static int textHeight;
    public static int rowHeight;
    public static int titleHeight;
    public static int highlightHeight;
    public static int SPACER;
    // device fonts, used only where no bitmap font is given
    public static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    public static final Font smallFont = font;
    public static final Font menuFont = font;
}
