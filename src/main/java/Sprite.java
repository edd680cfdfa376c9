import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: its image and, per frame, its size, pose, box and anchor data.
 *
 * <ul>
 * <li>animations[a] lists the frame ids that animation a shows, one per step.</li>
 * <li>frameInfo[step] = {step, pose}: Monster.drawItems reads the pose of the hero's step.</li>
 * <li>frameParts[id] = {partCount, width, height, then per part: layer, dx, dy, anim}. A part is
 * the image drawn centred dx, dy pixels from the entity's point; layers of 30 and up come from
 * this sheet (below 30 the hero draws shared layer entities).</li>
 * <li>boxes[id] = x, y, w, h per box, in pixels from the entity's point, facing right. Box 0 is
 * the body, box 1 the area in front (melee hits, pushes, blasts), box 2 a wide area around.</li>
 * <li>anchors[id] = x, y per anchor point, facing right: 0 top, 1 middle, 2 front (where shots
 * start), 3 to 6 down the front edge (the boss arms fire from them).</li>
 * </ul>
 */
public final class Sprite {

    public Image image;
    public short[][] frameInfo;
    public short[][] frameParts;
    public boolean mirrored;
    public short[][] animations;
    public short[][] boxes;
    public short[][] anchors;

    /** Draws the part whose layer is at index j of frame frameId, facing right. */
    public void drawPart(Graphics g, int x, int y, int frameId, int pose, int j) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), 0, x + frameParts[frameId][j + 1],
                y + frameParts[frameId][j + 2], Graphics.HCENTER | Graphics.VCENTER);
    }

    /** drawPart facing left. */
    public void drawPartMirrored(Graphics g, int x, int y, int frameId, int pose, int j) {
        g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(),
                javax.microedition.lcdui.game.Sprite.TRANS_MIRROR, x - frameParts[frameId][j + 1],
                y + frameParts[frameId][j + 2], Graphics.HCENTER | Graphics.VCENTER);
    }

    /** A sprite of its own over the same data, so that mirrored belongs to one entity. */
    public Sprite copy() {
        Sprite s = new Sprite();
        s.image = image;
        s.frameInfo = frameInfo;
        s.frameParts = frameParts;
        s.animations = animations;
        s.boxes = boxes;
        s.anchors = anchors;
        return s;
    }
}
