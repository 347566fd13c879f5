package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import java.util.Random;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Display extends Canvas implements Runnable {
	private static final byte DISPLAY_STATE_READY = 1;

	/**
	 * Number of picture slots. Every per-slot array is indexed 0 to 29, and loadPictures reads
	 * records with suffixes 0 to 29.
	 */
	private static final int MAX_DISPLAYED_ITEMS = 30;
	private static final int MAX_DAILY_ITEMS = 2;

	public static Controller primaryController;
	public static Controller secondaryController;
	public static DirectGraphics directGraphics;
	public static Random random = new Random();
	public Image[] bannerImages;
	public int currentIndex;
	public byte flagB;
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
	public boolean flagG;
	public Image[] cornerImages;
	public static Image largeCornerImage;

	// Reads the "myPicture" and "receivedPicture" records; each is "name:value:value:..."
	private void loadPictures() throws Exception {
		cellType = new int[MAX_DISPLAYED_ITEMS];
		frameIndex = new int[MAX_DISPLAYED_ITEMS];
		pictureX = new int[MAX_DISPLAYED_ITEMS];
		pictureFrame = new int[MAX_DISPLAYED_ITEMS];
		itemWidth = new int[MAX_DISPLAYED_ITEMS];
		itemHeight = new int[MAX_DISPLAYED_ITEMS];
		pictureAges = new int[MAX_DISPLAYED_ITEMS];
		pictureNames = new String[MAX_DISPLAYED_ITEMS];
		pictureSeed = new long[MAX_DISPLAYED_ITEMS];
		pictureHealth = new int[MAX_DISPLAYED_ITEMS];
		pictureHeight = new int[MAX_DISPLAYED_ITEMS];
		pictureColor = new int[MAX_DISPLAYED_ITEMS];
		overlayIndexC = new int[MAX_DISPLAYED_ITEMS];
		levels = new int[MAX_DISPLAYED_ITEMS];
		overlayIndexE = new int[MAX_DISPLAYED_ITEMS];
		overlayIndexB = new int[MAX_DISPLAYED_ITEMS];
		isLightTile = new boolean[MAX_DISPLAYED_ITEMS];
		pictureFlags = new int[MAX_DISPLAYED_ITEMS];

		cursor = 0;
		positions = new int[MAX_DISPLAYED_ITEMS];
		receivedHatIds = new int[MAX_DISPLAYED_ITEMS];
		receivedBodyIds = new int[MAX_DISPLAYED_ITEMS];
		receivedEyeIds = new int[MAX_DISPLAYED_ITEMS];
		receivedBackdropIds = new int[MAX_DISPLAYED_ITEMS];
		receivedLayer = new int[MAX_DISPLAYED_ITEMS];
		heights = new int[MAX_DISPLAYED_ITEMS];
		receivedNames = new String[MAX_DISPLAYED_ITEMS];
		itemSizes = new int[MAX_DISPLAYED_ITEMS];
		itemRows = new int[MAX_DISPLAYED_ITEMS];
		colors = new int[MAX_DISPLAYED_ITEMS];
		itemPositions = new int[MAX_DISPLAYED_ITEMS];
		receivedOffsetX = new int[MAX_DISPLAYED_ITEMS];
		receivedOffsetY = new int[MAX_DISPLAYED_ITEMS];
		offsets = new int[MAX_DISPLAYED_ITEMS];
		receivedFlags = new int[MAX_DISPLAYED_ITEMS];
		receivedFlags2 = new boolean[MAX_DISPLAYED_ITEMS];

		// Every slot starts out empty: -1 for numbers, "" for names and true for the two booleans.
		// A slot with no record keeps these values.
		for (int i = 0; i < MAX_DISPLAYED_ITEMS; ++i) {
			cellType[i] = -1;
			frameIndex[i] = -1;
			pictureX[i] = -1;
			pictureFrame[i] = -1;
			itemWidth[i] = -1;
			itemHeight[i] = -1;
			pictureAges[i] = -1;
			pictureNames[i] = "";
			pictureSeed[i] = -1;
			pictureHealth[i] = -1;
			pictureHeight[i] = -1;
			pictureColor[i] = -1;
			overlayIndexC[i] = -1;
			levels[i] = -1;
			overlayIndexE[i] = -1;
			overlayIndexB[i] = -1;
			pictureFlags[i] = -1;
			isLightTile[i] = true;

			positions[i] = -1;
			receivedHatIds[i] = -1;
			receivedBodyIds[i] = -1;
			receivedEyeIds[i] = -1;
			receivedBackdropIds[i] = -1;
			receivedLayer[i] = -1;
			heights[i] = -1;
			receivedNames[i] = "";
			itemSizes[i] = -1;
			itemRows[i] = -1;
			colors[i] = -1;
			itemPositions[i] = -1;
			receivedOffsetX[i] = -1;
			receivedOffsetY[i] = -1;
			offsets[i] = -1;
			receivedFlags[i] = -1;
			receivedFlags2[i] = true;
		}

		RecordStoreCache tempRS;
		tempRS = new RecordStoreCache();
		// The store stays open while both record kinds are read for all 30 slots and is closed
		// after the loop.
		tempRS.open("pictures");

		int intEntry = -1;
		long longEntry = -1;

		String tempStrA, tempStrB;
		for (int i = 0; i < MAX_DISPLAYED_ITEMS; ++i) {
			tempStrA = RecordStoreCache.get("myPicture" + i);

			if (tempStrA != null) {
				// The name ends at the first colon, so a name cannot contain one. A record with a
				// missing colon or field throws here or below (substring with index -1, or
				// parseInt on bad text). The exception leaves this method, and loadResources
				// catches it and skips all loading after loadPictures.
				pictureNames[i] = tempStrA.substring(0, tempStrA.indexOf(":"));
				tempStrB = tempStrA.substring(tempStrA.indexOf(":") + 1,
											  (tempStrA.length()));

				// 17 values; the eighth one is a long
				for (int j = 0; j < 17; ++j) {
					// Fields 0 to 6 and 8 to 15 each end at the next colon. Field 16 is the last
					// and takes the rest of the string, so a record ending in a colon makes
					// parseInt fail on that field.
					if (j < 16 && j != 7) {
						intEntry = Integer.parseInt(tempStrB.substring(0,
								tempStrB.indexOf(":")));
						tempStrB = tempStrB.substring(tempStrB.indexOf(":") + 1,
													  (tempStrB.length()));
					} else if (j == 7) {
						// Field 7 is the only long and goes to pictureSeed. Every other field is
						// an int.
						longEntry = Long.parseLong(tempStrB.substring(0,
								tempStrB.indexOf(":")));
						tempStrB = tempStrB.substring(tempStrB.indexOf(":") + 1,
													  (tempStrB.length()));
					} else {
						intEntry = Integer.parseInt(tempStrB);
					}

					switch (j) {
						case 0:
							cellType[i] = intEntry;
							break;
						case 1:
							frameIndex[i] = intEntry;
							break;
						case 2:
							pictureX[i] = intEntry;
							break;
						case 3:
							pictureFrame[i] = intEntry;
							break;
						case 4:
							itemWidth[i] = intEntry;
							break;
						case 5:
							itemHeight[i] = intEntry;
							break;
						case 6:
							pictureAges[i] = intEntry;
							break;
						case 7:
							pictureSeed[i] = longEntry;
							break;
						case 8:
							pictureHealth[i] = intEntry;
							break;
						case 9:
							pictureHeight[i] = intEntry;
							break;
						case 10:
							pictureColor[i] = intEntry;
							break;
						case 11:
							overlayIndexC[i] = intEntry;
							break;
						case 12:
							levels[i] = intEntry;
							break;
						case 13:
							overlayIndexE[i] = intEntry;
							break;
						case 14:
							overlayIndexB[i] = intEntry;
							break;
						case 15:
							// Only the exact value 1 gives true; 0 or any other number gives
							// false.
							isLightTile[i] = intEntry == 1;
							break;
						case 16:
							pictureFlags[i] = intEntry;
							break;
						default:
							break;
					}
				}

			}
			tempStrA = RecordStoreCache.get("receivedPicture" + i);

			if (tempStrA != null) {
				receivedNames[i] = tempStrA.substring(0, tempStrA.indexOf(":"));
				tempStrB = tempStrA.substring(tempStrA.indexOf(":") + 1,
											  (tempStrA.length()));
				// Received records have 16 int fields, and the last takes the rest of the string.
				// As in myPicture records, the boolean is the second-to-last field (14 here).
				for (int j = 0; j < 16; ++j) {
					if (j < 15) {
						intEntry = Integer.parseInt(tempStrB.substring(0,
								tempStrB.indexOf(":")));
						tempStrB = tempStrB.substring(tempStrB.indexOf(":") + 1,
													  (tempStrB.length()));
					} else {
						intEntry = Integer.parseInt(tempStrB);
					}
					switch (j) {
						case 0:
							positions[i] = intEntry;
							break;
						case 1:
							receivedHatIds[i] = intEntry;
							break;
						case 2:
							receivedBodyIds[i] = intEntry;
							break;
						case 3:
							receivedEyeIds[i] = intEntry;
							break;
						case 4:
							receivedBackdropIds[i] = intEntry;
							break;
						case 5:
							receivedLayer[i] = intEntry;
							break;
						case 6:
							heights[i] = intEntry;
							break;
						case 7:
							itemSizes[i] = intEntry;
							break;
						case 8:
							itemRows[i] = intEntry;
							break;
						case 9:
							colors[i] = intEntry;
							break;
						case 10:
							itemPositions[i] = intEntry;
							break;
						case 11:
							receivedOffsetX[i] = intEntry;
							break;
						case 12:
							receivedOffsetY[i] = intEntry;
							break;
						case 13:
							offsets[i] = intEntry;
							break;
						case 14:
							receivedFlags2[i] = intEntry == 1;
							break;
						case 15:
							receivedFlags[i] = intEntry;
							break;
						default:
							break;
					}
				}
			}
		}
		tempRS.close();

		// Point the cursor at the first free slot, or at the slot whose seed sorts first
		if (!allSlotsFilled()) {
			// cursor is set before the test, so if no free slot is found it is left on the last
			// slot, 29.
			for (int i = 0; i < MAX_DISPLAYED_ITEMS; ++i) {
				cursor = i;
				// A cellType of -1, the value the clearing loop sets, is what marks a slot as
				// free.
				if (cellType[i] == -1) {
					break;
				}
			}
		} else {
			long[] sortedCopy = sortedCopy(pictureSeed, true);
			for (int i = 0; i < MAX_DISPLAYED_ITEMS; ++i) {
				// If several slots hold that seed, the lowest slot index wins.
				if (sortedCopy[0] == pictureSeed[i]) {
					cursor = i;
					break;
				}
			}
		}

		collectGarbage();
	}

	private void reloadIfEnabled() {
		// This saves only while key code 16 is down at the moment it runs; otherwise nothing
		// happens.
		if (KeyInput.isKeyDown(16)) {
			savePicture();
		}
	}

	private void setPhaseReady() {
		flagB = DISPLAY_STATE_READY;
	}

	private void loadResources() {
		try {
			loadPictures();
			final int abc = 4;
			final int cde = 2;
			baseSprites = new AnimatedSprite[abc][cde];

			backgroundSprites = new AnimatedSprite[3];
			// These arrays are ragged: row 0 has three cells, row 1 two and row 2 one, each cell
			// holding two sprites. idleSprites and layerSpritesC have the same shape.
			layerSprites = new AnimatedSprite[3][][];
			layerSprites[0] = new AnimatedSprite[3][cde];
			layerSprites[1] = new AnimatedSprite[2][cde];
			layerSprites[2] = new AnimatedSprite[1][cde];
			idleSprites = new AnimatedSprite[3][][];
			idleSprites[0] = new AnimatedSprite[3][cde];
			idleSprites[1] = new AnimatedSprite[2][cde];
			idleSprites[2] = new AnimatedSprite[1][cde];
			layerSpritesC = new AnimatedSprite[3][][];
			layerSpritesC[0] = new AnimatedSprite[3][cde];
			layerSpritesC[1] = new AnimatedSprite[2][cde];
			layerSpritesC[2] = new AnimatedSprite[1][cde];

			sittingImages = new Image[3];
			idleImages = new Image[3];
			moodImages = new Image[3];
			dailyItemSprites = new AnimatedSprite[abc][cde];
			dailyItemImages = new Image[MAX_DAILY_ITEMS];

			// avatarImage and the three image arrays must be loaded before the sprite loops below,
			// which pass them to AnimatedSprite. For i = 0 to 2 the names are si01.png, si11.png
			// and si21.png, and likewise for ii and mi.
			avatarImage = Image.createImage("/res/ai00.png");
			for (int i = 0; i < sittingImages.length; ++i) {
				sittingImages[i] = Image.createImage("/res/si" + i + "1.png");
				idleImages[i] = Image.createImage("/res/ii" + i + "1.png");
				moodImages[i] = Image.createImage("/res/mi" + i + "1.png");
			}

			for (int i = 0; i < baseSprites.length; ++i) {
				for (int j = 0; j < baseSprites[i].length; ++j) {
					// The files run from pet00 to pet31: the first digit is row i (0 to 3), the
					// second is column j (0 or 1).
					baseSprites[i][j] = new AnimatedSprite(
							"/res/pet" + i + j + ".dat",
							"/res/pet" + i + j + ".png");
				}
			}

			for (int i = 0; i < backgroundSprites.length; ++i) {
				backgroundSprites[i] = new AnimatedSprite(
						"/res/bg" + i + ".dat", "/res/bg" + i + ".png");

			}

			for (int i = 0; i < layerSprites.length; ++i) {
				for (int j = 0; j < layerSprites[i].length; ++j) {
					switch (i) {
						case 0:
							switch (j) {
								case 0:
									// Cell [0][0] gets only sprite 0, built on avatarImage; its
									// sprite 1 stays null.
									layerSprites[i][j][0] = new AnimatedSprite(
											"/res/si00.dat", avatarImage);
									idleSprites[i][j][0] = new AnimatedSprite(
											"/res/ii00.dat", avatarImage);
									layerSpritesC[i][j][0] = new AnimatedSprite(
											"/res/mi00.dat", avatarImage);
									break;
								case 1:
									// With i = 0 and j = 1, (j - 1) is 0, so the files are
									// si0100.dat and si0101.dat.
									layerSprites[i][j][0] = new AnimatedSprite(
											"/res/si" + i + "1" + (j - 1) + "0.dat",
											sittingImages[i]);
									layerSprites[i][j][1] = new AnimatedSprite(
											"/res/si" + i + "1" + (j - 1) + "1.dat",
											sittingImages[i]);
									idleSprites[i][j][0] = new AnimatedSprite(
											"/res/ii" + i + "1" + (j - 1) + "0.dat",
											idleImages[i]);
									idleSprites[i][j][1] = new AnimatedSprite(
											"/res/ii" + i + "1" + (j - 1) + "1.dat",
											idleImages[i]);
									layerSpritesC[i][j][0] = new AnimatedSprite(
											"/res/mi" + i + "1" + (j - 1) + "0.dat",
											moodImages[i]);
									layerSpritesC[i][j][1] = new AnimatedSprite(
											"/res/mi" + i + "1" + (j - 1) + "1.dat",
											moodImages[i]);
									break;
								case 2:
									// Cell [0][2] uses the same "110"/"111" suffixes as row 2,
									// here si0110.dat and si0111.dat.
									layerSprites[i][j][0] = new AnimatedSprite(
											"/res/si" + i + "110.dat",
											sittingImages[i]);
									layerSprites[i][j][1] = new AnimatedSprite(
											"/res/si" + i + "111.dat",
											sittingImages[i]);
									idleSprites[i][j][0] = new AnimatedSprite(
											"/res/ii" + i + "110.dat", idleImages[i]);
									idleSprites[i][j][1] = new AnimatedSprite(
											"/res/ii" + i + "111.dat", idleImages[i]);
									layerSpritesC[i][j][0] = new AnimatedSprite(
											"/res/mi" + i + "110.dat", moodImages[i]);
									layerSpritesC[i][j][1] = new AnimatedSprite(
											"/res/mi" + i + "111.dat", moodImages[i]);
									break;
								default:
									break;
							}

							break;
						case 1:
							// Column j goes straight into the name. [1][0] loads si1100.dat and
							// si1101.dat, and [1][1] loads si1110.dat and si1111.dat.
							layerSprites[i][j][0] = new AnimatedSprite(
									"/res/si" + i + "1" + j + "0.dat",
									sittingImages[i]);
							layerSprites[i][j][1] = new AnimatedSprite(
									"/res/si" + i + "1" + j + "1.dat",
									sittingImages[i]);
							idleSprites[i][j][0] = new AnimatedSprite(
									"/res/ii" + i + "1" + j + "0.dat",
									idleImages[i]);
							idleSprites[i][j][1] = new AnimatedSprite(
									"/res/ii" + i + "1" + j + "1.dat",
									idleImages[i]);
							layerSpritesC[i][j][0] = new AnimatedSprite(
									"/res/mi" + i + "1" + j + "0.dat",
									moodImages[i]);
							layerSpritesC[i][j][1] = new AnimatedSprite(
									"/res/mi" + i + "1" + j + "1.dat",
									moodImages[i]);
							break;
						case 2:
							layerSprites[i][j][0] = new AnimatedSprite("/res/si" + i
									+ "110.dat", sittingImages[i]);
							layerSprites[i][j][1] = new AnimatedSprite("/res/si" + i
									+ "111.dat", sittingImages[i]);
							idleSprites[i][j][0] = new AnimatedSprite("/res/ii" + i
									+ "110.dat", idleImages[i]);
							idleSprites[i][j][1] = new AnimatedSprite("/res/ii" + i
									+ "111.dat", idleImages[i]);
							layerSpritesC[i][j][0] = new AnimatedSprite("/res/mi" + i
									+ "110.dat", moodImages[i]);
							layerSpritesC[i][j][1] = new AnimatedSprite("/res/mi" + i
									+ "111.dat", moodImages[i]);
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
			for (int i = 0; i < dailyItemSprites.length; ++i) {
				for (int j = 0; j < dailyItemSprites[i].length; ++j) {
					// Rows 0 and 1 share dailyItemImages[0], and rows 2 and 3 share
					// dailyItemImages[1]. For example, [1][0] reads dailyItem010.dat and [2][1]
					// reads dailyItem121.dat.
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
			e.printStackTrace();
		}

		collectGarbage();
	}

	// Drops the loaded pictures, sprites and images
	private void releaseResources() {
		// The sprite and picture arrays are dropped only when flagG is set, while largeCornerImage
		// and avatarImage below are always cleared. Only these seven picture arrays are released;
		// the other per-slot arrays stay allocated.
		if (flagG) {
			cellType = null;
			frameIndex = null;
			pictureX = null;
			pictureFrame = null;
			itemWidth = null;
			itemHeight = null;
			pictureAges = null;

			if (baseSprites != null) {
				for (int i = 0; i < baseSprites.length; ++i) {
					for (int j = 0; j < baseSprites[i].length; ++j) {
						if (baseSprites[i][j] != null) {
							// The image inside the sprite's data is cleared as well, so it does
							// not stay reachable through that data object.
							baseSprites[i][j].data.image = null;

							baseSprites[i][j] = null;
						}
					}
					baseSprites[i] = null;
				}
			}
			baseSprites = null;

			if (backgroundSprites != null) {
				for (int i = 0; i < backgroundSprites.length; ++i) {
					backgroundSprites[i] = null;
				}
			}
			backgroundSprites = null;

			if (layerSprites != null) {
				for (int i = 0; i < layerSprites.length; ++i) {
					if (layerSprites[i] != null) {
						for (int j = 0; j < layerSprites[i].length; ++j) {
							if (layerSprites[i][j] != null) {
								for (int k = 0; k < layerSprites[i][j].length; ++k) {
									if (layerSprites[i][j][k] != null) {
										layerSprites[i][j][k].data.image = null;

										layerSprites[i][j][k] = null;
									}
								}
								layerSprites[i][j] = null;
							}
						}
						layerSprites[i] = null;
					}
				}
				layerSprites = null;
			}

			if (idleSprites != null) {
				for (int i = 0; i < idleSprites.length; ++i) {
					if (idleSprites[i] != null) {
						for (int j = 0; j < idleSprites[i].length; ++j) {
							if (idleSprites[i][j] != null) {
								for (int k = 0; k < idleSprites[i][j].length; ++k) {
									if (idleSprites[i][j][k] != null) {
										idleSprites[i][j][k].data.image = null;

										idleSprites[i][j][k] = null;
									}
								}
								idleSprites[i][j] = null;
							}
						}
						idleSprites[i] = null;
					}
				}
				idleSprites = null;
			}

			if (layerSpritesC != null) {
				for (int i = 0; i < layerSpritesC.length; ++i) {
					if (layerSpritesC[i] != null) {
						for (int j = 0; j < layerSpritesC[i].length; ++j) {
							if (layerSpritesC[i][j] != null) {
								for (int k = 0; k < layerSpritesC[i][j].length; ++k) {
									if (layerSpritesC[i][j][k] != null) {
										layerSpritesC[i][j][k].data.image = null;

										layerSpritesC[i][j][k] = null;
									}
								}
								layerSpritesC[i][j] = null;
							}
						}
						layerSpritesC[i] = null;
					}
				}
				layerSpritesC = null;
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

			if (sittingImages != null) {
				for (int i = 0; i < sittingImages.length; ++i) {
					sittingImages[i] = null;
				}
				sittingImages = null;
			}

			if (idleImages != null) {
				for (int i = 0; i < idleImages.length; ++i) {
					idleImages[i] = null;
				}
				idleImages = null;
			}

			if (moodImages != null) {
				for (int i = 0; i < moodImages.length; ++i) {
					moodImages[i] = null;
				}
				moodImages = null;
			}
		}

		// largeCornerImage is static, so clearing it affects every Display.
		largeCornerImage = null;

		avatarImage = null;

		collectGarbage();
	}

	// Draws the corner image mirrored into all four corners and the centre image in the middle
	private void drawCorners(Graphics g, int offsetX,
							 int offsetY, int areaWidth, int areaHeight) {
		// This needs at least two entries in cornerImages and a non-null directGraphics. Entry 0
		// is the corner piece, entry 1 the centre piece.
		if (cornerImages != null) {
			resetClip(g);
			int imageWidth = 0;
			int imageHeight = 0;
			imageWidth = cornerImages[0].getWidth();
			imageHeight = cornerImages[0].getHeight();

			g.drawImage(cornerImages[0], offsetX, offsetY, 0);
			// The corner is aligned to the right edge: an area 176 wide with a 20-pixel corner
			// puts it at offsetX + 156.
			directGraphics.drawImage(cornerImages[0], offsetX + (areaWidth - imageWidth),
									 offsetY, 0,
									 DirectGraphics.FLIP_HORIZONTAL);
			directGraphics.drawImage(cornerImages[0], offsetX, offsetY + (areaHeight -
									 imageHeight), 0, DirectGraphics.FLIP_VERTICAL);
			// ROTATE_180 mirrors the corner on both axes, so the bottom-right piece is the
			// top-left one turned around.
			directGraphics.drawImage(cornerImages[0], offsetX + (areaWidth - imageWidth),
									 offsetY + (areaHeight - imageHeight),
									 0, DirectGraphics.
									 ROTATE_180);

			imageWidth = cornerImages[1].getWidth();
			imageHeight = cornerImages[1].getHeight();
			// The centre piece is placed by integer division: an area of 176 by 208 with a 40 by
			// 30 image gives offsetX + 68, offsetY + 89.
			g.drawImage(cornerImages[1], (offsetX + (areaWidth - imageWidth) / 2),
						offsetY + (areaHeight - imageHeight) / 2, 0);
		}
	}
}
