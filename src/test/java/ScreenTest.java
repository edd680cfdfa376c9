/*
 * Gives each test a new Screen, Hud, empty popup list and a hero at (120, 160), then checks that a
 * picked-up item lands in the inventory box and HUD log with a popup, that a full box refuses a
 * new item, that script opcodes 24 to 28 fill panels and the box, and that popups expire while the
 * HUD draws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** Items picked up through MonsterAI.updateItem, the script's panels and items, and the HUD. */
public class ScreenTest {

    /**
     * Passed to each EventScript the tests build.
     */
    private static GameEngine engine;

    @BeforeClass
    public static void startEngine() {
        Emulator.start();
        GameArt.load();
        engine = new GameEngine();
    }

    @Before
    public void setUp() {
        Game.screen = new GameScreen.Screen();
        Game.hud = new GameScreen.Hud();
        GameScreen.popups.removeAllElements();
        Game.player = new Monster(120, 160);
        Game.focus = Game.player;
    }

    /** An item lying on the hero. */
    private DialogStep item(int id) {
        // Type 50 at the hero's own position, with the item id as its first flag.
        return new DialogStep(Game.player.x, Game.player.y, (short) 50, new int[] { id });
    }

    private String lastPopup() {
        // Text of the newest popup.
        return ((GameScreen.Popup) GameScreen.popups.lastElement()).text;
    }

    @Test
    public void pickedUpItemGoesInTheBoxAndShowsItsName() {
        DialogStep step = item(174);
        // The bound stops the loop after 100 updates if the item never finishes.
        for (int i = 0; i < 100 && step.state != -2; i++) {
            MonsterAI.updateItem(step);
        }
        assertEquals(-2, step.state);
        assertNotNull(Game.screen.inventory.find(174));
        assertEquals(0, Game.screen.inventory.slots[0].indexOf(174));
        assertEquals(0, Game.hud.log.indexOf(174));
        // The popup text is a fixed prefix followed by the item id.
        assertEquals("Nhận174", lastPopup());
    }

    @Test
    public void fullBoxKeepsTheItemAndSaysSo() {
        for (int id = 0; id < GameScreen.BOX_SIZE; id++) {
            // Adding BOX_SIZE different ids fills every slot of the box.
            assertTrue(Game.hud.slots.add(new Message(id)));
        }
        // A repeated id still fits because it stacks: id 3 now has count 2.
        assertTrue(Game.hud.slots.add(new Message(3)));
        assertEquals(2, Game.screen.inventory.find(3).count);

        DialogStep step = item(174);
        MonsterAI.updateItem(step);
        MonsterAI.updateItem(step);
        // Two updates leave the item unpicked and out of the box, with the full-box popup shown
        // instead.
        assertFalse(step.ready);
        assertNull(Game.screen.inventory.find(174));
        assertEquals("Đầy hòm đồ", lastPopup());
    }

    @Test
    public void scriptPanelsAndItemsReachTheScreen() {
        EventScript script = new EventScript(engine);
        Game.dialog = script;
        Game.mode = 1;
        script.commands = new int[][] { { 0, 0, 0 }, { 24, 1 }, { 24, 2 }, { 25, 2 }, { 27, 183, 2 }, { 28, 183 }, { 0 } };
        Game.eventLock = true;
        // One execute runs every row up to the closing {0}.
        script.execute();

        assertFalse(Game.eventLock);
        assertEquals(150, Game.screen.dialogs.dialogPanels[1].message.id);
        // Panel 2 ends empty after rows {24, 2} and {25, 2}, while panel 1 holds message 150.
        assertNull(Game.screen.dialogs.dialogPanels[2].message);
        assertEquals(-1, Game.selectedSlot);
        Message given = Game.screen.inventory.find(183);
        // Row {27, 183, 2} gives two of item 183.
        assertEquals(2, given.count);
        assertEquals(0, Game.mode);
    }

    @Test
    public void popupsAgeAwayWhileTheHudDraws() {
        Game.showMessage((byte) 1, Game.player.x, Game.player.y, 12, null);
        assertEquals("12", lastPopup());
        Game.messageOpen = true;
        Game.messageText = "3";
        Game.showHint(5);
        Image screen = Image.createImage(240, 320);
        for (int i = 0; i < GameScreen.POPUP_LIFE; i++) {
            GameScreen.drawOverlay(screen.getGraphics());
            GameScreen.drawHud(screen.getGraphics());
        }
        // POPUP_LIFE draws are enough to age every popup away.
        assertEquals(0, GameScreen.popups.size());
        Game.closeMessage();
        assertFalse(Game.messageOpen);
    }
}
