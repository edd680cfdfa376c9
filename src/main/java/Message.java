/**
 * An item or text by number, as the inventory and the panels hold it.
 */
public final class Message {

    public int id;
    public int kind;
    public boolean isOpen;

    public Message(int id) {
        this.id = id;
    }
}
