/**
 * The hero's party members in play; member(0) and member(1) carry their weapon stats.
 */
public final class Crew {

    public static final class Stats {
        public int offsetX;
        public int offsetY;
        public int range;
        public int speed;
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
