package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import game.Panda;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
    public static GameFont fontSmall;
    public static GameFont bodyFont;
    public static GameFont extraFont;
    public Pet levelData;
    public static DirectGraphics directGraphics;
    public BaseScreen controller;
    public Image[] bannerImages;
    public Image[] buttonImages;
    public byte screenState;
    public byte pendingKey;
    public byte exitRequested;
    public int[] heights;
    public static Image footerImage;
    public Image pandaImage;
    public static Image panelImage;
    public Image heartImage;
    public Image[] barImages;
    public byte scrollIndex;
    public int[] scoreBuffer = new int[8];
    public String[] names = new String[8];
    public int visibleRows;
    public final int[] defaultScores = new int[] {
        800, 700, 600, 500, 400, 300, 200, 100
    };
    public static String[] messages;
    public static String ecapUrl = null;
    public static String onlineUrl = null;
    public boolean ecapEnabled;
    public int[][] starXs;
    public int[][] starYs;
    public static Image starImage;
    public int starStepX;
    public int starStepY;
    public static Image arrowImage;
    public int animFrame;
    public int clawFrame;
    public int clawSlots;
    public int slotIndex;
    public int infoLines;
    public int infoScroll;
    public int messageLines;
    public int selectedLevel;
    public static Image backgroundImage;
    public Image frameImage2;
    public static int animTick;
    public static int cornerInsetY;
    public boolean newHighScore;
    public int newScorePosition;

    private void paintStatus(Graphics g) {
        paintBorder(g, directGraphics, backgroundImage);

        int pandaHeight = 0;
        int width = 0;
        int heartWidth = 0;
        int heartHeight = 0;

        if (heartImage != null) {
            heartWidth = heartImage.getWidth() / 2;
            heartHeight = heartImage.getHeight();
        }
        int x = add(21, 0);
        int topMargin = add(21, 0);
        paintFramedPanel(g, directGraphics, panelImage, x, topMargin, 310, 110);
        paintFramedPanel(g, directGraphics, panelImage, x, topMargin + 110 + 14, 310, 250);

        if (pandaImage != null) {
            pandaHeight = pandaImage.getHeight();
            // The portrait column is a quarter wider than the image. The name, divider and the
            // right-hand text column are all laid out from this width.
            width = pandaImage.getWidth() * 5 / 4;
            g.setColor(3381606);
            g.fillRect(x, topMargin + 73 - 16, 14 + (width - pandaImage.getWidth()) / 2 + width, 52);
            g.drawImage(pandaImage, x + (14 + (width - pandaImage.getWidth()) / 2 + width - pandaImage.getWidth()) / 2, topMargin + 14, 0);
            g.fillRect(x + 14 + (width - pandaImage.getWidth()) / 2 + width - 2, topMargin, 2, 110);
            g.drawImage(frameImage2, x, topMargin, 0);
        }
        int innerX = x + 14;
        int innerY = topMargin + 14;

        // The name wraps to the width of the portrait column and sits just below the portrait.
        WrappedText text = new WrappedText(levelData.name, 14 + (width - pandaImage.getWidth()) / 2 + width, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);

        text.setOutline((byte) 3, 0, 16777215, 0);
        text.draw(g, innerX - 14, innerY + pandaHeight);

        paintDivider(g, innerX - 14 + (14 + (width - pandaImage.getWidth()) / 2) / 2, innerY + pandaHeight + UiConstants.lineHeight, width);

        // Three label rows spaced two lines apart span five lines, centred in the 82-px inner
        // height of the top panel (110 minus two 14-px insets). For example, lineHeight 14 gives
        // an offset of 6.
        int topMarginText = innerY + (82 - UiConstants.lineHeight * 5) / 2;

        WrappedText text2 = new WrappedText(messages[113] + " :", 254 - width, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text2.setOutline((byte) 0, 0, 16777215, 0);
        text2.draw(g, innerX + width + 28, topMarginText);

        int width3 = measureWidth(messages[113] + " :", fontSmall, UiConstants.font);

        paintDivider(g, innerX + width + 28 + width3, topMarginText + UiConstants.lineHeight - 2, 282 - width - width3 - 28);

        int leftX3 = innerX + width + 28 + width3;
        int topY3 = topMarginText + UiConstants.lineHeight - 2 - heartHeight;
        int i3 = 282 - width - width3 - 28;
        // centre the four hearts in the space after the label
        leftX3 += (282 - width - width3 - 28 - (heartWidth * 4 + 21)) / 2;

        if (heartImage != null) {
            for (int i7 = 0; i7 < 4; i7++) {
                // The heart image holds two frames side by side. The clip shows one frame, and
                // shifting left by heartWidth shows the second frame. Indices up to level are
                // drawn with the first frame, so level 0 still shows one.
                g.setClip(leftX3, topY3, heartWidth, heartHeight);
                if (i7 <= levelData.level) {
                    g.drawImage(heartImage, leftX3, topY3, 0);
                } else {
                    g.drawImage(heartImage, leftX3 - heartWidth, topY3, 0);
                }
                leftX3 += heartWidth + 7;
            }
        }
        topMarginText += UiConstants.lineHeight * 2;

        text2 = new WrappedText(messages[115] + " :", 254 - width, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text2.setOutline((byte) 0, 0, 16777215, 0);
        text2.draw(g, innerX + width + 28, topMarginText);

        width3 = measureWidth(messages[113] + " :", fontSmall, UiConstants.font);

        paintDivider(g, innerX + width + 28 + width3, topMarginText + UiConstants.lineHeight - 2, 282 - width - width3 - 28);

        leftX3 = innerX + width + 28 + width3;
        text2 = new WrappedText("" + levelData.days, i3, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);

        text2.setOutline((byte) 3, 0, 16777215, 0);
        text2.draw(g, leftX3, topMarginText + UiConstants.lineHeight - 2 - UiConstants.lineHeight);

        topMarginText += UiConstants.lineHeight * 2;

        text2 = new WrappedText(messages[84] + " :", 254 - width, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text2.setOutline((byte) 0, 0, 16777215, 0);
        text2.draw(g, innerX + width + 28, topMarginText);

        width3 = measureWidth(messages[113] + " :", fontSmall, UiConstants.font);

        paintDivider(g, innerX + width + 28 + width3, topMarginText + UiConstants.lineHeight - 2, 282 - width - width3 - 28);

        leftX3 = innerX + width + 28 + measureWidth(messages[84] + ":", fontSmall, UiConstants.font);
        text2 = new WrappedText("" + levelData.score, i3, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);

        text2.setOutline((byte) 3, 0, 16777215, 0);
        text2.draw(g, leftX3, topMarginText + UiConstants.lineHeight - 2 - UiConstants.lineHeight);

        // Centre the four stat blocks vertically in the 250-px lower panel, which starts 124 px
        // below the top margin (110-px panel plus a 14-px gap).
        int y = add(21, 0) + (124 + (250 - (56 + UiConstants.lineHeight * 4 + 56 + 8)) / 2);

        x = innerX + 14;

        WrappedText text3 = new WrappedText(messages[106] + ":", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text3.setOutline((byte) 0, 0, 16777215, 0);
        text3.draw(g, x, y);

        paintDivider(g, x, y + UiConstants.ascent + 2, measureWidth(messages[106] + ":", fontSmall, UiConstants.font));

        y += UiConstants.lineHeight + 3;
        paintBar(g, x, y, 254, levelData.hunger);

        text3 = new WrappedText(levelData.hunger + "%", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text3.setOutline((byte) 3, 0, 16777215, 0);
        // Centre the percentage text on the 14-px bar.
        text3.draw(g, x, y + (14 - UiConstants.lineHeight) / 2 + 1);

        y += 14 + UiConstants.lineHeight;
        text3 = new WrappedText(messages[108] + ":", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text3.setOutline((byte) 0, 0, 16777215, 0);
        text3.draw(g, x, y);

        paintDivider(g, x, y + UiConstants.ascent + 2, measureWidth(messages[108] + ":", fontSmall, UiConstants.font));

        y += UiConstants.lineHeight + 3;
        paintBar(g, x, y, 254, levelData.tiredness);

        text3 = new WrappedText(levelData.tiredness + "%", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text3.setOutline((byte) 3, 0, 16777215, 0);
        text3.draw(g, x, y + (14 - UiConstants.lineHeight) / 2 + 1);

        y += 14 + UiConstants.lineHeight;
        text3 = new WrappedText(messages[107] + ":", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text3.setOutline((byte) 0, 0, 16777215, 0);
        text3.draw(g, x, y);

        paintDivider(g, x, y + UiConstants.ascent + 2, measureWidth(messages[107] + ":", fontSmall, UiConstants.font));

        y += UiConstants.lineHeight + 3;
        paintBar(g, x, y, 254, levelData.clean);

        text3 = new WrappedText(levelData.clean + "%", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text3.setOutline((byte) 3, 0, 16777215, 0);
        text3.draw(g, x, y + (14 - UiConstants.lineHeight) / 2 + 1);

        y += 14 + UiConstants.lineHeight;
        text3 = new WrappedText(messages[105] + ":", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text3.setOutline((byte) 0, 0, 16777215, 0);
        text3.draw(g, x, y);

        paintDivider(g, x, y + UiConstants.ascent + 2, measureWidth(messages[105] + ":", fontSmall, UiConstants.font));

        y += UiConstants.lineHeight + 3;
        paintBar(g, x, y, 254, levelData.mood);

        text3 = new WrappedText(levelData.mood + "%", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        text3.setOutline((byte) 3, 0, 16777215, 0);
        text3.draw(g, x, y + (14 - UiConstants.lineHeight) / 2 + 1);

        drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage) - 5, 416 - imageHeight(footerImage) - 5);
    }

    private void paintBar(Graphics g, int x, int y, int width, int stat) {
        if (barImages != null) {
            int i;
            int i2;
            // the filled bar is clipped to the stat percentage
            g.setClip(x, y, (width * stat) / 100, barImages[2].getHeight());

            i2 = width - barImages[2].getWidth() - barImages[4].getWidth();
            // Round the tile count up so the tiles cover the whole gap between the caps; any
            // overhang is covered by the end cap drawn afterwards.
            i = i2 / barImages[3].getWidth();

            if (i2 % barImages[3].getWidth() != 0) {
                i += 1;
            }
            g.drawImage(barImages[2], x, y, 0);

            for (int i3 = 0; i3 < i; i3++) {
                g.drawImage(barImages[3], x + barImages[2].getWidth() + i3 * barImages[3].getWidth(), y, 0);
            }
            g.drawImage(barImages[4], (x + width) - barImages[4].getWidth(), y, 0);
            resetClip(g);

            i2 = width - (barImages[0].getWidth() * 2);
            i = i2 / barImages[1].getWidth();

            if (i2 % barImages[1].getWidth() != 0) {
                i += 1;
            }
            g.drawImage(barImages[0], x, y, 0);

            for (int i4 = 0; i4 < i; i4++) {
                g.drawImage(barImages[1], x + barImages[0].getWidth() + i4 * barImages[1].getWidth(), y, 0);
            }
            // The right end cap reuses the left cap image flipped horizontally (DirectGraphics
            // transform 8192).
            directGraphics.drawImage(barImages[0], x + width - barImages[0].getWidth(), y, 0, 8192);
        }
    }

    /**
     * The panel is drawn as a 2-px outer rectangle filled by an inner rectangle. One corner image
     * supplies all four corners through the transforms: 8192 flips it horizontally, 16384
     * vertically, and 180 rotates it.
     */
    private static void paintFramedPanel(Graphics g, DirectGraphics gdx, Image frame, int x, int y, int width, int height) {
        g.setColor(3381606);
        g.fillRect(x, y, width, height);

        g.setColor(16777130);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);

        if (frame != null) {
            int frameWidth = frame.getWidth();
            int frameHeight = frame.getHeight();
            g.drawImage(frame, x, y, 0);
            gdx.drawImage(frame, x + width - frameWidth, y, 0, 8192);
            gdx.drawImage(frame, x, y + height - frameHeight, 0, 16384);
            gdx.drawImage(frame, x + width - frameWidth, y + height - frameHeight, 0, 180);
        }
    }

    private static void paintDivider(Graphics g, int x, int y, int width) {
        // Reset the clip because the heart and bar drawing before this leaves a narrow clip set.
        resetClip(g);

        g.setColor(6710988);

        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y + 2, x + width, y + 2);
    }

    /**
     * Restores eight default entries in descending score order, as the insertion logic expects.
     */
    private void resetHighScores() {
        for (int i = 0; i < scoreBuffer.length; i++) {
            scoreBuffer[i] = defaultScores[i];
            names[i] = "AAAAA";
        }
    }

    // newScorePosition becomes the 1-based rank the current score would take
    private void findScorePosition() {
        // Counts up before each comparison, so a win at index 0 gives rank 1. A score equal to an
        // existing entry does not beat it and ranks below it. With no win the count ends at 8.
        newScorePosition = 0;
        for (int i = 0; i < scoreBuffer.length; i++) {
            newScorePosition++;
            if (levelData.score > scoreBuffer[i]) {
                newHighScore = true;
                break;
            }
        }
    }

    private void insertHighScore() {
        findScorePosition();

        if (newHighScore) {
            for (int i = scoreBuffer.length - 1; i > newScorePosition - 1; i--) {
                // Shift from the bottom up so each entry moves into the slot below before that
                // slot is overwritten; the entry in the last slot drops off the table. For
                // example, a new rank 3 moves indices 2 to 6 into 3 to 7 and then writes the new
                // score at index 2.
                scoreBuffer[i] = scoreBuffer[i - 1];
                names[i] = names[i - 1];
            }
            scoreBuffer[newScorePosition - 1] = levelData.score;
            names[newScorePosition - 1] = levelData.name;
        }
    }

    private void saveHighScores() {
        RecordStoreCache recordStore = new RecordStoreCache();

        try {
            recordStore.open("highScore");

            for (int i = 0; i < scoreBuffer.length; i++) {
                // Scores are stored as strings under keys point0 to point7 and name0 to name7.
                // loadHighScores reads back these same keys.
                recordStore.put("point" + i, "" + scoreBuffer[i]);
                recordStore.put("name" + i, names[i]);
            }
            recordStore.close();
        } catch (Exception ex) {
        }
    }

    private void loadHighScores() {
        RecordStoreCache recordStore = new RecordStoreCache();

        try {
            recordStore.open("highScore");

            // A missing "name0" means the table has never been saved, so the defaults are used.
            // Any store error is swallowed, which can leave the buffers partly loaded.
            if (RecordStoreCache.get("name0") == null) {
                resetHighScores();
            } else {
                for (int i = 0; i < scoreBuffer.length; i++) {
                    scoreBuffer[i] = RecordStoreCache.getInt("point" + i, 0);
                    names[i] = RecordStoreCache.get("name" + i);
                }
            }
            recordStore.close();
        } catch (Exception ex) {
        }
    }

    private void paintHighScores(Graphics g) {
        WrappedText wrappedText;
        int y = 35 + UiConstants.rowHeight / 2;
        int arrowWidth = getSliceWidth(arrowImage);
        int arrowHeight = getImageHeight(arrowImage);
        int rowSpacing = UiConstants.lineHeight;

        paintBackground(g, true, true);

        wrappedText = new WrappedText(lookupTexts(Strings.textIds)[4], 352, UiConstants.rowHeight, 1, UiConstants.font, true, bodyFont);
        wrappedText.setOutline((byte) 3, 0, 16777215, 0);
        wrappedText.draw(g, 0, y);

        y += UiConstants.rowHeight;

        int width = measureWidth(messages[82], fontSmall, UiConstants.font) + 5 + 6;

        wrappedText = new WrappedText(messages[82], width, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        wrappedText.setOutline((byte) 3, 0, 16777215, 0);
        wrappedText.draw(g, 0, y);

        wrappedText = new WrappedText(messages[83], (352 - width) / 2, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        wrappedText.setOutline((byte) 3, 0, 16777215, 0);
        wrappedText.draw(g, width, y);

        wrappedText = new WrappedText(messages[84], (352 - width) / 2, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        wrappedText.setOutline((byte) 3, 0, 16777215, 0);
        wrappedText.draw(g, width + (352 - width) / 2, y);

        y += UiConstants.lineHeight + UiConstants.lineHeight / 2;

        // Rows are spaced one and a half lines apart, and the count is whatever fits in the 312-px
        // panel below the title and header.
        visibleRows = (312 - UiConstants.rowHeight * 3 / 2 - UiConstants.lineHeight * 5 / 2) / (rowSpacing + rowSpacing / 2);

        for (int i = 0; i < visibleRows; i++) {
            if (i < 8) {
                drawText(g, new StringBuffer().append("").append((i + scrollIndex) + 1).append(".").toString(), 0, y, 0, width, 1, UiConstants.font, (byte) 3, true, fontSmall);
                drawText(g, names[i + scrollIndex], width, y, 0, (352 - width) / 2, 1, UiConstants.font, (byte) 3, true, fontSmall);
                drawText(g, formatWithCommas(scoreBuffer[i + scrollIndex]), width + (352 - width) / 2, y, 0,
                        (352 - width) / 2, 1, UiConstants.font, (byte) 3, true, fontSmall);
                y += UiConstants.lineHeight + UiConstants.lineHeight / 2;
            }
        }
        // The up arrow shows only when entries are hidden above, and the down arrow only when
        // entries are hidden below.
        if (scrollIndex > 0) {
            drawImageSlice(g, arrowImage, 2, (352 - arrowWidth) / 2, 35);
        }

        if (visibleRows + scrollIndex < 8) {
            drawImageSlice(g, arrowImage, 1, (352 - arrowWidth) / 2, 347 - arrowHeight - arrowHeight / 3);
        }
        drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
    }

    private void handleInput() {
        if (KeyInput.isPressed(131072)) {
            screenState = pendingKey;
            // State 3 raises the exit flag and returns, so no scroll key is handled in the same
            // call.
            if (screenState == 3) {
                exitRequested = 1;
                return;
            }
        } else if (KeyInput.isPressed(1)) {
            if (scrollIndex > 0) {
                scrollIndex = (byte) (scrollIndex - 1);
                return;
            }
        } else if (KeyInput.isPressed(2) && scrollIndex + visibleRows < 8) {
            scrollIndex = (byte) (scrollIndex + 1);
        }
    }

    // inserts a comma between every group of three digits
    private static String formatWithCommas(int number) {
        String s = "";
        String numStr = "" + number;
        // The leading group takes length mod 3 digits, or 3 when that is 0. For example, 1234567
        // gives "1,234,567" and 123456 gives "123,456".
        int firstGroupSize = firstGroupLength(numStr);
        for (int i = 0; i < numStr.length(); i++) {
            s = s + numStr.substring(i, i + 1);
            if (i + 1 >= firstGroupSize) {
                if ((i + 1 - firstGroupSize) % 3 == 0 && i + 1 < numStr.length()) {
                    s = s + ",";
                }
            }
        }
        return s;
    }

    private static int firstGroupLength(String number) {
        int i = number.length();
        int remainder = i % 3;
        if (remainder == 0) {
            return 3;
        }
        return remainder;
    }

    private void loadAppProperties() {
        try {
            if (Panda.midlet != null) {
                ecapUrl = Panda.midlet.getAppProperty("URL_ECAP_GMG");
            }
            // A null, empty, "0" or "null" property disables the link. Any exception while reading
            // the properties also leaves it disabled.
            if (ecapUrl == null || ecapUrl.equals("0") || ecapUrl.equals("") || ecapUrl.equals("null")) {
                ecapEnabled = false;
            } else {
                ecapEnabled = true;
            }
            onlineUrl = Panda.midlet.getAppProperty("URL_HS_ONLINE");
        } catch (Exception e) {
            e.printStackTrace();
            ecapEnabled = false;
        }
    }

    /**
     * animateStars moves the stars one step. drawBorder adds the content band from y 29 to y 353
     * and the corner icons.
     */
    private void paintBackground(Graphics g, boolean animateStars, boolean drawBorder) {
        fillScreen(g, 11130690);

        if (starImage != null) {
            for (int y = 0; y < starXs.length; y++) {
                for (int x = 0; x < starXs[y].length; x++) {
                    g.drawImage(starImage, starXs[y][x], starYs[y][x], 0);
                    if (animateStars) {
                        // animFrame cycles 0 to 9 and advances once per star drawn, not once per
                        // frame.
                        if (animFrame < 9) {
                            animFrame += 1;
                        } else {
                            animFrame = 0;
                        }
                        starXs[y][x] += 1;
                        starYs[y][x] += 1;
                    }
                }
            }
            if (animateStars) {
                // once the last star leaves the screen, shift the grid back by one step
                if (starXs[starXs.length - 1][starXs[starXs.length - 1].length - 1] >= 352 && starYs[starYs.length - 1][starYs[starYs.length - 1].length - 1] >= 416) {
                    for (int y = 0; y < starXs.length; y++) {
                        for (int x = starXs[y].length - 1; x > 0; x--) {
                            starXs[y][x] = starXs[y][x - 1];
                        }
                    }
                    for (int y = 0; y < starXs.length; y++) {
                        starXs[y][0] = starXs[y][1] - starStepX;
                    }

                    for (int y = starYs.length - 1; y > 0; y--) {
                        for (int x = 0; x < starYs[y].length; x++) {
                            starYs[y][x] = starYs[y - 1][x];
                        }
                    }
                    for (int i7 = 0; i7 < starYs[0].length; i7++) {
                        starYs[0][i7] = starYs[1][i7] - starStepY;
                    }
                }
            }
        }

        if (drawBorder) {
            g.setColor(2106178);

            g.fillRect(0, 29, 352, 324);

            g.setColor(16777130);

            g.fillRect(0, 32, 352, 318);

            g.setColor(2106178);
            g.fillRect(0, 33, 352, 316);

            g.setColor(16777130);

            g.fillRect(0, 35, 352, 312);

            drawIcons(g, 352 - animTick, 347 - cornerInsetY, 0, 347 - cornerInsetY);
        }
    }

    /**
     * Nested rectangles, each inset from the last, build the frame around the fixed 352x416
     * layout. The corner image is mirrored as in paintFramedPanel.
     */
    private static void paintBorder(Graphics g, DirectGraphics gdx, Image frameImage) {
        fillScreen(g, 16777215);

        g.setColor(0);

        g.fillRect(1, 1, 350, 414);

        g.setColor(3394644);

        g.fillRect(2, 2, 348, 412);

        g.setColor(0);
        g.fillRect(4, 4, 344, 408);

        g.setColor(16777130);
        g.fillRect(5, 5, 342, 406);

        g.setColor(11193446);
        g.fillRect(7, 7, 338, 402);

        if (frameImage != null) {
            int frameWidth = frameImage.getWidth();
            int frameHeight = frameImage.getHeight();
            g.drawImage(frameImage, 0, 0, 0);
            gdx.drawImage(frameImage, 352 - frameWidth, 0, 0, 8192);
            gdx.drawImage(frameImage, 0, 416 - frameHeight, 0, 16384);
            gdx.drawImage(frameImage, 352 - frameWidth, 416 - frameHeight, 0, 180);
        }

        drawIcons(g, (352 - animTick) - 7, 416 - cornerInsetY - 6 - 1, 7, 7);
    }
}
