import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameEndTest {

    @Test
    public void takingTheKingWinsOpeningTheFileLosesThenSelectAsksWhoMovesFirst() {
        GameState state = Emulator.startToMenu(false);
        Emulator.newGame(true);
        Emulator.setPosition(state.board, new int[][] { { 16, 4, 9 }, { 23, 3, 5 }, { 32, 3, 0 }, { 40, 0, 0 } });
        Emulator.firstKey();
        Emulator.playMove(3, 5, 3, 0);
        assertEquals(3, GameState.currentState);
        // The computer's search then finds no move and shows the banner again: a key pressed
        // before that banner has passed is dropped.
        Emulator.waitFor("both banners shown", () -> !GameState.stateChanged && GameState.ticks > 20);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(14);

        // An elephant stands between the kings; after one exchange, moving it aside opens the file.
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(1);
        Emulator.setPosition(state.board, new int[][] { { 16, 4, 9 }, { 19, 4, 7 }, { 20, 6, 9 }, { 32, 4, 0 }, { 40, 0, 0 } });
        Emulator.firstKey();
        Emulator.playMove(6, 9, 8, 7);
        int[] layout = state.board.startLayout.clone();
        Emulator.playMove(4, 7, 2, 5);
        Emulator.waitFor("the banner shown", () -> !GameState.stateChanged);
        assertEquals(4, GameState.currentState);
        assertEquals("the computer moves no more", 3, state.board.history.count);
        for (int id = 32; id < 48; id++) {
            assertEquals(layout[id], state.board.startLayout[id]);
        }
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(14);
    }
}
