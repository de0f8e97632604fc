/*
 * Each test places a few pieces on a fresh ChessBoard through allowed and asks whether one move
 * passes isValidMove. Both kings are placed in every position, and the boolean flag switches the
 * side to move so the computer's rules can be tested too.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ChessBoard.isValidMove for each kind of piece. Squares are given as column, row from the top;
 * ids 16 to 31 are your side, at the bottom, and 32 to 47 the computer's.
 */
public class RulesTest {

    // Whether the piece on from may go to to, with pieces given as { id, column, row }.
    private static boolean allowed(boolean computerToMove, int[][] pieces, int fromColumn, int fromRow, int toColumn, int toRow) {
        // setRed(computerToMove) sets the side whose move is judged, so one position can be tested
        // for either side.
        ChessBoard board = new ChessBoard(null);
        Emulator.setPosition(board, pieces);
        board.setRed(computerToMove);
        return board.isValidMove(Emulator.square(fromColumn, fromRow), Emulator.square(toColumn, toRow));
    }

    /**
     * Shorthand for your side to move.
     */
    private static boolean allowed(int[][] pieces, int fromColumn, int fromRow, int toColumn, int toRow) {
        return allowed(false, pieces, fromColumn, fromRow, toColumn, toRow);
    }

    @Test
    public void kingStepsAlongALineInsideThePalace() {
        // (3,7) is a corner of your palace: (3,8) and (4,7) stay inside it, while (2,7) and (3,6)
        // fall outside.
        int[][] pieces = { { 16, 3, 7 }, { 32, 4, 0 } };
        assertTrue(allowed(pieces, 3, 7, 3, 8));
        assertTrue(allowed(pieces, 3, 7, 4, 7));
        assertFalse("out of the palace", allowed(pieces, 3, 7, 2, 7));
        assertFalse("out of the palace", allowed(pieces, 3, 7, 3, 6));
        assertFalse("diagonal", allowed(pieces, 3, 7, 4, 8));
        assertFalse("two points", allowed(pieces, 3, 7, 3, 9));
        // The computer's palace lies at the top: (3,1) is inside it, but (3,3) is below its lower
        // edge.
        int[][] computer = { { 16, 4, 9 }, { 32, 3, 2 } };
        assertTrue(allowed(true, computer, 3, 2, 3, 1));
        assertFalse("out of its palace", allowed(true, computer, 3, 2, 3, 3));
    }

    @Test
    public void advisorStepsDiagonallyInsideThePalace() {
        // From (4,8) the diagonal steps to (5,7) and (3,9) stay in the palace. From (3,7) the step
        // to (2,6) leaves it, and the step to (4,8) lands on piece 17, which is your own.
        int[][] pieces = { { 16, 4, 9 }, { 17, 4, 8 }, { 18, 3, 7 }, { 32, 4, 0 } };
        assertTrue(allowed(pieces, 4, 8, 5, 7));
        assertTrue(allowed(pieces, 4, 8, 3, 9));
        assertFalse("out of the palace", allowed(pieces, 3, 7, 2, 6));
        assertFalse("along a line", allowed(pieces, 4, 8, 4, 7));
        assertFalse("onto its own piece", allowed(pieces, 3, 7, 4, 8));
    }

    @Test
    public void elephantNeedsAnEmptyEyeAndStaysOnItsSide() {
        // An elephant moves two points diagonally over an eye point: (2,9) to (4,7) passes (3,8).
        // Piece 20 at (2,5) would land on (4,3), which is across the river that lies between rows
        // 4 and 5.
        int[][] pieces = { { 16, 4, 9 }, { 19, 2, 9 }, { 20, 2, 5 }, { 32, 4, 0 } };
        assertTrue(allowed(pieces, 2, 9, 4, 7));
        assertTrue(allowed(pieces, 2, 9, 0, 7));
        assertFalse("across the river", allowed(pieces, 2, 5, 4, 3));
        assertFalse("one point", allowed(pieces, 2, 9, 3, 8));
        // Piece 27 on (3,8) fills the eye for (4,7) only; the eye for (0,7) is (1,8), which is
        // still empty.
        int[][] blocked = { { 16, 4, 9 }, { 19, 2, 9 }, { 27, 3, 8 }, { 32, 4, 0 } };
        assertFalse("eye blocked", allowed(blocked, 2, 9, 4, 7));
        assertTrue(allowed(blocked, 2, 9, 0, 7));
    }

    @Test
    public void horseJumpsUnlessItsLegIsBlocked() {
        int[][] pieces = { { 16, 4, 9 }, { 21, 1, 9 }, { 32, 4, 0 } };
        assertTrue(allowed(pieces, 1, 9, 2, 7));
        assertTrue(allowed(pieces, 1, 9, 0, 7));
        assertTrue(allowed(pieces, 1, 9, 3, 8));
        assertFalse("not a jump", allowed(pieces, 1, 9, 1, 7));
        // The piece on (1,8) fills the leg of both upward jumps from (1,9), and the piece on (2,9)
        // fills the leg of the sideways jump to (3,8).
        int[][] blocked = { { 16, 4, 9 }, { 21, 1, 9 }, { 27, 1, 8 }, { 17, 2, 9 }, { 32, 4, 0 } };
        assertFalse("leg ahead blocked", allowed(blocked, 1, 9, 2, 7));
        assertFalse("leg ahead blocked", allowed(blocked, 1, 9, 0, 7));
        assertFalse("leg aside blocked", allowed(blocked, 1, 9, 3, 8));
    }

    @Test
    public void rookSlidesAlongAClearLine() {
        // Piece 27 on (0,6) stops the slide up the file, so (0,5) can't be reached. Your king on
        // (4,9) stands between the rook and piece 43 on (5,9), so that capture is refused.
        int[][] pieces = { { 16, 4, 9 }, { 23, 0, 9 }, { 27, 0, 6 }, { 43, 5, 9 }, { 32, 4, 0 } };
        assertTrue(allowed(pieces, 0, 9, 0, 7));
        assertTrue(allowed(pieces, 0, 9, 3, 9));
        assertFalse("blocked", allowed(pieces, 0, 9, 0, 5));
        assertFalse("blocked by the king", allowed(pieces, 0, 9, 5, 9));
        assertFalse("not a line", allowed(pieces, 0, 9, 1, 8));
    }

    @Test
    public void cannonMovesLikeARookAndCapturesOverOneScreen() {
        // Up column 1 from the cannon are 27 at (1,5), 43 at (1,3) and 44 at (1,0). With 27 as the
        // single screen, 43 can be taken; 44 has two pieces in between; (1,4) is empty, but the
        // slide to it passes 27. Along row 7, piece 45 has nothing in between, so it can't be
        // taken.
        int[][] pieces = { { 16, 4, 9 }, { 25, 1, 7 }, { 27, 1, 5 }, { 43, 1, 3 }, { 44, 1, 0 }, { 45, 6, 7 }, { 32, 4, 0 } };
        assertTrue(allowed(pieces, 1, 7, 1, 6));
        assertTrue(allowed(pieces, 1, 7, 5, 7));
        assertTrue("one screen", allowed(pieces, 1, 7, 1, 3));
        assertFalse("two screens", allowed(pieces, 1, 7, 1, 0));
        assertFalse("no screen", allowed(pieces, 1, 7, 6, 7));
        assertFalse("through a piece", allowed(pieces, 1, 7, 1, 4));
    }

    @Test
    public void soldierGoesForwardAndSidewaysOnlyAcrossTheRiver() {
        // Your soldiers move toward row 0 and count as across the river on rows 4 and above; the
        // computer's move toward row 9 and count as across on rows 5 and below. So 27 and 43 have
        // not crossed, while 28 and 44 have.
        int[][] pieces = { { 16, 4, 9 }, { 27, 0, 6 }, { 28, 2, 4 }, { 32, 4, 0 }, { 43, 6, 3 }, { 44, 8, 5 } };
        assertTrue(allowed(pieces, 0, 6, 0, 5));
        assertFalse("sideways before the river", allowed(pieces, 0, 6, 1, 6));
        assertFalse("backward", allowed(pieces, 0, 6, 0, 7));
        assertTrue("sideways across the river", allowed(pieces, 2, 4, 3, 4));
        assertFalse("backward across the river", allowed(pieces, 2, 4, 2, 5));
        assertTrue(allowed(true, pieces, 6, 3, 6, 4));
        assertFalse("sideways before the river", allowed(true, pieces, 6, 3, 5, 3));
        assertFalse("backward", allowed(true, pieces, 6, 3, 6, 2));
        assertTrue("sideways across the river", allowed(true, pieces, 8, 5, 7, 5));
    }
}
