/*
 * From the main menu, one left press moves the selection to entry 8; selecting it shows screen 8,
 * after which the MIDlet ends and the static game state is cleared.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void entryEightSaysGoodbyeThenTheMidletEnds() {
        GameState state = Emulator.startToMenu(false);
        Emulator.press(Emulator.LEFT);
        assertEquals(8, state.selection);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(8);
        Emulator.waitFor("the MIDlet ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        assertNull(GameMidlet.gameState);
    }
}
