package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text font engine: reads a small .ssf style description (which device font to use, its colour,
 * an optional outline or shadow, the line spacing) and lays out, wraps, aligns and draws text
 * with it inside its own clip rectangle. Glyphs are rendered through the MIDP system fonts.
 *
 * <p>The .ssf layout, all big-endian as read by DataInputStream (17 bytes):
 * <pre>
 *   u8[4] magic      'S' 'S' 'F' 1
 *   u8    face       Font.FACE_* (0 system, 32 monospace, 64 proportional)
 *   u8    style      Font.STYLE_* bits (0 plain, 1 bold, 2 italic, 4 underlined)
 *   u8    size       Font.SIZE_* (8 small, 0 medium, 16 large)
 *   s32   color      text colour, 0xRRGGBB
 *   u8    effect     0 none, 1 one-pixel outline, 2 one-pixel shadow (down-right)
 *   s32   effectColor outline or shadow colour, 0xRRGGBB
 *   s8    lineSpacing extra pixels between lines
 * </pre>
 */
public final class TextMetrics {

    /**
     * The bytes 'S' 'S' 'F' 0x01 read as one big-endian int.
     */
    private static final int MAGIC = 0x53534601; // "SSF" version 1

    private static final int EFFECT_NONE = 0;
    private static final int EFFECT_OUTLINE = 1;
    private static final int EFFECT_SHADOW = 2;

    /** Pixels from the top of a line to the baseline. */
    public int ascent;
    /** Pixels from the baseline to the bottom of a line. */
    public int descent;
    /** Height of one line of glyphs, ascent + descent. */
    public int height;
    /** Extra pixels between lines; a line pitch is height + spacing. */
    public int spacing;
    /** Same as height. */
    public int lineHeight;
    /** Same as spacing; a line pitch is lineHeight + lineSpacing. */
    public int lineSpacing;

    private Font font;
    private int color;
    private int effect;
    private int effectColor;
    /** Extra pixels the effect adds on the left and top of every glyph run. */
    private int padLeft;
    private int padTop;
    /** Extra pixels the effect adds to a run's total width. */
    private int padWidth;

    /** The font's own clip; it starts as the whole 352x416 screen. */
    private boolean clipEnabled = true;
    private int clipX;
    private int clipY;
    private int clipW = 352;
    private int clipH = 416;

    /** One-entry layout cache: drawTextPage is called every frame with the same text. */
    private String cachedText;
    private int cachedWidth;
    private short[][] cachedLines;

    /**
     * Reads the font description from in and closes it. The colour table argument is unused and
     * may be null.
     */
    public TextMetrics(DataInputStream in, int[][] unused) throws IOException {
        try {
            if (in.readInt() != MAGIC) {
                throw new IOException("not an ssf font");
            }
            int face = in.readUnsignedByte();
            int style = in.readUnsignedByte();
            int size = in.readUnsignedByte();
            // The top byte is dropped, leaving 0xRRGGBB.
            color = in.readInt() & 0xffffff;
            effect = in.readUnsignedByte();
            effectColor = in.readInt() & 0xffffff;
            // Signed, so a negative value pulls lines closer together.
            spacing = in.readByte();
            // Bad face, style or size values make Font.getFont throw IllegalArgumentException, not
            // IOException.
            font = Font.getFont(face, style, size);
        } finally {
            // The stream is closed on success and on a bad magic alike.
            in.close();
        }

        if (effect == EFFECT_OUTLINE) {
            padLeft = 1;
            padTop = 1;
            padWidth = 2;
        } else if (effect == EFFECT_SHADOW) {
            padWidth = 1;
        } else {
            // An unknown effect byte is treated as none.
            effect = EFFECT_NONE;
        }

        ascent = font.getBaselinePosition() + padTop;
        // The effect adds bottom pixels: 1 for outline (2 - 1), 1 for shadow (1 - 0), 0 for none.
        // An outline on a font of height 14 with baseline 11 gives ascent 12, descent 3 + 1 = 4
        // and height 16.
        descent = font.getHeight() - font.getBaselinePosition() + (padWidth - padLeft);
        height = ascent + descent;
        lineHeight = height;
        lineSpacing = spacing;
    }

    /** Width in pixels of the characters drawn on one line. */
    public final int charsWidth(char[] chars) {
        // Includes the effect pad: +2 for an outline, +1 for a shadow.
        return font.charsWidth(chars, 0, chars.length) + padWidth;
    }

    /**
     * Sets the rectangle that all later drawing is clipped to, in place of the Graphics clip, or
     * leaves the Graphics clip in force when enabled is false.
     */
    public final void setClip(boolean enabled, int x, int y, int w, int h) {
        clipEnabled = enabled;
        clipX = x;
        clipY = y;
        clipW = w;
        clipH = h;
    }

    /**
     * Splits text into lines no wider than width: it breaks at each '\n' and wraps at spaces,
     * after hyphens or between CJK characters, or inside a word when a word alone is too wide.
     * Returns a short[][] holding one {start, end} pair per line, end exclusive; a final '\n'
     * adds no empty line.
     */
    public final Object layoutText(String text, int width) {
        // A hit needs equal text and equal width. Only the last layout is kept, so alternating
        // texts lay out again on every call. text must not be null.
        if (text.equals(cachedText) && width == cachedWidth) {
            return cachedLines;
        }

        int len = text.length();
        // Starts with room for 8 lines; addLine doubles the array as needed (8, 16, 32...).
        short[][] lines = new short[8][];
        int count = 0;
        int pos = 0;

        while (pos < len) {
            int paraEnd = text.indexOf('\n', pos);
            if (paraEnd < 0) {
                paraEnd = len;
            }

            // An empty paragraph, from a leading '\n' or two in a row, still takes one empty line.
            if (paraEnd == pos) {
                lines = addLine(lines, count++, pos, pos);
            }

            int start = pos;
            while (start < paraEnd) {
                int end = fitLine(text, start, paraEnd, width);
                // Trailing spaces are cut from the stored end, so alignment ignores them.
                lines = addLine(lines, count++, start, trimEnd(text, start, end));
                start = end;
                // Spaces at a wrap point are dropped from the start of the next line.
                while (start < paraEnd && text.charAt(start) == ' ') {
                    start++;
                }
            }

            // Steps over the '\n' itself.
            pos = paraEnd + 1;
        }

        // Offsets are stored as short, so text positions must stay below 32768.
        short[][] result = new short[count][];
        System.arraycopy(lines, 0, result, 0, count);

        cachedText = text;
        cachedWidth = width;
        cachedLines = result;
        return result;
    }

    /**
     * Draws text laid out to width from (x, y) down, stopping at the first line that would pass
     * y + maxHeight. anchor's LEFT, HCENTER or RIGHT aligns each line within width.
     */
    public final void drawText(Graphics g, String text, int x, int y, int width, int maxHeight,
            int anchor) {
        short[][] lines = (short[][]) layoutText(text, width);
        drawLines(g, text, lines, x, y, width, maxHeight, anchor, 0, lines.length);
    }

    /**
     * Draws lineCount laid-out lines of text starting with line firstLine, from (x, y) down and
     * no lower than y + pageHeight. anchor aligns each line within width as in drawText.
     */
    public final void drawTextPage(Graphics g, char[] text, int x, int y, int width, int pageHeight,
            int anchor, int firstLine, int lineCount) {
        // A new String on each call; the cache still hits because it compares with equals.
        String s = new String(text);
        short[][] lines = (short[][]) layoutText(s, width);
        drawLines(g, s, lines, x, y, width, pageHeight, anchor, firstLine, lineCount);
    }

    /** Draws s as one line with a MIDP anchor relative to (x, y). */
    public final void drawString(Graphics g, String s, int x, int y, int anchor) {
        int w = charsWidth(s.toCharArray());
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= w / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= w;
        }
        if ((anchor & Graphics.BASELINE) != 0) {
            // ascent already includes padTop, so the glyph baseline lands exactly on y.
            y -= ascent;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= height;
        } else if ((anchor & Graphics.VCENTER) != 0) {
            y -= height / 2;
        }

        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        int oldColor = g.getColor();
        Font oldFont = g.getFont();
        // The Graphics clip, colour and font are saved first and restored below, so callers see
        // them unchanged.
        if (beginClip(g)) {
            g.setFont(font);
            drawRun(g, s, x, y);
        }
        // Restored even when nothing was drawn, since beginClip may already have changed the clip.
        g.setClip(oldX, oldY, oldW, oldH);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    private void drawLines(Graphics g, String text, short[][] lines, int x, int y, int width,
            int maxHeight, int anchor, int firstLine, int lineCount) {
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldW = g.getClipWidth();
        int oldH = g.getClipHeight();
        int oldColor = g.getColor();
        Font oldFont = g.getFont();

        if (beginClip(g)) {
            g.setFont(font);
            int top = g.getClipY();
            int bottom = top + g.getClipHeight();
            int last = firstLine + lineCount;
            if (last > lines.length) {
                last = lines.length;
            }
            int lineY = y;
            for (int i = firstLine < 0 ? 0 : firstLine; i < last; i++) {
                // Stops at the first line that would cross the limit even partly. With height 16,
                // spacing 2 and maxHeight 50, lines go at 0 and 18; the next, at 36, would end at
                // 52.
                if (lineY + height > y + maxHeight || lineY >= bottom) {
                    break;
                }
                // Lines wholly above the clip are skipped but still move lineY down.
                if (lineY + height > top) {
                    String line = text.substring(lines[i][0], lines[i][1]);
                    int lineX = x;
                    if ((anchor & Graphics.HCENTER) != 0) {
                        // Alignment uses runWidth, which includes the effect pad.
                        lineX += (width - runWidth(line)) / 2;
                    } else if ((anchor & Graphics.RIGHT) != 0) {
                        lineX += width - runWidth(line);
                    }
                    drawRun(g, line, lineX, lineY);
                }
                lineY += height + spacing;
            }
        }

        g.setClip(oldX, oldY, oldW, oldH);
        g.setColor(oldColor);
        g.setFont(oldFont);
    }

    /** Sets g's clip to this font's clip; returns false if nothing is left to draw into. */
    private boolean beginClip(Graphics g) {
        if (clipEnabled) {
            g.setClip(clipX, clipY, clipW, clipH);
        }
        // With clipEnabled false, the caller's Graphics clip decides the result.
        return g.getClipWidth() > 0 && g.getClipHeight() > 0;
    }

    /** Draws one line with its top-left (including the effect) at (x, y); g's font is set. */
    private void drawRun(Graphics g, String s, int x, int y) {
        // Glyphs sit padLeft and padTop inside the run, so the outline's left and top pixels stay
        // inside the run's box.
        int gx = x + padLeft;
        int gy = y + padTop;
        int anchor = Graphics.LEFT | Graphics.TOP;
        if (effect == EFFECT_OUTLINE) {
            g.setColor(effectColor);
            // Eight offset copies in the effect colour form the outline; the text is drawn last,
            // on top of them.
            g.drawString(s, gx - 1, gy - 1, anchor);
            g.drawString(s, gx, gy - 1, anchor);
            g.drawString(s, gx + 1, gy - 1, anchor);
            g.drawString(s, gx - 1, gy, anchor);
            g.drawString(s, gx + 1, gy, anchor);
            g.drawString(s, gx - 1, gy + 1, anchor);
            g.drawString(s, gx, gy + 1, anchor);
            g.drawString(s, gx + 1, gy + 1, anchor);
        } else if (effect == EFFECT_SHADOW) {
            g.setColor(effectColor);
            g.drawString(s, gx + 1, gy + 1, anchor);
        }
        g.setColor(color);
        g.drawString(s, gx, gy, anchor);
    }

    private int runWidth(String s) {
        return font.stringWidth(s) + padWidth;
    }

    /**
     * Returns where the line starting at start should end (exclusive) so that it fits width,
     * preferring the last space, hyphen or CJK boundary; always takes at least one character.
     */
    private int fitLine(String text, int start, int end, int width) {
        // Width left for glyphs after the effect pad.
        int avail = width - padWidth;
        int w = 0;
        int lastBreak = -1;
        for (int i = start; i < end; i++) {
            char c = text.charAt(i);
            if (c == ' ') {
                lastBreak = i;
            } else if (i > start) {
                char prev = text.charAt(i - 1);
                // A break may fall after a hyphen, or before or after a wide character; the break
                // index is where the next line starts.
                if (prev == '-' || isWide(c) || isWide(prev)) {
                    lastBreak = i;
                }
            }
            w += font.charWidth(c);
            // Spaces never force a wrap, so trailing spaces may run past the width; trimEnd drops
            // them.
            if (w > avail && c != ' ') {
                // A break at start would make no progress, so the word is cut instead.
                if (lastBreak > start) {
                    return lastBreak;
                }
                // Cuts before the overflowing character. For example, 'abcdef' at 8 px per
                // character in width 20 passes 20 at 'c' (24), so the line is 'ab'. A lone first
                // character that overflows is still taken, so every call advances.
                return i > start ? i : start + 1;
            }
        }
        return end;
    }

    private static int trimEnd(String text, int start, int end) {
        while (end > start && text.charAt(end - 1) == ' ') {
            end--;
        }
        return end;
    }

    /** True for CJK and full-width characters, which may be broken between. */
    private static boolean isWide(char c) {
        // Everything from U+2E80 upward counts as wide.
        return c >= 0x2e80;
    }

    private static short[][] addLine(short[][] lines, int index, int start, int end) {
        if (index == lines.length) {
            short[][] grown = new short[lines.length * 2][];
            System.arraycopy(lines, 0, grown, 0, lines.length);
            lines = grown;
        }
        lines[index] = new short[] { (short) start, (short) end };
        return lines;
    }
}
