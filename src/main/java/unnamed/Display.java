/*
 * Drives the game's user interface as a full-screen MIDP Canvas. run(), the Runnable body, asks
 * for a repaint every 20 to 150 ms, and each paint() polls KeyInput, passes the keys to
 * handleScreenInput and then draws the screen chosen by screenState. Screens change through
 * changeScreen and enterScreen, which record previousScreen; when the target is the loading screen
 * 2, the current screen first plays the arc wipe drawn by drawFade. Heavy work runs on a worker
 * thread that drawLoading starts. That thread runs runLoadTask for the loadTask set by
 * startLoading while the claw prints animate, and finishLoading then picks the next screen.
 * Pictures, world progress, high scores and the own-pet flag go through RecordStoreCache stores,
 * and the static fonts, images and directGraphics let the static drawing helpers be called from
 * any screen.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import game.Panda;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas supplies paint, the key callbacks and hideNotify, which moves the game to the paused
 * state 17. Runnable's run() is the frame loop that keeps requesting paints.
 */
public final class Display extends Canvas implements Runnable {
   /**
    * Bitmap fonts shared by every screen. fontSmall and bodyFont are loaded once, in the first
    * constructor run, and set the UiConstants line heights. fontLarge is reloaded by each
    * loadMenuAssets call and draws the selected title row, several page titles and the selected
    * achievement row.
    */
   public static TextMetrics fontSmall;
   public static TextMetrics bodyFont;
   public static TextMetrics fontLarge;
   public Pet pet;
   /**
    * Refreshed at the start of each paint from that frame's Graphics. The static helpers that draw
    * flipped or rotated corner images read it, so they depend on a paint having already started.
    */
   public static DirectGraphics directGraphics;
   public static Random random = new Random();
   /**
    * The running mini-game. Load task 3 builds it from selectedMiniGame, screen 1 updates and
    * draws it, and releaseMiniGame releases it together with the shared overlay image.
    */
   public BaseScreen miniGame;
   public int pageCount;
   public Image[] mainImages;
   public Image[] miniGameImages;
   public Image[] foodImages;
   public Image[] toyImages;
   public Image[] insideImages;
   public Image[] itemImages;
   public Image bubbleImage;
   public Image highlightImage;
   public Image listSelectorImage;
   /**
    * Cursor on the four-icon main row. Confirm on 0, 1 or 2 opens the food, toy or mini-game list,
    * and confirm on 3 starts taking the pet inside.
    */
   public int mainIconIndex;
   /**
    * Each pop-up list keeps a highlighted row inside a window of at most three entries (foodRow,
    * toyRow, miniGameRow) and a window start (the matching scroll field). The chosen entry is row
    * plus scroll; for example, row 2 with scroll 1 picks entry 3.
    */
   public int foodRow;
   public int foodScroll;
   public int toyRow;
   public int toyScroll;
   public int miniGameRow;
   public int miniGameScroll;
   /**
    * Cursor on the three-icon inside row, which is shown when gameClock.menuRow is 4.
    */
   public int insideIconIndex;
   /**
    * Slide state read by drawPopupList: 0 at rest, 1 rising open, 2 sinking closed.
    * handleRoomInput ignores every key while it is not 0.
    */
   public byte listSlide;
   public AnimatedSprite firstSprite;
   public AnimatedSprite secondSprite;
   public AnimatedSprite thirdSprite;
   public AnimatedSprite fourthSprite;
   /**
    * Slots for running item effects. loadGameImages allocates one slot, so only one effect plays
    * at a time, and addEffect creates nothing while that slot is taken.
    */
   public Effect[] effects;
   public Image frameImage;
   /**
    * Selects what paint draws and which input branch runs: 0 room, 1 mini-game, 2 loading, 3 title
    * menu, 4 options, 5 intro logo, 6 photo album, 7 pet choice, 8 name entry, 10 help, 11 about,
    * 13 dialog, 14 high scores, 15 sound prompt, 16 cover, 17 paused message, 18 achievements.
    */
   public byte screenState;
   /**
    * The screen left most recently. enterScreen, openOptions, setDialog, handleDialogInput and
    * hideNotify write it, and state 17 restores it when the player resumes.
    */
   public byte previousScreen;
   /**
    * The target requested by changeScreen. enterScreen copies it into screenState, sometimes only
    * after a wipe has finished.
    */
   public byte nextScreen;
   /**
    * The job runLoadTask performs and the screen finishLoading opens afterwards; the values 0 to 8
    * are used.
    */
   public byte loadTask;
   /**
    * Room sub-state: 1 while the room plays and 2 while the wipe toward the loading screen runs
    * over it.
    */
   public byte roomPhase;
   /**
    * Active room overlay: 0 normal play, 1 camera, 2 picture preview, 3 the panel shown when
    * pet.evolved is set, 4 status page, 5 tutorial info box, 6 short wait before the info box, 7
    * message box, 8 achievement popup, 9 pet drop-in, 10 and 11 the inside and outside animations.
    */
   public byte roomView;
   /**
    * Title and cover sub-state. The screens accept input only at 1; on the title menu, 2 means a
    * wipe toward the next screen is playing.
    */
   public byte titlePhase;
   public byte miniGamePhase;
   /**
    * Set by the worker thread once runLoadTask returns, whether or not the task failed. The paint
    * thread reads it to release the last claw print and end loading.
    */
   public boolean threadComplete;
   /**
    * Per-slot picture data; every array has PICTURE_SLOTS entries. pictureScene is -1 for an empty
    * slot and otherwise 0 for daytime, 1 for night or 2 for inside, the same codes
    * drawPicturePreview switches on.
    */
   public int[] pictureScene;
   public int[] picturePetFrame;
   public int[] pictureX;
   public int[] pictureY;
   public int[] picturePetWidth;
   public int[] picturePetHeight;
   /**
    * Slot the next takePicture call writes. drawPicturePreview shows the slot just before it.
    */
   public int nextPictureSlot;
   public int[] pictureLevel;
   /**
    * System.currentTimeMillis at the moment each picture was taken, -1 when empty. Once the album
    * is full, the smallest value marks the slot to overwrite.
    */
   public long[] pictureTime;
   public int[] pictureStrength;
   public int[] pictureIntelligence;
   public int[] pictureManners;
   public int[] pictureStrengthFrame;
   public int[] pictureIntelligenceFrame;
   public int[] pictureMannersFrame;
   public int[] pictureSceneFrame;
   public int[] pictureSex;
   public boolean[] pictureDaytime;
   public String[] pictureNames;
   /**
    * pictureSaved and saveCounter drive the white flash after the camera fires. roomView 1 paints
    * white while saveCounter counts up to 3, then opens the preview.
    */
   public boolean pictureSaved;
   public int saveCounter;
   /**
    * Album-only sprite tables built by loadAlbumAssets, indexed by the stored level 0..3 and sex
    * 0..1.
    */
   public AnimatedSprite[][] petSprites;
   /**
    * Skill overlays indexed by skill level minus 1, then stage column, then variant.
    * drawSkillOverlays picks the column from the level and the stage.
    */
   public AnimatedSprite[][][] strengthSprites;
   public AnimatedSprite[][][] intelligenceSprites;
   public AnimatedSprite[][][] mannersSprites;
   public AnimatedSprite[][] dailyItemSprites;
   public Image[] strengthImages;
   public Image[] intelligenceImages;
   public Image[] mannersImages;
   public AnimatedSprite[] backgroundSprites;
   /**
    * Received-picture arrays. Only loadPictures fills them, from the "receivedPicture" records,
    * and album page 1 shows them when activeSet is 1. Their layout matches the own pictures minus
    * the time value.
    */
   public int[] receivedScene;
   public int[] receivedPetFrame;
   public int[] receivedX;
   public int[] receivedY;
   public int[] receivedPetWidth;
   public int[] receivedPetHeight;
   public int[] receivedLevel;
   public int[] receivedStrength;
   public int[] receivedIntelligence;
   public int[] receivedManners;
   public int[] receivedStrengthFrame;
   public int[] receivedIntelligenceFrame;
   public int[] receivedMannersFrame;
   public int[] receivedSceneFrame;
   public int[] receivedSex;
   public String[] receivedNames;
   public boolean[] receivedDaytime;
   public Image[] dailyItemImages;
   public Image skillOverlayImage;
   /**
    * Album sub-state with the same steps as titlePhase: 0 fading in, 1 accepting input, 2 wiping
    * out toward loading.
    */
   public byte photoAlbumPhase;
   /**
    * Highlighted entry on album page 0. Confirm turns it into activeSet.
    */
   public int albumChoice;
   public int pictureIndex;
   public int receivedIndex;
   /**
    * Which set album page 1 shows: 0 the own pictures through pictureIndex, 1 the received
    * pictures through receivedIndex.
    */
   public byte activeSet;
   public byte albumPage;
   /**
    * Set when the album is left with the back key. releaseAlbumAssets frees the album sprite
    * tables only while it is true.
    */
   public boolean leavingAlbum;
   public static Image scrollArrow;
   /**
    * Shared game state: clock ticks, day or night, the open menu row, the tutorial step, and the
    * lock and debug flags. Load task 6 replaces it with a fresh instance.
    */
   public MenuState gameClock;
   public Image sparkleImage;
   public Image coverImage;
   public Image titleImage;
   /**
    * Title-menu selection as a row on screen. menuScrollOffset counts the visible entries scrolled
    * off the top.
    */
   public int menuSelectedIndex;
   public boolean menuEnabled = true;
   public int menuScrollOffset;
   /**
    * Number of title rows that fit between the two arrows, computed when the cover screen is left.
    */
   public int visibleMenuRows;
   public int menuBarHeight;
   public int menuItemCount;
   public boolean paused;
   public AnimatedSprite[] sexSprites;
   public int petWidth;
   public int petHeight;
   public Image wienerImage;
   public int wienerX;
   public int wienerY;
   public String savedName;
   public static Image footerImage;
   /**
    * Five-character name buffer that starts as five copies of the alphabet's first character;
    * initNameBuffer rebuilds it the same way.
    */
   public StringBuffer nameText = new StringBuffer(new StringBuffer()
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1))
         .append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).toString());
   /**
    * cursorIndex is the name position being edited. charIndex is that character's position in the
    * 37-character alphabet, so up and down step through the alphabet from there.
    */
   public int cursorIndex;
   public int charIndex;
   public int blinkTimer;
   /**
    * Five spaces. A name equal to this cannot be confirmed.
    */
   public String emptyName = "     ";
   public Image[] cornerImages;
   public int optionsIndex;
   public int bobOffset;
   public WobbleSprite[] fireflies;
   public Image firebugImage;
   private Image[] logoImages;
   // display time of each logo, in frames
   private int[] logoDurations;
   /**
    * Current logo index and the number of frames it has been shown, both used by drawIntro.
    */
   private byte introIndex;
   private byte introTimer;
   public WrappedText aboutList;
   public WrappedText versionList;
   /**
    * Selects the dialog message and what confirm and back do in handleDialogInput. Types 0, 1, 2,
    * 3, 5 and 6 are used.
    */
   public byte dialogType;
   /**
    * Where the options screen was opened from: 0 the room, 1 a mini-game. Back and item 0 restore
    * that screen directly.
    */
   public byte optionMode;
   public boolean musicOn = true;
   public Image pandaImage;
   public static Image panelCornerImage;
   public Image heartImage;
   public Image[] barImages;
   /**
    * First high-score rank on screen. visibleRows is how many ranks fit, and scrolling stops once
    * rank 8 is visible.
    */
   public byte scrollIndex;
   /**
    * highScores and highScoreNames hold eight entries, matching the eight defaultScores from 800 down to
    * 100.
    */
   public int[] highScores = new int[8];
   public String[] highScoreNames = new String[8];
   public int visibleRows;
   public final int[] defaultScores = {800, 700, 600, 500, 400, 300, 200, 100};
   /**
    * All UI text, loaded once from the language file and addressed by fixed index. The id tables
    * passed to lookupTexts also index into it.
    */
   public static String[] strings;
   public static String pendingTitle = null;
   public static String pendingMessage = null;
   /**
    * True when the link app property holds a usable value. When it is false, the title menu hides
    * label 5.
    */
   public boolean ecapEnabled;
   public static AchievementFlags achievementFlags;
   public static Image backgroundImage;
   /**
    * Screen position of every background tile. paintBackground moves these entries and recycles
    * them.
    */
   public int[][] tileXs;
   public int[][] tileYs;
   public static Image backTileImage;
   public int startX;
   public int startY;
   public int topMargin;
   public Image menuSelectorImage;
   public static Image arrowImage;
   /**
    * Bob offset, 0 to 4, of the title menu's up and down arrows.
    */
   public int arrowOffset;
   public int animFrame;
   public Image barImage;
   public boolean iconAltFrame;
   public int flipCounter;
   public AnimatedSprite achievementSprite;
   /**
    * Current height in pixels of a sliding pop-up list: 0 when closed, shownCount * entryHeight
    * when fully open.
    */
   public int listSlideHeight;
   /**
    * Bob offset, 0 to 3, of the list arrows in paintMenu. bounceUp gives its direction.
    */
   public int bounceOffset;
   public boolean bounceUp;
   public AnimatedSprite soundPromptSprite;
   public int soundPromptWidth;
   public int soundPromptHeight;
   /**
    * Background music player. startMenuMusic creates it for the menu track, and stopMusic or
    * stopAndResetMusic release it.
    */
   public SoundPlayer musicPlayer;
   public static String[] musicFiles;
   public static int[][] musicTrackTable;
   public static boolean[] musicLoopFlags;
   public AnimatedSprite loadingAnimation;
   public int loadingTicks;
   public int lineHeight;
   public Image clawImage;
   public int clawFrame;
   /**
    * clawCount is how many claw prints fill the loading track; clawsShown is how many are visible
    * so far.
    */
   public int clawCount;
   public int clawsShown;
   /**
    * Set by finishLoading so that paint releases the loading resources after drawing the final
    * loading frame.
    */
   public boolean loadingDone;
   public boolean startThreadPending;
   /**
    * Tutorial info box text, rebuilt by initInfoBox for the current tutorial step. infoLines is
    * how many lines fit on one page.
    */
   public WrappedText infoBox;
   public int infoLines;
   /**
    * Frames spent in roomView 6; at 50 the info box opens.
    */
   public int waitTicks;
   public WrappedText messageBox;
   public int messageLines;
   public WrappedText achievementPopup;
   /**
    * Index of the achievement the popup announces. initAchievementPopup reads its name and points.
    */
   public int unlockedAchievement;
   public int loadStep;
   public boolean achievementPopupPending;
   /**
    * Random heights by which each congratulation sprite is raised above the popup, one entry per
    * sprite.
    */
   public int[] congratulationOffsets;
   public int completedCount;
   public int selectedAchievement;
   /**
    * Pixel scroll of the achievement list. rowHeight, set by initAchievements, is the height of
    * each row.
    */
   public int achievementScrollY;
   public int rowHeight;
   /**
    * Achievement screen view: 0 the list, 1 the details of selectedAchievement. scrolling and
    * scrollDirection move the list toward a new selection.
    */
   public byte viewState;
   public boolean scrolling;
   public byte scrollDirection;
   public Image doneImage;
   public static int spriteIndex;
   public static Image menuCornerImage;
   public Image petInfoCornerImage;
   public static Image smallCornerImage;
   public static Image watermarkImage;
   public static AnimatedSprite treeWatermark;
   public static AnimatedSprite moonWatermark;
   public static int watermarkWidth;
   public static int watermarkHeight;
   public static Image clawIconImage;
   public static Image infoButtonImage;
   public static int blinkPhase;
   public static boolean blinkDirection;
   public static AnimatedSprite dailyItemSprite;
   public static Image largeCornerImage;
   /**
    * Horizontal position and top edge of the pet while it drops in at tutorial step 0.
    * swayVelocity and swayRight make it swing as it falls.
    */
   public int petX;
   public int petDropY;
   public int swayVelocity;
   public boolean swayRight;
   /**
    * Name entry sub-state: 0 editing, 1 wiping out toward loading.
    */
   public byte nameEntryPhase;
   /**
    * Options sub-state: 0 accepting input, 1 wiping out toward loading.
    */
   public byte optionsPhase;
   public boolean helpFromOptions;
   public int blinkCount;
   public boolean blinkOn;
   public AnimatedSprite inoutSprite;
   public int inoutWidth;
   public int inoutHeight;
   public Image bottomRightImage;
   public boolean running;
   /**
    * Arc wipe state shared by every screen. fadeMode picks the direction, fadeAngle is each
    * quarter's sweep in degrees, and fadeDone blocks input while it is false.
    */
   public static byte fadeMode;
   public static boolean fadeDone = true;
   public static int fadeAngle;
   public boolean readyForSelection;
   public int idleTimer;
   public int timer;
   public Image bottomImage;
   public int iconFrameTick;
   public AnimatedSprite selectorSprite;
   public int selectedMiniGame;
   public AnimatedSprite dayScene;
   public AnimatedSprite nightScene;
   public AnimatedSprite indoorScene;
   /**
    * Scene sprite drawn this frame. takePicture stores its current frame.
    */
   public AnimatedSprite sceneSprite;
   public byte newPetCursor;
   public byte newPetStep;
   public boolean newPetConfirmed;
   public Image cakeImage;
   public static Image overlayImage;
   public AnimatedSprite loadingSprite;
   public int loadingSpriteHeight;
   public int loadingSpriteWidth;
   public int loadingTick;
   /**
    * Set by startLoading so that the next drawLoading frame starts exactly one worker thread.
    */
   public boolean loadThreadPending;
   public int selection;
   public boolean resumePending;
   public static int clawIconTick;
   public static boolean clawIconAltFrame;
   public static AnimatedSprite inputBoxEndSprite;
   /**
    * Direction flag shared by the album arrows (bobOffset) and the title menu arrows
    * (arrowOffset).
    */
   public boolean arrowsOutward = true;
   /**
    * Horizontal scroll in pixels of the long achievement name in the selected row. It is reset
    * whenever the selection or the view changes.
    */
   public static int textScroll;
   public static AnimatedSprite headIconSprite;
   /**
    * Title entry index over all labels, hidden ones included, so the confirm switch can use fixed
    * cases.
    */
   public int titleMenuEntry;
   /**
    * Whether a saved pet exists. It turns the first title entry into a confirmation dialog and
    * shows the entry that loads the saved pet. It is kept in the "ownPet" store under the key
    * "own".
    */
   public boolean ownPetEnabled;
   public Image handImage;
   /**
    * petSide is the highlighted side on the pet selection screen; selectedSide is the side
    * confirmed there.
    */
   public int petSide;
   public int selectedSide;
   public WrappedText helpText;
   public WrappedText aboutText;
   /**
    * Link taken from an app property and opened by title entry 5.
    */
   public static String ecapUrl = null;
   public int tileStepX;
   public int tileStepY;
   public int achievementPopupLines;
   public Image statusCornerImage;
   public boolean bobUp = true;
   public int currentChar;
   public static String onlineUrl = null;
   public int infoScroll;
   public boolean newHighScore;
   public int newScorePosition;
   /**
    * Reset to 0 whenever an in/out animation starts.
    */
   public byte                softKeyTick;

   /**
    * Runs before any paint. loadText comes first because nearly every screen reads strings,
    * initStart creates a pet, and initFinish reads app properties and high scores near the end.
    * Any exception stops the rest of the setup, is only printed, and leaves the remaining fields
    * null.
    */
   public Display() {
      try {
         this.setFullScreenMode(true);
         this.gameClock = new MenuState();
         KeyInput.init();
         loadText();
         this.initStart();
         // The fonts are static, so a later Display reuses them and skips recomputing UiConstants.
         // Each line height is ascent plus descent.
         if(fontSmall == null && bodyFont == null) {
            fontSmall = new TextMetrics(new DataInputStream(this.getClass().getResourceAsStream("/res/fontS.ssf")), null);
            UiConstants.smallLineHeight = fontSmall.ascent + fontSmall.descent;
            UiConstants.smallAscent = fontSmall.ascent;
            bodyFont = new TextMetrics(new DataInputStream(this.getClass().getResourceAsStream("/res/fontL_g.ssf")), null);
            UiConstants.largeLineHeight = bodyFont.ascent + bodyFont.descent;
            UiConstants.largeAscent = bodyFont.ascent;
            // The small font sets the default lineHeight and ascent. Every menu, body, row, title,
            // highlight and spacer height takes the large font's line height.
            UiConstants.lineHeight = UiConstants.smallLineHeight;
            UiConstants.ascent = UiConstants.smallAscent;
            UiConstants.bodyLineHeight = UiConstants.menuLineHeight = UiConstants.textHeight = UiConstants.largeLineHeight;
            UiConstants.rowHeight = UiConstants.titleHeight = UiConstants.highlightHeight = UiConstants.largeLineHeight;
            UiConstants.SPACER = UiConstants.largeLineHeight;
         }

         // loadLogos also sets screenState to 5, so the first paint shows the intro.
         this.loadLogos();
         scrollArrow = Image.createImage("/res/arrow.png");
         footerImage = Image.createImage("/res/button.png");
         infoButtonImage = Image.createImage("/res/infoButton.png");
         panelCornerImage = Image.createImage("/res/corner.png");
         arrowImage = Image.createImage("/res/menuArrow.png");
         menuCornerImage = Image.createImage("/res/menuCorner.png");
         smallCornerImage = Image.createImage("/res/selectorCorner.png");
         clawIconImage = Image.createImage("/res/clawIcon.png");
         watermarkImage = Image.createImage("/res/watermark.png");
         treeWatermark = new AnimatedSprite("/res/watermarkTree.dat", watermarkImage);
         moonWatermark = new AnimatedSprite("/res/watermarkMoon.dat", watermarkImage);
         // Only the tree watermark's size is stored. The moon watermark is measured and the result
         // discarded, so drawWatermarks places both using the tree's width and height.
         watermarkWidth = spriteWidth(treeWatermark);
         watermarkHeight = spriteHeight(treeWatermark);
         spriteWidth(moonWatermark);
         spriteHeight(moonWatermark);
         this.initFinish();
         // achievementFlags is created last and receives this Display.
         achievementFlags = new AchievementFlags(this);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Fills the static strings table from the language resource.
    */
   private static void loadText() {
      strings = (new StringResourceLoader()).loadStrings("/res/txt.lang");
   }

   /**
    * Builds a new array on each call, mapping each id to its text: ids {3, 7} give {strings[3],
    * strings[7]}. Callers index the result by position.
    */
   private static String[] lookupTexts(int[] ids) {
      String[] texts = new String[ids.length];
      for (int index = 0; index < texts.length; index++) {
         texts[index] = strings[ids[index]];
      }
      return texts;
   }

   /**
    * A single logo shown for 60 frames. If the image fails to load, logoImages stays null and
    * drawIntro draws nothing.
    */
   private void loadLogos() {
      try {
         this.logoImages = new Image[]{Image.createImage("/res/logo.png")};
      } catch (Exception e) {
         e.printStackTrace();
      }

      this.logoDurations = new int[]{60};
      this.screenState = 5;
   }

   /**
    * Each frame checks for the skip key, paints the current logo centred on a coloured fill and
    * counts frames. Once past the last logo it starts load task 0.
    */
   private void drawIntro(Graphics graphics) {
      this.skipIntroIfPressed();
      if(this.logoImages != null) {
         // After the last logo the images are dropped and load task 0 starts; returning here avoids
         // indexing past the end of logoImages.
         if(this.introIndex >= this.logoImages.length) {
            this.logoImages = null;
            startLoading((byte)0);
            return;
         }

         // The fill colour is chosen by introIndex.
         graphics.setColor(new int[]{6752007, 16646144}[this.introIndex]);
         graphics.fillRect(0, 0, 352, 416);
         // Centres the logo on the 352 by 416 screen; a 200-pixel-wide logo gets x = 76.
         int logoX = (352 - this.logoImages[this.introIndex].getWidth()) / 2;
         int logoY = (416 - this.logoImages[this.introIndex].getHeight()) / 2;
         graphics.drawImage(this.logoImages[this.introIndex], logoX, logoY, 0);
         // The logo stays for its duration plus one frame, because the frame that reaches the
         // limit still draws it.
         if(this.introTimer >= this.logoDurations[this.introIndex]) {
            ++this.introIndex;
            this.introTimer = 0;
         } else {
            ++this.introTimer;
         }
      }

   }

   private void skipIntroIfPressed() {
      // Key 1048576 moves to the next logo at once. Past the last logo, the next frame starts
      // loading.
      if(KeyInput.isPressed(1048576)) {
         ++this.introIndex;
         this.introTimer = 0;
      }

   }

   private static void drawCopyright(Graphics graphics) {
      WrappedText copyright;
      (copyright = new WrappedText("(C) 2008 EXAMPLE STUDIO.", 352 - halfWidth(footerImage) * 2, UiConstants.smallLineHeight, 10, UiConstants.smallFont, true, fontSmall)).setStyle((byte)3, 0, 16777215, 0);
      copyright.draw(graphics, halfWidth(footerImage), 416 - listHeight(copyright, UiConstants.smallLineHeight));
   }

   /**
    * Called for each repaint. Input is handled before drawing, so a key press shows its effect in
    * the same frame. An exception is printed and only that frame is lost.
    */
   public final void paint(Graphics graphics) {
      try {
         directGraphics = DirectUtils.getDirectGraphics(graphics);
         // KeyInput.update must run before handleScreenInput so that isPressed reports this
         // frame's keys.
         KeyInput.update();
         this.handleScreenInput();
         switch(this.screenState) {
         case 0:
            this.drawGameScreen(graphics);
            return;
         case 1:
            this.drawMiniGame(graphics);
            return;
         case 2:
            // Loading ends only when the worker has finished and drawLoading has shown every claw.
            // finishLoading switches screenState, but this frame still draws the loading screen.
            if(this.threadComplete && this.clawsShown == this.clawCount) {
               this.finishLoading();
            }

            this.drawLoading(graphics);
            // finishLoading sets loadingDone just above, so the loading sprite and claw image are
            // dropped once the final loading frame is drawn.
            if(this.loadingDone) {
               this.releaseLoading();
            }
            break;
         case 3:
            // titlePhase steps through 0 = fading in, 1 = holding, 2 = fading out. Only the end
            // of the fade-out applies the requested state.
            switch(this.titlePhase) {
            case 0:
               this.paintTitleMenu(graphics);
               drawCopyright(graphics);
               if(drawFade(graphics, 0, 0)) {
                  this.titlePhase = 1;
                  return;
               }

               return;
            case 1:
               this.paintTitleMenu(graphics);
               drawCopyright(graphics);
               return;
            case 2:
               this.paintTitleMenu(graphics);
               drawCopyright(graphics);
               if(drawFade(graphics, 0, 0)) {
                  this.enterScreen();
               }

               return;
            default:
               return;
            }
         case 4:
            this.drawOptionsMenu(graphics);
            return;
         case 5:
            this.drawIntro(graphics);
            return;
         case 6:
            this.drawAlbum(graphics);
            // photoAlbumPhase follows the same fade-in, hold, fade-out-then-apply steps as the title screen.
            switch(this.photoAlbumPhase) {
            case 0:
               if(drawFade(graphics, 0, 0)) {
                  this.photoAlbumPhase = 1;
               }

               return;
            case 1:
               return;
            case 2:
               if(drawFade(graphics, 0, 0)) {
                  this.enterScreen();
               }

               return;
            default:
               return;
            }
         case 7:
            this.drawPetSelect(graphics);
            return;
         case 8:
            switch(this.nameEntryPhase) {
            case 0:
               this.drawNameEntry(graphics);
               return;
            case 1:
               this.drawNameEntry(graphics);
               if(drawFade(graphics, 0, 0)) {
                  this.enterScreen();
               }

               return;
            default:
               return;
            }
         case 9:
            return;
         case 10:
            this.drawHelpPage(graphics);
            return;
         case 11:
            this.drawAboutPage(graphics);
            return;
         case 13:
            this.drawDialog(graphics);
            return;
         case 14:
            this.paintHighScores(graphics);
            return;
         case 15: {
            paintBackground(graphics, true, true);
            if(this.soundPromptSprite != null) {
               // The sound prompt sprite is centred in the 312-pixel band that starts at y 35. The title
               // is drawn just above the sprite's top edge.
               this.soundPromptSprite.draw(graphics, (352 - this.soundPromptWidth) / 2, 35 + (312 - this.soundPromptHeight) / 2);
            }

            WrappedText titleText;
            (titleText = new WrappedText(strings[72], 352, UiConstants.largeLineHeight, 10, UiConstants.smallFont, true, bodyFont)).setStyle((byte)3, 0, 16777215, 0);
            // The title sits just above the sound sprite: its top is the sprite's top minus the
            // title's wrapped height.
            titleText.draw(graphics, 0, 35 + (312 - this.soundPromptHeight) / 2 - listHeight(titleText, UiConstants.largeLineHeight));
            WrappedText leftKeyText;
            (leftKeyText = new WrappedText(strings[17], 330, UiConstants.smallLineHeight, 1, UiConstants.smallFont, true, fontSmall)).setStyle((byte)0, 0, 16777215, 0);
            // The two soft-key labels share one row. Style 0 aligns the first label left and style
            // 1 aligns the second right within the 330-pixel width.
            leftKeyText.draw(graphics, 11, 416 - UiConstants.smallLineHeight);
            WrappedText rightKeyText;
            (rightKeyText = new WrappedText(strings[18], 330, UiConstants.smallLineHeight, 1, UiConstants.smallFont, true, fontSmall)).setStyle((byte)1, 0, 16777215, 0);
            rightKeyText.draw(graphics, 11, 416 - UiConstants.smallLineHeight);
            return;
         }
         case 16: {
            WrappedText pressKeyText;
            (pressKeyText = new WrappedText(strings[85], 330, UiConstants.largeLineHeight, 10, UiConstants.smallFont, true, bodyFont)).setStyle((byte)3, 0, 16777215, 0);
            switch(this.titlePhase) {
            case 1:
               // With a cover image, the prompt sits one line above the bottom. Without one, the
               // title, bar and watermarks are drawn as on the title menu and the prompt is
               // centred in the bar.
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
                  // menuBarHeight leaves 11 + 35 pixels below the bar; a 60-pixel title image
                  // gives a bar 416 - 60 - 46 = 310 pixels tall.
                  this.menuBarHeight = 416 - this.topMargin - 11 - 35;
                  // Four stacked fills make a two-tone border: the outer colour, a 3-pixel inner
                  // strip, a 1-pixel line, and the inner fill starting 6 pixels in.
                  graphics.setColor(2106178);
                  graphics.fillRect(0, barY, 352, this.menuBarHeight);
                  graphics.setColor(16777130);
                  graphics.fillRect(0, barY + 3, 352, this.menuBarHeight - 6);
                  graphics.setColor(2106178);
                  graphics.fillRect(0, barY + 4, 352, this.menuBarHeight - 8);
                  graphics.setColor(16777130);
                  graphics.fillRect(0, barY + 6, 352, this.menuBarHeight - 12);
                  // The tree watermark sits at the bottom-right and the moon watermark at the bottom-left
                  // of the innermost fill, using the size measured in the constructor.
                  drawWatermarks(graphics, 352 - watermarkWidth, barY + 6 + this.menuBarHeight - 12 - watermarkHeight, 0, barY + 6 + this.menuBarHeight - 12 - watermarkHeight);
                  if(this.blinkOn) {
                     pressKeyText.draw(graphics, 11, barY + (this.menuBarHeight - listHeight(pressKeyText, UiConstants.largeLineHeight)) / 2);
                  }
               }
            }

            drawCopyright(graphics);
            // the prompt blinks: shown for 10 frames, hidden for 10 frames
            if(this.blinkOn) {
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
            // The paused screen shown after hideNotify, with its message centred vertically.
            paintBorder(graphics, directGraphics, menuCornerImage);
            WrappedText messageText;
            (messageText = new WrappedText(strings[129], 330, UiConstants.largeLineHeight, 10, UiConstants.smallFont, true, bodyFont)).setStyle((byte)3, 0, 16777215, 0);
            messageText.draw(graphics, 11, (416 - listHeight(messageText, UiConstants.largeLineHeight)) / 2);
            return;
         }
         case 18:
            this.paintAchievements(graphics);
            return;
         default:
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Frame loop that repeats while running is true. Each pass requests a repaint and, on the title
    * menu, forces it through serviceRepaints. It then sleeps 150 ms in state 9, 20 ms on the
    * loading screen and 50 ms otherwise. An interrupted sleep is ignored.
    */
   public final void run() {
      while(this.running) {
         this.repaint();
         if(this.screenState == 3) {
            this.serviceRepaints();
         }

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

   /**
    * Draws the scene first. While roomPhase is 1, it advances the clock and draws the overlay
    * chosen by roomView. While roomPhase is 2, only the wipe runs over the scene.
    */
   private void drawGameScreen(Graphics graphics) {
      fillScreen(graphics, 0);
      this.drawScene(graphics);
      switch(this.roomPhase) {
      case 1:
         // advanceClock counts ticks only when roomView is 0, so overlays pause the day.
         this.advanceClock();
         switch(this.roomView) {
         case 0:
            this.drawEffects(graphics);
            this.pet.update();
            // Achievement ticking is skipped while pet.state is 0 and pet.action is 4, the same
            // pair that blocks confirm in handleRoomInput.
            if(this.pet.state != 0 || this.pet.action != 4) {
               achievementFlags.tick();
            }

            this.pet.paint(graphics);
            this.paintMenu(graphics);
            // A daily item sprite takes the bottom-right corner; without one, bottomRightImage is
            // drawn there if it exists.
            if(dailyItemSprite != null) {
               dailyItemSprite.draw(graphics, add(352 - spriteWidth(dailyItemSprite), 0), add(416 - spriteHeight(dailyItemSprite), 0));
            } else if(this.bottomRightImage != null) {
               resetClip(graphics);
               graphics.drawImage(this.bottomRightImage, 352 - this.bottomRightImage.getWidth(), 416 - this.bottomRightImage.getHeight(), 0);
            }

            resetClip(graphics);
            break;
         // Camera view: the pet keeps moving, and a 120-pixel square viewfinder made of corner
         // images frames it.
         case 1:
            this.drawEffects(graphics);
            this.pet.update();
            this.pet.paint(graphics);
            graphics.setColor(16711680);
            int boxX;
            // The viewfinder is centred on the pet and kept on screen. petX 300 with a 40-pixel
            // sprite gives 260, whose right edge 380 passes 352, so x becomes 232, which is 352 -
            // 120.
            if((boxX = this.pet.petX - (120 - this.pet.getSpriteWidth()) / 2) < 0) {
               boxX = 0;
            } else if(boxX + 120 > 352) {
               boxX = 232;
            }

            // Vertically the viewfinder is centred on the sprite, with petY taken as the sprite's
            // bottom edge.
            drawCorners(graphics, boxX, this.pet.petY - this.pet.getSpriteHeight() - (120 - this.pet.getSpriteHeight()) / 2, 120, 120);
            // After saving, the screen is filled white while saveCounter is below 3, then roomView
            // moves to 2.
            if(this.pictureSaved) {
               fillScreen(graphics, 16777215);
               if(this.saveCounter < 3) {
                  ++this.saveCounter;
                  break;
               }

               this.pictureSaved = false;
               this.roomView = 2;
            }
            break;
         case 2:
            this.drawPicturePreview(graphics);
            break;
         case 3:
            // The panel is the standard dialog box, 234 by 208 at (59, 104), with strings[104]
            // centred inside. Confirm is handled in handleScreenInput.
            int panelX = add(59, 0);
            int panelY = add(104, 0);
            drawDialogBox(graphics, panelX, panelY, 234, 208, true);
            WrappedText panelText;
            (panelText = new WrappedText(strings[104], 200, UiConstants.smallLineHeight, 192 / UiConstants.smallLineHeight, UiConstants.smallFont, true, fontSmall)).setStyle((byte)3, 0, 16777215, 0);
            // The text starts 17 pixels into the box and is centred in the 192-pixel inner height
            // that begins 8 pixels below the box top.
            panelText.draw(graphics, panelX + 17, panelY + 8 + (192 - listHeight(panelText, UiConstants.smallLineHeight)) / 2);
            break;
         case 4:
            this.paintStatus(graphics);
            break;
         case 5:
            this.pet.update();
            this.pet.paint(graphics);
            this.paintInfoBox(graphics);
            this.paintMenu(graphics);
            resetClip(graphics);
            break;
         case 6:
            this.pet.update();
            this.pet.paint(graphics);
            // The pet animates for 50 frames before the tutorial info box opens.
            if(this.waitTicks < 50) {
               ++this.waitTicks;
            } else {
               this.initInfoBox();
            }
            break;
         case 7:
            this.pet.update();
            this.pet.paint(graphics);
            this.paintMessageBox(graphics);
            break;
         case 8:
            this.pet.update();
            this.pet.paint(graphics);
            this.paintAchievementPopup(graphics);
            break;
         case 9:
            if(this.sexSprites != null) {
               // The pet drops 2 pixels a frame until its top reaches pet.petY - petHeight. The
               // clamp below stops it from overshooting that line.
               if(this.petDropY < this.pet.petY - this.petHeight) {
                  this.sexSprites[this.pet.sex].draw(graphics, this.petX, this.petDropY);
                  this.petDropY += 2;
                  if(this.petDropY > this.pet.petY - this.petHeight) {
                     this.petDropY = this.pet.petY - this.petHeight;
                  }

                  // swayVelocity swings between -5 and 5 by one step a frame, so petX drifts by
                  // growing and then shrinking amounts: 1, 2, 3, 4, 5 pixels right, then 4, 3 and
                  // so on, before reversing.
                  if(this.swayRight) {
                     ++this.swayVelocity;
                     this.petX += this.swayVelocity;
                     if(this.swayVelocity >= 5) {
                        this.swayRight = false;
                     }
                  } else {
                     --this.swayVelocity;
                     this.petX += this.swayVelocity;
                     if(this.swayVelocity <= -5) {
                        this.swayRight = true;
                     }
                  }
               } else {
                  // Landing uses animation 6 + sex. sexSprites is indexed by sex, so sex must be 0 or
                  // 1. Once the animation reports done, the pet takes over petX and both sprites
                  // are released.
                  this.sexSprites[this.pet.sex].setAnimation(6 + this.pet.sex);
                  if(this.sexSprites[this.pet.sex].draw(graphics, this.petX, this.petDropY)) {
                     this.roomView = 6;
                     this.pet.petX = this.petX;
                     this.sexSprites[0] = null;
                     this.sexSprites[1] = null;
                     this.sexSprites = null;
                  }
               }
            }
            break;
         case 10:
            fillScreen(graphics, 918055);
            // When the inoutSprite animation finishes, play resumes in roomView 0 with the pet inside and
            // the inside row (menuRow 4) shown. A pet waiting for the next day is put to sleep here.
            if(this.inoutSprite != null && this.inoutSprite.draw(graphics, add(352 - this.inoutWidth, 0), add(416 - this.inoutHeight, 0))) {
               this.roomView = 0;
               this.gameClock.menuRow = 4;
               this.gameClock.petInside = true;
               if(this.pet.waitingForNextDay) {
                  this.pet.waitingForNextDay = false;
                  this.pet.state = 0;
                  this.pet.action = 5;
                  this.pet.setAnimation((byte)12);
                  this.pet.sleepPending = false;
                  this.pet.sleepWaitTicks = 0;
               }

               if(this.gameClock.tutorialStep <= 8) {
                  this.initInfoBox();
               }
            }
            break;
         case 11:
            fillScreen(graphics, 918055);
            // This mirrors roomView 10 but takes the pet outside to the main row (menuRow 0), waking the
            // pet if it sleeps.
            if(this.inoutSprite != null && this.inoutSprite.draw(graphics, add(352 - this.inoutWidth, 0), add(416 - this.inoutHeight, 0))) {
               this.roomView = 0;
               this.gameClock.menuRow = 0;
               this.gameClock.petInside = false;
               if(this.pet.isSleeping()) {
                  this.pet.wakeUp();
               }

               if(this.gameClock.tutorialStep <= 8) {
                  this.initInfoBox();
               }
            }
         }

         // debug overlay with the clock and the pet's stats
         if(this.gameClock.debugMode) {
            // Debug mode lets the arrow keys edit stats and overlays the tick count and five
            // stats, with the selected stat drawn in a different colour.
            this.editDebugStats();
            resetClip(graphics);
            graphics.setColor(16777215);
            graphics.drawString((new StringBuffer()).append("TIME=").append(this.gameClock.ticks).toString(), 0, 0, 0);

            for(int stat = 0; stat < 5; ++stat) {
               if(stat != this.gameClock.debugStat) {
                  graphics.setColor(15851066);
               } else {
                  graphics.setColor(16711680);
               }

               switch(stat) {
               case 0:
                  graphics.drawString((new StringBuffer()).append("HUNGER=").append(this.pet.hunger).toString(), 0, 20, 0);
                  break;
               case 1:
                  graphics.drawString((new StringBuffer()).append("CLEANNESS=").append(this.pet.clean).toString(), 0, 40, 0);
                  break;
               case 2:
                  graphics.drawString((new StringBuffer()).append("MOOD=").append(this.pet.mood).toString(), 0, 60, 0);
                  break;
               case 3:
                  graphics.drawString((new StringBuffer()).append("TIREDNESS=").append(this.pet.tiredness).toString(), 0, 80, 0);
                  break;
               case 4:
                  graphics.drawString((new StringBuffer()).append("DAYS=").append(this.pet.days).toString(), 0, 100, 0);
               }
            }
         }

         return;
      case 2:
         // After the fade, the new state is applied and updating restarts. Music is kept only when
         // loadTask is 5 or 3.
         if(drawFade(graphics, 0, 0)) {
            this.enterScreen();
            KeyInput.init();
            if(this.loadTask != 5) {
               this.resetRoomMenu();
               if(this.loadTask != 3) {
                  this.stopAndResetMusic();
               }
            }
         }
      default:
      }
   }

   /**
    * The absolute value maps a negative key code and its positive counterpart to the same KeyInput
    * entry.
    */
   public final void keyPressed(int keyCode) {
      KeyInput.onKeyDown(Math.abs(keyCode));
   }

   /**
    * Uses the same absolute value as keyPressed, so the release clears the entry the press set.
    */
   public final void keyReleased(int keyCode) {
      KeyInput.onKeyUp(Math.abs(keyCode));
   }

    // Edits the pet stat selected by debugStat: up/down picks the stat, left/right changes it
    private void editDebugStats() {
        // Up and down choose the stat. Left lowers it and right raises it by 1, clamped to 0..100,
        // except days, which only has a lower bound. Key 32768 makes the pet sick.
        if (KeyInput.isPressed(1)) {
            // debugStat wraps within 0..4, one value per stat handled below.
            if (gameClock.debugStat > 0) gameClock.debugStat--;
            else gameClock.debugStat = 4;
        } else if (KeyInput.isPressed(2)) {
            if (gameClock.debugStat < 4) gameClock.debugStat++;
            else gameClock.debugStat = 0;
        } else if (KeyInput.isPressed(4)) {
            switch (gameClock.debugStat) {
            case 0:
                if (pet.hunger > 0) pet.hunger--;
                break;

            case 1:
                if (pet.clean > 0) pet.clean--;
                break;

            case 2:
                if (pet.mood > 0) pet.mood--;
                break;

            case 3:
                if (pet.tiredness > 0) pet.tiredness--;
                break;

            case 4:
                if (pet.days > 0) pet.days--;
                break;
            }
        } else if (KeyInput.isPressed(8)) {
            switch (gameClock.debugStat) {
            case 0:
                if (pet.hunger < 100) pet.hunger++;
                break;

            case 1:
                if (pet.clean < 100) pet.clean++;
                break;

            case 2:
                if (pet.mood < 100) pet.mood++;
                break;

            case 3:
                if (pet.tiredness < 100) pet.tiredness++;
                break;

            case 4:
                pet.days++;
                break;
            }
        } else if (KeyInput.isPressed(32768)) pet.getSick();
    }

    /**
     * Routes this frame's keys by screenState. Loading (2), the intro (5) and state 9 read no keys
     * here; drawIntro checks its own skip key.
     */
    private void handleScreenInput() {
        // While a wipe runs fadeDone is false, and only state 17 still reads keys.
        if (!fadeDone && screenState != 17) return;

        switch (screenState) {
        case 0:
            // Key 65536 opens the options screen in mode 0 and pauses the music.
            if (KeyInput.isPressed(65536)) {
                if (screenState == 0) {
                    openOptions((byte) 0);
                    pauseMusic();
                }
                return;
            }
            // Key 16384 skips the rest of the tutorial: step 9 ends it, any overlay closes and the
            // menu unlocks.
            if (KeyInput.isPressed(16384) && gameClock.tutorialStep <= 8) {
                gameClock.tutorialStep = 9;
                roomView = 0;
                gameClock.locked = false;
            }

            switch (roomView) {
            case 0:
                if (KeyInput.isPressed(131072)) {
                    // Key 131072 opens view 4 only from step 8 onward. Earlier presses are
                    // consumed without running handleRoomInput.
                    if (gameClock.tutorialStep > 8 || gameClock.tutorialStep == 8) roomView = 4;
                    return;
                }
                handleRoomInput();
                break;

            // The camera reads only the picture key; takePicture then moves on to the preview by
            // itself through the flash.
            case 1:
                takePictureIfPressed();
                break;

            case 2:
            case 4:
                if (KeyInput.isPressed(131072)) {
                    // At step 8, closing view 4 opens the info box instead of setting roomView back
                    // to 0.
                    if (roomView == 4 && gameClock.tutorialStep == 8) initInfoBox();
                    else roomView = 0;
                }
                break;

            // Confirm on the roomView 3 panel clears paused, restarts music and runs load task 2,
            // which saves and returns to the title.
            case 3:
                if (KeyInput.isPressed(1 << 20)) {
                    resumeMusic();
                    paused = false;
                    startLoading((byte) 2);
                }
                break;

            case 5:
                if (KeyInput.isPressed(1 << 20)) {
                    roomView = 0;
                    // Confirming in view 5 advances one step. Passing 8 ends the sequence through
                    // openCamera; otherwise the menu is unlocked for the new step.
                    gameClock.tutorialStep++;
                    if (gameClock.tutorialStep > 8) {
                        openCamera();
                        return;
                    }
                    gameClock.locked = false;
                    return;
                }
                infoBox.scroll((byte) 1);
                break;

            case 7:
                if (KeyInput.isPressed(1 << 20)) roomView = 0;
                messageBox.scroll((byte) 1);
                break;

            case 8:
                if (KeyInput.isPressed(1 << 20)) roomView = 0;
                achievementPopup.scroll((byte) 1);
                break;
            }
            // Entering this key sequence flips the debugMode flag
            if (KeyInput.matchesSequence(new int[] { 32, 128, 2048, 8192, 8192, 2048, 128, 32 }))
                gameClock.debugMode = !gameClock.debugMode;
            break;

        // Mini-game screen: key 65536 opens options in mode 1, key 16 in debug mode forces a
        // result, and otherwise the mini-game reads its own keys.
        case 1:
            if (KeyInput.isPressed(1 << 16)) {
                openOptions((byte) 1);
                return;
            }
            if (gameClock.debugMode && KeyInput.isPressed(1 << 4)) {
                miniGame.forceResult(true);
                return;
            }
            miniGame.processInput();
            break;

        case 3:
            if (titlePhase == 1) handleTitleMenuInput();
            break;

        case 4:
            handleOptionsInput();
            break;

        case 6:
            if (photoAlbumPhase == 1) handleAlbumInput();
            break;

        case 7:
            handlePetSelectInput();
            break;

        case 8:
            updateNameInput();
            break;

        case 9:
            break;

        case 10:
            handleHelpPageInput();
            break;

        case 11:
            handleAboutPageInput();
            break;

        case 13:
            handleDialogInput();
            break;

        case 14:
            handleHighScoresInput();
            break;

        case 15:
            // Either key turns music on and starts playback; key 1 << 17 turns music off without
            // playing.
            if (KeyInput.isPressed(1 << 16) || KeyInput.isPressed(1 << 20)) {
                musicOn = true;
                changeScreen((byte) 16);
                if (musicPlayer != null) musicPlayer.play(0, -1);
            } else if (KeyInput.isPressed(1 << 17)) {
                musicOn = false;
                changeScreen((byte) 16);
            }
            break;

        // Cover screen: confirm opens the title menu and sizes the menu for the current title
        // image.
        case 16:
            if (titlePhase == 1 && KeyInput.isPressed(1 << 20)) {
                changeScreen((byte) 3);
                // menuBarHeight leaves topMargin plus 46 pixels. visibleMenuRows is how many double-spacer
                // rows fit between the two arrows with 8 pixels spare, rounded down. For example,
                // topMargin 20 and a 10-pixel arrow give menuBarHeight 350 and 322 / (2 * SPACER).
                menuBarHeight = 416 - topMargin - 11 - 35;
                visibleMenuRows = (menuBarHeight - 2 * Display.getImageHeight(arrowImage) - 8) / (2 * UiConstants.SPACER);
            }
            break;

        case 17:
            if (KeyInput.isPressed(1 << 20)) {
                // previousScreen holds the state to return to. Playback resumes only when music is on
                // and the restored state is not 1, 2 or 4.
                screenState = previousScreen;
                if (screenState == 4) break;
                if (musicPlayer != null && musicOn && screenState != 1) if (screenState != 2) musicPlayer.replay();
            }
            break;

        case 18:
            handleAchievementsInput();
            break;
        }
    }

    /**
     * The clip is reset first, so the fill covers the whole 352 by 416 screen even after a clipped
     * draw.
     */
    public static void fillScreen(Graphics graphics, int color) {
        graphics.setClip(0, 0, 352, 416);
        graphics.setColor(color);
        graphics.fillRect(0, 0, 352, 416);
    }

    /**
     * Restores the full-screen clip after a helper has clipped to one image slice or window.
     */
    public static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, 352, 416);
    }

    /**
     * Starts a wipe. Every call in this code passes mode 0, which grows from 0 to 90 degrees.
     */
    private static void setFadeMode(byte mode) {
        fadeMode = mode;
        fadeDone = false;
        if (fadeMode == 0) {
            fadeAngle = 0;
        } else if (fadeMode == 1) {
            fadeAngle = 90;
        }
    }

    // Draws the four-quarter arc wipe and steps it; returns true once the wipe is done
    private static boolean drawFade(Graphics graphics, int x, int y) {
        // The four arcs share one 554-pixel circle centred at (176, 208), the screen centre. Its
        // radius of 277 exceeds the 272-pixel distance to a corner, so four 90-degree arcs cover
        // the whole screen.
        resetClip(graphics);
        graphics.setColor(918055);
        // Each arc starts at a quarter boundary (90, 0, 180 and 270 degrees) and sweeps fadeAngle
        // degrees, so all four quarters fill together.
        graphics.fillArc(-101, -69, 554, 554, 90, fadeAngle);
        graphics.fillArc(-101, -69, 554, 554, 0, fadeAngle);
        graphics.fillArc(-101, -69, 554, 554, 180, fadeAngle);
        graphics.fillArc(-101, -69, 554, 554, 270, fadeAngle);
        // After the wipe completes, fadeDone stays true, so later calls keep returning true until
        // setFadeMode starts a new wipe.
        if (fadeMode == 0) {
            // At 2 degrees a frame a full wipe takes 45 frames. fadeDone turns true only when
            // the angle reaches its end, and that also lets handleScreenInput read keys again.
            if (fadeAngle < 90) fadeAngle += 2;
            else fadeDone = true;
        } else if (fadeMode == 1) {
            if (fadeAngle > 0) fadeAngle -= 2;
            else fadeDone = true;
        }
        return fadeDone;
    }

    /**
     * Draws the bottom bar and the current menu row. Rows 1 to 3 also draw their pop-up list above
     * the main icon row, plus bouncing arrows while the list rests.
     */
    private void paintMenu(Graphics graphics) {
        if (mainImages == null) return;
        resetClip(graphics);
        if (bottomImage != null) graphics.drawImage(bottomImage, (352 - bottomImage.getWidth()) / 2, 416 - bottomImage.getHeight(), 0);
        switch (gameClock.menuRow) {
        case 0:
            drawIconRow(graphics, 0);
            break;

        // The mini-game list opens over the third icon, the food list (case 2) over the first and
        // the toy list (case 3) over the second, matching the icons that open them.
        case 1:
            int[] pos = drawPopupList(graphics, 2);
            drawIconRow(graphics, 0);

            if (listSlide == 0 && miniGameImages != null) {
                int itemw = miniGameImages[0].getWidth();
                int itemh = miniGameImages[0].getHeight();
                // The arrows are centred on the entry column. pos is the top entry's corner, so
                // the up arrow sits above it and the down arrow below the last shown entry.
                int shownCount = miniGameImages.length > 3 ? 3 : miniGameImages.length;
                // The up arrow shows unless the first entry is selected, and the down arrow unless
                // the last one is. With 5 entries and the cursor on index 4, only the up arrow
                // shows.
                if (miniGameRow + miniGameScroll > 0) drawImageSlice(graphics, arrowImage, 2, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] - Display.getImageHeight(arrowImage) - bounceOffset);

                if (miniGameRow + miniGameScroll < miniGameImages.length - 1) drawImageSlice(graphics, arrowImage, 1, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] + shownCount * itemh + bounceOffset);

                // bounceOffset runs 0 to 3 and back one pixel a frame, and all three lists share
                // it.
                if (bounceUp) {
                    if (bounceOffset < 3) bounceOffset++;
                    else bounceUp = false;
                } else {
                    if (bounceOffset > 0) bounceOffset--;
                    else bounceUp = true;
                }
            }
            break;

        case 2:
            pos = drawPopupList(graphics, 0);
            drawIconRow(graphics, 0);

            if (listSlide == 0 && foodImages != null) {
                int itemw = foodImages[0].getWidth();
                int itemh = foodImages[0].getHeight();
                int shownCount = foodImages.length > 3 ? 3 : foodImages.length;
                if (foodRow + foodScroll > 0) drawImageSlice(graphics, arrowImage, 2, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] - Display.getImageHeight(arrowImage) - bounceOffset);

                if (foodRow + foodScroll < foodImages.length - 1) drawImageSlice(graphics, arrowImage, 1, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] + shownCount * itemh + bounceOffset);

                if (bounceUp) {
                    if (bounceOffset < 3) bounceOffset++;
                    else bounceUp = false;
                } else {
                    if (bounceOffset > 0) bounceOffset--;
                    else bounceUp = true;
                }
            }
            break;

        case 3:
            pos = drawPopupList(graphics, 1);
            drawIconRow(graphics, 0);

            if (listSlide == 0 && toyImages != null) {
                int itemw = toyImages[0].getWidth();
                int itemh = toyImages[0].getHeight();
                int shownCount = toyImages.length > 3 ? 3 : toyImages.length;
                if (toyRow + toyScroll > 0) drawImageSlice(graphics, arrowImage, 2, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] - Display.getImageHeight(arrowImage) - bounceOffset);

                if (toyRow + toyScroll < toyImages.length - 1) drawImageSlice(graphics, arrowImage, 1, pos[0] + (itemw - Display.getSliceWidth(arrowImage)) / 2, pos[1] + shownCount * itemh + bounceOffset);

                if (bounceUp) {
                    if (bounceOffset < 3) bounceOffset++;
                    else bounceUp = false;
                } else {
                    if (bounceOffset > 0) bounceOffset--;
                    else bounceUp = true;
                }
            }
            break;

        case 4:
            // The inside row uses insideImages and insideIconIndex.
            drawIconRow(graphics, 1);
            break;
        }
    }

    /**
     * Draws one icon row centred at the bottom, with the highlight and the selector sprite over
     * the selected icon.
     */
    private void drawIconRow(Graphics graphics, int optionRow) {
        Image[] options = null;
        int selected = 0;
        if (optionRow == 0) {
            options = mainImages;
            selected = mainIconIndex;
        } else if (optionRow == 1) {
            options = insideImages;
            selected = insideIconIndex;
        }
        if (options == null) return;
        int iconCount = options.length;
        // each icon image holds two frames side by side
        int iw = options[0].getWidth() / 2;
        int ih = options[0].getHeight();
        int margin = iw / 2;
        // Centres iconCount icons with half-icon gaps: 4 icons 40 pixels wide take 220 pixels, giving x =
        // 66.
        int x = (352 - (iw * iconCount + margin * (iconCount - 1))) / 2;
        // The row leaves a third of an icon's height below it. add(y, 0) returns y unchanged.
        int y = 416 - ih - (ih / 3);
        y = add(y, 0);
        for (int i = 0; i < iconCount; i++) {
            resetClip(graphics);
            // The highlight is centred on the icon and drawn before the clip is set, so it may be
            // larger than the icon.
            if (i == selected && highlightImage != null) graphics.drawImage(highlightImage, x - (highlightImage.getWidth() - iw) / 2, y - (highlightImage.getHeight() - ih) / 2, 0);

            // Clipping to one frame's width shows only one of the two frames placed side by side
            // in the image.
            graphics.setClip(x, y, iw, ih);
            // Unselected icons always show the first frame; the selected icon alternates frames
            // through iconAltFrame.
            if (i != selected) graphics.drawImage(options[i], x, y, 0);
            else graphics.drawImage(options[i], x - ((iconAltFrame) ? iw : 0), y, 0);
            if (i == selected && selectorSprite != null) selectorSprite.draw(graphics, x, y);
            x += iw + margin;
        }
        // iconFrameTick counts 0 to 3, so the selected icon switches frames every fourth paint.
        if (iconFrameTick < 3) iconFrameTick++;
        else {
            iconFrameTick = 0;
            iconAltFrame = !iconAltFrame;
        }
    }

    // Draws the pop-up list above an icon; returns the position of its top entry
    private int[] drawPopupList(Graphics graphics, int optionRow) {
        // Also advances the slide animation, so calling it once per frame sets the opening and
        // closing speed.
        resetClip(graphics);
        Image[] options = null;
        int selectedRow = 0;
        int scrollOffset = 0;
        int count, iw = 0, ih = 0, margin = 0, total = 0;
        int[] pos = new int[2];
        // The main row's icon size and spacing are recomputed here so that the list lines up with
        // that row.
        if (mainImages != null) {
            count = mainImages.length;
            iw = mainImages[0].getWidth() / 2;
            ih = mainImages[0].getHeight();
            margin = iw / 2;
            total = iw * count + margin * (count - 1);
        }
        // startX is the left edge of the main icon row. Lists 1 and 2 shift by whole icon strides,
        // so each opens above the icon whose mainIconIndex chose it in handleRoomInput. With no main
        // images the row width is 0 and the lists start at the screen centre.
        int startX = (352 - total) / 2;
        if (optionRow == 0) {
            options = foodImages;
            selectedRow = foodRow;
            scrollOffset = foodScroll;
        } else if (optionRow == 1) {
            options = toyImages;
            selectedRow = toyRow;
            scrollOffset = toyScroll;
            startX += (iw + margin);
        } else if (optionRow == 2) {
            options = miniGameImages;
            selectedRow = miniGameRow;
            scrollOffset = miniGameScroll;
            startX += (iw + margin) * 2;
        }
        // Without list images there is nothing to draw, and pos stays {0, 0}.
        if (options == null) return pos;
        count = options.length;
        int entryWidth = options[0].getWidth();
        int entryHeight = options[0].getHeight();
        // Entries wider than an icon shift left by half the difference, so they centre over the
        // icon.
        int underlayMargin = (entryWidth - iw) / 2;
        int x = startX - underlayMargin;
        // Uses the same baseline as the icon row; the list is drawn upward from here.
        int y = 416 - ih - (ih / 3);
        y = add(y, 0);

        // Raised by half the highlight's overhang, so the list starts at the highlight's top edge.
        if (highlightImage != null) y -= (highlightImage.getHeight() - ih) / 2;
        // At most three entries show. scrollOffset offsets the window into the list, and
        // selectedRow is the highlighted row within it.
        int shownCount = (count > 3 ? 3 : count);

        int closeOffset = 0;
        switch (listSlide) {
        // Closing shrinks the list by 3 pixels a frame. At 0 the menu returns to the main row and
        // the list is no longer drawn.
        case 2:
            if (listSlideHeight > 0) listSlideHeight -= 3;
            if (listSlideHeight < 0) listSlideHeight = 0;
            if (listSlideHeight == 0) {
                gameClock.menuRow = 0;
                listSlide = 0;
            }
            break;

        case 1:
            // Opening grows listSlideHeight by 3 pixels a frame up to the full list height, so three
            // 30-pixel rows take 30 frames to reach 90.
            if (listSlideHeight < shownCount * entryHeight) listSlideHeight += 3;
            if (listSlideHeight > shownCount * entryHeight) listSlideHeight = shownCount * entryHeight;
            if (listSlideHeight == shownCount * entryHeight) listSlide = 0;
            break;
        }

        for (int i = 0; i < shownCount; i++) {
            closeOffset = 0;
            switch (listSlide) {
            case 0:
                // Resting rows: the selected row gets one fill colour and the others another. The
                // selector image is centred on the selected row, one pixel low.
                if (i == selectedRow) graphics.setColor(15213426);
                else graphics.setColor(14672);
                // Skips drawing if closing set menuRow to 0 earlier in this same call.
                if (gameClock.menuRow != 0) {
                    graphics.fillRect(x, y - (shownCount - i) * entryHeight, entryWidth, entryHeight);
                    graphics.drawImage(options[i + scrollOffset], x, y - (shownCount - i) * entryHeight, 0);
                    if (i == selectedRow) graphics.drawImage(listSelectorImage, x + (entryWidth - listSelectorImage.getWidth()) / 2, y - (shownCount - i) * entryHeight + (entryHeight - listSelectorImage.getHeight()) / 2 + 1, 0);
                }
                // pos is filled only in the resting state; during a slide it stays {0, 0}, and
                // paintMenu reads it only when listSlide is 0.
                if (i == 0) {
                    pos[0] = x;
                    pos[1] = y - (shownCount - i) * entryHeight;
                }
                break;

            case 2:
                // A row stays at y - listSlideHeight until listSlideHeight drops below its resting offset, so
                // rows not yet reached stack at the moving edge.
                if (listSlideHeight < (shownCount - i) * entryHeight) closeOffset = (shownCount - i) * entryHeight - listSlideHeight;
                graphics.setColor(14672);
                graphics.fillRect(x, y - (shownCount - i) * entryHeight + closeOffset, entryWidth, entryHeight);
                graphics.drawImage(options[i + scrollOffset], x, y - (shownCount - i) * entryHeight + closeOffset, 0);
                break;

            case 1:
                int rise = listSlideHeight;
                // Each row rises with listSlideHeight but stops at its own resting offset, so the top
                // row, which has the largest offset, travels furthest.
                if (rise > (shownCount - i) * entryHeight) rise = (shownCount - i) * entryHeight;
                graphics.setColor(14672);
                graphics.fillRect(x, y - rise, entryWidth, entryHeight);
                graphics.drawImage(options[i + scrollOffset], x, y - rise, 0);
                break;
            }
        }

        return pos;
    }

    /**
     * Handles keys for the room's menu rows. itemCount depends on the open row, so each cursor
     * wraps within its own row.
     */
    private void handleRoomInput() {
        int itemCount;
        switch (gameClock.menuRow) {
        case 0:
            itemCount = mainImages.length;
            break;

        case 1:
            itemCount = miniGameImages.length;
            break;

        case 2:
            itemCount = foodImages.length;
            break;

        case 3:
            itemCount = toyImages.length;
            break;

        case 4:
            itemCount = insideImages.length;
            break;

        default:
            itemCount = 0;
        }
        // While a list slides, no key is handled.
        if (listSlide != 0) return;
        // A list shows at most three entries, so its cursor row never passes 2.
        int shownCount = (itemCount > 3 ? 3 : itemCount);
        // Right (key 8) and left (key 4) move along the icon rows and do nothing inside the lists.
        if (KeyInput.isPressed(8)) {
            // Before tutorial step 8 these keys do nothing. At step 8 any move steps the tutorial
            // back one step and reopens its info box.
            if (gameClock.tutorialStep <= 8 && gameClock.tutorialStep != 8) return;
            if (gameClock.tutorialStep == 8) {
                gameClock.tutorialStep--;
                initInfoBox();
            } else {
                switch (gameClock.menuRow) {
                case 0:
                    if (mainIconIndex < itemCount - 1) mainIconIndex++;
                    else mainIconIndex = 0;
                    break;

                case 4:
                    if (insideIconIndex < itemCount - 1) insideIconIndex++;
                    else insideIconIndex = 0;
                    break;
                }
            }
        } else if (KeyInput.isPressed(4)) {
            if (gameClock.tutorialStep <= 8 && gameClock.tutorialStep != 8) return;
            if (gameClock.tutorialStep == 8) {
                gameClock.tutorialStep--;
                initInfoBox();
            } else {
                switch (gameClock.menuRow) {
                case 0:
                    if (mainIconIndex > 0) mainIconIndex--;
                    else mainIconIndex = itemCount - 1;
                    break;

                case 4:
                    if (insideIconIndex > 0) insideIconIndex--;
                    else insideIconIndex = itemCount - 1;
                    break;
                }
            }
        } else if (KeyInput.isPressed(1)) {
            // Up moves the cursor row first and scrolls the window only once the cursor is on the
            // top row.
            switch (gameClock.menuRow) {
            case 1:
                if (miniGameRow > 0) miniGameRow--;
                else if (miniGameScroll > 0) miniGameScroll--;
                break;

            case 2:
                if (foodRow > 0) foodRow--;
                else if (foodScroll > 0) foodScroll--;
                break;

            case 3:
                if (toyRow > 0) toyRow--;
                else if (toyScroll > 0) toyScroll--;
                break;
            }
        } else if (KeyInput.isPressed(2)) {
            switch (gameClock.menuRow) {
            case 1:
                // The cursor moves within the visible rows first, then the window scrolls. With 5
                // items it stops at miniGameRow 2 and miniGameScroll 2, the last index 4.
                if (miniGameRow < shownCount - 1) miniGameRow++;
                else if (miniGameRow + miniGameScroll < itemCount - 1) miniGameScroll++;
                break;

            case 2:
                if (foodRow < shownCount - 1) foodRow++;
                else if (foodRow + foodScroll < itemCount - 1) foodScroll++;
                break;

            case 3:
                if (toyRow < shownCount - 1) toyRow++;
                else if (toyRow + toyScroll < itemCount - 1) toyScroll++;
                break;
            }
        } else if (KeyInput.isPressed(1 << 20)) {
            // Confirm does nothing while pet.state is 0 and action is 4.
            if (pet.state == 0 && pet.action == 4) return;
            if (gameClock.tutorialStep == 8) {
                gameClock.tutorialStep--;
                initInfoBox();
            } else if (gameClock.locked) return;
            else {
                // Confirm on a main icon opens its list with listSlide 1, or, for icon 3, starts
                // the animation that takes the pet inside.
                switch (gameClock.menuRow) {
                case 0:
                    switch (mainIconIndex) {
                    case 0:
                        gameClock.menuRow = 2;
                        listSlide = 1;
                        break;

                    case 1:
                        gameClock.menuRow = 3;
                        listSlide = 1;
                        break;

                    case 2:
                        gameClock.menuRow = 1;
                        listSlide = 1;
                        break;

                    case 3:
                        takePetInside();
                        break;
                    }
                    break;

                // The last entry of each list is the shared bubble image and only closes the list.
                // Any other entry starts an effect with its item image. Every confirm inside a
                // list closes it with listSlide 2.
                case 1:
                    // Mini-game entries use itemImages 0 to 5 directly.
                    if (miniGameRow + miniGameScroll != miniGameImages.length - 1) addEffect((byte) (miniGameRow + miniGameScroll), 1, itemImages[miniGameRow + miniGameScroll]);
                    listSlide = 2;
                    break;

                case 2:
                    // Food entries start at itemImages index 9, so food entry 1 uses
                    // itemImages[10].
                    if (foodRow + foodScroll != foodImages.length - 1) addEffect((byte) (foodRow + foodScroll), 2, itemImages[foodRow + foodScroll + 9]);
                    listSlide = 2;
                    break;

                case 3:
                    // Toy entries start at itemImages index 6.
                    if (toyRow + toyScroll != toyImages.length - 1) addEffect((byte) (toyRow + toyScroll), 3, itemImages[toyRow + toyScroll + 6]);
                    listSlide = 2;
                    break;

                // Inside icons: 0 uses itemImages[12] only while the pet is healthy, 1 uses
                // itemImages[13] only while it is ill, and 2 goes outside only while it is
                // healthy. Otherwise a message box opens.
                case 4:
                    switch (insideIconIndex) {
                    case 0:
                        if (!pet.ill) addEffect((byte) insideIconIndex, 0, itemImages[12]);
                        else initMessageBox(strings[131]);
                        break;

                    case 1:
                        if (pet.ill) addEffect((byte) insideIconIndex, 0, itemImages[13]);
                        else initMessageBox(strings[130]);
                        break;

                    case 2:
                        if (!pet.ill) takePetOutside();
                        else initMessageBox(strings[131]);
                        break;
                    }
                    break;
                }
                // Clearing every scroll position makes the next list open at its first entry. In
                // menuRow 0 this runs just after a list has been chosen to open.
                foodRow = 0;
                miniGameRow = 0;
                toyRow = 0;
                foodScroll = 0;
                miniGameScroll = 0;
                toyScroll = 0;
            }
        } else if (KeyInput.isPressed(16)) {
            // The camera opens only once the step has passed 8.
            if (gameClock.tutorialStep <= 8) return;
            openCamera();
        }
    }

    /**
     * Called first in each room frame, so every other element draws over the scene.
     */
    private void drawScene(Graphics g) {
        // A pet inside uses the final scene with no fill. Otherwise daytime picks the day
        // scene, or else the night scene plus fireflies. takePicture stores the same choice as 2, 0
        // and 1.
        if (!gameClock.petInside) {
            if (gameClock.daytime) {
                fillScreen(g, 13824611);
                this.sceneSprite = dayScene;
            } else {
                fillScreen(g, 1784654);
                this.sceneSprite = nightScene;
            }
        } else {
            this.sceneSprite = indoorScene;
        }

        if (this.sceneSprite != null) {
            this.sceneSprite.draw(g, add(0, 0), add(0, 0));
        }

        resetClip(g);

        if (!gameClock.petInside && !gameClock.daytime) {
            drawFireflies(g);
        }
    }

    /**
     * Returns a + b. Every call in this code passes b = 0, which leaves the value unchanged.
     */
    public static int add(int a, int b) {
        return a + b;
    }

    /**
     * Puts a new Effect in the first free slot. If every slot is taken, nothing is created, but
     * the pet is still woken and its sleep wait restarted.
     */
    private void addEffect(byte choice, int menu, Image image) {
        if (this.effects != null) {
            for (int slot = 0; slot < this.effects.length; ++slot) {
                if (this.effects[slot] == null) {
                    this.effects[slot] = new Effect(this, choice, slot, menu, image);
                    gameClock.repaint = true;
                    // An action locks the menu only up to tutorial step 8.
                    if (gameClock.tutorialStep <= 8) gameClock.locked = true;
                    break;
                }
            }
        }
        // Using any item wakes a sleeping pet and restarts the countdown of a pending sleep.
        if (pet.isSleeping()) pet.wakeUp();
        if (pet.sleepPending) pet.sleepWaitTicks = 0;
    }

    /**
     * Starts the cake effect with menu code 4 and clears levelUpPending. finishLoading calls it
     * after a mini-game when a level-up is pending.
     */
    public final void addCakeEffect() {
        if (this.effects != null) {
            for (int slot = 0; slot < this.effects.length; ++slot) {
                if (this.effects[slot] == null) {
                    // Unlike addEffect, this does not set gameClock.repaint.
                    this.effects[slot] = new Effect(this, (byte) 0, slot, 4, this.cakeImage);
                    break;
                }
            }
        }

        if (pet.isSleeping()) pet.wakeUp();
        if (pet.sleepPending) pet.sleepWaitTicks = 0;

        pet.levelUpPending = false;
    }

    /**
     * slot is the index, the same one given to the Effect constructor.
     */
    public final void removeEffect(int slot) {
        if (this.effects != null) {
            this.effects[slot] = null;
        }
    }

    /**
     * Draws each live effect and then steps it, so each effect's starting state is drawn before it
     * first moves.
     */
    private void drawEffects(Graphics graphics) {
        if (this.effects != null) {
            for (int i = 0; i < this.effects.length; ++i) {
                if (this.effects[i] != null) {
                    this.effects[i].draw(graphics);
                    this.effects[i].update();
                }
            }
        }
    }

    /**
     * Asks the VM to collect garbage and yields the thread; called after large images have been
     * dropped.
     */
    public static void collectGarbage() {
        System.gc();
        Thread.yield();
    }

    /**
     * Draws a bordered box at (x, y), w by h. The inner fill starts 5 pixels in on each side, and
     * callers place their text inside that area.
     */
    public static void drawDialogBox(Graphics graphics, int x, int y, int w, int h, boolean showArrow) {
        resetClip(graphics);

        // Nested fills form a 1-pixel outer line, a 1-pixel dark line, a 2-pixel coloured band,
        // another 1-pixel dark line and the inner fill.
        graphics.setColor(16777215);
        graphics.fillRect(x, y, w, h);
        graphics.setColor(0);
        graphics.fillRect(x + 1, y + 1, w - 2, h - 2);
        graphics.setColor(3394644);
        graphics.fillRect(x + 2, y + 2, w - 4, h - 4);
        graphics.setColor(0);
        graphics.fillRect(x + 4, y + 4, w - 8, h - 8);
        graphics.setColor(16777130);
        graphics.fillRect(x + 5, y + 5, w - 10, h - 10);

        // Corner decoration, mirrored into the other three corners
        if (panelCornerImage != null) {
            int imageWidth = panelCornerImage.getWidth();
            int imageHeight = panelCornerImage.getHeight();
            graphics.drawImage(panelCornerImage, x, y, 0);
            directGraphics.drawImage(panelCornerImage, x + w - imageWidth, y, 0, DirectGraphics.FLIP_HORIZONTAL);
            directGraphics.drawImage(panelCornerImage, x, y + h - imageHeight, 0, DirectGraphics.FLIP_VERTICAL);
            directGraphics.drawImage(panelCornerImage, x + w - imageWidth, y + h - imageHeight, 0, DirectGraphics.ROTATE_180);
        }

        // The info button sits 2 pixels inside the inner area's top-right corner.
        if (infoButtonImage != null) {
            graphics.drawImage(infoButtonImage, x + 5 + w - 10 - infoButtonImage.getWidth() - 2, y + 5 + 2, 0);
        }

        // Blinking arrow: two frames side by side in one image
        if (clawIconImage != null && showArrow) {
            // arrowWidth holds half the image width, one frame. The clip shows only that frame, and
            // clawIconAltFrame shifts the image left to show the second.
            int arrowWidth = clawIconImage.getWidth() / 2;
            int arrowHeight = clawIconImage.getHeight();
            int arrowY = y + 5 + h - 10 - arrowHeight;
            int arrowX = x + 5;
            graphics.setClip(arrowX, arrowY, arrowWidth, arrowHeight);

            graphics.drawImage(clawIconImage, arrowX - (clawIconAltFrame ? arrowWidth : 0), arrowY, 0);

            // clawIconTick runs 0 to 5 and back, toggling clawIconAltFrame at each end, so each frame holds
            // for six calls. The state is static, so every dialog drawn in a frame advances the
            // same blink.
            if (clawIconAltFrame) {
                if (clawIconTick > 0) {
                    clawIconTick--;
                } else {
                    clawIconAltFrame = false;
                }
            } else if (clawIconTick < 5) {
                clawIconTick++;
            } else {
                clawIconAltFrame = true;
            }
        }

        resetClip(graphics);

        if (inputBoxEndSprite != null) {
            // The end sprite is centred horizontally and raised by three quarters of its height,
            // so it overlaps the box's top edge.
            int ileft = x + (w - spriteWidth(inputBoxEndSprite)) / 2;
            int itop = y - spriteHeight(inputBoxEndSprite) * 3 / 4;
            inputBoxEndSprite.draw(graphics, ileft, itop);
        }
    }

    /**
     * Runs on the worker thread started by drawLoading while the paint thread keeps animating the
     * loading screen. threadComplete is set after it returns, also when an exception was printed.
     */
    public final void runLoadTask() {
        try {
            switch (loadTask) {
                // Task 0 loads the menu assets and achievement progress before the sound prompt
                // appears.
                case 0:
                    loadMenuAssets();
                    achievementFlags.load();
                    break;
                // Task 1 loads the saved pet. releaseMenuAssets also stores the own-pet flag, then
                // the pet is replaced and world and pet state are restored before the room images
                // load.
                case 1:
                    releaseMenuAssets();
                    createPet();
                    // loadProgress must run before the away penalty below, because it sets
                    // hoursSinceSave.
                    loadProgress();
                    pet.load();
                    // The head image is picked by the loaded pet's sex
                    loadGameImages();
                    // Fireflies are created even by day; drawScene draws them only at night
                    // outside.
                    initFireflies();
                    if (!gameClock.awayDecayApplied) {
                        gameClock.awayDecayApplied = true;
                        if (gameClock.hoursSinceSave >= 6) {
                            // Stats fall by 2 for every full 6 counted, once per MenuState because
                            // awayDecayApplied guards it: hoursSinceSave 13 gives 13 / 6 = 2, so each stat drops by 4.
                            // A count below 6 costs nothing.
                            pet.changeHunger(-2 * (gameClock.hoursSinceSave / 6));
                            pet.changeClean(-2 * (gameClock.hoursSinceSave / 6));
                            pet.changeMood(-2 * (gameClock.hoursSinceSave / 6));
                            pet.changeTiredness(-2 * (gameClock.hoursSinceSave / 6));
                        }
                    }
                    pet.loadSpritesSafely(pet.level);
                    pet.init();
                    resetRoomMenu();
                    resumeMusic();
                    break;
                // Task 2 returns to the title. It saves the pet, pictures, world and achievements,
                // then loads the menu. savePictures must come before loadMenuAssets, whose
                // loadPictures reallocates the picture arrays from the store.
                case 2:
                    // A mini-game may still be open when the title is reached from its options
                    // dialog.
                    releaseMiniGame();
                    gameClock.repaint = false;
                    pet.save();
                    // The room images are dropped before the menu images load, so both sets are
                    // never held at once.
                    unloadGameImages();
                    savePictures();
                    saveProgress();
                    achievementFlags.save();
                    loadMenuAssets();
                    break;
                case 3:
                    // Builds a full-screen tinted overlay that mini-games can draw through
                    // drawOverlay.
                    createOverlay(16777215, 352, 416, 1711276032);
                    switch (this.selectedMiniGame) {
                        case 0:
                            this.miniGame = new SlidePuzzleScreen(pet);
                            break;
                        case 1:
                            this.miniGame = new MatchGame(pet);
                            break;
                        case 2:
                            this.miniGame = new BambooLevel(pet);
                            break;
                        case 3:
                            this.miniGame = new FlyPandaScreen(pet);
                            break;
                        case 4:
                            this.miniGame = new HookGameScreen(pet);
                            break;
                        case 5:
                            this.miniGame = new CarpetScreen(pet);
                            break;
                        default:
                            break;
                    }

                    // An unknown selectedMiniGame leaves no mini-game, and the task ends here without
                    // starting a game.
                    if (this.miniGame == null) {
                        return;
                    }

                    // Pets below level 2 start the mini-game with argument 1; others start it with
                    // 2.
                    if (pet.level < 2) this.miniGame.start(1);
                    else this.miniGame.start(2);
                    break;
                // Task 4 follows a finished mini-game and task 5 reloads the pet's sprites in
                // place; both keep the current pet.
                case 4:
                    resetRoomMenu();
                    pet.loadSpritesSafely(pet.level);
                    break;
                case 5:
                    pet.init();
                    pet.loadSpritesSafely(pet.level);
                    break;
                // Task 6 starts a new pet with a fresh MenuState, saves it at once and records in
                // the "ownPet" store that a pet exists.
                case 6:
                    releaseMenuAssets();
                    createPet();
                    gameClock = new MenuState();
                    pet.initNew();
                    loadGameImages();
                    initFireflies();
                    pet.loadSpritesSafely(pet.level);
                    pet.save();
                    resetRoomMenu();
                    paused = true;

                    RecordStoreCache store;
                    (store = new RecordStoreCache()).open("ownPet");
                    try {
                        store.put("own", "1");
                    } finally {
                        store.close();
                    }
                    ownPetEnabled = true;

                    resumeMusic();
                    collectGarbage();
                    break;
                // Task 7 opens the album. createPet comes before loadGameImages, which reads
                // pet.sex.
                case 7:
                    releaseMenuAssets();
                    createPet();
                    loadGameImages();
                    loadAlbumAssets();
                    break;
                // Task 8 closes the album. Pictures are saved first because loadMenuAssets reloads
                // them from the store.
                case 8:
                    savePictures();
                    releaseAlbumAssets();
                    loadMenuAssets();
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // A failure is only printed; the worker still sets threadComplete, so loading ends
            // normally.
            e.printStackTrace();
        }
    }

    /**
     * Requests the loading screen and resets its progress. changeScreen may only start a wipe,
     * with enterScreen running later. The worker starts on a later drawLoading frame, so the
     * loadTask set here is in place before it runs.
     */
    public final void startLoading(byte loadTask) {
        changeScreen((byte) 2);
        this.loadTask = loadTask;
        this.threadComplete = false;
        this.loadingTick = 0;
        this.clawsShown = 0;
        // Consumed by the next drawLoading frame.
        this.loadThreadPending = true;
    }

    /**
     * Picks the screen to show after each task and starts any follow-up action.
     */
    private void finishLoading() {
        switch (this.loadTask) {
            case 0:
                changeScreen((byte) 15);
                break;
            // After loading a saved pet or creating one, the room opens and the pet starts an
            // action. Once the tutorial is over an ill pet goes through getSick again; during the
            // tutorial its illness is cleared.
            case 1:
            case 6:
                changeScreen((byte) 0);
                if (!pet.ill) {
                    pet.startRandomAction();
                } else if (gameClock.tutorialStep > 8) {
                    pet.getSick();
                } else {
                    pet.ill = false;
                }
                break;
            // Back on the title, the music restarts from the beginning when it is enabled.
            case 2:
                changeScreen((byte) 3);
                if (musicOn && musicPlayer != null) {
                    musicPlayer.play(0, -1);
                }
                break;
            case 3:
                changeScreen((byte) 1);
                break;
            // After a mini-game, a pending level-up adds the cake effect.
            case 4:
                changeScreen((byte) 0);
                pet.startRandomAction();
                if (pet.levelUpPending) {
                    addCakeEffect();
                }
                break;
            case 5:
                changeScreen((byte) 0);
                pet.startRandomAction();
                break;
            case 7:
                changeScreen((byte) 6);
                break;
            case 8:
                changeScreen((byte) 3);
                if (musicOn && musicPlayer != null) {
                    musicPlayer.play(0, -1);
                }
                break;
            default:
                break;
        }
        // paint releases the loading resources after this frame has been drawn.
        this.loadingDone = true;
    }

    /**
     * Draws the loading screen and advances its progress. The first frame after startLoading also
     * starts the worker thread.
     */
    private void drawLoading(Graphics g) {
        try {
            // The sprite and claw image are loaded lazily, because releaseLoading drops them after
            // every load. A failed load is ignored here.
            if (this.loadingSprite == null) {
                this.loadingSprite = new AnimatedSprite("/res/loadingA.dat", "/res/loadingA.png");
                this.loadingSpriteHeight = spriteHeight(this.loadingSprite);
                this.loadingSpriteWidth = spriteWidth(this.loadingSprite);
            }
            if (clawImage == null) {
                clawImage = Image.createImage("/res/claw.png");
                // Claws fill up to 338 pixels: a 26-pixel claw gives 13 claws, centred by startX.
                this.clawCount = 338 / clawImage.getWidth();
            }
        } catch (IOException e) {
        }

        fillScreen(g, 918055);
        int clawWidth = clawImage.getWidth();
        int clawHeight = clawImage.getHeight();
        // The loading sprite's right edge sits 7 pixels from the screen's right side, above the
        // claw track.
        int xOff = 345 - this.loadingSpriteWidth;
        // The track sits four claw heights above the bottom. Even claws use that row and odd claws
        // the row one claw height lower, which gives a zig-zag.
        int yOff = 416 - clawHeight * 4;
        int startX = (352 - this.clawCount * clawWidth) / 2;

        for (int i = 0; i < this.clawsShown; i++) {
            if (clawImage != null) {
                g.drawImage(clawImage, startX + i * clawWidth, (i % 2 == 0 ? yOff : yOff + clawHeight), 0);
            }
        }
        if (this.loadingSprite != null) {
            this.loadingSprite.draw(g, xOff, yOff - this.loadingSpriteHeight - clawHeight);
        }

        // One more claw print every seven frames; the last one waits for the loader thread
        if (this.loadingTick < 6) {
            this.loadingTick += 1;
        } else {
            this.loadingTick = 0;
            if (this.clawsShown < this.clawCount - 1) {
                this.clawsShown += 1;
            }
        }

        // Once the worker has finished and the second-to-last claw is showing, the last claw
        // appears, and the next paint calls finishLoading.
        if (this.threadComplete && this.clawsShown == this.clawCount - 1) {
            this.clawsShown = this.clawCount;
        }
        if (this.loadThreadPending) {
            this.loadThreadPending = false;
            // The worker starts only after this frame has been painted, so the loading screen
            // shows before the blocking work begins. Clearing loadThreadPending first limits it to one
            // thread per startLoading call.
            new Thread(new Runnable() {
                public final void run() {
                    runLoadTask();
                    threadComplete = true;
                }
            }).start();
        }
    }

    /**
     * Drops the loading sprite's image and the claw image; drawLoading reloads them the next time
     * loading starts.
     */
    private void releaseLoading() {
        if (this.loadingSprite != null) {
            this.loadingSprite.data.image = null;
        }
        this.loadingSprite = null;
        clawImage = null;
        this.loadingDone = false;
        collectGarbage();
    }

    /**
     * Draws wrapped text with UiConstants.lineHeight rows and fill style -1, and returns the
     * number of wrapped lines.
     */
    private static int drawText(Graphics graphics, String text, int x, int y, int outlineColor, int maxWidth, int linesPerPage,
            Font font, byte align, boolean usePager, TextMetrics textFont) {
        WrappedText box;
        (box = new WrappedText(text, maxWidth, UiConstants.lineHeight, linesPerPage, font, usePager, textFont)).setStyle(align, outlineColor, -1, 0);
        box.draw(graphics, x, y);
        return box.lines.length;
    }

    /**
     * Requests screen nextScreen. From states 0, 1, 3, 4, 6 and 8, a request for the loading
     * screen sets that screen's phase to its wipe and starts the wipe; that screen's own paint
     * calls enterScreen when the wipe finishes. Any other target from those states, and any target
     * from the states grouped at case 2, switches at once.
     */
    private void changeScreen(byte nextScreen) {
        this.nextScreen = nextScreen;
        // Leaving for the loading screen (2) first runs the closing transition
        switch (screenState) {
            case 0:
                if (this.nextScreen == 2) {
                    roomPhase = 2;
                    setFadeMode((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 1:
                if (this.nextScreen == 2) {
                    miniGamePhase = 2;
                    setFadeMode((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 2:
            case 5:
            case 7:
            case 9:
            case 10:
            case 11:
            case 15:
            case 16:
            case 18:
                enterScreen();
                return;
            case 3:
                if (this.nextScreen == 2) {
                    titlePhase = 2;
                    setFadeMode((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 4:
                if (this.nextScreen == 2) {
                    optionsPhase = 1;
                    setFadeMode((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 6:
                if (this.nextScreen == 2) {
                    photoAlbumPhase = 2;
                    setFadeMode((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 8:
                if (this.nextScreen == 2) {
                    nameEntryPhase = 1;
                    setFadeMode((byte) 0);
                    return;
                }
                enterScreen();
                return;
            case 13:
                // From dialog screen 13 only dialog type 2 moves on. Screen is forced to 3 first, so
                // previousScreen records 3 rather than 13. Other types leave the screen
                // unchanged.
                switch (dialogType) {
                    case 2:
                        screenState = 3;
                        enterScreen();
                        return;
                    default:
                        return;
                }
            // From states 12, 14 and 17 the request is ignored, although nextScreen has already
            // been overwritten.
            default:
                break;
        }
    }

    /**
     * Makes nextScreen current and runs its one-time setup.
     */
    private void enterScreen() {
        previousScreen = screenState;
        screenState = nextScreen;
        switch (screenState) {
            // Room setup: lists are closed, play runs, and the roomView 3 panel opens if the pet
            // has evolved. At tutorial step 0 the drop-in starts instead; at later tutorial steps
            // the info box opens.
            case 0:
                listSlide = 0;
                roomPhase = 1;
                if (pet.evolved) {
                    roomView = 3;
                } else {
                    roomView = 0;
                }
                if (resumePending) {
                    resumeMusic();
                }
                if (gameClock.tutorialStep == 0) {
                    roomView = 9;
                    // The drop starts at the top edge with the pet centred horizontally.
                    petDropY = add(0, 0);
                    petX = add((352 - petWidth) / 2, 0);
                    if (sexSprites != null) {
                        // The sexSprites loaded for the menu survive releaseMenuAssets, so the
                        // drop uses them with animation 4 + sex.
                        sexSprites[pet.sex].setAnimation(4 + pet.sex);
                        break;
                    }
                } else if (gameClock.tutorialStep <= 8) {
                    initInfoBox();
                    // Reaching the room at tutorial step 4 puts the pet inside, where step 3 took
                    // it, so drawScene uses the final scene.
                    if (gameClock.tutorialStep == 4) {
                        gameClock.petInside = true;
                    }
                }
                return;
            case 1:
                miniGamePhase = 1;
                return;
            case 3:
                titlePhase = 1;
                return;
            // Entering the album also resets the newPetStep, newPetCursor and newPetConfirmed
            // fields.
            case 6:
                photoAlbumPhase = 1;
                newPetStep = 1;
                newPetCursor = 0;
                newPetConfirmed = false;
                break;
            case 8:
                initNameBuffer();
                nameEntryPhase = 0;
                return;
            case 16:
                titlePhase = 1;
                return;
            default:
                break;
        }
    }

    private void drawMiniGame(Graphics graphics) {
        switch (miniGamePhase) {
            // Phase 1 runs the game. When the game finishes, load task 4 is requested; from state
            // 1 that starts the wipe and sets phase 2. Phase 2 keeps drawing the last game frame
            // under the wipe.
            case 1:
                miniGame.update();
                miniGame.draw(graphics);
                if (miniGame.finished) {
                    startLoading((byte) 4);
                    return;
                }
                break;
            case 2:
                miniGame.draw(graphics);
                if (drawFade(graphics, 0, 0)) {
                    enterScreen();
                    // The mini-game was drawn earlier in this same call, so it is released only
                    // after the transition completes.
                    releaseMiniGame();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Releasing also drops the overlay built by load task 3.
     */
    private void releaseMiniGame() {
        if (miniGame != null) {
            miniGame.release();
            miniGame = null;
            overlayImage = null;
        }
    }

    public static void drawOverlay(Graphics g, int x, int y) {
        if (overlayImage != null) {
            g.drawImage(overlayImage, x, y, 0);
        }
    }

    // Adds the offset to every pixel that is not fully transparent
    private static Image tintImage(int colorOffset, Image image) {
        // Works on a copy of the pixels and returns a new image with alpha kept.
        int imageWidth = image.getWidth();
        int imageHeight = image.getHeight();
        int size = imageWidth * imageHeight;

        int pixels[] = new int[size];
        int colorPixels[] = new int[size];

        try {
            image.getRGB(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        for (int k = 0; k < size; k++) {
            // The arithmetic shift keeps the sign of the alpha byte, so any non-zero alpha counts
            // as visible, including alpha values above 127, which shift to negative numbers.
            if ((pixels[k] >> 24) != 0) {
                colorPixels[k] = pixels[k] + colorOffset;
            } else {
                colorPixels[k] = pixels[k];
            }
        }

        return Image.createRGBImage(colorPixels, imageWidth, imageHeight, true);
    }

    /**
     * Creates a width by height image filled with color and runs it through tintImage. The mutable
     * image is replaced by the tinted RGB image.
     */
    private static void createOverlay(int color, int width, int height, int tint) {
        overlayImage = null;
        overlayImage = Image.createImage(width, height);
        fillScreen(overlayImage.getGraphics(), color);
        overlayImage = tintImage(tint, overlayImage);
    }

    /**
     * Records the pet, its skill overlays and the scene into nextPictureSlot, then chooses the
     * next slot and starts the white flash.
     */
    private void takePicture() {
        if (!gameClock.petInside) {
            this.pictureScene[this.nextPictureSlot] = gameClock.daytime ? 0 : 1;
        } else {
            this.pictureScene[this.nextPictureSlot] = 2;
        }

        // Only frame numbers and geometry are stored; the preview and the album redraw the picture
        // later from sprites.
        this.picturePetFrame[this.nextPictureSlot] = pet.petSprite.currentFrame;
        this.pictureX[this.nextPictureSlot] = pet.petX;
        this.pictureY[this.nextPictureSlot] = pet.petY;
        this.picturePetWidth[this.nextPictureSlot] = pet.getSpriteWidth();
        this.picturePetHeight[this.nextPictureSlot] = pet.getSpriteHeight();
        this.pictureLevel[this.nextPictureSlot] = pet.level;
        this.pictureNames[this.nextPictureSlot] = pet.name;
        this.pictureTime[this.nextPictureSlot] = System.currentTimeMillis();
        this.pictureStrength[this.nextPictureSlot] = pet.strengthLevel;
        this.pictureIntelligence[this.nextPictureSlot] = pet.intelligenceLevel;
        this.pictureManners[this.nextPictureSlot] = pet.mannersLevel;

        // An overlay sprite that is missing stores -1.
        if (pet.strengthSprite != null) {
            this.pictureStrengthFrame[this.nextPictureSlot] = pet.strengthSprite.currentFrame;
        } else {
            this.pictureStrengthFrame[this.nextPictureSlot] = -1;
        }

        if (pet.intelligenceSprite != null) {
            this.pictureIntelligenceFrame[this.nextPictureSlot] = pet.intelligenceSprite.currentFrame;
        } else {
            this.pictureIntelligenceFrame[this.nextPictureSlot] = -1;
        }

        if (pet.mannersSprite != null) {
            this.pictureMannersFrame[this.nextPictureSlot] = pet.mannersSprite.currentFrame;
        } else {
            this.pictureMannersFrame[this.nextPictureSlot] = -1;
        }

        // sceneSprite holds whatever drawScene chose for the current frame.
        this.pictureSceneFrame[this.nextPictureSlot] = this.sceneSprite.currentFrame;
        this.pictureDaytime[this.nextPictureSlot] = gameClock.daytime;
        this.pictureSex[this.nextPictureSlot] = pet.sex;

        // When the album is full, the next picture replaces the oldest one
        if (allSlotsFilled()) {
            // The slot whose time equals the first entry from sortLongs is reused. The picture
            // just stored carries the newest time, so it is not the one overwritten unless times
            // tie. If no time matches, the index stays put.
            long oldestTime = sortLongs(this.pictureTime, true)[0];
            for (int i = 0; i < PICTURE_SLOTS; i++) {
                if (oldestTime == this.pictureTime[i]) {
                    this.nextPictureSlot = i;
                    break;
                }
            }
        } else if (this.nextPictureSlot < PICTURE_SLOTS - 1) {
            this.nextPictureSlot += 1;
        }

        pictureSaved = true;
        saveCounter = 0;
        // Counts every picture taken with this pet.
        pet.takePictureTimes++;
    }

    /**
     * Writes all 30 own pictures and all 30 received pictures as colon-separated strings under the
     * keys "myPicture0" to "myPicture29" and "receivedPicture0" to "receivedPicture29". Empty
     * slots are written with their -1 values.
     */
    public final void savePictures() {
        RecordStoreCache store = new RecordStoreCache();
        try {
            store.open("pictures");

            for (int i = 0; i < PICTURE_SLOTS; ++i) {
                // Only pictureNames is checked; the other picture and received arrays are read as
                // if allocated with it.
                if (this.pictureNames != null) {
                    String name;
                    if ((name = this.pictureNames[i]) == null) {
                        name = "";
                    }
                    // An own-picture record is the name followed by 17 values. The eighth value is
                    // pictureTime, and daytime is written as 1 or 0.
                    String pictureRecord = name + ":" + this.pictureScene[i] + ":" + this.picturePetFrame[i] + ":"
                            + this.pictureX[i] + ":" + this.pictureY[i] + ":" + this.picturePetWidth[i] + ":"
                            + this.picturePetHeight[i] + ":" + this.pictureLevel[i] + ":" + this.pictureTime[i] + ":"
                            + this.pictureStrength[i] + ":" + this.pictureIntelligence[i] + ":"
                            + this.pictureManners[i] + ":" + this.pictureStrengthFrame[i] + ":"
                            + this.pictureIntelligenceFrame[i] + ":" + this.pictureMannersFrame[i] + ":"
                            + this.pictureSceneFrame[i] + ":" + (this.pictureDaytime[i] ? 1 : 0) + ":"
                            + this.pictureSex[i];
                    // Each record goes into the store opened above, which the finally block
                    // closes.
                    store.put("myPicture" + i, pictureRecord);

                    String receivedName;
                    if ((receivedName = this.receivedNames[i]) == null) {
                        receivedName = "";
                    }
                    // A received record has the same layout without the time value, 16 values
                    // after the name.
                    String receivedRecord = receivedName + ":" + this.receivedScene[i] + ":" + this.receivedPetFrame[i] + ":"
                            + this.receivedX[i] + ":" + this.receivedY[i] + ":" + this.receivedPetWidth[i] + ":"
                            + this.receivedPetHeight[i] + ":" + this.receivedLevel[i] + ":"
                            + this.receivedStrength[i] + ":" + this.receivedIntelligence[i] + ":"
                            + this.receivedManners[i] + ":" + this.receivedStrengthFrame[i] + ":"
                            + this.receivedIntelligenceFrame[i] + ":" + this.receivedMannersFrame[i] + ":"
                            + this.receivedSceneFrame[i] + ":" + (this.receivedDaytime[i] ? 1 : 0) + ":"
                            + this.receivedSex[i];
                    store.put("receivedPicture" + i, receivedRecord);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            store.close();
        }
    }

	/**
	 * roomView value that openCamera sets.
	 */
	private static final byte ROOM_VIEW_CAMERA = 1;

	/**
	 * Size of every picture array and of both record key ranges.
	 */
	private static final int PICTURE_SLOTS = 30;
	/**
	 * Number of daily item images loaded for the album.
	 */
	private static final int MAX_DAILY_ITEMS = 2;
	// Reads the "myPicture" and "receivedPicture" records; each is "name:value:value:..."
	private void loadPictures() throws Exception {
		// The arrays are reallocated on each call, so picture values not yet saved are lost;
		// savePictures must run before any reload.
		pictureScene = new int[PICTURE_SLOTS];
		picturePetFrame = new int[PICTURE_SLOTS];
		pictureX = new int[PICTURE_SLOTS];
		pictureY = new int[PICTURE_SLOTS];
		picturePetWidth = new int[PICTURE_SLOTS];
		picturePetHeight = new int[PICTURE_SLOTS];
		pictureLevel = new int[PICTURE_SLOTS];
		pictureNames = new String[PICTURE_SLOTS];
		pictureTime = new long[PICTURE_SLOTS];
		pictureStrength = new int[PICTURE_SLOTS];
		pictureIntelligence = new int[PICTURE_SLOTS];
		pictureManners = new int[PICTURE_SLOTS];
		pictureStrengthFrame = new int[PICTURE_SLOTS];
		pictureIntelligenceFrame = new int[PICTURE_SLOTS];
		pictureMannersFrame = new int[PICTURE_SLOTS];
		pictureSceneFrame = new int[PICTURE_SLOTS];
		pictureDaytime = new boolean[PICTURE_SLOTS];
		pictureSex = new int[PICTURE_SLOTS];

		nextPictureSlot = 0;
		receivedScene = new int[PICTURE_SLOTS];
		receivedPetFrame = new int[PICTURE_SLOTS];
		receivedX = new int[PICTURE_SLOTS];
		receivedY = new int[PICTURE_SLOTS];
		receivedPetWidth = new int[PICTURE_SLOTS];
		receivedPetHeight = new int[PICTURE_SLOTS];
		receivedLevel = new int[PICTURE_SLOTS];
		receivedNames = new String[PICTURE_SLOTS];
		receivedStrength = new int[PICTURE_SLOTS];
		receivedIntelligence = new int[PICTURE_SLOTS];
		receivedManners = new int[PICTURE_SLOTS];
		receivedStrengthFrame = new int[PICTURE_SLOTS];
		receivedIntelligenceFrame = new int[PICTURE_SLOTS];
		receivedMannersFrame = new int[PICTURE_SLOTS];
		receivedSceneFrame = new int[PICTURE_SLOTS];
		receivedSex = new int[PICTURE_SLOTS];
		receivedDaytime = new boolean[PICTURE_SLOTS];

		// Every slot starts empty: -1 numbers, an empty name and daytime true.
		for (int i = 0; i < PICTURE_SLOTS; ++i) {
			pictureScene[i] = -1;
			picturePetFrame[i] = -1;
			pictureX[i] = -1;
			pictureY[i] = -1;
			picturePetWidth[i] = -1;
			picturePetHeight[i] = -1;
			pictureLevel[i] = -1;
			pictureNames[i] = "";
			pictureTime[i] = -1;
			pictureStrength[i] = -1;
			pictureIntelligence[i] = -1;
			pictureManners[i] = -1;
			pictureStrengthFrame[i] = -1;
			pictureIntelligenceFrame[i] = -1;
			pictureMannersFrame[i] = -1;
			pictureSceneFrame[i] = -1;
			pictureSex[i] = -1;
			pictureDaytime[i] = true;

			receivedScene[i] = -1;
			receivedPetFrame[i] = -1;
			receivedX[i] = -1;
			receivedY[i] = -1;
			receivedPetWidth[i] = -1;
			receivedPetHeight[i] = -1;
			receivedLevel[i] = -1;
			receivedNames[i] = "";
			receivedStrength[i] = -1;
			receivedIntelligence[i] = -1;
			receivedManners[i] = -1;
			receivedStrengthFrame[i] = -1;
			receivedIntelligenceFrame[i] = -1;
			receivedMannersFrame[i] = -1;
			receivedSceneFrame[i] = -1;
			receivedSex[i] = -1;
			receivedDaytime[i] = true;
		}

		RecordStoreCache store;
		store = new RecordStoreCache();
		store.open("pictures");

		int intEntry = -1;
		long longEntry = -1;

		String record, rest;
		for (int i = 0; i < PICTURE_SLOTS; ++i) {
			// RecordStoreCache.get is static and reads the store opened just above. A missing key
			// returns null and leaves the slot empty.
			record = RecordStoreCache.get("myPicture" + i);

			if (record != null) {
				// The name ends at the first colon, so a name cannot contain one. A record with a
				// missing colon or field throws here or below (substring with index -1, or
				// parseInt on bad text). The exception leaves this method, and loadAlbumAssets
				// catches it and skips all loading after loadPictures.
				pictureNames[i] = record.substring(0, record.indexOf(":"));
				rest = record.substring(record.indexOf(":") + 1,
											  (record.length()));

				// 17 values; the eighth one is a long
				for (int j = 0; j < 17; ++j) {
					// Fields before the last end at a colon. The last field, 16, is the whole
					// remaining text.
					if (j < 16 && j != 7) {
						intEntry = Integer.parseInt(rest.substring(0,
								rest.indexOf(":")));
						rest = rest.substring(rest.indexOf(":") + 1,
													  (rest.length()));
					} else if (j == 7) {
						// Field 7 is the only long and goes to pictureTime. Every other field is
						// an int.
						longEntry = Long.parseLong(rest.substring(0,
								rest.indexOf(":")));
						rest = rest.substring(rest.indexOf(":") + 1,
													  (rest.length()));
					} else {
						intEntry = Integer.parseInt(rest);
					}

					switch (j) {
						case 0:
							pictureScene[i] = intEntry;
							break;
						case 1:
							picturePetFrame[i] = intEntry;
							break;
						case 2:
							pictureX[i] = intEntry;
							break;
						case 3:
							pictureY[i] = intEntry;
							break;
						case 4:
							picturePetWidth[i] = intEntry;
							break;
						case 5:
							picturePetHeight[i] = intEntry;
							break;
						case 6:
							pictureLevel[i] = intEntry;
							break;
						case 7:
							pictureTime[i] = longEntry;
							break;
						case 8:
							pictureStrength[i] = intEntry;
							break;
						case 9:
							pictureIntelligence[i] = intEntry;
							break;
						case 10:
							pictureManners[i] = intEntry;
							break;
						case 11:
							pictureStrengthFrame[i] = intEntry;
							break;
						case 12:
							pictureIntelligenceFrame[i] = intEntry;
							break;
						case 13:
							pictureMannersFrame[i] = intEntry;
							break;
						case 14:
							pictureSceneFrame[i] = intEntry;
							break;
						case 15:
							// Daytime was written as 1 or 0, and only 1 reads back as true.
							pictureDaytime[i] = intEntry == 1;
							break;
						case 16:
							pictureSex[i] = intEntry;
							break;
						default:
							break;
					}
				}

			}
			record = RecordStoreCache.get("receivedPicture" + i);

			if (record != null) {
				receivedNames[i] = record.substring(0, record.indexOf(":"));
				rest = record.substring(record.indexOf(":") + 1,
											  (record.length()));
				// Received records carry 16 values and no time, so their switch indexes are
				// shifted one lower from field 7 on.
				for (int j = 0; j < 16; ++j) {
					if (j < 15) {
						intEntry = Integer.parseInt(rest.substring(0,
								rest.indexOf(":")));
						rest = rest.substring(rest.indexOf(":") + 1,
													  (rest.length()));
					} else {
						intEntry = Integer.parseInt(rest);
					}
					switch (j) {
						case 0:
							receivedScene[i] = intEntry;
							break;
						case 1:
							receivedPetFrame[i] = intEntry;
							break;
						case 2:
							receivedX[i] = intEntry;
							break;
						case 3:
							receivedY[i] = intEntry;
							break;
						case 4:
							receivedPetWidth[i] = intEntry;
							break;
						case 5:
							receivedPetHeight[i] = intEntry;
							break;
						case 6:
							receivedLevel[i] = intEntry;
							break;
						case 7:
							receivedStrength[i] = intEntry;
							break;
						case 8:
							receivedIntelligence[i] = intEntry;
							break;
						case 9:
							receivedManners[i] = intEntry;
							break;
						case 10:
							receivedStrengthFrame[i] = intEntry;
							break;
						case 11:
							receivedIntelligenceFrame[i] = intEntry;
							break;
						case 12:
							receivedMannersFrame[i] = intEntry;
							break;
						case 13:
							receivedSceneFrame[i] = intEntry;
							break;
						case 14:
							receivedDaytime[i] = intEntry == 1;
							break;
						case 15:
							receivedSex[i] = intEntry;
							break;
						default:
							break;
					}
				}
			}
		}
		// The store is closed only after both record sets have been read.
		store.close();

		// Point nextPictureSlot at the first free slot, or at the slot whose time sorts first
		if (!allSlotsFilled()) {
			// nextPictureSlot is set before the test, so if no free slot is found it is left on the last
			// slot, 29.
			for (int i = 0; i < PICTURE_SLOTS; ++i) {
				nextPictureSlot = i;
				// A pictureScene of -1, the value the clearing loop sets, is what marks a slot as
				// free.
				if (pictureScene[i] == -1) {
					break;
				}
			}
		} else {
			long[] sortedCopy = sortLongs(pictureTime, true);
			for (int i = 0; i < PICTURE_SLOTS; ++i) {
				// If several slots hold that time, the lowest slot index wins.
				if (sortedCopy[0] == pictureTime[i]) {
					nextPictureSlot = i;
					break;
				}
			}
		}

		collectGarbage();
	}

	private void takePictureIfPressed() {
		// This saves only when key code 16 was pressed since the last frame; otherwise nothing
		// happens.
		if (KeyInput.isPressed(16)) {
			takePicture();
		}
	}

	private void openCamera() {
		roomView = ROOM_VIEW_CAMERA;
	}

	/**
	 * Loads the pictures and every sprite the album needs to redraw any stored picture: each
	 * level, sex, skill and daily item. Resources are named by their indices. An exception stops
	 * loading at that point and is only printed.
	 */
	private void loadAlbumAssets() {
		try {
			loadPictures();
			final int levelCount = 4;
			final int sexCount = 2;
			// Four levels by two sexes; level 1, sex 0 loads pet10.dat and pet10.png.
			petSprites = new AnimatedSprite[levelCount][sexCount];

			// Backdrops 0, 1 and 2 use the same files as the room's day, night and inside scenes.
			backgroundSprites = new AnimatedSprite[3];
			// These arrays are ragged: row 0 has three cells, row 1 two and row 2 one, each cell
			// holding two sprites. intelligenceSprites and mannersSprites have the same shape.
			strengthSprites = new AnimatedSprite[3][][];
			strengthSprites[0] = new AnimatedSprite[3][sexCount];
			strengthSprites[1] = new AnimatedSprite[2][sexCount];
			strengthSprites[2] = new AnimatedSprite[1][sexCount];
			intelligenceSprites = new AnimatedSprite[3][][];
			intelligenceSprites[0] = new AnimatedSprite[3][sexCount];
			intelligenceSprites[1] = new AnimatedSprite[2][sexCount];
			intelligenceSprites[2] = new AnimatedSprite[1][sexCount];
			mannersSprites = new AnimatedSprite[3][][];
			mannersSprites[0] = new AnimatedSprite[3][sexCount];
			mannersSprites[1] = new AnimatedSprite[2][sexCount];
			mannersSprites[2] = new AnimatedSprite[1][sexCount];

			strengthImages = new Image[3];
			intelligenceImages = new Image[3];
			mannersImages = new Image[3];
			dailyItemSprites = new AnimatedSprite[levelCount][sexCount];
			dailyItemImages = new Image[MAX_DAILY_ITEMS];

			// skillOverlayImage and the three image arrays must be loaded before the sprite loops below,
			// which pass them to AnimatedSprite. For i = 0 to 2 the names are si01.png, si11.png
			// and si21.png, and likewise for ii and mi.
			skillOverlayImage = Image.createImage("/res/ai00.png");
			for (int i = 0; i < strengthImages.length; ++i) {
				strengthImages[i] = Image.createImage("/res/si" + i + "1.png");
				intelligenceImages[i] = Image.createImage("/res/ii" + i + "1.png");
				mannersImages[i] = Image.createImage("/res/mi" + i + "1.png");
			}

			for (int i = 0; i < petSprites.length; ++i) {
				for (int j = 0; j < petSprites[i].length; ++j) {
					petSprites[i][j] = new AnimatedSprite(
							"/res/pet" + i + j + ".dat",
							"/res/pet" + i + j + ".png");
				}
			}

			for (int i = 0; i < backgroundSprites.length; ++i) {
				backgroundSprites[i] = new AnimatedSprite(
						"/res/bg" + i + ".dat", "/res/bg" + i + ".png");

			}

			// Skill data files are named by skill prefix, level row, a fixed 1, stage column and
			// variant. Row 0, column 1, variant 1 loads si0101.dat; row 1, column 0, variant 0
			// loads si1100.dat; row 2 always loads si2110 or si2111.
			for (int i = 0; i < strengthSprites.length; ++i) {
				for (int j = 0; j < strengthSprites[i].length; ++j) {
					switch (i) {
						case 0:
							switch (j) {
								case 0:
									// Cell [0][0] gets only sprite 0, built on skillOverlayImage; its
									// sprite 1 stays null.
									strengthSprites[i][j][0] = new AnimatedSprite(
											"/res/si00.dat", skillOverlayImage);
									intelligenceSprites[i][j][0] = new AnimatedSprite(
											"/res/ii00.dat", skillOverlayImage);
									mannersSprites[i][j][0] = new AnimatedSprite(
											"/res/mi00.dat", skillOverlayImage);
									break;
								case 1:
									strengthSprites[i][j][0] = new AnimatedSprite(
											"/res/si" + i + "1" + (j - 1) + "0.dat",
											strengthImages[i]);
									strengthSprites[i][j][1] = new AnimatedSprite(
											"/res/si" + i + "1" + (j - 1) + "1.dat",
											strengthImages[i]);
									intelligenceSprites[i][j][0] = new AnimatedSprite(
											"/res/ii" + i + "1" + (j - 1) + "0.dat",
											intelligenceImages[i]);
									intelligenceSprites[i][j][1] = new AnimatedSprite(
											"/res/ii" + i + "1" + (j - 1) + "1.dat",
											intelligenceImages[i]);
									mannersSprites[i][j][0] = new AnimatedSprite(
											"/res/mi" + i + "1" + (j - 1) + "0.dat",
											mannersImages[i]);
									mannersSprites[i][j][1] = new AnimatedSprite(
											"/res/mi" + i + "1" + (j - 1) + "1.dat",
											mannersImages[i]);
									break;
								case 2:
									strengthSprites[i][j][0] = new AnimatedSprite(
											"/res/si" + i + "110.dat",
											strengthImages[i]);
									strengthSprites[i][j][1] = new AnimatedSprite(
											"/res/si" + i + "111.dat",
											strengthImages[i]);
									intelligenceSprites[i][j][0] = new AnimatedSprite(
											"/res/ii" + i + "110.dat", intelligenceImages[i]);
									intelligenceSprites[i][j][1] = new AnimatedSprite(
											"/res/ii" + i + "111.dat", intelligenceImages[i]);
									mannersSprites[i][j][0] = new AnimatedSprite(
											"/res/mi" + i + "110.dat", mannersImages[i]);
									mannersSprites[i][j][1] = new AnimatedSprite(
											"/res/mi" + i + "111.dat", mannersImages[i]);
									break;
								default:
									break;
							}

							break;
						case 1:
							strengthSprites[i][j][0] = new AnimatedSprite(
									"/res/si" + i + "1" + j + "0.dat",
									strengthImages[i]);
							strengthSprites[i][j][1] = new AnimatedSprite(
									"/res/si" + i + "1" + j + "1.dat",
									strengthImages[i]);
							intelligenceSprites[i][j][0] = new AnimatedSprite(
									"/res/ii" + i + "1" + j + "0.dat",
									intelligenceImages[i]);
							intelligenceSprites[i][j][1] = new AnimatedSprite(
									"/res/ii" + i + "1" + j + "1.dat",
									intelligenceImages[i]);
							mannersSprites[i][j][0] = new AnimatedSprite(
									"/res/mi" + i + "1" + j + "0.dat",
									mannersImages[i]);
							mannersSprites[i][j][1] = new AnimatedSprite(
									"/res/mi" + i + "1" + j + "1.dat",
									mannersImages[i]);
							break;
						case 2:
							strengthSprites[i][j][0] = new AnimatedSprite("/res/si" + i
									+ "110.dat", strengthImages[i]);
							strengthSprites[i][j][1] = new AnimatedSprite("/res/si" + i
									+ "111.dat", strengthImages[i]);
							intelligenceSprites[i][j][0] = new AnimatedSprite("/res/ii" + i
									+ "110.dat", intelligenceImages[i]);
							intelligenceSprites[i][j][1] = new AnimatedSprite("/res/ii" + i
									+ "111.dat", intelligenceImages[i]);
							mannersSprites[i][j][0] = new AnimatedSprite("/res/mi" + i
									+ "110.dat", mannersImages[i]);
							mannersSprites[i][j][1] = new AnimatedSprite("/res/mi" + i
									+ "111.dat", mannersImages[i]);
							break;
						default:
							break;
					}
				}
			}

			for (int i = 0; i < dailyItemImages.length; ++i) {
				dailyItemImages[i] = Image.createImage("/res/dailyItem" + i
						+ ".png");
			}
			// Levels 0 and 1 share the first daily item image and levels 2 and 3 the second; level
			// 1, sex 0 loads dailyItem010.dat.
			for (int i = 0; i < dailyItemSprites.length; ++i) {
				for (int j = 0; j < dailyItemSprites[i].length; ++j) {
					if (i < 2) {
						dailyItemSprites[i][j] = new AnimatedSprite(
								"/res/dailyItem0" + i + j + ".dat", dailyItemImages[0]);
					} else {
						dailyItemSprites[i][j] = new AnimatedSprite(
								"/res/dailyItem1" + i + j + ".dat", dailyItemImages[1]);
					}
				}
			}

			largeCornerImage = Image.createImage("/res/pictureCorner.png");
		} catch (Exception e) {
			// A failure skips every later resource in this method, but garbage collection still
			// runs.
			e.printStackTrace();
		}

		collectGarbage();
	}

	// Drops the loaded pictures, sprites and images
	private void releaseAlbumAssets() {
		// The sprite and picture arrays are dropped only when leavingAlbum is set, while largeCornerImage
		// and skillOverlayImage below are always cleared. Only these seven picture arrays are released;
		// the other per-slot arrays stay allocated.
		if (leavingAlbum) {
			pictureScene = null;
			picturePetFrame = null;
			pictureX = null;
			pictureY = null;
			picturePetWidth = null;
			picturePetHeight = null;
			pictureLevel = null;

			if (petSprites != null) {
				for (int i = 0; i < petSprites.length; ++i) {
					for (int j = 0; j < petSprites[i].length; ++j) {
						if (petSprites[i][j] != null) {
							// Each sprite's image reference is cleared before the sprite itself.
							petSprites[i][j].data.image = null;

							petSprites[i][j] = null;
						}
					}
					petSprites[i] = null;
				}
			}
			petSprites = null;

			if (backgroundSprites != null) {
				for (int i = 0; i < backgroundSprites.length; ++i) {
					backgroundSprites[i] = null;
				}
			}
			backgroundSprites = null;

			if (strengthSprites != null) {
				for (int i = 0; i < strengthSprites.length; ++i) {
					if (strengthSprites[i] != null) {
						for (int j = 0; j < strengthSprites[i].length; ++j) {
							if (strengthSprites[i][j] != null) {
								for (int k = 0; k < strengthSprites[i][j].length; ++k) {
									if (strengthSprites[i][j][k] != null) {
										strengthSprites[i][j][k].data.image = null;

										strengthSprites[i][j][k] = null;
									}
								}
								strengthSprites[i][j] = null;
							}
						}
						strengthSprites[i] = null;
					}
				}
				strengthSprites = null;
			}

			if (intelligenceSprites != null) {
				for (int i = 0; i < intelligenceSprites.length; ++i) {
					if (intelligenceSprites[i] != null) {
						for (int j = 0; j < intelligenceSprites[i].length; ++j) {
							if (intelligenceSprites[i][j] != null) {
								for (int k = 0; k < intelligenceSprites[i][j].length; ++k) {
									if (intelligenceSprites[i][j][k] != null) {
										intelligenceSprites[i][j][k].data.image = null;

										intelligenceSprites[i][j][k] = null;
									}
								}
								intelligenceSprites[i][j] = null;
							}
						}
						intelligenceSprites[i] = null;
					}
				}
				intelligenceSprites = null;
			}

			if (mannersSprites != null) {
				for (int i = 0; i < mannersSprites.length; ++i) {
					if (mannersSprites[i] != null) {
						for (int j = 0; j < mannersSprites[i].length; ++j) {
							if (mannersSprites[i][j] != null) {
								for (int k = 0; k < mannersSprites[i][j].length; ++k) {
									if (mannersSprites[i][j][k] != null) {
										mannersSprites[i][j][k].data.image = null;

										mannersSprites[i][j][k] = null;
									}
								}
								mannersSprites[i][j] = null;
							}
						}
						mannersSprites[i] = null;
					}
				}
				mannersSprites = null;
			}

			if (dailyItemSprites != null) {
				for (int i = 0; i < dailyItemSprites.length; ++i) {
					if (dailyItemSprites[i] != null) {
						for (int j = 0; j < dailyItemSprites[i].length; ++j) {
							if (dailyItemSprites[i][j] != null) {
								dailyItemSprites[i][j].data.image = null;

								dailyItemSprites[i][j] = null;
							}
						}
						dailyItemSprites[i] = null;
					}
				}
				dailyItemSprites = null;
			}

			if (dailyItemImages != null) {
				for (int i = 0; i < dailyItemImages.length; ++i) {
					dailyItemImages[i] = null;
				}
				dailyItemImages = null;
			}

			if (strengthImages != null) {
				for (int i = 0; i < strengthImages.length; ++i) {
					strengthImages[i] = null;
				}
				strengthImages = null;
			}

			if (intelligenceImages != null) {
				for (int i = 0; i < intelligenceImages.length; ++i) {
					intelligenceImages[i] = null;
				}
				intelligenceImages = null;
			}

			if (mannersImages != null) {
				for (int i = 0; i < mannersImages.length; ++i) {
					mannersImages[i] = null;
				}
				mannersImages = null;
			}
		}

		largeCornerImage = null;

		skillOverlayImage = null;

		collectGarbage();
	}

	// Draws the corner image mirrored into all four corners and the centre image in the middle
	private void drawCorners(Graphics g, int offsetX,
							 int offsetY, int areaWidth, int areaHeight) {
		// Draws the camera viewfinder: corner image 0 goes into all four corners of the area and
		// image 1 is centred in it.
		if (cornerImages != null) {
			resetClip(g);
			int imageWidth = 0;
			int imageHeight = 0;
			imageWidth = cornerImages[0].getWidth();
			imageHeight = cornerImages[0].getHeight();

			g.drawImage(cornerImages[0], offsetX, offsetY, 0);
			directGraphics.drawImage(cornerImages[0], offsetX + (areaWidth - imageWidth),
									 offsetY, 0,
									 DirectGraphics.FLIP_HORIZONTAL);
			directGraphics.drawImage(cornerImages[0], offsetX, offsetY + (areaHeight -
									 imageHeight), 0, DirectGraphics.FLIP_VERTICAL);
			directGraphics.drawImage(cornerImages[0], offsetX + (areaWidth - imageWidth),
									 offsetY + (areaHeight - imageHeight),
									 0, DirectGraphics.
									 ROTATE_180);

			imageWidth = cornerImages[1].getWidth();
			imageHeight = cornerImages[1].getHeight();
			g.drawImage(cornerImages[1], (offsetX + (areaWidth - imageWidth) / 2),
						offsetY + (areaHeight - imageHeight) / 2, 0);
		}
	}

  /**
   * Shows the picture just taken in a 120-pixel window at (116, 148). It is redrawn from the
   * stored geometry with the room's live scene and pet sprites, so it needs loadGameImages and the
   * pet's loaded sprites.
   */
  private void drawPicturePreview(Graphics graphics) {
    paintBorder(graphics, directGraphics, menuCornerImage);
    int index;
    // The picture slots form a ring of 30 entries (0..29), so the entry before nextPictureSlot 0 is entry 29.
    if ((index = nextPictureSlot - 1) < 0) {
      index = PICTURE_SLOTS - 1;
    }

    // Uses the same window logic as the album: the backdrop offset keeps the pet centred unless
    // the window would cross the scene's left or right edge.
    int px = pictureX[index];
    int py = pictureY[index];
    int petW = picturePetWidth[index];
    int petH = picturePetHeight[index];
    int petFrame = picturePetFrame[index];
    int strengthLevel = pictureStrength[index];
    int intelligenceLevel = pictureIntelligence[index];
    int mannersLevel = pictureManners[index];
    int strengthFrame = pictureStrengthFrame[index];
    int intelligenceFrame = pictureIntelligenceFrame[index];
    int mannersFrame = pictureMannersFrame[index];
    int sceneFrame = pictureSceneFrame[index];
    int sceneType = pictureScene[index];
    AnimatedSprite sprite = null;
    // drawPanel draws the frame 9 pixels around the window.
    drawPanel(graphics, 116, 148);
    graphics.setClip(116, 148, 120, 120);
    // Case 0 uses the same fill as a daytime picture in drawAlbum, and case 1 the night-time
    // fill. Case 2 paints no fill and relies on its sprite.
    switch (sceneType) {
      case 0: {
        sprite = dayScene;
        graphics.setColor(13824611);
        graphics.fillRect(116, 148, 120, 120);
        break;
      }

      case 1: {
        sprite = nightScene;
        graphics.setColor(1784654);
        graphics.fillRect(116, 148, 120, 120);
        break;
      }

      case 2: {
        sprite = indoorScene;
        break;
      }

      default: {
        break;
      }
    }

    // The daily item is clipped to the window while it is drawn, and the clip is restored further
    // down.
    if (pet.dailyItemSprite != null) {
      pet.dailyItemSprite.data.setClipRect(116, 148, 120, 120);
    }

    // The pet is centred in the 120-pixel window with a margin of (120 - petW) / 2 on each side.
    // This branch covers the case where the whole margin fits inside the 352-wide backdrop, so the
    // backdrop scrolls and the pet stays centred. For example, petW 40 gives a margin of 40, and
    // px 100 draws the backdrop at 116 - 60 = 56.
    if (px - (120 - petW) / 2 >= 0
            && px + petW + (120 - petW) / 2 <= 352) {
      sprite.data.setClipRect(116, 148, 120, 120);
      sprite.data.drawFrame(
              graphics, 116 - (px - (120 - petW) / 2), 148 - (py - petH - (120 - petH) / 2) - 0, false, false, sceneFrame);
      sprite.data.setClipRect(0, 0, 352, 416);
      // The pet sprite is anchored at its bottom edge, so y is the window top plus the vertical
      // margin plus petH; petH 60 gives 148 + 30 + 60 = 238.
      pet.petSprite.data.drawFrame(
              graphics,
              116 + (120 - petW) / 2,
              148 + (120 - petH) / 2 + petH,
              false,
              false,
              petFrame
      );
      if (pet.intelligenceSprite != null && intelligenceLevel > 0) {
        pet.intelligenceSprite.data.drawFrame(
                graphics, 116 + (120 - petW) / 2, 148 + (120 - petH) / 2 + petH, false, false, intelligenceFrame
        );
      }

      if (pet.strengthSprite != null && strengthLevel > 0) {
        pet.strengthSprite.data.drawFrame(
                graphics, 116 + (120 - petW) / 2, 148 + (120 - petH) / 2 + petH, false, false, strengthFrame
        );
      }

      if (pet.mannersSprite != null && mannersLevel > 0) {
        pet.mannersSprite.data.drawFrame(
                graphics, 116 + (120 - petW) / 2, 148 + (120 - petH) / 2 + petH, false, false, mannersFrame
        );
      }

      if (pet.dailyItemSprite != null) {
        pet.dailyItemSprite.data.drawFrame(
                graphics, 116 + (120 - petW) / 2, 148 + (120 - petH) / 2 + petH, false, false, petFrame
        );
      }
    } else if (px - (120 - petW) / 2 < 0) {
      // At the left edge the backdrop stays at its left end and the pet moves left by the margin's
      // overhang. px 10 with petW 40 overhangs by -30, so the pet is drawn at 156 - 30 = 126.
      sprite.data.setClipRect(116, 148, 120, 120);
      sprite.data.drawFrame(graphics, 116, 148 - (py - petH - (120 - petH) / 2) - 0, false, false, sceneFrame);
      sprite.data.setClipRect(0, 0, 352, 416);
      pet.petSprite.data.drawFrame(
              graphics,
              116 + (120 - petW) / 2 + (px - (120 - petW) / 2),
              148 + (120 - petH) / 2 + petH,
              false,
              false,
              petFrame
      );
      if (pet.intelligenceSprite != null && intelligenceLevel > 0) {
        pet.intelligenceSprite.data.drawFrame(
                graphics,
                116 + (120 - petW) / 2 + (px - (120 - petW) / 2),
                148 + (120 - petH) / 2 + petH,
                false,
                false,
                intelligenceFrame
        );
      }

      if (pet.strengthSprite != null && strengthLevel > 0) {
        pet.strengthSprite.data.drawFrame(
                graphics,
                116 + (120 - petW) / 2 + (px - (120 - petW) / 2),
                148 + (120 - petH) / 2 + petH,
                false,
                false,
                strengthFrame
        );
      }

      if (pet.mannersSprite != null && mannersLevel > 0) {
        pet.mannersSprite.data.drawFrame(
                graphics,
                116 + (120 - petW) / 2 + (px - (120 - petW) / 2),
                148 + (120 - petH) / 2 + petH,
                false,
                false,
                mannersFrame
        );
      }

      if (pet.dailyItemSprite != null) {
        pet.dailyItemSprite.data.drawFrame(
                graphics,
                116 + (120 - petW) / 2 + (px - (120 - petW) / 2),
                148 + (120 - petH) / 2 + petH,
                false,
                false,
                petFrame
        );
      }
    } else if (px + petW + (120 - petW) / 2 > 352) {
      // At the right edge the backdrop is shown from scene x 232 (352 - 120), and the pet shifts
      // right by its overhang past 352.
      sprite.data.setClipRect(116, 148, 120, 120);
      sprite.data.drawFrame(
              graphics, 116 - (352 - 120), 148 - (py - petH - (120 - petH) / 2) - 0, false, false, sceneFrame
      );
      sprite.data.setClipRect(0, 0, 352, 416);
      pet.petSprite.data.drawFrame(
              graphics,
              116 + (120 - petW) / 2 + (px + petW + (120 - petW) / 2 - 352),
              148 + (120 - petH) / 2 + petH,
              false,
              false,
              petFrame
      );
      if (pet.intelligenceSprite != null && intelligenceLevel > 0) {
        pet.intelligenceSprite.data.drawFrame(
                graphics,
                116 + (120 - petW) / 2 + (px + petW + (120 - petW) / 2 - 352),
                148 + (120 - petH) / 2 + petH,
                false,
                false,
                intelligenceFrame
        );
      }

      if (pet.strengthSprite != null && strengthLevel > 0) {
        pet.strengthSprite.data.drawFrame(
                graphics,
                116 + (120 - petW) / 2 + (px + petW + (120 - petW) / 2 - 352),
                148 + (120 - petH) / 2 + petH,
                false,
                false,
                strengthFrame
        );
      }

      if (pet.mannersSprite != null && mannersLevel > 0) {
        pet.mannersSprite.data.drawFrame(
                graphics,
                116 + (120 - petW) / 2 + (px + petW + (120 - petW) / 2 - 352),
                148 + (120 - petH) / 2 + petH,
                false,
                false,
                mannersFrame
        );
      }

      if (pet.dailyItemSprite != null) {
        pet.dailyItemSprite.data.drawFrame(
                graphics,
                116 + (120 - petW) / 2 + (px + petW + (120 - petW) / 2 - 352),
                148 + (120 - petH) / 2 + petH,
                false,
                false,
                petFrame
        );
      }
    }

    if (pet.dailyItemSprite != null) {
      pet.dailyItemSprite.data.setClipRect(0, 0, 352, 416);
    }

    resetClip(graphics);
    graphics.setClip(116, 148, 120, 120);
    // The footer shows only its right half.
    drawEdgeImages(graphics, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
  }

  /**
   * Page 0 chooses between own and received pictures. Page 1 shows one picture at a time in the
   * 120-pixel window, with side arrows, its number and the pet's name.
   */
  private void drawAlbum(Graphics graphics) {
    paintBorder(graphics, directGraphics, menuCornerImage);
    switch (albumPage) {
      case 0: {
        // Two entries three body lines apart; the four-line block they span is centred vertically.
        int y = (416 - UiConstants.bodyLineHeight * 4) / 2;
        String[] texts = new String[] { strings[88], strings[89] };

        for (int i = 0; i < texts.length; ++i) {
          WrappedText txt = new WrappedText(texts[i], 352, UiConstants.bodyLineHeight, 1, UiConstants.font, true, Display.bodyFont);
          txt.setStyle((byte) 3, 0, 16777215, 0);
          if (i == albumChoice) {
            resetClip(graphics);
            int w = measureText(texts[i], Display.bodyFont, UiConstants.font);
            // The highlight frame is 6/5 of the text width, so 100-pixel text gets a 120-pixel
            // frame, and it is twice the highlight height.
            int padWidth = w * 6 / 5;
            drawFrame(graphics, (352 - padWidth) / 2, y - UiConstants.highlightHeight / 2, padWidth, UiConstants.highlightHeight * 2);
          }

          txt.draw(graphics, 0, y);
          y += UiConstants.bodyLineHeight * 3;
        }

        drawEdgeImages(graphics, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
        break;
      }
      case 1: {
        int sliceWidth = getSliceWidth(arrowImage);
        int sliceHeight = getImageHeight(arrowImage);
        drawPanel(graphics, 116, 148);
        // Arrow slice 0 sits left of the window and slice 3 right of it, each pushed outward by
        // bobOffset.
        drawImageSlice(graphics, arrowImage, 0, 116 - sliceWidth * 3 - this.bobOffset, 148 + (120 - sliceHeight) / 2);
        drawImageSlice(graphics, arrowImage, 3, 236 + sliceWidth * 2 + this.bobOffset, 148 + (120 - sliceHeight) / 2);
        // the arrows bob back and forth between offsets 0 and 5
        if (this.arrowsOutward) {
          if (bobOffset < 5) {
            ++this.bobOffset;
          } else {
            this.arrowsOutward = false;
          }
        } else if (bobOffset > 0) {
          --this.bobOffset;
        } else {
          this.arrowsOutward = true;
        }

        graphics.setClip(116, 148, 120, 120);
        int px = -1;
        int py = -1;
        int petW = -1;
        int petH = -1;
        int petFrame = -1;
        int bgIndex = -1;
        int age = -1;
        String name = "";
        int strengthLevel = -1;
        int intelligenceLevel = -1;
        int mannersLevel = -1;
        int strengthFrame = -1;
        int intelligenceFrame = -1;
        int mannersFrame = -1;
        int sceneFrame = -1;
        boolean daytime = true;
        int petSex = -1;
        // Copies the selected slot's values. Every value starts at -1, so an unknown activeSet
        // shows the empty-slot text.
        if (activeSet == 0) {
          int index = this.pictureIndex;
          px = pictureX[index];
          py = pictureY[index];
          petW = picturePetWidth[index];
          petH = picturePetHeight[index];
          petFrame = picturePetFrame[index];
          bgIndex = pictureScene[index];
          age = pictureLevel[index];
          name = pictureNames[index];
          strengthLevel = pictureStrength[index];
          intelligenceLevel = pictureIntelligence[index];
          mannersLevel = pictureManners[index];
          strengthFrame = pictureStrengthFrame[index];
          intelligenceFrame = pictureIntelligenceFrame[index];
          mannersFrame = pictureMannersFrame[index];
          sceneFrame = pictureSceneFrame[index];
          daytime = pictureDaytime[index];
          petSex = pictureSex[index];
        } else if (activeSet == 1) {
          int index = this.receivedIndex;
          px = receivedX[index];
          py = receivedY[index];
          petW = receivedPetWidth[index];
          petH = receivedPetHeight[index];
          petFrame = receivedPetFrame[index];
          bgIndex = receivedScene[index];
          age = receivedLevel[index];
          name = receivedNames[index];
          strengthLevel = receivedStrength[index];
          intelligenceLevel = receivedIntelligence[index];
          mannersLevel = receivedManners[index];
          strengthFrame = receivedStrengthFrame[index];
          intelligenceFrame = receivedIntelligenceFrame[index];
          mannersFrame = receivedMannersFrame[index];
          sceneFrame = receivedSceneFrame[index];
          daytime = receivedDaytime[index];
          petSex = receivedSex[index];
        }

        // An empty slot has scene -1, so no backdrop is looked up.
        AnimatedSprite background = null;
        if (bgIndex != -1) {
          background = backgroundSprites[bgIndex];
        }

        // With a backdrop, the scene width is 352, the same value the preview uses; without one,
        // it is 0.
        int backgroundWidth = 0;
        if (background != null) {
          backgroundWidth = 352;
        }

        // px -1 marks an empty slot, which shows strings[101] instead of a picture.
        if (px != -1) {
          if (daytime) {
            graphics.setColor(13824611);
            graphics.fillRect(116, 148, 120, 120);
          } else {
            graphics.setColor(1784654);
            graphics.fillRect(116, 148, 120, 120);
          }

          // The picture is drawn only when all three album sprite tables are loaded.
          if (petSprites != null && backgroundSprites != null && dailyItemSprites != null) {
            if (px - (120 - petW) / 2 >= 0 && px + petW + (120 - petW) / 2 <= backgroundWidth) {
              background.data.setClipRect(116, 148, 120, 120);
              background.data.drawFrame(graphics, 116 - (px - (120 - petW) / 2), 148 - (py - petH - (120 - petH) / 2) - 0, false, false, sceneFrame);
              background.data.setClipRect(0, 0, 352, 416);
              // The draw order is backdrop, pet sprite, skill overlays, then the daily item on
              // top. Only the daily item is clipped to the window.
              petSprites[age][petSex].data.drawFrame(graphics, 116 + (120 - petW) / 2, 148 + (120 - petH) / 2 + petH, false, false, petFrame);
              drawSkillOverlays(graphics, 116 + (120 - petW) / 2, 148 + (120 - petH) / 2 + petH, strengthLevel, intelligenceLevel, mannersLevel, strengthFrame, intelligenceFrame, mannersFrame, age, petSex);
              dailyItemSprites[age][petSex].data.setClipRect(116, 148, 120, 120);
              dailyItemSprites[age][petSex].data.drawFrame(graphics, 116 + (120 - petW) / 2, 148 + (120 - petH) / 2 + petH, false, false, petFrame);
            } else if (px - (120 - petW) / 2 < 0) {
              background.data.setClipRect(116, 148, 120, 120);
              background.data.drawFrame(graphics, 116, 148 - (py - petH - (120 - petH) / 2) - 0, false, false, sceneFrame);
              background.data.setClipRect(0, 0, 352, 416);
              petSprites[age][petSex].data.drawFrame(graphics, 116 + (120 - petW) / 2 + (px - (120 - petW) / 2), 148 + (120 - petH) / 2 + petH, false, false, petFrame);
              drawSkillOverlays(graphics, 116 + (120 - petW) / 2 + (px - (120 - petW) / 2), 148 + (120 - petH) / 2 + petH, strengthLevel, intelligenceLevel, mannersLevel, strengthFrame, intelligenceFrame, mannersFrame, age, petSex);
              dailyItemSprites[age][petSex].data.setClipRect(116, 148, 120, 120);
              dailyItemSprites[age][petSex].data.drawFrame(graphics, 116 + (120 - petW) / 2 + (px - (120 - petW) / 2), 148 + (120 - petH) / 2 + petH, false, false, petFrame);
            } else if (px + petW + (120 - petW) / 2 > backgroundWidth) {
              background.data.setClipRect(116, 148, 120, 120);
              background.data.drawFrame(graphics, 116 - (backgroundWidth - 120), 148 - (py - petH - (120 - petH) / 2) - 0, false, false, sceneFrame);
              background.data.setClipRect(0, 0, 352, 416);
              petSprites[age][petSex].data.drawFrame(graphics, 116 + (120 - petW) / 2 + (px + petW + (120 - petW) / 2 - backgroundWidth), 148 + (120 - petH) / 2 + petH, false, false, petFrame);
              drawSkillOverlays(graphics, 116 + (120 - petW) / 2 + (px + petW + (120 - petW) / 2 - backgroundWidth), 148 + (120 - petH) / 2 + petH, strengthLevel, intelligenceLevel, mannersLevel, strengthFrame, intelligenceFrame, mannersFrame, age, petSex);
              dailyItemSprites[age][petSex].data.setClipRect(116, 148, 120, 120);
              dailyItemSprites[age][petSex].data.drawFrame(graphics, 116 + (120 - petW) / 2 + (px + petW + (120 - petW) / 2 - backgroundWidth), 148 + (120 - petH) / 2 + petH, false, false, petFrame);
            }
          }
        } else {
          WrappedText txt = new WrappedText(strings[101], 120, UiConstants.smallLineHeight, 10, UiConstants.font, true, Display.fontSmall);
          txt.setStyle((byte) 3, 0, 16777215, 0);
          txt.draw(graphics, 116, 148 + (120 - UiConstants.smallLineHeight) / 2);
        }

        resetClip(graphics);
        graphics.setClip(116, 148, 120, 120);
        int shownIndex = 0;
        if (activeSet == 1) {
          shownIndex = this.receivedIndex;
        } else if (activeSet == 0) {
          shownIndex = this.pictureIndex;
        }

        // The slot number is shown 1-based near the bottom, so slot 0 shows "1".
        WrappedText indexText = new WrappedText("" + (shownIndex + 1), 352, UiConstants.smallLineHeight, 10, UiConstants.font, true, Display.fontSmall);
        indexText.setStyle((byte) 3, 0, 16777215, 0);
        indexText.draw(graphics, 0, 416 - UiConstants.smallLineHeight * 3 / 2);
        if (name != null) {
          WrappedText nm = new WrappedText(name, 352, UiConstants.smallLineHeight, 10, UiConstants.font, true, Display.fontSmall);
          nm.setStyle((byte) 3, 0, 16777215, 0);
          // The name goes two small lines below 268, the window's bottom edge (148 + 120).
          nm.draw(graphics, 0, 268 + UiConstants.smallLineHeight * 2);
        }

        drawEdgeImages(graphics, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
        break;
      }
      default: {
        break;
      }
    }

  }

  /**
   * This draws up to three stacked overlays at the pet anchor. They are drawn in the order intelligence,
   * then strength, then manners, so later ones cover earlier ones. A level or stage of 0 or less draws
   * nothing for that overlay.
   */
  private void drawSkillOverlays(Graphics graphics, int x, int y, int strengthLevel, int intelligenceLevel, int mannersLevel, int strengthFrame, int intelligenceFrame, int mannersFrame, int stage, int variant) {
    // Each overlay needs its table loaded, a positive skill level and a positive stage.
    if (intelligenceSprites != null && intelligenceLevel > 0 && stage > 0) {
      // For level 1, stage 1 always uses variant 0. Higher stages use row stage - 1 with the given
      // variant.
      if (intelligenceLevel == 1) {
        if (stage == 1) {
          intelligenceSprites[0][stage - 1][0].data.drawFrame(graphics, x, y, false, false, intelligenceFrame);
        } else {
          intelligenceSprites[0][stage - 1][variant].data.drawFrame(graphics, x, y, false, false, intelligenceFrame);
        }
      } else if (intelligenceLevel == 2) {
        // Level 2 uses row 1 with column stage - 2, so stage 2 uses column 0 and stage 3 column 1.
        // strengthLevel 2, stage 3, variant 1 draws strengthSprites[1][1][1].
        intelligenceSprites[intelligenceLevel - 1][stage - 2][variant].data.drawFrame(graphics, x, y, false, false, intelligenceFrame);
      } else {
        // Level 3 and above use row level - 1 and its only column, 0.
        intelligenceSprites[intelligenceLevel - 1][0][variant].data.drawFrame(graphics, x, y, false, false, intelligenceFrame);
      }
    }

    if (strengthSprites != null && strengthLevel > 0 && stage > 0) {
      if (strengthLevel == 1) {
        if (stage == 1) {
          strengthSprites[0][stage - 1][0].data.drawFrame(graphics, x, y, false, false, strengthFrame);
        } else {
          strengthSprites[0][stage - 1][variant].data.drawFrame(graphics, x, y, false, false, strengthFrame);
        }
      } else if (strengthLevel == 2) {
        strengthSprites[strengthLevel - 1][stage - 2][variant].data.drawFrame(graphics, x, y, false, false, strengthFrame);
      } else {
        strengthSprites[strengthLevel - 1][0][variant].data.drawFrame(graphics, x, y, false, false, strengthFrame);
      }
    }

    if (mannersSprites != null && mannersLevel > 0 && stage > 0) {
      if (mannersLevel == 1) {
        if (stage == 1) {
          mannersSprites[0][stage - 1][0].data.drawFrame(graphics, x, y, false, false, mannersFrame);
        } else {
          mannersSprites[0][stage - 1][variant].data.drawFrame(graphics, x, y, false, false, mannersFrame);
        }
      } else if (mannersLevel == 2) {
        mannersSprites[mannersLevel - 1][stage - 2][variant].data.drawFrame(graphics, x, y, false, false, mannersFrame);
      } else {
        mannersSprites[mannersLevel - 1][0][variant].data.drawFrame(graphics, x, y, false, false, mannersFrame);
      }
    }

  }

  /**
   * Page 0 toggles the choice with up or down and opens it on confirm. Page 1 steps through all 30
   * slots with left and right, wrapping at both ends. Back on either page starts load task 8.
   */
  private void handleAlbumInput() {
    switch (albumPage) {
      case 0:
        if (KeyInput.isPressed(1) || KeyInput.isPressed(2)) {
          this.albumChoice = this.albumChoice == 0 ? 1 : 0;
        } else if (KeyInput.isPressed(1048576) || KeyInput.isPressed(65536)) {
          albumPage = 1;
          if (albumChoice == 0) {
            this.activeSet = 0;
          } else if (albumChoice == 1) {
            this.activeSet = 1;
          }
        } else if (KeyInput.isPressed(131072)) {
          // leavingAlbum is set after startLoading, but the worker starts only on a later frame,
          // so releaseAlbumAssets sees it set.
          startLoading((byte) 8);
          this.leavingAlbum = true;
        }
        break;
      case 1:
        if (KeyInput.isPressed(131072)) {
          startLoading((byte) 8);
          this.leavingAlbum = true;
        } else if (activeSet == 0) {
          if (KeyInput.isPressed(8)) {
            if (pictureIndex < PICTURE_SLOTS - 1) {
              ++this.pictureIndex;
            } else {
              this.pictureIndex = 0;
            }
          } else if (KeyInput.isPressed(4)) {
            if (pictureIndex > 0) {
              --this.pictureIndex;
            } else {
              this.pictureIndex = PICTURE_SLOTS - 1;
            }
          } else if (!KeyInput.isPressed(1048576)) {
            KeyInput.isPressed(65536);
          }
        } else if (activeSet == 1) {
          if (KeyInput.isPressed(8)) {
            if (receivedIndex < PICTURE_SLOTS - 1) {
              ++this.receivedIndex;
            } else {
              this.receivedIndex = 0;
            }
          } else if (KeyInput.isPressed(4)) {
            if (receivedIndex > 0) {
              --this.receivedIndex;
            } else {
              this.receivedIndex = PICTURE_SLOTS - 1;
            }
          }
        }
        break;
      default:
        break;
    }

  }

  /**
   * The image holds four equal slices side by side, and index picks one, drawn at (x, y) through a
   * clip that stays set afterwards. Slices 2 and 1 are drawn above and below lists, and 0 and 3
   * left and right of the album window.
   */
  public static void drawImageSlice(Graphics g, Image img, int index, int x, int y) {
    if (img != null) {
      int sliceWidth = img.getWidth() / 4;
      g.setClip(x, y, sliceWidth, img.getHeight());
      g.drawImage(img, x - index * sliceWidth, y, 0);
    }

  }

  /**
   * Width of one of the four slices, 0 for a null image.
   */
  public static int getSliceWidth(Image img) {
    return img != null ? img.getWidth() / 4 : 0;
  }

  public static int getImageHeight(Image img) {
    return img != null ? img.getHeight() : 0;
  }

  // Returns a bubble-sorted copy of src, ascending or descending.
  public static int[] sortedCopy(int[] src, boolean ascending) {
    // src is copied first, so the caller's array keeps its order.
    int[] copy = new int[src.length];

    for (int i = 0; i < copy.length; ++i) {
      copy[i] = src[i];
    }

    int tmp;
    if (ascending) {
      for (int i = 0; i < copy.length; ++i) {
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

    /**
     * The same bubble sort for longs, used to find the oldest picture time. Both callers use it
     * only after allSlotsFilled reports a full album.
     */
    private static long[] sortLongs(long[] source, boolean ascending) {
        long swap = 0L;
        long[] result = new long[source.length];

        int pass;
        for(pass = 0; pass < result.length; ++pass) {
            result[pass] = source[pass];
        }

        int index;
        if(ascending) {
            for(pass = 0; pass < result.length; ++pass) {
                for(index = 0; index < result.length - pass - 1; ++index) {
                    if(result[index] > result[index + 1]) {
                        swap = result[index + 1];
                        result[index + 1] = result[index];
                        result[index] = swap;
                    }
                }
            }
        } else {
            for(pass = 0; pass < result.length; ++pass) {
                for(index = 0; index < result.length - pass - 1; ++index) {
                    if(result[index] < result[index + 1]) {
                        swap = result[index + 1];
                        result[index + 1] = result[index];
                        result[index] = swap;
                    }
                }
            }
        }

        return result;
    }



    /**
     * Advances the in-game day, but only once tutorialStep exceeds 8 and only while screenState is
     * 0, roomPhase is 1 and roomView is 0. It is driven one tick per call.
     */
    private void advanceClock() {
        if(gameClock.tutorialStep <= 8) {
            return;
        }

        if(screenState == 0 && roomPhase == 1 && roomView == 0) {
            // A day lasts 8001 ticks, 0 through 8000. After tick 8000 the day count rises, and a
            // happy pet also gains a happy day.
            if(gameClock.ticks < 8000) {
                ++gameClock.ticks;
            } else {
                gameClock.ticks = 0;
                pet.days++;
                if (pet.happy) pet.happyDays++;
            }

            // Ticks 0..5000 are the daytime part of the day and 5001..8000 the night part. Each
            // flag flip runs its side effects once: waking clears sleepPending and sleepWaitTicks, and
            // going to night calls initFireflies.
            if(gameClock.ticks <= 5000) {
                if(!gameClock.daytime) {
                    gameClock.daytime = true;
                    pet.sleepPending = false;
                    pet.sleepWaitTicks = 0;
                }
            } else if(gameClock.daytime) {
                gameClock.daytime = false;
                initFireflies();
            }

            // Every 1000 ticks, including tick 0 of each new day, the stats decay, a new favourite
            // food from 0 to 2 is chosen, and the pet may fall ill.
            if(gameClock.ticks % 1000 == 0) {
                pet.decayAll();
                pet.favoriteFood = randomRange(3, 0);
                if(!(pet.state == 0 && pet.action == 2) && (pet.state != 0 || pet.action != 4)) {
                    // The pet falls ill when illnessRisk exceeds a roll of 0 to 99: risk 30 gives
                    // illness on 30 of the 100 rolls, 0 through 29. It never happens while the
                    // menu is locked or an overlay is open.
                    if(!gameClock.locked && roomView == 0 && pet.illnessRisk > randomRange(100, 0)) {
                          pet.getSick();
                    }
                }
            }

        }

    }



    /**
     * Returns base plus a value from 0 to range - 1; randomRange(3, 0) gives 0, 1 or 2.
     */
    public static int randomRange(int range, int base) {
        return Math.abs(random.nextInt() % range) + base;
    }

    /**
     * Uses the bitmap font's width when it is given, falls back to the platform Font, and returns
     * 0 when both are null.
     */
    private static int measureText(String text, TextMetrics metrics, Font font) {
        int width = 0;
        if(metrics != null) {
            width = metrics.charsWidth(text.toCharArray());
        } else if(font != null) {
            width = font.stringWidth(text);
        }
        return width;
    }
    /**
     * Draws the title menu: the background, the title image, the bar with watermarks, the visible
     * entries with the selected one in a frame, and the bouncing arrows.
     */
    private void paintTitleMenu(Graphics g) {
    	
    	//绘制背景
		fillScreen(g, 0);
		paintBackground(g, true, false);

		//绘制菜单标题
		if (titleImage != null)
			g.drawImage(titleImage, (352 - titleImage.getWidth()) / 2, 0, 0);

		int textWidth = 0;

		int barY = topMargin + 5;
		g.setColor(0x202342);
		g.fillRect(0, barY, 352, menuBarHeight);
		g.setColor(0xffffaa);
		g.fillRect(0, barY + 3, 352, menuBarHeight - 6);
		g.setColor(0x202342);
		g.fillRect(0, barY + 4, 352, menuBarHeight - 8);
		g.setColor(0xffffaa);
		g.fillRect(0, barY + 6, 352, menuBarHeight - 12);
		drawWatermarks(g, 352 - watermarkWidth, barY + 6 + menuBarHeight - 12 - watermarkHeight, 0, barY + 6
				+ menuBarHeight - 12 - watermarkHeight);
		
		// Centres the rows in the bar. Each row is rowHeight tall with a gap of 2/3 rowHeight. For
		// example, with rowHeight 12 and 4 rows the block is 48 + 24 = 72, giving a start of barY +
		// (menuBarHeight - 72) / 2.
		int rowY = barY
				+ (menuBarHeight - UiConstants.rowHeight * visibleMenuRows - UiConstants.rowHeight * 2 * (visibleMenuRows - 1) / 3)
				/ 2;
		// New text objects are built for the visible rows on every frame.
		WrappedText rowsWT[] = new WrappedText[visibleMenuRows];

		// 跳过隐藏的菜单项时的下标偏移
		int labelOffset = 0;
		// Hidden entries keep their label slots: index 1 is the own-pet entry and index 5 is more
		// games. labelOffset is the number of hidden slots passed so far. It is first advanced past the rows
		// scrolled off the top, so visible rows map to the right label index.
		for (int skipRow = 0; skipRow < menuScrollOffset; skipRow++) {
			if (!ownPetEnabled && (skipRow + labelOffset) == 1)
				labelOffset++;
			if (!ecapEnabled && (skipRow + labelOffset) == 5) {
				labelOffset++;
			}
		}

        //各个菜单选项
		TextMetrics rowFont;
		// Each visible row shows label itemIndex + labelOffset, where labelOffset grows as hidden
		// labels are passed.
		for (int row = 0; row < visibleMenuRows; row++) {
			int itemIndex = (menuScrollOffset + row);
			if (!ownPetEnabled && (itemIndex + labelOffset) == 1)
				labelOffset++;
			if (!ecapEnabled && (itemIndex + labelOffset == 5)) {
				labelOffset++;
			}

			if (row == menuSelectedIndex) {
				// 选择的菜单用大字体显示
				rowFont = fontLarge;
			} else {
				// 其它菜单用普通字体显示
				rowFont = bodyFont;
			}

			
			// Label 6 is the music toggle. Its text gets a suffix chosen by musicOn, and the
			// width is measured on the same string so the highlight fits it.
			if(itemIndex+labelOffset == 6){
				textWidth = measureText(lookupTexts(MenuLabels.labelIds)[itemIndex
						+ labelOffset] +": " +(musicOn?strings[12]:strings[13]), rowFont, UiConstants.menuFont);
				
				// 绘制菜单文字
				rowsWT[row] = new WrappedText(lookupTexts(MenuLabels.labelIds)[itemIndex
						+ labelOffset] +": " +(musicOn?strings[12]:strings[13]), 352, UiConstants.menuLineHeight, 10,
						UiConstants.menuFont, true, rowFont);
			} else {
				textWidth = measureText(lookupTexts(MenuLabels.labelIds)[itemIndex
						+ labelOffset], rowFont, UiConstants.menuFont);
				
				// 绘制菜单文字
				rowsWT[row] = new WrappedText(lookupTexts(MenuLabels.labelIds)[itemIndex
						+ labelOffset], 352, UiConstants.menuLineHeight, 10,
						UiConstants.menuFont, true, rowFont);
			}

            int highlightHeight;
            int highlightY;
            int highlightWidth;

            if (row == menuSelectedIndex) {
                // The selected row's frame is 4/3 of the row height and 4/3 of the text width, and
                // is raised by a sixth of a row to centre it.
                highlightHeight = UiConstants.rowHeight * 4 / 3;
                highlightY = rowY - UiConstants.rowHeight / 6;
                highlightWidth = textWidth * 4 / 3;

                //自适应位置
                if (menuSelectorImage != null
                        && highlightWidth > 352 - menuSelectorImage.getWidth() * 2) {
                    // The width is capped so the selector image fits left of the frame, with the
                    // same width left free on the right.
                    highlightWidth = 352 - menuSelectorImage.getWidth() * 2;
                }

                //框图位置
                drawFrame(g, (352 - highlightWidth) / 2, highlightY, highlightWidth,
                        highlightHeight);


                if (menuSelectorImage != null) {
                        int selectorX = (352 - highlightWidth) / 2
                                - menuSelectorImage.getWidth();
                        //选择框图片位置
                        g.drawImage(menuSelectorImage, selectorX,highlightY, 0);
                }
            }

            // 绘制轮廓
            rowsWT[row].setStyle((byte) 3, 0, 0xffffff, 0);
            rowsWT[row].draw(g, 0, (rowY));
            // Rows step by rowHeight plus a two-thirds gap, matching the block height used to
            // centre them.
            rowY += UiConstants.rowHeight + UiConstants.rowHeight * 2 / 3;
		}

		int arrowWidth = getSliceWidth(arrowImage);
		int arrowHeight = getImageHeight(arrowImage);

		//上下箭头绘制
		drawImageSlice(g, arrowImage, 2, (352 - arrowWidth) / 2, topMargin + 11 + arrowHeight - arrowOffset);
		// The top arrow sits just below the title band and the bottom arrow right after the last
		// row; each moves outward by arrowOffset.
		drawImageSlice(g, arrowImage, 1, (352 - arrowWidth) / 2, rowY + arrowOffset);

		if (arrowsOutward) {
			if (arrowOffset < 4)
				arrowOffset++;
			else
				arrowsOutward = false;
		} else if (arrowOffset > 0)
			arrowOffset--;
		else{
			arrowsOutward = true;
		}
		
		drawEdgeImages(g, footerImage, 0, -1, 416 - imageHeight(footerImage));
	}

	/**
	 * Loads what the menus need, reads the stored pictures and the own-pet flag, creates the menu
	 * music once and resets the title selection. A failure is printed, and the assets after it
	 * stay unloaded.
	 */
	private void loadMenuAssets() {
		try {
			coverImage = Image.createImage("/res/cover.png");
			// Two sprites from the same files, one per sex; the second starts on animation 2.
			// petWidth and petHeight come from the first sprite.
			sexSprites = new AnimatedSprite[2];
			sexSprites[0] = new AnimatedSprite("/res/sex.dat", "/res/sex.png");
			sexSprites[1] = new AnimatedSprite("/res/sex.dat", "/res/sex.png");
			sexSprites[1].setAnimation(2);
			petWidth = spriteWidth(sexSprites[0]);
			petHeight = spriteHeight(sexSprites[0]);
			handImage = Image.createImage("/res/hand.png");
			menuSelectorImage = Image.createImage("/res/menuSelector.png");
			backTileImage = Image.createImage("/res/menuBack.png");
			tileStepX = backTileImage.getWidth();
			tileStepY = backTileImage.getHeight();



			// The tile grid is built once and kept across reloads, so its scroll position survives
			// them.
			if (tileXs == null) {
				int cols=0, rows=0;

				// There are enough tiles to cover the screen plus spares. A 32-pixel tile gives
				// 352 / 32 + 3 = 14 columns, starting two steps left of the screen at -64.
				cols = 352 / tileStepX + 3;
				rows = 416 / tileStepY + 3;

				tileXs = new int[rows][cols];
				tileYs = new int[rows][cols];

				for(int row = 0; row < rows; row++) {
					for(int col = 0; col < cols; col++) {
						tileXs[row][col] = (col-2) * tileStepX;
						tileYs[row][col] = (row-2) * tileStepY;

					}
				}
			}
			titleImage = Image.createImage("/res/gameTitle.png");
			// The title image's height sets topMargin, where the menu bar starts.
			topMargin = titleImage.getHeight();
			titleImage.getWidth();
			doneImage = Image.createImage("/res/achi.png");
			// The room's camera writes into these picture arrays, and load tasks 1 and 6 do not
			// reload them, so the arrays come from this call.
			loadPictures();
			RecordStoreCache store;
			(store = new RecordStoreCache()).open("ownPet");
			// A missing "own" key reads as 0, meaning no saved pet.
			if (RecordStoreCache.getInt("own", 0) == 0)
				ownPetEnabled = false;
			else {
				ownPetEnabled = true;
			}
			store.close();

			soundPromptSprite = new AnimatedSprite("/res/sound.dat", "/res/sound.png");
			soundPromptWidth = spriteWidth(soundPromptSprite);
			soundPromptHeight = spriteHeight(soundPromptSprite);


			startMenuMusic();

			// fontLarge is reloaded on every call.
			fontLarge = new TextMetrics(new DataInputStream(this.getClass()
					.getResourceAsStream("/res/fontL_w.ssf")), null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		menuSelectedIndex = 0;
		titleMenuEntry = 0;
		menuScrollOffset = 0;


		collectGarbage();
	}

	/**
	 * Frees the menu images before the room loads and stores ownPetEnabled in the "ownPet" store
	 * as "1" or "0". Failures while storing are ignored. sexSprites and fontLarge are kept.
	 */
	private void releaseMenuAssets() {

		coverImage = null;

		backTileImage = null;
		titleImage = null;
		menuSelectorImage = null;
		handImage = null;
		// The frames are dropped from the sprite data before the sprite itself.
		if (soundPromptSprite != null)
			soundPromptSprite.data.frames = null;
		soundPromptSprite = null;
		doneImage = null;


		try {
			RecordStoreCache store;
            (store = new RecordStoreCache()).open("ownPet");
            try {
                store.put("own", new StringBuffer().append("").append(ownPetEnabled ? 1 : 0).toString());
            } finally {
                store.close();
            }
        } catch(Exception _ex) {}

        //内存清理
        collectGarbage();
    }

    /**
     * Moves the title selection and acts on confirm. The cursors move together: menuSelectedIndex
     * and menuScrollOffset over visible entries, and titleMenuEntry over all labels, skipping the
     * hidden ones.
     */
    private void handleTitleMenuInput() {

    	// len counts only visible entries, while titleMenuEntry indexes all labels, hidden ones
    	// included. menuSelectedIndex and menuScrollOffset work in visible-entry space.
    	int len = lookupTexts(MenuLabels.labelIds).length;
    	if(!ownPetEnabled) len--;
    	if(!ecapEnabled) len--;
    	
        // Keys 4 or 1 move back, keys 8 or 2 move forward, and 1048576 or 65536 activate the entry
        // named by titleMenuEntry.
        if(!KeyInput.isPressed(4) && !KeyInput.isPressed(1)) {
            if(!KeyInput.isPressed(8) && !KeyInput.isPressed(2)){
                if(KeyInput.isPressed(1048576) || KeyInput.isPressed(65536)) {
                	
                    switch(titleMenuEntry) {
                    
                    // With a saved pet, dialog 2 asks before the old pet is replaced; without one,
                    // pet selection opens.
                    case 0: //new game or own pet
                        if (ownPetEnabled) {
                            setDialog((byte) 2);
                            return;
                        }
                        changeScreen((byte)7);
                        return;
                        
                    // Loads the saved pet through load task 1.
                    case 1:
                        startLoading((byte)1);
                        return;
                        
                    case 2:
                        initAchievements();
                        changeScreen((byte) 18);
                        return;
                        
                    case 3:
                        // The album indices are reset after startLoading, which is safe because
                        // the worker begins on a later frame.
                        startLoading((byte)7);
                        albumChoice = 0;
                        receivedIndex = 0;
                        pictureIndex = 0;
                        albumPage = 0;
                        return;
                        
                    case 4:
                        changeScreen((byte)14);
                        scrollIndex = 0;
                        return;
                        
                    case 5: //更多游戏
                    	// The link is requested on a separate thread, and the app is destroyed
                    	// right after that thread starts.
                    	new Thread() {
                            public final void run() {
                                if(Display.ecapUrl != null) {
                                    try {
										Panda.midlet.platformRequest(Display.ecapUrl);
									} catch (ConnectionNotFoundException e) {
										e.printStackTrace();
									}
                                }
                            }
                        }.start();
                        Panda.midlet.destroyApp(true);
                        
                        return;
                    	
                    // Toggles the music: turning it on plays from the start, turning it off pauses
                    // the player.
                    case 6://是否播放背景音乐
                    	musicOn = !musicOn;
                    	
                    	if(musicOn){
                    		
                    		//播放背景音
                    		if(musicPlayer != null)
                    		musicPlayer.play(0, -1);
                    		
                    	}else{
                    		
                    		//停止播放背景音
                    		pauseMusic();
                    	}
                    	
                    	return;
                    case 7:
                    	changeScreen((byte)10);
                    	if (helpText != null && helpText.pager != null) {
                            helpText.pageIndex = 0;
                            helpText.pager.currentPage = 0;
                        }
                    	return;
                    case 8:
                    	changeScreen((byte)11);
                    	if (aboutText != null && aboutText.pager != null) {
                            aboutText.pageIndex = 0;
                            aboutText.pager.currentPage = 0;
                        }
                    	return;
                    case 9:
                        setDialog((byte)0);
                        return;
                    }
                    
                }
            }else {
            	
            	//菜单选择换行处理
                if(menuSelectedIndex < visibleMenuRows - 1)
                    menuSelectedIndex++;
                else if(menuSelectedIndex + menuScrollOffset < len - 1)
                    menuScrollOffset++;
                else {
                    // Past the last visible entry, the selection returns to the top.
                    menuSelectedIndex = 0;
                    menuScrollOffset = 0;
                }

                //菜单排列顺序
                if(titleMenuEntry < lookupTexts(MenuLabels.labelIds).length - 1)
                    titleMenuEntry++;
                else
                    titleMenuEntry = 0;

                //处理与可选项不符的项
                if(!ownPetEnabled && titleMenuEntry == 1)
                    titleMenuEntry++;
                if(!ecapEnabled && titleMenuEntry == 5) {
                    titleMenuEntry++;
                    return;
                }
            }
        } else {
        	
            //菜单选择换行处理
            if(menuSelectedIndex > 0)
                menuSelectedIndex--;
            else if(menuScrollOffset > 0)
                menuScrollOffset--;
            else {
                // Wrapping backward puts the selection on the last row with the window at the end;
                // 8 visible entries and 4 rows give offset 8 - 3 - 1 = 4.
                menuSelectedIndex = visibleMenuRows - 1;
                //菜单开始下标
                menuScrollOffset = len - menuSelectedIndex - 1;
            }
            //菜单状态
            if(titleMenuEntry > 0)
                titleMenuEntry--;
            else
                titleMenuEntry = lookupTexts(MenuLabels.labelIds).length - 1;

            //处理与可选项不符的项
            if(!ecapEnabled && titleMenuEntry == 5)
                titleMenuEntry--;
            
            if(!ownPetEnabled && titleMenuEntry == 1)
                titleMenuEntry--;
        }
    }

    /**
     * Loads the room's images and sprites and resets the list and icon cursors. A failure stops
     * loading at that point and is printed, leaving the later images null.
     */
    private void loadGameImages() {
        try {
            bubbleImage = Image.createImage("/res/bb.png");

            // Four main icons named b0 to b3 and three inside icons named rb0 to rb2.
            mainImages = new Image[4];
            for(int index = 0; index < mainImages.length; index++) {
                mainImages[index] = Image.createImage((new StringBuffer()).append("/res/b").append(index).append(".png").toString());
            }

            insideImages = new Image[3];
            for(int index = 0; index < insideImages.length; index++) {
                insideImages[index] = Image.createImage((new StringBuffer()).append("/res/rb").append(index).append(".png").toString());
            }

            miniGameImages = new Image[7];
            // Only the first length-1 slots are loaded from files. The last slot of this array, of
            // toyImages and of foodImages all hold the shared bubbleImage.
            for(int index = 0; index < miniGameImages.length - 1; index++) {
                miniGameImages[index] = Image.createImage((new StringBuffer()).append("/res/gb").append(index).append(".png").toString());
            }
            miniGameImages[miniGameImages.length - 1] = bubbleImage;

            toyImages = new Image[4];
            for(int index = 0; index < toyImages.length - 1; index++) {
                toyImages[index] = Image.createImage((new StringBuffer()).append("/res/ib").append(index).append(".png").toString());
            }
            toyImages[toyImages.length - 1] = bubbleImage;

            foodImages = new Image[4];
            for(int index = 0; index < foodImages.length - 1; index++) {
                foodImages[index] = Image.createImage((new StringBuffer()).append("/res/fb").append(index).append(".png").toString());
            }
            foodImages[foodImages.length - 1] = bubbleImage;

            // The day and inside scenes are always reloaded.
            dayScene = new AnimatedSprite("/res/bg0.dat", "/res/bg0.png");
            // The night scene is reused if it is already loaded. unloadGameImages keeps it when
            // loadTask is 3.
            if(nightScene == null) {
                nightScene = new AnimatedSprite("/res/bg1.dat", "/res/bg1.png");
            }


            indoorScene = new AnimatedSprite("/res/bg2.dat", "/res/bg2.png");
            


            highlightImage = Image.createImage("/res/ifSelector.png");
            cakeImage = Image.createImage("/res/cake.png");
            frameImage = Image.createImage("/res/propFlash.png");
            


            // A single effect slot, so only one item effect plays at a time.
            effects = new Effect[1];


            cornerImages = new Image[2];
            for(int index = 0; index < cornerImages.length; index++) {
                cornerImages[index] = Image.createImage((new StringBuffer()).append("/res/lens").append(index).append(".png").toString());
            }

            firebugImage = Image.createImage("/res/firebug.png");
            // The head image file and the headIconSprite animation are both picked by pet.sex, so
            // pet must exist before this runs.
            pandaImage = Image.createImage((new StringBuffer()).append("/res/head").append(pet.sex).append(".png").toString());
            heartImage = Image.createImage("/res/level.png");
            
            barImages = new Image[5];
            for(int index = 0; index < barImages.length; index++) {
                barImages[index] = Image.createImage((new StringBuffer()).append("/res/propertyBar").append(index).append(".png").toString());
            }
          
            // Item images i0 to i13, indexed by handleRoomInput: mini-games 0 to 5, toys 6 to 8,
            // food 9 to 11, inside items 12 and 13.
            itemImages = new Image[14];
            for(int index = 0; index < itemImages.length; index++) {
                itemImages[index] = Image.createImage((new StringBuffer()).append("/res/i").append(index).append(".png").toString());
            }

            bottomImage = Image.createImage("/res/ifBar.png");
            selectorSprite = new AnimatedSprite("/res/ifSelectorA.dat", "/res/ifSelectorA.png");
            statusCornerImage = Image.createImage("/res/petInfoCorner.png");

            headIconSprite = new AnimatedSprite("/res/headIcon.dat", "/res/headIcon.png");
            // The head icon plays the animation numbered by pet.sex.
            headIconSprite.setAnimation(pet.sex);
            listSelectorImage = Image.createImage("/res/ifSubselector.png");
            largeCornerImage = Image.createImage("/res/pictureCorner.png");

            // The in/out animation's size places it in the bottom-right corner during room views
            // 10 and 11.
            inoutSprite = new AnimatedSprite("/res/inout.dat", "/res/inout.png");
            inoutWidth = spriteWidth(inoutSprite);
            inoutHeight = spriteHeight(inoutSprite);


        } catch(Exception exception) {
            exception.printStackTrace();
        }

        // Every list and icon cursor starts on its first entry.
        foodRow = 0;
        miniGameRow = 0;
        toyRow = 0;
        animFrame = 0;
        miniGameScroll = 0;
        toyScroll = 0;
        mainIconIndex = 0;
        insideIconIndex = 0;
        listSlideHeight = 0;
    }

    /**
     * Drops the room images and the pet's sprites before the menu loads; load task 2 calls it.
     */
    private void unloadGameImages() {
        bubbleImage = null;
        int index;
        if(mainImages != null) {
            for(index = 0; index < mainImages.length; index++) {
                mainImages[index] = null;
            }
        }
        mainImages = null;
        if(miniGameImages != null) {
            for(index = 0; index < miniGameImages.length; index++) {
                miniGameImages[index] = null;
            }
        }
        miniGameImages = null;
        if(toyImages != null) {
            for(index = 0; index < toyImages.length; index++) {
                toyImages[index] = null;
            }
        }
        toyImages = null;
        if(foodImages != null) {
            for(index = 0; index < foodImages.length; index++) {
                foodImages[index] = null;
            }
        }
        foodImages = null;


        dayScene = null;
        // Keeps the night scene when loadTask is 3 so loadGameImages can reuse it.
        if(this.loadTask != 3) {
            nightScene = null;
        }

        
        highlightImage = null;
        frameImage = null;
        cakeImage = null;
        // pet must be non-null here; it is dereferenced without a check.
        pet.releaseSprites();

        if(cornerImages != null) {
            for(index = 0; index < cornerImages.length; index++) {
                cornerImages[index] = null;
            }
        }
        cornerImages = null;
        
        if(itemImages != null) {
            for(index = 0; index < itemImages.length; index++) {
            	itemImages[index] = null;
            }
        }
        itemImages = null;


        firebugImage = null;
        pandaImage = null;
        heartImage = null;
        if(barImages != null) {
            for(index = 0; index < barImages.length; index++) {
                barImages[index] = null;
            }
        }
        barImages = null;
        bottomImage = null;

        
        // Sprite frames are dropped before the sprite reference.
        if(selectorSprite != null) {
            selectorSprite.data.frames = null;
        }
        selectorSprite = null;

        listSelectorImage = null;
        statusCornerImage = null;
        if(headIconSprite != null) {
            headIconSprite.data.frames = null;
        }
        headIconSprite = null;
        largeCornerImage = null;
        if(inoutSprite != null) {
            inoutSprite.data.frames = null;
        }
        inoutSprite = null;

        collectGarbage();
    }

    /**
     * Each call replaces the pet with a new instance bound to this Display.
     */
    private void createPet() {
        pet = new Pet(this);
    }

    private void initStart() {
        createPet();
    }

    private void initFinish() {
        // App properties are read first, so ecapEnabled is set before the title menu counts its
        // entries.
        loadAppProperties();
        loadHighScores();
    }

    // The room's menu goes back to its row of icons with every list closed.
    private void resetRoomMenu() {
        gameClock.menuRow = 0;
        listSlide = 0;
    }

    private void resumeMusic() {
        if (musicOn && musicPlayer != null) {
            musicPlayer.play(0, -1);
        }
    }

    // A pet that has left ends its run: Continue is no longer offered and its score enters the
    // high-score table.
    public final void recordFinalScore() {
        if (pet.left) {
            ownPetEnabled = false;
            // The table is reloaded from the store before the insert, so the saved copy is
            // current.
            loadHighScores();
            insertHighScore();
            saveHighScores();
        }
    }

    /**
     * Empties the single effect slot and closes the menus before the room is left.
     */
    private void clearScene() {
        if (effects != null) {
            effects[0] = null;
        }
        resetRoomMenu();
    }

    /**
     * Draws both pet choices centred, with a hand under the highlighted one.
     */
    private void drawPetSelect(Graphics g) {
        paintBackground(g, true, true);
        WrappedText wt = new WrappedText(strings[86], 330, UiConstants.menuLineHeight, 10,
                UiConstants.menuFont, true, bodyFont);
        wt.setStyle((byte) 3, 0, 0xffffff, 0);
        wt.draw(g, 3 + 8, 35 + UiConstants.menuLineHeight);
        if(sexSprites != null) {
            // The gap is 4/3 of a pet width: 60-pixel pets give an 80-pixel gap and left = (352 -
            // 200) / 2 = 76.
            int gap = petWidth * 4 / 3;
            int left = (352 - petWidth * 2 - gap) / 2;
            int top = 35 + (312 - petHeight) / 2;
            // The highlighted side plays animation 1 or 3 and the other side 0 or 2.
            if(petSide == 0) {
                sexSprites[0].setAnimation(1);
                sexSprites[1].setAnimation(2);
            } else {
                sexSprites[0].setAnimation(0);
                sexSprites[1].setAnimation(3);
            }

            sexSprites[0].draw(g, left, top);
            sexSprites[1].draw(g, left + petWidth + gap, top);
            resetClip(g);
            g.setColor(16711680);
            if(petSide == 0) {
                if(handImage != null) {
                    g.drawImage(handImage, left + 
                            (petWidth - handImage.getWidth()) / 2, top + petHeight * 4 / 3, 0);
                }
            } else if(handImage != null) {
                g.drawImage(handImage, left + petWidth + gap + (petWidth - handImage
                        .getWidth()) / 2, top + petHeight * 4 / 3, 0);
            }
        }

        drawEdgeImages(g, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
    }

    private void handlePetSelectInput() {
        if(KeyInput.isPressed(4) || KeyInput.isPressed(8)) {
            // With only two sides, left and right both just toggle.
            petSide = petSide == 0 ? 1 : 0;
        } else {
            // Confirm records the side and opens name entry; back returns to the title.
            if(KeyInput.isPressed(1048576) || KeyInput.isPressed(65536)) {
                if(petSide == 0) {
                    selectedSide = 0;
                } else {
                    selectedSide = 1;
                }

                changeScreen((byte) 8);
                return;
            }

            if(KeyInput.isPressed(131072)) {
                changeScreen((byte) 3);
                return;
            }
        }

    }




   /**
    * Draws the five-letter name with arrows above and below the edited position and a divider
    * underneath.
    */
   private void drawNameEntry(Graphics g) {
      this.paintBackground(g, true, true);
      WrappedText title = new WrappedText(strings[87], 352, UiConstants.titleHeight, 1, UiConstants.font, true, fontLarge);
      title.setStyle((byte)3, 0, 16777215, 0);
      title.draw(g, 0, 35 + UiConstants.titleHeight);
      int offsetX = 0;
      int charWidth = measureText("W", fontSmall, UiConstants.font);
      int arrowWidth = getSliceWidth(arrowImage);
      int arrowHeight = getImageHeight(arrowImage);
      // Each cell is one "W" wide with 7-pixel gaps. 12-pixel cells give 5 * 12 + 4 * 7 = 88, so
      // startX is 132.
      int startX = (352 - this.nameText.length() * charWidth - (this.nameText.length() - 1) * 7) / 2;
      int startY = 35 + (312 - (UiConstants.titleHeight + arrowHeight * 2)) / 2;

      for(int i = 0; i < this.nameText.length(); ++i) {
         drawText(g, String.valueOf(this.nameText.charAt(i)), startX + offsetX, startY + arrowHeight, 0, charWidth, 1, UiConstants.font, (byte)0, true, fontSmall);
         if (i == this.cursorIndex) {
            // The arrows are centred on the cell: slice 2 above the text row, slice 1 below it.
            drawImageSlice(g, arrowImage, 2, startX + offsetX - (arrowWidth - charWidth) / 2, startY);
            drawImageSlice(g, arrowImage, 1, startX + offsetX - (arrowWidth - charWidth) / 2, startY + arrowHeight + UiConstants.lineHeight - 2);
         }

         offsetX += charWidth + 7;
      }

      resetClip(g);
      paintDivider(g, startX, startY + arrowHeight * 2 + UiConstants.lineHeight, this.nameText.length() * charWidth + (this.nameText.length() - 1) * 7);
      // The confirm half of the footer appears only when the name is not all spaces.
      if (!this.nameText.toString().equals(this.emptyName)) {
         drawEdgeImages(g, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
      } else {
         drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
      }

   }

   /**
    * Up and down cycle the character at the cursor through the alphabet with wrap. Left and right
    * move the cursor with wrap and re-sync charIndex from the buffer. Confirm accepts any name
    * that is not all spaces.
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

         // After a move, charIndex is looked up from the character already at the new position, so
         // the next up or down continues from it.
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
         if (!this.nameText.toString().equals(this.emptyName)) {
            // The name is kept in savedName, and load task 6 creates the new pet.
            this.savedName = this.nameText.toString();
            this.startLoading((byte)6);
         }
      } else if (KeyInput.isPressed(131072)) {
         // Back returns to pet selection; the buffer is rebuilt when name entry opens again.
         this.changeScreen((byte)7);
      }

   }

   /**
    * Resets the buffer and both cursors each time name entry opens.
    */
   private void initNameBuffer() {
      this.nameText = new StringBuffer((new StringBuffer()).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).append("ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 ".substring(0, 1)).toString());
      this.cursorIndex = 0;
      this.charIndex = 0;
   }

   // Draws the image's left half at the left edge and its right half at the right edge;
   // a negative flag hides that side.
   private static void drawEdgeImages(Graphics g, Image image, int leftFlag, int rightFlag, int y) {
      // Only the sign of each flag matters. The right half is always placed at 352 minus half the
      // image width.
      boolean showLeft = true;
      boolean showRight = true;
      if (leftFlag < 0) {
         showLeft = false;
      }

      if (rightFlag < 0) {
         showRight = false;
      }

      int rightX = 352 - halfWidth(image);
      if (image != null) {
         int half = image.getWidth() / 2;
         int height = image.getHeight();
         if (showLeft) {
            g.setClip(0, y, half, height);
            g.drawImage(image, 0, y, 0);
         }

         if (showRight) {
            // Drawing the image half its width further left shows its right half inside the
            // clipped area.
            g.setClip(rightX, y, half, height);
            g.drawImage(image, rightX - half, y, 0);
         }
      }

   }

   private static int halfWidth(Image image) {
      return image != null ? image.getWidth() / 2 : 0;
   }

   private static int imageHeight(Image image) {
      return image != null ? image.getHeight() : 0;
   }

   /**
    * Each value is stored as a decimal string and isDay as 1 or 0. Any exception is only printed,
    * the stores are closed, and garbage collection runs either way.
    */
   public final void saveProgress() {
      RecordStoreCache store = new RecordStoreCache();

      try {
         store.open("world");
         store.put("worldTime", (new StringBuffer()).append("").append(this.gameClock.ticks).toString());
         store.put("isDay", (new StringBuffer()).append("").append(this.gameClock.daytime ? 1 : 0).toString());
         store.put("tutorialIndex", (new StringBuffer()).append("").append(this.gameClock.tutorialStep).toString());
         // saveTime lets loadProgress compute the hours passed since this save.
         store.put("saveTime", (new StringBuffer()).append("").append(System.currentTimeMillis()).toString());
         // Without a saved pet, the own-pet flag is cleared in its store too.
         if (!this.ownPetEnabled) {
            RecordStoreCache petStore = new RecordStoreCache();
            petStore.open("ownPet");
            try {
               petStore.put("own", "0");
            } finally {
               petStore.close();
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         store.close();
      }

      collectGarbage();
   }

   /**
    * Height of the wrapped text, lines times row height, and 0 for null.
    */
   private static int listHeight(WrappedText text, int rowHeight) {
      return text == null ? 0 : text.lines.length * rowHeight;
   }

   /**
    * Restores the clock from the "world" store. Missing keys default to 0, and an exception keeps
    * whatever was read before it.
    */
   private void loadProgress() {
      RecordStoreCache store = new RecordStoreCache();

      try {
         store.open("world");
         this.gameClock.ticks = RecordStoreCache.getInt("worldTime", 0);
         // isDay 1 means daytime; any other value means night.
         int isDay = RecordStoreCache.getInt("isDay", 0);
         this.gameClock.daytime = isDay == 1;
         this.gameClock.tutorialStep = RecordStoreCache.getInt("tutorialIndex", 0);
         // hoursSinceSave is the number of whole hours since the world was saved
         String saveTime = RecordStoreCache.get("saveTime");
         if (saveTime != null) {
            // 7,500,000 ms elapsed gives 7500000 / 3600000 = 2 hours, with the remainder dropped.
            this.gameClock.hoursSinceSave = (int) ((System.currentTimeMillis() - Long.parseLong(saveTime)) / 3600000L);
         }
         store.close();
      } catch (Exception e) {
         e.printStackTrace();
      }

      collectGarbage();
   }

   /**
    * Draws the options list inside a dialog box over the bordered screen, with the selected item
    * framed. While optionsPhase is 1, the wipe toward loading plays over it.
    */
   private void drawOptionsMenu(Graphics g) {
      this.paintBorder(g, directGraphics, menuCornerImage);
      drawDialogBox(g, 59, 104, 234, 208, false);
      int count = lookupTexts(Strings.menuTextIds).length;
      // The items and their one-row gaps are centred in the box's 192-pixel inner height starting
      // at 112. Five 20-pixel items take 180 pixels, so y starts at 118.
      int y = 112 + (192 - (count + count - 1) * UiConstants.rowHeight) / 2;

      for(int i = 0; i < count; ++i) {
         WrappedText item;
         int textW;
         if (i != 1) {
            item = new WrappedText(lookupTexts(Strings.menuTextIds)[i], 218, UiConstants.rowHeight, 1, UiConstants.font, true, fontSmall);
            textW = measureText(lookupTexts(Strings.menuTextIds)[i], fontSmall, UiConstants.font);
         } else {
            // Item 1 appends a label chosen by musicOn, so its text changes when toggled.
            item = new WrappedText((new StringBuffer()).append(lookupTexts(Strings.menuTextIds)[i]).append(": ").append(this.musicOn ? strings[12] : strings[13]).toString(), 218, UiConstants.rowHeight, 1, UiConstants.font, true, fontSmall);
            textW = measureText((new StringBuffer()).append(lookupTexts(Strings.menuTextIds)[i]).append(": ").append(this.musicOn ? strings[12] : strings[13]).toString(), fontSmall, UiConstants.font);
         }

         item.setStyle((byte)3, 0, 16777215, 0);
         int frameWidth;
         // The frame is 1.5 times the text width, and at least 35 pixels.
         if ((frameWidth = textW * 3 / 2) < 35) {
            frameWidth = 35;
         }

         if (i == this.optionsIndex) {
            drawFrame(g, (352 - frameWidth) / 2, y - (UiConstants.rowHeight * 2 - UiConstants.rowHeight) / 2, frameWidth, UiConstants.rowHeight * 2);
         }

         // Text wraps within 218 pixels from x 67, inside the box that spans 59 to 293.
         item.draw(g, 67, y);
         y += UiConstants.rowHeight * 2;
      }

      // While optionsPhase is 1, the fade runs and enterScreen fires once it reports done. The
      // footer is hidden during the fade.
      if (this.optionsPhase == 1 && drawFade(g, 0, 0)) {
         this.enterScreen();
      }

      if (this.optionsPhase != 1) {
         drawEdgeImages(g, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
      }

   }

   /**
    * Input is ignored while a transition is pending, that is, whenever optionsPhase is not 0.
    */
   private void handleOptionsInput() {
      // Up and down wrap through the items. Back and item 0 return straight to the saved screen,
      // with no wipe, and restart the music.
      if (this.optionsPhase == 0) {
         if (KeyInput.isPressed(1)) {
            if (this.optionsIndex > 0) {
               --this.optionsIndex;
            } else {
               this.optionsIndex = lookupTexts(Strings.menuTextIds).length - 1;
            }
         } else if (KeyInput.isPressed(2)) {
            if (this.optionsIndex < lookupTexts(Strings.menuTextIds).length - 1) {
               ++this.optionsIndex;
            } else {
               this.optionsIndex = 0;
            }
         } else if (!KeyInput.isPressed(1048576) && !KeyInput.isPressed(65536)) {
            if (KeyInput.isPressed(131072)) {
               if (this.optionMode == 0) {
                  this.screenState = 0;
               } else if (this.optionMode == 1) {
                  this.screenState = 1;
               }
               this.resumeMusic();
            }
         } else {
            switch(this.optionsIndex) {
            case 0:
               if (this.optionMode == 0) {
                  this.screenState = 0;
               } else if (this.optionMode == 1) {
                  this.screenState = 1;
               }
               this.resumeMusic();
               break;
            // Item 1 toggles music: on plays from the start, off pauses.
            case 1:
               this.musicOn = !this.musicOn;
               if (this.musicOn && this.musicPlayer != null) {
                  this.musicPlayer.play(0, -1);
               }
               if (!this.musicOn) this.pauseMusic();
               break;
            case 2:
               // helpFromOptions makes back on the help screen return straight to options. Paging is
               // reset so the text reopens on its first page.
               this.helpFromOptions = true;
               this.changeScreen((byte)10);
               if (this.helpText != null && this.helpText.pager != null) {
                  this.helpText.pageIndex = 0;
                  this.helpText.pager.currentPage = 0;
               }
               break;
            // Item 3 opens the dialog that saves and returns to the title (type 3 from the room, 6
            // from a mini-game). Item 4 opens the exit dialog (type 1 or 5).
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
    * The current screen is kept in previousScreen before switching to the options screen 4.
    */
   private void openOptions(byte mode) {
      this.previousScreen = this.screenState;
      this.screenState = 4;
      this.optionMode = mode;
      this.optionsPhase = 0;
      this.optionsIndex = 0;
   }

   /**
    * Draws a bouncing slice-1 arrow at the bottom-left, only while no wipe is running.
    */
   private void drawBobbingArrow(Graphics g) {
      if (fadeDone) {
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
    * The album counts as full when no slot has pictureX -1.
    */
   private boolean allSlotsFilled() {
      boolean filled = true;

      for(int i = 0; i < PICTURE_SLOTS; ++i) {
         if (this.pictureX[i] == -1) {
            filled = false;
            break;
         }
      }

      return filled;
   }

   private void initFireflies() {
      this.fireflies = new WobbleSprite[3];

      for(int i = 0; i < 3; ++i) {
         this.fireflies[i] = new WobbleSprite(this);
         // Each firefly starts near (182, 173) with each coordinate shifted by -4 to 4, a third
         // value of 20 plus -4 to 4, and a random choice of 0 or 360.
         this.fireflies[i].start(182 + random.nextInt() % 5, 173 + random.nextInt() % 5, 20 + random.nextInt() % 5, Math.abs(random.nextInt() % 2) == 0 ? 0 : 360);
      }

   }

   /**
    * Once fireflies exist, exactly three are assumed.
    */
   private void drawFireflies(Graphics g) {
      if (this.fireflies != null) {
         for(int i = 0; i < 3; ++i) {
            this.fireflies[i].paint(g);
         }
      }

   }

   /**
    * Uses entries 2 and 0 of the frame rectangle, right minus left, for the current frame.
    */
   public static int spriteWidth(AnimatedSprite sprite) {
      if (sprite != null) {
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

   /**
    * The help text is wrapped once, on first use, into pages of as many lines as fit between the
    * title and the two arrows. The title is menu label 7.
    */
   private void drawHelpPage(Graphics g) {
      this.paintBackground(g, true, true);
      int arrowWidth = getSliceWidth(arrowImage);
      int arrowHeight = getImageHeight(arrowImage);
      drawText(g, lookupTexts(MenuLabels.labelIds)[7], 0, 35 + UiConstants.titleHeight / 2, 0, 352, 1, UiConstants.font, (byte)3, true, fontLarge);
      if (this.helpText == null) {
         this.helpText = new WrappedText(strings[19], 330, UiConstants.lineHeight, (312 - UiConstants.titleHeight * 3 / 2 - arrowHeight * 2) / UiConstants.lineHeight, UiConstants.font, true, fontSmall);
         this.helpText.setStyle((byte)3, 0, 16777215, 0);
      }

      this.helpText.draw(g, 11, 35 + UiConstants.titleHeight * 3 / 2);
      resetClip(g);
      // The up arrow shows when an earlier page exists and the down arrow when a later one does.
      if (this.helpText.pageIndex > 0) {
         drawImageSlice(g, arrowImage, 2, (352 - arrowWidth) / 2, 35);
      }

      if (this.helpText.pageIndex < this.helpText.pageCount - 1) {
         drawImageSlice(g, arrowImage, 1, (352 - arrowWidth) / 2, 347 - arrowHeight);
      }

      drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
   }

   private void handleHelpPageInput() {
      if (KeyInput.isPressed(131072)) {
         // When the screen was opened from options, back clears helpFromOptions and returns to screen 4
         // rather than requesting state 3.
         if (!this.helpFromOptions) {
            this.changeScreen((byte)3);
         } else {
            this.helpFromOptions = false;
            this.screenState = 4;
         }
      } else if (this.helpText != null) {
         // Any key other than back goes to the text's pager.
         this.helpText.scroll((byte)1);
      }

   }

   private void drawAboutPage(Graphics g) {
      this.paintBackground(g, true, true);
      int arrowWidth = getSliceWidth(arrowImage);
      int arrowHeight = getImageHeight(arrowImage);
      drawText(g, lookupTexts(MenuLabels.labelIds)[8], 0, 35 + UiConstants.titleHeight / 2, 0, 352, 1, UiConstants.font, (byte)3, true, fontLarge);
      if (this.aboutText == null) {
         String[] lines = lookupTexts(Strings.aboutTextIds);
         lines[9] = Panda.midlet.getAppProperty("MIDlet-Version");
         this.aboutText = new WrappedText(lines, 330, UiConstants.lineHeight, (312 - UiConstants.titleHeight * 3 / 2 - arrowHeight * 2) / UiConstants.lineHeight, UiConstants.font, true, fontSmall);
         this.aboutText.setStyle((byte)3, 0, 16777215, 0);
      }

      this.aboutText.draw(g, 11, 35 + UiConstants.titleHeight * 3 / 2);
      resetClip(g);
      if (this.aboutText.pageIndex > 0) {
         drawImageSlice(g, arrowImage, 2, (352 - arrowWidth) / 2, 35);
      }

      if (this.aboutText.pageIndex < this.aboutText.pageCount - 1) {
         drawImageSlice(g, arrowImage, 1, (352 - arrowWidth) / 2, 347 - arrowHeight);
      }

      drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
   }

   private void handleAboutPageInput() {
      if (KeyInput.isPressed(131072)) {
         this.changeScreen((byte)3);
      } else if (this.aboutText != null) {
         this.aboutText.scroll((byte)1);
      }

   }

   /**
    * The current screen is kept in previousScreen before showing dialog screen 13.
    */
   private void setDialog(byte type) {
      this.previousScreen = this.screenState;
      this.screenState = 13;
      this.dialogType = type;
   }

   /**
    * Chooses the backdrop and message by dialogType, then draws the message centred in the
    * standard dialog box with both footer halves.
    */
   private void drawDialog(Graphics g) {
      resetClip(g);
      String message = "";
      switch(this.dialogType) {
      case 0:
         this.paintBackground(g, true, true);
         message = strings[79];
         break;
      case 1:
      case 5:
         this.paintBorder(g, directGraphics, menuCornerImage);
         message = strings[79];
         break;
      case 2:
         this.paintBackground(g, true, true);
         message = strings[1];
         break;
      case 3:
      case 6:
         this.paintBorder(g, directGraphics, menuCornerImage);
         message = strings[81];
      }

      drawDialogBox(g, 59, 104, 234, 208, false);
      // The message wraps to 200 pixels and is centred in the box's 192-pixel inner height.
      WrappedText text = new WrappedText(message, 200, UiConstants.lineHeight, 192 / UiConstants.lineHeight, UiConstants.font, true, fontSmall);
      text.setStyle((byte)3, 0, 16777215, 0);
      text.draw(g, 76, 112 + (192 - listHeight(text, UiConstants.lineHeight)) / 2);
      drawEdgeImages(g, footerImage, 0, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage));
   }

   private void handleDialogInput() {
      if (KeyInput.isPressed(1048576) || KeyInput.isPressed(65536)) {
         // On confirm, types 0, 1 and 5 end the application, type 2 disables the own pet and
         // requests state 7, and types 3 and 6 record the final score, clear the scene and stop the music.
         switch(this.dialogType) {
         case 0:
         case 1:
         case 5:
            Panda.midlet.destroyApp(true);
            break;
         case 2:
            this.ownPetEnabled = false;
            this.changeScreen((byte)7);
            break;
         case 3:
         case 6:
            if (this.pet.left) {
               this.ownPetEnabled = false;
            }

            // Setting screenState to 4 first makes startLoading take the options path, so
            // optionsPhase becomes 1 and drawOptionsMenu plays the wipe.
            this.screenState = 4;
            this.startLoading((byte)2);
            this.recordFinalScore();
            this.clearScene();
            this.stopAndResetMusic();
            collectGarbage();
            break;
         default:
            break;
         }

      } else if (KeyInput.isPressed(131072)) {
         // Back returns the title dialogs (types 0 and 2) to the title and the others to options,
         // with no wipe.
         switch(this.dialogType) {
         case 0:
         case 2:
            this.previousScreen = this.screenState;
            this.screenState = 3;
            break;
         case 1:
         case 3:
         case 5:
         case 6:
            this.previousScreen = this.screenState;
            this.screenState = 4;
            break;
         default:
            break;
         }

      }
   }

   // Draws a number using an image strip holding the digits 0-9 side by side.
   public static void drawNumber(Graphics g, Image numbers, String text, int x, int y, int spacing) {
      // Each character must be a digit. It selects one of ten equal cells, drawn through a clip
      // that stays set afterwards.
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
    * Width of one digit cell, a tenth of the strip, and 0 for a null image.
    */
   public static int digitWidth(Image numbers) {
      return numbers != null ? numbers.getWidth() / 10 : 0;
   }

   public static int digitHeight(Image numbers) {
      return numbers != null ? numbers.getHeight() : 0;
   }

    /**
     * Draws the status page: a header panel with the portrait, name, level hearts, days and score,
     * and a lower panel with four stat bars.
     */
    private void paintStatus(Graphics g) {
        paintBorder(g, directGraphics, menuCornerImage);

        int pandaHeight = 0;
        int pandaWidth = 0;
        int portraitWidth = 0;
        int heartWidth = 0;
        int heartHeight = 0;

        if (heartImage != null) {
            heartWidth = heartImage.getWidth() / 2;
            heartHeight = heartImage.getHeight();
        }
        int x = add(21, 0);
        int panelTop = add(21, 0);
        // The header panel is 110 pixels high; after a 14-pixel gap comes the 250-pixel stats
        // panel.
        paintFramedPanel(g, directGraphics, panelCornerImage, x, panelTop, 310, 110);
        paintFramedPanel(g, directGraphics, panelCornerImage, x, panelTop + 110 + 14, 310, 250);

        if (pandaImage != null) {
            pandaHeight = pandaImage.getHeight();
            pandaWidth = pandaImage.getWidth();
            portraitWidth = pandaImage.getWidth() * 5 / 4;
            g.setColor(3381606);
            // A coloured strip behind the portrait and a 2-pixel vertical separator to its right.
            g.fillRect(x, panelTop + 73 - 16, 14 + (portraitWidth - pandaImage.getWidth()) / 2 + portraitWidth, 52);
            g.drawImage(pandaImage, x + (14 + (portraitWidth - pandaImage.getWidth()) / 2 + portraitWidth - pandaImage.getWidth()) / 2, panelTop + 14, 0);
            g.fillRect(x + 14 + (portraitWidth - pandaImage.getWidth()) / 2 + portraitWidth - 2, panelTop, 2, 110);
            g.drawImage(statusCornerImage, x, panelTop, 0);
        }
        int innerX = x + 14;
        int innerY = panelTop + 14;

        WrappedText text = new WrappedText(pet.name, 14 + (portraitWidth - pandaWidth) / 2 + portraitWidth, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);

        text.setStyle((byte) 3, 0, 16777215, 0);
        text.draw(g, innerX - 14, innerY + pandaHeight);

        paintDivider(g, innerX - 14 + (14 + (portraitWidth - pandaWidth) / 2) / 2, innerY + pandaHeight + UiConstants.lineHeight, portraitWidth);

        // The three header rows, two lines apart, span five lines, which are centred in 82 pixels
        // below the panel's 14-pixel inset.
        int rowY = innerY + (82 - UiConstants.lineHeight * 5) / 2;

        WrappedText rowText = new WrappedText(strings[113] + " :", 254 - portraitWidth, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        rowText.setStyle((byte) 0, 0, 16777215, 0);
        rowText.draw(g, innerX + portraitWidth + 28, rowY);

        int labelWidth = measureText(strings[113] + " :", fontSmall, UiConstants.font);

        paintDivider(g, innerX + portraitWidth + 28 + labelWidth, rowY + UiConstants.lineHeight - 2, 282 - portraitWidth - labelWidth - 28);

        int valueX = innerX + portraitWidth + 28 + labelWidth;
        int heartY = rowY + UiConstants.lineHeight - 2 - heartHeight;
        int valueWidth = 282 - portraitWidth - labelWidth - 28;
        // centre the four hearts in the space after the label
        valueX += (282 - portraitWidth - labelWidth - 28 - (heartWidth * 4 + 21)) / 2;

        if (heartImage != null) {
            for (int i = 0; i < 4; i++) {
                g.setClip(valueX, heartY, heartWidth, heartHeight);
                // Hearts up to and including pet.level show the image's left half and the rest its
                // right half; level 1 gives two of each.
                if (i <= pet.level) {
                    g.drawImage(heartImage, valueX, heartY, 0);
                } else {
                    g.drawImage(heartImage, valueX - heartWidth, heartY, 0);
                }
                valueX += heartWidth + 7;
            }
        }
        rowY += UiConstants.lineHeight * 2;

        rowText = new WrappedText(strings[115] + " :", 254 - portraitWidth, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        rowText.setStyle((byte) 0, 0, 16777215, 0);
        rowText.draw(g, innerX + portraitWidth + 28, rowY);

        labelWidth = measureText(strings[115] + " :", fontSmall, UiConstants.font);

        paintDivider(g, innerX + portraitWidth + 28 + labelWidth, rowY + UiConstants.lineHeight - 2, 282 - portraitWidth - labelWidth - 28);

        valueX = innerX + portraitWidth + 28 + labelWidth;
        rowText = new WrappedText("" + pet.days, valueWidth, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);

        rowText.setStyle((byte) 3, 0, 16777215, 0);
        rowText.draw(g, valueX, rowY + UiConstants.lineHeight - 2 - UiConstants.lineHeight);

        rowY += UiConstants.lineHeight * 2;

        rowText = new WrappedText(strings[84] + " :", 254 - portraitWidth, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        rowText.setStyle((byte) 0, 0, 16777215, 0);
        rowText.draw(g, innerX + portraitWidth + 28, rowY);

        labelWidth = measureText(strings[84] + " :", fontSmall, UiConstants.font);

        paintDivider(g, innerX + portraitWidth + 28 + labelWidth, rowY + UiConstants.lineHeight - 2, 282 - portraitWidth - labelWidth - 28);

        valueX = innerX + portraitWidth + 28 + measureText(strings[84] + ":", fontSmall, UiConstants.font);
        rowText = new WrappedText("" + pet.score, valueWidth, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);

        rowText.setStyle((byte) 3, 0, 16777215, 0);
        rowText.draw(g, valueX, rowY + UiConstants.lineHeight - 2 - UiConstants.lineHeight);

        // The block of four stat rows is centred in the lower panel, which starts 124 pixels below
        // the header panel's top.
        int y = add(21, 0) + (124 + (250 - (56 + UiConstants.lineHeight * 4 + 56 + 8)) / 2);

        x = innerX + 14;

        WrappedText statText = new WrappedText(strings[106] + ":", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        statText.setStyle((byte) 0, 0, 16777215, 0);
        statText.draw(g, x, y);

        paintDivider(g, x, y + UiConstants.ascent + 2, measureText(strings[106] + ":", fontSmall, UiConstants.font));

        y += UiConstants.lineHeight + 3;
        // Each stat row is a label, a 3-pixel gap, a 14-pixel bar with its percentage centred on
        // it, and one line of space.
        paintBar(g, x, y, 254, pet.hunger);

        statText = new WrappedText(pet.hunger + "%", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        statText.setStyle((byte) 3, 0, 16777215, 0);
        statText.draw(g, x, y + (14 - UiConstants.lineHeight) / 2 + 1);

        y += 14 + UiConstants.lineHeight;
        statText = new WrappedText(strings[108] + ":", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        statText.setStyle((byte) 0, 0, 16777215, 0);
        statText.draw(g, x, y);

        paintDivider(g, x, y + UiConstants.ascent + 2, measureText(strings[108] + ":", fontSmall, UiConstants.font));

        y += UiConstants.lineHeight + 3;
        paintBar(g, x, y, 254, pet.tiredness);

        statText = new WrappedText(pet.tiredness + "%", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        statText.setStyle((byte) 3, 0, 16777215, 0);
        statText.draw(g, x, y + (14 - UiConstants.lineHeight) / 2 + 1);

        y += 14 + UiConstants.lineHeight;
        statText = new WrappedText(strings[107] + ":", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        statText.setStyle((byte) 0, 0, 16777215, 0);
        statText.draw(g, x, y);

        paintDivider(g, x, y + UiConstants.ascent + 2, measureText(strings[107] + ":", fontSmall, UiConstants.font));

        y += UiConstants.lineHeight + 3;
        paintBar(g, x, y, 254, pet.clean);

        statText = new WrappedText(pet.clean + "%", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        statText.setStyle((byte) 3, 0, 16777215, 0);
        statText.draw(g, x, y + (14 - UiConstants.lineHeight) / 2 + 1);

        y += 14 + UiConstants.lineHeight;
        statText = new WrappedText(strings[105] + ":", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        statText.setStyle((byte) 0, 0, 16777215, 0);
        statText.draw(g, x, y);

        paintDivider(g, x, y + UiConstants.ascent + 2, measureText(strings[105] + ":", fontSmall, UiConstants.font));

        y += UiConstants.lineHeight + 3;
        paintBar(g, x, y, 254, pet.mood);

        statText = new WrappedText(pet.mood + "%", 254, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        statText.setStyle((byte) 3, 0, 16777215, 0);
        statText.draw(g, x, y + (14 - UiConstants.lineHeight) / 2 + 1);

        drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage) - 5, 416 - imageHeight(footerImage) - 5);
    }

    /**
     * Draws a stat bar width pixels wide. Images 2, 3 and 4 are the fill's left cap, tiled middle
     * and right cap, clipped to stat percent; stat 50 on 254 pixels clips at 127. Images 0 and 1
     * then draw the full-width frame over the fill.
     */
    private void paintBar(Graphics g, int x, int y, int width, int stat) {
        if (barImages != null) {
            int tileCount;
            int middleWidth;
            // the filled bar is clipped to the stat percentage
            g.setClip(x, y, (width * stat) / 100, barImages[2].getHeight());

            middleWidth = width - barImages[2].getWidth() - barImages[4].getWidth();
            // Middle tiles round up: 230 pixels of 20-pixel tiles need 12 tiles, the last partly
            // hidden under the cap.
            tileCount = middleWidth / barImages[3].getWidth();

            if (middleWidth % barImages[3].getWidth() != 0) {
                tileCount += 1;
            }
            g.drawImage(barImages[2], x, y, 0);

            for (int tile = 0; tile < tileCount; tile++) {
                g.drawImage(barImages[3], x + barImages[2].getWidth() + tile * barImages[3].getWidth(), y, 0);
            }
            g.drawImage(barImages[4], (x + width) - barImages[4].getWidth(), y, 0);
            resetClip(g);

            middleWidth = width - (barImages[0].getWidth() * 2);
            tileCount = middleWidth / barImages[1].getWidth();

            if (middleWidth % barImages[1].getWidth() != 0) {
                tileCount += 1;
            }
            g.drawImage(barImages[0], x, y, 0);

            for (int tile = 0; tile < tileCount; tile++) {
                g.drawImage(barImages[1], x + barImages[0].getWidth() + tile * barImages[1].getWidth(), y, 0);
            }
            // The right end cap reuses the left cap image flipped horizontally.
            directGraphics.drawImage(barImages[0], x + width - barImages[0].getWidth(), y, 0, DirectGraphics.FLIP_HORIZONTAL);
        }
    }

    /**
     * The panel is drawn as a 2-px outer rectangle filled by an inner rectangle. One corner image
     * supplies all four corners through the transforms: it is flipped horizontally, flipped
     * vertically, and rotated by 180 degrees.
     */
    private static void paintFramedPanel(Graphics g, DirectGraphics gdx, Image cornerImage, int x, int y, int width, int height) {
        g.setColor(3381606);
        g.fillRect(x, y, width, height);

        g.setColor(16777130);
        g.fillRect(x + 2, y + 2, width - 4, height - 4);

        if (cornerImage != null) {
            int cornerWidth = cornerImage.getWidth();
            int cornerHeight = cornerImage.getHeight();
            g.drawImage(cornerImage, x, y, 0);
            gdx.drawImage(cornerImage, x + width - cornerWidth, y, 0, DirectGraphics.FLIP_HORIZONTAL);
            gdx.drawImage(cornerImage, x, y + height - cornerHeight, 0, DirectGraphics.FLIP_VERTICAL);
            gdx.drawImage(cornerImage, x + width - cornerWidth, y + height - cornerHeight, 0, DirectGraphics.ROTATE_180);
        }
    }

    private static void paintDivider(Graphics g, int x, int y, int width) {
        resetClip(g);

        g.setColor(6710988);

        g.drawLine(x, y, x + width, y);
        g.drawLine(x, y + 2, x + width, y + 2);
    }

    /**
     * Ranks 1 to 8 get the default scores 800 down to 100, all named "AAAAA".
     */
    private void resetHighScores() {
        for (int i = 0; i < highScores.length; i++) {
            highScores[i] = defaultScores[i];
            highScoreNames[i] = "AAAAA";
        }
    }

    // newScorePosition becomes the 1-based rank the current score would take
    private void findScorePosition() {
        // With scores 800 to 100, a score of 450 first beats 400 at index 4, giving position 5. A
        // score that beats nothing, or only ties, leaves newHighScore false.
        newScorePosition = 0;
        newHighScore = false;
        for (int i = 0; i < highScores.length; i++) {
            newScorePosition++;
            if (pet.score > highScores[i]) {
                newHighScore = true;
                break;
            }
        }
    }

    private void insertHighScore() {
        findScorePosition();

        if (newHighScore) {
            // Entries from the new position down move one place and the last one falls off;
            // inserting at position 5 moves ranks 5 to 7 down to 6 to 8.
            for (int i = highScores.length - 1; i > newScorePosition - 1; i--) {
                highScores[i] = highScores[i - 1];
                highScoreNames[i] = highScoreNames[i - 1];
            }
            highScores[newScorePosition - 1] = pet.score;
            highScoreNames[newScorePosition - 1] = pet.name;
        }
    }

    /**
     * Keys point0 to point7 and name0 to name7.
     */
    private void saveHighScores() {
        RecordStoreCache recordStore = new RecordStoreCache();

        try {
            recordStore.open("highScore");

            for (int i = 0; i < highScores.length; i++) {
                recordStore.put("point" + i, "" + highScores[i]);
                recordStore.put("name" + i, highScoreNames[i]);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            recordStore.close();
        }
    }

    private void loadHighScores() {
        RecordStoreCache recordStore = new RecordStoreCache();

        try {
            recordStore.open("highScore");

            // A missing name0 means no table has been saved yet, so the defaults are used.
            if (RecordStoreCache.get("name0") == null) {
                resetHighScores();
            } else {
                for (int i = 0; i < highScores.length; i++) {
                    highScores[i] = RecordStoreCache.getInt("point" + i, 0);
                    highScoreNames[i] = RecordStoreCache.get("name" + i);
                }
            }
            recordStore.close();
        } catch (Exception ex) {
        }
    }

    /**
     * Draws the high-score table: the title, a header row for the rank, name and score columns,
     * then the ranks from scrollIndex on.
     */
    private void paintHighScores(Graphics g) {
        WrappedText wrappedText;
        int y = 35 + UiConstants.rowHeight / 2;
        int arrowWidth = getSliceWidth(arrowImage);
        int arrowHeight = getImageHeight(arrowImage);
        int rowSpacing = UiConstants.lineHeight;

        paintBackground(g, true, true);

        wrappedText = new WrappedText(lookupTexts(MenuLabels.labelIds)[4], 352, UiConstants.rowHeight, 1, UiConstants.font, true, bodyFont);
        wrappedText.setStyle((byte) 3, 0, 16777215, 0);
        wrappedText.draw(g, 0, y);

        y += UiConstants.rowHeight;

        // The rank column is the header's width plus 11; the name and score columns split the rest
        // equally.
        int width = measureText(strings[82], fontSmall, UiConstants.font) + 5 + 6;

        wrappedText = new WrappedText(strings[82], width, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        wrappedText.setStyle((byte) 3, 0, 16777215, 0);
        wrappedText.draw(g, 0, y);

        wrappedText = new WrappedText(strings[83], (352 - width) / 2, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        wrappedText.setStyle((byte) 3, 0, 16777215, 0);
        wrappedText.draw(g, width, y);

        wrappedText = new WrappedText(strings[84], (352 - width) / 2, UiConstants.lineHeight, 1, UiConstants.font, true, fontSmall);
        wrappedText.setStyle((byte) 3, 0, 16777215, 0);
        wrappedText.draw(g, width + (352 - width) / 2, y);

        y += UiConstants.lineHeight + UiConstants.lineHeight / 2;

        // Rows step by 1.5 lines. rowHeight 20 and lineHeight 14 give (312 - 30 - 35) / 21 = 11
        // rows, more than the 8 scores, so the i < 8 test limits the list.
        visibleRows = (312 - UiConstants.rowHeight * 3 / 2 - UiConstants.lineHeight * 5 / 2) / (rowSpacing + rowSpacing / 2);

        for (int i = 0; i < visibleRows; i++) {
            if (i < 8) {
                drawText(g, new StringBuffer().append("").append((i + scrollIndex) + 1).append(".").toString(), 0, y, 0, width, 1, UiConstants.font, (byte) 3, true, fontSmall);
                drawText(g, highScoreNames[i + scrollIndex], width, y, 0, (352 - width) / 2, 1, UiConstants.font, (byte) 3, true, fontSmall);
                // Scores are shown with thousands separators.
                drawText(g, formatWithCommas(highScores[i + scrollIndex]), width + (352 - width) / 2, y, 0,
                        (352 - width) / 2, 1, UiConstants.font, (byte) 3, true, fontSmall);
                y += UiConstants.lineHeight + UiConstants.lineHeight / 2;
            }
        }
        if (scrollIndex > 0) {
            drawImageSlice(g, arrowImage, 2, (352 - arrowWidth) / 2, 35);
        }

        // The down arrow shows while ranks remain below the visible rows.
        if (visibleRows + scrollIndex < 8) {
            drawImageSlice(g, arrowImage, 1, (352 - arrowWidth) / 2, 347 - arrowHeight - arrowHeight / 3);
        }
        drawEdgeImages(g, footerImage, -1, 352 - halfWidth(footerImage), 416 - imageHeight(footerImage) - 1);
    }

    private void handleHighScoresInput() {
        // Back sets screenState directly to the title menu, with no wipe.
        if (KeyInput.isPressed(131072)) {
            screenState = 3;
            // State 3 sets the title phase and returns, so no scroll key is handled in the same
            // call.
            if (screenState == 3) {
                titlePhase = 1;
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
        // A comma follows the first group and every third digit after it, except at the end:
        // 1234567 becomes 1,234,567.
        String formatted = "";
        String numStr = "" + number;
        int firstGroupSize = firstGroupLength(numStr);
        for (int i = 0; i < numStr.length(); i++) {
            formatted = formatted + numStr.substring(i, i + 1);
            if (i + 1 >= firstGroupSize) {
                if ((i + 1 - firstGroupSize) % 3 == 0 && i + 1 < numStr.length()) {
                    formatted = formatted + ",";
                }
            }
        }
        return formatted;
    }

    /**
     * Length of the leading group. 1234567 has 7 digits and 7 % 3 = 1; a length that is a multiple
     * of 3 gives a full group of 3.
     */
    private static int firstGroupLength(String number) {
        int remainder = number.length() % 3;
        if (remainder == 0) {
            return 3;
        }
        return remainder;
    }

    /**
     * Reads two app properties. ecapEnabled is true only for a value other than null, "", "0" or
     * "null"; any exception turns it off.
     */
    private void loadAppProperties() {
        try {
            if (Panda.midlet != null) {
                ecapUrl = Panda.midlet.getAppProperty("URL_ECAP_GMG");
            }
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
     * scrollTiles moves the tiles one step. drawBorder adds the content band from y 29 to y 353
     * and the two watermarks.
     */
    private void paintBackground(Graphics g, boolean scrollTiles, boolean drawBorder) {
        // The solid fill shows wherever tiles are missing, for example while backTileImage is
        // null.
        fillScreen(g, 11130690);

        if (backTileImage != null) {
            for (int y = 0; y < tileXs.length; y++) {
                for (int x = 0; x < tileXs[y].length; x++) {
                    g.drawImage(backTileImage, tileXs[y][x], tileYs[y][x], 0);
                    if (scrollTiles) {
                        // animFrame cycles 0 to 9 and advances once per tile drawn, not once per
                        // frame.
                        if (animFrame < 9) {
                            animFrame += 1;
                        } else {
                            animFrame = 0;
                        }
                        // Every tile moves one pixel right and one pixel down per call.
                        tileXs[y][x] += 1;
                        tileYs[y][x] += 1;
                    }
                }
            }
            if (scrollTiles) {
                // once the last tile leaves the screen, shift the grid back by one step
                if (tileXs[tileXs.length - 1][tileXs[tileXs.length - 1].length - 1] >= 352 && tileYs[tileYs.length - 1][tileYs[tileYs.length - 1].length - 1] >= 416) {
                    // Each shift copies positions one column right and one row down and puts the
                    // first column and row one step further back, so the grid moves back by one
                    // tile step and the scroll stays seamless.
                    for (int y = 0; y < tileXs.length; y++) {
                        for (int x = tileXs[y].length - 1; x > 0; x--) {
                            tileXs[y][x] = tileXs[y][x - 1];
                        }
                    }
                    for (int y = 0; y < tileXs.length; y++) {
                        tileXs[y][0] = tileXs[y][1] - tileStepX;
                    }

                    for (int y = tileYs.length - 1; y > 0; y--) {
                        for (int x = 0; x < tileYs[y].length; x++) {
                            tileYs[y][x] = tileYs[y - 1][x];
                        }
                    }
                    for (int x = 0; x < tileYs[0].length; x++) {
                        tileYs[0][x] = tileYs[1][x] - tileStepY;
                    }
                }
            }
        }

        if (drawBorder) {
            g.setColor(2106178);

            // The band fills y 29 to 353 in layers, and its innermost area runs from 35 to 347,
            // the same 35 and 312 that the screens drawing on it use.
            g.fillRect(0, 29, 352, 324);

            g.setColor(16777130);

            g.fillRect(0, 32, 352, 318);

            g.setColor(2106178);
            g.fillRect(0, 33, 352, 316);

            g.setColor(16777130);

            g.fillRect(0, 35, 352, 312);

            drawWatermarks(g, 352 - watermarkWidth, 347 - watermarkHeight, 0, 347 - watermarkHeight);
        }
    }

    /**
     * Draws the full-screen border with four corners, used behind dialogs, options, previews and
     * the status page.
     */
    private static void paintBorder(Graphics g, DirectGraphics gdx, Image cornerImage) {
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

        if (cornerImage != null) {
            int cornerWidth = cornerImage.getWidth();
            int cornerHeight = cornerImage.getHeight();
            g.drawImage(cornerImage, 0, 0, 0);
            gdx.drawImage(cornerImage, 352 - cornerWidth, 0, 0, DirectGraphics.FLIP_HORIZONTAL);
            gdx.drawImage(cornerImage, 0, 416 - cornerHeight, 0, DirectGraphics.FLIP_VERTICAL);
            gdx.drawImage(cornerImage, 352 - cornerWidth, 416 - cornerHeight, 0, DirectGraphics.ROTATE_180);
        }

        // Watermarks inside the inner fill: the tree at the bottom right and the moon at the top
        // left, (7, 7).
        drawWatermarks(g, (352 - watermarkWidth) - 7, 416 - watermarkHeight - 6 - 1, 7, 7);
    }

	/**
	 * Creates the single menu player once; later calls keep the existing one.
	 */
	private void startMenuMusic()
	{
		if(musicPlayer == null)
		{
            musicFiles = new String[]{
                "/res/sound/menu.mid"
            };
            musicTrackTable = new int[][]{
                {
                    0, 0, 0
                }
            };
            musicLoopFlags = new boolean[]{
                true
            };
			musicPlayer = new SoundPlayer(musicFiles, musicTrackTable, musicLoopFlags, true);
		}
	}

	private void stopMusic()
	{
		// Always leaves musicPlayer null, whether or not a player existed.
		if(musicPlayer != null)
        {
            musicPlayer.release();
        }
		musicPlayer = null;
	}

	private void startTipMusic()
	{
        // Replaces the shared music tables and the player with a single non-looping tip track.
        musicFiles = new String[]{
            "/res/sound/tip.mid"
        };
        musicTrackTable = new int[][]{
            {
                0, 0, 0
            }
        };
        musicLoopFlags = new boolean[]{
            false
        };
		musicPlayer = new SoundPlayer(musicFiles, musicTrackTable, musicLoopFlags, true);
	}

	/**
	 * Releases and clears the player, then collects garbage. It does nothing when no player
	 * exists.
	 */
	private void stopAndResetMusic()
	{
		if(musicPlayer != null)
		{
			musicPlayer.release();
			musicPlayer = null;
			collectGarbage();
		}
	}

	/**
	 * Pauses without releasing, so playback can continue later.
	 */
	private void pauseMusic()
	{
		if(musicPlayer != null)
        {
            musicPlayer.pause();
        }
	}

    /**
     * Saves the current state in previousScreen and switches to 17, except when already in 9 or 17, so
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
            previousScreen = screenState;
            screenState = 17;
            if(musicPlayer != null)
            {
                musicPlayer.stopPlayback();
            }
            return;
        }
    }

    /**
     * Nothing is restored here. The state saved by hideNotify stays in previousScreen.
     */
    public final void showNotify()
    {
    }

    /**
     * Draws the tutorial info box with its page arrows.
     */
    private void paintInfoBox(Graphics graphics)
    {
        int arrowHeight = getImageHeight(scrollArrow);
        int arrowWidth = getSliceWidth(scrollArrow);
        drawDialogBox(graphics, 59, 139, 234, 138, true);
        // Text longer than one page starts just below the top arrow; shorter text is centred in
        // the box's 138-pixel height.
        if(infoBox.lines.length > infoLines)
        {
            infoBox.draw(graphics, 72 + 4, 139 + 5 + arrowHeight);
        } else
        {
            infoBox.draw(graphics, 72 + 4, 139 + (128 + 10 - listHeight(infoBox, UiConstants.smallLineHeight)) / 2);
        }
        // The arrows show when earlier or later pages exist and are centred on the box.
        if(infoBox.pageIndex > 0)
        {
            drawImageSlice(graphics, scrollArrow, 2, 59 + (234 - arrowWidth) / 2, 139 + (arrowHeight >> 1));
        }
        if(infoBox.pageIndex < infoBox.pageCount - 1)
        {
            drawImageSlice(graphics, scrollArrow, 1, 59 + (234 - arrowWidth) / 2, 277 - (arrowHeight * 3) / 2);
        }
    }

    /**
     * Builds the info text for the current tutorial step followed by strings[119], opens view 5,
     * and for steps 0 to 6 moves the menu cursor to the icon chosen for that step.
     */
    public final void initInfoBox()
    {
        infoScroll    = 0;
        // Lines per page fit between the two arrows: 10-pixel arrows and 18-pixel lines give (128
        // - 20) / 18 = 6.
        infoLines = (128 - 2 * getImageHeight(scrollArrow)) / UiConstants.smallLineHeight;
        infoBox     = null;
        // tutorialStep indexes LabelTable.infoTextIds, so the step must be within that table when
        // this is called.
        infoBox = new WrappedText(lookupTexts(LabelTable.infoTextIds)[gameClock.tutorialStep] + '\n' + strings[119], 72 + 128, UiConstants.smallLineHeight, infoLines, UiConstants.font, true, fontSmall);
        infoBox.setStyle((byte) 3, 0, 0xffffff, 0);
        roomView      = 5;
        // Indexes 0-3 select menuRow 0 with mainIconIndex equal to the index. Indexes 4-6 select menuRow 4
        // with insideIconIndex 0-2, and index 5 also calls getSick. Any other index leaves menuRow and
        // cursors unchanged.
        switch(gameClock.tutorialStep)
        {
        default:
            break;

        case 0:
            gameClock.menuRow = 0;
            mainIconIndex = 0;
            break;

        case 1:
            gameClock.menuRow = 0;
            mainIconIndex = 1;
            break;

        case 2:
            gameClock.menuRow = 0;
            mainIconIndex = 2;
            break;

        case 3:
            gameClock.menuRow = 0;
            mainIconIndex = 3;
            break;

        case 4:
            gameClock.menuRow = 4;
            insideIconIndex = 0;
            break;

        case 5:
            pet.getSick();
            gameClock.menuRow = 4;
            insideIconIndex = 1;
            break;

        case 6:
            gameClock.menuRow = 4;
            insideIconIndex = 2;
            break;
        }
    }

    /**
     * Same layout as paintInfoBox, applied to the message box.
     */
    private void paintMessageBox(Graphics graphics)
    {
        int arrowHeight = getImageHeight(scrollArrow);
        int arrowWidth = getSliceWidth(scrollArrow);
        drawDialogBox(graphics, 59, 139, 234, 138, true);
        if(messageBox.lines.length > messageLines)
        {
            messageBox.draw(graphics, 72 + 4, 139 + 5 + arrowHeight);
        } else
        {
            messageBox.draw(graphics, 72 + 4, 139 + (128 + 10 - listHeight(messageBox, UiConstants.smallLineHeight)) / 2);
        }
        if(messageBox.pageIndex > 0)
        {
            drawImageSlice(graphics, scrollArrow, 2, 59 + (234 - arrowWidth) / 2, 139 + (arrowHeight >> 1));
        }
        if(messageBox.pageIndex < messageBox.pageCount - 1)
        {
            drawImageSlice(graphics, scrollArrow, 1, 59 + (234 - arrowWidth) / 2, 277 - (arrowHeight * 3) / 2);
        }
    }

    /**
     * Opens view 7 with the message wrapped to 200 pixels and paged as in initInfoBox.
     */
    private void initMessageBox(String message)
    {
        roomView = 7;
        messageLines = (128 - 2 * getImageHeight(scrollArrow)) / UiConstants.smallLineHeight;
        messageBox     = null;
        messageBox = new WrappedText(message, 72 + 128, UiConstants.smallLineHeight, messageLines, UiConstants.font, true, fontSmall);
        messageBox.setStyle((byte) 3, 0, 0xffffff, 0);
    }

    /**
     * Same layout as paintInfoBox, plus the congratulation sprites.
     */
    private void paintAchievementPopup(Graphics graphics)
    {
        int arrowHeight = getImageHeight(scrollArrow);
        int arrowWidth = getSliceWidth(scrollArrow);
        drawDialogBox(graphics, 59, 139, 234, 138, true);
        if(achievementPopup.lines.length > achievementPopupLines)
        {
            achievementPopup.draw(graphics, 72 + 4, 139 + 5 + arrowHeight);
        } else
        {
            achievementPopup.draw(graphics, 72 + 4, 139 + (128 + 10 - listHeight(achievementPopup, UiConstants.smallLineHeight)) / 2);
        }
        if(achievementPopup.pageIndex > 0)
        {
            drawImageSlice(graphics, scrollArrow, 2, 59 + (234 - arrowWidth) / 2, 139 + (arrowHeight >> 1));
        }
        if(achievementPopup.pageIndex < achievementPopup.pageCount - 1)
        {
            drawImageSlice(graphics, scrollArrow, 1, 59 + (234 - arrowWidth) / 2, 277 - (arrowHeight * 3) / 2);
        }
        // congratulationOffsets must have one entry per sprite, which initAchievementPopup guarantees. The sprites
        // are spread over equal columns of the 234 width, each centred in its column and raised
        // above the box by its offset. For example, 3 sprites give 78-pixel columns centred at
        // x 98, 176 and 254.
        if(pet.congratulationSprites != null)
        {
            for(int i = 0; i < pet.congratulationSprites.length; i++)
            {
                pet.congratulationSprites[i].draw(graphics, 59 + i * (234 / pet.congratulationSprites.length) + ((234 / pet.congratulationSprites.length) >> 1), 139 - congratulationOffsets[i]);
            }
        }
    }

    /**
     * Builds the unlock popup: a header, a blank line, the achievement's name and its points. It
     * then opens view 8 and picks a random height for each congratulation sprite.
     */
    public final void initAchievementPopup()
    {
        achievementPopupPending = false;
        // This must be positive: it is the modulus below and the basis of achievementPopupLines.
        int textAreaHeight = 128 - 2 * getImageHeight(scrollArrow);
        achievementPopupLines = textAreaHeight / UiConstants.smallLineHeight;
        String lines[] = {
            strings[184], "", strings[180] + ": " + lookupTexts(LabelTable.achievementNameIds)[unlockedAchievement], strings[183] + ": " + AchievementFlags.points[unlockedAchievement]
        };
        achievementPopup  = null;
        achievementPopup = new WrappedText(lines, 72 + 128, UiConstants.smallLineHeight, achievementPopupLines, UiConstants.font, true, fontSmall);
        achievementPopup.setStyle((byte) 3, 0, 0xffffff, 0);
        roomView = 8;
        if(pet.congratulationSprites != null)
        {
            congratulationOffsets = new int[pet.congratulationSprites.length];
            for(int i = 0; i < congratulationOffsets.length; i++)
            {
                // The remainder lies between -(textAreaHeight-1) and textAreaHeight-1, so abs gives a height from 0 to
                // textAreaHeight-1.
                congratulationOffsets[i] = Math.abs(random.nextInt() % textAreaHeight);
            }

        }
    }

	/**
	 * Resets the achievement screen and counts the finished achievements for the summary.
	 */
	private void initAchievements()
	{
		achievementScrollY = 0;
		selectedAchievement = 0;
		completedCount = 0;
		textScroll = 0;
		for(int i = 0; i < AchievementFlags.completed.length; i++)
			if(AchievementFlags.completed[i])
				completedCount++;

		// the row height fills the list area with rows about one and a half lines high
		int rowCount = (416 - (35 + UiConstants.largeLineHeight + 4) - 104) / (UiConstants.largeLineHeight * 3 / 2);
		// The rows fill the list area exactly. With largeLineHeight 20 the area is 416 - 59 - 104
		// = 253, which gives 253 / 30 = 8 rows and rowHeight 253 / 8 = 31.
		rowHeight = (416 - (35 + UiConstants.largeLineHeight + 4) - 104) / rowCount;
	}

	/**
	 * Draws the achievement list (view 0) or one achievement's details (view 1). In view 0 it also
	 * moves the scroll toward the selection.
	 */
	private void paintAchievements(Graphics graphics)
	{
		fillScreen(graphics, 0);
		WrappedText textbox = null;
		TextMetrics rowFont = null;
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
			textbox = new WrappedText(lookupTexts(MenuLabels.labelIds)[2], 352 - 17 - 17, typeHeight, 1,
					UiConstants.font, true, bodyFont);
			textbox.setStyle((byte) 3, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, 17 + 12 + 2);

			int y = 35 + UiConstants.largeLineHeight;
			graphics.setColor(0xffecd4);
			graphics.drawLine(17, y - 4, 335, y - 4);
			graphics.fillRect(17, y - 2, 352 - 17 - 17, 2);
			graphics.drawLine(17, y + 1, 335, y + 1);

			y += 7;
			int trackHeight = 416 - y - 104;
			graphics.setColor(0x339966);
			// A scroll track at the right with its thumb at selectedAchievement / 24 of the
			// track's height; entry 12 puts it halfway.
			graphics.fillRect(331, y, 4, trackHeight);
			graphics.setColor(0x336eaf);
			// The thumb position assumes 24 achievements, matching the limit of 23 in handleAchievementsInput.
			graphics.fillRect(330, y + trackHeight * selectedAchievement / 24, 6, 14);
			graphics.setColor(0x73ffae);
			graphics.fillRect(331, y + 1 + trackHeight * selectedAchievement / 24, 4, 8);
			graphics.setColor(0x45ddbf);
			graphics.fillRect(331, y + 1 + trackHeight * selectedAchievement / 24 + 8, 4, 4);

			int rowY = y;
			// Clips to the list area, which runs from below the title rule to 104 pixels above the
			// bottom.
			graphics.setClip(17, y, 352 - 17 - 17, 416 - y - 104);
			// achievementScrollY is the list's pixel scroll offset. Only rows whose shifted top lies
			// within one large line of the visible band are drawn.
			for(int i = 0; i < AchievementFlags.completed.length; i++)
			{
				if(rowY - achievementScrollY > y - UiConstants.largeLineHeight && rowY - achievementScrollY < 416 - 104 + UiConstants.largeLineHeight)
				{
					if(i == selectedAchievement)
					{
						graphics.setColor(0x339966);
						graphics.fillRect(17, rowY - achievementScrollY + 7, 310, rowHeight - 14);
						rowFont = fontLarge;
					}
					else
					{
						rowFont = bodyFont;
					}

					// A finished achievement gets the done image in its points column.
					if (AchievementFlags.completed[i] && doneImage != null)
					{
						graphics.drawImage(doneImage, 229,
								rowY - achievementScrollY + (rowHeight - doneImage.getHeight()) / 2, 0);
					}

					String text = lookupTexts(LabelTable.achievementNameIds)[i];
					int width = measureText(text, rowFont, UiConstants.font);
					// The font's own clip keeps names inside the 212-pixel name column.
					rowFont.setClip(true, 17, y, 212, 416 - y - 104);
					if (width < 212)
					{
						textbox = new WrappedText(text, 212, typeHeight, 1, UiConstants.font,
								true, rowFont);
						textbox.setStyle((byte) 0, 0, 0xffffff, 0);
						textbox.draw(graphics, 17, rowY - achievementScrollY + (rowHeight - typeHeight) / 2);
					}
					else
					{
						if (i == selectedAchievement)
						{
							drawScrollingText(graphics, text, rowFont, 17, rowY - achievementScrollY
									+ (rowHeight - typeHeight) / 2, 212, UiConstants.largeLineHeight);
						}
						else
						{
							// A name too wide for the column shows its first word and dots, unless
							// the row is selected, in which case the whole name scrolls.
							textbox = new WrappedText(text.substring(0, text.indexOf(" ")) + ". . .", 212,
									typeHeight, 1, UiConstants.font, true, rowFont);
							textbox.setStyle((byte) 0, 0, 0xffffff, 0);
							textbox.draw(graphics, 17, rowY - achievementScrollY + (rowHeight - typeHeight) / 2);
						}
					}

					// Points are right-aligned in the column starting at x 229.
					rowFont.setClip(true, 229, y, 106, 416 - y - 104);
					textbox = new WrappedText(AchievementFlags.points[i] + "", 90, typeHeight, 1,
							UiConstants.font, true, rowFont);
					textbox.setStyle((byte) 1, 0, 0xffffff, 0);
					textbox.draw(graphics, 229, rowY - achievementScrollY + (rowHeight - listHeight(textbox, typeHeight))
							/ 2);
					graphics.setColor(0x6666cc);
					graphics.drawLine(17, rowY - achievementScrollY + rowHeight - 1, 327, rowY - achievementScrollY + rowHeight - 1);
				}
				// rowY advances for every achievement, drawn or not, so each row keeps a fixed
				// position in the list.
				rowY += rowHeight;
			}
			// rowFont is still null unless the loop drew at least one row, so the list must always
			// show some row.
			rowFont.setClip(true, 0, 0, 352, 416);

			if(scrolling)
			{
				// The target keeps the selection near the middle. With 7 visible rows halfRows is
				// 4, so selection 5 with rowHeight 31 targets 2 * 31 = 62. The list moves 2 pixels
				// a frame and stops at the target or at an end.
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
					// Scrolling down also stops once the last row has reached the bottom, at 24
					// rows minus the visible count, times rowHeight.
					if(achievementScrollY >= (selectedAchievement - (halfRows - 1)) * rowHeight || achievementScrollY >= (24 - visibleRows) * rowHeight)
					{
						scrolling = false;
						break;
					}
					achievementScrollY += 2;
					if(achievementScrollY > (selectedAchievement - (halfRows - 1)) * rowHeight)
					{
						achievementScrollY = (selectedAchievement - (halfRows - 1)) * rowHeight;
					}
					break;

				case 1:
					if(achievementScrollY <= (selectedAchievement - (halfRows - 1)) * rowHeight || achievementScrollY <= 0)
					{
						scrolling = false;
						break;
					}
					achievementScrollY -= 2;
					if(achievementScrollY < (selectedAchievement - (halfRows - 1)) * rowHeight)
					{
						achievementScrollY = (selectedAchievement - (halfRows - 1)) * rowHeight;
					}
					break;
				}
			}

			drawEdgeImages(graphics, footerImage, 0, 352 - halfWidth(footerImage),
					416 - imageHeight(footerImage) - 1);

			resetClip(graphics);

			// Summary lines: completed achievements out of all of them, then total points out of
			// 5000.
			textbox = new WrappedText(strings[180], 94 + 65, UiConstants.smallLineHeight, 10, UiConstants.font, true, fontSmall);
			textbox.setStyle((byte) 0, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, 312 + UiConstants.smallLineHeight);
			int labelHeight = listHeight(textbox, UiConstants.smallLineHeight);
			textbox = new WrappedText(completedCount + "/" + AchievementFlags.completed.length, 94 + 65, UiConstants.smallLineHeight, 10,
					UiConstants.font, true, fontSmall);
			textbox.setStyle((byte) 1, 0, 0xffffff, 0);
			textbox.draw(graphics, 17 + 159, 312 + UiConstants.smallLineHeight);

			textbox = new WrappedText(strings[183], 94 + 65, UiConstants.smallLineHeight, 10, UiConstants.font, true, fontSmall);
			textbox.setStyle((byte) 0, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, 312 + UiConstants.smallLineHeight + labelHeight + UiConstants.smallLineHeight);
			textbox = new WrappedText(achievementFlags.totalPoints + "/" + 5000, 94 + 65, UiConstants.smallLineHeight, 10,
					UiConstants.font, true, fontSmall);
			textbox.setStyle((byte) 1, 0, 0xffffff, 0);
			textbox.draw(graphics, 17 + 159, 312 + UiConstants.smallLineHeight + labelHeight + UiConstants.smallLineHeight);

			break;

		// Detail view: title, name, dotted rules, description, then the points and status centred
		// in the remaining area with the done image above them.
		case 1:
			bodyFont.setClip(true, 0, 0, 352, 416);
			fontSmall.setClip(true, 0, 0, 352, 416);

			textbox = new WrappedText(strings[185], 352 - 17 - 17, typeHeight, 1,
					UiConstants.font, true, bodyFont);
			textbox.setStyle((byte) 3, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, 17);

			y = 17 + UiConstants.largeLineHeight;
			graphics.setColor(0xffecd4);
			graphics.drawLine(17, y, 335, y);
			graphics.fillRect(17, y + 2, 352 - 17 - 17, 2);
			graphics.drawLine(17, y + 5, 335, y + 5);

			y = y + 5 + UiConstants.largeLineHeight / 2;
			textbox = new WrappedText(lookupTexts(LabelTable.achievementNameIds)[selectedAchievement], 352 - 17 - 17,
					UiConstants.largeLineHeight, 10, UiConstants.font, true, bodyFont);
			textbox.setStyle((byte) 3, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, y);

			y = y + listHeight(textbox, UiConstants.largeLineHeight);

			graphics.setColor(0x6666cc);
			// A dotted rule of 3-pixel dashes every 4 pixels.
			for(int i = 17; i < 352 - 17; i += 4)
			{
				graphics.drawLine(i, y, i + 2, y);
			}

			y = y + UiConstants.smallLineHeight;
			textbox = new WrappedText(lookupTexts(LabelTable.achievementDescriptionIds)[selectedAchievement], 352 - 17 - 17,
					UiConstants.smallLineHeight, 10, UiConstants.font, true, fontSmall);
			textbox.setStyle((byte) 3, 0, 0xffffff, 0);
			textbox.draw(graphics, 17, y);

			y = y + listHeight(textbox, UiConstants.smallLineHeight);

			for(int i = 17; i < 352 - 17; i += 4)
			{
				graphics.drawLine(i, y, i + 2, y);
			}

			graphics.setColor(0xffffaa);
			graphics.fillRect(17, y + 2, 352 - 17 - 17, 416 - y - 17);

			String[] lines = null;
			// Both cases show the points. Only the second line differs: strings[181] for an
			// unfinished achievement, strings[180] for a finished one.
			if(!AchievementFlags.completed[selectedAchievement])
			{
				lines = new String[2];
				lines[0] = AchievementFlags.points[selectedAchievement] + " " + strings[183];
				lines[1] = strings[181];
			}
			else
			{
				lines = new String[2];
				lines[0] = AchievementFlags.points[selectedAchievement] + " " + strings[183];
				lines[1] = strings[180];
			}
			textbox = new WrappedText(lines, 352 - 17 - 17, UiConstants.largeLineHeight, 10, UiConstants.font, true, bodyFont);
			textbox.setStyle((byte) 3, 0, 0xffffff, 0);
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

	private void handleAchievementsInput()
	{
		// Keys are ignored while the list is still scrolling toward a new selection.
		if (!scrolling)
		{
			if (viewState == 0)
			{
				if (KeyInput.isPressed(2))
				{
					// The selection is limited to 0 to 23.
					if (selectedAchievement < 23)
					{
						selectedAchievement ++;
						scrolling = true;
						scrollDirection = 0;
						textScroll = 0;
					}
				}
				else if (KeyInput.isPressed(1))
				{
					if (selectedAchievement > 0)
					{
						selectedAchievement --;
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
					changeScreen((byte) 3);
					// Font clips are reset before leaving, so other screens draw their text
					// unclipped.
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
	
	/**
	 * Draws text shifted left by textScroll inside a clip inset by one "W" width on each side,
	 * then advances the scroll by one pixel.
	 */
	private static void drawScrollingText(Graphics graphics, String text, TextMetrics textmetrics, int x,
			int y, int width, int height)
	{
		if(textmetrics != null)
		{
			textmetrics.setClip(true, x + textmetrics.charsWidth("W".toCharArray()), y, width - textmetrics.charsWidth("W".toCharArray())
					* 2, height);
			textmetrics.drawString(graphics, text, x - textScroll, y, 0x14);
		}
		// The scroll grows until the whole text width has passed.
		if(textScroll < measureText(text, textmetrics, UiConstants.font))
		{
			textScroll += 1;
		}
		else
		{
			// Once the whole text has passed, it restarts at -width, entering from the box's right
			// edge. With width = 212, it reappears at x + 212.
			textScroll = -width;
		}
	}
	
	private static void drawWatermarks(Graphics graphics, int treeX, int treeY, int moonX, int moonY)
	{
		// A negative x hides that watermark.
		if (treeWatermark != null && treeX >= 0)
		{
			treeWatermark.draw(graphics, treeX, treeY);
		}

		if (moonWatermark != null && moonX >= 0)
		{
			moonWatermark.draw(graphics, moonX, moonY);
		}
	}

	/**
	 * A 2-pixel border frame with the corner image in each corner, used as the selection
	 * highlight.
	 */
	private static void drawFrame(Graphics graphics, int x, int y, int w, int h)
	{
		graphics.setColor(0x339966);
		graphics.fillRect(x, y, w, h);
		graphics.setColor(0xffff55);
		graphics.fillRect(x + 2, y + 2, w - 4, h - 4);

		if (smallCornerImage != null)
		{
			int cornerWidth = smallCornerImage.getWidth();
			int cornerHeight = smallCornerImage.getHeight();

			graphics.drawImage(smallCornerImage, x, y, 0);
			// A single corner image serves all four corners through DirectGraphics' flips and
			// its 180-degree rotation.
			// directGraphics must be set whenever a corner image exists.
			directGraphics.drawImage(smallCornerImage, x + w - cornerWidth, y, 0, DirectGraphics.FLIP_HORIZONTAL);
			directGraphics.drawImage(smallCornerImage, x, y + h - cornerHeight, 0, DirectGraphics.FLIP_VERTICAL);
			directGraphics.drawImage(smallCornerImage, x + w - cornerWidth, y + h - cornerHeight, 0, DirectGraphics.ROTATE_180);
		}
	}

	/**
	 * x and y are the 120-pixel window's corner. The frame starts 9 pixels outside it, so its size
	 * is 138 = 120 + 2 * 9.
	 */
	private static void drawPanel(Graphics g, int x, int y)
	{
		x -= 9;
		y -= 9;
		g.setColor(0xffffff);
		// Nested fills: a 3-pixel outer band, a 1-pixel line, a 2-pixel band, then the 120-pixel
		// window fill 9 pixels in.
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
			int cornerWidth = largeCornerImage.getWidth();
			int cornerHeight = largeCornerImage.getHeight();

			g.drawImage(largeCornerImage, x, y, 0);
			directGraphics.drawImage(largeCornerImage, x + 138 - cornerWidth, y, 0, DirectGraphics.FLIP_HORIZONTAL);
			directGraphics.drawImage(largeCornerImage, x, y + 138 - cornerHeight, 0, DirectGraphics.FLIP_VERTICAL);
			directGraphics.drawImage(largeCornerImage, x + 138 - cornerWidth, y + 138 - cornerHeight, 0, DirectGraphics.ROTATE_180);
		}
	}

    public final void takePetInside() {
        // Room view 10 pairs with in/out animation 0, and 11 pairs with animation 1. The tick
        // restarts so each call begins its animation from the start.
        roomView = 10;
        if (inoutSprite != null)
            inoutSprite.setAnimationPlays(0, 1);
        softKeyTick = 0;
    }

    /**
     * Mirrors takePetInside with animation 1 and room view 11.
     */
    private void takePetOutside() {
        roomView = 11;
        if (inoutSprite != null)
            inoutSprite.setAnimationPlays(1, 1);
        softKeyTick = 0;
    }

}
