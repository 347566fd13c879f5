/*
 * Splits text into display lines and shows them one page at a time, with optional outline and wave
 * effects. Without the pager, the constructors split on newlines, word-wrap each line to width
 * with the font, and count pages from linesPerPage. scroll then moves pageIndex on key presses,
 * and draw renders that page's lines aligned left, centered or right. With the pager, splitting,
 * paging and drawing go to TextPager, using a page height of linesPerPage lines of tm.height +
 * tm.spacing.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class WrappedText {

    public TextPager pager;

    /**
     * Wrapped lines in non-pager mode; in pager mode the array is only sized to the pager's line
     * count.
     */
    public String[]    lines;
    public Font font;
    public int color = 0xffffff;
    /**
     * A negative value draws no outline.
     */
    public int outlineColor;
    public int drawX;
    public int drawY;
    public int frameCounter;
    public int width;
    public int lineHeight;
    /**
     * Must be non-zero in non-pager mode, because layoutLines divides by it.
     */
    public int linesPerPage;
    public int pageIndex;
    public int pageCount;
    public boolean usePager;
    /**
     * 3 centers, 1 right-aligns, and any other value left-aligns.
     */
    public byte align;
    /**
     * 0 draws text flat; otherwise characters are shifted up and down by this many pixels.
     */
    public int waveHeight;

    public WrappedText(String text, int width, int lineHeight, int linesPerPage, Font font, boolean usePager, TextMetrics tm) {
        setMetrics(width, lineHeight, linesPerPage, font);
        this.usePager = usePager;

        if (!this.usePager) {
            int textPos  = 0;
            int lastPos = 0;
            int textLen = text.length();
            Vector stringsVector = new Vector();

            // Splits on newlines: "a\nb" gives "a" and "b", and a trailing newline adds an empty
            // last line, so "a\n" gives "a" and "". Empty text gives no lines.
            while (lastPos < textLen) {
                String sym = text.substring(lastPos, lastPos + 1);
                if (sym.equals("\n")) {
                    stringsVector.addElement(text.substring(textPos, lastPos));
                    if (lastPos == textLen - 1) {
                       stringsVector.addElement("");
                    }
                    textPos = lastPos + 1;
                    lastPos++;
                }
                else if (++lastPos >= textLen) {
                   stringsVector.addElement(text.substring(textPos, lastPos));
                }
            }

            Vector wrappedVector = new Vector();
            String[] strings = new String[stringsVector.size()];
            stringsVector.copyInto(strings);

            for (int i = 0; i < strings.length; i++) {
                // Empty lines are kept as they are, so blank lines survive wrapping.
                if (strings[i].length() == 0) {
                   wrappedVector.addElement(strings[i]);
                } else {
                    String[] newStrings = wrapLine(strings[i], width, this.font);
                    for (int j = 0; j < newStrings.length; j++) {
                        wrappedVector.addElement(newStrings[j]);
                    }
                }
            }

            this.lines = new String[wrappedVector.size()];
            wrappedVector.copyInto(lines);
            layoutLines();
        } else {
            // The pager height is a pixel limit: 4 lines of height 12 with spacing 2 give 4 * 14 =
            // 56.
            pager = new TextPager(text, width, linesPerPage * (tm.height + tm.spacing), tm);
            this.lines = new String[pager.lineRanges.length];
            pageCount = pager.pageCount;
        }
    }

    public WrappedText(String[] srcStrings, int width, int lineHeight, int linesPerPage, Font font, boolean usePager, TextMetrics tm) {
        setMetrics(width, lineHeight, linesPerPage, font);
        this.usePager = usePager;

        if (!this.usePager) {
            Vector resultVector = new Vector();
            // Same wrapping as the String constructor, with each array entry taken as one line and
            // no newline splitting.
            for (int i = 0; i < srcStrings.length; i++) {
                if (srcStrings[i].length() == 0) {
                    resultVector.addElement(srcStrings[i]);
                }
                else {
                    String[] wrapped = wrapLine(srcStrings[i], width, this.font);
                    for (int j = 0; j < wrapped.length; j++) {
                        resultVector.addElement(wrapped[j]);
                    }
                }
            }

            this.lines = new String[resultVector.size()];
            resultVector.copyInto(lines);
            layoutLines();
        }
        else {
            pager = new TextPager(srcStrings, width, linesPerPage * (tm.height + tm.spacing), tm);
            this.lines = new String[pager.lineRanges.length];
            pageCount = pager.pageCount;
        }
    }

    private void setMetrics(int width, int lineHeight, int linesPerPage, Font font) {
        this.width = width;
        this.lineHeight = lineHeight;
        this.linesPerPage = linesPerPage;
        this.font = font;
    }

    private void layoutLines() {
        // Pages are rounded up: 7 lines at 3 per page give 2 full pages plus 1, so 3.
        this.pageCount = this.lines.length / this.linesPerPage;
        if (this.lines.length % this.linesPerPage != 0) {
            this.pageCount++;
        }
        this.pageIndex = 0;
    }

    public final void setStyle(byte align, int outlineColor, int color, int waveHeight) {
        this.align = align;
        this.color = color;
        this.outlineColor = outlineColor;
        this.waveHeight = waveHeight;
    }

    /**
     * Type 0 advances on any of three keys; type 1 goes back on key 1 and forward on key 2. In
     * non-pager mode the result is true only when a forward press comes on the last page.
     */
    public final boolean scroll(byte type) {
        boolean isLastPage = false;

        if (!this.usePager) {
            if (type == 0) {
                if (KeyInput.isPressed(1048576) || KeyInput.isPressed(131072) || KeyInput.isPressed(65536)) {
                    if (this.pageIndex < this.pageCount - 1) {
                        this.pageIndex++;
                    } else {
                        isLastPage = true;
                    }
                }
            }
            else if (type == 1) {
                if (KeyInput.isPressed(1)) {
                    if (this.pageIndex > 0) {
                        this.pageIndex--;
                    }
                }
                else if (KeyInput.isPressed(2)) {
                    if (this.pageIndex < this.pageCount - 1) {
                        this.pageIndex++;
                    } else {
                        isLastPage = true;
                    }
                }
            }
        } else {
            if (type == 0) {
                if (KeyInput.isPressed(1048576) || KeyInput.isPressed(131072) || KeyInput.isPressed(65536)) {
                    // In pager mode the pager decides both the paging and the result, and
                    // pageIndex only mirrors its currentPage.
                    isLastPage = this.pager.advance();
                    this.pageIndex = this.pager.currentPage;
                }
            }
            else if (type == 1) {
                if (KeyInput.isPressed(1)) {
                    isLastPage = this.pager.retreat();
                    this.pageIndex = this.pager.currentPage;
                }
                else if (KeyInput.isPressed(2)) {
                    isLastPage = this.pager.advance();
                    this.pageIndex = this.pager.currentPage;
                }
            }
        }

        return isLastPage;
    }

    public final void draw(Graphics g, int x, int y) {
        this.drawX = x;
        this.drawY = y;

        if (!this.usePager) {
            this.frameCounter++;
            if (this.lines == null) {
                return;
            }
            g.setFont(this.font);
            for (int i = 0; i < this.linesPerPage; i++) {
                int lineIndex;
                if ((lineIndex = this.linesPerPage * this.pageIndex + i) < this.lines.length) {
                    int lineX;
                    switch (this.align) {
                        default: {
                            lineX = this.drawX;
                            break;
                        }
                        case 3: {
                            // Centering adds half the leftover width: a width of 100 and a
                            // 40-pixel line start 30 pixels in.
                            lineX = this.drawX + (this.width - this.font.stringWidth(this.lines[lineIndex]) >> 1);
                            break;
                        }
                        case 1: {
                            lineX = this.drawX + this.width - this.font.stringWidth(this.lines[lineIndex]);
                            break;
                        }
                    }
                    drawOutlinedText(g, this.lines[lineIndex], lineX, this.drawY + this.lineHeight * i, this.color, this.outlineColor, this.waveHeight);
                }
            }
        }
        else {
            // The pager takes a Graphics anchor instead, with the same mapping from align.
            int anchor = 0;
            switch (this.align) {
                case 3: {
                    anchor = Graphics.HCENTER | Graphics.TOP;
                    break;
                }
                case 1: {
                    anchor = Graphics.RIGHT | Graphics.TOP;
                    break;
                }
                default: {
                    anchor = Graphics.LEFT | Graphics.TOP;
                    break;
                }
            }

            this.pager.draw(g, this.drawX, this.drawY, anchor);
        }
    }

    /**
     * Greedy wrap: a line grows while its width stays below maxWidth. On overflow it breaks after
     * the current character if that is a space, else after the last space in the line, else before
     * the current character with a hyphen added. The final character always closes the last line.
     */
    private static String[] wrapLine(String s, int maxWidth, Font font) {
        int len  = s.length();
        int lineStart = 0;
        int lineEnd = 0;
        int lastSpace = 0;
        boolean breakLine  = false;
        boolean insertHyphen = false;
        Vector stringVector  = new Vector();

        for (int i = 0; i < len; i++) {
            breakLine = false;
            insertHyphen = false;
            char c = s.charAt(i);

            if (i == len - 1) {
                lineEnd = i + 1;
                breakLine = true;
            } else {
                if (c == ' ') {
                    lastSpace = i;
                }

                // The width is measured from lineStart through i, and a line must stay strictly
                // narrower than maxWidth.
                if (font.substringWidth(s, lineStart, i - lineStart + 1) < maxWidth) {
                    continue;
                }

                if (c == ' ') {
                    lineEnd = i + 1;
                } else if (lastSpace <= lineStart) {
                    lineEnd = i;
                    insertHyphen = true;
                } else {
                    // Characters after the last space were already scanned, but moving lineStart
                    // to them carries them into the next line.
                    lineEnd = lastSpace + 1;
                }

                breakLine = true;
            }

            if (!breakLine) continue;

            String breakString = s.substring(lineStart, lineEnd);

            if (insertHyphen) {
                breakString = new StringBuffer().append(breakString).append("-").toString();
            }

            stringVector.addElement(breakString);
            lineStart = lineEnd;
        }

        String[] result = new String[stringVector.size()];
        stringVector.copyInto(result);
        return result;
    }

    /**
     * The outline is eight copies offset by one pixel in every direction, painted under the main
     * text.
     */
    private static void drawOutlined(Graphics g, String text, int x, int y, int color, int outlineColor) {
        if (outlineColor >= 0) {
            g.setColor(outlineColor);
            g.drawString(text, x - 1, y - 1, 0);
            g.drawString(text, x, y - 1, 0);
            g.drawString(text, x + 1, y - 1, 0);
            g.drawString(text, x - 1, y, 0);
            g.drawString(text, x + 1, y, 0);
            g.drawString(text, x - 1, y + 1, 0);
            g.drawString(text, x, y + 1, 0);
            g.drawString(text, x + 1, y + 1, 0);
        }
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    private static void drawOutlinedText(Graphics g, String text, int x, int y, int color, int outlineColor, int waveHeight) {
        if (waveHeight == 0) {
            drawOutlined(g, text, x, y, color, outlineColor);
            return;
        }

        // each character is shifted vertically in a repeating wave
        int[] offsets = { -waveHeight, 0, waveHeight, 0 };
        // Offsets repeat every 4 characters: with waveHeight 2, "abcde" is drawn at y-2, y, y+2,
        // y, y-2, and each character's x is the width of the text before it.
        for (int l = 0; l < text.length(); l++) {
            int charOffset = g.getFont().substringWidth(text, 0, l);
            drawOutlined(g, text.substring(l, l + 1), x + charOffset, y + offsets[l & 3], color, outlineColor);
        }
    }
}
