import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class TrialLimitTest {

    @Test
    public void tenthMoveShowsTheExpiredFormAndBackEndsTheMidlet() {
        GameState state = Emulator.startToMenu(false);
        Emulator.newGame(true);
        // A king and a rook against a king behind its advisors and elephants: no move ends the game.
        Emulator.setPosition(state.board, new int[][] { { 16, 3, 9 }, { 23, 0, 9 },
                { 32, 4, 0 }, { 33, 3, 0 }, { 34, 5, 0 }, { 35, 2, 0 }, { 36, 6, 0 } });
        Emulator.firstKey();
        // The rook goes up and down its file.
        for (int move = 1; move < 10; move++) {
            int row = move % 2 == 1 ? 9 : 8;
            Emulator.playMove(0, row, 0, 17 - row);
            assertEquals(2 * move, state.board.history.count);
        }
        Emulator.selectSquare(0, 8);
        Emulator.selectSquare(0, 9);
        Emulator.waitFor("the expired trial form", () -> Emulator.display().getCurrent() instanceof Form);
        assertEquals("Buy Back", Emulator.commandLabels());
        // The game is left for the menu (the key of the tenth move may open its first entry too).
        Emulator.waitFor("the game left", () -> state.board == null && state.screenId != 1);
        assertNull(state.board);

        Emulator.command("Back");
        Emulator.waitFor("the MIDlet ended", () -> !(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet));
        assertFalse(MIDletBridge.getCurrentMIDlet() instanceof GameMidlet);
    }
}
