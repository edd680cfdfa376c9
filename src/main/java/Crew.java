/**
 * The hero's party members in play; member(0) and member(1) carry their weapon stats.
 */
public final class Crew {

    public static final class Stats {
        public int offsetX;
        public int offsetY;
        public int range;
        /** Frames an attack pose is held (the AI's default is 25). */
        public int speed = 25;
    }

    public static final class Member {
        public Stats stats = new Stats();
        public int layerIndex;
    }

    private final Member[] members = { new Member(), new Member() };

    public Member member(int i) {
        return members[i];
    }
}
