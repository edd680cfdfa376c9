/*
 * Each test builds a section as rows of ints, starting with a header row whose third value is the
 * section's state and ending with {0}, hands it to a fresh EventScript that setUp makes
 * Game.dialog, and runs frames. The checks read Game.hint, Game.eventLock, the message text, the
 * queued map and section states; EventScript.script is static, so reset in setUp puts states back
 * between tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * EventScript sections run one frame per execute(), the way GameEngine.step drives them: only
 * while Game.eventLock holds, with a message held open through engine.pendingInput.
 */
public class ScriptTest {

    private static GameEngine engine;
    /**
     * Replaced before each test, so command position and held input start over.
     */
    private EventScript script;

    @BeforeClass
    public static void startEngine() {
        Emulator.start();
        engine = new GameEngine();
    }

    @Before
    public void setUp() {
        script = new EventScript(engine);
        Game.dialog = script;
        script.reset();
        engine.pendingInput = null;
        Game.messageOpen = false;
        // Hint -1 is the state the tests treat as no hint.
        Game.showHint(-1);
    }

    private void start(int[][] section) {
        script.commands = section;
        // The lock keeps execute running; the section clears it when it reaches its end.
        Game.eventLock = true;
    }

    /** n frames, or fewer if the section ends. */
    private void frames(int n) {
        for (int i = 0; i < n && Game.eventLock; i++) {
            script.execute();
            // Copies an open message into pendingInput once, as the engine holds a message open; a
            // null there after closeMessage lets the section continue.
            if (Game.messageOpen && engine.pendingInput == null) {
                engine.pendingInput = Game.messageText;
            }
        }
    }

    @Test
    public void shortSectionsRunInOneFrameAndSwitchSections() {
        start(EventScript.findScript(1, 96));
        // One frame runs the whole section, returns commandIndex to 0, sets hint 22, sets section
        // (1, 96) to 1 and section (1, 90) to 0.
        frames(1);
        assertFalse(Game.eventLock);
        assertEquals(0, script.commandIndex);
        assertEquals(22, Game.hint);
        assertEquals(1, EventScript.findScript(1, 96)[0][2]);
        assertEquals(0, EventScript.findScript(1, 90)[0][2]);

        // reset turns both states back.
        script.reset();
        assertEquals(0, EventScript.findScript(1, 96)[0][2]);
        assertEquals(1, EventScript.findScript(1, 90)[0][2]);
    }

    @Test
    public void messageHoldsTheSectionUntilClosedThenTheMapChanges() {
        // Cleared first so that a later true can only come from the section.
        Game.mapPending = false;
        start(EventScript.findScript(41, 99));
        frames(1);
        assertTrue(Game.messageOpen);
        assertEquals("13", Game.messageText);
        int row = script.commandIndex;
        frames(50);
        // While the message is open the row does not advance, even over 50 frames.
        assertEquals(row, script.commandIndex);
        assertTrue(Game.messageOpen);

        Game.closeMessage();
        // closeMessage also drops the held input.
        assertNull(engine.pendingInput);
        frames(300);
        assertEquals("14", Game.messageText);
        assertTrue(Game.eventLock);
        Game.closeMessage();
        frames(2);

        assertFalse(Game.eventLock);
        assertTrue(Game.mapPending);
        assertEquals(99, Game.mapId);
        // The section ends by queueing map 99 with entry 0, sets its own state to 1 and drops
        // section (40, 74) to 0.
        assertEquals(0, Game.mapEntry);
        assertEquals(1, EventScript.findScript(41, 99)[0][2]);
        assertEquals(0, EventScript.findScript(40, 74)[0][2]);
    }

    @Test
    public void keyConditionWaitsForTheKeyOrItsAlias() {
        int[][] section = { { 0, 0, 0 }, { 10, -1 }, { 9, 10 }, { 9, 4 }, { 3, 4, 10 }, { 10, -1 }, { 5, 45 }, { 0 } };
        start(section);
        frames(5);
        // selectedUnit 12 does not satisfy the waiting rows, so the hint stays -1.
        script.selectedUnit = 12;
        frames(5);
        assertEquals(-1, Game.hint);

        // Unit 4 passes, and the section runs on to hint 45.
        script.selectedUnit = 4;
        frames(20);
        assertFalse(Game.eventLock);
        assertEquals(45, Game.hint);
    }

    @Test
    public void conditionWaitsUntilNoEnemyRemains() {
        int[][] section = { { 0, 0, 0 }, { 10, -1 }, { 3, 3 }, { 5, 7 }, { 0 } };
        // Two enemies left keep row {3, 3} waiting.
        Game.remaining = 2;
        start(section);
        frames(10);
        assertTrue(Game.eventLock);
        assertEquals(-1, Game.hint);

        Game.remaining = 0;
        frames(3);
        assertFalse(Game.eventLock);
        assertEquals(7, Game.hint);
    }

    @Test
    public void tutorialWaitsForThePartyModeThatTheZeroKeyAndItemsSet() {
        // The stage-0 tutorial's rows: hint 8, '0' let through, then wait for party mode 1.
        int[][] section = { { 0, 0, 0 }, { 5, 8 }, { 9, 0 }, { 3, 6, 1 }, { 5, -1 }, { 0 } };
        Game.mode = 0;
        Game.currentMap = 1;
        start(section);
        frames(10);
        assertTrue(Game.eventLock);
        assertEquals(8, Game.hint);
        // Row {9, 0} leaves nextState[0][0] at 0.
        assertEquals(0, engine.nextState[0][0]);

        Game.mode = 1;
        frames(3);
        assertFalse(Game.eventLock);
        assertEquals(-1, Game.hint);
        // Showing a closed item (opcode 28) puts the mode back to 0.
        int[][] items = { { 0, 0, 0 }, { 27, 174, 1 }, { 28, 174 }, { 0 } };
        start(items);
        frames(1);
        assertEquals(0, Game.mode);
    }

    @Test
    public void unitTurnsAndWalksAndTheSectionEndsAfterIt() {
        Game.tiles = new byte[20][40];
        Monster unit = new Monster(480, 240, (short) 20);
        // 2 << 7 is 2 px per frame in the 7-bit fixed point.
        unit.velX = 2 << 7;
        unit.halfWidth = 8;
        unit.halfHeight = 8;
        Game.units = new Monster[] { unit };
        // The one slot entry begins with 0, the unit's index in units.
        Game.unitSlots = new short[][] { { 0, 1 } };
        int startX = unit.x;

        start(new int[][] { { 0, 0, 0 }, { 18, 0, 2 }, { 11, 0, 48 }, { 0 } });
        frames(10);
        assertTrue(Game.eventLock);
        // Row {18, 0, 2} has turned unit 0 to facing 2 while the walk is still running.
        assertEquals(2, unit.facing);
        frames(40);

        assertFalse(Game.eventLock);
        // The 48 px walk at 2 px a frame takes 24 frames and ends exactly 48 px to the left.
        assertEquals(startX - (48 << 7), unit.x);
        // A unit that already stands on the target of a move (13) ends it after its first step.
        start(new int[][] { { 0, 0, 0 }, { 13, 0, unit.x >> 7 }, { 0 } });
        frames(10);
        assertFalse(Game.eventLock);
        // x ends one velX step, 2 px, past where the walk stopped.
        assertEquals(startX - (48 << 7) + unit.velX, unit.x);
    }
}
