/*
 * Splits text into lines through a TextMetrics and shows it either one page at a time or as a
 * continuous scroll. advance and retreat move one page or one scroll step, and in page mode they
 * return true once there is no page left in that direction.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextPager {

    public int scrollOffset;

    public int height;
    public int width;
    public String text;
    public short[][] lineRanges;
    public int currentPage;
    public int pageCount;
    public int linesPerPage;
    public boolean scrolling = false;
    public int scrollStep = 1;
    public TextMetrics renderer;

    public TextPager(String text, final int width, final int height, final TextMetrics renderer) {
        this.renderer = renderer;
        this.text = text;
        this.width = width;
        this.height = height;

        lineRanges = (short[][]) this.renderer.layoutText(this.text, this.width);
        // For example, height 100 with 18 px lines and 2 px spacing gives 5 lines per page; 12
        // lines then need 3 pages because of the rounding up below.
        linesPerPage = this.height / (this.renderer.lineHeight + this.renderer.lineSpacing); // 每页的行数

        pageCount = lineRanges.length / linesPerPage;
        if (lineRanges.length % linesPerPage != 0) {
            pageCount++;
        }
    }

    public TextPager(final String[] lines, final int width, final int height, final TextMetrics renderer) {
        text = "";
        for (int i = 0; i < lines.length; i++) {
            // Each line gets a newline after it, so the joined text always ends with one.
            text = text + lines[i] + "\n";
        }

        this.renderer = renderer;
        this.width = width;
        this.height = height;

        lineRanges = (short[][]) this.renderer.layoutText(this.text, this.width);
        linesPerPage = this.height / (this.renderer.lineHeight + this.renderer.lineSpacing); // 每页的行数

        pageCount = lineRanges.length / linesPerPage;
        if (lineRanges.length % linesPerPage != 0) {
            pageCount++;
        }
    }

    public final void draw(final Graphics g, final int x, final int y, final int anchor) {
        if (scrolling) {
            g.setClip(x, y, width, height);
            renderer.drawText(g, text, x, y - scrollOffset, width, 0xFFFF, anchor);
        } else {
            // Shows linesPerPage lines starting at line currentPage * linesPerPage.
            renderer.drawTextPage(g, text.toCharArray(), x, y, width, height, anchor, currentPage *
                    linesPerPage, linesPerPage);
        }
    }

    public final boolean advance() {
        // In scroll mode the offset has no bound and the method never reports an end.
        if (scrolling) {
            scrollOffset += scrollStep;
        } else if (currentPage < pageCount - 1) {
            currentPage++;
        } else {
            return true;
        }
        return false;
    }

    public final boolean retreat() {
        if (scrolling) {
            scrollOffset -= scrollStep;
        } else if (currentPage > 0) {
            currentPage--;
        } else {
            return true;
        }
        return false;
    }
}
