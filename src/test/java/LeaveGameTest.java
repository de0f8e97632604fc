/*
 * Starts a game with the player first and checks the right soft key: one press raises the
 * return-to-menu prompt, and a second press dismisses it so play resumes.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LeaveGameTest {

    @Test
    public void rightSoftKeyAsksThenGoesBackOrLeaves() {
        GameState state = Emulator.startToMenu(false);
        Emulator.newGame(true);
        Emulator.firstKey();

        Emulator.press(Emulator.SOFT_RIGHT);
        assertTrue("the return-to-menu prompt", state.confirmingLeave);
        Emulator.press(Emulator.SOFT_RIGHT);
        assertFalse("back to the game", state.confirmingLeave);
        assertEquals(1, state.screenId);
        Emulator.press(Emulator.LEFT);
        assertEquals("the cursor moves again", 3, state.loop.cursorX);

        // With the prompt raised again, select confirms leaving; the game moves to menu screen 4
        // and sets the board to null.
        Emulator.press(Emulator.SOFT_RIGHT, Emulator.SELECT);
        Emulator.waitForScreen(4);
        assertFalse(state.confirmingLeave);
        assertNull(state.board);
    }
}
