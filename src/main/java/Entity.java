import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Anything drawn from a Sprite at a world position: the position (fixed point, 7 fraction bits),
 * the current animation and frame, drawing through the camera, and boxes and anchor points
 * taken from the sprite's frame data.
 *
 * frame is the step inside the current animation; the callers may set it past the end (the AI
 * counts on that), so drawing and boxes use the animation's last frame then. The position is the
 * middle of the body: feet are halfHeight below it.
 */
public class Entity {

    public int x;
    public int y;
    public Sprite sprite;
    public int animation;
    public int frame;
    public byte facing;
    /**
     * The MIDP Sprite transform used to draw (0 none, 2 mirror, 1 and 3..7 the others). setFacing
     * sets only this: the AI turns sprites with 1 and 3..7 while facing stays 0 or 2.
     */
    public int transform;
    public short[] frameOverrides;
    public boolean shown;
    public int stateTime;

    public void setSprite(Sprite s) {
        sprite = s;
        animation = 0;
        frame = 0;
        mirror();
    }

    /** The map elements pass their look as a sprite. */
    public void setAnimation(Sprite s) {
        setSprite(s);
    }

    /** Shows one image as a one-frame sprite (the weapon images). */
    public void load(Image image) {
        setSprite(GameArt.single(image));
    }

    public void setAnimation(int a) {
        animation = a;
        frame = 0;
    }

    /** Switches the animation and keeps the frame, so the cycle goes on. */
    public void changeAnimation(int a) {
        animation = a;
    }

    /** One step; past the last frame the animation starts again at frame loopStart. */
    public void animate(int loopStart) {
        frame++;
        if (frame >= getFrameLength()) {
            frame = loopStart;
        }
    }

    /** One looping animation step. */
    public void walkOrTurn() {
        animate(0);
    }

    /** One step toward frame n, then it holds there. */
    public void setFrame(int n) {
        if (frame < n) {
            frame++;
        } else {
            frame = n;
        }
    }

    /** One step, looping back to a after b. A frame below a only moves up by the step. */
    public void setFrameRange(int a, int b) {
        frame++;
        if (frame > b) {
            frame = a;
        }
    }

    /** One step unless frame end is already shown; true once it is. */
    public boolean reachedTarget(int end) {
        if (frame >= end) {
            return true;
        }
        frame++;
        return false;
    }

    /** One step of a one-shot animation; true when its last frame has been shown. */
    public boolean isFinished() {
        return reachedTarget(getFrameLength() - 1);
    }

    /** Back to the first frame. */
    public void stop() {
        frame = 0;
    }

    public int getFrameLength() {
        return sprite == null ? 1 : sprite.animations[animation].length;
    }

    /** The sprite frame id (row of frameParts, boxes and anchors) shown now. */
    public int currentFrame() {
        short[] anim = sprite.animations[animation];
        int f = frame;
        if (f >= anim.length) {
            f = anim.length - 1;
        }
        if (f < 0) {
            f = 0;
        }
        return anim[f];
    }

    public int partCount() {
        return sprite.frameParts[currentFrame()][0];
    }

    /** Picks animation row and frame directly (the layers the hero's parts draw with). */
    public void setPose(int row, int part, int frame) {
        animation = row;
        this.frame = frame;
    }

    public void setFacing(byte f) {
        transform = f;
        mirror();
    }

    private void mirror() {
        if (sprite != null) {
            sprite.mirrored = transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
        }
    }

    public int screenX() {
        return (x >> 7) - Game.viewX;
    }

    public int screenY() {
        return (y >> 7) - Game.viewY;
    }

    /** Draws every part of the current frame around the screen point sx, sy. */
    public void paint(Graphics g, int sx, int sy) {
        if (sprite == null) {
            return;
        }
        short[] parts = sprite.frameParts[currentFrame()];
        for (int j = 3; j < 3 + parts[0] * 4; j += 4) {
            int dx = flipped() ? -parts[j + 1] : parts[j + 1];
            g.drawRegion(sprite.image, 0, 0, sprite.image.getWidth(), sprite.image.getHeight(), transform,
                    sx + dx, sy + parts[j + 2], Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private boolean flipped() {
        return transform == javax.microedition.lcdui.game.Sprite.TRANS_MIRROR
                || transform == javax.microedition.lcdui.game.Sprite.TRANS_ROT180;
    }

    /**
     * Box part of the current frame as {x, y, w, h}: around the position when world is set (else
     * relative to it), in fixed point when fixed is set (else pixels). A part the frame lacks uses
     * box 0.
     */
    public int[] getBounds(int part, boolean world, boolean fixed) {
        short[] b = sprite.boxes[currentFrame()];
        if (part * 4 >= b.length) {
            part = 0;
        }
        int bx = b[part * 4];
        if (flipped()) {
            bx = -bx - b[part * 4 + 2];
        }
        int[] box = { bx, b[part * 4 + 1], b[part * 4 + 2], b[part * 4 + 3] };
        return place(box, world, fixed);
    }

    /** Anchor point i of the current frame as {x, y}, with the flags of getBounds. */
    public int[] anchorFor(int i, boolean world, boolean fixed) {
        short[] a = sprite.anchors[currentFrame()];
        if (i * 2 >= a.length) {
            i = 0;
        }
        int ax = a[i * 2];
        if (flipped()) {
            ax = -ax;
        }
        return place(new int[] { ax, a[i * 2 + 1] }, world, fixed);
    }

    private int[] place(int[] v, boolean world, boolean fixed) {
        for (int k = 0; k < v.length; k++) {
            if (fixed) {
                v[k] <<= 7;
            }
        }
        if (world) {
            v[0] += fixed ? x : x >> 7;
            v[1] += fixed ? y : y >> 7;
        }
        return v;
    }

    /** Whether box part overlaps the world box bx, by, bw, bh (fixed point or pixels). */
    public boolean matches(int part, int bx, int by, int bw, int bh, boolean fixed) {
        return intersects(getBounds(part, true, fixed), new int[] { bx, by, bw, bh });
    }

    public boolean collides(int part, Entity other, int otherPart) {
        return intersects(getBounds(part, true, true), other.getBounds(otherPart, true, true));
    }

    public static boolean intersects(int[] a, int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }
}
