/*
 * Tests the four boss types (90 to 93) in the arena that RulesTest sets up. Each test steps a boss
 * and the shot table by hand until the hero's hp drops, then forces the boss's death. MonsterAI
 * keeps its routine counters in static fields, so setUp clears them after rebuilding the arena.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.Test;

/** Each boss runs its routine through Monster.tick until it has hurt the hero, then dies. */
public class BossTest {

    @Before
    public void setUp() {
        RulesTest.arena();
        // Without this reset, a boss could start from the state the previous test's boss left
        // behind.
        MonsterAI.bossState = 0;
        MonsterAI.chaseState = 0;
        MonsterAI.patrolState = 0;
        MonsterAI.spawnState = 0;
        MonsterAI.bossWaiting = false;
        MonsterAI.bossTimer = 0;
    }

    /** Ticks the boss and every live shot until the hero has lost hp; false if it never did. */
    private static boolean hurtsHero(Monster boss, int frames) {
        int hp = RulesTest.hero.hp;
        // The loop stops on the first frame the hero's hp changes; frames only caps a boss that
        // never lands a hit.
        for (int i = 0; i < frames && RulesTest.hero.hp == hp; i++) {
            boss.tick();
            for (int s = 0; s < Game.shots.length; s++) {
                if (Game.shots[s] != null) {
                    Game.shots[s].update();
                    // A shot in state -2 is finished, so its slot is cleared and later passes skip
                    // it.
                    if (Game.shots[s].state == -2) {
                        Game.shots[s] = null;
                    }
                }
            }
        }
        return RulesTest.hero.hp < hp;
    }

    private static void killed(Monster boss) {
        // Gold is zeroed so the last assertion measures only this boss's reward; up to 100 ticks
        // let the death run through to state -2.
        Game.gold = 0;
        Game.damage(boss, 100000, null);
        for (int i = 0; i < 100 && boss.state != -2; i++) {
            boss.tick();
        }
        assertEquals(-2, boss.state);
        assertEquals(boss.reward, Game.gold);
    }

    private static void place(int x, int y) {
        RulesTest.hero.x = Game.toFixed(x);
        RulesTest.hero.y = Game.toFixed(y);
    }

    @Test
    public void firstBossSweepsAndLeavesAGate() {
        Monster boss = new Monster(216, 272, (short) 90, (byte) 0, true, 0, 1);
        place(216, 260);
        assertTrue(hurtsHero(boss, 3000));
        killed(boss);
        assertEquals(39, Game.tiles[12][17]);
    }

    @Test
    public void secondBossJumpsFliesAndDives() {
        Monster boss = new Monster(120, 250, (short) 91, (byte) 0, true, 0, 1);
        place(216, 250);
        assertTrue(hurtsHero(boss, 3000));
        killed(boss);
    }

    @Test
    public void thirdBossShootsAlongItsFacing() {
        Monster boss = new Monster(300, 300, (short) 92, (byte) 2, true, 0, 1);
        place(260, 300);
        assertTrue(hurtsHero(boss, 3000));
        // Its second shot (41) leaves at frame 28 of its attack.
        boolean second = false;
        for (int i = 0; i < 400 && !second; i++) {
            boss.tick();
            for (int s = 0; s < Game.shots.length; s++) {
                // The |= keeps the flag once a type-41 shot is seen, even if that shot is gone by
                // a later frame.
                second |= Game.shots[s] != null && Game.shots[s].type == 41;
            }
        }
        assertTrue(second);
        killed(boss);
    }

    @Test
    public void fourthBossStrikesAndLeavesAGate() {
        Monster boss = new Monster(216, 300, (short) 93, (byte) 0, true, 0, 1);
        place(216, 300);
        assertTrue(hurtsHero(boss, 3000));
        killed(boss);
        assertEquals(39, Game.tiles[12][17]);
    }

    /** Boss 93's volley (type 47) starts at the map's top, above the view, and falls onto the hero. */
    @Test
    public void fourthBossVolleyFallsFromTheMapTopOntoTheHero() {
        Game.loadMap(3);
        Monster hero = Game.player;
        // With the view at the map's bottom, a bolt that starts at y 0 begins above it.
        Game.viewY = Game.mapHeight - 320;
        Monster boss = new Monster(216, 300, (short) 93, (byte) 0, true, 0, 1);
        MonsterAI.playEffectAt((byte) 47, boss, 0);
        BattleUnit bolt = Game.shots[0];
        assertEquals(0, bolt.y);
        // The bolt is lined up with the hero so only the fall decides whether it hits; updates
        // stop at state -1 or after 40.
        bolt.x = hero.x;
        int hp = hero.hp;
        for (int i = 0; i < 40 && bolt.state != -1; i++) {
            bolt.update();
        }
        // Shifting right by 7 turns the fixed-point y into pixels.
        assertTrue(bolt.y >> 7 > 200);
        assertTrue(hero.hp < hp);
    }
}
