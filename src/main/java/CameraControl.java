/**
 * Forwards the given monster to Renderer.focusOn, the same call CameraCenter.center makes.
 */
public final class CameraControl {
    public static void follow(Monster m) {
        Renderer.focusOn(m);
    }
}
