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
    public static boolean dashing;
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
    /** Money paid by award. */
    public static int gold;
    /** When set, ordinary kills drop nothing. */
    public static boolean noDrops;
    /**
     * Loot per stage (and per chest, indexed by its flags[0]): {itemId, chance per 10000}. Item ids
     * are 100-based, as DialogStep reads them for type 50. Rows 12 to 15 are the chests that
     * bosses 90 to 93 leave (Monster.tick drops 12 to 15, below the item ids).
     */
    public static int[][][] dropTable = {
        { { 100, 1500 }, { 101, 500 } },
        { { 100, 1500 }, { 102, 500 } },
        { { 101, 1500 }, { 102, 800 } },
        { { 101, 1500 }, { 103, 800 } },
        { { 102, 2000 }, { 103, 1000 } },
        {}, {}, {}, {}, {}, {}, {},
        { { 100, 10000 }, { 101, 10000 }, { 102, 5000 } },
        { { 101, 10000 }, { 102, 10000 }, { 103, 5000 } },
        { { 102, 10000 }, { 103, 10000 }, { 100, 10000 } },
        { { 103, 10000 }, { 103, 10000 }, { 102, 10000 } },
    };
    public static int heroForm;
    /** stateMap[heroForm][state]: the hero's state for a requested one (the same number here). */
    public static byte[][] stateMap = new byte[3][48];
    public static Crew crew = new Crew();
    public static Profile profile = new Profile();

    static {
        for (int form = 0; form < stateMap.length; form++) {
            for (byte s = 0; s < stateMap[form].length; s++) {
                stateMap[form][s] = s;
            }
        }
        cameraState[0] = 20;
        cameraState[1] = 20;
        cameraState[2] = 3;
    }

    /**
     * A hit of the given power: the target loses power minus its defence (at least 1), shows the
     * number, flashes for 10 frames, and dies (state -1) at 0 hp. A surviving hero or ordinary
     * monster is knocked back as MonsterAI.knockBack does it (slide state 5, or 8 in the air), with
     * momentum away from the hit and 8 frames of recovery (32 for the hero and the partner);
     * bosses, obstacles and types 35-40 keep their own routine.
     */
    public static void damage(Monster target, int power, BattleUnit source) {
        // The hero and the partner cannot be hurt again while they recover from a hit (32 frames;
        // GameEngine ends their slide back after 16), so a monster that hurts on contact (22)
        // leaves them time to strike.
        boolean party = target.type == 99 || target.type == 96;
        if (party && target.isRecovering()) {
            return;
        }
        int hurt = power - target.defense;
        if (hurt < 1) {
            hurt = 1;
        }
        target.hp -= hurt;
        showMessage((byte) 1, target.x, target.y, hurt, null);
        target.hit = true;
        target.hitTimer = 10;
        if (target.hp <= 0) {
            target.hp = 0;
            target.setState((byte) -1);
            return;
        }
        if (target.type >= 35 && target.type <= 40 || target.type >= 90 && target.type <= 93) {
            return;
        }
        target.lastDir = source != null && source.x > target.x ? -6 : 6;
        target.recoverTimer = target.recoverLimit + (party ? 32 : 8);
        if (target.type != 99 && target.type != 96) {
            target.knockback = true;
        }
        if (target.inAir) {
            target.velocityY = 0;
            target.setState((byte) 8);
        } else {
            target.setState((byte) 5);
        }
    }

    /** A monster with shield points left ignores ordinary shots (only type 27 gets through). */
    public static boolean isShielded(Monster m) {
        return m.shield > 0;
    }

    /** The hero cannot be hit during a special move (states 20 to 23). */
    public static boolean blocksHit(Monster m, byte side) {
        return m.state >= 20 && m.state <= 23;
    }

    public static void award(int amount) {
        gold += amount;
    }

    /** Rolls the stage's loot: the first entry whose chance comes up gives its item, else -1. */
    public static int rollDrop(int stage) {
        if (stage < 0 || stage >= dropTable.length) {
            return -1;
        }
        for (int i = 0; i < dropTable[stage].length; i++) {
            if (randomRange(0, 9999) < dropTable[stage][i][1]) {
                return dropTable[stage][i][0];
            }
        }
        return -1;
    }

    public static boolean dropsDisabled() {
        return noDrops;
    }

    /**
     * Starts the current stage's script section with this id, as a trigger step does (MonsterAI
     * updateIdle), when that section exists and is enabled.
     */
    public static void triggerEvent(int id) {
        if (dialog == null) {
            return;
        }
        int[][] section = EventScript.findScript(stageId, id);
        if (section[0][0] == stageId && section[0][1] == id && section[0][2] == 0) {
            eventLock = true;
            dialog.commands = section;
        }
    }

    public static String monsterName(short type) {
        return String.valueOf(type);
    }

    /**
     * Per-type set-up for a new Monster (World.register calls it): stats, body size, physics,
     * attack ranges and the tables the AI reads. See MonsterData for the numbers.
     */
    public static void loadStats(Monster m) {
        short[] row = MonsterData.row(m.type);
        m.maxHp = row[MonsterData.HP];
        m.hp = m.maxHp;
        m.attack = row[MonsterData.ATTACK];
        m.defense = row[MonsterData.DEFENSE];
        m.reward = row[MonsterData.REWARD];
        m.rewardChance = row[MonsterData.MAGIC];
        m.halfWidth = row[MonsterData.HALF_W];
        m.halfHeight = row[MonsterData.HALF_H];
        m.gravity = row[MonsterData.GRAVITY];
        m.velX = toFixed(row[MonsterData.SPEED]);
        m.jumpPower = row[MonsterData.JUMP];
        m.baseJumpPower = m.jumpPower;
        m.tileCosts = new int[][] { { toFixed(row[MonsterData.RANGE_X]) }, { toFixed(row[MonsterData.RANGE_Y]) } };
        m.pathData = new byte[] { (byte) row[MonsterData.LUNGE] };
        m.wobble = row[MonsterData.HOLD];
        m.hitCountLimit = 6;
        m.tauntFlags = new boolean[1];
        m.speedTable = MonsterData.speedTable(m.type);
        m.shotRange = m.halfWidth * 2;
        switch (m.type) {
        case 99:
        case 96:
            m.animData = MonsterData.heroMarks();
            m.doubleJumpRow = 0;
            m.combo1Row = 1;
            m.airAttackRow = 2;
            m.combo2Row = 3;
            m.combo3Row = 4;
            m.charge1Row = 5;
            m.charge2Row = 6;
            m.charge3Row = 7;
            m.special1Row = 8;
            m.special2Row = 9;
            m.special3Row = 10;
            m.special4Row = 11;
            m.landingRow = 12;
            break;
        case 40:
            // The rail carrier waits for the player in the tile it spawned in.
            m.tileCosts[0][0] = m.x;
            m.tileCosts[1][0] = m.y;
            m.floating = true;
            break;
        case 90:
            // Its first moves glide at the roaming speed instead of jumping to each target.
            MonsterAI.hitRange = 5;
            m.floating = true;
            break;
        case 91:
        case 92:
            // The boss turns and aims by which half of the map the body or the player is in.
            MonsterAI.turnPoint = mapWidth >> 1;
            m.floating = true;
            break;
        case 19:
        case 22:
        case 23:
        case 30:
        case 38:
        case 93:
            // Flyers and the bosses run the floating branch of Monster.tick from the first frame.
            m.floating = true;
            break;
        default:
            break;
        }
        m.setSprite(monsterSprite(m.type));
    }
}
