import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * The MIDlet: shows the game screen and keeps the script progress (which sections are used up)
 * in a record store between runs.
 */
public final class GameMidlet extends MIDlet {

    static final String STORE = "progress";

    private GameEngine engine;

    protected void startApp() {
        if (engine == null) {
            loadProgress();
            engine = new GameEngine();
        }
        Display.getDisplay(this).setCurrent(engine);
        engine.start();
    }

    protected void pauseApp() {
        engine.stop();
        saveProgress();
    }

    protected void destroyApp(boolean unconditional) {
        if (engine != null) {
            engine.stop();
        }
        saveProgress();
    }

    /** Writes EventScript's section states as record 1. */
    static void saveProgress() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            EventScript.writeState(new DataOutputStream(bytes));
            byte[] data = bytes.toByteArray();
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Reads the section states back; with no saved record the table keeps its start states. */
    static void loadProgress() {
        try {
            RecordStore store = RecordStore.openRecordStore(STORE, true);
            if (store.getNumRecords() > 0) {
                byte[] data = store.getRecord(1);
                EventScript.readState(new DataInputStream(new ByteArrayInputStream(data)));
            }
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
