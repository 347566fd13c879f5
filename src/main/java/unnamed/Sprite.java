/*
 * Holds a sprite sheet image plus tables read from a binary stream, and draws frames built from
 * rectangular parts of that image. load must fill the tables before drawFrame or getFrameBounds is
 * used. Each frame is a list of entries, and each entry names a part, flip bits and an x/y offset.
 * drawFrame works out each entry's position and flip, and drawPart clips and draws the part, using
 * Nokia DirectGraphics for flipped parts. The rectangle set through setClipRect bounds every part
 * drawn.
 */
package unnamed;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite {
	private static final int NO_TRANS = 0, VFLIP = 1, HFLIP = 2, VHFLIP = 3;

	/**
	 * Sprite clip in screen pixels, a 4000-pixel square from the origin until setClipRect changes
	 * it; setClipRect truncates each value to 16 bits.
	 */
	public short clipX = 0, clipY = 0, clipWidth = 4000, clipHeight = 4000;

	public short savedClipX = clipX, savedClipY = clipY;

	public int type;

	public Image image;

	/**
	 * parts holds four shorts per part: x, y, width and height in the image. Each frames entry
	 * holds four shorts: part index, flip bits, x offset and y offset.
	 */
	public short[] parts, frameBounds, segmentCounts;
	public short[][] frames, animSegments;
	public short[] frameRects, offsetY;

	public final void setClipRect(int x, int y, int w, int h) {
		clipX = (short) x;
		clipY = (short) y;
		clipWidth = (short) w;
		clipHeight = (short) h;
	}

	/**
	 * Reads in the fixed layout order; header values that are dropped must still be read to keep
	 * later reads aligned, and every array size comes from a count in the stream.
	 */
	public final void load(DataInputStream s) throws Exception {
		s.readShort();

		type = s.readShort();

		s.readInt();

		s.readUTF();

		parts = new short[s.readShort() * 4];

		readShorts(s, parts, 0, parts.length);

		int count = s.readShort();

		frames = new short[count][];

		int i = 0;

		for (i = 0; i < count; i++) {
			int entryCount = s.readUnsignedShort();

			frames[i] = new short[entryCount * 4];

			readShorts(s, frames[i], 0, frames[i].length);
		}

		frameRects = new short[count * 4];

		readShorts(s, frameRects, 0, frameRects.length);

		offsetY = new short[count * 4];

		readShorts(s, offsetY, 0, offsetY.length);

		count = s.readUnsignedShort();

		segmentCounts = new short[count];

		animSegments = new short[count][];

		frameBounds = new short[count * 4];

		for (i = 0; i < count; i++) {
			int segmentCount = s.readUnsignedShort();

			segmentCounts[i] = (short) segmentCount;

			animSegments[i] = new short[segmentCount * 2];

			readShorts(s, animSegments[i], 0, animSegments[i].length);
		}

		// Consumes one byte per animation without keeping it, so frameBounds is read from the
		// right place.
		readBytes(s, count);

		readShorts(s, frameBounds, 0, frameBounds.length);
	}

	public final int getSegmentFrame(int anim, int segment) {
		if (anim < 0 || anim >= segmentCounts.length)
			return -1;

		if (segment < 0 || segment >= segmentCounts[anim])
			return -1;

		// Each animSegments entry holds two shorts, and only the first is returned, read as unsigned.
		return animSegments[anim][segment << 1] & 0xFFFF;
	}

	/**
	 * Returns the lowest x and the highest right edge over the frame's parts, using absolute
	 * offsets. Parts at offset 10 width 20 and offset -4 width 8 give {4, 30}. A frame with no
	 * entries returns {0, 0}.
	 */
	public final int[] getFrameBounds(int frameIdx) {
		int[] r = new int[2];

		short[] fr = frames[frameIdx];

		int minX = 0, maxX = 0;

		for (int i = 0; i < fr.length; i += 4) {
			int pN = fr[i] & 0xFFFF;

			pN <<= 2;

			short partW = parts[pN + 2];

			int fX = Math.abs(fr[i + 2]);

			if (i == 0) {
				minX = fX;

				maxX = fX + partW;

				continue;
			}

			if (minX > fX)
				minX = fX;

			if (maxX < fX + partW)
				maxX = fX + partW;
		}

		r[0] = minX;

		r[1] = maxX;

		return r;
	}

	public final void drawFrame(Graphics g, int x, int y, boolean mirrorX, boolean mirrorY, int frame) {
		short[] fr = frames[frame];

		int trans = NO_TRANS;

		savedClipX = clipX;
		savedClipY = clipY;

		for (int i = 0; i < fr.length; i += 4) {
			int pN = fr[i] & 0xFFFF;

			pN <<= 2;

			int flipBits = fr[i + 1] & 0xFFFF;

			short pX = parts[pN];

			short pY = parts[pN + 1];

			short pW = parts[pN + 2];

			short pH = parts[pN + 3];

			// XOR makes the whole-sprite mirror and the entry's own flip bit cancel when both are
			// set.
			boolean fH = mirrorX ^ ((flipBits & 0x1) != 0);

			boolean fV = mirrorY ^ ((flipBits & 0x2) != 0);

			int patchX = x;

			int patchY = y;

			if (mirrorX)
				patchX -= fr[i + 2];
			else
				patchX += fr[i + 2];

			if (mirrorY)
				patchY -= fr[i + 3];
			else
				patchY += fr[i + 3];

			// A flipped part shifts left by its width so it ends at the offset. x 100, offset 10
			// and width 20 with mirrorX give patchX 70, spanning 70 to 90, the mirror of 110 to
			// 130 around 100.
			patchX -= (fH ? pW : 0);

			patchY -= (fV ? pH : 0);

			trans = getTransform(fH, fV);

			drawPart(g, pX, pY, pW, pH, trans, patchX, patchY);
		}
	}

	private static int getTransform(boolean hFlip, boolean vFlip) {
		return (!hFlip && !vFlip) ? NO_TRANS : ((hFlip && !vFlip) ? HFLIP : ((!hFlip && vFlip) ? VFLIP : VHFLIP));
	}

	/**
	 * Draws the whole image shifted so only the part shows through the clip, then restores the
	 * Graphics clip it found; a null Graphics draws nothing.
	 */
	private void drawPart(Graphics g, int pX, int pY, int pW, int pH, int trans, int patchX, int patchY) {
		if (g == null)
			return;

		int originalClipX = g.getClipX();

		int originalClipY = g.getClipY();

		int originalClipWidth = g.getClipWidth();

		int originalClipHeight = g.getClipHeight();

		int clipX;

		int clipY;

		int clipWidth;

		int clipHeight;

		if (trans == NO_TRANS) {
			// The unflipped clip is the part rectangle intersected with the sprite clip.
			clipX = Math.max(patchX, savedClipX);

			clipY = Math.max(patchY, savedClipY);

			clipWidth = Math.min(patchX + pW, savedClipX + this.clipWidth) - clipX;

			clipHeight = Math.min(patchY + pH, savedClipY + this.clipHeight) - clipY;
		} else {
			clipX = savedClipX;

			clipY = savedClipY;

			clipWidth = this.clipWidth;

			clipHeight = this.clipHeight;
		}

		DirectGraphics tmpDG = DirectUtils.getDirectGraphics(g);

		int imageW = 0;

		int imageH = 0;

		if (trans == NO_TRANS)
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		else {
			// Flipped parts draw the whole image mirrored, so the clip must be exactly the part
			// rectangle, inside the sprite clip.
			g.setClip(clipX, clipY, clipWidth, clipHeight);

			g.clipRect(patchX, patchY, pW, pH);

			imageW = image.getWidth();

			imageH = image.getHeight();
		}

		switch (trans) {
		case Sprite.NO_TRANS:
			g.drawImage(image, patchX - pX, patchY - pY, 0);

			break;
		case Sprite.HFLIP:
			// Flipping the whole image moves a part at pX to imageW - pX - pW, so the origin moves
			// back by that much. With imageW 100, pX 10 and pW 20, it draws at patchX - 70.
			tmpDG.drawImage(image, patchX + pX + pW - imageW, patchY - pY, 0, DirectGraphics.FLIP_HORIZONTAL);

			break;
		case Sprite.VFLIP:
			tmpDG.drawImage(image, patchX - pX, patchY + pY + pH - imageH, 0, DirectGraphics.FLIP_VERTICAL);

			break;
		case Sprite.VHFLIP:
			// ROTATE_180 gives both flips at once, so both axes use the same offset rule.
			tmpDG.drawImage(image, patchX + pX + pW - imageW, patchY + pY + pH - imageH, 0, DirectGraphics.ROTATE_180);

			break;
		default:
			break;
		}

		g.setClip(originalClipX, originalClipY, originalClipWidth, originalClipHeight);
	}

	private static byte[] readBytes(DataInputStream s, int length) throws Exception {
		byte[] b = new byte[length];

		s.readFully(b, 0, length);

		return b;
	}

	/**
	 * Fills length shorts from offset onward, each read as a big-endian pair of bytes by
	 * DataInputStream.
	 */
	private static void readShorts(DataInputStream s, short[] array, int offset, int length) throws Exception {
		int i = 0;

		for (i = 0; i < length; i++)
			array[i + offset] = s.readShort();
	}
}
