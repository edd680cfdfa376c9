/*
 * Loads real maps and checks their size, tiles, hero placement and enemy counts, follows every
 * gate with findExit to show each map in Maps.IDS is reachable from map 0, and exercises
 * applyPendingMap, unit registration, party mode 2 with its partner, follow targets in view and
 * the integer trigonometry helpers. setUp clears the hero, partner, cutscene timer and entry
 * because Game state is static and loadMap keeps an existing hero.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Map loading, gate links and the Game lists of GameWorld and World. */
public class WorldTest {

    @Before
    public void setUp() {
        Emulator.start();
        GameArt.load();
        Game.player = null;
        Game.focus = null;
        Game.partner = null;
        Game.cutsceneTimer = 0;
        Game.mapEntry = 0;
    }

    /**
     * Counts non-null slots, since these arrays can have gaps.
     */
    private static int count(Object[] list) {
        int n = 0;
        for (int i = 0; i < list.length; i++) {
            if (list[i] != null) {
                n++;
            }
        }
        return n;
    }

    /**
     * First enemy of that type in slot order, or null.
     */
    private static Monster enemy(int type) {
        for (int i = 0; i < Game.enemies.length; i++) {
            if (Game.enemies[i] != null && Game.enemies[i].type == type) {
                return Game.enemies[i];
            }
        }
        return null;
    }

    @Test
    public void twoMapsLoadTheirOwnContentAndKeepTheHero() {
        Game.loadMap(0);
        Monster hero = Game.player;
        assertSame(hero, Game.focus);
        assertEquals(0, Game.stageId);
        assertEquals(23, Game.mapRows);
        // 720 px is 30 tiles of 24 px; 552 is the 23 rows times 24.
        assertEquals(720, Game.mapWidth);
        assertEquals(552, Game.triggerHeight);
        assertEquals(33, Game.tiles[19][19]);
        assertEquals(32, Game.tiles[13][14]);
        // Entry 0 is tile (3, 19): the hero stands on the floor whose top is at y 480.
        assertEquals(84, hero.x >> 7);
        // x 84 is column 3's centre, 3 * 24 + 12; floor top 480 is row 20, so the hero's bottom
        // edge is 479.
        assertEquals(479, (hero.y >> 7) + hero.halfHeight);
        assertEquals(3, Game.enemyCount);
        assertEquals(3, Game.remaining);
        assertEquals(0, Game.mode);
        // Stage 0 gives its walkers 1 hp (Monster's constructor rule).
        assertEquals(1, enemy(24).hp);
        // Map 0 has four actor slots, and slot 0 holds the trigger for section 98.
        assertEquals(4, Game.maxSlots);
        assertEquals(0, Game.actors[0].type);
        assertEquals(98, Game.actors[0].branches[0][1]);

        Game.loadMap(3);
        // The same hero object carries over and lands at x 84 again.
        assertSame(hero, Game.player);
        assertEquals(84, hero.x >> 7);
        assertEquals(3, Game.currentMap);
        assertEquals(35, Game.tiles[13][6]);
        assertEquals(36, Game.tiles[13][11]);
        assertEquals(37, Game.tiles[13][15]);
        assertEquals(6, Game.enemyCount);
        // The obstacles 35 and 36 are not counted as monsters to beat.
        assertEquals(4, Game.remaining);
        assertTrue(Game.isObstacle(enemy(35)));
        assertNotNull(enemy(93));
        assertEquals(12, count(Game.actors));
        assertEquals(12, Game.maxSlots);
    }

    @Test
    public void gatesLinkEveryMapAndPendingMapsUseTheirEntry() {
        // Element 0 is the target map; -1 there means the gate leads nowhere.
        assertArrayEquals(new int[] { 1, 5, 74, 0 }, Game.findExit(0, 0));
        assertArrayEquals(new int[] { 0, 17, 19, 1 }, Game.findExit(1, 1));
        assertEquals(99, Game.findExit(4, 4)[0]);
        assertEquals(-1, Game.findExit(0, 3)[0]);
        assertEquals(2, Game.mapType(99));
        assertEquals(0, Game.mapType(4));

        // Following the gates from map 0 reaches every map.
        boolean[] seen = new boolean[100];
        // Each map enters the queue at most once, because seen marks it first.
        int[] queue = new int[Maps.IDS.length];
        int n = 1;
        // queue[0] is already 0 from array creation, so the search starts at map 0.
        seen[0] = true;
        for (int q = 0; q < n; q++) {
            // Every queued map is probed at gates 0 to 7.
            for (int gate = 0; gate < 8; gate++) {
                int to = Game.findExit(queue[q], gate)[0];
                if (to >= 0 && !seen[to]) {
                    seen[to] = true;
                    queue[n++] = to;
                }
            }
        }
        // Equal counts mean the search reached every listed map.
        assertEquals(Maps.IDS.length, n);

        // Script opcode 22 {22, 4, 1}: map 4, entry 1 at tile (28, 12).
        Game.mapId = 4;
        Game.mapEntry = 1;
        Game.mapPending = true;
        // applyPendingMap loads the queued map, places the hero at the entry and clears the flag.
        Game.applyPendingMap();
        assertFalse(Game.mapPending);
        assertEquals(4, Game.currentMap);
        // Entry 1 is column 28: 28 * 24 + 12 = 684.
        assertEquals(28 * 24 + 12, Game.player.x >> 7);
        assertEquals(48, Game.mapRows);
        assertEquals(31, Game.tiles[20][19]);
        assertEquals(39, Game.tiles[20][21]);
    }

    @Test
    public void registerListsByTypeAndUnitsStayOutOfRemaining() {
        Game.loadMap(1);
        Monster hero = Game.player;
        // The constructor alone makes a type-96 monster the partner; focus stays on the hero.
        Monster partner = new Monster(100, 100, (short) 96);
        assertSame(partner, Game.partner);
        assertSame(hero, Game.focus);
        int enemies = Game.enemyCount;
        int remaining = Game.remaining;

        Game.spawnUnit(300, 200, (short) 20, (byte) 2, false, true, null, 1);
        // unitSlots[1] holds the unit's index in units; its second value is 1.
        Monster unit = Game.units[Game.unitSlots[1][0]];
        Monster walker = enemy(26);
        assertEquals(1, Game.unitSlots[1][1]);
        assertEquals(20, unit.type);
        assertEquals(enemies + 1, Game.enemyCount);
        for (int i = 0; i < Game.enemies.length; i++) {
            if (Game.enemies[i] == unit || Game.enemies[i] == walker) {
                Game.dropEnemy(i);
            }
        }
        // One unit added and two enemies dropped give a net loss of one, and remaining falls by
        // only one, for the walker, because units are not counted there.
        assertEquals(enemies - 1, Game.enemyCount);
        assertEquals(remaining - 1, Game.remaining);
    }

    @Test
    public void mapFourBringsThePartnerForItsPortalInPartyModeTwo() {
        Game.loadMap(4);
        assertEquals(2, Game.mode);
        assertEquals(96, Game.partner.type);
        // toFixed(24) puts the partner one tile to the right of the hero.
        assertEquals(Game.player.x + Game.toFixed(24), Game.partner.x);
        DialogStep portal = null;
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] != null && Game.actors[i].type == 18 && Game.actors[i].flags[0] == 4) {
                portal = Game.actors[i];
            }
        }
        Game.player.x = portal.x;
        Game.partner.x = portal.x;
        Game.partner.y = Game.player.y;
        MonsterAI.updateGate(portal);
        // The portal does nothing with the hero in focus and opens only when the partner is in
        // focus.
        assertFalse(portal.ready);
        Game.focus = Game.partner;
        MonsterAI.updateGate(portal);
        assertTrue(portal.ready);
        assertEquals(99, Game.findExit(4, Game.interactFlags[1])[0]);

        Game.loadMap(0);
        // Leaving for map 0 ends party mode, drops the partner and returns focus to the player.
        assertEquals(0, Game.mode);
        assertNull(Game.partner);
        assertSame(Game.player, Game.focus);
    }

    @Test
    public void followIdsHoldTheLiveEnemiesInView() {
        Game.loadMap(0);
        Game.viewX = 0;
        Game.viewY = 1000;
        Game.refreshTargets();
        // With no enemy in view followIds is null, not an empty array.
        assertNull(Game.followIds);
        Game.viewX = 320;
        Game.viewY = 300;
        Game.refreshTargets();
        // Two of the three walkers of map 0 are on screen.
        assertEquals(2, Game.followIds.length);
        assertEquals(24, Game.enemies[Game.followIds[0]].type);
        assertTrue(Game.isEngaged(Game.enemies[Game.followIds[0]]));
        Game.cutsceneTimer = 10000;
        // A large cutscene timer makes the same enemy count as not engaged.
        assertFalse(Game.isEngaged(Game.enemies[Game.followIds[0]]));
    }

    @Test
    public void trigonometryAndAngleAgree() {
        // sin and cos take degrees and return values scaled by 16384.
        assertEquals(16384, Game.sin(90));
        assertEquals(-16384, Game.cos(180));
        // Negative angles wrap by 360.
        assertEquals(Game.sin(30), Game.sin(-330));
        assertEquals(300, Game.sqrt(90000));
        // sqrt rounds down: 89999 gives 299.
        assertEquals(299, Game.sqrt(89999));
        for (int a = 0; a < 360; a += 45) {
            // Round trip at 45-degree steps: x from sin and y from cos of a vector 640 long give
            // back the angle.
            assertEquals(a, Game.angle(640, true, Game.sin(a) * 640 >> 14, Game.cos(a) * 640 >> 14));
        }
    }

    /** Section {4,114} walks the hero 168 px and then 72 px right from its trigger (hits push it on). */
    @Test
    public void map4HasRoomForSection114sWalks() {
        Game.loadMap(4);
        // Columns 22 to 34 of row 44: the two walks end 240 px from the start, and 60 px more
        // leaves room for being pushed on.
        for (int px = 22 * 24 + 12; px <= 22 * 24 + 12 + 168 + 72 + 60; px += 24) {
            assertEquals(0, Game.tiles[44][px / 24]);
        }
    }
}
