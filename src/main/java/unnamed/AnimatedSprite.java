/*
 * Loads animation data from a resource into a Sprite, pairs it with an image, and plays one
 * animation at a time, drawing one frame per draw call. Both constructors read the data, attach
 * the image, compute per-animation horizontal bounds, then select animation 0. draw is the only
 * step that advances playback: it counts ticks against the current segment's hold time, moves
 * through segments and counts plays. setAnimation and setAnimationPlays rewind to the first
 * segment. An exception while loading is printed and leaves the object partly set up.
 */
package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plays animations from Sprite data. Each animation is a list of segments, and
 * animSegments[anim][2*seg+1] is how many draw calls a segment's frame is held.
 */
public final class AnimatedSprite {
    public Sprite data;
    public int animIndex;
    public boolean finished;
    public int currentFrame;
    public int segment;
    public byte frameTick;
    public boolean[] flags;
    public short[] bounds;
    public int playsLeft;

    public AnimatedSprite(String dataPath, Image image) {
        playsLeft = -1;
        flags = new boolean[4];
        try {
            data = new Sprite();
            // The resource is looked up through the String class, so the path needs a leading
            // slash, as in /res/mtFlash.dat, to be resolved from the root.
            DataInputStream dis = new DataInputStream(dataPath.getClass().getResourceAsStream(dataPath));
            data.load(dis);
            dis.close();
            data.image = image;
            data.image.getWidth();
            data.image.getHeight();
            computeBounds();
            // animIndex starts at 0 as a field, so it is set to -1 first; otherwise
            // setAnimation(0) would see the same index and return without setting up the frame.
            animIndex = -1;
            setAnimation(0);
        } catch (Exception ex) {
            System.out.println(dataPath);
            ex.printStackTrace();
        }
    }

    public AnimatedSprite(String dataPath, String imagePath) {
        playsLeft = -1;
        flags = new boolean[4];
        try {
            data = new Sprite();
            DataInputStream dis = new DataInputStream(dataPath.getClass().getResourceAsStream(dataPath));
            data.load(dis);
            dis.close();
            data.image = Image.createImage(imagePath);
            data.image.getWidth();
            data.image.getHeight();
            computeBounds();
            animIndex = -1;
            setAnimation(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * For each animation, widens a horizontal span over every segment's frame, taking
     * frameBounds[0] as the left edge and [1] as the right. It stores three shorts per animation:
     * left x, width and half width. Frames spanning -10..20 and -15..10 give -15, 35 and 17.
     */
    private void computeBounds() {
        int minX = 0;
        int maxX = 0;
        int boundsIdx = 0;
        bounds = new short[data.segmentCounts.length * 3];
        for (int anim = 0; anim < data.segmentCounts.length; ++anim) {
            for (int seg = 0; seg < data.segmentCounts[anim]; ++seg) {
                int frameIdx = data.getSegmentFrame(anim, seg);
                int[] frameBounds = data.getFrameBounds(frameIdx);
                if (seg == 0) {
                    minX = frameBounds[0];
                    maxX = frameBounds[1];
                } else {
                    if (minX > frameBounds[0]) {
                        minX = frameBounds[0];
                    }
                    if (maxX < frameBounds[1]) {
                        maxX = frameBounds[1];
                    }
                }
            }
            bounds[boundsIdx + 0] = (short) minX;
            bounds[boundsIdx + 1] = (short) (maxX - minX);
            bounds[boundsIdx + 2] = (short) (bounds[boundsIdx + 1] >> 1);
            boundsIdx += 3;
        }
    }

    /**
     * playsLeft counts plays. It drops by one at the start of each play, and the animation stops on
     * its last frame after the play that begins at 0 or 1. So 0 or 1 gives one play, 2 gives two,
     * and setAnimation's -1 loops forever.
     */
    public final void setAnimationPlays(int animIdx, int plays) {
        if (animIdx == animIndex) {
            return;
        }
        playsLeft = plays;
        finished = false;
        animIndex = animIdx;
        currentFrame = data.getSegmentFrame(animIndex, segment = 0);
        frameTick = 0;
    }

    /**
     * Loops forever. Asking for the animation already set does nothing, so it keeps its place, and
     * a finished one stays finished.
     */
    public final void setAnimation(int animIdx) {
        if (animIdx == animIndex) {
            return;
        }
        playsLeft = -1;
        finished = false;
        animIndex = animIdx;
        currentFrame = data.getSegmentFrame(animIndex, segment = 0);
        frameTick = 0;
    }

    /**
     * Returns true on the call that completes a play, and on every call once finished, when
     * nothing is drawn; a negative frame draws nothing and returns false.
     */
    public final boolean draw(Graphics g, int x, int y) {
        boolean animEnded = false;
        if (currentFrame < 0) {
            return false;
        }
        if (finished) {
            return true;
        }
        // Only the first draw of a play (segment 0, tick 0) uses up a play, and only while
        // playsLeft is positive, so -1 is never decremented.
        if (segment > 0 || frameTick > 0 || playsLeft <= 0) {
        } else {
            --playsLeft;
        }
        data.drawFrame(g, x, y, flags[0], false, currentFrame);
        ++frameTick;
        if (frameTick < data.animSegments[animIndex][(segment << 1) + 1]) {
            return false;
        }
        // Past the last segment, with no plays left, the segment steps back so the last frame
        // stays current; otherwise it wraps to 0. With playsLeft 2, the first play leaves 1 and
        // wraps, and the second leaves 0 and finishes.
        if (++segment > data.segmentCounts[animIndex] - 1) {
            animEnded = true;
            if (playsLeft == 0) {
                finished = true;
                --segment;
            } else {
                segment = 0;
            }
        }
        currentFrame = data.getSegmentFrame(animIndex, segment);
        frameTick = 0;
        return animEnded;
    }

    /**
     * Builds a new array on each call, so the caller can change it without touching frameRects.
     */
    public final int[] getFrameRect(int frameIdx) {
        int[] rect = new int[4];
        for (int i = 0; i < rect.length; ++i) {
            // Each frame has four ints in frameRects, starting at frameIdx*4.
            rect[i] = data.frameRects[frameIdx * 4 + i];
        }
        return rect;
    }
}
