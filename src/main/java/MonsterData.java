/**
 * Per-type numbers that Game.loadStats copies into a new Monster. One row per type in STATS;
 * a type with no row uses DEFAULT. Speeds and ranges marked px are pixels (loadStats shifts them
 * to fixed point); gravity is fixed point added to the fall speed each frame.
 */
final class MonsterData {

    // Columns of a STATS row.
    static final int TYPE = 0, HP = 1, ATTACK = 2, DEFENSE = 3, REWARD = 4, HALF_W = 5, HALF_H = 6,
            GRAVITY = 7, SPEED = 8, JUMP = 9, RANGE_X = 10, RANGE_Y = 11, LUNGE = 12, HOLD = 13,
            MAGIC = 14;

    /**
     * type, hp, attack, defense, reward, halfWidth px, halfHeight px, gravity, walk speed px,
     * jumpPower (px/frame, or the flyer chase speed in fixed point for types 19/22/23/30), attack
     * range x px, attack range y px, lunge px (pathData[0]), attack hold frames (wobble), magic
     * power (rewardChance).
     *
     * Balance: a walker's attack comes round every hold + 24 frames (the hold is its wind-up in
     * state 9), so the hold is 20 (about 2 s an attack at 20 frames a second). Attacks that hit on
     * many frames keep a low power: 22 and 39 hurt on every frame of contact, 28 on 17 frames of
     * its attack, 30 on 10, 26 on 3, 27 and 33 fire twice. A walker's range y is 16: on the
     * same floor it is level with the hero; standing a tile above the hero it cannot reach, so it
     * taunts (MonsterAI.updateCombat state 1, markAlert) instead of attacking. A boss takes about
     * 21 hits of the hero's 10 (150 hp, defence 3) and hurts for 3 to 5 a hit, so a 100-hp hero
     * that stays out of most of its shots outlasts it. The rail carrier (40) has more hp than
     * hits can take: the hero rides it up map 4's rail. Flyer 19 outlives the hero's 3-hit combo
     * and a whole spell (up to 10 hits of 12): the scripts ({0,98}, {0,99}) wait for it to flee hurt
     * (state 13), not to die. It drifts at 1/8 px a frame and attacks from 4 px, so the one the
     * tutorial spawns 30 px from the hero ends its attack (and leaves) only after about 11 s. Type
     * 20 is the tutorial's dummy (20000 hp on stage 0): it stands where the script puts it (speed
     * 0) and hits with power 0, so its hits take the least, 1. The tutorial's walkers 24, 25 and 33
     * (1 hp on stage 0) hit with power 4 (2 a hit): a new player who walks up to them under fire,
     * or is pinned against the wall, keeps most of the hp bar for the rest of the tutorial.
     */
    static final short[][] STATS = {
        { 99, 100, 10, 2, 0, 10, 20, 256, 4, 14, 0, 0, 0, 0, 12 },
        { 96, 80, 8, 2, 0, 10, 20, 256, 4, 14, 0, 0, 0, 0, 10 },
        { 19, 150, 6, 0, 8, 10, 10, 0, 0, 16, 4, 40, 0, 0, 6 },
        { 20, 30, 0, 1, 10, 12, 16, 256, 0, 10, 40, 16, 4, 20, 8 },
        { 21, 30, 6, 1, 10, 12, 16, 256, 2, 10, 40, 16, 4, 20, 8 },
        { 22, 15, 3, 0, 8, 10, 10, 0, 0, 256, 30, 40, 0, 0, 6 },
        { 23, 12, 6, 0, 8, 10, 10, 0, 0, 256, 30, 40, 0, 0, 6 },
        { 24, 40, 4, 2, 15, 14, 18, 256, 2, 10, 96, 16, 0, 20, 10 },
        { 25, 40, 4, 2, 15, 12, 16, 256, 2, 10, 40, 16, 4, 20, 10 },
        { 26, 50, 6, 2, 20, 12, 16, 256, 2, 10, 40, 16, 6, 20, 12 },
        { 27, 40, 6, 2, 15, 12, 16, 256, 2, 10, 96, 16, 0, 20, 10 },
        { 28, 40, 3, 2, 15, 12, 16, 256, 2, 10, 40, 16, 2, 20, 10 },
        { 29, 40, 7, 2, 15, 12, 16, 256, 2, 10, 40, 16, 4, 20, 10 },
        { 30, 20, 3, 0, 10, 10, 10, 0, 0, 256, 30, 60, 0, 20, 8 },
        { 32, 30, 6, 1, 10, 12, 16, 256, 2, 10, 40, 16, 4, 20, 8 },
        { 33, 40, 4, 2, 15, 12, 16, 256, 2, 10, 96, 16, 0, 20, 10 },
        { 34, 30, 6, 1, 10, 12, 16, 256, 2, 10, 40, 16, 0, 20, 8 },
        { 35, 20, 0, 0, 0, 24, 36, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 36, 20, 0, 0, 0, 24, 24, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 37, 20, 0, 0, 0, 12, 36, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 38, 1, 0, 0, 0, 24, 12, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 39, 1, 3, 0, 0, 12, 12, 256, 0, 10, 0, 0, 0, 0, 0 },
        { 40, 30000, 0, 0, 0, 24, 8, 0, 0, 0, 0, 0, 0, 0, 0 },
        { 90, 150, 6, 3, 200, 30, 30, 0, 0, 0, 0, 0, 0, 0, 8 },
        { 91, 150, 5, 3, 200, 24, 24, 0, 0, 30, 0, 0, 0, 0, 10 },
        { 92, 150, 7, 3, 200, 30, 40, 0, 0, 0, 0, 0, 0, 0, 10 },
        { 93, 150, 5, 3, 200, 30, 40, 0, 0, 0, 0, 0, 0, 0, 12 },
    };

    static final short[] DEFAULT = { 0, 30, 6, 1, 10, 12, 16, 256, 2, 10, 40, 16, 0, 20, 8 };

    /**
     * speedTable per type. Type 39: [0][0] slope acceleration, [1][0] friction, [2][0] brake (all
     * fixed point), [3][0] bounce loss in px. Bosses: column 2 reloads the cooldown counter in
     * column 3 (column 0 reloads column 1); type 91 rows 3-9 are waypoints {x, y} px for facing 0
     * in columns 0-1 and for facing 2 in columns 2-3, [3][1] is its floor y and [11][1] the top of
     * its rise (map 41: floor top 384 px, middle 384 px); type 92 [3][0] and [3][2] are the two
     * loop lengths.
     */
    static short[][] speedTable(int type) {
        switch (type) {
        case 39:
            return new short[][] { { 32, 0 }, { 4, 0 }, { 64, 0 }, { 2, 0 } };
        case 90:
            return new short[][] { { 20, 20, 30, 30 }, { 0, 0, 0, 0 }, { 0, 0, 120, 120 }, { 0, 0, 0, 0 },
                    { 0, 0, 0, 0 }, { 0, 0, 120, 120 } };
        case 91:
            return new short[][] { { 0, 0, 30, 30 }, { 0, 0, 10, 10 }, { 0, 0, 20, 20 }, { 288, 359, 480, 359 },
                    { 288, 259, 480, 259 }, { 384, 209, 384, 209 }, { 480, 259, 288, 259 }, { 480, 359, 288, 359 },
                    { 384, 229, 384, 229 }, { 0, 359, 0, 359 }, { 0, 0, 20, 20 }, { 0, 229, 0, 229 },
                    { 0, 0, 15, 15 } };
        case 92:
            return new short[][] { { 0, 0, 30, 30 }, { 0, 0, 0, 0 }, { 0, 0, 30, 30 }, { 12, 12, 14, 14 } };
        case 93:
            return new short[][] { { 0, 0, 30, 30 }, { 0, 0, 0, 0 }, { 0, 0, 30, 30 }, { 0, 0, 0, 0 },
                    { 0, 0, 40, 40 } };
        default:
            return null;
        }
    }

    /**
     * The hero's frame marks (animations are 42 frames long), one row per attack; the row index
     * fields point at them in this order: doubleJumpRow, combo1Row, airAttackRow, combo2Row,
     * combo3Row, charge1Row, charge2Row, charge3Row, special1Row, special2Row, special3Row,
     * special4Row, landingRow. The partner (96) runs the same modes; monsters need none.
     */
    static byte[][] heroMarks() {
        return new byte[][] {
            { 0, 0, 4, 7 },
            { 3, 6 },
            { 4, 10, 14, 22, 28 },
            { 3, 6 },
            { 3, 6 },
            { 4, 6, 9, 20, 23, 27, 30 },
            { 4, 6, 9, 20, 23, 27, 30 },
            { 3, 6, 8, 11, 20, 22, 33, 36 },
            { 3, 4, 8 },
            { 3, 6, 8, 12 },
            { 4, 8, 12 },
            { 0, 8, 30, 16, 22 },
            { 6, 14 },
        };
    }

    static short[] row(int type) {
        for (int i = 0; i < STATS.length; i++) {
            if (STATS[i][TYPE] == type) {
                return STATS[i];
            }
        }
        return DEFAULT;
    }
}
