package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Main game canvas: info, message and statistics boxes, the level list screen, music start and
// stop, and a few frame and icon helpers.
public final class Display extends Canvas implements Runnable {
	public static TextMetrics fontSmall;
	public static TextMetrics bodyFont;
	public static TextMetrics fontLarge;

	public Pet         levelData;
	public static Random       random    = new Random();
	public static DirectGraphics     directGraphics;
    public int                 count;

    public Image frameImages[];
    public Image bannerImages[];
    public Image buttonImages[];

    public int                 menuIndex;
    public int                 counter;
    public int                 cursorB;
    public int                 cursorC;
    public byte                softKeyTick;
    public byte                screenState;
    public byte                pendingKey;
    public byte                dialogState;
    public int[]              heights;
    public int[]               itemSizes;
    public int[]               itemRows;
    public int[]               colors;
    public int[]               itemPositions;
    public static Image scrollArrow;
    public MenuState gameClock;
    public static Image footerImage;

    public static String[] messages;

    public static RecordStore              recordStore;
    public SoundPlayer  inputController;
    public static String[]            musicFiles;

    public static int[][]          musicLoops;
    public static boolean[]        musicFlags;
    public TextBox     infoBox;
    public int                 infoLines;
    public int                 infoScroll;

    public TextBox     messageBox;
    public int                 messageLines;
    public TextBox     statsBox;

    public int                 selectedLevel;
    public int                 statsLines;
    public boolean             pendingStart;
    public int[]              barHeights;
    public int completedCount;
    public int layoutY;
    public int pendingAction;
    public int rowHeight;
    public byte viewState;
    public boolean scrolling;
    public byte scrollDirection;
    public Image doneImage;

    public static int textScroll;
    public static Image smallCornerImage;

    public static AnimatedSprite leftIcon;
    public static AnimatedSprite rightIcon;
    public static int animTick;

    public static Image largeCornerImage;

    public AnimatedSprite softKeys;

	private void startMenuMusic()
	{
		// Builds a player only when none exists, so repeated calls keep a single menu track.
		if(inputController == null)
		{
            musicFiles = new String[]{
                "/res/sound/menu.mid"
            };
            musicLoops = new int[][]{
                {
                    0, 0, 0
                }
            };
            musicFlags = new boolean[]{
                true
            };
			inputController = new SoundPlayer(musicFiles, musicLoops, musicFlags, true);
		}
	}

	private void stopMusic()
	{
		// Always leaves inputController null, whether or not a player existed.
		if(inputController != null)
        {
            inputController.release();
        }
		inputController = null;
	}

	private void startTipMusic()
	{
        // Replaces the shared static track tables and the player reference without checking for an
        // existing player.
        musicFiles = new String[]{
            "/res/sound/tip.mid"
        };
        musicLoops = new int[][]{
            {
                0, 0, 0
            }
        };
        musicFlags = new boolean[]{
            false
        };
		inputController = new SoundPlayer(musicFiles, musicLoops, musicFlags, true);
	}

	private void stopAndResetMusic()
	{
		// Garbage collection runs only when a player was actually released.
		if(inputController != null)
		{
			inputController.release();
			inputController = null;
			collectGarbage();
		}
	}

	private void pauseMusic()
	{
		if(inputController != null)
        {
            inputController.pause();
        }
	}

    /**
     * Saves the current state in pendingKey and switches to 17, except when already in 9 or 17, so
     * a second hide cannot overwrite the saved state with 17. Playback is stopped, but the player
     * is kept.
     */
    public final void hideNotify()
    {
        if(screenState == 9 || screenState == 17)
        {
            return;
        } else
        {
            pendingKey = screenState;
            screenState = 17;
            if(inputController != null)
            {
                inputController.stopPlayback();
            }
            return;
        }
    }

    /**
     * Nothing is restored here. The state saved by hideNotify stays in pendingKey.
     */
    public final void showNotify()
    {
    }

    /**
     * The dialog is 234x138 at (59,139), so its bottom edge is at y 277. Text that overflows one
     * page starts just below the top arrow. Shorter text is centred in the 138-pixel height.
     */
    private void paintInfoBox(Graphics graphics)
    {
        int i2 = getImageHeight(scrollArrow);
        int j2 = getSliceWidth(scrollArrow);
        drawDialog(graphics, 59, 139, 234, 138, true);
        if(infoBox.lines.length > infoLines)
        {
            infoBox.draw(graphics, 72 + 4, 139 + 5 + i2);
        } else
        {
            infoBox.draw(graphics, 72 + 4, 139 + (128 + 10 - listHeight(infoBox, UiConstants.smallLineHeight)) / 2);
        }
        if(infoBox.page > 0)
        {
            // Slice 2 is the upward arrow at the top, shown once past the first page. Slice 1, at
            // the bottom, is shown while more pages follow. With a 16-pixel arrow they sit at y
            // 147 and 253.
            drawImageSlice(graphics, scrollArrow, 2, 59 + (234 - j2) / 2, 139 + (i2 >> 1));
        }
        if(infoBox.page < infoBox.pageCount - 1)
        {
            drawImageSlice(graphics, scrollArrow, 1, 59 + (234 - j2) / 2, 277 - (i2 * 3) / 2);
        }
    }

    public final void initInfoBox()
    {
        infoScroll    = 0;
        // The lines that fit between the two arrows. For example, with a 16-pixel arrow and
        // 16-pixel lines, (128-32)/16 = 6.
        infoLines = (128 - 2 * getImageHeight(scrollArrow)) / UiConstants.smallLineHeight;
        infoBox     = null;
        infoBox = new TextBox(lookupTexts(LabelTable.infoTextIds)[gameClock.infoIndex] + '\n' + messages[119], 72 + 128, UiConstants.smallLineHeight, infoLines, UiConstants.font, true, fontSmall);
        infoBox.setOutline((byte) 3, 0, 0xffffff, 0);
        dialogState      = 5;
        // Indexes 0-3 select mode 0 with menuIndex equal to the index. Indexes 4-6 select mode 4
        // with cursorC 0-2, and index 5 also calls getSick. Any other index leaves mode and
        // cursors unchanged.
        switch(gameClock.infoIndex)
        {
        default:
            break;

        case 0: // '\0'
            gameClock.mode = 0;
            menuIndex = 0;
            break;

        case 1: // '\001'
            gameClock.mode = 0;
            menuIndex = 1;
            break;

        case 2: // '\002'
            gameClock.mode = 0;
            menuIndex = 2;
            break;

        case 3: // '\003'
            gameClock.mode = 0;
            menuIndex = 3;
            break;

        case 4: // '\004'
            gameClock.mode = 4;
            cursorC = 0;
            break;

        case 5: // '\005'
            levelData.getSick();
            gameClock.mode = 4;
            cursorC = 1;
            break;

        case 6: // '\006'
            gameClock.mode = 4;
            cursorC = 2;
            break;
        }
    }

    private void paintMessageBox(Graphics graphics)
    {
        int i2 = getImageHeight(scrollArrow);
        int j2 = getSliceWidth(scrollArrow);
        drawDialog(graphics, 59, 139, 234, 138, true);
        if(messageBox.lines.length > messageLines)
        {
            messageBox.draw(graphics, 72 + 4, 139 + 5 + i2);
        } else
        {
            messageBox.draw(graphics, 72 + 4, 139 + (128 + 10 - listHeight(messageBox, UiConstants.smallLineHeight)) / 2);
        }
        if(messageBox.page > 0)
        {
            drawImageSlice(graphics, scrollArrow, 2, 59 + (234 - j2) / 2, 139 + (i2 >> 1));
        }
        if(messageBox.page < messageBox.pageCount - 1)
        {
            drawImageSlice(graphics, scrollArrow, 1, 59 + (234 - j2) / 2, 277 - (i2 * 3) / 2);
        }
    }

    private void initMessageBox(String s2)
    {
        dialogState = 7;
        messageLines = (128 - 2 * getImageHeight(scrollArrow)) / UiConstants.smallLineHeight;
        messageBox     = null;
        messageBox = new TextBox(s2, 72 + 128, UiConstants.smallLineHeight, messageLines, UiConstants.font, true, fontSmall);
        messageBox.setOutline((byte) 3, 0, 0xffffff, 0);
    }

    private void paintStatsBox(Graphics graphics)
    {
        int i2 = getImageHeight(scrollArrow);
        int j2 = getSliceWidth(scrollArrow);
        drawDialog(graphics, 59, 139, 234, 138, true);
        if(statsBox.lines.length > statsLines)
        {
            statsBox.draw(graphics, 72 + 4, 139 + 5 + i2);
        } else
        {
            statsBox.draw(graphics, 72 + 4, 139 + (128 + 10 - listHeight(statsBox, UiConstants.smallLineHeight)) / 2);
        }
        if(statsBox.page > 0)
        {
            drawImageSlice(graphics, scrollArrow, 2, 59 + (234 - j2) / 2, 139 + (i2 >> 1));
        }
        if(statsBox.page < statsBox.pageCount - 1)
        {
            drawImageSlice(graphics, scrollArrow, 1, 59 + (234 - j2) / 2, 277 - (i2 * 3) / 2);
        }
        // barHeights must have one entry per sprite, which initStatsBox guarantees. The sprites
        // are spread over equal columns of the 234 width, each centred in its column and raised
        // above the box by its bar height. For example, 3 sprites give 78-pixel columns centred at
        // x 98, 176 and 254.
        if(levelData.congratulationSprites != null)
        {
            for(int k2 = 0; k2 < levelData.congratulationSprites.length; k2++)
            {
                levelData.congratulationSprites[k2].draw(graphics, 59 + k2 * (234 / levelData.congratulationSprites.length) + ((234 / levelData.congratulationSprites.length) >> 1), 139 - barHeights[k2]);
            }
        }
    }

    public final void initStatsBox()
    {
        pendingStart = false;
        // This must be positive: it is the modulus below and the basis of statsLines.
        int i2 = 128 - 2 * getImageHeight(scrollArrow);
        statsLines = i2 / UiConstants.smallLineHeight;
        String as[] = {
            messages[184], "", messages[180] + ": " + lookupTexts(LabelTable.levelNameIds)[selectedLevel], messages[183] + ": " + RecordStore.points[selectedLevel]
        };
        statsBox  = null;
        statsBox = new TextBox(as, 72 + 128, UiConstants.smallLineHeight, statsLines, UiConstants.font, true, fontSmall);
        statsBox.setOutline((byte) 3, 0, 0xffffff, 0);
        dialogState = 8;
        if(levelData.congratulationSprites != null)
        {
            barHeights = new int[levelData.congratulationSprites.length];
            for(int j2 = 0; j2 < barHeights.length; j2++)
            {
                // The remainder lies between -(i2-1) and i2-1, so abs gives a height from 0 to
                // i2-1.
                barHeights[j2] = Math.abs(random.nextInt() % i2);
            }

        }
    }

	private void resetSelection()
	{
		pendingAction = 0;
		layoutY = 0;
		completedCount = 0;
		textScroll = 0;
		// completedCount feeds the "done/total" line under the list.
		for(int i2 = 0; i2 < RecordStore.completed.length; i2++)
			if(RecordStore.completed[i2])
				completedCount++;

		// the row height fills the list area with rows about one and a half lines high
		int rowCount = (416 - (35 + UiConstants.largeLineHeight + 4) - 104) / (UiConstants.largeLineHeight * 3 / 2);
		// For example, a 20-pixel large line gives an area of 253 and 253/30 = 8 rows, so
		// rowHeight is 31. The row count must not reach 0, or this divides by zero.
		rowHeight = (416 - (35 + UiConstants.largeLineHeight + 4) - 104) / rowCount;
	}

	private void paintLevelScreen(Graphics graphics)
	{
		fillScreen(graphics, 0);
		TextBox textbox = null;
		TextMetrics font2 = null;
		int typeHeight = UiConstants.lineHeight;

		graphics.setColor(0x33cc54);
		graphics.fillRect(1, 1, 350, 414);

		graphics.setColor(0);
		graphics.fillRect(3, 3, 346, 410);

		graphics.setColor(0xffffff);
		graphics.fillRect(4, 4, 344, 408);

		graphics.setColor(0xaacc66);
		graphics.fillRect(6, 6, 340, 404);

		switch (viewState)
		{
		case 0:
			bodyFont.setClip(true, 0, 0, 352, 416);
			textbox = new TextBox(lookupTexts(LabelTable.headerIds)[2], 352 - 17 - 17, typeHeight, 1,
					UiConstants.font, true, bodyFont);
			textbox.setOutline((byte) 3, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, 17 + 12 + 2);

			int y = 35 + UiConstants.largeLineHeight;
			graphics.setColor(0xffecd4);
			graphics.drawLine(17, y - 4, 335, y - 4);
			graphics.fillRect(17, y - 2, 352 - 17 - 17, 2);
			graphics.drawLine(17, y + 1, 335, y + 1);

			y += 7;
			int sh = 416 - y - 104;
			graphics.setColor(0x339966);
			graphics.fillRect(331, y, 4, sh);
			graphics.setColor(0x336eaf);
			// The thumb position assumes 24 levels, matching the limit of 23 in handleLevelInput.
			graphics.fillRect(330, y + sh * layoutY / 24, 6, 14);
			graphics.setColor(0x73ffae);
			graphics.fillRect(331, y + 1 + sh * layoutY / 24, 4, 8);
			graphics.setColor(0x45ddbf);
			graphics.fillRect(331, y + 1 + sh * layoutY / 24 + 8, 4, 4);

			int yy = y;
			graphics.setClip(17, y, 352 - 17 - 17, 416 - y - 104);
			// pendingAction is the list's pixel scroll offset. Only rows whose shifted top lies
			// within one large line of the visible band are drawn.
			for(int i = 0; i < RecordStore.completed.length; i++)
			{
				if(yy - pendingAction > y - UiConstants.largeLineHeight && yy - pendingAction < 416 - 104 + UiConstants.largeLineHeight)
				{
					if(i == layoutY)
					{
						graphics.setColor(0x339966);
						graphics.fillRect(17, yy - pendingAction + 7, 310, rowHeight - 14);
						font2 = fontLarge;
					}
					else
					{
						font2 = bodyFont;
					}

					if (RecordStore.completed[i] && doneImage != null)
					{
						graphics.drawImage(doneImage, 229,
								yy - pendingAction + (rowHeight - doneImage.getHeight()) / 2, 0);
					}

					String text = lookupTexts(LabelTable.levelNameIds)[i];
					int width = textWidth(text, font2, UiConstants.font);
					// Each row's font is clipped to the 212-pixel name column, and later to the
					// points column.
					font2.setClip(true, 17, y, 212, 416 - y - 104);
					if (width < 212)
					{
						textbox = new TextBox(text, 212, typeHeight, 1, UiConstants.font,
								true, font2);
						textbox.setOutline((byte) 0, 0, 0xffffff, 0);
						textbox.draw(graphics, 17, yy - pendingAction + (rowHeight - typeHeight) / 2);
					}
					else
					{
						// Only the selected row scrolls a long name. Other rows show the first
						// word plus ". . .", so a name this wide must contain a space.
						if (i == layoutY)
						{
							drawScrollingText(graphics, text, font2, 17, yy - pendingAction
									+ (rowHeight - typeHeight) / 2, 212, UiConstants.largeLineHeight);
						}
						else
						{
							textbox = new TextBox(text.substring(0, text.indexOf(" ")) + ". . .", 212,
									typeHeight, 1, UiConstants.font, true, font2);
							textbox.setOutline((byte) 0, 0, 0xffffff, 0);
							textbox.draw(graphics, 17, yy - pendingAction + (rowHeight - typeHeight) / 2);
						}
					}

					font2.setClip(true, 229, y, 106, 416 - y - 104);
					textbox = new TextBox(RecordStore.points[i] + "", 90, typeHeight, 1,
							UiConstants.font, true, font2);
					textbox.setOutline((byte) 1, 0, 0xffffff, 0);
					textbox.draw(graphics, 229, yy - pendingAction + (rowHeight - listHeight(textbox, typeHeight))
							/ 2);
					graphics.setColor(0x6666cc);
					graphics.drawLine(17, yy - pendingAction + rowHeight - 1, 327, yy - pendingAction + rowHeight - 1);
				}
				yy += rowHeight;
			}
			// font2 is still null unless the loop drew at least one row, so the list must always
			// show some row.
			font2.setClip(true, 0, 0, 352, 416);

			if(scrolling)
			{
				// This uses a 17-pixel top, not the 35 used for the list above, so the count can
				// exceed the rows laid out.
				int visibleRows = (416 - (17 + UiConstants.largeLineHeight + 4) - 104) / rowHeight;
				int halfRows = visibleRows / 2;
				if(visibleRows % 2 != 0)
				{
					halfRows++;
				}
				switch(scrollDirection)
				{
				default:
					break;

				case 0:
					// The scroll moves 2 pixels per frame toward a target that keeps the selected
					// row about mid-list. Downward, it stops at the target or at the last full
					// page. For example, with rowHeight 31, 8 visible rows and row 5 selected, the
					// target is (5-3)*31 = 62 and the limit is (24-8)*31 = 496.
					if(pendingAction >= (layoutY - (halfRows - 1)) * rowHeight || pendingAction >= (24 - visibleRows) * rowHeight)
					{
						scrolling = false;
						break;
					}
					pendingAction += 2;
					if(pendingAction > (layoutY - (halfRows - 1)) * rowHeight)
					{
						pendingAction = (layoutY - (halfRows - 1)) * rowHeight;
					}
					break;

				case 1:
					// Upward, it stops at the target or at the top. The target can be negative for
					// the first rows, so the offset 0 ends the scroll instead.
					if(pendingAction <= (layoutY - (halfRows - 1)) * rowHeight || pendingAction <= 0)
					{
						scrolling = false;
						break;
					}
					pendingAction -= 2;
					if(pendingAction < (layoutY - (halfRows - 1)) * rowHeight)
					{
						pendingAction = (layoutY - (halfRows - 1)) * rowHeight;
					}
					break;
				}
			}

			drawEdgeImages(graphics, footerImage, 0, 352 - halfWidth(footerImage),
					416 - imageHeight(footerImage) - 1);

			resetClip(graphics);

			textbox = new TextBox(messages[180], 94 + 65, UiConstants.smallLineHeight, 10, UiConstants.font, true, fontSmall);
			textbox.setOutline((byte) 0, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, 312 + UiConstants.smallLineHeight);
			int labelHeight = listHeight(textbox, UiConstants.smallLineHeight);
			textbox = new TextBox(completedCount + "/" + RecordStore.completed.length, 94 + 65, UiConstants.smallLineHeight, 10,
					UiConstants.font, true, fontSmall);
			textbox.setOutline((byte) 1, 0, 0xffffff, 0);
			textbox.draw(graphics, 17 + 159, 312 + UiConstants.smallLineHeight);

			textbox = new TextBox(messages[183], 94 + 65, UiConstants.smallLineHeight, 10, UiConstants.font, true, fontSmall);
			textbox.setOutline((byte) 0, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, 312 + UiConstants.smallLineHeight + labelHeight + UiConstants.smallLineHeight);
			// Total points are always shown against a fixed 5000.
			textbox = new TextBox(recordStore.totalPoints + "/" + 5000, 94 + 65, UiConstants.smallLineHeight, 10,
					UiConstants.font, true, fontSmall);
			textbox.setOutline((byte) 1, 0, 0xffffff, 0);
			textbox.draw(graphics, 17 + 159, 312 + UiConstants.smallLineHeight + labelHeight + UiConstants.smallLineHeight);

			break;

		case 1:
			bodyFont.setClip(true, 0, 0, 352, 416);
			fontSmall.setClip(true, 0, 0, 352, 416);

			textbox = new TextBox(messages[185], 352 - 17 - 17, typeHeight, 1,
					UiConstants.font, true, bodyFont);
			textbox.setOutline((byte) 3, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, 17);

			y = 17 + UiConstants.largeLineHeight;
			graphics.setColor(0xffecd4);
			graphics.drawLine(17, y, 335, y);
			graphics.fillRect(17, y + 2, 352 - 17 - 17, 2);
			graphics.drawLine(17, y + 5, 335, y + 5);

			y = y + 5 + UiConstants.largeLineHeight / 2;
			textbox = new TextBox(lookupTexts(LabelTable.levelNameIds)[layoutY], 352 - 17 - 17,
					UiConstants.largeLineHeight, 10, UiConstants.font, true, bodyFont);
			textbox.setOutline((byte) 3, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, y);

			y = y + listHeight(textbox, UiConstants.largeLineHeight);

			graphics.setColor(0x6666cc);
			for(int i = 17; i < 352 - 17; i += 4)
			{
				graphics.drawLine(i, y, i + 2, y);
			}

			y = y + UiConstants.smallLineHeight;
			textbox = new TextBox(lookupTexts(LabelTable.levelDescriptionIds)[layoutY], 352 - 17 - 17,
					UiConstants.smallLineHeight, 10, UiConstants.font, true, fontSmall);
			textbox.setOutline((byte) 3, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, y);

			y = y + listHeight(textbox, UiConstants.smallLineHeight);

			for(int i = 17; i < 352 - 17; i += 4)
			{
				graphics.drawLine(i, y, i + 2, y);
			}

			graphics.setColor(0xffffaa);
			graphics.fillRect(17, y + 2, 352 - 17 - 17, 416 - y - 17);

			String[] sl = null;
			// Both cases show the points. Only the second line differs: messages[181] for an
			// unfinished level, messages[180] for a finished one.
			if(!RecordStore.completed[layoutY])
			{
				sl = new String[2];
				sl[0] = RecordStore.points[layoutY] + " " + messages[183];
				sl[1] = messages[181];
			}
			else
			{
				sl = new String[2];
				sl[0] = RecordStore.points[layoutY] + " " + messages[183];
				sl[1] = messages[180];
			}
			textbox = new TextBox(sl, 352 - 17 - 17, UiConstants.largeLineHeight, 10, UiConstants.font, true, bodyFont);
			textbox.setOutline((byte) 3, 0, 0xffffff, 0);
			y = y + (416 - y - listHeight(textbox, UiConstants.largeLineHeight)) / 2;
			textbox.draw(graphics, 17, y);

			if (doneImage != null)
			{
				graphics.drawImage(doneImage, (352 - doneImage.getWidth()) / 2,
					y - doneImage.getHeight() * 4 / 3, 0);
			}

			drawEdgeImages(graphics, footerImage, -1, 352 - halfWidth(footerImage),
					416 - imageHeight(footerImage) - 1);
			break;

		default:
			break;
		}
	}

	private void handleLevelInput()
	{
		// All keys are ignored until the scroll animation finishes, so the selection cannot move
		// more than one row ahead of the view.
		if (!scrolling)
		{
			if (viewState == 0)
			{
				if (KeyInput.isPressed(2))
				{
					if (layoutY < 23)
					{
						layoutY ++;
						scrolling = true;
						scrollDirection = 0;
						// Resetting textScroll restarts the marquee of the newly selected name
						// from its start.
						textScroll = 0;
					}
				}
				else if (KeyInput.isPressed(1))
				{
					if (layoutY > 0)
					{
						layoutY --;
						scrolling = true;
						scrollDirection = 1;
						textScroll = 0;
					}
				}
				else if (KeyInput.isPressed(1048576) || KeyInput.isPressed(65536))
				{
					viewState = 1;
					textScroll = 0;
				}
				else if(KeyInput.isPressed(131072))
				{
					// The list leaves these fonts clipped to its columns, so their full-screen
					// clip is restored before leaving.
					requestState((byte) 3);
					bodyFont.setClip(true, 0, 0, 352, 416);
					fontLarge.setClip(true, 0, 0, 352, 416);
				}
			}
			else if (viewState == 1)
			{
				if(KeyInput.isPressed(131072))
				{
					viewState = 0;
				}
			}
		}
	}
	
	private static void drawScrollingText(Graphics graphics, String s, TextMetrics textmetrics, int i,
			int ji, int j, int k)
	{
		if(textmetrics != null)
		{
			// The text is clipped to the box inset by one "W" width on each side.
			textmetrics.setClip(true, i + textmetrics.charsWidth("W".toCharArray()), ji, j - textmetrics.charsWidth("W".toCharArray())
					* 2, k);
			textmetrics.drawString(graphics, s, i - textScroll, ji, 0x14);
		}
		if(textScroll < textWidth(s, textmetrics, UiConstants.font))
		{
			textScroll += 1;
		}
		else
		{
			// Once the whole text has passed, it restarts at -j, entering from the box's right
			// edge. With j = 212, it reappears at i + 212.
			textScroll = -j;
		}
	}
	
	private static void drawIcons(Graphics graphics, int x1, int y1, int x2, int y2)
	{
		// A negative x hides that icon.
		if (leftIcon != null && x1 >= 0)
		{
			leftIcon.draw(graphics, x1, y1);
		}

		if (rightIcon != null && x2 >= 0)
		{
			rightIcon.draw(graphics, x2, y2);
		}
	}

	private static void drawFrame(Graphics graphics, int x, int y, int w, int k)
	{
		graphics.setColor(0x339966);
		graphics.fillRect(x, y, w, k);
		graphics.setColor(0xffff55);
		graphics.fillRect(x + 2, y + 2, w - 4, k - 4);

		if (smallCornerImage != null)
		{
			int i = smallCornerImage.getWidth();
			int j = smallCornerImage.getHeight();

			graphics.drawImage(smallCornerImage, x, y, 0);
			// A single corner image serves all four corners through DirectGraphics: 0x2000 flips
			// horizontally, 0x4000 flips vertically, and 0xb4 (180) rotates by 180 degrees.
			// directGraphics must be set whenever a corner image exists.
			directGraphics.drawImage(smallCornerImage, x + w - i, y, 0, 0x2000);
			directGraphics.drawImage(smallCornerImage, x, y + k - j, 0, 0x4000);
			directGraphics.drawImage(smallCornerImage, x + w - i, y + k - j, 0, 0xb4);
		}
	}

	private static void drawPanel(Graphics g, int x, int y)
	{
		// x and y name the yellow interior's top-left. The 138 square extends 9 pixels beyond it
		// on each side, leaving a 120-pixel interior.
		x -= 9;
		y -= 9;
		g.setColor(0xffffff);
		g.fillRect(x, y, 138, 138);
		g.setColor(0x339966);
		g.fillRect(x + 3, y + 3, 138 - 6, 138 - 6);
		g.setColor(0xffffff);
		g.fillRect(x + 4, y + 4, 138 - 8, 138 - 8);
		g.setColor(0x339966);
		g.fillRect(x + 6, y + 6, 138 - 12, 138 - 12);
		g.setColor(0xffff55);
		g.fillRect(x + 9, y + 9, 138 - 18, 138 - 18);

		if (largeCornerImage != null)
		{
			int i = largeCornerImage.getWidth();
			int j = largeCornerImage.getHeight();

			g.drawImage(largeCornerImage, x, y, 0);
			directGraphics.drawImage(largeCornerImage, x + 138 - i, y, 0, 0x2000);
			directGraphics.drawImage(largeCornerImage, x, y + 138 - j, 0, 0x4000);
			directGraphics.drawImage(largeCornerImage, x + 138 - i, y + 138 - j, 0, 0xb4);
		}
	}

    public final void onLeftSoftKey() {
        // Dialog state 10 pairs with soft-key animation 0, and 11 pairs with animation 1. The tick
        // restarts so each press begins its animation from the start.
        dialogState = 10;
        if (softKeys != null)
            softKeys.setAnimationWithDelay(0, 1);
        softKeyTick = 0;
    }

    private void onRightSoftKey() {
        dialogState = 11;
        if (softKeys != null)
            softKeys.setAnimationWithDelay(1, 1);
        softKeyTick = 0;
    }
}
