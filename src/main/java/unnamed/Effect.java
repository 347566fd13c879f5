package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An item posted by the care menu: it stands on the floor, the pet walks to it, and on reaching
 * it the pet acts on the choice and the item is removed.
 */
public final class Effect {
    public Display game;
    public byte choice;
    public int slot;
    public int menu;
    public Image image;
    public int x;
    public int y;

    public Effect(Display game, byte choice, int slot, int menu, Image image) {
        this.game = game;
        this.choice = choice;
        this.slot = slot;
        this.menu = menu;
        this.image = image;
        // An item with no image counts as zero wide, so the pet reaches it by touching x.
        int width = image != null ? image.getWidth() : 0;
        // A random spot inside the pet's walk area, 35..317.
        x = Display.randomRange(282 - width, 35);
        // y is the item's bottom edge on the pet's floor line; draw lifts the image by its height.
        y = game.pet.petY;
        // The pet turns toward the item it finds in its slot, so the item stands there first.
        game.effects[slot] = this;
        game.pet.startMoveToTarget();
    }

    public final void draw(Graphics g) {
        if (image != null) {
            Display.resetClip(g);
            g.drawImage(image, Display.add(x, 0), Display.add(y - image.getHeight(), 0), 0);
        }
    }

    public final void update() {
        Pet pet = game.pet;
        int width = image != null ? image.getWidth() : 0;
        // The pet has reached the item once their spans overlap.
        if (pet.petX <= x + width && pet.petX + pet.getSpriteWidth() >= x) {
            // Removal comes first, so the item is out of its slot by the time the pet acts on the
            // choice.
            game.removeEffect(slot);
            pet.handleChoice(choice, menu);
        }
    }
}
