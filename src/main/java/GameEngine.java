import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: a Canvas whose frame thread reads the keys, updates the world and draws it.
 * step() is one frame without drawing or sleeping.
 */
public final class GameEngine extends Canvas implements Runnable {

    /** MIDP key code of each script key index 0..18 (the table EventScript's opcodes 9 and 10 use). */
    static final int[] KEYS = { KEY_NUM0, KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6,
            KEY_NUM7, KEY_NUM8, KEY_NUM9, -3, -1, -4, -2, -5, KEY_STAR, KEY_POUND, -6, -7 };
    static final int LEFT = 10, UP = 11, RIGHT = 12, DOWN = 13, FIRE = 14, STAR = 15, POUND = 16;
    /** Frames fire must be held for a charged attack, and for its second and third levels. */
    static final int CHARGE = 20;
    static final int WALK_SPEED = 4 << 7;
    /** Frames the dead hero lies still after its death animation before its map starts again. */
    static final int RESTART = 60;

    public Renderer view = new Renderer();
    /** Non-null while a script message waits for the player to close it. */
    public Object pendingInput;
    /** nextState[0][k] is the script index reported for key k, or -1 when the key is held back. */
    public int[][] nextState = new int[1][];

    /** Keys held down (or held by a script task until flush) and keys pressed since the last frame. */
    final boolean[] held = new boolean[KEYS.length];
    final boolean[] pressed = new boolean[KEYS.length];
    private int chargeTime;
    private int special;
    private Thread thread;
    private volatile boolean running;

    public GameEngine() {
        setFullScreenMode(true);
        view.engine = this;
        nextState[0] = idleState();
        GameArt.load();
        Game.loadMap(0);
        Game.dialog = new EventScript(this);
        Renderer.focusOn(Game.focus);
    }

    /** Normal play: every key is let through under its own index. */
    public int[] idleState() {
        int[] state = new int[KEYS.length];
        for (int k = 0; k < state.length; k++) {
            state[k] = k;
        }
        return state;
    }

    /** Every key held back. */
    public int[] busyState() {
        int[] state = new int[KEYS.length];
        for (int k = 0; k < state.length; k++) {
            state[k] = -1;
        }
        return state;
    }

    /** Lets the key through as script index `index` (>= 0), or holds it back (-1). */
    public void pressKey(int code, byte index, int[] state) {
        int k = slot(code);
        if (k >= 0) {
            state[k] = index;
        }
    }

    /** A key press injected by a script task (-3 left, -4 right); it stays held until flush. */
    public void queueAction(int action, int n) {
        int k = slot(action);
        if (k >= 0) {
            held[k] = true;
            pressed[k] = n > 0;
        }
    }

    /** Releases every held, pressed or injected key. */
    void releaseKeys() {
        for (int k = 0; k < held.length; k++) {
            held[k] = false;
            pressed[k] = false;
        }
        chargeTime = 0;
    }

    static int slot(int code) {
        for (int k = 0; k < KEYS.length; k++) {
            if (KEYS[k] == code) {
                return k;
            }
        }
        return -1;
    }

    private int keySlot(int code) {
        int k = slot(code);
        if (k < 0) {
            switch (getGameAction(code)) {
            case Canvas.UP:
                return GameEngine.UP;
            case Canvas.DOWN:
                return GameEngine.DOWN;
            case Canvas.LEFT:
                return GameEngine.LEFT;
            case Canvas.RIGHT:
                return GameEngine.RIGHT;
            case Canvas.FIRE:
                return GameEngine.FIRE;
            default:
                break;
            }
        }
        return k;
    }

    protected void keyPressed(int code) {
        int k = keySlot(code);
        if (k < 0) {
            return;
        }
        // An open script message takes the key and closes.
        if (pendingInput != null) {
            Game.closeMessage();
            pendingInput = null;
            return;
        }
        int index = nextState[0][k];
        // A held-back key does nothing in play, but a script's input wait still sees it ({4,115} waits for '#').
        Game.dialog.selectedUnit = index < 0 ? k : index;
        if (index < 0) {
            return;
        }
        held[k] = true;
        pressed[k] = true;
    }

    protected void keyReleased(int code) {
        int k = keySlot(code);
        // A key a script walk holds (queueAction) stays held until the script releases it.
        if (k >= 0 && nextState[0][k] >= 0) {
            held[k] = false;
        }
    }

    private boolean down(int arrow, int digit) {
        return held[arrow] || held[digit];
    }

    private boolean hit(int arrow, int digit) {
        return pressed[arrow] || pressed[digit];
    }

    /** One frame: keys, the controlled actor, monsters, units, map elements, the script, map change, camera. */
    public void step() {
        Game.frameCount++;
        if (Game.messageOpen && pendingInput == null) {
            pendingInput = Game.messageText;
        }
        if (Game.focus == null) {
            Game.focus = Game.player;
        }
        // While a script section runs, gates (MonsterAI.updateGate) neither show their prompt nor
        // take the hero.
        Game.inputLock = Game.eventLock ? 1 : 0;
        if (Game.eventLock) {
            Game.interactFlags[0] = 0;
        }
        if (pendingInput == null) {
            control(Game.focus);
        }
        for (int k = 0; k < pressed.length; k++) {
            pressed[k] = false;
        }

        Monster hero = Game.player;
        if (hero != null && dying(hero)) {
            // Dead, the hero only plays its death, as Monster.tick has monsters do; then its map
            // starts again.
            if (hero.isFinished() && ++hero.stateTime > RESTART) {
                restart();
                return;
            }
        } else if (hero != null) {
            recover(hero);
            boolean inSpecial = hero.state >= 20 && hero.state <= 23;
            MonsterAI.heroAct(hero);
            if (hero.state == 0 && (down(LEFT, 4) || down(RIGHT, 6))) {
                hero.walkOrTurn();
            }
            // Hanging on the rail carrier (29), the carrier places the hero each frame; a special
            // (20-23) moves the hero itself up to and including the frame it ends on.
            if (hero.state != 29 && !inSpecial) {
                hero.decideAction();
            }
            if (!hero.inAir) {
                hero.commanded = false;
            }
            hero.previousState = hero.state;
        }
        Monster partner = Game.partner;
        if (partner != null) {
            if (dying(partner)) {
                if (partner.isFinished()) {
                    partner.setState((byte) -2);
                }
            } else {
                recover(partner);
                MonsterAI.partnerAct(partner);
                if (Game.mode != 0) {
                    partner.decideAction();
                }
                if (!partner.inAir) {
                    partner.commanded = false;
                }
                partner.previousState = partner.state;
            }
            if (partner.state == -2) {
                Game.partner = null;
                if (Game.focus == partner) {
                    Game.focus = Game.player;
                }
            }
        }
        if (Game.companion != null && hero != null) {
            MonsterAI.updateCompanion(hero);
        }

        Monster[] enemies = Game.enemies;
        for (int i = 0; i < enemies.length; i++) {
            Monster m = enemies[i];
            // A bouncer (39) at rest lies where the map puts it until it comes into view.
            if (m != null && (m.type != 39 || m.state != 1 || Game.isInView(m))) {
                m.tick();
                if (m.state == -2) {
                    Game.dropEnemy(i);
                }
            }
        }
        Monster[] units = Game.units;
        for (int i = 0; i < units.length; i++) {
            Monster m = units[i];
            if (m != null) {
                if (!listed(m, enemies)) {
                    m.tick();
                }
                if (m.state == -2) {
                    units[i] = null;
                    for (int u = 0; u < Game.unitSlots.length; u++) {
                        if (Game.unitSlots[u][0] == i) {
                            Game.unitSlots[u][1] = 0;
                        }
                    }
                }
            }
        }
        BattleUnit[] shots = Game.shots;
        for (int i = 0; i < shots.length; i++) {
            if (shots[i] != null) {
                shots[i].update();
                if (shots[i].state == -2) {
                    shots[i] = null;
                }
            }
        }
        DialogStep[] actors = Game.actors;
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] != null) {
                actors[i].update();
                if (actors[i].state == -2) {
                    Game.dropActor(i);
                }
            }
        }

        if (Game.eventLock) {
            Game.dialog.execute();
            if (!Game.eventLock) {
                // The section ended: the trigger latch opens for the next one.
                Game.dialog.commands = null;
                MonsterAI.detected = false;
                // MicroEmulator's File > Exit ends without destroyApp, so a used-up section is kept at once.
                GameMidlet.saveProgress();
            }
        }
        if (Game.mapPending) {
            Game.applyPendingMap();
            Renderer.focusOn(Game.focus);
        }
        view.moveCamera();
    }

    /**
     * The hero and the partner die at hp 0 however they were hurt (boss 90's arms take hp without
     * Game.damage); true while they are dead (state -1).
     */
    private static boolean dying(Monster m) {
        if (m.hp <= 0 && m.state >= 0) {
            m.hp = 0;
            m.setState((byte) -1);
        }
        return m.state == -1;
    }

    /**
     * After the hero's death the map it died on starts again from the entry the hero came in by,
     * with a new hero and the map's monsters and elements as the map ships them. A running section
     * ends unfinished and stays enabled, so its trigger starts it again from its top.
     */
    private void restart() {
        releaseKeys();
        Game.closeMessage();
        Game.showHint(-1);
        for (int p = 0; p < Game.screen.dialogs.dialogPanels.length; p++) {
            Game.screen.dialogs.dialogPanels[p].hide();
        }
        Game.selectedSlot = -1;
        Game.eventLock = false;
        MonsterAI.detected = false;
        Game.dialog = new EventScript(this);
        nextState[0] = idleState();
        Game.player = null;
        Game.loadMap(Game.currentMap);
        Renderer.focusOn(Game.focus);
    }

    /** Hero and partner are not ticked like monsters: their hit recovery counts down here as Monster.tick does. */
    private static void recover(Monster m) {
        if (m.recoverTimer > m.recoverLimit) {
            m.recoverTimer--;
            // A hit's slide back (state 5) ends halfway through the recovery; the rest spares them.
            if (m.state == 5 && m.recoverTimer <= m.recoverLimit + 16) {
                m.setState((byte) 1);
            }
        }
    }

    private static boolean listed(Monster m, Monster[] list) {
        for (int i = 0; i < list.length; i++) {
            if (list[i] == m) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the controlled actor's state from the keys, as MonsterAI.heroAct reads it:
     * 0 walk, 1 stand, 26 down, 18 jump (then 2 up, 3 down), a second jump in the air with
     * `commanded` and `charging`, combo 9-11-12, 10 in the air, charged 13-15 on a long fire,
     * dash 17 ('3'), specials 20-23 ('9', in turn), a spell ('7', 30-36 from pendingScript).
     * 28 (tile-39 wall) turns, 29 (rail carrier) jumps off on up and lets go on down.
     * '0' sets the party mode Game.mode, '#' hands control between hero and partner in modes 1 and 2,
     * and fire on a gate goes through it.
     */
    void control(Monster f) {
        if (f == null || f.state < 0) {
            return;
        }
        if (hit(POUND, POUND) && Game.mode != 0 && Game.partner != null) {
            Game.focus = f == Game.player ? Game.partner : Game.player;
            return;
        }
        if (pressed[0]) {
            // The open panel's party member (sections {1,99}, {4,114}); with none, 0 and 1 in turn
            // (the tutorial's condition 6).
            Game.setMode(Game.selectedSlot >= 0 ? Game.selectedSlot : Game.mode == 1 ? 0 : 1);
        }
        boolean left = down(LEFT, 4);
        boolean right = down(RIGHT, 6);
        boolean fireHeld = down(FIRE, 5);
        int s = f.state;
        boolean ground = s == 0 || s == 1 || s == 26;
        // The partner's own update (MonsterAI.partnerAct) runs only 0-3, 9, 11 and 12 in
        // mode 2, and 1 and 9 in mode 1.
        boolean hero = f.type == 99;
        boolean air = s == 2 || s == 3;

        if (fireHeld) {
            chargeTime++;
        } else {
            int charged = chargeTime;
            chargeTime = 0;
            if (charged >= CHARGE && hero && (ground || s == 9 || s == 11 || s == 12)) {
                f.timer = 0;
                f.setState((byte) (charged >= 3 * CHARGE ? 15 : charged >= 2 * CHARGE ? 14 : 13));
                return;
            }
        }

        if (left || right) {
            byte facing = (byte) (left ? 2 : 0);
            if (f.facing != facing && (ground || air || s == 28)) {
                f.facing = facing;
                f.setFacing(facing);
            }
        }
        if (ground) {
            if (hit(UP, 2)) {
                if (hero) {
                    f.setState((byte) 18);
                } else {
                    f.jump();
                }
            } else if (hit(FIRE, 5)) {
                if (Game.interactFlags[0] == 1) {
                    int[] exit = Game.findExit(Game.currentMap, Game.interactFlags[1]);
                    if (exit[0] >= 0) {
                        Game.mapId = (byte) exit[0];
                        Game.mapEntry = exit[3];
                        Game.mapPending = true;
                    }
                } else if (Game.hasTarget && Game.activeTrigger.ready && !Game.eventLock
                        && Game.activeTrigger.branches[0][2] == 0) {
                    // Fire on the NPC the hero touches starts its section.
                    Game.dialog.commands = Game.activeTrigger.branches;
                    Game.eventLock = true;
                } else {
                    f.timer = 0;
                    f.setState((byte) 9);
                }
            } else if (pressed[9] && hero) {
                f.timer = 0;
                f.setState((byte) (20 + special));
                special = (special + 1) % 4;
            } else if (pressed[7] && hero) {
                f.setState((byte) (Game.pendingScript >= 30 ? Game.pendingScript : 30));
            } else if (pressed[3] && hero) {
                Game.dashing = true;
                f.setState((byte) 17);
            } else if (left || right) {
                f.velX = WALK_SPEED;
                if (s != 0) {
                    f.setState((byte) 0);
                }
                f.advance();
            } else if (down(DOWN, 8) && hero) {
                if (s != 26) {
                    f.setState((byte) 26);
                }
            } else if (s != 1) {
                f.velX = 0;
                f.setState((byte) 1);
            }
        } else if (air) {
            if (hit(UP, 2) && !f.commanded) {
                f.commanded = true;
                f.charging = true;
                f.jump();
            } else if (hit(FIRE, 5) && hero) {
                f.setState((byte) 10);
            }
            if (left || right) {
                f.velX = WALK_SPEED;
                f.advance();
            }
        } else if (s == 29) {
            // Hanging on the rail carrier: up jumps off, down lets go.
            if (hit(UP, 2)) {
                f.jump();
            } else if (down(DOWN, 8)) {
                f.setState((byte) 3);
            }
        } else if ((s == 9 || s == 11) && (hero || Game.mode == 2) && hit(FIRE, 5) && comboReady(f)) {
            f.timer = 0;
            f.setState((byte) (s == 9 ? 11 : 12));
        } else if ((s == 18 || s == 10) && (left || right)) {
            f.advance();
        }
    }

    /** The next combo hit may start once the current one has passed its hit frame. */
    private static boolean comboReady(Monster f) {
        if (f.type != 99) {
            return true;
        }
        int row = f.state == 9 ? f.combo1Row : f.combo2Row;
        return f.frame > f.animData[row][0];
    }

    protected void paint(Graphics g) {
        view.draw(g);
    }

    public void start() {
        if (thread == null) {
            running = true;
            thread = new Thread(this);
            thread.start();
        }
    }

    public void stop() {
        running = false;
        thread = null;
    }

    /** The frame thread: about 20 frames a second. */
    public void run() {
        while (running) {
            long begin = System.currentTimeMillis();
            step();
            repaint();
            serviceRepaints();
            long rest = 50 - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 5 ? rest : 5);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
