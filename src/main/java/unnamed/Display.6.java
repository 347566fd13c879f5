package unnamed;

import game.Panda;

import java.io.DataInputStream;
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas that draws and handles input for the menu, the pet selection and the game screen. Its
 * layout is fixed to a 352x416 area.
 */
public final class Display extends Canvas implements Runnable {
    public Pet levelData;

    public static Random random = new Random();

    public BaseScreen controller;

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
    public int animFrame;
    public int scrollC;
    public int scrollD;
    public int counter;
    public int cursorB;
    public int cursorC;
    public AnimatedSprite blankCell;
    public AnimatedSprite dayBackdrop;
    public AnimatedSprite darkCell;
    public Effect[] effects;
    public Image frameImage;


    
    public byte screenState;
    public byte mode;
    public byte flagA; 
    public byte flagB;
    
    
    public static int textScroll;
    public int arrowOffset;

    public int[] levels;
    public int[] overlayIndexE;
    public int[] receivedBodyIds;
    public int[] receivedBackdropIds;
    public int[] heights;
    public int[] itemPositions;
    public int[] receivedOffsetX;
    public int[] receivedOffsetY;
    public int[] offsets;
    public int[] receivedFlags;

    public static AnimatedSprite dialogBox;
    public static Image largeCornerImage;
    public AnimatedSprite softKeys;
    public int inoutWidth;
    public int inoutHeight;
    public int menuIndex3;
    public int cellIndexA;
    public int cellIndexB;
    public byte flagF;
    public GameClock gameClock;

    /**
     * Returns a sorted copy and leaves source unchanged. It uses a bubble sort, ascending or
     * descending, and an empty array gives an empty result.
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
     * Advances the in-game day, but only once startDelay exceeds 8 and only while screenState is
     * 0, flagA is 1 and flagB is 0. It is driven one tick per call.
     */
    private void advanceClock() {
        if(gameClock.startDelay <= 8) {
            return;
        }

        if(screenState == 0 && flagA == 1 && flagB == 0) {
            // ticks counts 0..8000 and wraps to 0 on the following call, so one day is 8001 calls.
            // The wrap is where days and, if happy, happyDays grow.
            if(gameClock.ticks < 8000) {
                ++gameClock.ticks;
            } else {
                gameClock.ticks = 0;
                levelData.days++;
                if (levelData.happy) levelData.happyDays++;
            }

            // Ticks 0..5000 are the active part of the day and 5001..8000 the inactive part. Each
            // flag flip runs its side effects once: waking clears sleepPending and idleTicks, and
            // going inactive calls initClouds.
            if(gameClock.ticks <= 5000) {
                if(!gameClock.active) {
                    gameClock.active = true;
                    levelData.sleepPending = false;
                    levelData.idleTicks = 0;
                }
            } else if(gameClock.active) {
                gameClock.active = false;
                initClouds();
            }

            // Runs every 1000 ticks, tick 0 included, so there are nine checkpoints per day. At
            // each one the stats decay and favoriteFood is re-rolled to 0..2.
            if(gameClock.ticks % 1000 == 0) {
                levelData.decayAll();
                levelData.favoriteFood = randomRange(3, 0);
                // This is the same as skipping when state is 0 and action is 2 or 4; no illness
                // roll happens in those two cases.
                if(!(levelData.state == 0 && levelData.action == 2) && (levelData.state != 0 || levelData.action != 4)) {
                    // randomRange(100, 0) is 0..99, so an illnessRisk of r gives an r% chance when
                    // r is between 0 and 100. A risk of 0 never triggers and 100 or more always
                    // does, unless blocked.
                    if(!gameClock.blocked && flagB == 0 && levelData.illnessRisk > randomRange(100, 0)) {
                          levelData.getSick();
                    }
                }
            }

        }

    }



    public static int randomRange(int range, int base) {
        // The remainder of nextInt() lies strictly between -range and range, so after Math.abs the
        // result is base through base + range - 1. For example, randomRange(3, 0) gives 0, 1 or 2.
        // A range of 0 throws ArithmeticException.
        return Math.abs(random.nextInt() % range) + base;
    }

    /**
     * Prefers the bitmap font metrics and falls back to the device font. It returns 0 when both
     * are null.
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
    
    public static TextMetrics fontSmall;
    public static TextMetrics bodyFont;
    public static TextMetrics fontLarge;

    public Image cakeImage;
    public Image coverImage;
    public Image titleImage;
    public int menuSelectedIndex;
    public boolean blinkUp = true;
    public int menuScrollOffset;
    public int visibleMenuRows;
    public int menuBarHeight;
    public int menuState;
    public boolean ownPetEnabled;
    public AnimatedSprite buttons[];
    public int petWidth;
    public int petHeight;
    public Image handImage;
    public int petSide;
    public int selectedSide;
    public static Image footerImage;
    public Image[] cornerImages;
    public Image firebugImage;

    public WrappedText leftMenu;
    public WrappedText rightMenu;
    public boolean infoVisible = true;
    public Image headImage;
    public Image levelImage;
    public Image[] barImages;
    
    
    public byte resultFlag;
    public int scoreBuffer[] = new int[8];
    public final int[] defaultScores = new int[] {
        800, 700, 600, 500, 400, 300, 200, 100
    };
    public static String[] messages;
    public static String moreGamesUrl = null;
    public boolean moreGamesEnabled;
    public int nextImageOffsetX[][];
    public int nextImageOffsetY[][];
    public static Image starImage;
    public int starStepX;
    public int starStepY;
    public int topMargin;
    public Image menuSelectorImage;
    public static Image arrowImage;
    public Image bottomImage;
    public AnimatedSprite overlay;
    public int lastInput;
    public AnimatedSprite soundSprite;
    public int gridSize;
    public int lastTick;
    public SoundPlayer inputController;
    public int statsLines;
    public Image doneImage;

    public Image frameImage2;
    public static int animTick;
    public static int cornerInsetY;

    private void paintMenuRows(Graphics g) {
    	
    	//绘制背景
		fillScreen(g, 0);
		paintBackground(g, true, false);

		//绘制菜单标题
		if (titleImage != null)
			g.drawImage(titleImage, (352 - titleImage.getWidth()) / 2, 0, 0);

		int cmY = 0;
		int cmW = 0;

		int m = topMargin + 5;
		// The four nested fills draw a border on the top and bottom of the bar: 3px dark, 1px
		// light, 2px dark, then the light body. This needs menuBarHeight of at least 12.
		g.setColor(0x202342);
		g.fillRect(0, m, 352, menuBarHeight);
		g.setColor(0xffffaa);
		g.fillRect(0, m + 3, 352, menuBarHeight - 6);
		g.setColor(0x202342);
		g.fillRect(0, m + 4, 352, menuBarHeight - 8);
		g.setColor(0xffffaa);
		g.fillRect(0, m + 6, 352, menuBarHeight - 12);
		drawIcons(g, 352 - animTick, m + 6 + menuBarHeight - 12 - cornerInsetY, 0, m + 6
				+ menuBarHeight - 12 - cornerInsetY);
		
		// Centres the rows in the bar. Each row is rowHeight tall with a gap of 2/3 rowHeight. For
		// example, with rowHeight 12 and 4 rows the block is 48 + 24 = 72, giving a start of m +
		// (menuBarHeight - 72) / 2.
		int i = m
				+ (menuBarHeight - UiConstants.rowHeight * visibleMenuRows - UiConstants.rowHeight * 2 * (visibleMenuRows - 1) / 3)
				/ 2;
		WrappedText rowsWT[] = new WrappedText[visibleMenuRows];

		// 跳过隐藏的菜单项时的下标偏移
		int j = 0;
		// Hidden entries keep their label slots: index 1 is the own-pet entry and index 5 is more
		// games. j is the number of hidden slots passed so far. It is first advanced past the rows
		// scrolled off the top, so visible rows map to the right label index.
		int ca = 0;
		for (int skipRow = 0; skipRow < menuScrollOffset; skipRow++) {
			if (!ownPetEnabled && (skipRow + j) == 1)
				j++;
			if (!moreGamesEnabled && (skipRow + j) == 5) {
				j++;
			}
		}

        //各个菜单选项
		TextMetrics withOutTM;
		for (int row = 0; row < visibleMenuRows; row++) {
			int itemIndex = (menuScrollOffset + row);
			if (!ownPetEnabled && (itemIndex + j) == 1)
				j++;
			if (!moreGamesEnabled && (itemIndex + j == 5)) {
				j++;
			}

			if (row == menuSelectedIndex) {
				// 选择的菜单用大字体显示
				withOutTM = fontLarge;
			} else {
				// 其它菜单用普通字体显示
				withOutTM = bodyFont;
			}

			
			// Label 6 is the music toggle. Its text gets a suffix chosen by infoVisible, and the
			// width is measured on the same string so the highlight fits it.
			if(itemIndex+j == 6){
				cmW = measureText(lookupTexts(MenuLabels.labelIds)[itemIndex
						+ j] +": " +(infoVisible?messages[12]:messages[13]), withOutTM, UiConstants.menuFont);
				
				// 绘制菜单文字
				rowsWT[row] = new WrappedText(lookupTexts(MenuLabels.labelIds)[itemIndex
						+ j] +": " +(infoVisible?messages[12]:messages[13]), 352, UiConstants.bodyTop, 10,
						UiConstants.menuFont, true, withOutTM);
			} else {
				cmW = measureText(lookupTexts(MenuLabels.labelIds)[itemIndex
						+ j], withOutTM, UiConstants.menuFont);
				
				// 绘制菜单文字
				rowsWT[row] = new WrappedText(lookupTexts(MenuLabels.labelIds)[itemIndex
						+ j], 352, UiConstants.bodyTop, 10,
						UiConstants.menuFont, true, withOutTM);
			}

            int highlightHeight;
            int highlightY;
            int highlightWidth;

            if (row == menuSelectedIndex) {
                // The highlight is 4/3 of the row height. It is raised by rowHeight/6, which is
                // half of the extra third, so the text stays vertically centred. Its width is 4/3
                // of the text width.
                highlightHeight = UiConstants.rowHeight * 4 / 3;
                highlightY = i - UiConstants.rowHeight / 6;
                highlightWidth = cmW * 4 / 3;

                //自适应位置
                if (menuSelectorImage != null
                        && highlightWidth > 352 - menuSelectorImage.getWidth() * 2) {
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
            rowsWT[row].setOutline((byte) 3, 0, 0xffffff, 0);
            rowsWT[row].draw(g, 0, (i));
            i += UiConstants.rowHeight + UiConstants.rowHeight * 2 / 3;
		}

		int arrowWidth = getSliceWidth(arrowImage);
		int arrowHeight = getImageHeight(arrowImage);

		//上下箭头绘制
		drawImageSlice(g, arrowImage, 2, (352 - arrowWidth) / 2, topMargin + 11 + arrowHeight - arrowOffset);
		drawImageSlice(g, arrowImage, 1, (352 - arrowWidth) / 2, i + arrowOffset);

		// Bounces the arrows between offsets 0 and 4, one pixel per frame, moving them apart and
		// back.
		if (blinkUp) {
			if (arrowOffset < 4)
				arrowOffset++;
			else
				blinkUp = false;
		} else if (arrowOffset > 0)
			arrowOffset--;
		else{
			blinkUp = true;
		}
		
		// Anchors the footer to the bottom of the 416px screen.
		drawEdgeImages(g, footerImage, 0, -1, 416 - imageHeight(footerImage));
	}

	private void loadMenuAssets() {
		try {
			coverImage = Image.createImage("/res/cover.png");
			buttons = new AnimatedSprite[2];
			buttons[0] = new AnimatedSprite("/res/sex.dat", "/res/sex.png");
			buttons[1] = new AnimatedSprite("/res/sex.dat", "/res/sex.png");
			buttons[1].setAnimation(2);
			petWidth = getSliceWidth(buttons[0]);
			petHeight = getImageHeight(buttons[0]);
			handImage = Image.createImage("/res/hand.png");
			menuSelectorImage = Image.createImage("/res/menuSelector.png");
			starImage = Image.createImage("/res/menuBack.png");
			starStepX = starImage.getWidth();
			starStepY = starImage.getHeight();



			// Built only once and kept across menu reloads. The grid has 3 extra tiles per axis
			// and starts two steps off-screen, so scrolled tiles still cover the edges. For
			// example, a 32px step gives 352/32 + 3 = 14 columns at x = -64 .. 352.
			if (nextImageOffsetX == null) {
				int cols=0, rows=0;

				cols = 352 / starStepX + 3;
				rows = 416 / starStepY + 3;

				nextImageOffsetX = new int[rows][cols];
				nextImageOffsetY = new int[rows][cols];

				for(int row = 0; row < rows; row++) {
					for(int col = 0; col < cols; col++) {
						nextImageOffsetX[row][col] = (col-2) * starStepX;
						nextImageOffsetY[row][col] = (row-2) * starStepY;

					}
				}
			}
			titleImage = Image.createImage("/res/gameTitle.png");
			topMargin = titleImage.getHeight();
			titleImage.getWidth();
			doneImage = Image.createImage("/res/achi.png");
			loadPictures();
			RecordStoreCache rsm;
			(rsm = new RecordStoreCache()).open("ownPet");
			int ownFlag;
			if ((ownFlag = RecordStoreCache.getInt("own", 0)) == 0)
				ownPetEnabled = false;
			else {
				ownPetEnabled = true;
			}
			rsm.close();

			soundSprite = new AnimatedSprite("/res/sound.dat", "/res/sound.png");
			gridSize = getSliceWidth(soundSprite);
			lastTick = getImageHeight(soundSprite);


			startMenuMusic();

			fontLarge = new TextMetrics(new DataInputStream(this.getClass()
					.getResourceAsStream("/res/fontL_w.ssf")), (int[][]) null);

		} catch (Exception ex) {
			ex.printStackTrace();
		}

		menuSelectedIndex = 0;
		menuState = 0;
		menuScrollOffset = 0;


		collectGarbage();
	}

	private void releaseMenuAssets() {

		coverImage = null;

		starImage = null;
		titleImage = null;
		menuSelectorImage = null;
		handImage = null;
		if (soundSprite != null)
			soundSprite.data.frames = null;
		soundSprite = null;
		doneImage = null;

		fontLarge = null;

		try {
			RecordStoreCache rsm;
            (rsm = new RecordStoreCache()).open("ownPet");
            rsm.put("own", new StringBuffer().append("").append(ownPetEnabled ? 1 : 0).toString());
            rsm.close();
        } catch(Exception _ex) {}

        //内存清理
        collectGarbage();
    }

    private void handleMenuKeys() {

    	// len counts only visible entries, while menuState indexes all labels, hidden ones
    	// included. menuSelectedIndex and menuScrollOffset work in visible-entry space.
    	int len = lookupTexts(MenuLabels.labelIds).length;
    	if(!ownPetEnabled) len--;
    	if(!moreGamesEnabled) len--;
    	
        // Keys 4 or 1 move back, keys 8 or 2 move forward, and 1048576 or 65536 activate the entry
        // named by menuState.
        if(!KeyInput.isDown(4) && !KeyInput.isDown(1)) {
            if(!KeyInput.isDown(8) && !KeyInput.isDown(2)){
                if(KeyInput.isDown(1048576) || KeyInput.isDown(65536)) {
                	
                    switch(menuState) {
                    
                    case 0: //new game or own pet
                        if (ownPetEnabled) {
                            setDialog((byte) 2);
                            return;
                        }
                        requestState((byte)7);
                        return;
                        
                    case 1:
                        setMode((byte)1);
                        return;
                        
                    case 2:
                        resetSelection();
                        requestState((byte) 18);
                        return;
                        
                    case 3:
                        setMode((byte)7);
                        menuIndex3 = 0;
                        cellIndexB = 0;
                        cellIndexA = 0;
                        flagF = 0;
                        return;
                        
                    case 4:
                        requestState((byte)14);
                        resultFlag = 0;
                        return;
                        
                    case 5: //更多游戏
                    	Thread launcher;

                    	(launcher = new Thread() {
                            public final void run() {
                                if(Display.moreGamesUrl != null) {
                                    try {
										Panda.midlet.platformRequest(Display.moreGamesUrl);
									} catch (ConnectionNotFoundException e) {
										e.printStackTrace();
									}
                                }
                            }
                        }).start();
                        // The request runs on its own thread, so this handler does not block on
                        // it. The application is destroyed right after starting that thread.
                        Panda.midlet.destroyApp(true);
                        
                        return;
                    	
                    case 6://是否播放背景音乐
                    	infoVisible = !infoVisible;
                    	
                    	if(infoVisible){
                    		
                    		//播放背景音
                    		if(inputController != null)
                    		inputController.play(0, -1);
                    		
                    	}else{
                    		
                    		//停止播放背景音
                    		pauseMusic();
                    	}
                    	
                    	return;
                    case 7:
                    	requestState((byte)10);
                    	if (leftMenu != null && leftMenu.pager != null) {
                            leftMenu.pageIndex = 0;
                            leftMenu.pager.scrollOffset = 0;
                        }
                    	return;
                    case 8:
                    	requestState((byte)11);
                    	if (rightMenu != null && rightMenu.pager != null) {
                            rightMenu.pageIndex = 0;
                            rightMenu.pager.scrollOffset = 0;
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
                    menuSelectedIndex = 0;
                    menuScrollOffset = 0;
                }

                //菜单排列顺序
                if(menuState < lookupTexts(MenuLabels.labelIds).length - 1)
                    menuState++;
                else
                    menuState = 0;

                //处理与可选项不符的项
                if(!ownPetEnabled && menuState == 1)
                    menuState++;
                if(!moreGamesEnabled && menuState == 5) {
                    menuState++;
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
                // Wrapping from the top lands on the last row of the last page. For example, with
                // len 8 and 4 visible rows the scroll offset becomes 4.
                menuSelectedIndex = visibleMenuRows - 1;
                //菜单开始下标
                menuScrollOffset = len - menuSelectedIndex - 1;
            }
            //菜单状态
            if(menuState > 0)
                menuState--;
            else
                menuState = lookupTexts(MenuLabels.labelIds).length - 1;

            //处理与可选项不符的项
            if(!moreGamesEnabled && menuState == 5)
                menuState--;
            
            if(!ownPetEnabled && menuState == 1)
                menuState--;
        }
    }

    private void loadGameImages() {
        try {
            bubbleImage = Image.createImage("/res/bb.png");

            mainImages = new Image[4];
            for(int index = 0; index < mainImages.length; index++) {
                mainImages[index] = Image.createImage((new StringBuffer()).append("/res/b").append(index).append(".png").toString());
            }

            bannerImages = new Image[3];
            for(int index = 0; index < bannerImages.length; index++) {
                bannerImages[index] = Image.createImage((new StringBuffer()).append("/res/rb").append(index).append(".png").toString());
            }

            subImages = new Image[7];
            // Only the first length-1 slots are loaded from files. The last slot of this array, of
            // frameImages and of secondImages all hold the shared bubbleImage.
            for(int index = 0; index < subImages.length - 1; index++) {
                subImages[index] = Image.createImage((new StringBuffer()).append("/res/gb").append(index).append(".png").toString());
            }
            subImages[subImages.length - 1] = bubbleImage;

            frameImages = new Image[4];
            for(int index = 0; index < frameImages.length - 1; index++) {
                frameImages[index] = Image.createImage((new StringBuffer()).append("/res/ib").append(index).append(".png").toString());
            }
            frameImages[frameImages.length - 1] = bubbleImage;

            secondImages = new Image[4];
            for(int index = 0; index < secondImages.length - 1; index++) {
                secondImages[index] = Image.createImage((new StringBuffer()).append("/res/fb").append(index).append(".png").toString());
            }
            secondImages[secondImages.length - 1] = bubbleImage;

            blankCell = new AnimatedSprite("/res/bg0.dat", "/res/bg0.png");
            // The day backdrop is reused if it is already loaded. unloadGameImages keeps it when
            // mode is 3.
            if(dayBackdrop == null) {
                dayBackdrop = new AnimatedSprite("/res/bg1.dat", "/res/bg1.png");
            }


            darkCell = new AnimatedSprite("/res/bg2.dat", "/res/bg2.png");
            


            highlightImage = Image.createImage("/res/ifSelector.png");
            cakeImage = Image.createImage("/res/cake.png");
            frameImage = Image.createImage("/res/propFlash.png");
            


            effects = new Effect[1];


            cornerImages = new Image[2];
            for(int index = 0; index < cornerImages.length; index++) {
                cornerImages[index] = Image.createImage((new StringBuffer()).append("/res/lens").append(index).append(".png").toString());
            }

            firebugImage = Image.createImage("/res/firebug.png");
            // The head image file and the dialogBox animation are both picked by levelData.sex, so
            // levelData must exist before this runs.
            headImage = Image.createImage((new StringBuffer()).append("/res/head").append(levelData.sex).append(".png").toString());
            levelImage = Image.createImage("/res/level.png");
            
            barImages = new Image[5];
            for(int index = 0; index < barImages.length; index++) {
                barImages[index] = Image.createImage((new StringBuffer()).append("/res/propertyBar").append(index).append(".png").toString());
            }
          
            buttonImages = new Image[14];
            for(int index = 0; index < buttonImages.length; index++) {
                buttonImages[index] = Image.createImage((new StringBuffer()).append("/res/i").append(index).append(".png").toString());
            }

            bottomImage = Image.createImage("/res/ifBar.png");
            overlay = new AnimatedSprite("/res/ifSelectorA.dat", "/res/ifSelectorA.png");
            frameImage2 = Image.createImage("/res/petInfoCorner.png");

            dialogBox = new AnimatedSprite("/res/headIcon.dat", "/res/headIcon.png");
            dialogBox.setAnimation(levelData.sex);
            checkImage = Image.createImage("/res/ifSubselector.png");
            largeCornerImage = Image.createImage("/res/pictureCorner.png");

            softKeys = new AnimatedSprite("/res/inout.dat", "/res/inout.png");
            inoutWidth = getSliceWidth(softKeys);
            inoutHeight = getImageHeight(softKeys);


        } catch(Exception exception) {
            exception.printStackTrace();
        }

        // Scroll and cursor state reset even if image loading failed part way.
        scrollA = 0;
        counter = 0;
        scrollC = 0;
        animFrame = 0;
        cursorB = 0;
        scrollD = 0;
        menuIndex2 = 0;
        cursorC = 0;
        lastInput = 0;
    }

    private void unloadGameImages() {
        bubbleImage = null;
        int index;
        if(mainImages != null) {
            for(index = 0; index < mainImages.length; index++) {
                mainImages[index] = null;
            }
        }
        mainImages = null;
        if(subImages != null) {
            for(index = 0; index < subImages.length; index++) {
                subImages[index] = null;
            }
        }
        subImages = null;
        if(frameImages != null) {
            for(index = 0; index < frameImages.length; index++) {
                frameImages[index] = null;
            }
        }
        frameImages = null;
        if(secondImages != null) {
            for(index = 0; index < secondImages.length; index++) {
                secondImages[index] = null;
            }
        }
        secondImages = null;


        blankCell = null;
        // Keeps the day backdrop in mode 3 so loadGameImages can reuse it.
        if(this.mode != 3) {
            dayBackdrop = null;
        }

        
        highlightImage = null;
        frameImage = null;
        cakeImage = null;
        // levelData must be non-null here; it is dereferenced without a check.
        levelData.releaseSprites();

        if(cornerImages != null) {
            for(index = 0; index < cornerImages.length; index++) {
                cornerImages[index] = null;
            }
        }
        cornerImages = null;
        
        if(buttonImages != null) {
            for(index = 0; index < buttonImages.length; index++) {
            	buttonImages[index] = null;
            }
        }
        buttonImages = null;


        firebugImage = null;
        headImage = null;
        levelImage = null;
        if(barImages != null) {
            for(index = 0; index < barImages.length; index++) {
                barImages[index] = null;
            }
        }
        barImages = null;
        bottomImage = null;

        
        if(overlay != null) {
            overlay.data.frames = null;
        }
        overlay = null;

        checkImage = null;
        frameImage2 = null;
        if(dialogBox != null) {
            dialogBox.data.frames = null;
        }
        dialogBox = null;
        largeCornerImage = null;
        if(softKeys != null) {
            softKeys.data.frames = null;
        }
        softKeys = null;

        collectGarbage();
    }

    private void createPet() {
        levelData = new Pet(this);
    }

    private void drawPetSelect(Graphics g) {
        paintBackground(g, true, true);
        WrappedText wt = new WrappedText(messages[86], 330, UiConstants.bodyTop, 10,
                UiConstants.menuFont, true, bodyFont);
        wt.setOutline((byte) 3, 0, 0xffffff, 0);
        wt.draw(g, 3 + 8, 35 + UiConstants.bodyTop);
        if(buttons != null) {
            int gap = petWidth * 4 / 3;
            // Centres both pets and the gap between them, where the gap is 4/3 of a pet's width.
            // For example, with petWidth 60 the gap is 80 and left = (352 - 200) / 2 = 76.
            int left = (352 - petWidth * 2 - gap) / 2;
            // Centres the pets vertically in the 312px band that starts at y 35.
            int top = 35 + (312 - petHeight) / 2;
            // The selected side shows the highlighted animation pair. Side 0 uses 1 and 2, side 1
            // uses 0 and 3.
            if(petSide == 0) {
                buttons[0].setAnimation(1);
                buttons[1].setAnimation(2);
            } else {
                buttons[0].setAnimation(0);
                buttons[1].setAnimation(3);
            }

            buttons[0].draw(g, left, top);
            buttons[1].draw(g, left + petWidth + gap, top);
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

    private void handleInput2() {
        if(KeyInput.isDown(4) || KeyInput.isDown(8)) {
            // With only two sides, up and down both just toggle.
            petSide = petSide == 0 ? 1 : 0;
        } else {
            // Records the chosen side before moving on to state 8.
            if(KeyInput.isDown(1048576) || KeyInput.isDown(65536)) {
                if(petSide == 0) {
                    selectedSide = 0;
                } else {
                    selectedSide = 1;
                }

                requestState((byte) 8);
                return;
            }

            // Key 131072 backs out to state 3 without recording a side.
            if(KeyInput.isDown(131072)) {
                requestState((byte) 3);
                return;
            }
        }

    }



}
