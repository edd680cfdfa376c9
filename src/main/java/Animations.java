/**
 * Shared animation tables: frameTable[animation][pose] is the frame a layer shows.
 */
public final class Animations {

    public static short[][] frameTable = new short[1][1];
}
