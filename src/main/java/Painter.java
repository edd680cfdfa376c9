/**
 * Gives an item slot its picture.
 */
public final class Painter {

    /** Sets the picture and frame of item index in the list; an index not in the list does nothing. */
    public static void setIcon(GameScreen.ItemList list, int index, Sprite sprite, int frame) {
        if (index >= 0 && index < list.items.size()) {
            Message m = (Message) list.items.elementAt(index);
            m.icon = sprite;
            m.iconFrame = frame;
        }
    }
}
