/**
 * The player's equipment and the kill count.
 */
public final class Profile {

    public GameScreen.ItemList killCounter = new GameScreen.ItemList();
    /** What is worn in each slot (slot 0 is the head, drawn by Monster.draw); null = empty. */
    public Object[] equipped = new Object[4];

    public Object getEquipped(int slot) {
        return equipped[slot];
    }
}
