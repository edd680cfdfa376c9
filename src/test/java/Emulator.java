import javax.microedition.midlet.MIDlet;

import org.microemu.app.Headless;

/**
 * Test helper: starts MicroEmulator headless once, with an empty MIDlet, so that the MIDP classes
 * (Image, Graphics, Canvas, RecordStore) work in tests.
 */
public final class Emulator {

    private static boolean started;

    /** The empty MIDlet the emulator starts. */
    public static final class Idle extends MIDlet {
        protected void startApp() {
        }

        protected void pauseApp() {
        }

        protected void destroyApp(boolean unconditional) {
        }
    }

    public static synchronized void start() {
        if (!started) {
            System.setProperty("java.awt.headless", "true");
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", Idle.class.getName() });
            started = true;
        }
    }
}
