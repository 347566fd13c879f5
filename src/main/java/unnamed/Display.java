package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is the full-screen 352 x 416 canvas: run() drives repaints, and paint() draws whichever
 * screen screenState selects.
 */
public final class Display extends Canvas implements Runnable {
   /**
    * Fonts are static so they outlive a single Display instance.
    */
   public static TextMetrics fontSmall;
   public static TextMetrics bodyFont;
   public static TextMetrics fontLarge;
   public Pet levelData;
   public static DirectGraphics directGraphics;
   public static Random random = new Random();
   public BaseScreen controller;
   public int pageCount;
   public Image[] mainImages;
   public Image[] subImages;
   public Image[] secondImages;
   public Image[] frameImages;
   public Image[] bannerImages;
   public Image[] buttonImages;
   public Image bubbleImage;
   public Image highlightImage;
   public Image checkImage;
   public int menuIndex2;
   public int scrollA;
   public int scrollB;
   public int scrollC;
   public int scrollD;
   public int counter;
   public int cursorB;
   public int cursorC;
   public byte pendingAction2;
   public AnimatedSprite firstSprite;
   public AnimatedSprite secondSprite;
   public AnimatedSprite thirdSprite;
   public AnimatedSprite fourthSprite;
   public Effect[] effects;
   public Image frameImage;
   public byte screenState;
   public byte pendingKey;
   public byte requestedState;
   public byte menuState;
   public byte flagA;
   public byte flagB;
   public byte exitRequested;
   public byte sceneState;
   public boolean threadDone;
   public int[] cellType;
   public int[] frameIndex;
   public int[] pictureX;
   public int[] pictureFrame;
   public int[] itemWidth;
   public int[] itemHeight;
   public int cursor;
   public int[] pictureAges;
   public long[] pictureSeed;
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
   public boolean pictureSaved;
   public int saveCounter;
   public AnimatedSprite[][] baseSprites;
   public AnimatedSprite[][][] layerSprites;
   public AnimatedSprite[][][] idleSprites;
   public AnimatedSprite[][][] layerSpritesC;
   public AnimatedSprite[][] dailyItemSprites;
   public Image[] sittingImages;
   public Image[] idleImages;
   public Image[] moodImages;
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
   public Image[] dailyItemImages;
   public Image avatarImage;
   public byte flagD;
   public int menuIndex3;
   public int cellIndexA;
   public int cellIndexB;
   public byte activeSet;
   public byte flagF;
   public boolean flagG;
   public static Image scrollArrow;
   public MenuState gameClock;
   public Image sparkleImage;
   public Image coverImage;
   public Image titleImage;
   public int menuSelectedIndex;
   public boolean menuEnabled = true;
   public int menuScrollOffset;
   public int visibleMenuRows;
   public int menuBarHeight;
   public int menuItemCount;
   public boolean paused;
   public AnimatedSprite[] buttons;
   public int petWidth;
   public int petHeight;
   public Image wienerImage;
   public int wienerX;
   public int wienerY;
   public String savedName;
   public static Image footerImage;
   /**
    * The name starts as five copies of the alphabet's first character. emptyName is five spaces,
    * so names are five characters long.
    */
   public StringBuffer nameBuffer = new StringBuffer(new StringBuffer()
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).toString());
   public int cursorIndex;
   public int charIndex;
   public int blinkTimer;
   public String emptyName = "     ";
   public Image[] cornerImages;
   public int menuIndex;
   public int bobOffset;
   public WobbleSprite[] clouds;
   public Image firebugImage;
   private Image[] logoImages;
   // display time of each logo, in frames
   private int[] buffer;
   private byte introIndex;
   private byte introTimer;
   public WrappedText aboutList;
   public WrappedText versionList;
   public byte dialogType;
   public byte optionMode;
   public boolean hintsEnabled = true;
   public Image pandaImage;
   public static Image panelImage;
   public Image heartImage;
   public Image[] barImages;
   public byte scrollIndex;
   /**
    * scoreBuffer and names hold eight entries, matching the eight defaultScores from 800 down to
    * 100.
    */
   public int[] scoreBuffer = new int[8];
   public String[] names = new String[8];
   public int visibleRows;
   public final int[] defaultScores = {800, 700, 600, 500, 400, 300, 200, 100};
   public static String[] strings;
   public static String pendingTitle = null;
   public static String pendingMessage = null;
   public boolean ecapEnabled;
   public static AchievementFlags recordStore;
   public static Image backgroundImage;
   public int[][] starXs;
   public int[][] starYs;
   public static Image starImage;
   public int startX;
   public int startY;
   public int topMargin;
   public Image menuSelectorImage;
   public static Image arrowImage;
   public int arrowOffset;
   public int animFrame;
   public Image barImage;
   public boolean flipped;
   public int flipCounter;
   public AnimatedSprite achievementSprite;
   public int lastInput;
   public int bounceOffset;
   public boolean bounceUp;
   public AnimatedSprite dialogSprite;
   public int dialogSpriteWidth;
   public int dialogSpriteHeight;
   public SoundPlayer soundPlayer;
   public static String[] musicFiles;
   public static int[][] musicLoops;
   public static boolean[] musicFlags;
   public AnimatedSprite loadingAnimation;
   public int loadingTicks;
   public int lineHeight;
   public Image clawImage;
   public int clawFrame;
   public int clawSlots;
   public int clawCurrent;
   public boolean redrawNeeded;
   public boolean startThreadPending;
   public WrappedText infoBox;
   public int infoLines;
   public int waitTicks;
   public WrappedText dialogBox;
   public int messageLines;
   public WrappedText panelC;
   public int selectedLevel;
   public int loadStep;
   public boolean pendingStart;
   public int[] barHeights;
   public int completedCount;
   public int layoutY;
   public int pendingAction;
   public int rowHeight;
   public byte viewState;
   public boolean scrolling;
   public byte scrollDirection;
   public Image doneImage;
   public static int spriteIndex;
   public static Image menuCornerImage;
   public Image petInfoCornerImage;
   public static Image selectorCornerImage;
   public static Image watermarkImage;
   public static AnimatedSprite treeWatermark;
   public static AnimatedSprite moonWatermark;
   public static int scrollX;
   public static int scrollY;
   public static Image clawIconImage;
   public static Image infoButtonImage;
   public static int blinkPhase;
   public static boolean blinkDirection;
   public static AnimatedSprite dailyItemSprite;
   public static Image largeCornerImage;
   public int petX;
   public int loadingOffsetY;
   public int menuVelocity;
   public boolean menuBobUp;
   public byte pendingSpecialA;
   public byte pendingSpecialB;
   public boolean paused2;
   public int blinkCount;
   public boolean blinkOn;
   public AnimatedSprite softKeys;
   public int inoutWidth;
   public int inoutHeight;
   public Image bottomRightImage;
   public boolean running;
   public static byte fadeMode;
   public static boolean bobEnabled = true;
   public static int fadeAngle;
   public boolean readyForSelection;
   public int idleTimer;

   public Display() {
      try {
         this.setFullScreenMode(true);
         this.gameClock = new MenuState();
         KeyInput.init();
         loadText();
         this.initStart();
         // Fonts are static, so a second Display reuses them and the derived line metrics stay as
         // first set. Line height is ascent + descent.
         if(fontSmall == null && bodyFont == null) {
            fontSmall = new TextMetrics(new DataInputStream(this.getClass().getResourceAsStream("/res/fontS.ssf")), (int[][])null);
            UiConstants.smallLineHeight = fontSmall.ascent + fontSmall.descent;
            UiConstants.smallAscent = fontSmall.ascent;
            bodyFont = new TextMetrics(new DataInputStream(this.getClass().getResourceAsStream("/res/fontL_g.ssf")), (int[][])null);
            UiConstants.largeLineHeight = bodyFont.ascent + bodyFont.descent;
            UiConstants.largeAscent = bodyFont.ascent;
         }

         this.loadLogos();
         scrollArrow = Image.createImage("/res/arrow.png");
         footerImage = Image.createImage("/res/button.png");
         infoButtonImage = Image.createImage("/res/infoButton.png");
         panelImage = Image.createImage("/res/corner.png");
         arrowImage = Image.createImage("/res/menuArrow.png");
         menuCornerImage = Image.createImage("/res/menuCorner.png");
         selectorCornerImage = Image.createImage("/res/selectorCorner.png");
         clawIconImage = Image.createImage("/res/clawIcon.png");
         watermarkImage = Image.createImage("/res/watermark.png");
         treeWatermark = new AnimatedSprite("/res/watermarkTree.dat", watermarkImage);
         moonWatermark = new AnimatedSprite("/res/watermarkMoon.dat", watermarkImage);
         scrollX = spriteWidth(treeWatermark);
         scrollY = spriteHeight(treeWatermark);
         spriteWidth(moonWatermark);
         spriteHeight(moonWatermark);
         this.initFinish();
         recordStore = new AchievementFlags(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   private static void loadText() {
      strings = (new StringResourceLoader()).loadStrings("/res/txt.lang");
   }

   /**
    * Each id indexes strings directly, so an id outside the loaded table throws. An empty id array
    * gives an empty result.
    */
   private static String[] lookupTexts(int[] ids) {
      String[] texts = new String[ids.length];
      for (int index = 0; index < texts.length; index++) {
         texts[index] = strings[ids[index]];
      }
      return texts;
   }

   private void loadLogos() {
      try {
         this.logoImages = new Image[]{Image.createImage("/res/logo.png")};
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.buffer = new int[]{60};
      // State 5 makes paint show the intro before anything else.
      this.screenState = 5;
   }

   private void drawIntro(Graphics graphics) {
      this.skipIntroIfPressed();
      if(this.logoImages != null) {
         // After the last logo the images are dropped and mode 0 is set; returning here avoids
         // indexing past the end of logoImages.
         if(this.introIndex >= this.logoImages.length) {
            this.logoImages = null;
            setMode((byte)0);
            return;
         }

         // The background colour is picked by introIndex from a two-entry table, so each logo past
         // the second needs its own colour here or this line throws.
         graphics.setColor(new int[]{6752007, 16646144}[this.introIndex]);
         graphics.fillRect(0, 0, 352, 416);
         int logoX = (352 - this.logoImages[this.introIndex].getWidth()) / 2;
         int logoY = (416 - this.logoImages[this.introIndex].getHeight()) / 2;
         graphics.drawImage(this.logoImages[this.introIndex], logoX, logoY, 0);
         // introTimer counts 0..60 before the logo advances, so the single logo stays 61 frames,
         // about 3 s at the 50 ms frame sleep. introTimer is a byte, so display times must stay
         // below 128.
         if(this.introTimer >= this.buffer[this.introIndex]) {
            ++this.introIndex;
            this.introTimer = 0;
         } else {
            ++this.introTimer;
         }
      }

   }

   private void skipIntroIfPressed() {
      // Skipping only bumps introIndex; the bounds check in drawIntro then ends the intro on the
      // next frame when the last logo is passed.
      if(KeyInput.isPressed(1048576)) {
         ++this.introIndex;
         this.introTimer = 0;
      }

   }

   private static void drawCopyright(Graphics graphics) {
      WrappedText copyright;
      (copyright = new WrappedText("(C) 2008 EXAMPLE STUDIO.", 352 - halfWidth(footerImage) * 2, UiConstants.smallLineHeight, 10, UiConstants.smallFont, true, fontSmall)).setOutline((byte)3, 0, 16777215, 0);
      copyright.draw(graphics, halfWidth(footerImage), 416 - listHeight(copyright, UiConstants.smallLineHeight));
   }

   /**
    * Keys are sampled and state is updated before drawing, so every screen reads the same input
    * for the whole frame. Exceptions are printed and swallowed, so a failed frame is drawn partly
    * and the next frame runs normally.
    */
   public final void paint(Graphics graphics) {
      try {
         // The DirectGraphics wrapper is fetched per call because it is bound to this frame's
         // Graphics.
         directGraphics = DirectUtils.getDirectGraphics(graphics);
         Object placeholder = null;
         KeyInput.update();
         this.updateState2();
         switch(this.screenState) {
         case 0:
            this.drawGameScreen(graphics);
            return;
         case 1:
            this.updateScene(graphics);
            this.paintStatus(graphics);
            return;
         case 2:
            // Loading only ends once the worker thread is done and every claw slot is filled;
            // either alone keeps this screen up.
            if(this.threadDone && this.clawCurrent == this.clawSlots) {
               this.advanceState();
            }

            this.drawLoading(graphics);
            if(this.redrawNeeded) {
               this.resetLoading();
            }
            break;
         case 3:
            // exitRequested steps through 0 = fading in, 1 = holding, 2 = fading out. Only the end
            // of the fade-out applies the requested state.
            switch(this.exitRequested) {
            case 0:
               this.drawBackground(graphics);
               drawCopyright(graphics);
               if(drawFade(graphics, 0, 0)) {
                  this.exitRequested = 1;
                  return;
               }

               return;
            case 1:
               this.drawBackground(graphics);
               drawCopyright(graphics);
               return;
            case 2:
               this.drawBackground(graphics);
               drawCopyright(graphics);
               if(drawFade(graphics, 0, 0)) {
                  this.applyState();
               }

               return;
            default:
               return;
            }
         case 4:
            this.drawMainMenu(graphics);
            return;
         case 5:
            this.drawIntro(graphics);
            return;
         case 6:
            this.drawCurrentScreen(graphics);
            // flagD follows the same fade-in, hold, fade-out-then-apply steps as the title screen.
            switch(this.flagD) {
            case 0:
               if(drawFade(graphics, 0, 0)) {
                  this.flagD = 1;
               }

               return;
            case 1:
               return;
            case 2:
               if(drawFade(graphics, 0, 0)) {
                  this.applyState();
               }

               return;
            default:
               return;
            }
         case 7:
            this.drawOptionsScreen(graphics);
            return;
         case 8:
            switch(this.pendingSpecialA) {
            case 0:
               this.drawNameEntry(graphics);
               return;
            case 1:
               this.drawNameEntry(graphics);
               if(drawFade(graphics, 0, 0)) {
                  this.applyState();
               }

               return;
            default:
               return;
            }
         case 9:
            return;
         case 10:
            this.drawAbout(graphics);
            return;
         case 11:
            this.drawVersion(graphics);
            return;
         case 13:
            this.drawDialog(graphics);
            return;
         case 14:
            this.paintHighScores(graphics);
            return;
         case 15: {
            paintBackground(graphics, true, true);
            if(this.dialogSprite != null) {
               // The dialog sprite is centred in the 312-pixel band that starts at y 35. The title
               // is drawn just above the sprite's top edge.
               this.dialogSprite.draw(graphics, (352 - this.dialogSpriteWidth) / 2, 35 + (312 - this.dialogSpriteHeight) / 2);
            }

            WrappedText titleText;
            (titleText = new WrappedText(strings[72], 352, UiConstants.largeLineHeight, 10, UiConstants.smallFont, true, bodyFont)).setOutline((byte)3, 0, 16777215, 0);
            titleText.draw(graphics, 0, 35 + (312 - this.dialogSpriteHeight) / 2 - listHeight(titleText, UiConstants.largeLineHeight));
            WrappedText leftKeyText;
            (leftKeyText = new WrappedText(strings[17], 330, UiConstants.smallLineHeight, 1, UiConstants.smallFont, true, fontSmall)).setOutline((byte)0, 0, 16777215, 0);
            leftKeyText.draw(graphics, 11, 416 - UiConstants.smallLineHeight);
            WrappedText rightKeyText;
            (rightKeyText = new WrappedText(strings[18], 330, UiConstants.smallLineHeight, 1, UiConstants.smallFont, true, fontSmall)).setOutline((byte)1, 0, 16777215, 0);
            rightKeyText.draw(graphics, 11, 416 - UiConstants.smallLineHeight);
            return;
         }
         case 16: {
            WrappedText pressKeyText;
            (pressKeyText = new WrappedText(strings[85], 330, UiConstants.largeLineHeight, 10, UiConstants.smallFont, true, bodyFont)).setOutline((byte)3, 0, 16777215, 0);
            switch(this.exitRequested) {
            case 1:
               if(this.coverImage != null) {
                  graphics.drawImage(this.coverImage, 0, 0, 0);
                  if(this.blinkOn) {
                     pressKeyText.draw(graphics, 11, 416 - listHeight(pressKeyText, UiConstants.largeLineHeight) - UiConstants.largeLineHeight * 1);
                  }
               } else {
                  fillScreen(graphics, 0);
                  paintBackground(graphics, true, false);
                  if(this.titleImage != null) {
                     graphics.drawImage(this.titleImage, (352 - this.titleImage.getWidth()) / 2, 0, 0);
                  }

                  int barY = this.topMargin + 5;
                  // The bar fills from topMargin + 5 down to 35 pixels above the soft-key row.
                  // With topMargin 100, the bar is 416 - 100 - 11 - 35 = 270 high and ends at y
                  // 375.
                  this.menuBarHeight = 416 - this.topMargin - 11 - 35;
                  // The four nested fills, inset by 0, 3, 4 and 6 pixels, leave alternating
                  // stripes of 3, 1 and 2 pixels as the bar's border.
                  graphics.setColor(2106178);
                  graphics.fillRect(0, barY, 352, this.menuBarHeight);
                  graphics.setColor(16777130);
                  graphics.fillRect(0, barY + 3, 352, this.menuBarHeight - 6);
                  graphics.setColor(2106178);
                  graphics.fillRect(0, barY + 4, 352, this.menuBarHeight - 8);
                  graphics.setColor(16777130);
                  graphics.fillRect(0, barY + 6, 352, this.menuBarHeight - 12);
                  // The tree watermark sits at the bottom-right and the icons at the bottom-left
                  // of the innermost fill, using the size measured in the constructor.
                  drawIcons(graphics, 352 - scrollX, barY + 6 + this.menuBarHeight - 12 - scrollY, 0, barY + 6 + this.menuBarHeight - 12 - scrollY);
                  if(this.blinkOn) {
                     pressKeyText.draw(graphics, 11, barY + (this.menuBarHeight - listHeight(pressKeyText, UiConstants.largeLineHeight)) / 2);
                  }
               }
            }

            drawCopyright(graphics);
            // the prompt blinks: shown for 10 frames, hidden for 10 frames
            if(this.blinkOn) {
               // blinkCount climbs to 10 while the prompt is shown and falls back to 0 while it is
               // hidden, so one counter times both phases.
               if(this.blinkCount < 10) {
                  ++this.blinkCount;
                  return;
               }

               this.blinkOn = false;
               return;
            }

            if(this.blinkCount > 0) {
               --this.blinkCount;
               return;
            }

            this.blinkOn = true;
            return;
         }
         case 17: {
            drawBorderFrame(graphics, directGraphics, menuCornerImage);
            WrappedText messageText;
            (messageText = new WrappedText(strings[129], 330, UiConstants.largeLineHeight, 10, UiConstants.smallFont, true, bodyFont)).setOutline((byte)3, 0, 16777215, 0);
            messageText.draw(graphics, 11, (416 - listHeight(messageText, UiConstants.largeLineHeight)) / 2);
            return;
         }
         case 18:
            this.drawLevelScreen(graphics);
            return;
         default:
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   public final void run() {
      while(this.running) {
         this.repaint();
         // On the title screen, the queued repaint is forced to finish before the thread sleeps.
         if(this.screenState == 3) {
            this.serviceRepaints();
         }

         // State 9 paints nothing and sleeps 150 ms, loading polls every 20 ms, and all other
         // screens run at 50 ms, about 20 frames a second.
         try {
            if(this.screenState == 9) {
               Thread.sleep(150L);
            } else if(this.screenState != 2) {
               Thread.sleep(50L);
            } else {
               Thread.sleep(20L);
            }
         } catch (InterruptedException e) {
             ;
         }
      }

   }

   private void drawGameScreen(Graphics graphics) {
      fillScreen(graphics, 0);
      this.drawBackdrop(graphics);
      switch(this.flagA) {
      case 1:
         this.updateClock();
         switch(this.flagB) {
         case 0:
            this.drawEffects(graphics);
            this.levelData.update();
            // The achievement tick is skipped only while the pet is in state 0 with action 4.
            if(this.levelData.state != 0 || this.levelData.action != 4) {
               recordStore.tick();
            }

            this.levelData.paint(graphics);
            this.paintMenu(graphics);
            if(dailyItemSprite != null) {
               dailyItemSprite.draw(graphics, add(352 - spriteWidth(dailyItemSprite), 0), add(416 - spriteHeight(dailyItemSprite), 0));
            } else if(this.bottomRightImage != null) {
               resetClip(graphics);
               graphics.drawImage(this.bottomRightImage, 352 - this.bottomRightImage.getWidth(), 416 - this.bottomRightImage.getHeight(), 0);
            }

            resetClip(graphics);
            break;
         case 1:
            this.drawEffects(graphics);
            this.levelData.update();
            this.levelData.paint(graphics);
            graphics.setColor(16711680);
            int boxX;
            // The highlight box is 120 pixels wide, centred on the pet sprite and clamped to the
            // 352-pixel screen. For example, x 300 and sprite width 40 give 260, and 260 + 120
            // overshoots, so the box moves to 352 - 120 = 232.
            if((boxX = this.levelData.x - (120 - this.levelData.getSpriteWidth()) / 2) < 0) {
               boxX = 0;
            } else if(boxX + 120 > 352) {
               boxX = 232;
            }

            fillSpriteRect(graphics, boxX, this.levelData.y - this.levelData.getSpriteHeight() - (120 - this.levelData.getSpriteHeight()) / 2, 120, 120);
            // After saving, the screen is filled white while saveCounter is below 3, then flagB
            // moves to 2.
            if(this.pictureSaved) {
               fillScreen(graphics, 16777215);
               if(this.saveCounter < 3) {
                  ++this.saveCounter;
                  break;
               }

               this.pictureSaved = false;
               this.flagB = 2;
            }
            break;
         case 2:
            this.drawIcons2(graphics);
            break;
         case 3:
            // 234 x 208 at (59, 104) centres the panel: (352 - 234) / 2 = 59 and (416 - 208) / 2 =
            // 104. The text gets 200 x 192 inside it, with as many lines as fit in 192 pixels.
            int panelX = add(59, 0);
            int panelY = add(104, 0);
            drawPanel(graphics, panelX, panelY, 234, 208, true);
            WrappedText panelText;
            (panelText = new WrappedText(strings[104], 200, UiConstants.smallLineHeight, 192 / UiConstants.smallLineHeight, UiConstants.smallFont, true, fontSmall)).setOutline((byte)3, 0, 16777215, 0);
            panelText.draw(graphics, panelX + 17, panelY + 8 + (192 - listHeight(panelText, UiConstants.smallLineHeight)) / 2);
            break;
         case 4:
            this.drawStatusLine(graphics);
            break;
         case 5:
            this.levelData.update();
            this.levelData.paint(graphics);
            this.drawStatsBox(graphics);
            this.paintMenu(graphics);
            resetClip(graphics);
            break;
         case 6:
            this.levelData.update();
            this.levelData.paint(graphics);
            // After 50 frames, about 2.5 s at 50 ms each, the info box is opened.
            if(this.waitTicks < 50) {
               ++this.waitTicks;
            } else {
               this.initInfoBox();
            }
            break;
         case 7:
            this.levelData.update();
            this.levelData.paint(graphics);
            this.drawBobbingArrow(graphics);
            break;
         case 8:
            this.levelData.update();
            this.levelData.paint(graphics);
            this.drawClouds(graphics);
            break;
         case 9:
            if(this.buttons != null) {
               // The pet drops 2 pixels a frame until its top reaches levelData.y - petHeight. The
               // clamp below stops it from overshooting that line.
               if(this.loadingOffsetY < this.levelData.y - this.petHeight) {
                  this.buttons[this.levelData.sex].draw(graphics, this.petX, this.loadingOffsetY);
                  this.loadingOffsetY += 2;
                  if(this.loadingOffsetY > this.levelData.y - this.petHeight) {
                     this.loadingOffsetY = this.levelData.y - this.petHeight;
                  }

                  // petX sways while falling: velocity climbs to 5, then falls to -5, and so on,
                  // so the sideways drift reverses every ten frames.
                  if(this.menuBobUp) {
                     ++this.menuVelocity;
                     this.petX += this.menuVelocity;
                     if(this.menuVelocity >= 5) {
                        this.menuBobUp = false;
                     }
                  } else {
                     --this.menuVelocity;
                     this.petX += this.menuVelocity;
                     if(this.menuVelocity <= -5) {
                        this.menuBobUp = true;
                     }
                  }
               } else {
                  // Landing uses animation 6 + sex. buttons is indexed by sex, so sex must be 0 or
                  // 1. Once the animation reports done, the pet takes over petX and both sprites
                  // are released.
                  this.buttons[this.levelData.sex].setAnimation(6 + this.levelData.sex);
                  if(this.buttons[this.levelData.sex].draw(graphics, this.petX, this.loadingOffsetY)) {
                     this.flagB = 6;
                     this.levelData.x = this.petX;
                     this.buttons[0] = null;
                     this.buttons[1] = null;
                     this.buttons = null;
                  }
               }
            }
            break;
         case 10:
            fillScreen(graphics, 918055);
            // When the softKeys animation finishes, play resumes in flagB 0 with the clock set to
            // state 4 and active. A pet waiting for the next day is put back into its awake state
            // here.
            if(this.softKeys != null && this.softKeys.draw(graphics, add(352 - this.inoutWidth, 0), add(416 - this.inoutHeight, 0))) {
               this.flagB = 0;
               this.gameClock.nextState = 4;
               this.gameClock.active = true;
               if(this.levelData.waitingForNextDay) {
                  this.levelData.waitingForNextDay = false;
                  this.levelData.state = 0;
                  this.levelData.action = 5;
                  this.levelData.setAnimation((byte)12);
                  this.levelData.sleepPending = false;
                  this.levelData.idleTicks = 0;
               }

               // The info box is only shown again through day 8.
               if(this.gameClock.dayCount <= 8) {
                  this.initInfoBox();
               }
            }
            break;
         case 11:
            fillScreen(graphics, 918055);
            // This mirrors flagB 10 but sets the clock to state 0 and inactive, waking the pet if
            // it sleeps.
            if(this.softKeys != null && this.softKeys.draw(graphics, add(352 - this.inoutWidth, 0), add(416 - this.inoutHeight, 0))) {
               this.flagB = 0;
               this.gameClock.nextState = 0;
               this.gameClock.active = false;
               if(this.levelData.isSleeping()) {
                  this.levelData.wakeUp();
               }

               if(this.gameClock.dayCount <= 8) {
                  this.initInfoBox();
               }
            }
         }

         // debug overlay with the clock and the pet's stats
         if(this.gameClock.showTimer) {
            // Stats are listed 20 pixels apart below the time, with the selected stat drawn in the
            // second colour.
            this.updateState2Clock();
            resetClip(graphics);
            graphics.setColor(16777215);
            graphics.drawString((new StringBuffer()).append("TIME=").append(this.gameClock.timeLeft).toString(), 0, 0, 0);

            for(int stat = 0; stat < 5; ++stat) {
               if(stat != this.gameClock.selectedStat) {
                  graphics.setColor(15851066);
               } else {
                  graphics.setColor(16711680);
               }

               switch(stat) {
               case 0:
                  graphics.drawString((new StringBuffer()).append("HUNGER=").append(this.levelData.hunger).toString(), 0, 20, 0);
                  break;
               case 1:
                  graphics.drawString((new StringBuffer()).append("CLEANNESS=").append(this.levelData.clean).toString(), 0, 40, 0);
                  break;
               case 2:
                  graphics.drawString((new StringBuffer()).append("MOOD=").append(this.levelData.mood).toString(), 0, 60, 0);
                  break;
               case 3:
                  graphics.drawString((new StringBuffer()).append("TIREDNESS=").append(this.levelData.tiredness).toString(), 0, 80, 0);
                  break;
               case 4:
                  graphics.drawString((new StringBuffer()).append("DAYS=").append(this.levelData.days).toString(), 0, 100, 0);
               }
            }
         }

         this.paintStatus(graphics);
         return;
      case 2:
         // After the fade, the new state is applied and updating restarts. Music is kept only when
         // menuState is 5 or 3.
         if(drawFade(graphics, 0, 0)) {
            this.applyState();
            this.startUpdate();
            if(this.menuState != 5) {
               this.prepareMenuState();
               if(this.menuState != 3) {
                  this.stopAndResetMusic();
               }
            }
         }
      default:
      }
   }

   public final void keyPressed(int keyCode) {
      // Key codes are stored as their absolute value, so negative device codes share the positive
      // range KeyInput works with. Math.abs leaves Integer.MIN_VALUE negative.
      KeyInput.onKeyDown(Math.abs(keyCode));
   }

   public final void keyReleased(int keyCode) {
      KeyInput.onKeyUp(Math.abs(keyCode));
   }
}
