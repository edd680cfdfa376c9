/**
 * The player's equipment and the kill count.
 */
public final class Profile {

    public GameScreen.ItemList killCounter = new GameScreen.ItemList();

    public Object getEquipped(int slot) {
        return null;
    }
}
