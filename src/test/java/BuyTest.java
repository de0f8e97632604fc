/*
 * Walks an unpaid player from the sound question through the trial form to the menu. Buy on the
 * form and the menu's third entry each only call the store, and the game stays locked.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuyTest {

    @Test
    public void menuEntryAndTrialFormBuyAskTheStoreAndStayLocked() {
        Emulator.start();
        Emulator.waitForScreen(11);
        Emulator.Store store = Emulator.useStore(new Emulator.Store(false));
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(10);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the trial form", () -> !Emulator.commandLabels().isEmpty());
        Emulator.command("Buy");
        assertEquals("buy", store.calls.toString().trim());
        Emulator.command("Try");
        Emulator.waitForScreen(4);

        Emulator.press(Emulator.RIGHT);
        assertEquals(2, GameMidlet.gameState.selection);
        Emulator.press(Emulator.SELECT);
        assertEquals("buy requestUnlock", store.calls.toString().trim());
        // While locked, Left from the third entry skips Continue and lands on the first.
        Emulator.press(Emulator.LEFT);
        assertEquals("still locked: no Continue", 0, GameMidlet.gameState.selection);
    }
}
