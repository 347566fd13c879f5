package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// An image circling a fixed origin: the angle runs up from 0 to 360 (or down
// from 360 when started at 360) in steps of 3, and every 50 steps the radius
// picks a new target in [minRadius, minRadius + 29] that it approaches by one unit
// per step.
public final class WobbleSprite
{
    public WobbleSprite(Display game){ this.game = game; }

    public Display game;
    public Image image;

    public int startAngle;

    public int minRadius;
    public int drift;
    public int baseRadius;
    public int target;
    public int timer;
    public int angle;

    public int screenX;
    public int screenY;
    public int originX;
    public int originY;

    /**
     * The arguments are stored as the origin, the base radius and the angle mode. Any exception is
     * swallowed, leaving the earlier values.
     */
    public final void start(int centerX, int centerY, int radius, int initialAngle)
    {
        try
        {
            this.image  = game.firebugImage;
            this.originX = centerX;
            this.originY = centerY;
            this.minRadius = radius;
            this.baseRadius = this.minRadius;
            this.startAngle = initialAngle;
            // The start angle equals the mode value: 0 counts up and 360 counts down. Any other
            // value keeps the angle fixed.
            this.angle = this.startAngle;
            this.target = this.baseRadius;
        }
        catch (Exception e){}
    }

    public final void paint(Graphics g)
    {
        // Motion advances once per paint, so its speed follows the frame rate.
        this.step();
        if (image != null)
        {
            g.drawImage(image, screenX, screenY, 0);
        }
    }

    private void step()
    {
        if (timer < 50){ timer += 1; }
        else
        {
            timer = 0;
            // Math.abs of a remainder in -29..29 gives 0..29, so the target lies in [minRadius, minRadius
            // + 29].
            target = minRadius + Math.abs(Display.random.nextInt() % 30);
        }
        // The radius drifts one unit per step toward the target instead of jumping.
        if ((baseRadius + drift) < target){ drift += 1; }
        else if ((baseRadius + drift) > target){ drift -= 1; }

        screenX = originX + TrigUtil.toInt(TrigUtil.multiply(TrigUtil.cos(angle), TrigUtil.toFixed(baseRadius + drift)));
        screenY = originY + TrigUtil.toInt(TrigUtil.multiply(TrigUtil.sin(angle), TrigUtil.toFixed(baseRadius + drift)));

        if (startAngle == 0)
        {
            // The angle climbs in steps of 3 to 360, then resets to 0. Both 0 and 360 are visited,
            // so that position is shown twice.
            if (this.angle < 360){ this.angle += 3; }
            else{ this.angle = 0; }
        }
        else if (startAngle == 360)
        {
            if (this.angle > 0){ this.angle -= 3; }
            else{ this.angle = 360; }
        }
    }
}
