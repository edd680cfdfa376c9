import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A sprite sheet: its image and, per frame, its size, pose, box and anchor data.
 */
public final class Sprite {

    public Image image;
    public short[][] frameInfo;
    public short[][] frameParts;
    public boolean mirrored;

    public void drawPart(Graphics g, int x, int y, int part, int pose, int j) {
    }

    public void drawPartMirrored(Graphics g, int x, int y, int part, int pose, int j) {
    }
}
