/*
 * Walks the new-game path from the menu: select opens screen 13, where left and right change the
 * opponent choice; select stores the opponent and shows screen 14; a further select starts play on
 * screen 1 with the player first, the starting layout and an empty history.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NewGameTest {

    @Test
    public void opponentThenFirstMoveThenTheBoard() {
        GameState state = Emulator.startToMenu(false);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(13);
        Emulator.press(Emulator.LEFT);
        assertEquals(2, state.selection);
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(1, state.selection);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(14);
        assertEquals(1, state.opponent);

        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(1);
        assertTrue("you move first", state.playerFirst);
        assertEquals("the portrait of the second opponent", 9, state.opponentPortrait);
        assertArrayEquals(BoardTables.initialLayout, state.board.startLayout);
        assertEquals(0, state.board.history.count);
        assertFalse(state.board.isRed());
    }
}
