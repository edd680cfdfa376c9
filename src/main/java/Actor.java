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

    public void setState(byte s) {
        state = s;
    }

    public static int distanceTo(int px, int py, Monster t) {
        return 0;
    }
}
