/**
 * Passes the given monster straight to Renderer.focusOn and does nothing else.
 */
public final class CameraCenter {
    public static void center(Monster m) {
        Renderer.focusOn(m);
    }
}
