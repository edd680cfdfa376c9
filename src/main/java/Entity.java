import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Anything drawn from a Sprite at a world position: the position (fixed point, 7 fraction bits),
 * the current animation and frame, drawing through the camera, and boxes and anchor points
 * taken from the sprite's frame data.
 */
public class Entity {

    public int x;
    public int y;
    public Sprite sprite;
    public int animation;
    public int frame;
    public byte facing;
    public short[] frameOverrides;
    public boolean shown;
    public int stateTime;

    public void setSprite(Sprite s) {
        sprite = s;
        animation = 0;
        frame = 0;
    }

    public void setAnimation(Sprite s) {
        setSprite(s);
    }

    public void load(Image image) {
    }

    public void setAnimation(int a) {
        animation = a;
        frame = 0;
    }

    public void changeAnimation(int a) {
        animation = a;
    }

    public void animate(int a) {
    }

    public void setFrame(int n) {
        frame = n;
    }

    public void setFrameRange(int a, int b) {
    }

    public boolean reachedTarget(int end) {
        return false;
    }

    public int getFrameLength() {
        return 1;
    }

    public int currentFrame() {
        return 0;
    }

    public int partCount() {
        return 1;
    }

    public void setPose(int row, int part, int frame) {
    }

    public void stop() {
    }

    public void walkOrTurn() {
    }

    public boolean isFinished() {
        return false;
    }

    public void setFacing(byte f) {
        facing = f;
    }

    public int screenX() {
        return (x >> 7) - Game.viewX;
    }

    public int screenY() {
        return (y >> 7) - Game.viewY;
    }

    public void paint(Graphics g, int sx, int sy) {
    }

    public int[] getBounds(int part, boolean world, boolean fixed) {
        return new int[4];
    }

    public int[] anchorFor(int i, boolean world, boolean fixed) {
        return new int[2];
    }

    public boolean matches(int part, int bx, int by, int bw, int bh, boolean fixed) {
        return false;
    }

    public boolean collides(int part, Entity other, int otherPart) {
        return intersects(getBounds(part, true, true), other.getBounds(otherPart, true, true));
    }

    public static boolean intersects(int[] a, int[] b) {
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }
}
