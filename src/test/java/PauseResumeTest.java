/*
 * Checks that the update step, watched through the static tick counter, stops when the host pauses
 * the MIDlet or another displayable replaces the canvas. The step restarts on resume or when the
 * canvas is shown again, and screen 10 is kept throughout.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class PauseResumeTest {

    /**
     * True when the tick counter changes during the pause, meaning the update step ran at least
     * once in that time.
     */
    private static boolean updating() {
        int before = GameState.ticks;
        Emulator.pause(400);
        return GameState.ticks != before;
    }

    @Test
    public void hostPauseAndHiddenCanvasStopTheUpdateStep() throws Exception {
        GameState state = Emulator.start();
        Emulator.waitForScreen(11);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(10);
        assertTrue(updating());

        MIDletBridge.getMIDletAccess().pauseApp();
        assertTrue(GameMidlet.paused);
        assertFalse(updating());
        MIDletBridge.getMIDletAccess().startApp();
        assertFalse(GameMidlet.paused);
        assertTrue(updating());

        Emulator.display().setCurrent(new Form("other"));
        Emulator.waitFor("the canvas hidden", () -> GameMidlet.paused);
        assertFalse(updating());
        Emulator.display().setCurrent(state.gameCanvas);
        Emulator.waitFor("the canvas shown", () -> !GameMidlet.paused);
        assertTrue(updating());
        assertEquals(10, state.screenId);
    }
}
