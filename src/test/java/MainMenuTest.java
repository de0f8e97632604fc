import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MainMenuTest {

    private static String stepThrough(int key, int steps) {
        StringBuilder entries = new StringBuilder();
        for (int i = 0; i < steps; i++) {
            Emulator.press(key);
            entries.append(GameMidlet.gameState.selection);
        }
        return entries.toString();
    }

    @Test
    public void leftAndRightWrapOverTheEntriesThatAreOffered() {
        GameState state = Emulator.startToMenu(false);
        // Locked: Continue (1) is never offered.
        assertEquals("234567802", stepThrough(Emulator.RIGHT, 9));
        assertEquals("0876543208", stepThrough(Emulator.LEFT, 10));

        // Without the sound pack there is no Sound entry (3).
        state.hasSound = false;
        assertEquals("0245", stepThrough(Emulator.RIGHT, 4));
        assertEquals("420", stepThrough(Emulator.LEFT, 3));
        state.hasSound = true;

        // Unlocked: Buy (2) is gone, and Continue is reached going left.
        Emulator.useStore(new Emulator.Store(true));
        assertEquals("34", stepThrough(Emulator.RIGHT, 2));
        assertEquals("310", stepThrough(Emulator.LEFT, 3));

        // The left soft key opens an entry as select does.
        Emulator.press(Emulator.RIGHT, Emulator.SOFT_LEFT);
        Emulator.waitForScreen(6);
    }
}
