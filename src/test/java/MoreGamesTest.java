/*
 * With an Emulator.Store in place that records its calls, two left presses reach menu entry 7;
 * selecting it makes one store call, openExtras, and the game stays on menu screen 4.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MoreGamesTest {

    @Test
    public void entrySevenOpensTheStoresExtras() {
        GameState state = Emulator.startToMenu(false);
        Emulator.Store store = Emulator.useStore(new Emulator.Store(false));
        Emulator.press(Emulator.LEFT, Emulator.LEFT);
        assertEquals(7, state.selection);
        Emulator.press(Emulator.SELECT);
        assertEquals("openExtras", store.calls.toString().trim());
        assertEquals(4, state.screenId);
    }
}
