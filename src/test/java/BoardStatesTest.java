/*
 * Sets small positions straight onto a ChessBoard, then either plays one move through movePiece or
 * lets XiangqiSearch pick one. The result is read from the id movePiece returns (14 for nothing
 * taken), the banner code in GameState.currentState (1 capture, 2 check, 3 won, 4 lost, -1 none)
 * and the move history.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ChessBoard.movePiece and XiangqiSearch on boards of their own, with GameMidlet started and
 * waiting on its menu. Pieces are { id, column, row }; ids 32 to 47 are the computer's, at the top.
 */
public class BoardStatesTest {
    private static GameState state;

    @BeforeClass
    public static void startMidlet() {
        state = Emulator.startToMenu(false);
    }

    /**
     * setRed(true) makes it the computer's turn, as isRed reports; the banner is cleared so a test
     * sees only the codes of its own moves.
     */
    private static ChessBoard board(boolean computerToMove, int[][] pieces) {
        ChessBoard board = new ChessBoard(state.gameCanvas);
        Emulator.setPosition(board, pieces);
        board.setRed(computerToMove);
        GameState.currentState = -1;
        return board;
    }

    private static int move(ChessBoard board, int fromColumn, int fromRow, int toColumn, int toRow) {
        return board.movePiece(Emulator.square(fromColumn, fromRow), Emulator.square(toColumn, toRow));
    }

    @Test
    public void quietMoveCaptureAndCheckAreRecordedWithTheirBanner() {
        // Your rook (23) is on column 0 and the computer's soldier (43) is above it; the kings
        // stand on different files.
        ChessBoard board = board(false, new int[][] { { 16, 4, 9 }, { 23, 0, 9 }, { 32, 3, 0 }, { 43, 0, 3 } });
        assertEquals(14, move(board, 0, 9, 0, 7));
        assertEquals(-1, GameState.currentState);
        assertTrue("the computer's turn", board.isRed());

        // Each move passes the turn, so it is handed back before your next move.
        board.setRed(false);
        assertEquals(43, move(board, 0, 7, 0, 3));
        assertEquals("capture", 1, GameState.currentState);
        assertEquals(14, board.startLayout[43]);
        Move last = board.history.entries[board.history.count - 1];
        assertEquals(43, last.captured);
        assertEquals(Emulator.square(0, 3), last.to);

        board.setRed(false);
        // Rows 1 and 2 of file 3 are empty, so from (3,3) the rook checks the king on (3,0); the
        // quiet move counts in the history too.
        move(board, 0, 3, 3, 3);
        assertEquals("check", 2, GameState.currentState);
        assertEquals(3, board.history.count);
    }

    @Test
    public void checkFromTheLastSquareOfTheBoard() {
        // Column 8, row 9 is square 203, the highest board square; from there the rook checks your
        // king on (5,9) across the empty columns 6 and 7.
        ChessBoard board = board(true, new int[][] { { 16, 5, 9 }, { 32, 4, 0 }, { 39, 8, 0 } });
        move(board, 8, 0, 8, 9);
        assertEquals("check", 2, GameState.currentState);
    }

    @Test
    public void takingAKingEndsTheGame() {
        ChessBoard board = board(false, new int[][] { { 16, 4, 9 }, { 23, 3, 5 }, { 32, 3, 0 } });
        assertEquals(32, move(board, 3, 5, 3, 0));
        assertEquals("won", 3, GameState.currentState);
        // A captured king ends the game at once and the capture is not added to the history.
        assertEquals(0, board.history.count);

        board = board(true, new int[][] { { 16, 4, 9 }, { 32, 3, 0 }, { 39, 4, 5 } });
        assertEquals(16, move(board, 4, 5, 4, 9));
        assertEquals("lost", 4, GameState.currentState);
    }

    @Test
    public void openingTheFileBetweenTheKingsLosesForTheSideThatOpensIt() {
        // Each time one cannon alone stands between the kings on file 4; moving it aside leaves
        // them facing, and the side that moved loses.
        move(board(false, new int[][] { { 16, 4, 9 }, { 25, 4, 5 }, { 32, 4, 0 } }), 4, 5, 3, 5);
        assertEquals("you opened it", 4, GameState.currentState);
        move(board(true, new int[][] { { 16, 4, 9 }, { 32, 4, 0 }, { 41, 4, 2 } }), 4, 2, 3, 2);
        assertEquals("the computer opened it", 3, GameState.currentState);
    }

    /**
     * The search has made its move by the time searchPosition returns, as isRunning confirms, so
     * the board can be read at once.
     */
    private static ChessBoard search(int[][] pieces) {
        ChessBoard board = board(true, pieces);
        XiangqiSearch search = new XiangqiSearch(state.gameCanvas, board);
        search.buildMoveTables();
        search.searchPosition(board.isRed(), board.positions, board.startLayout);
        assertFalse(search.isRunning());
        return board;
    }

    @Test
    public void computerTakesWhatItCanAndGivesUpWhenEveryMoveLoses() {
        ChessBoard board = search(new int[][] { { 16, 4, 9 }, { 23, 0, 5 }, { 32, 3, 0 }, { 39, 0, 0 } });
        assertEquals("takes the rook", Emulator.square(0, 5), board.startLayout[39]);
        assertEquals(14, board.startLayout[23]);

        board = search(new int[][] { { 16, 5, 9 }, { 32, 3, 0 }, { 39, 5, 3 } });
        assertEquals("takes the king", 4, GameState.currentState);

        // Row 1 and file 4 are both covered: wherever the king goes it is taken.
        board = search(new int[][] { { 16, 4, 9 }, { 23, 0, 1 }, { 32, 3, 0 } });
        // Giving up counts as your win and records no move.
        assertEquals("gives up", 3, GameState.currentState);
        assertEquals(0, board.history.count);
    }

    @Test
    public void computerMatesRatherThanTakingAPiece() {
        // The rook on file 5 checks the king, which can neither leave the file nor be shielded.
        ChessBoard board = search(new int[][] { { 16, 5, 8 }, { 22, 1, 6 }, { 25, 1, 0 }, { 32, 4, 1 }, { 40, 1, 3 } });
        // Rook 40 goes to your king's file instead of down column 1 to take the cannon.
        assertEquals("mates", Emulator.square(5, 3), board.startLayout[40]);
        assertEquals("the cannon stays", Emulator.square(1, 0), board.startLayout[25]);
    }
}
