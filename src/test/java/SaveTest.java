/*
 * Writes each script section's state, the third value of its header row, through
 * GameMidlet.saveProgress, changes the states, and checks that loadProgress brings the saved
 * values back while sections 1 to 11 keep their start values. EventScript.script is shared, so the
 * end restores every start value.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Script progress goes to a record store and comes back. */
public class SaveTest {

    @Test
    public void sectionStatesSurviveSaveAndLoad() {
        Emulator.start();
        int[][][] script = EventScript.script;
        int[] start = new int[script.length];
        for (int i = 0; i < script.length; i++) {
            start[i] = script[i][0][2];
        }
        script[0][0][2] = 1;
        // Sections 0 and 12 are flipped in opposite directions so both kinds of change are
        // checked.
        script[12][0][2] = 0;
        GameMidlet.saveProgress();
        script[0][0][2] = 0;
        script[12][0][2] = 1;
        GameMidlet.loadProgress();
        assertEquals(1, script[0][0][2]);
        assertEquals(0, script[12][0][2]);
        for (int i = 1; i < 12; i++) {
            assertEquals(start[i], script[i][0][2]);
        }
        // A second save replaces the record instead of adding one.
        script[0][0][2] = 0;
        GameMidlet.saveProgress();
        script[0][0][2] = 1;
        GameMidlet.loadProgress();
        assertEquals(0, script[0][0][2]);
        for (int i = 0; i < script.length; i++) {
            script[i][0][2] = start[i];
        }
    }
}
