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
    public static int maxWidth;
    public static int groundOffset;
    public static int stepHeight;
    public static int stageId;
    public static int currentMap;
    public static byte mapId;
    public static int mapX;
    public static boolean mapLoaded;
    public static int viewX;
    public static int viewY;
    public static int scrollX;
    public static int scrollY;
    public static int playerX;
    public static int playerY;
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

    private static final Random RANDOM = new Random();

    public static int[] findExit(int map, int gate) {
        return new int[] { 0, 0, 0 };
    }

    public static boolean isInView(Monster m) {
        return false;
    }

    public static boolean isInView(int layer) {
        return false;
    }

    public static boolean isInside(BattleUnit u) {
        return true;
    }

    public static boolean isInsideWide(BattleUnit u) {
        return true;
    }

    public static boolean isActive(DialogStep s) {
        return true;
    }

    public static boolean isObstacle(Monster m) {
        return false;
    }

    public static boolean isBlocked(Actor a) {
        return false;
    }

    public static boolean isRemoved(Actor a) {
        return false;
    }

    public static int countActive(int slot) {
        return 0;
    }

    public static void refreshTargets() {
    }

    public static void spawnUnit(int tx, int ty, short type, byte facing, boolean flying, boolean b, Sprite sprite, int slot) {
    }

    public static void spawnObject(int px, int py, short type, int[] flags) {
    }

    public static void spawnBullet(int x, int y, byte type, int speed, int angle, byte facing, int acceleration, Monster spawner) {
    }

    public static void spawnHitbox(byte type, int[] area, Monster spawner, byte facing) {
    }

    public static void spawnEffectFull(int px, int py, short id, byte b, boolean f1, boolean f2, int n) {
    }

    public static void spawnDrop(int item, int x, int y) {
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

    public static int sqrt(int n) {
        return 0;
    }

    public static int sin(int angle) {
        return 0;
    }

    public static int angle(int range, boolean b, int dy, int dx) {
        return 0;
    }

    public static int mapType(int map) {
        return 0;
    }

    public static int cos(int angle) {
        return 0;
    }
}
