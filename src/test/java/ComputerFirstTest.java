/*
 * Starts one game with you moving first and one with the computer moving first, using the colour
 * drawn on the two kings' squares to check that the sides swap sprites. In the second game the
 * first key makes the computer play one move from its start layout, then hands the turn to you.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComputerFirstTest {

    // The centre of the piece on column, row, as GameScreen draws the board.
    private static int pieceColor(int column, int row) {
        // Cells are 19 pixels apart from (39, 38): column 4, row 9 samples x 123, y 218.
        return Emulator.screenColor(39 + column * 19 + 8, 38 + row * 19 + 9);
    }

    @Test
    public void firstKeyMakesTheComputerMoveAndTheSidesSwapSprites() {
        GameState state = Emulator.startToMenu(false);
        Emulator.newGame(true);
        int yourColor = pieceColor(4, 9);
        int itsColor = pieceColor(4, 0);
        assertTrue(yourColor != itsColor);
        // Start the game, then leave it for the menu.
        Emulator.press(Emulator.SELECT, Emulator.SOFT_RIGHT, Emulator.SELECT);
        Emulator.waitForScreen(4);
        Emulator.newGame(false);
        assertFalse("the computer moves first", state.playerFirst);
        assertEquals(itsColor, pieceColor(4, 9));
        assertEquals(yourColor, pieceColor(4, 0));

        Emulator.press(Emulator.SELECT);
        Emulator.waitFor("the computer's first move", () -> state.board.history.count == 1);
        Move move = state.board.history.entries[0];
        int piece = state.board.positions[move.to];
        assertTrue(piece >= 32 && piece < 48);
        assertEquals(BoardTables.initialLayout[piece], move.from);
        assertFalse("your turn", state.board.isRed());
        assertTrue(state.loop.boardReady);
    }
}
