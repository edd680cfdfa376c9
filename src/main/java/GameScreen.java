import javax.microedition.lcdui.Graphics;

/**
 * Texts, pop-up messages, panels, the inventory and sound, reached through Game.
 */
public class GameScreen extends GameArt {

    public static String messageText;
    public static boolean messageOpen;
    public static Screen screen;
    public static Hud hud;
    public static Effects effects;
    public static int selectedSlot = -1;

    public static void drawBorderedText(Graphics g, String text, int x, int y, int anchor, int color, int border) {
    }

    public static void showMessage(byte kind, int x, int y, int value, String text) {
    }

    public static void selectSlot(int n) {
    }

    public static void refreshSlots(int slot) {
    }

    public static void setMode(int m) {
    }

    public static String itemName(short id) {
        return String.valueOf(id);
    }

    public static void playSound(int n) {
    }

    /** The item lists of the HUD: contains adds an item and says whether it fit. */
    public static final class ItemList {
        public boolean contains(Message m) {
            return false;
        }

        public void add(int id) {
        }

        public int indexOf(int id) {
            return -1;
        }
    }

    public static final class Panel {
        public void show(Message m) {
        }

        public void hide() {
        }
    }

    public static final class Dialogs {
        public Panel[] dialogPanels = { new Panel(), new Panel(), new Panel() };
    }

    public static final class Inventory {
        public ItemList[] slots = { new ItemList() };

        public void add(Message m, int n) {
        }

        public Message find(int id) {
            return null;
        }
    }

    public static final class SpriteBank {
        public Sprite[] sprites;
    }

    public static final class Screen {
        public Dialogs dialogs = new Dialogs();
        public Inventory inventory = new Inventory();
        public SpriteBank sprites = new SpriteBank();
    }

    public static final class Hud {
        public ItemList slots = new ItemList();
        public ItemList log = new ItemList();
    }

    public static final class Effects {
        public void start(int n) {
        }
    }
}
