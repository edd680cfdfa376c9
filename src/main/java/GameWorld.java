import java.util.Random;

/**
 * The world part of Game: the tile map and map loading, the lists of monsters, units and map
 * elements, spawning, view state and the fixed-point math helpers.
 */
public class GameWorld extends GameScreen {

    public static byte[][] tiles;
    public static int mapWidth;
    public static int mapHeight;
    public static int mapRows;
    public static int triggerHeight;
    public static int groundOffset;
    public static int stepHeight;
    public static int stageId;
    public static int currentMap;
    public static byte mapId;
    public static int mapEntry;
    public static boolean mapPending;
    public static int viewX;
    public static int viewY;
    public static int scrollX;
    public static int scrollY;
    public static int panX;
    public static int panY;
    public static int frameCount;

    public static Monster player;
    public static Monster focus;
    public static Monster partner;
    public static Monster[] enemies = new Monster[0];
    public static int enemyCount;
    public static Monster[] units = new Monster[0];
    public static short[][] unitSlots;
    public static DialogStep[] actors = new DialogStep[0];
    public static int maxSlots;
    public static int[] followIds;
    public static int remaining;
    public static Entity selectedEntity;
    public static int focusUnit = -1;

    /**
     * Shots, hitboxes and other BattleUnits in play. The frame loop updates and draws them and
     * drops each one at state -2.
     */
    public static BattleUnit[] shots = new BattleUnit[0];

    private static final Random RANDOM = new Random();

    /** sin of 0..90 degrees times 16384. */
    private static final short[] SINES = new short[91];

    static {
        for (int a = 0; a <= 90; a++) {
            SINES[a] = (short) (Math.sin(Math.toRadians(a)) * 16384 + 0.5);
        }
    }

    /**
     * Builds map `map` from Maps: its tiles and sizes, fresh lists, its monsters and elements, and
     * the hero at the entry Game.mapEntry picks (entry 0 when mapEntry names none), and the map's party
     * mode, with the partner beside the hero in mode 2. The hero is made once
     * and kept across maps, so its hp and gear stay. stageId is the map number, as the script's
     * groups and Monster's stage rules read it.
     */
    public static void loadMap(int map) {
        int m = Maps.index(map);
        String[] rows = Maps.ROWS[m];
        // Two columns of ground past the right border: a flyer flees up to 12 px from the map's
        // edge (MonsterAI.updateState, state 13), and a hit or a slide there looks up to 23 px
        // further for a wall.
        tiles = new byte[rows.length][rows[0].length() + 2];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < tiles[r].length; c++) {
                tiles[r][c] = c < rows[r].length() ? Maps.code(rows[r].charAt(c)) : 41;
            }
        }
        mapRows = rows.length;
        mapWidth = rows[0].length() * 24;
        mapHeight = mapRows * 24;
        // The height of a trigger's default zone: the whole map.
        triggerHeight = mapHeight;
        stepHeight = toFixed(23);
        groundOffset = 0;
        scrollX = 0;
        scrollY = 0;
        currentMap = map;
        stageId = map;
        enemies = new Monster[48];
        enemyCount = 0;
        units = new Monster[8];
        unitSlots = new short[8][2];
        actors = new DialogStep[96];
        maxSlots = 0;
        shots = new BattleUnit[64];
        followIds = null;
        Game.interactFlags[0] = 0;

        int[][] entries = Maps.ENTRIES[m];
        int[] entry = entries[mapEntry >= 0 && mapEntry < entries.length ? mapEntry : 0];
        if (player == null) {
            new Monster(entry[0] * 24 + 12, entry[1] * 24 + 12);
        }
        place(player, entry[0], entry[1]);
        Game.mode = Maps.MODES[m];
        partner = null;
        focus = player;
        if (Game.mode == 2) {
            new Monster(entry[0] * 24 + 36, entry[1] * 24 + 12, (short) 96);
            place(partner, entry[0] + 1, entry[1]);
        }

        int[][] list = Maps.MONSTERS[m];
        for (int i = 0; i < list.length; i++) {
            int[] e = list[i];
            short type = (short) e[0];
            boolean flying = type == 19 || type == 22 || type == 23 || type == 30;
            place(new Monster(e[1] * 24 + 12, e[2] * 24 + 12, type, (byte) e[3], flying, 0, 1), e[1], e[2]);
        }
        remaining = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && !isObstacle(enemies[i])) {
                remaining++;
            }
        }

        list = Maps.ELEMENTS[m];
        for (int i = 0; i < list.length; i++) {
            int[] e = list[i];
            short type = (short) e[0];
            int px = e[1] * 24 + 12;
            // Gates and NPCs are two tiles tall and stand on the floor; the rest sit in their tile.
            int py = type == 18 || type == 41 ? e[2] * 24 : e[2] * 24 + 12;
            int[] args = new int[e.length - 3];
            System.arraycopy(e, 3, args, 0, args.length);
            if (type == 0) {
                addActor(new DialogStep(toFixed(px), toFixed(py), type, section(args[0], args[1]), null));
            } else if (type == 41) {
                DialogStep npc = new DialogStep(toFixed(px), toFixed(py), type, args);
                npc.branches = section(args[0], args[1]);
                addActor(npc);
            } else {
                spawnObject(px, py, type, args);
            }
        }

        viewX = clampView((player.x >> 7) - 120, mapWidth - 240);
        viewY = clampView((player.y >> 7) - 180, mapHeight - 320);
    }

    /** Loads the map script opcode 22 or a gate asked for (Game.mapId, entry Game.mapEntry). */
    public static void applyPendingMap() {
        mapPending = false;
        loadMap(mapId);
    }

    /**
     * Puts a monster in tile (col, row): standing on the floor below it, or in the tile's middle
     * when it floats (set by Game.loadStats for flyers, bosses and the rail carrier).
     */
    private static void place(Monster m, int col, int row) {
        m.x = toFixed(col * 24 + 12);
        m.homeX = m.x;
        m.velocityY = 0;
        if (!m.floating) {
            m.y = toFixed((row + 1) * 24 - m.halfHeight - 1);
        } else {
            m.y = toFixed(row * 24 + 12);
        }
    }

    private static int clampView(int v, int max) {
        if (v > max) {
            v = max;
        }
        return v < 0 ? 0 : v;
    }

    /** The script section {group, id}; section 0 when the table has none. */
    private static int[][] section(int group, int id) {
        for (int i = 0; i < EventScript.script.length; i++) {
            if (EventScript.script[i][0][0] == group && EventScript.script[i][0][1] == id) {
                return EventScript.script[i];
            }
        }
        return EventScript.script[0];
    }

    private static void addActor(DialogStep d) {
        for (int i = 0; i < actors.length; i++) {
            if (actors[i] == null) {
                actors[i] = d;
                maxSlots++;
                return;
            }
        }
    }

    /**
     * Drops enemy i from the list. remaining counts the map's own monsters still to beat, so
     * script units and obstacles leave it alone (the stage-0 tutorial waits for 0 while its
     * 20000-hp type-20 unit still stands).
     */
    public static void dropEnemy(int i) {
        Monster m = enemies[i];
        enemies[i] = null;
        enemyCount--;
        for (int u = 0; u < units.length; u++) {
            if (units[u] == m) {
                return;
            }
        }
        if (!isObstacle(m)) {
            remaining--;
        }
    }

    /** Drops actor i (a map element at state -2) from the list. */
    public static void dropActor(int i) {
        actors[i] = null;
        maxSlots--;
    }

    /**
     * {target map, tile column, tile row, target entry} of gate number `gate` on `map`, or
     * {-1, 0, 0, 0} when the map has no such gate. Loading the target with Game.mapEntry set to
     * [3] puts the hero on that tile.
     */
    public static int[] findExit(int map, int gate) {
        int[][] exits = Maps.EXITS[Maps.index(map)];
        for (int i = 0; i < exits.length; i++) {
            if (exits[i][0] == gate) {
                int[] entry = Maps.ENTRIES[Maps.index(exits[i][1])][exits[i][2]];
                return new int[] { exits[i][1], entry[0], entry[1], exits[i][2] };
            }
        }
        return new int[] { -1, 0, 0, 0 };
    }

    private static boolean within(Entity e, int left, int top, int width, int height) {
        int px = (e.x >> 7) - viewX;
        int py = (e.y >> 7) - viewY;
        return px >= left && px < left + width && py >= top && py < top + height;
    }

    /** On screen: the aggro test. */
    public static boolean isInView(Monster m) {
        return within(m, 0, 0, 240, 320);
    }

    /** A non-zero layer chooses the second of the combo variants (crew member 1's layerIndex). */
    public static boolean isSecondVariant(int layer) {
        return layer != 0;
    }

    /**
     * A tile around the screen, and above it 48 px, where the type-17 rain starts, or up to the
     * map's top, where the type-47 volley starts.
     */
    public static boolean isInside(BattleUnit u) {
        int top = Math.min(-48, -viewY);
        return within(u, -24, top, 288, 344 - top);
    }

    /** One screen around the view. */
    public static boolean isInsideWide(BattleUnit u) {
        return within(u, -240, -320, 720, 960);
    }

    /** Map elements run within one screen of the view. */
    public static boolean isActive(DialogStep s) {
        return within(s, -240, -320, 720, 960);
    }

    /** Obstacles 35-37: they never move, and dying they leave tile 30 behind. */
    public static boolean isObstacle(Monster m) {
        return m.type >= 35 && m.type <= 37;
    }

    /**
     * A monster the hero is fighting: in view, and no special move (cutsceneTimer) running. A
     * chaser keeps fighting while it holds; a special move pulls the monsters for which it does not.
     */
    public static boolean isEngaged(Actor a) {
        return Game.cutsceneTimer == 0 && within(a, 0, 0, 240, 320);
    }

    public static boolean isRemoved(Actor a) {
        return a.state == -2;
    }

    /** Live enemies of group `group`. */
    public static int countActive(int group) {
        int n = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null && enemies[i].state >= 0 && enemies[i].groupId == group) {
                n++;
            }
        }
        return n;
    }

    /** followIds = the indexes of the live enemies in view (not obstacles), or null if none. */
    public static void refreshTargets() {
        int[] ids = new int[enemies.length];
        int n = 0;
        for (int i = 0; i < enemies.length; i++) {
            Monster m = enemies[i];
            if (m != null && m.state >= 0 && !isObstacle(m) && isInView(m)) {
                ids[n++] = i;
            }
        }
        followIds = null;
        if (n > 0) {
            followIds = new int[n];
            System.arraycopy(ids, 0, followIds, 0, n);
        }
    }

    /**
     * A script unit at pixel tx, ty: a monster (listed in enemies, so it can be hit) that is also
     * units[unitSlots[slot][0]], with unitSlots[slot][1] = 1 while it lives.
     */
    public static void spawnUnit(int tx, int ty, short type, byte facing, boolean flying, boolean b, Sprite sprite, int slot) {
        // The scripts place units beside the hero (up to 70 px off), which near a border wall can
        // be past the map's edge; a unit starts within the span a fleeing flyer keeps to
        // (MonsterAI.updateState, 36 px to the map's width less 12).
        tx = Math.max(36, Math.min(tx, mapWidth - 12));
        Monster m = new Monster(tx, ty, type, facing, flying, 0, 1);
        if (sprite != null) {
            m.setSprite(sprite);
        }
        for (int i = 0; i < units.length; i++) {
            if (units[i] == null) {
                units[i] = m;
                unitSlots[slot][0] = (short) i;
                unitSlots[slot][1] = 1;
                return;
            }
        }
    }

    /** A map element at pixel px, py. */
    public static void spawnObject(int px, int py, short type, int[] flags) {
        addActor(new DialogStep(toFixed(px), toFixed(py), type, flags));
    }

    private static void addShot(BattleUnit u) {
        for (int i = 0; i < shots.length; i++) {
            if (shots[i] == null) {
                shots[i] = u;
                return;
            }
        }
    }

    public static void spawnBullet(int x, int y, byte type, int speed, int angle, byte facing, int acceleration, Monster spawner) {
        addShot(new BattleUnit(x, y, type, speed, angle, facing, acceleration, spawner));
    }

    public static void spawnHitbox(byte type, int[] area, Monster spawner, byte facing) {
        addShot(new BattleUnit(type, area, spawner, facing));
    }

    /**
     * A one-shot effect at pixel px, py: a map element of type `type` that plays effectSprites[kind]
     * once (state -1) and is then dropped.
     */
    public static void spawnEffectFull(int px, int py, short type, byte kind, boolean f1, boolean f2, int n) {
        DialogStep d = new DialogStep(toFixed(px), toFixed(py), type, null);
        d.setAnimation(Game.effectSprites[kind]);
        d.setState((byte) -1);
        addActor(d);
    }

    /**
     * Item `item` (type 50) at fixed-point x, y for ids from 100; below 100 a chest (type 51) of
     * drop table `item` (bosses leave tables 12-15); a negative item is no drop.
     */
    public static void spawnDrop(int item, int x, int y) {
        if (item >= 100) {
            spawnObject(x >> 7, y >> 7, (short) 50, new int[] { item });
        } else if (item >= 0) {
            spawnObject(x >> 7, y >> 7, (short) 51, new int[] { item });
        }
    }

    public static int toFixed(int n) {
        return n << 7;
    }

    public static int randomRange(int lo, int hi) {
        return lo + RANDOM.nextInt(hi - lo + 1);
    }

    public static int nextRandom() {
        return RANDOM.nextInt();
    }

    public static int absolute(int n) {
        return n < 0 ? -n : n;
    }

    /** The integer square root (rounded down); 0 for n <= 0. */
    public static int sqrt(int n) {
        if (n <= 0) {
            return 0;
        }
        int r = n;
        int next = (r + 1) >> 1;
        while (next < r) {
            r = next;
            next = (r + n / r) >> 1;
        }
        return r;
    }

    /** sin of `angle` degrees (any value) times 16384; y grows downward, so 90 points down. */
    public static int sin(int angle) {
        int a = angle % 360;
        if (a < 0) {
            a += 360;
        }
        if (a <= 90) {
            return SINES[a];
        }
        if (a <= 180) {
            return SINES[180 - a];
        }
        if (a <= 270) {
            return -SINES[a - 180];
        }
        return -SINES[360 - a];
    }

    public static int cos(int angle) {
        return sin(angle + 90);
    }

    /** The heading in degrees (0..359) of the vector dx, dy, as sin and cos above take it. */
    public static int angle(int range, boolean b, int dy, int dx) {
        int best = 0;
        long bestDot = Long.MIN_VALUE;
        for (int a = 0; a < 360; a++) {
            long dot = (long) dx * cos(a) + (long) dy * sin(a);
            if (dot > bestDot) {
                bestDot = dot;
                best = a;
            }
        }
        return best;
    }

    public static int mapType(int map) {
        return Maps.TYPES[Maps.index(map)];
    }
}
