/**
 * The game's shared state. This file holds the combat rules, the hero's party and gear and the
 * per-type monster data; the world, screen and art parts are in GameWorld, GameScreen and
 * GameArt, which Game extends.
 */
public final class Game extends GameWorld {

    public static int mode;
    public static int gameMode;
    public static int inputLock;
    public static byte[] interactFlags = new byte[2];
    public static boolean hasTarget;
    public static DialogStep activeTrigger;
    public static boolean eventLock;
    public static EventScript dialog;
    public static int fuseTimer;
    public static int weaponMode;
    public static int weaponId = -1;
    public static int[] cameraState = new int[5];
    public static boolean cancelled;
    public static boolean alertRaised;
    public static int cutsceneTimer;
    public static int pendingScript = -1;
    public static int pendingCount = -1;
    public static int fillCount;
    public static int fillLimit;
    public static int slotIndex;
    public static int hitCount;
    public static int comboTimer;
    public static int rewardRate = 1;
    public static int[][][] dropTable;
    public static int heroForm;
    public static byte[][] stateMap;
    public static Crew crew;
    public static Profile profile;

    public static void damage(Monster target, int power, BattleUnit source) {
    }

    public static boolean isShielded(Monster m) {
        return false;
    }

    public static boolean blocksHit(Monster m, byte side) {
        return false;
    }

    public static void award(int amount) {
    }

    public static int rollDrop(int stage) {
        return -1;
    }

    public static boolean dropsDisabled() {
        return false;
    }

    public static void triggerEvent(int id) {
    }

    public static String monsterName(short type) {
        return String.valueOf(type);
    }
}
