/**
 * An Entity with a type, a state number and speeds: the base of Monster, BattleUnit and
 * DialogStep.
 */
public class Actor extends Entity {

    public short type;
    public byte state;
    public int velX;
    public int velocityY;
    public int timer;

    /** Monster, BattleUnit and DialogStep each override this with their own rules. */
    public void setState(byte s) {
        state = s;
    }

    /**
     * How far t is from the fixed-point point px, py: the square of the distance in pixels, which
     * orders targets as the distance does (the callers only compare it).
     */
    public static int distanceTo(int px, int py, Monster t) {
        int dx = (t.x - px) >> 7;
        int dy = (t.y - py) >> 7;
        return dx * dx + dy * dy;
    }
}
