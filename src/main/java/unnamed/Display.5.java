package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This canvas paints the picture viewer and its option menu. The cell arrays below are parallel
 * and indexed by cell 0..29. An entry in one array belongs with the same index in the others.
 */
public final class Display extends Canvas implements Runnable {
  public static TextMetrics fontSmall;
  public static TextMetrics bodyFont;
  public static TextMetrics fontLarge;
  public Pet levelData;
  public static DirectGraphics directGraphics;
  public Image[] frameImages;
  public Image[] bannerImages;
  public Image[] buttonImages;
  public int cursorC;
  public AnimatedSprite blankCell;
  public AnimatedSprite dayBackdrop;
  public AnimatedSprite darkCell;
  public int[] cellType;
  public int[] frameIndex;
  public int[] pictureX;
  public int[] pictureFrame;
  public int[] itemWidth;
  public int[] itemHeight;
  public int cursor;
  public int[] pictureAges;
  public int[] pictureHealth;
  public int[] pictureHeight;
  public int[] pictureColor;
  public int[] overlayIndexC;
  public int[] levels;
  public int[] overlayIndexE;
  public int[] overlayIndexB;
  public int[] pictureFlags;
  public boolean[] isLightTile;
  public String[] pictureNames;
  public AnimatedSprite[][] baseSprites;
  public AnimatedSprite[][][] layerSprites;
  public AnimatedSprite[][][] idleSprites;
  public AnimatedSprite[][][] layerSpritesC;
  public AnimatedSprite[][] dailyItemSprites;
  public AnimatedSprite[] backgroundSprites;
  public int[] positions;
  public int[] receivedHatIds;
  public int[] receivedBodyIds;
  public int[] receivedEyeIds;
  public int[] receivedBackdropIds;
  public int[] receivedLayer;
  public int[] heights;
  public int[] itemSizes;
  public int[] itemRows;
  public int[] colors;
  public int[] itemPositions;
  public int[] receivedOffsetX;
  public int[] receivedOffsetY;
  public int[] offsets;
  public int[] receivedFlags;
  public String[] receivedNames;
  public boolean[] receivedFlags2;
  public int menuIndex3;
  public int cellIndexA;
  public int cellIndexB;
  public byte activeSet;
  public byte optionMode;
  public boolean flagG;
  public boolean blinkUp = true;
  public static Image footerImage;
  public int bobOffset;
  public static String[] messages;
  public static Image arrowImage;
  public static Image backgroundImage;

  private void drawScrolledCell(Graphics graphics) {
    paintBorder(graphics, directGraphics, backgroundImage);
    int index;
    // The cells form a ring of 30 entries (0..29), so the entry before cursor 0 is entry 29.
    if ((index = cursor - 1) < 0) {
      index = 29;
    }

    int px = pictureX[index];
    int frameY = pictureFrame[index];
    int itemW = itemWidth[index];
    int itemH = itemHeight[index];
    int frame = frameIndex[index];
    int health = pictureHealth[index];
    int pictureH = pictureHeight[index];
    int color = pictureColor[index];
    int overlayC = overlayIndexC[index];
    int levelVal = levels[index];
    int overlayE = overlayIndexE[index];
    int overlayB = overlayIndexB[index];
    int type = cellType[index];
    AnimatedSprite sprite = null;
    drawPanel(graphics, 116, 148);
    graphics.setClip(116, 148, 120, 120);
    // Case 0 uses the same fill as a light tile in drawCurrentScreen, and case 1 the dark-tile
    // fill. Case 2 paints no fill and relies on its sprite.
    switch (type) {
      case 0 -> {
        sprite = blankCell;
        graphics.setColor(13824611);
        graphics.fillRect(116, 148, 120, 120);
      }

      case 1 -> {
        sprite = dayBackdrop;
        graphics.setColor(1784654);
        graphics.fillRect(116, 148, 120, 120);
      }

      case 2 -> {
        sprite = darkCell;
      }

      default -> {
      }
    }

    // The daily item sprite gets the window clip before the branches draw it. The clip is reset to
    // full screen after them.
    if (levelData.dailyItemSprite != null) {
      levelData.dailyItemSprite.data.setClipRect(116, 148, 120, 120);
    }

    // The item is centred in the 120-pixel window with a margin of (120 - itemW) / 2 on each side.
    // This branch covers the case where the whole margin fits inside the 352-wide backdrop, so the
    // backdrop scrolls and the pet stays centred. For example, itemW 40 gives a margin of 40, and
    // px 100 draws the backdrop at 116 - 60 = 56.
    if (px - (120 - itemW) / 2 >= 0
            && px + itemW + (120 - itemW) / 2 <= 352) {
      // The backdrop sprite is clipped to the window only for this draw. It is reset to the full
      // 352x416 screen straight away so later draws of the same sprite are not cut.
      sprite.data.setClipRect(116, 148, 120, 120);
      sprite.data.drawFrame(
              graphics, 116 - (px - (120 - itemW) / 2), 148 - (frameY - itemH - (120 - itemH) / 2) - 0, false, false, overlayB);
      sprite.data.setClipRect(0, 0, 352, 416);
      levelData.petSprite.data.drawFrame(
              graphics,
              116 + (120 - itemW) / 2,
              148 + (120 - itemH) / 2 + itemH,
              false,
              false,
              frame
      );
      // Overlay layers are drawn only when their level value is above zero. They are drawn in the
      // order intelligence, strength, manners, then the daily item on top.
      if (levelData.intelligenceSprite != null && pictureH > 0) {
        levelData.intelligenceSprite.data.drawFrame(
                graphics, 116 + (120 - itemW) / 2, 148 + (120 - itemH) / 2 + itemH, false, false, levelVal
        );
      }

      if (levelData.strengthSprite != null && health > 0) {
        levelData.strengthSprite.data.drawFrame(
                graphics, 116 + (120 - itemW) / 2, 148 + (120 - itemH) / 2 + itemH, false, false, overlayC
        );
      }

      if (levelData.mannersSprite != null && color > 0) {
        levelData.mannersSprite.data.drawFrame(
                graphics, 116 + (120 - itemW) / 2, 148 + (120 - itemH) / 2 + itemH, false, false, overlayE
        );
      }

      if (levelData.dailyItemSprite != null) {
        levelData.dailyItemSprite.data.drawFrame(
                graphics, 116 + (120 - itemW) / 2, 148 + (120 - itemH) / 2 + itemH, false, false, frame
        );
      }
    } else if (px - (120 - itemW) / 2 < 0) {
      sprite.data.setClipRect(116, 148, 120, 120);
      sprite.data.drawFrame(graphics, 116, 148 - (frameY - itemH - (120 - itemH) / 2) - 0, false, false, overlayB);
      sprite.data.setClipRect(0, 0, 352, 416);
      levelData.petSprite.data.drawFrame(
              graphics,
              116 + (120 - itemW) / 2 + (px - (120 - itemW) / 2),
              148 + (120 - itemH) / 2 + itemH,
              false,
              false,
              frame
      );
      if (levelData.intelligenceSprite != null && pictureH > 0) {
        levelData.intelligenceSprite.data.drawFrame(
                graphics,
                116 + (120 - itemW) / 2 + (px - (120 - itemW) / 2),
                148 + (120 - itemH) / 2 + itemH,
                false,
                false,
                levelVal
        );
      }

      if (levelData.strengthSprite != null && health > 0) {
        levelData.strengthSprite.data.drawFrame(
                graphics,
                116 + (120 - itemW) / 2 + (px - (120 - itemW) / 2),
                148 + (120 - itemH) / 2 + itemH,
                false,
                false,
                overlayC
        );
      }

      if (levelData.mannersSprite != null && color > 0) {
        levelData.mannersSprite.data.drawFrame(
                graphics,
                116 + (120 - itemW) / 2 + (px - (120 - itemW) / 2),
                148 + (120 - itemH) / 2 + itemH,
                false,
                false,
                overlayE
        );
      }

      if (levelData.dailyItemSprite != null) {
        levelData.dailyItemSprite.data.drawFrame(
                graphics,
                116 + (120 - itemW) / 2 + (px - (120 - itemW) / 2),
                148 + (120 - itemH) / 2 + itemH,
                false,
                false,
                frame
        );
      }
    } else if (px + itemW + (120 - itemW) / 2 > 352) {
      sprite.data.setClipRect(116, 148, 120, 120);
      sprite.data.drawFrame(
              graphics, 116 - (352 - 120), 148 - (frameY - itemH - (120 - itemH) / 2) - 0, false, false, overlayB
      );
      sprite.data.setClipRect(0, 0, 352, 416);
      levelData.petSprite.data.drawFrame(
              graphics,
              116 + (120 - itemW) / 2 + (px + itemW + (120 - itemW) / 2 - 352),
              148 + (120 - itemH) / 2 + itemH,
              false,
              false,
              frame
      );
      if (levelData.intelligenceSprite != null && pictureH > 0) {
        levelData.intelligenceSprite.data.drawFrame(
                graphics,
                116 + (120 - itemW) / 2 + (px + itemW + (120 - itemW) / 2 - 352),
                148 + (120 - itemH) / 2 + itemH,
                false,
                false,
                levelVal
        );
      }

      if (levelData.strengthSprite != null && health > 0) {
        levelData.strengthSprite.data.drawFrame(
                graphics,
                116 + (120 - itemW) / 2 + (px + itemW + (120 - itemW) / 2 - 352),
                148 + (120 - itemH) / 2 + itemH,
                false,
                false,
                overlayC
        );
      }

      if (levelData.mannersSprite != null && color > 0) {
        levelData.mannersSprite.data.drawFrame(
                graphics,
                116 + (120 - itemW) / 2 + (px + itemW + (120 - itemW) / 2 - 352),
                148 + (120 - itemH) / 2 + itemH,
                false,
                false,
                overlayE
        );
      }

      if (levelData.dailyItemSprite != null) {
        levelData.dailyItemSprite.data.drawFrame(
                graphics,
                116 + (120 - itemW) / 2 + (px + itemW + (120 - itemW) / 2 - 352),
                148 + (120 - itemH) / 2 + itemH,
                false,
                false,
                frame
        );
      }
    }

    if (levelData.dailyItemSprite != null) {
      levelData.dailyItemSprite.data.setClipRect(0, 0, 352, 416);
    }

    resetClip(graphics);
    graphics.setClip(116, 148, 120, 120);
    drawEdgeImages(graphics, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
  }

  private void drawCurrentScreen(Graphics graphics) {
    paintBorder(graphics, directGraphics, backgroundImage);
    switch (optionMode) {
      case 0 -> {
        int y = (416 - UiConstants.bodyLineHeight * 4) / 2;
        String[] texts = new String[] { messages[88], messages[89] };

        for (int i = 0; i < texts.length; ++i) {
          WrappedText txt = new WrappedText(texts[i], 352, UiConstants.bodyLineHeight, 1, UiConstants.textStyle, true, Display.bodyFont);
          txt.setOutline((byte) 3, 0, 16777215, 0);
          if (i == menuIndex3) {
            resetClip(graphics);
            int w = measureText(texts[i], Display.bodyFont, UiConstants.textStyle);
            int padWidth = w * 6 / 5;
            // The highlight is 6/5 of the text width and centred on the screen. For example, text
            // 100 wide gives a frame 120 wide at x 116.
            drawFrame(graphics, (352 - padWidth) / 2, y - UiConstants.highlightHeight / 2, padWidth, UiConstants.highlightHeight * 2);
          }

          txt.draw(graphics, 0, y);
          // The two options are three body lines apart, which the starting y of (416 - 4 lines) /
          // 2 accounts for.
          y += UiConstants.bodyLineHeight * 3;
        }

        drawEdgeImages(graphics, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
      }
      case 1 -> {
        int sliceWidth = getSliceWidth(arrowImage);
        int sliceHeight = getImageHeight(arrowImage);
        drawPanel(graphics, 116, 148);
        // Slice 0 and slice 3 of the arrow strip sit left and right of the window. bobOffset
        // pushes both outward at the same time.
        drawImageSlice(graphics, arrowImage, 0, 116 - sliceWidth * 3 - this.bobOffset, 148 + (120 - sliceHeight) / 2);
        drawImageSlice(graphics, arrowImage, 3, 236 + sliceWidth * 2 + this.bobOffset, 148 + (120 - sliceHeight) / 2);
        // the arrows bob back and forth between offsets 0 and 5
        if (this.blinkUp) {
          if (bobOffset < 5) {
            ++this.bobOffset;
          } else {
            this.blinkUp = false;
          }
        } else if (bobOffset > 0) {
          --this.bobOffset;
        } else {
          this.blinkUp = true;
        }

        graphics.setClip(116, 148, 120, 120);
        // A value of -1 marks "nothing loaded". If px stays -1, for example because activeSet is
        // neither 0 nor 1, the empty-slot message is shown instead of a picture.
        int px = -1;
        int frameY = -1;
        int itemW = -1;
        int itemH = -1;
        int frame = -1;
        int bgIndex = -1;
        int age = -1;
        String name = "";
        int health = -1;
        int pictureH = -1;
        int color = -1;
        int overlayC = -1;
        int levelVal = -1;
        int overlayE = -1;
        int overlayB = -1;
        boolean lightTile = true;
        int flags = -1;
        if (activeSet == 0) {
          int index = this.cellIndexA;
          px = pictureX[index];
          frameY = pictureFrame[index];
          itemW = itemWidth[index];
          itemH = itemHeight[index];
          frame = frameIndex[index];
          bgIndex = cellType[index];
          age = pictureAges[index];
          name = pictureNames[index];
          health = pictureHealth[index];
          pictureH = pictureHeight[index];
          color = pictureColor[index];
          overlayC = overlayIndexC[index];
          levelVal = levels[index];
          overlayE = overlayIndexE[index];
          overlayB = overlayIndexB[index];
          lightTile = isLightTile[index];
          flags = pictureFlags[index];
        } else if (activeSet == 1) {
          int index = this.cellIndexB;
          px = receivedBodyIds[index];
          frameY = receivedEyeIds[index];
          itemW = receivedBackdropIds[index];
          itemH = receivedLayer[index];
          frame = receivedHatIds[index];
          bgIndex = positions[index];
          age = heights[index];
          name = receivedNames[index];
          health = itemSizes[index];
          pictureH = itemRows[index];
          color = colors[index];
          overlayC = itemPositions[index];
          levelVal = receivedOffsetX[index];
          overlayE = receivedOffsetY[index];
          overlayB = offsets[index];
          lightTile = receivedFlags2[index];
          flags = receivedFlags[index];
        }

        AnimatedSprite background = null;
        if (bgIndex != -1) {
          background = backgroundSprites[bgIndex];
        }

        // Without a backdrop, the width is 0. The edge tests below then compare against 0 instead
        // of 352.
        int backgroundWidth = 0;
        if (background != null) {
          backgroundWidth = 352;
        }

        if (px != -1) {
          if (lightTile) {
            graphics.setColor(13824611);
            graphics.fillRect(116, 148, 120, 120);
          } else {
            graphics.setColor(1784654);
            graphics.fillRect(116, 148, 120, 120);
          }

          if (baseSprites != null && backgroundSprites != null && dailyItemSprites != null) {
            if (px - (120 - itemW) / 2 >= 0 && px + itemW + (120 - itemW) / 2 <= backgroundWidth) {
              background.data.setClipRect(116, 148, 120, 120);
              background.data.drawFrame(graphics, 116 - (px - (120 - itemW) / 2), 148 - (frameY - itemH - (120 - itemH) / 2) - 0, false, false, overlayB);
              background.data.setClipRect(0, 0, 352, 416);
              // The draw order is backdrop, base sprite, overlay layers, then the daily item on
              // top. Only the daily item is clipped to the window.
              baseSprites[age][flags].data.drawFrame(graphics, 116 + (120 - itemW) / 2, 148 + (120 - itemH) / 2 + itemH, false, false, frame);
              drawCellLayers(graphics, 116 + (120 - itemW) / 2, 148 + (120 - itemH) / 2 + itemH, health, pictureH, color, overlayC, levelVal, overlayE, age, flags);
              dailyItemSprites[age][flags].data.setClipRect(116, 148, 120, 120);
              dailyItemSprites[age][flags].data.drawFrame(graphics, 116 + (120 - itemW) / 2, 148 + (120 - itemH) / 2 + itemH, false, false, frame);
            } else if (px - (120 - itemW) / 2 < 0) {
              background.data.setClipRect(116, 148, 120, 120);
              background.data.drawFrame(graphics, 116, 148 - (frameY - itemH - (120 - itemH) / 2) - 0, false, false, overlayB);
              background.data.setClipRect(0, 0, 352, 416);
              baseSprites[age][flags].data.drawFrame(graphics, 116 + (120 - itemW) / 2 + (px - (120 - itemW) / 2), 148 + (120 - itemH) / 2 + itemH, false, false, frame);
              drawCellLayers(graphics, 116 + (120 - itemW) / 2 + (px - (120 - itemW) / 2), 148 + (120 - itemH) / 2 + itemH, health, pictureH, color, overlayC, levelVal, overlayE, age, flags);
              dailyItemSprites[age][flags].data.setClipRect(116, 148, 120, 120);
              dailyItemSprites[age][flags].data.drawFrame(graphics, 116 + (120 - itemW) / 2 + (px - (120 - itemW) / 2), 148 + (120 - itemH) / 2 + itemH, false, false, frame);
            } else if (px + itemW + (120 - itemW) / 2 > backgroundWidth) {
              background.data.setClipRect(116, 148, 120, 120);
              background.data.drawFrame(graphics, 116 - (backgroundWidth - 120), 148 - (frameY - itemH - (120 - itemH) / 2) - 0, false, false, overlayB);
              background.data.setClipRect(0, 0, 352, 416);
              baseSprites[age][flags].data.drawFrame(graphics, 116 + (120 - itemW) / 2 + (px + itemW + (120 - itemW) / 2 - backgroundWidth), 148 + (120 - itemH) / 2 + itemH, false, false, frame);
              drawCellLayers(graphics, 116 + (120 - itemW) / 2 + (px + itemW + (120 - itemW) / 2 - backgroundWidth), 148 + (120 - itemH) / 2 + itemH, health, pictureH, color, overlayC, levelVal, overlayE, age, flags);
              dailyItemSprites[age][flags].data.setClipRect(116, 148, 120, 120);
              dailyItemSprites[age][flags].data.drawFrame(graphics, 116 + (120 - itemW) / 2 + (px + itemW + (120 - itemW) / 2 - backgroundWidth), 148 + (120 - itemH) / 2 + itemH, false, false, frame);
            }
          }
        } else {
          WrappedText txt = new WrappedText(messages[101], 120, UiConstants.smallLineHeight, 10, UiConstants.textStyle, true, Display.fontSmall);
          txt.setOutline((byte) 3, 0, 16777215, 0);
          txt.draw(graphics, 116, 148 + (120 - UiConstants.smallLineHeight) / 2);
        }

        resetClip(graphics);
        graphics.setClip(116, 148, 120, 120);
        int shownIndex = 0;
        if (activeSet == 1) {
          shownIndex = this.cellIndexB;
        } else if (activeSet == 0) {
          shownIndex = this.cellIndexA;
        }

        // The index is shown 1-based.
        WrappedText n = new WrappedText("" + (shownIndex + 1), 352, UiConstants.smallLineHeight, 10, UiConstants.textStyle, true, Display.fontSmall);
        n.setOutline((byte) 3, 0, 16777215, 0);
        n.draw(graphics, 0, 416 - UiConstants.smallLineHeight * 3 / 2);
        if (name != null) {
          WrappedText nm = new WrappedText(name, 352, UiConstants.smallLineHeight, 10, UiConstants.textStyle, true, Display.fontSmall);
          nm.setOutline((byte) 3, 0, 16777215, 0);
          nm.draw(graphics, 0, 268 + UiConstants.smallLineHeight * 2);
        }

        drawEdgeImages(graphics, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
      }
      default -> {
      }
    }

  }

  /**
   * This draws up to three stacked overlays at the pet anchor. They are drawn in the order idle,
   * then layer, then extra, so later ones cover earlier ones. A type or stage of 0 or less draws
   * nothing for that overlay.
   */
  private void drawCellLayers(Graphics graphics, int x, int y, int layerType, int idleType, int extraType, int layerFrame, int idleFrame, int extraFrame, int stage, int variant) {
    if (idleSprites != null && idleType > 0 && stage > 0) {
      // For type 1, stage 1 always uses variant 0. Higher stages use row stage - 1 with the given
      // variant.
      if (idleType == 1) {
        if (stage == 1) {
          idleSprites[0][stage - 1][0].data.drawFrame(graphics, x, y, false, false, idleFrame);
        } else {
          idleSprites[0][stage - 1][variant].data.drawFrame(graphics, x, y, false, false, idleFrame);
        }
      } else if (idleType == 2) {
        idleSprites[idleType - 1][stage - 2][variant].data.drawFrame(graphics, x, y, false, false, idleFrame);
      } else {
        idleSprites[idleType - 1][0][variant].data.drawFrame(graphics, x, y, false, false, idleFrame);
      }
    }

    if (layerSprites != null && layerType > 0 && stage > 0) {
      if (layerType == 1) {
        if (stage == 1) {
          layerSprites[0][stage - 1][0].data.drawFrame(graphics, x, y, false, false, layerFrame);
        } else {
          layerSprites[0][stage - 1][variant].data.drawFrame(graphics, x, y, false, false, layerFrame);
        }
      } else if (layerType == 2) {
        layerSprites[layerType - 1][stage - 2][variant].data.drawFrame(graphics, x, y, false, false, layerFrame);
      } else {
        layerSprites[layerType - 1][0][variant].data.drawFrame(graphics, x, y, false, false, layerFrame);
      }
    }

    if (layerSpritesC != null && extraType > 0 && stage > 0) {
      if (extraType == 1) {
        if (stage == 1) {
          layerSpritesC[0][stage - 1][0].data.drawFrame(graphics, x, y, false, false, extraFrame);
        } else {
          layerSpritesC[0][stage - 1][variant].data.drawFrame(graphics, x, y, false, false, extraFrame);
        }
      } else if (extraType == 2) {
        layerSpritesC[extraType - 1][stage - 2][variant].data.drawFrame(graphics, x, y, false, false, extraFrame);
      } else {
        layerSpritesC[extraType - 1][0][variant].data.drawFrame(graphics, x, y, false, false, extraFrame);
      }
    }

  }

  private void handleInput3() {
    switch (optionMode) {
      case 0:
        // Either of these keys toggles between the two entries, since there are only two.
        if (KeyInput.isPressed(1) || KeyInput.isPressed(2)) {
          this.menuIndex3 = this.menuIndex3 == 0 ? 1 : 0;
        } else if (KeyInput.isPressed(1048576) || KeyInput.isPressed(65536)) {
          optionMode = 1;
          if (menuIndex3 == 0) {
            this.activeSet = 0;
          } else if (menuIndex3 == 1) {
            this.activeSet = 1;
          }
        } else if (KeyInput.isPressed(131072)) {
          setMode((byte) 8);
          this.flagG = true;
        }
        break;
      case 1:
        if (KeyInput.isPressed(131072)) {
          setMode((byte) 8);
          this.flagG = true;
        } else if (activeSet == 0) {
          if (KeyInput.isPressed(8)) {
            // Stepping forward past 29 wraps to 0, and stepping back from 0 wraps to 29, matching
            // the 30-entry arrays.
            if (cellIndexA < 29) {
              ++this.cellIndexA;
            } else {
              this.cellIndexA = 0;
            }
          } else if (KeyInput.isPressed(4)) {
            if (cellIndexA > 0) {
              --this.cellIndexA;
            } else {
              this.cellIndexA = 29;
            }
          } else if (!KeyInput.isPressed(1048576)) {
            KeyInput.isPressed(65536);
          }
        } else if (activeSet == 1) {
          if (KeyInput.isPressed(8)) {
            if (cellIndexB < 29) {
              ++this.cellIndexB;
            } else {
              this.cellIndexB = 0;
            }
          } else if (KeyInput.isPressed(4)) {
            if (cellIndexB > 0) {
              --this.cellIndexB;
            } else {
              this.cellIndexB = 29;
            }
          }
        }
        break;
      default:
        break;
    }

  }

  /**
   * The image is a strip of four equal-width frames. The clip is narrowed to one frame and the
   * strip is shifted left so that frame shows at x. For example, width 80 gives slices of 20, and
   * index 3 draws the strip at x - 60. The clip is left narrowed, so callers reset it afterwards.
   */
  public static void drawImageSlice(Graphics g, Image img, int index, int x, int y) {
    if (img != null) {
      int sliceWidth = img.getWidth() / 4;
      g.setClip(x, y, sliceWidth, img.getHeight());
      g.drawImage(img, x - index * sliceWidth, y, 0);
    }

  }

  /**
   * A null image gives 0, so callers can position arrows before the image is loaded.
   */
  public static int getSliceWidth(Image img) {
    return img != null ? img.getWidth() / 4 : 0;
  }

  public static int getImageHeight(Image img) {
    return img != null ? img.getHeight() : 0;
  }

  // Returns a bubble-sorted copy of src, ascending or descending.
  public static int[] sortedCopy(int[] src, boolean ascending) {
    // The source array is copied and never modified. An empty source gives an empty result.
    int[] copy = new int[src.length];

    for (int i = 0; i < copy.length; ++i) {
      copy[i] = src[i];
    }

    int tmp;
    if (ascending) {
      for (int i = 0; i < copy.length; ++i) {
        // After pass i, the last i entries are already in their final place, so the inner loop
        // stops short of them.
        for (int j = 0; j < copy.length - i - 1; ++j) {
          if (copy[j] > copy[j + 1]) {
            tmp = copy[j + 1];
            copy[j + 1] = copy[j];
            copy[j] = tmp;
          }
        }
      }
    } else {
      for (int i = 0; i < copy.length; ++i) {
        for (int j = 0; j < copy.length - i - 1; ++j) {
          // This is the same pass as above with the comparison reversed, for descending order.
          if (copy[j] < copy[j + 1]) {
            tmp = copy[j + 1];
            copy[j + 1] = copy[j];
            copy[j] = tmp;
          }
        }
      }
    }

    return copy;
  }
}
