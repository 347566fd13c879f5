/*
 * Runs a catching minigame in which a pet moves among five columns at the bottom of the game
 * window while bamboo pieces fall from the top. update spawns items and ticks the timer. paint
 * draws the pet and the items, and it also moves each item and checks for a catch as that item is
 * painted. handleInput moves the pet and pays out rewards on the result screen. Good bamboo adds
 * timer time and bad bamboo takes it away; filling the timer wins, and a timer tick that returns
 * true loses. start must run first because it allocates the item slots and loads the images.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BambooLevel extends BaseScreen {
	public Image goodBambooImage;
	public Image badBambooImage;
	public AnimatedSprite petSprite, flashSprite;
	public int petWidth, petHeight;
	public int bambooWidth, bambooHeight;
	public int columnWidth;

	/**
	 * Fixed pool of 50 slots where a null slot is free; each item keeps the slot index it was
	 * created with, so removeItem can clear exactly that slot.
	 */
	public Item[] items;

	/**
	 * tick counts update calls since the last spawn and is compared against spawnInterval.
	 */
	public int spawnInterval, tick;

	/**
	 * Pet column from 0 to 4; start sets it to 2, and input wraps it at both ends.
	 */
	public int column;

	public int fallSpeed;

	public int itemCount;

	public int badThreshold;

	/**
	 * caughtBad blocks the level 2 achievement, feeding lasts while the bad-bamboo pet animation
	 * plays, and flashing lasts while the flash sprite plays after a good catch.
	 */
	public boolean caughtBad, feeding, flashing;

	public BambooLevel(Pet model) {
		super(model);
	}

	public final void update() {
		switch (screenState) {
			case 0:
				switch (introStep) {
					case 1:
						introStep = 0;

						break;
				}

				break;
			case 1:
				switch (playStep) {
					case 0:
						tick++;

						// Spawns one item on every spawnInterval-th update, so level 1 spawns on
						// each 10th call; resetting tick keeps the counter small.
						if (tick % spawnInterval == 0) {
							spawnItem();

							tick = 0;
						}

						// A timer tick that returns true ends the round as a loss; the null check
						// skips this while no timer has been started.
						if (timer != null && timer.tick())
							showResult(false);

						break;
				}

				break;
		}
	}

	public final void paint(Graphics g) {
		Display.fillScreen(g, 0);

		switch (screenState) {
			case 0:
				switch (introStep) {
					case 0:
					case 1:
						drawBackground(g);

						Display.drawOverlay(g, 0, 0);

						drawTextBox(g, Display.strings[123], 59, 139, 234, 138);

						break;
				}

				break;
			case 1:
				switch (playStep) {
					case 0:
						drawBackground(g);

						paintPet(g);

						// Painting an item also moves it and tests the catch, so items move at the
						// paint rate and not in update.
						paintItems(g);

						timer.drawBar(g, 45, 344, 261, 20, false, true);

						break;
					// Entry frame of play: draws once, switches to the playing step, starts a 2000
					// timer and then takes half of maxTime off it at once.
					case 1:
						drawBackground(g);

						paintPet(g);

						playStep = 0;

						startTimer(2000);

						timer.addTime(-timer.maxTime >> 1);

						break;
				}

				break;
			case 2:
				switch (resultStep) {
					case 0:
						drawBackground(g);

						paintPet(g);

						Display.resetClip(g);

						Display.drawOverlay(g, 0, 0);

						if (won)
							drawTextBox(g, Display.strings[117], 59, 139, 234, 138);
						else
							drawTextBox(g, Display.strings[116], 59, 139, 234, 138);

						break;
				}

				break;
		}
	}

	public final void release() {
		background = null;

		goodBambooImage = null;

		badBambooImage = null;

		petSprite = null;

		flashSprite = null;

		items = null;
	}

	public final void handleInput() {
		switch (screenState) {
			case 0:
				if (introStep == 0) {
					if (KeyInput.isPressed(1048576)) {
						setScreenState(1);

						return;
					}

					handleIntroInput();
				}

				break;
			case 1:
				if (playStep == 0) {
					// move right, wrapping to the first column
					if (KeyInput.isPressed(8)) {
						if (column < 4)
							column++;
						else
							column = 0;

						return;
					}

					// move left, wrapping to the last column
					if (KeyInput.isPressed(4)) {
						if (column > 0)
							column--;
						else
							column = 4;

						return;
					}
				}

				break;
			case 2:
				// Rewards are paid when confirm is pressed on the result screen; a boosted game
				// clock gives 200 manners instead of 25.
				if (KeyInput.isPressed(1048576) && resultStep == 0) {
					endRound();

					if (won) {
						if (!pet.game.gameClock.boosted)
							pet.manners += 25;
						else
							pet.manners += 200;

						pet.checkLevelUp();

						if (level == 1) {
							pet.addScore(1000);

							return;
						}

						if (level == 2) {
							pet.addScore(2000);

							// Achievement 22 needs level 2 won with no bad bamboo caught, and it
							// is unlocked only if not already completed.
							if (caughtBad || AchievementFlags.completed[22])
								return;

							Display.achievementFlags.unlock(22);

							pet.game.achievementPopupPending = true;
						}
					}
				}

				break;
		}
	}

	/**
	 * The win test: the round is done once remaining time reaches maxTime, so good catches must
	 * fill the timer.
	 */
	public final boolean isDone() {
		if (timer.remainingTime >= timer.maxTime)
			return true;

		return false;
	}

	/**
	 * Resets the pet to the middle column and allocates a fresh set of slots before the level
	 * settings and images are loaded.
	 */
	public final void start(int level) {
		items = new Item[50];

		column = 2;

		setLevel(level);

		try {
			goodBambooImage = Image.createImage("/res/cbBamboo0.png");
			badBambooImage = Image.createImage("/res/cbBamboo1.png");
			background = Image.createImage("/res/sgBack.png");

			petSprite = new AnimatedSprite("/res/cbPet.dat", "/res/cbPet.png");
			flashSprite = new AnimatedSprite("/res/mtFlash.dat", "/res/mtFlash.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		bambooWidth = goodBambooImage.getWidth();
		bambooHeight = goodBambooImage.getHeight();

		petWidth = Display.spriteWidth(petSprite);
		petHeight = Display.spriteHeight(petSprite);

		// width of each of the five columns
		columnWidth = 65;

		setScreenState(0);
	}

	/**
	 * Level 2 spawns every 7 updates instead of 10, falls at 6 instead of 5 and raises the bad
	 * threshold to 50, which gives 51 chances in 100.
	 */
	private void setLevel(int level) {
		this.level = level;

		switch (this.level) {
			case 1:
				spawnInterval = 10;

				fallSpeed = 5;

				badThreshold = 40;

				break;
			case 2:
				spawnInterval = 7;

				fallSpeed = 6;

				badThreshold = 50;

				break;
		}
	}

	/**
	 * The pet x centres it in its column: GAME_WINDOW_X + column * 65 + (65 - petWidth) / 2, so
	 * column 2 starts 130 pixels in plus that margin. The pet stands on GAME_WINDOW_BOTTOM. While
	 * feeding, a true result from draw stops feeding and returns the pet to animation 0.
	 */
	private void paintPet(Graphics g) {
		if (petSprite != null) {
			if (!feeding)
				petSprite.draw(g, Display.add(GAME_WINDOW_X + column * columnWidth + (columnWidth - petWidth) / 2, 0), Display.add(GAME_WINDOW_BOTTOM - petHeight, 0));
			else {
				if (petSprite.draw(g, Display.add(GAME_WINDOW_X + column * columnWidth + (columnWidth - petWidth) / 2, 0), Display.add(GAME_WINDOW_BOTTOM - petHeight, 0))) {
					feeding = false;

					petSprite.setAnimation(0);
				}
			}
		}

		if (flashing && flashSprite != null) {
			if (flashSprite.draw(g, Display.add(GAME_WINDOW_X + column * columnWidth + (columnWidth - petWidth) / 2, 0), Display.add(GAME_WINDOW_BOTTOM - petHeight, 0)))
				flashing = false;
		}
	}

	private void paintItems(Graphics g) {
		for (int i = 0; i < items.length; i++) {
			if (items[i] != null)
				items[i].paint(g);
		}
	}

	public final void removeItem(int index) {
		items[index] = null;

		itemCount--;
	}

	/**
	 * Does nothing when 50 items are live; otherwise it fills the first free slot with an item
	 * centred in a random column at GAME_WINDOW_Y.
	 */
	private void spawnItem() {
		if (itemCount < 50) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] == null) {
					items[i] = new Item(i);

					// Java remainders can be negative, so abs keeps the column between 0 and 4.
					int itemColumn = Math.abs(random.nextInt() % 5);
					int itemKind = 0; // 0 - good

					// Values 0 to badThreshold inclusive make the item kind 1, so level 1 gives
					// 41 in 100 chances.
					if (Math.abs(random.nextInt() % 100) <= badThreshold)
						itemKind = 1; // 1 - bad

					items[i].spawn(Display.add(GAME_WINDOW_X + itemColumn * columnWidth + (columnWidth - bambooWidth) / 2, 0), Display.add(GAME_WINDOW_Y, 0), (byte) itemKind);

					itemCount++;

					break;
				}
			}
		}
	}

	/**
	 * One falling bamboo piece. It reads geometry, speed and the timer from its owning level, and
	 * its movement runs from paint.
	 */
	private final class Item {
		public int index;

		public int x, y, speed;

		public byte kind;

		public BambooLevel owner;

		public boolean movingRight;

		public int sway;

		Item(int index) {
			owner = BambooLevel.this;

			this.index = index;
		}

		public final void spawn(int x, int y, byte kind) {
			this.x = x;
			this.y = y;

			this.kind = kind;

			// Speed is read once at spawn, so it stays the same for the item's whole fall.
			speed = owner.fallSpeed;
		}

		public final void paint(Graphics g) {
			update();

			if (owner.goodBambooImage != null && owner.badBambooImage != null) {
				switch (this.kind) {
					case 0:
						g.drawImage(owner.goodBambooImage, this.x + sway, this.y, 0);

						break;
					case 1:
						g.drawImage(owner.badBambooImage, this.x + sway, this.y, 0);

						break;
				}
			}
		}

		/**
		 * Each step falls by speed, then sways one pixel toward the current side, then tests the
		 * catch. The bottom clamp makes the second test true right away, so an item that reaches
		 * the bottom is removed in that same call and never counts as caught.
		 */
		private void update() {
			if (y + owner.bambooHeight < Display.add(owner.GAME_WINDOW_BOTTOM, 0))
				y += speed;
			else
				y = Display.add(owner.GAME_WINDOW_BOTTOM, 0) - owner.bambooHeight;

			if (y + owner.bambooHeight >= Display.add(owner.GAME_WINDOW_BOTTOM, 0)) {
				y = Display.add(owner.GAME_WINDOW_BOTTOM - owner.bambooHeight, 0);

				remove();

				return;
			}

			// sway starts at 0 moving left, swings to -5, then back to 5, and repeats; it only
			// shifts the drawn x and not the catch box.
			if (movingRight) {
				sway++;

				if (sway >= 5)
					movingRight = false;
			} else {
				sway--;

				if (sway <= -5)
					movingRight = true;
			}

			// A catch removes the item before applying its effect: good adds 40 and flashes, and
			// bad takes 40 away and plays pet animation 1. The win check runs only after a catch.
			if (isOverPet()) {
				remove();

				switch (kind) {
					case 0:
						owner.timer.addTime(40);

						owner.flashing = true;

						break;
					case 1:
						owner.timer.addTime(-40);

						owner.caughtBad = true;

						owner.petSprite.setAnimation(1);

						owner.feeding = true;

						break;
				}

				if (owner.isDone())
					owner.showResult(true);
			}
		}

		/**
		 * Box overlap between the unswayed item and the pet in its current column; edges that only
		 * touch do not count.
		 */
		private boolean isOverPet() {
			if (x + owner.bambooWidth > Display.add(owner.GAME_WINDOW_X + owner.column * owner.columnWidth + (owner.columnWidth - owner.petWidth) / 2, 0)
					&& x < Display.add(owner.GAME_WINDOW_X + owner.column * owner.columnWidth + (owner.columnWidth - owner.petWidth) / 2 + owner.petWidth, 0) && y + owner.bambooHeight > Display.add(owner.GAME_WINDOW_BOTTOM - owner.petHeight, 0)
					&& y < Display.add(owner.GAME_WINDOW_BOTTOM - owner.petHeight + owner.petHeight, 0))
				return true;

			return false;
		}

		private void remove() {
			owner.removeItem(index);
		}
	}
}
