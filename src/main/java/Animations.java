/**
 * Shared animation tables: frameTable[animation][pose] is the frame a layer shows, and the number
 * of frames in each animation of a sprite kind.
 */
public final class Animations {

    public static short[][] frameTable = new short[1][1];

    /** The hero's animations (type 99). */
    public static final int HERO = 42;
    /** Monster and boss animations. */
    public static final int MONSTER = 24;
    /** Effects, shots and bursts. */
    public static final int EFFECT = 8;
    /** Items, gates, NPCs, props and the shadow. */
    public static final int PROP = 4;
}
