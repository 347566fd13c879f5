/*
 * Models one catchable stone. spawn picks a random kind from 0 to 3, which sets its sprite and a
 * value of 25 per step (25 to 100), and places the stone at a random spot. Each update, an idle
 * stone tests its box against the hand; on overlap it switches to carried and follows the rope end
 * until HookGameScreen delivers it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Stone {

	public HookGameScreen owner;
	public byte state;
	
	public int slot;
	public int stoneIndex;
	public int width, height;
	public int value;
	
	public int x, y;
	public AnimatedSprite sprite;
	
	public Stone(HookGameScreen owner, int index) {
		this.owner = owner;
		this.slot = index;
	}
	
	public final void spawn() {
		this.stoneIndex = Math.abs(Display.random.nextInt() % 4);
		
		this.sprite = new AnimatedSprite("/res/pmStone" + this.stoneIndex + ".dat", owner.stoneImages[this.stoneIndex]);
		this.width = Display.spriteWidth(this.sprite);
		this.height = Display.spriteHeight(this.sprite);
		
		// y falls in 41..291 and x in 12..338, since Math.abs of a remainder is always below the
		// divisor.
		this.y = 0 + 11 + Math.abs(owner.random.nextInt() % (261 - 10)) + 30;
		this.x = 1 + 11 + Math.abs(owner.random.nextInt() % 327);
		
		this.value = (this.stoneIndex + 1) * 25;
	}
	
	public final void paint(Graphics g) {
		if (sprite != null) {
			sprite.draw(g, Display.add(this.x, 0), Display.add(this.y, 0));
		}
	}

	public final void update() {
		if (this.state == MOVING) {
			this.x = (owner.originX + TrigUtil.toInt(owner.handPoint.x)) - (owner.handWidth / 2);
			this.y = (owner.originY + TrigUtil.toInt(owner.handPoint.y)) - (owner.handHeight / 2);
		}
		else {
			// A hit sends the hand back at once and lowers its retractSpeed, so larger stones take
			// longer to return.
			if (this.state == INACTIVE && isHit()) {
				this.state = MOVING;
				owner.handPhase = 1;
				owner.retractSpeed -= this.stoneIndex;
				owner.grabbedStone = this;
				owner.handSprite.setAnimation(1);
			}
		}
	}
	
	private boolean isHit() {
		boolean isHit = false;

		// Axis-aligned box overlap between the hand, centered on the rope end, and the stone.
		// Clearing canGrab makes every later stone in the same pass miss.
		if (this.state == INACTIVE && owner.canGrab) {
			int x1 = (owner.originX + TrigUtil.toInt(owner.handPoint.x)) - (owner.handWidth / 2);
			int y1 = (owner.originY + TrigUtil.toInt(owner.handPoint.y)) - (owner.handHeight / 2);
			int w1 = owner.handWidth;
			int h1 = owner.handHeight;

			if (x1 + w1 > this.x && x1 < this.x + this.width
					&& y1 + h1 > this.y && y1 < this.y + this.height) {
				isHit = true;
				owner.canGrab = false;
			}
		}

		return isHit;
	}
	
	private static final byte INACTIVE = 0;
	private static final byte MOVING = 1;
	
}
