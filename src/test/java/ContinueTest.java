/*
 * Goes through Continue with a paid store in three steps. With nothing saved it shows notice 15
 * and stays on the menu. After two moves and leaving, it restores the same squares, layout,
 * history and turn. For a game the computer opened, a key after continuing starts no search.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ContinueTest {

    @Test
    public void continueShowsTheNoticeThenRestoresTheGameLeft() {
        GameState state = Emulator.start();
        Emulator.waitForScreen(11);
        // Once paid, the title leads straight to the menu with no trial form.
        Emulator.useStore(new Emulator.Store(true));
        Emulator.press(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(10);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(4);

        // No saved game yet: the notice shows, then goes.
        Emulator.press(Emulator.RIGHT, Emulator.LEFT);
        // Right then Left lands on entry 1, Continue, which a locked game skips.
        assertEquals(1, state.selection);
        Emulator.press(Emulator.SELECT);
        assertTrue(state.showingNotice);
        assertEquals(15, state.noticeId);
        Emulator.waitFor("the notice gone", () -> !state.showingNotice && !state.inputLocked);
        assertEquals(4, state.screenId);

        Emulator.press(Emulator.LEFT);
        Emulator.newGame(true);
        Emulator.firstKey();
        // Your cannon goes to the centre column and your rook one row up, each answered by the
        // computer, so four moves are in the history.
        Emulator.playMove(1, 7, 4, 7);
        Emulator.playMove(0, 9, 0, 8);
        int[] positions = state.board.positions.clone();
        int[] layout = state.board.startLayout.clone();
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SELECT);
        Emulator.waitForScreen(4);

        Emulator.press(Emulator.RIGHT, Emulator.LEFT, Emulator.SELECT);
        Emulator.waitForScreen(1);
        assertArrayEquals(positions, state.board.positions);
        assertArrayEquals(layout, state.board.startLayout);
        assertEquals(4, state.board.history.count);
        assertFalse("your turn", state.board.isRed());
        assertTrue(state.playerFirst);

        // A game in which the computer moved first: once continued, the first key is yours.
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SELECT);
        Emulator.waitForScreen(4);
        Emulator.newGame(false);
        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the computer's first move", () -> state.board.history.count == 1);
        Emulator.playMove(0, 6, 0, 5);
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SELECT);
        Emulator.waitForScreen(4);
        Emulator.press(Emulator.RIGHT, Emulator.LEFT, Emulator.SELECT);
        Emulator.waitForScreen(1);
        // A key here must not start the computer's search: the history stays at the three moves
        // saved.
        Emulator.press(Emulator.LEFT);
        Emulator.waitFor("no search", () -> !state.search.isRunning());
        assertEquals(3, state.board.history.count);
        assertFalse("your turn", state.board.isRed());
    }
}
