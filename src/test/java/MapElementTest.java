/*
 * Loads real maps with Game.loadMap, takes one element of a given type from Game.actors, moves the
 * hero onto it, calls its update and checks the Game state that changed. Game is all static, so
 * setUp clears the player, focus, entry, locks and message before each test, and a test that swaps
 * a shared table puts it back. The types used are 18 for gates and message gates, 41 NPC, 50 item,
 * 51 chest, 52 and 53 barrier and switch, 0 trigger and 42 hit prop.
 */
import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Each map element type's update (through MonsterAI's step routines) with the hero on it. */
public class MapElementTest {

    private static GameEngine engine;

    @BeforeClass
    public static void startEngine() {
        Emulator.start();
        // Created once, after Emulator.start, and shared by every test.
        engine = new GameEngine();
    }

    @Before
    public void setUp() {
        GameArt.load();
        // With no player, loadMap creates a hero (WorldTest reads Game.player after one), so each
        // test starts from a fresh one.
        Game.player = null;
        Game.focus = null;
        Game.mapEntry = 0;
        Game.eventLock = false;
        Game.inputLock = 0;
        Game.messageOpen = false;
        MonsterAI.detected = false;
    }

    /**
     * Returns the first actor of that type in slot order, skipping empty slots, or null if the map
     * has none.
     */
    private static DialogStep find(int type) {
        for (int i = 0; i < Game.actors.length; i++) {
            if (Game.actors[i] != null && Game.actors[i].type == type) {
                return Game.actors[i];
            }
        }
        return null;
    }

    /** Puts the hero on the element and the view around it. */
    private static void standOn(DialogStep d) {
        Game.player.x = d.x;
        Game.player.y = d.y;
        // Positions carry 7 fraction bits, so >> 7 gives pixels; the element then sits 120 px from
        // the view's left edge and 160 px from its top.
        Game.viewX = (d.x >> 7) - 120;
        Game.viewY = (d.y >> 7) - 160;
    }

    @Test
    public void gateShowsItsPromptAndMessageGatePostsOnce() {
        Game.loadMap(0);
        DialogStep gate = find(18);
        // With the hero elsewhere the gate returns false and leaves interactFlags[0] at 0.
        assertFalse(gate.update());
        assertEquals(0, Game.interactFlags[0]);
        standOn(gate);
        assertFalse(gate.update());
        assertTrue(gate.ready);
        // Standing on it sets flag 0 and stores the gate number, here 0, in flag 1; findExit maps
        // that gate of the current map to map 1.
        assertEquals(1, Game.interactFlags[0]);
        assertEquals(0, Game.interactFlags[1]);
        assertEquals(1, Game.findExit(Game.currentMap, Game.interactFlags[1])[0]);

        Game.loadMap(3);
        DialogStep message = null;
        for (int i = 0; i < Game.actors.length; i++) {
            // The loop keeps the last type-18 actor whose first flag is 8 rather than the first
            // gate found.
            if (Game.actors[i] != null && Game.actors[i].type == 18 && Game.actors[i].flags[0] == 8) {
                message = Game.actors[i];
            }
        }
        standOn(message);
        // A message gate returns true, opens message "5" and ends itself with state -2, so it
        // posts only once.
        assertTrue(message.update());
        assertTrue(Game.messageOpen);
        assertEquals("5", Game.messageText);
        assertEquals(-2, message.state);
    }

    @Test
    public void npcBecomesTheActiveTriggerWithItsSection() {
        Game.loadMap(1);
        DialogStep npc = find(41);
        standOn(npc);
        assertFalse(npc.update());
        assertSame(npc, Game.activeTrigger);
        assertTrue(Game.hasTarget);
        // The NPC's branches array is its script section; row 0 is the header, whose second value
        // is 97.
        assertEquals(97, npc.branches[0][1]);
    }

    @Test
    public void itemGoesToTheInventoryAndFliesAway() {
        Game.loadMap(0);
        DialogStep item = find(50);
        standOn(item);
        // One update with the hero on it puts item 100 into the HUD slots and marks the item
        // ready.
        item.update();
        assertTrue(item.ready);
        assertTrue(Game.hud.slots.indexOf(100) >= 0);
        // The bound of 200 updates keeps the test finite if the fly-away never ends.
        for (int i = 0; i < 200 && item.state != -2; i++) {
            item.update();
        }
        assertEquals(-2, item.state);
    }

    @Test
    public void chestDropsItsLootAndOpens() {
        Game.loadMap(1);
        DialogStep chest = find(51);
        int slots = Game.maxSlots;
        int[][][] table = Game.dropTable;
        // The table only has to reach the chest's own index; weight 10000 for 102 and 0 for 103
        // makes the drop certain, as rollDrop shows in RulesTest.
        Game.dropTable = new int[chest.flags[0] + 1][][];
        Game.dropTable[chest.flags[0]] = new int[][] { { 102, 10000 }, { 103, 0 } };
        try {
            standOn(chest);
            chest.update();
        } finally {
            Game.dropTable = table;
        }
        DialogStep loot = find(50);
        // The loot is a new type-50 item, so the actor count grows by one, and the chest shows its
        // open animation, base plus 2.
        assertEquals(102, loot.flags[0]);
        assertEquals(slots + 1, Game.maxSlots);
        assertEquals(chest.baseAnimation + 2, chest.animation);
        for (int i = 0; i < 20 && chest.state != -2; i++) {
            chest.update();
        }
        assertEquals(-2, chest.state);
    }

    @Test
    public void switchRemovesTheBarrier() {
        Game.loadMap(3);
        DialogStep barrier = find(52);
        DialogStep sw = find(53);
        int before = Game.maxSlots;
        standOn(barrier);
        // The switch acts only while the hero stands on it; with the hero on the barrier nothing
        // changes.
        sw.update();
        assertEquals(0, barrier.state);
        standOn(sw);
        sw.update();
        assertEquals(-2, barrier.state);
        assertEquals(-2, sw.state);
        // The removal effect plays once, then leaves.
        DialogStep effect = find(39);
        assertEquals(before + 1, Game.maxSlots);
        for (int i = 0; i < 20 && effect.state != -2; i++) {
            effect.update();
        }
        assertEquals(-2, effect.state);
    }

    @Test
    public void everyScriptSectionHasItsTriggerOrNpcOnItsMap() {
        for (int s = 0; s < EventScript.script.length; s++) {
            int[][] section = EventScript.script[s];
            Game.loadMap(section[0][0]);
            boolean placed = false;
            for (int i = 0; i < Game.actors.length; i++) {
                DialogStep d = Game.actors[i];
                // Compares array identity, so the element must hold the very section from
                // EventScript.script; section[0][0] is the map loaded for it.
                placed |= d != null && (d.type == 0 || d.type == 41) && d.branches == section;
            }
            assertTrue("{" + section[0][0] + "," + section[0][1] + "}", placed);
        }
    }

    @Test
    public void triggerStartsItsSectionOnce() {
        Game.loadMap(0);
        DialogStep trigger = find(0);
        // 200 px to the right is off the trigger, so update leaves the lock off.
        Game.player.x += Game.toFixed(200);
        trigger.update();
        assertFalse(Game.eventLock);
        standOn(trigger);
        trigger.update();
        assertTrue(Game.eventLock);
        // The first section of the script, header value 98, becomes the running dialog.
        assertSame(EventScript.script[0], Game.dialog.commands);
        assertEquals(98, Game.dialog.commands[0][1]);
        // Clears what the trigger set so no running section is left behind.
        MonsterAI.detected = false;
        Game.eventLock = false;
    }

    @Test
    public void hitPropTurnsOnAndBreaksTheObstacle() {
        Game.loadMap(1);
        DialogStep prop = find(42);
        Monster obstacle = null;
        for (int i = 0; i < Game.enemies.length; i++) {
            if (Game.enemies[i] != null && Game.enemies[i].type == 37) {
                obstacle = Game.enemies[i];
            }
        }
        standOn(prop);
        // Hit kind 13 over the prop's own bounds, owned by the hero; the test expects it in shot
        // slot 0.
        Game.spawnHitbox((byte) 13, prop.getBounds(0, true, true), Game.player, (byte) 0);
        Game.shots[0].update();
        // The hitbox is spent after one update, the prop switches to animation 1 and the type-37
        // obstacle enters its dying state -1.
        assertEquals(-2, Game.shots[0].state);
        assertEquals(1, prop.animation);
        assertEquals(-1, obstacle.state);
        prop.update();
        assertEquals(1, prop.frame);
    }
}
