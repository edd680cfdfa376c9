/*
 * Tests how BattleUnit shots and area attacks fly, hit, burst and end, in a small world that
 * world() rebuilds before each test: an empty 14 by 20 tile map, a type 99 hero at 100,100, and a
 * four-slot enemy list that enemy() fills. Positions go in as pixels through Game.toFixed and are
 * read back with a shift right by 7. The tests expect state -1 while a unit bursts and -2 once it
 * is done.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BattleUnitTest {

    private Monster hero;
    private Monster[] foes;
    private int foeCount;

    @BeforeClass
    public static void art() {
        Emulator.start();
        GameArt.load();
    }

    @Before
    public void world() {
        // Every test starts from fresh static Game state, so one test's enemies or tiles never
        // reach the next.
        Game.crew = new Crew();
        Game.tiles = new byte[14][20];
        Game.viewX = 0;
        Game.viewY = 0;
        hero = monster(100, 100, 99);
        // Gives the hero a magic power of 30 and an attack of 20, so its shots and area hits
        // always do damage.
        hero.rewardChance = 30;
        hero.attack = 20;
        Game.player = hero;
        Game.partner = null;
        foes = new Monster[4];
        foeCount = 0;
        // Game.enemies is the same array that enemy() fills, so each new foe is in the list the
        // units search.
        Game.enemies = foes;
        Game.enemyCount = 0;
    }

    private static Monster monster(int px, int py, int type) {
        Monster m = new Monster(px, py, (short) type);
        m.setSprite(GameArt.monsterSprite(type));
        m.hp = 100;
        // All actors start at 100 hp, so the tests can spot any damage as hp below 100.
        m.maxHp = 100;
        return m;
    }

    private Monster enemy(int px, int py) {
        Monster m = monster(px, py, 20);
        foes[foeCount++] = m;
        Game.enemies = foes;
        Game.enemyCount = foeCount;
        return m;
    }

    /**
     * speedPx is the distance moved each update. A heading of 0 moves right and 90 moves down, as
     * the rain bolt test shows.
     */
    private static BattleUnit shot(int px, int py, int type, int speedPx, int heading, Monster spawner) {
        return new BattleUnit(Game.toFixed(px), Game.toFixed(py), (byte) type, Game.toFixed(speedPx), heading,
                (byte) 0, 0, spawner);
    }

    @Test
    public void shotFliesHitsOneEnemyBurstsAndIsRemoved() {
        Monster target = enemy(160, 100);
        BattleUnit u = shot(100, 100, 7, 10, 0, hero);
        u.update();
        assertEquals(100, u.x >> 7);
        int ticks = 1;
        while (u.state != -1 && ticks < 20) {
            u.update();
            ticks++;
        }
        // Its 12 px box meets the 24 px body once the centres are 18 px apart.
        assertEquals(-1, u.state);
        // The shot moves 100, 110 and so on. At 140 it is 20 px from the target at 160, and at 150
        // it is 10 px away, so it bursts at 150.
        assertEquals(150, u.x >> 7);
        assertTrue(target.hp < 100);
        assertSame(GameArt.burstSprites[6], u.sprite);
        // The burst holds state -1 for Animations.EFFECT updates, each returning false; the next
        // update sets -2.
        for (int i = 1; i < Animations.EFFECT; i++) {
            assertFalse(u.update());
            assertEquals(-1, u.state);
        }
        u.update();
        assertEquals(-2, u.state);
    }

    @Test
    public void areaAttackHitsTheEnemiesInItsFootprintOnce() {
        Monster front = enemy(125, 100);
        Monster behind = enemy(75, 100);
        hero.setFacing((byte) 0);
        // Box 1 is the area in front. Facing 0 puts the foe at 125 inside it and the foe at 75
        // outside.
        BattleUnit u = new BattleUnit((byte) 1, hero.getBounds(1, true, true), hero, (byte) 0);
        assertFalse(u.update());
        assertTrue(front.hp < 100);
        assertEquals(100, behind.hp);
        assertEquals(-2, u.state);

        // A monster's hit area hurts the hero instead.
        Monster foe = enemy(125, 100);
        foe.attack = 15;
        foe.setFacing((byte) 2);
        new BattleUnit((byte) 1, foe.getBounds(1, true, true), foe, (byte) 2).update();
        assertTrue(hero.hp < 100);
    }

    @Test
    public void shotsBurstOnWallsButType25OnlyStops() {
        // Row 4 covers y 96 to 119 and column 6 covers x 144 to 167, so the wall sits across the
        // shot's path at y 100.
        Game.tiles[4][6] = 50;
        BattleUnit u = shot(100, 100, 7, 10, 0, hero);
        for (int i = 0; i < 10 && u.state != -1; i++) {
            u.update();
        }
        assertEquals(-1, u.state);
        assertEquals(6, (u.x >> 7) / 24);

        BattleUnit stopper = shot(100, 100, 25, 10, 0, hero);
        for (int i = 0; i < 10; i++) {
            stopper.update();
        }
        assertEquals(0, stopper.velX);
        assertEquals(6, (stopper.x >> 7) / 24);
        assertTrue(stopper.state != -1);
        for (int i = 0; i < 60 && stopper.state != -1; i++) {
            stopper.update();
        }
        assertEquals(-1, stopper.state);
    }

    @Test
    public void rainBoltWaitsHiddenFallsAndSlowsOnAHit() {
        Monster target = enemy(100, 100);
        BattleUnit bolt = shot(100, 10, 17, 40, 90, hero);
        Image screen = Image.createImage(240, 320);
        Graphics g = screen.getGraphics();
        bolt.draw(g);
        int[] rgb = new int[1];
        screen.getRGB(rgb, 0, 1, 100, 10, 1, 1);
        // Before launch the bolt draws nothing, so the pixel stays white.
        assertEquals(0xFFFFFF, rgb[0] & 0xFFFFFF);

        int waited = 0;
        while (bolt.timer != 0) {
            bolt.update();
            waited++;
        }
        // The hidden delay (timer 101 to 150) counts down to 100; the tick at 100 launches it.
        assertTrue(waited >= 2 && waited <= 51);
        assertEquals(10, bolt.y >> 7);
        bolt.draw(g);
        screen.getRGB(rgb, 0, 1, 100, 10, 1, 1);
        assertEquals(0xFFE000, rgb[0] & 0xFFFFFF);

        bolt.update();
        assertEquals(50, bolt.y >> 7);
        while (target.hp == 100) {
            bolt.update();
        }
        // The hit drops the fall to 3 px per tick; the full speed returns on the 11th tick after.
        int y = bolt.y >> 7;
        int slow = 0;
        while (bolt.range < bolt.maxRange) {
            bolt.update();
            slow++;
        }
        assertEquals(11, slow);
        // 11 slow ticks at 3 px each make 33 px; the next tick at full speed adds 40, giving 73.
        assertEquals(y + 33, bolt.y >> 7);
        bolt.update();
        assertEquals(y + 73, bolt.y >> 7);
    }
}
