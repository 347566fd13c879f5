package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Catch-the-bamboo stage: the pet moves between five columns along the bottom while items fall;
 * good catches fill the bar, bad ones drain it.
 */
public final class BambooLevel extends BaseScreen {
	public Image bambooImage0;
	public Image bambooImage1;
	public AnimatedSprite pet, flash;
	public int petWidth, petHeight;
	public int bambooWidth, bambooHeight;
	public int columnWidth;

	public Item[] items;

	public int spawnInterval, tick;

	public int column;

	public int fallSpeed;

	public int itemCount;

	public int catchThreshold;

	public boolean fed, feeding, flashing;

	public BambooLevel(PetModel model) {
		super(model);
	}

	public final void update() {
		switch (state) {
			case 0:
				switch (introSub) {
					case 1:
						introSub = 0;

						break;
				}

				break;
			case 1:
				switch (playSub) {
					case 0:
						tick++;

						// Resetting tick after each spawn keeps the count from growing; spawns
						// come every spawnInterval updates, e.g. every 10 on level 1.
						if (tick % spawnInterval == 0) {
							spawnItem();

							tick = 0;
						}

						if (bar != null && bar.isEmpty())
							endStage(false);

						break;
				}

				break;
		}
	}

	public final void paint(Graphics g) {
		Common.fillScreen(g, 0);

		switch (state) {
			case 0:
				switch (introSub) {
					case 0:
					case 1:
						paintBackground(g);

						Common.drawPanel(g, 0, 0);

						drawBanner(g, Common.texts[123], 59, 139, 234, 138);

						break;
				}

				break;
			case 1:
				switch (playSub) {
					case 0:
						paintBackground(g);

						paintPet(g);

						paintItems(g);

						bar.paint(g, 45, 344, 261, 20, false, true);

						break;
					case 1:
						paintBackground(g);

						paintPet(g);

						// This sub-state paints once, then returns to play and takes half the
						// bar's max off, e.g. max 200 costs 100.
						playSub = 0;

						setTimer(2000);

						// The negation applies before the shift, so this adds -(max >> 1) rounded
						// toward minus infinity.
						bar.add(-bar.max >> 1);

						break;
				}

				break;
			case 2:
				switch (endSub) {
					case 0:
						paintBackground(g);

						paintPet(g);

						Common.dimScreen(g);

						Common.drawPanel(g, 0, 0);

						if (won)
							drawBanner(g, Common.texts[117], 59, 139, 234, 138);
						else
							drawBanner(g, Common.texts[116], 59, 139, 234, 138);

						break;
				}

				break;
		}
	}

	public final void reset() {
		backImage = null;

		bambooImage0 = null;

		bambooImage1 = null;

		pet = null;

		flash = null;

		items = null;
	}

	public final void handleInput() {
		switch (state) {
			case 0:
				if (introSub == 0) {
					if (Keys.isPressed(1048576)) {
						startAction((byte) 1);

						return;
					}

					checkExit();
				}

				break;
			case 1:
				if (playSub == 0) {
					// move right, wrapping to the first column
					if (Keys.isPressed(8)) {
						// Columns run 0 to 4; stepping past either end wraps to the other side.
						if (column < 4)
							column++;
						else
							column = 0;

						return;
					}

					// move left, wrapping to the last column
					if (Keys.isPressed(4)) {
						if (column > 0)
							column--;
						else
							column = 4;

						return;
					}
				}

				break;
			case 2:
				if (Keys.isPressed(1048576) && endSub == 0) {
					endRound();

					if (won) {
						if (!petModel.game.settings.bonusMode)
							petModel.manners += 25;
						else
							petModel.manners += 200;

						petModel.checkAchievements();

						if (level == 1) {
							petModel.addScore(1000);

							return;
						}

						if (level == 2) {
							petModel.addScore(2000);

							// Achievement 22 is granted only on a level 2 win where no bad item
							// was caught and it is not already unlocked.
							if (fed || AchievementFlags.unlocked[22])
								return;

							Common.achievements.unlock(22);

							petModel.game.newAchievement = true;
						}
					}
				}

				break;
		}
	}

	public final boolean isDone() {
		// A full bar wins the stage; an empty bar loses it during play updates.
		if (bar.value >= bar.max)
			return true;

		return false;
	}

	public final void start(int level) {
		items = new Item[50];

		column = 2;

		setLevel(level);

		try {
			bambooImage0 = Image.createImage("/res/cbBamboo0.png");
			bambooImage1 = Image.createImage("/res/cbBamboo1.png");
			backImage = Image.createImage("/res/sgBack.png");

			pet = new AnimatedSprite("/res/cbPet.dat", "/res/cbPet.png");
			flash = new AnimatedSprite("/res/mtFlash.dat", "/res/mtFlash.png");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If any resource load failed, the image or sprite is still null and these lines throw.
		bambooWidth = bambooImage0.getWidth();
		bambooHeight = bambooImage0.getHeight();

		petWidth = Common.spriteWidth(pet);
		petHeight = Common.spriteHeight(pet);

		// width of each of the five columns
		columnWidth = 65;

		setStage(0);
	}

	private void setLevel(int level) {
		this.level = level;

		switch (this.level) {
			case 1:
				spawnInterval = 10;

				fallSpeed = 5;

				catchThreshold = 40;

				break;
			case 2:
				spawnInterval = 7;

				fallSpeed = 6;

				catchThreshold = 50;

				break;
		}
	}

	private void paintPet(Graphics g) {
		if (pet != null) {
			if (!feeding)
				pet.draw(g, Common.toScreen(12 + column * columnWidth + (columnWidth - petWidth) / 2, 0), Common.toScreen(292 - petHeight, 0));
			else {
				// While feeding, the pet plays animation 1 until draw reports it finished, then
				// returns to animation 0.
				if (pet.draw(g, Common.toScreen(12 + column * columnWidth + (columnWidth - petWidth) / 2, 0), Common.toScreen(292 - petHeight, 0))) {
					feeding = false;

					pet.setAnimation(0);
				}
			}
		}

		if (flashing && flash != null) {
			if (flash.draw(g, Common.toScreen(12 + column * columnWidth + (columnWidth - petWidth) / 2, 0), Common.toScreen(292 - petHeight, 0)))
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

	private void spawnItem() {
		// itemCount mirrors the non-null slots of items; spawning stops when all 50 are used.
		if (itemCount < 50) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] == null) {
					items[i] = new Item(i);

					// Math.abs on a remainder gives 0 to 4, and 0 to 99 below, never negative.
					int x = Math.abs(random.nextInt() % 5);
					int t = 0; // 0 - good

					int r = 0;

					// Values 0 to catchThreshold inclusive make the item kind 1, so level 1 gives
					// 41 in 100 chances.
					if ((r = Math.abs(random.nextInt() % 100)) <= catchThreshold)
						t = 1; // 1 - bad

					items[i].spawn(Common.toScreen(12 + x * columnWidth + (columnWidth - bambooWidth) / 2, 0), Common.toScreen(11, 0), (byte) t);

					itemCount++;

					break;
				}
			}
		}
	}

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

			speed = owner.fallSpeed;
		}

		public final void paint(Graphics g) {
			// Items move only while painted, so falling speed is tied to the paint rate.
			update();

			if (owner.bambooImage0 != null && owner.bambooImage1 != null) {
				switch (this.kind) {
					case 0:
						g.drawImage(owner.bambooImage0, this.x + sway, this.y, 0);

						break;
					case 1:
						g.drawImage(owner.bambooImage1, this.x + sway, this.y, 0);

						break;
				}
			}
		}

		private void update() {
			if (y + owner.bambooHeight < Common.toScreen(292, 0))
				y += speed;
			else
				y = Common.toScreen(292, 0) - owner.bambooHeight;

			// An item that reaches the ground is removed without changing the bar.
			if (y + owner.bambooHeight >= Common.toScreen(292, 0)) {
				y = Common.toScreen(292 - owner.bambooHeight, 0);

				release();
			}

			// The sway drifts one pixel per frame between -5 and 5 and is drawn only, not used in
			// collision tests.
			if (movingRight) {
				sway++;

				if (sway >= 5)
					movingRight = false;
			} else {
				sway--;

				if (sway <= -5)
					movingRight = true;
			}

			// This test still runs after a ground release, so an item can be removed twice and
			// itemCount drops twice for one slot.
			if (isOverPet()) {
				release();

				switch (kind) {
					case 0:
						owner.bar.add(40);

						owner.flashing = true;

						break;
					case 1:
						owner.bar.add(-40);

						owner.fed = true;

						owner.pet.setAnimation(1);

						owner.feeding = true;

						break;
				}

				if (owner.isDone())
					owner.endStage(true);
			}
		}

		private boolean isOverPet() {
			if (x + owner.bambooWidth > Common.toScreen(12 + owner.column * owner.columnWidth + (owner.columnWidth - owner.petWidth) / 2, 0)
					&& x < Common.toScreen(12 + owner.column * owner.columnWidth + (owner.columnWidth - owner.petWidth) / 2 + owner.petWidth, 0) && y + owner.bambooHeight > Common.toScreen(292 - owner.petHeight, 0)
					&& y < Common.toScreen(292 - owner.petHeight + owner.petHeight, 0))
				return true;

			return false;
		}

		private void release() {
			owner.removeItem(index);
		}
	}
}
