/*
 * Plays one move from the opening position: a diagonal cannon move is refused and the piece stays
 * held, then a move along its row is made. The test waits for the computer's reply and rebuilds
 * the position as it stood before that reply, so that isValidMove can confirm the reply was a
 * legal move by one of the computer's pieces.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayTest {

    @Test
    public void illegalMoveRefusedLegalMovePlayedAndAnswered() {
        GameState state = Emulator.startToMenu(false);
        Emulator.newGame(true);
        Emulator.firstKey();
        int cannon = Emulator.square(1, 7);
        int[] before = state.board.positions.clone();

        // A cannon can't move diagonally: the piece stays held and nothing moves.
        Emulator.selectSquare(1, 7);
        assertEquals(1, state.selectedIndex);
        Emulator.selectSquare(2, 8);
        assertEquals(0, state.board.history.count);
        assertEquals(state.board.positions[cannon], before[cannon]);

        Emulator.selectSquare(4, 7);
        Emulator.waitFor("the computer's answer", () -> state.board.history.count == 2);
        assertEquals(before[cannon], state.board.positions[Emulator.square(4, 7)]);
        // The square a piece leaves holds 14 afterwards, which is the same value the reply's from
        // square is checked for below.
        assertEquals(14, state.board.positions[cannon]);

        // The computer moved one of its own pieces by a move the rules allow.
        Move answer = state.board.history.entries[1];
        int piece = state.board.positions[answer.to];
        assertTrue(piece >= 32 && piece < 48);
        assertEquals(14, state.board.positions[answer.from]);
        before[Emulator.square(4, 7)] = before[cannon];
        before[cannon] = 14;
        // The check board gets the position after the player's move with the computer to move, so
        // isValidMove judges the reply by the computer's rules.
        ChessBoard check = new ChessBoard(null);
        check.positions = before;
        check.setRed(true);
        assertTrue(check.isValidMove(answer.from, answer.to));
        assertFalse(state.board.isRed());
    }
}
