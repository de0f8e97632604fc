/*
 * Opens the help, rules and about entries from the menu in turn. For each, the text shown, joined
 * with spaces, must equal one entry of nameTable, and scrolling must stop at the first line and at
 * the last full page before the given key returns to menu screen 4.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TextScreensTest {

    // Opens menu entry, checks the lines shown, scrolls past both ends, then leaves by key.
    private static void readScreen(GameState state, int entry, int screen, int line, int leaveKey) {
        while (state.selection != entry) {
            Emulator.press(Emulator.RIGHT);
        }
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(screen);
        // Screen 12 shows itemTable, screen 5 shows textTable, and any other screen shows
        // infoTable.
        String[] lines = screen == 12 ? state.itemTable : screen == 5 ? state.textTable : state.infoTable;
        assertEquals(state.nameTable[line], String.join(" ", lines));
        Emulator.press(Emulator.UP);
        assertEquals(0, state.selection);
        // The top line stops at the line count minus one page, or at 0 when the text fits on one
        // page; for example, 30 lines with 8 per page stop at 22. The loop presses down once more
        // than needed to check that the stop holds.
        int last = Math.max(0, lines.length - GameState.pageLines);
        for (int i = 0; i <= last; i++) {
            Emulator.press(Emulator.DOWN);
        }
        assertEquals(last, state.selection);
        Emulator.press(leaveKey);
        Emulator.waitForScreen(4);
    }

    @Test
    public void helpRulesAndAboutScrollWithinTheirText() {
        GameState state = Emulator.startToMenu(false);
        readScreen(state, 4, 12, 22, Emulator.SELECT);
        readScreen(state, 5, 5, 21, Emulator.SOFT_RIGHT);
        readScreen(state, 6, 7, 23, Emulator.SELECT);

        assertTrue("the rules need scrolling", state.textTable.length > GameState.pageLines);
        for (String line : state.textTable) {
            assertTrue(line, GameScreen.textFont.stringWidth(line) <= 220);
        }
        assertSame(state.gameCanvas, Emulator.display().getCurrent());
    }
}
