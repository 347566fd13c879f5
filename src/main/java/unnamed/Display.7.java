package unnamed;

import com.nokia.mid.ui.DirectGraphics;

import game.Panda;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
   public static TextMetrics fontSmall;
   public static TextMetrics fontHighlight;
   public static TextMetrics fontLarge;
   public Pet levelData;
   public static DirectGraphics directGraphics;
   public static Random random = new Random();
   public Image[] itemImages;
   public Image[] ringImages;
   public Image[] iconImages;
   public int counter;
   public int cursorC;
   public byte screenState;
   public byte pendingKey;
   public int[] pictureX;
   public int[] levels;
   public int[] overlayIndexB;
   public int[] positions;
   public int[] receivedBodyIds;
   public int[] receivedEyeIds;
   public int[] receivedBackdropIds;
   public int[] heights;
   public int[] itemRows;
   public MenuState gameClock;
   public boolean bobUp = true;
   public boolean ownPetEnabled;
   public String savedName;
   public static Image footerImage;
   public int cursorIndex;
   public int charIndex;
   public int currentChar;
   public String emptyName = "     ";
   public int menuIndex;
   public int bobOffset;
   public WobbleSprite[] clouds;
   private int[] buffer;
   public WrappedText leftMenu;
   public WrappedText rightMenu;
   public byte dialogType;
   public byte optionMode;
   public boolean infoVisible = true;
   public int[] scoreBuffer = new int[8];
   public static String[] strings;
   public static Image arrowImage;
   public int animFrame2;
   public int lastInput;
   public int bounceOffset;
   public int gridSize;
   public int lastTick;
   public SoundPlayer menuListener;
   public int loadingOffsetY;
   public int lineHeight;
   public int pendingAction;
   public static Image backgroundImage;
   public byte pendingSpecialB;
   public boolean paused2;
   public static boolean bobEnabled = true;

   private void drawNameEntry(Graphics g) {
      this.paintBackground(g, true, true);
      WrappedText title = new WrappedText(strings[87], 352, UiConstants.titleHeight, 1, UiConstants.spacing, true, fontHighlight);
      title.setOutline((byte)3, 0, 16777215, 0);
      title.draw(g, 0, 35 + UiConstants.titleHeight);
      int offsetX = 0;
      int charWidth = textWidth("W", fontSmall, UiConstants.spacing);
      int arrowWidth = getSliceWidth(arrowImage);
      int arrowHeight = getImageHeight(arrowImage);
      // The row is centred as n glyph cells plus n - 1 gaps of 7. Example: 5 chars at width 20
      // give 100 + 28 = 128, so startX = (352 - 128) / 2 = 112.
      int startX = (352 - this.nameText.length() * charWidth - (this.nameText.length() - 1) * 7) / 2;
      int startY = 35 + (312 - (UiConstants.titleHeight + arrowHeight * 2)) / 2;

      for(int i = 0; i < this.nameText.length(); ++i) {
         drawText(g, String.valueOf(this.nameText.charAt(i)), startX + offsetX, startY + arrowHeight, 0, charWidth, 1, UiConstants.spacing, (byte)0, true, fontSmall);
         if (i == this.cursorIndex) {
            // The arrows are centred on the selected character cell, one above it and one below.
            drawImageSlice(g, arrowImage, 2, startX + offsetX - (arrowWidth - charWidth) / 2, startY);
            drawImageSlice(g, arrowImage, 1, startX + offsetX - (arrowWidth - charWidth) / 2, startY + arrowHeight + UiConstants.lineHeight - 2);
         }

         offsetX += charWidth + 7;
      }

      resetClip(g);
      paintDivider(g, startX, startY + arrowHeight * 2 + UiConstants.lineHeight, this.nameText.length() * charWidth + (this.nameText.length() - 1) * 7);
      // The left footer half is hidden while the name is all spaces, matching updateNameInput,
      // which ignores confirm in that case.
      if (!this.nameText.toString().equals(this.emptyName)) {
         drawEdgeImages(g, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
      } else {
         drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
      }

   }

   /**
    * Up and down cycle the character under the cursor through the 37-symbol alphabet, and left and
    * right move the cursor. Both wrap at either end.
    */
   private void updateNameInput() {
      if (KeyInput.isPressed(2)) {
         if (this.charIndex < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length() - 1) {
            ++this.charIndex;
         } else {
            this.charIndex = 0;
         }

         this.nameText.setCharAt(this.cursorIndex, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(this.charIndex));
      } else if (KeyInput.isPressed(1)) {
         if (this.charIndex > 0) {
            --this.charIndex;
         } else {
            this.charIndex = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length() - 1;
         }

         this.nameText.setCharAt(this.cursorIndex, "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(this.charIndex));
      }

      if (KeyInput.isPressed(8)) {
         if (this.cursorIndex < this.nameText.length() - 1) {
            ++this.cursorIndex;
         } else {
            this.cursorIndex = 0;
         }

         // charIndex is resynced to the character now under the cursor, so the next up or down
         // continues from it. If the character is not in the alphabet, charIndex keeps its old
         // value.
         this.currentChar = this.nameText.charAt(this.cursorIndex);

         for(int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length(); ++i) {
            if (this.currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(i)) {
               this.charIndex = i;
               break;
            }
         }
      } else if (KeyInput.isPressed(4)) {
         if (this.cursorIndex > 0) {
            --this.cursorIndex;
         } else {
            this.cursorIndex = this.nameText.length() - 1;
         }

         this.currentChar = this.nameText.charAt(this.cursorIndex);

         for(int i = 0; i < "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".length(); ++i) {
            if (this.currentChar == "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".charAt(i)) {
               this.charIndex = i;
               break;
            }
         }
      }

      if (KeyInput.isPressed(1048576) || KeyInput.isPressed(65536)) {
         // A name equal to emptyName, five spaces, cannot be confirmed.
         if (!this.nameText.toString().equals(this.emptyName)) {
            this.savedName = this.nameText.toString();
            this.setMode((byte)6);
         }
      } else if (KeyInput.isPressed(131072)) {
         this.requestState((byte)7);
      }

   }

   /**
    * The buffer starts as five copies of the first alphabet symbol. Its length must match
    * emptyName for the empty check to work.
    */
   private void initNameBuffer() {
      this.nameText = new StringBuffer((new StringBuffer()).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).toString());
      this.cursorIndex = 0;
      this.charIndex = 0;
   }

   // Draws the image's left half at the left edge and its right half at the right edge;
   // a negative flag hides that side.
   private static void drawEdgeImages(Graphics g, Image image, int leftFlag, int rightFlag, int y) {
      boolean showLeft = true;
      boolean showRight = true;
      if (leftFlag < 0) {
         showLeft = false;
      }

      if (rightFlag < 0) {
         showRight = false;
      }

      // The right half must end at x = 352. The whole image is drawn half a width further left, so
      // only its right half falls inside the clip. Example: an 80-wide image gives half 40 and
      // rightX 312, it is drawn at 272, and columns 40..79 show.
      int rightX = 352 - halfWidth(image);
      if (image != null) {
         int half = image.getWidth() / 2;
         int height = image.getHeight();
         if (showLeft) {
            g.setClip(0, y, half, height);
            g.drawImage(image, 0, y, 0);
         }

         if (showRight) {
            g.setClip(rightX, y, half, height);
            g.drawImage(image, rightX - half, y, 0);
         }
      }

   }

   /**
    * A null image counts as 0 so layout math still works without the asset.
    */
   private static int halfWidth(Image image) {
      return image != null ? image.getWidth() / 2 : 0;
   }

   private static int imageHeight(Image image) {
      return image != null ? image.getHeight() : 0;
   }

   /**
    * Each value is stored as a decimal string and isDay as 1 or 0. Any exception is only printed,
    * and garbage collection runs either way.
    */
   public final void saveProgress() {
      RecordStoreCache store = new RecordStoreCache();

      try {
         store.open("world");
         store.put("worldTime", (new StringBuffer()).append("").append(this.gameClock.worldTime).toString());
         store.put("isDay", (new StringBuffer()).append("").append(this.gameClock.isDay ? 1 : 0).toString());
         store.put("tutorialIndex", (new StringBuffer()).append("").append(this.gameClock.tutorialIndex).toString());
         store.close();
         // The ownPet record is written only when the own pet is disabled; when it is enabled,
         // this method leaves that record alone.
         if (!this.ownPetEnabled) {
            RecordStoreCache petStore = new RecordStoreCache();
            petStore.open("ownPet");
            petStore.put("own", "0");
            petStore.close();
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      collectGarbage();
   }

   private static int listHeight(WrappedText text, int rowHeight) {
      return text == null ? 0 : text.lines.length * rowHeight;
   }

   private void loadProgress() {
      RecordStoreCache store = new RecordStoreCache();

      try {
         store.open("world");
         // Values are read through the static getInt after the store is opened. A missing key
         // falls back to 0, and isDay is true only for a stored 1.
         this.gameClock.worldTime = RecordStoreCache.getInt("worldTime", 0);
         int isDay = RecordStoreCache.getInt("isDay", 0);
         this.gameClock.isDay = isDay == 1;
         this.gameClock.tutorialIndex = RecordStoreCache.getInt("tutorialIndex", 0);
         store.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      collectGarbage();
   }

   private void drawMainMenu(Graphics g) {
      this.paintBorder(g, directGraphics, backgroundImage);
      drawPanel(g, 59, 104, 234, 208, false);
      int count = lookupTexts(Strings.menuTextIds).length;
      // Each item uses two rows except the last, so the block is (2 * count - 1) rows tall.
      // Example: 5 items at rowHeight 20 give 180, so y = 112 + (192 - 180) / 2 = 118.
      int y = 112 + (192 - (count + count - 1) * UiConstants.rowHeight) / 2;

      for(int i = 0; i < count; ++i) {
         WrappedText item;
         int textW;
         if (i != 1) {
            item = new WrappedText(lookupTexts(Strings.menuTextIds)[i], 218, UiConstants.rowHeight, 1, UiConstants.spacing, true, fontSmall);
            textW = textWidth(lookupTexts(Strings.menuTextIds)[i], fontSmall, UiConstants.spacing);
         } else {
            // Item 1 appends a label chosen by infoVisible, so its text changes when toggled.
            item = new WrappedText((new StringBuffer()).append(lookupTexts(Strings.menuTextIds)[i]).append(": ").append(this.infoVisible ? strings[12] : strings[13]).toString(), 218, UiConstants.rowHeight, 1, UiConstants.spacing, true, fontSmall);
            textW = textWidth((new StringBuffer()).append(lookupTexts(Strings.menuTextIds)[i]).append(": ").append(this.infoVisible ? strings[12] : strings[13]).toString(), fontSmall, UiConstants.spacing);
         }

         item.setOutline((byte)3, 0, 16777215, 0);
         int frameWidth;
         // The highlight frame is 1.5 times the text width, but never narrower than 35.
         if ((frameWidth = textW * 3 / 2) < 35) {
            frameWidth = 35;
         }

         if (i == this.menuIndex) {
            // The frame is two rows tall and centred on the item's row.
            drawFrame(g, (352 - frameWidth) / 2, y - (UiConstants.rowHeight * 2 - UiConstants.rowHeight) / 2, frameWidth, UiConstants.rowHeight * 2);
         }

         item.draw(g, 67, y);
         y += UiConstants.rowHeight * 2;
      }

      // While pendingSpecialB is 1, the fade runs and applyState fires once it reports done. The
      // footer is hidden during the fade.
      if (this.pendingSpecialB == 1 && drawFade(g, 0, 0)) {
         this.applyState();
      }

      if (this.pendingSpecialB != 1) {
         drawEdgeImages(g, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
      }

   }

   /**
    * Input is ignored while a transition is pending, that is, whenever pendingSpecialB is not 0.
    */
   private void handleMenuInput() {
      if (this.pendingSpecialB == 0) {
         if (KeyInput.isPressed(1)) {
            if (this.menuIndex > 0) {
               --this.menuIndex;
            } else {
               this.menuIndex = lookupTexts(Strings.menuTextIds).length - 1;
            }
         } else if (KeyInput.isPressed(2)) {
            if (this.menuIndex < lookupTexts(Strings.menuTextIds).length - 1) {
               ++this.menuIndex;
            } else {
               this.menuIndex = 0;
            }
         } else if (!KeyInput.isPressed(1048576) && !KeyInput.isPressed(65536)) {
            if (KeyInput.isPressed(131072)) {
               if (this.optionMode == 0) {
                  this.screenState = 0;
               } else if (this.optionMode == 1) {
                  this.screenState = 1;
               }
            }
         } else {
            switch(this.menuIndex) {
            case 0:
               if (this.optionMode == 0) {
                  this.screenState = 0;
               } else if (this.optionMode == 1) {
                  this.screenState = 1;
               }
               break;
            case 1:
               this.infoVisible = !this.infoVisible;
               // The sound plays only when the option is turned on.
               if (this.infoVisible && this.menuListener != null) {
                  this.menuListener.play(0, 1);
               }
               break;
            case 2:
               // paused2 makes back on the about screen return straight to options. Paging is
               // reset so the text reopens on its first page.
               this.paused2 = true;
               this.requestState((byte)10);
               if (this.leftMenu != null && this.leftMenu.pager != null) {
                  this.leftMenu.pageIndex = 0;
                  this.leftMenu.pager.currentPage = 0;
               }
               break;
            case 3:
               if (this.optionMode == 0) {
                  this.setDialog((byte)3);
               } else if (this.optionMode == 1) {
                  this.setDialog((byte)6);
               }
               break;
            case 4:
               if (this.optionMode == 0) {
                  this.setDialog((byte)1);
               } else if (this.optionMode == 1) {
                  this.setDialog((byte)5);
               }
            }
         }

      }
   }

   /**
    * The current screen is kept in pendingKey before switching to the options screen 4.
    */
   private void openOptions(byte mode) {
      this.pendingKey = this.screenState;
      this.screenState = 4;
      this.optionMode = mode;
      this.pendingSpecialB = 0;
      this.menuIndex = 0;
   }

   /**
    * bobOffset oscillates between 0 and 5. At each end it holds for one extra frame while the
    * direction flips.
    */
   private void drawBobbingArrow(Graphics g) {
      if (bobEnabled) {
         drawImageSlice(g, arrowImage, 1, 0, 416 - getImageHeight(arrowImage) - this.bobOffset);
         if (this.bobUp) {
            if (this.bobOffset < 5) {
               ++this.bobOffset;
            } else {
               this.bobUp = false;
            }
         } else if (this.bobOffset > 0) {
            --this.bobOffset;
         } else {
            this.bobUp = true;
         }

      }
   }

   /**
    * Only the first 30 entries are checked, so pictureX must hold at least 30. A value of -1 marks
    * an empty slot.
    */
   private boolean allSlotsFilled() {
      boolean filled = true;

      for(int i = 0; i < 30; ++i) {
         if (this.pictureX[i] == -1) {
            filled = false;
            break;
         }
      }

      return filled;
   }

   private void initClouds() {
      this.clouds = new WobbleSprite[3];

      for(int i = 0; i < 3; ++i) {
         this.clouds[i] = new WobbleSprite(this);
         // nextInt() may be negative, so each % 5 jitter falls in -4..4. The last argument is 0 or
         // 360 with even chance.
         this.clouds[i].start(182 + random.nextInt() % 5, 173 + random.nextInt() % 5, 20 + random.nextInt() % 5, Math.abs(random.nextInt() % 2) == 0 ? 0 : 360);
      }

   }

   /**
    * Once clouds exist, exactly three are assumed.
    */
   private void drawClouds(Graphics g) {
      if (this.clouds != null) {
         for(int i = 0; i < 3; ++i) {
            this.clouds[i].paint(g);
         }
      }

   }

   public static int spriteWidth(AnimatedSprite sprite) {
      if (sprite != null) {
         // Frame rects are read as {x1, y1, x2, y2}. A null sprite gives 0.
         int[] rect = sprite.getFrameRect(sprite.currentFrame);
         return rect[2] - rect[0];
      } else {
         return 0;
      }
   }

   public static int spriteHeight(AnimatedSprite sprite) {
      if (sprite != null) {
         int[] rect = sprite.getFrameRect(sprite.currentFrame);
         return rect[3] - rect[1];
      } else {
         return 0;
      }
   }

   private void drawAbout(Graphics g) {
      this.paintBackground(g, true, true);
      int arrowWidth = getSliceWidth(arrowImage);
      int arrowHeight = getImageHeight(arrowImage);
      drawText(g, lookupTexts(Strings.titleTextIds)[7], 0, 35 + UiConstants.titleHeight / 2, 0, 352, 1, UiConstants.spacing, (byte)3, true, fontHighlight);
      // The wrapped text is built once and cached, so later draws keep the current page. Lines per
      // page are the height left after the title and both arrows, divided by lineHeight.
      if (this.leftMenu == null) {
         this.leftMenu = new WrappedText(strings[19], 330, UiConstants.lineHeight, (312 - UiConstants.titleHeight * 3 / 2 - arrowHeight * 2) / UiConstants.lineHeight, UiConstants.spacing, true, fontSmall);
         this.leftMenu.setOutline((byte)3, 0, 16777215, 0);
      }

      this.leftMenu.draw(g, 11, 35 + UiConstants.titleHeight * 3 / 2);
      resetClip(g);
      // The arrows show only when an earlier or later page exists.
      if (this.leftMenu.pageIndex > 0) {
         drawImageSlice(g, arrowImage, 2, (352 - arrowWidth) / 2, 35);
      }

      if (this.leftMenu.pageIndex < this.leftMenu.pageCount - 1) {
         drawImageSlice(g, arrowImage, 1, (352 - arrowWidth) / 2, 347 - arrowHeight);
      }

      drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
   }

   private void handleAboutInput() {
      if (KeyInput.isPressed(131072)) {
         // When the screen was opened from options, back clears paused2 and returns to screen 4
         // rather than requesting state 3.
         if (!this.paused2) {
            this.requestState((byte)3);
         } else {
            this.paused2 = false;
            this.screenState = 4;
         }
      } else if (this.leftMenu != null) {
         this.leftMenu.scroll((byte)1);
      }

   }

   private void drawVersion(Graphics g) {
      this.paintBackground(g, true, true);
      int arrowWidth = getSliceWidth(arrowImage);
      int arrowHeight = getImageHeight(arrowImage);
      drawText(g, lookupTexts(Strings.titleTextIds)[8], 0, 35 + UiConstants.titleHeight / 2, 0, 352, 1, UiConstants.spacing, (byte)3, true, fontHighlight);
      // The text is built once, so the version lookup happens only on the first draw.
      if (this.rightMenu == null) {
         String[] lines = lookupTexts(Strings.aboutTextIds);
         // Entry 9 is replaced with the MIDlet-Version application property.
         lines[9] = Panda.midlet.getAppProperty("MIDlet-Version");
         this.rightMenu = new WrappedText(lines, 330, UiConstants.lineHeight, (312 - UiConstants.titleHeight * 3 / 2 - arrowHeight * 2) / UiConstants.lineHeight, UiConstants.spacing, true, fontSmall);
         this.rightMenu.setOutline((byte)3, 0, 16777215, 0);
      }

      this.rightMenu.draw(g, 11, 35 + UiConstants.titleHeight * 3 / 2);
      resetClip(g);
      if (this.rightMenu.pageIndex > 0) {
         drawImageSlice(g, arrowImage, 2, (352 - arrowWidth) / 2, 35);
      }

      if (this.rightMenu.pageIndex < this.rightMenu.pageCount - 1) {
         drawImageSlice(g, arrowImage, 1, (352 - arrowWidth) / 2, 347 - arrowHeight);
      }

      drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
   }

   private void handleVersionInput() {
      if (KeyInput.isPressed(131072)) {
         this.requestState((byte)3);
      } else if (this.rightMenu != null) {
         this.rightMenu.scroll((byte)1);
      }

   }

   /**
    * The current screen is kept in pendingKey before showing dialog screen 13.
    */
   private void setDialog(byte type) {
      this.pendingKey = this.screenState;
      this.screenState = 13;
      this.dialogType = type;
   }

   private void drawDialog(Graphics g) {
      resetClip(g);
      String message = "";
      // Any other type leaves the backdrop unpainted and the message empty.
      switch(this.dialogType) {
      case 0:
         this.drawPlainBackdrop(g);
         message = strings[79];
         break;
      case 1:
      case 5:
         this.paintBorder(g, directGraphics, backgroundImage);
         message = strings[79];
         break;
      case 2:
         this.drawPlainBackdrop(g);
         message = strings[1];
         break;
      case 3:
      case 6:
         this.paintBorder(g, directGraphics, backgroundImage);
         message = strings[81];
      }

      drawPanel(g, 59, 104, 234, 208, false);
      WrappedText text = new WrappedText(message, 200, UiConstants.lineHeight, 192 / UiConstants.lineHeight, UiConstants.spacing, true, fontSmall);
      text.setOutline((byte)3, 0, 16777215, 0);
      // The text is centred vertically in the 192-high panel area. Example: 3 lines at 16 give 48,
      // so y = 112 + (192 - 48) / 2 = 184.
      text.draw(g, 76, 112 + (192 - listHeight(text, UiConstants.lineHeight)) / 2);
      drawEdgeImages(g, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
   }

   private void handleDialogInput() {
      if (KeyInput.isPressed(1048576) || KeyInput.isPressed(65536)) {
         // On confirm, types 0, 1 and 5 end the application, type 2 disables the own pet and
         // requests state 7, and types 3 and 6 reset scores, scene and music.
         switch(this.dialogType) {
         case 0:
         case 1:
         case 5:
            Panda.midlet.destroyApp(true);
            break;
         case 2:
            this.ownPetEnabled = false;
            this.requestState((byte)7);
            break;
         case 3:
         case 6:
            if (this.levelData.left) {
               this.ownPetEnabled = false;
            }

            this.screenState = 4;
            this.setMode((byte)2);
            this.clearScores();
            this.clearScene();
            this.stopAndResetMusic();
            collectGarbage();
            break;
         default:
            break;
         }

      } else if (KeyInput.isPressed(131072)) {
         // On back, types 0 and 2 return to screen 3 and the option dialogs return to screen 4.
         // Any other type ignores the key.
         switch(this.dialogType) {
         case 0:
         case 2:
            this.pendingKey = this.screenState;
            this.screenState = 3;
            break;
         case 1:
         case 3:
         case 5:
         case 6:
            this.pendingKey = this.screenState;
            this.screenState = 4;
            break;
         default:
            break;
         }

      }
   }

   // Draws a number using an image strip holding the digits 0-9 side by side.
   public static void drawNumber(Graphics g, Image numbers, String text, int x, int y, int spacing) {
      if (numbers != null) {
         int length = text.length();
         int digitW = numbers.getWidth() / 10;
         int digitH = numbers.getHeight();

         for(int i = 0; i < length; ++i) {
            int digit = Integer.parseInt(text.substring(i, i + 1));
            g.setClip(x + i * (digitW + spacing), y, digitW, digitH);
            g.drawImage(numbers, x + i * (digitW + spacing) - digit * digitW, y, 0);
         }
      }

   }

   /**
    * The strip is taken as ten equal cells. A null image gives 0.
    */
   public static int digitWidth(Image numbers) {
      return numbers != null ? numbers.getWidth() / 10 : 0;
   }

   public static int digitHeight(Image numbers) {
      return numbers != null ? numbers.getHeight() : 0;
   }
}
