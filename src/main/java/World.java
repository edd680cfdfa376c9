/**
 * Puts new monsters into the Game lists.
 */
public final class World {

    public static void register(Monster m) {
    }
}
