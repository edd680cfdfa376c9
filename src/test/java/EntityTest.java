/*
 * Checks Entity and Monster without the game loop: animation stepping, AI frame control, box
 * overlap in pixel and fixed-point units, mirroring on a facing change, and painting at a view
 * offset. The emulator and GameArt are started once for the class, because sprites and images need
 * the MIDP classes.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EntityTest {

    @BeforeClass
    public static void art() {
        Emulator.start();
        GameArt.load();
    }

    private static Monster monster(int px, int py, int type) {
        Monster m = new Monster(px, py, (short) type);
        m.setSprite(GameArt.monsterSprite(type));
        return m;
    }

    @Test
    public void oneShotAnimationEndsAndLoopsWrap() {
        Entity e = new Entity();
        e.setSprite(GameArt.burstSprites[0]);
        // steps starts at 1 and grows on each false answer, so it ends equal to the number of
        // isFinished calls. Finishing on call EFFECT leaves the frame on EFFECT - 1.
        int steps = 1;
        while (!e.isFinished()) {
            steps++;
        }
        assertEquals(Animations.EFFECT, steps);
        assertEquals(Animations.EFFECT - 1, e.frame);

        e.setAnimation(0);
        for (int i = 0; i < Animations.EFFECT; i++) {
            e.walkOrTurn();
        }
        assertEquals(0, e.frame);
        e.frame = 6;
        e.animate(4);
        e.animate(4);
        assertEquals(4, e.frame);
    }

    @Test
    public void aiFrameStepsHoldLoopAndRunPastTheAnimation() {
        Monster m = monster(100, 100, 20);
        m.setAnimation(9);
        m.setFrame(2);
        // Calling setFrame again with the same number holds the frame instead of moving it on.
        m.setFrame(2);
        m.setFrame(2);
        assertEquals(2, m.frame);
        m.setFrameRange(1, 2);
        assertEquals(1, m.frame);
        // A boss frame set to 32 still walks on to 65, past its 24 drawn frames.
        m.frame = 32;
        int calls = 1;
        while (!m.reachedTarget(65)) {
            calls++;
        }
        // Calls are counted as above; past the drawn frames, currentFrame reports the last one.
        assertEquals(34, calls);
        assertEquals(Animations.MONSTER - 1, m.currentFrame());
    }

    @Test
    public void bodiesOverlapThroughTheirBoxes() {
        Monster a = monster(100, 100, 20);
        Monster b = monster(120, 100, 20);
        assertTrue(Entity.intersects(a.getBounds(0, true, true), b.getBounds(0, true, true)));
        assertTrue(a.collides(0, b, 0));
        b.x = Game.toFixed(124);
        assertFalse(a.collides(0, b, 0));
        // Pixel boxes (EventScript) and fixed-point boxes (the companion) test the same body.
        assertTrue(a.matches(0, 111, 111, 10, 10, false));
        assertFalse(a.matches(0, 112, 100, 10, 10, false));
        // The last flag selects fixed-point units, where 128 is one pixel, so this is a 1 px box
        // at (111, 111).
        assertTrue(a.matches(0, Game.toFixed(111), Game.toFixed(111), 128, 128, true));
    }

    @Test
    public void setFacingMirrorsBoxesAnchorsAndSheetButNotFacing() {
        Monster hero = monster(100, 100, 99);
        Monster left = monster(85, 100, 20);
        hero.facing = 2;
        hero.setFacing((byte) 0);
        assertFalse(Entity.intersects(hero.getBounds(1, true, true), left.getBounds(0, true, true)));
        // anchorFor's second flag adds the position and the third gives fixed point. The offset of
        // 10 gives 110 facing right, and -10 when mirrored, which is 90 px from x 100.
        assertEquals(110, hero.anchorFor(2, true, false)[0]);
        hero.setFacing((byte) 2);
        assertTrue(Entity.intersects(hero.getBounds(1, true, true), left.getBounds(0, true, true)));
        assertEquals(-10, hero.anchorFor(2, false, false)[0]);
        assertEquals(Game.toFixed(90), hero.anchorFor(2, true, true)[0]);
        assertTrue(hero.sprite.mirrored);
        assertEquals(2, hero.facing);
        assertFalse(monster(0, 0, 99).sprite.mirrored);
    }

    @Test
    public void paintDrawsThePlaceholderAroundTheScreenPoint() {
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        Monster m = monster(150, 120, 20);
        // A view at (100, 50) puts the monster's point (150, 120) at screen (50, 70). The view is
        // reset afterwards because these fields are static.
        Game.viewX = 100;
        Game.viewY = 50;
        m.paint(g, m.screenX(), m.screenY());
        Game.viewX = 0;
        Game.viewY = 0;
        assertEquals(0xE02020, pixel(screen, 50, 70));
        assertEquals(0xE02020, pixel(screen, 39, 59));
        // A new mutable image is white, so the placeholder ends between x 37 and 39.
        assertEquals(0xFFFFFF, pixel(screen, 37, 70));
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB; the mask drops alpha so colours compare as 0xRRGGBB.
        return rgb[0] & 0xFFFFFF;
    }
}
