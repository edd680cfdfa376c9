/*
 * Runs Monster.tick directly on monsters placed in the room that RulesTest.arena builds, with the
 * arena hero at x 100, and checks position, state and facing after a set number of frames. Shots
 * are updated by hand only where a test needs hits to land, and Game.tiles is edited to give a
 * ledge, a slope or a rail.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** One run of Monster.tick per monster kind on the small room of RulesTest. */
public class MonsterTest {

    @Before
    public void setUp() {
        RulesTest.arena();
    }

    /**
     * Ticks only this monster; shots and other actors stay still.
     */
    private static void run(Monster m, int frames) {
        for (int i = 0; i < frames; i++) {
            m.tick();
        }
    }

    @Test
    public void walkerPatrolsOnTheFloorOutOfView() {
        Monster m = new Monster(200, 319, (short) 21, (byte) 0, false, 0, 1);
        m.setState((byte) 0);
        run(m, 10);
        // Ten ticks from x 200 end at 210, so this patrol moves 1 px per tick; arena's viewX 10000
        // keeps it out of view.
        assertEquals(210, m.x >> 7);
        assertEquals(319, m.y >> 7);
        assertEquals(0, m.state);
    }

    @Test
    public void walkerATileAboveTheHeroTauntsAndLevelWithItAttacks() {
        Game.viewX = 0;
        Game.viewY = 100;
        // Row 13 spans y 312 to 335, so this block is a ledge one tile above the floor, and y 312
        // - 16 stands the monster on it.
        Game.tiles[13][6] = 41;
        Monster m = new Monster(6 * 24 + 12, 312 - 16, (short) 25, (byte) 2, false, 0, 1);
        RulesTest.hero.x = Game.toFixed(125);
        run(m, 120);
        assertTrue(m.tauntFlags[0]);
        assertTrue(m.tauntTicks > m.tauntDelay);
        // While on the ledge it only taunts, so the hero keeps its starting 100 hp.
        assertEquals(100, RulesTest.hero.hp);
        // Removing the ledge drops the monster to the hero's level; each frame also updates every
        // shot, since its attack lands through them.
        Game.tiles[13][6] = 0;
        for (int i = 0; i < 200 && RulesTest.hero.hp == 100; i++) {
            m.tick();
            for (int s = 0; s < Game.shots.length; s++) {
                if (Game.shots[s] != null) {
                    Game.shots[s].update();
                }
            }
        }
        assertTrue(RulesTest.hero.hp < 100);
        assertFalse(m.tauntFlags[0]);
    }

    @Test
    public void flyerDivesAtTheHeroAndBlowsUp() {
        Monster m = new Monster(110, 300, (short) 23, (byte) 2, true, 0, 1);
        m.setState((byte) 0);
        run(m, 1);
        // One tick near the hero switches the flyer to state 9.
        assertEquals(9, m.state);
        int frames = 0;
        while (m.state != -2 && frames++ < 200) {
            m.tick();
        }
        assertEquals(-2, m.state);
        // tick returns false for a finished monster.
        assertFalse(m.tick());
    }

    @Test
    public void bouncerRollsDownASlope() {
        // Tile 33 under the monster, with a wall of 41 from column 9 to 18 on the same row.
        Game.tiles[13][8] = 33;
        for (int c = 9; c < 19; c++) {
            Game.tiles[13][c] = 41;
        }
        Monster m = new Monster(8 * 24 + 12, 311, (short) 39, (byte) 0, false, 0, 1);
        run(m, 8);
        assertEquals(0, m.state);
        assertEquals(2, m.facing);
        assertTrue(m.velX > 0);
        // x decreases while velX is asserted positive.
        assertTrue((m.x >> 7) < 8 * 24 + 12);
    }

    @Test
    public void railCarrierGrabsTheFallingHeroAndRidesTheRail() {
        for (int c = 3; c < 13; c++) {
            // Row 10, columns 3 to 12, becomes tile 31 for the rail.
            Game.tiles[10][c] = 31;
        }
        Monster m = new Monster(5 * 24 + 12, 10 * 24 + 12, (short) 40, (byte) 0, false, 0, 1);
        run(m, 3);
        // Without a rider the carrier stays at x 132.
        assertEquals(5 * 24 + 12, m.x >> 7);
        Monster hero = RulesTest.hero;
        hero.x = m.x;
        // The hero hangs 23 px under the carrier in state 3.
        hero.y = m.y + Game.toFixed(23);
        hero.setState((byte) 3);
        run(m, 6);
        assertEquals(29, hero.state);
        assertTrue((m.x >> 7) > 5 * 24 + 12);
        assertEquals(10 * 24 + 12, m.y >> 7);
        // The hero rides in state 29 at the carrier's exact x while the carrier moves right along
        // row 10.
        assertEquals(m.x, hero.x);
    }

    @Test
    public void obstacleLeavesTile30WhenDestroyed() {
        Monster m = new Monster(8 * 24 + 12, 335 - 36, (short) 35, (byte) 0, false, 0, 1);
        Game.damage(m, 1000, null);
        int frames = 0;
        while (m.state != -2 && frames++ < 100) {
            m.tick();
        }
        assertEquals(-2, m.state);
        // Tile row of the monster's pixel y; the checks look one and three rows above it.
        int row = (m.y >> 7) / 24;
        assertEquals(30, Game.tiles[row - 1][8]);
        assertEquals(30, Game.tiles[row - 3][7]);
    }
}
