import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game screen: a Canvas whose frame thread reads the keys, updates the world and draws it.
 */
public final class GameEngine extends Canvas {

    public Renderer view = new Renderer();
    public Object pendingInput;
    public int[][] nextState = new int[1][];

    public int[] idleState() {
        return new int[19];
    }

    public int[] busyState() {
        return new int[19];
    }

    public void pressKey(int code, byte index, int[] state) {
    }

    public void queueAction(int action, int n) {
    }

    protected void paint(Graphics g) {
    }
}
