import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;

/**
 * Texts, pop-up messages, panels, the inventory and sound, reached through Game. Texts the game
 * names only by number (messages, hints, panels, items) show that number.
 */
public class GameScreen extends GameArt {

    /** The text colour and border colour the game's prompts use. */
    static final int WHITE = 0xFFFFFF;
    static final int BLUE = 0x0235E8;
    /** Frames a pop-up stays; it rises one pixel a frame. */
    static final int POPUP_LIFE = 20;
    static final int MAX_POPUPS = 8;
    /** How many different items the item box holds. */
    static final int BOX_SIZE = 20;

    /** The open message box: the message number as text, open until closeMessage. */
    public static String messageText;
    public static boolean messageOpen;
    public static Screen screen = new Screen();
    public static Hud hud = new Hud();
    public static Effects effects = new Effects();
    /** The selected panel, -1..2. */
    public static int selectedSlot = -1;
    /** The hint line shown at the bottom, -1 for none. */
    public static int hint = -1;

    /** The pop-ups on screen, oldest first. */
    static final Vector popups = new Vector();

    /** The text with a one-pixel border around it; anchor as Graphics.drawString takes it. */
    public static void drawBorderedText(Graphics g, String text, int x, int y, int anchor, int color, int border) {
        g.setColor(border);
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                if (dx != 0 || dy != 0) {
                    g.drawString(text, x + dx, y + dy, anchor);
                }
            }
        }
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    /**
     * A short pop-up. Kinds 1 (damage taken) and 2 (hp regained) show value at the world point
     * x, y (fixed point); the others show text in the middle of the screen (4 box full, 6 item
     * received). The oldest goes when the list is full.
     */
    public static void showMessage(byte kind, int x, int y, int value, String text) {
        if (popups.size() == MAX_POPUPS) {
            popups.removeElementAt(0);
        }
        popups.addElement(new Popup(kind, x, y, text != null ? text : String.valueOf(value)));
    }

    /** Closes the message box and gives the held input back to the script. */
    public static void closeMessage() {
        messageOpen = false;
        if (Game.dialog != null) {
            EventScript.getEngine(Game.dialog).pendingInput = null;
        }
    }

    /** Shows hint line n (its number); -1 hides it. */
    public static void showHint(int n) {
        hint = n;
    }

    /**
     * The selected panel's entity: panel 0 is the hero, panels 1 and 2 the partner, whom the
     * sections then hand control to ('#') and wait for in a box (condition 5, -3 and -4).
     */
    public static void selectEntity(int slot) {
        Game.selectedEntity = slot < 0 ? null : slot == 0 ? Game.player : Game.partner;
    }

    /** Sets the party mode, Game.mode (script opcode 28: 1 for an open item, else 0). */
    public static void setMode(int m) {
        Game.mode = m;
    }

    public static String itemName(short id) {
        return String.valueOf(id);
    }

    /**
     * A short tone per sound number; nothing where the device has no sound (there playTone may
     * throw IllegalArgumentException: no audio line).
     */
    public static void playSound(int n) {
        try {
            Manager.playTone(60 + n, 100, 80);
        } catch (MediaException e) {
        } catch (IllegalArgumentException e) {
        }
    }

    /** Pop-ups and the screen effect, drawn over the world; each call ages them one frame. */
    public static void drawOverlay(Graphics g) {
        for (int i = 0; i < popups.size(); i++) {
            Popup p = (Popup) popups.elementAt(i);
            int sx = 120;
            int sy = 140;
            int color = WHITE;
            if (p.kind == 1 || p.kind == 2) {
                sx = (p.x >> 7) - Game.viewX;
                sy = (p.y >> 7) - Game.viewY - 24;
                color = p.kind == 1 ? 0xFF0000 : 0x00FF00;
            }
            drawBorderedText(g, p.text, sx, sy - p.age, Graphics.TOP | Graphics.HCENTER, color, BLUE);
            if (++p.age >= POPUP_LIFE) {
                popups.removeElementAt(i--);
            }
        }
        effects.draw(g);
    }

    /** The hero's hp bar, the panels, the hint line and the message box. */
    public static void drawHud(Graphics g) {
        Monster hero = Game.player;
        if (hero != null && hero.maxHp > 0) {
            g.setColor(0x400000);
            g.fillRect(4, 4, 80, 6);
            g.setColor(0x00C000);
            g.fillRect(4, 4, 80 * Math.max(hero.hp, 0) / hero.maxHp, 6);
            g.setColor(WHITE);
            g.drawRect(3, 3, 81, 7);
        }
        Panel[] panels = screen.dialogs.dialogPanels;
        for (int i = 0; i < panels.length; i++) {
            if (panels[i].message != null) {
                int px = 118 + i * 40;
                g.setColor(BLUE);
                g.fillRect(px, 2, 38, 18);
                g.setColor(i == selectedSlot ? 0xFFFF00 : WHITE);
                g.drawRect(px, 2, 38, 18);
                g.drawString(String.valueOf(panels[i].message.id), px + 19, 4, Graphics.TOP | Graphics.HCENTER);
            }
        }
        if (hint >= 0) {
            drawBorderedText(g, String.valueOf(hint), 120, 316, Graphics.BOTTOM | Graphics.HCENTER, WHITE, BLUE);
        }
        if (messageOpen) {
            g.setColor(BLUE);
            g.fillRect(8, 200, 224, 60);
            g.setColor(WHITE);
            g.drawRect(8, 200, 224, 60);
            g.drawString(messageText, 120, 222, Graphics.TOP | Graphics.HCENTER);
        }
    }

    static final class Popup {
        final int kind;
        final int x;
        final int y;
        final String text;
        int age;

        Popup(int kind, int x, int y, String text) {
            this.kind = kind;
            this.x = x;
            this.y = y;
            this.text = text;
        }
    }

    /**
     * A list of items (Messages) counted by id. As the item box (inventory slot 0, which the HUD's
     * slots is) it holds BOX_SIZE different items; the other lists have no bound.
     */
    public static final class ItemList {
        public Vector items = new Vector();
        private final int size;

        public ItemList() {
            this(Integer.MAX_VALUE);
        }

        ItemList(int size) {
            this.size = size;
        }

        /** Adds one of the item; false, and nothing added, when it is new and the list is full. */
        public boolean add(Message m) {
            if (indexOf(m.id) < 0 && items.size() >= size) {
                return false;
            }
            put(m, 1);
            return true;
        }

        public void add(int id) {
            put(new Message(id), 1);
        }

        void put(Message m, int n) {
            int i = indexOf(m.id);
            if (i < 0) {
                m.count = n;
                items.addElement(m);
            } else {
                ((Message) items.elementAt(i)).count += n;
            }
        }

        public int indexOf(int id) {
            for (int i = 0; i < items.size(); i++) {
                if (((Message) items.elementAt(i)).id == id) {
                    return i;
                }
            }
            return -1;
        }
    }

    /** A HUD panel showing one Message (its number) until hidden. */
    public static final class Panel {
        public Message message;

        public void show(Message m) {
            message = m;
        }

        public void hide() {
            message = null;
        }
    }

    public static final class Dialogs {
        public Panel[] dialogPanels = { new Panel(), new Panel(), new Panel() };
    }

    public static final class Inventory {
        public ItemList[] slots = { new ItemList(BOX_SIZE) };

        /** Gives n of the item (the script's gifts are not held back by the box size). */
        public void add(Message m, int n) {
            slots[0].put(m, n);
        }

        public Message find(int id) {
            int i = slots[0].indexOf(id);
            return i < 0 ? null : (Message) slots[0].items.elementAt(i);
        }
    }

    /** The item pictures: 0 and 1 for a closed and an open kind-0 item, k+1 for kind k. */
    public static final class SpriteBank {
        public Sprite[] sprites = new Sprite[2];
    }

    public static final class Screen {
        public Dialogs dialogs = new Dialogs();
        public Inventory inventory = new Inventory();
        public SpriteBank sprites = new SpriteBank();
    }

    /** slots is the item box itself (inventory slot 0); log lists the items picked up. */
    public static final class Hud {
        public ItemList slots = screen.inventory.slots[0];
        public ItemList log = new ItemList();
    }

    /** A screen effect by number: a white frame around the screen, thinner each frame. */
    public static final class Effects {
        static final int LENGTH = 6;
        public int id = -1;
        int time;

        public void start(int n) {
            id = n;
            time = LENGTH;
        }

        void draw(Graphics g) {
            if (time > 0) {
                g.setColor(WHITE);
                for (int i = 0; i < time; i++) {
                    g.drawRect(i, i, 239 - 2 * i, 319 - 2 * i);
                }
                time--;
            }
        }
    }
}
