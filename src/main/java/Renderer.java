/**
 * The camera and the view of the world.
 */
public final class Renderer {

    public static boolean paused;
    public static int cameraX;
    public static int cameraY;

    public static void focusOn(Monster m) {
    }

    public void flush() {
    }

    public Sprite spriteFor(short type) {
        return null;
    }
}
