/**
 * The story party: each member's status (3 = joined).
 */
public final class Party {

    public static final class Member {
        public int status;
    }

    public static Member[] members = new Member[8];

    static {
        for (int i = 0; i < members.length; i++) {
            members[i] = new Member();
        }
    }
}
