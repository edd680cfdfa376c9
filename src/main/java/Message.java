/**
 * An item or text by number, as the inventory and the panels hold it. No item table gives kinds:
 * every item is kind 0 and closed (isOpen false) unless set.
 */
public final class Message {

    public int id;
    public int kind;
    public boolean isOpen;
    /** How many of it a list holds. */
    public int count;
    /** Its picture in its slot (Painter.setIcon). */
    public Sprite icon;
    public int iconFrame;

    public Message(int id) {
        this.id = id;
    }
}
