/**
 * Draws an item slot's picture.
 */
public final class Painter {

    public static void paint(GameScreen.ItemList list, int index, Sprite sprite, int frame) {
    }
}
