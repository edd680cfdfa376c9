/*
 * Checks Game.damage, death, reward and Game.rollDrop on monsters in a fixed room of 24 px tiles.
 * arena also serves MonsterTest: it replaces the tile map, map size, enemy and shot arrays and
 * clears player, focus and partner so no earlier test leaks in, then makes a new hero the player
 * and focus.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Combat rules of Game: damage, death, reward and drops. */
public class RulesTest {

    /**
     * Set by arena and read by MonsterTest.
     */
    static Monster hero;

    /** A 20 x 16 tile room: floor top at y 336 px, walls in columns 0 and 19; the hero at x 100. */
    static void arena() {
        Emulator.start();
        GameArt.load();
        // Indexed [row][column]; 16 rows by 20 columns of 24 px give the 384 by 480 px map set
        // below.
        byte[][] t = new byte[16][20];
        for (int c = 0; c < 20; c++) {
            // Rows 14 and 15 are floor, so the floor top is 14 * 24 = 336 px.
            t[14][c] = 41;
            t[15][c] = 41;
        }
        for (int r = 0; r < 16; r++) {
            t[r][0] = 41;
            t[r][19] = 41;
        }
        Game.tiles = t;
        Game.mapWidth = 480;
        Game.mapHeight = 384;
        Game.mapRows = 16;
        Game.stepHeight = Game.toFixed(23);
        Game.stageId = 1;
        // Far to the right of a 480 px map, so no monster starts in view.
        Game.viewX = 10000;
        Game.enemies = new Monster[8];
        Game.enemyCount = 0;
        Game.shots = new BattleUnit[64];
        Game.player = null;
        Game.focus = null;
        Game.partner = null;
        Game.gameMode = 0;
        Game.cutsceneTimer = 0;
        hero = new Monster(100, 315);
        Game.player = hero;
        Game.focus = hero;
    }

    @Before
    public void setUp() {
        arena();
    }

    @Test
    public void heroHitTakesPowerLessDefenceAndKnocksBack() {
        Monster m = new Monster(200, 319, (short) 20, (byte) 2, false, 0, 1);
        int hp = m.hp;
        Game.damage(m, m.defense + 7, null);
        // Loss is power minus defence: defense + 7 takes exactly 7.
        assertEquals(hp - 7, m.hp);
        assertTrue(m.hit);
        assertEquals(10, m.hitTimer);
        assertEquals(5, m.state);
        assertTrue(m.isRecovering());
        // Right of the hero, it is pushed on to the right: 5 px and its slide's first 6 px.
        int x = m.x >> 7;
        m.tick();
        // 11 px in one tick: 5 px pushed plus the slide's first 6.
        assertEquals(x + 11, m.x >> 7);
        Game.damage(m, 0, null);
        // Power 0 still takes 1 hp, bringing the total loss to 8.
        assertEquals(hp - 8, m.hp); // at least 1
    }

    @Test
    public void killedMonsterDiesPaysAndDrops() {
        Monster m = new Monster(200, 319, (short) 20, (byte) 2, false, 0, 1);
        Game.gold = 0;
        Game.rewardRate = 2;
        // Weight 10000 makes 103 certain; below, weight 0 never drops.
        Game.dropTable[1] = new int[][] { { 103, 10000 } };
        Game.damage(m, 1000, null);
        assertEquals(0, m.hp);
        assertEquals(-1, m.state);
        int frames = 0;
        while (m.state == -1 && frames++ < 100) {
            // tick keeps a dying monster until it is finished (state -2)
            boolean kept = m.tick();
            // tick returns true while the monster is dying, state -1, and false once it is
            // finished, -2.
            assertEquals(m.state == -1, kept);
        }
        assertEquals(-2, m.state);
        // The reward is paid once, scaled by rewardRate 2.
        assertEquals(m.reward * 2, Game.gold);
        assertEquals(103, Game.rollDrop(1));
        Game.dropTable[1] = new int[][] { { 103, 0 } };
        assertEquals(-1, Game.rollDrop(1));
        // An index past the table gives -1, no drop.
        assertEquals(-1, Game.rollDrop(99));
        // Puts the shared rate back for later tests.
        Game.rewardRate = 1;
    }

    @Test
    public void monsterHitLowersHeroHpAndCanKillIt() {
        Monster m = new Monster(120, 319, (short) 21, (byte) 2, false, 0, 1);
        int hp = hero.hp;
        Game.damage(hero, m.attack, null);
        // The hero loses the attacker's attack minus its own defence.
        assertEquals(hp - (m.attack - hero.defense), hero.hp);
        assertTrue(hero.hit);
        assertFalse(Game.blocksHit(hero, (byte) 0));
        int hurtHp = hero.hp;
        Game.damage(hero, 10000, null);
        assertEquals("no second hit while it recovers", hurtHp, hero.hp);
        // Zeroing the timer ends recovery, so the next hit lands and kills.
        hero.recoverTimer = 0;
        Game.damage(hero, 10000, null);
        assertEquals(-1, hero.state);
    }

    @Test
    public void shieldAndSpecialMovesTurnHitsAside() {
        Monster m = new Monster(200, 319, (short) 20, (byte) 2, false, 0, 1);
        assertFalse(Game.isShielded(m));
        m.shield = 5;
        // Any positive shield counts; 0 does not.
        assertTrue(Game.isShielded(m));
        hero.setState((byte) 21);
        // Hero state 21 blocks hit kind 2.
        assertTrue(Game.blocksHit(hero, (byte) 2));
    }
}
