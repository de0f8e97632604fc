/*
 * Starting with sound off, opens the Sound entry and toggles sound with select and the left soft
 * key. It then captures standard output to check the clips: returning to the menu logs clip 0, the
 * banner states 1 to 4 log clips 3, 4, 1 and 2 in that order, and with sound off no clip is
 * logged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class SoundTest {

    // What the game logs while keys are pressed. This machine has no audio line, so each clip the
    // game plays reaches the media player and is logged as not played.
    private static String logOf(Runnable action) {
        // The old stream is put back in finally so that a failing action leaves no later output
        // redirected; the new PrintStream flushes automatically, so every line is in the buffer
        // before it is read.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true));
        try {
            action.run();
        } finally {
            System.setOut(out);
        }
        return log.toString();
    }

    @Test
    public void soundEntryTogglesAndTheMenuAndBannersPlayClips() {
        GameState state = Emulator.startToMenu(false);
        assertFalse(GameState.soundOn);
        Emulator.press(Emulator.RIGHT, Emulator.RIGHT);
        assertEquals(3, state.selection);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(6);
        Emulator.press(Emulator.SELECT);
        assertTrue(GameState.soundOn);
        Emulator.press(Emulator.SOFT_LEFT);
        assertFalse(GameState.soundOn);
        Emulator.press(Emulator.SELECT);
        assertTrue(GameState.soundOn);

        String menu = logOf(() -> {
            Emulator.press(Emulator.SOFT_RIGHT);
            Emulator.waitForScreen(4);
        });
        assertTrue(menu, menu.contains("Sound clip 0 "));

        String banners = logOf(() -> {
            for (int banner = 1; banner <= 4; banner++) {
                GameState.setState(banner);
            }
        });
        // (?s) lets .* span line breaks, so the four clip numbers only need to appear in this
        // order somewhere in the log.
        assertTrue(banners, banners.matches("(?s).*clip 3 .*clip 4 .*clip 1 .*clip 2 .*"));

        GameState.soundOn = false;
        String silent = logOf(() -> {
            Emulator.press(Emulator.RIGHT, Emulator.SELECT, Emulator.SOFT_RIGHT);
            Emulator.waitForScreen(4);
            GameState.setState(1);
        });
        assertFalse(silent, silent.contains("Sound clip"));
    }
}
