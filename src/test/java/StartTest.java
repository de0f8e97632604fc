/*
 * Follows start-up from launch: screen 3, then screen 11, where select turns sound on and leads to
 * screen 10. A right press then brings up a form with Buy and Try while screen 4 is reached behind
 * it, and Try brings back the canvas on screen 4 with entry 0 selected. Finally it checks that
 * renderScreen draws a white loading line while screenReady is false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashSoundQuestionTitleTrialFormAndMenu() {
        GameState state = Emulator.start();
        Emulator.waitForScreen(3);
        Emulator.waitForScreen(11);
        assertTrue("the sound pack is found", state.hasSound);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(10);
        assertTrue("select turns the sound on", GameState.soundOn);

        Emulator.press(Emulator.RIGHT);
        Emulator.waitFor("the trial form", () -> Emulator.display().getCurrent() instanceof Form);
        assertEquals("Buy Try", Emulator.commandLabels());
        Emulator.waitForScreen(4);
        assertNotSame(state.gameCanvas, Emulator.display().getCurrent());

        Emulator.command("Try");
        Emulator.waitFor("the menu shown", () -> Emulator.display().getCurrent() == state.gameCanvas);
        assertSame(state.gameCanvas, Emulator.display().getCurrent());
        assertEquals(4, state.screenId);
        assertEquals(0, state.selection);

        // While a screen loads, the loading line is drawn in white on the screen.
        state.screenReady = false;
        assertTrue("the loading line is shown", drawsWhite(state));
        state.screenReady = true;
    }

    // Whether renderScreen draws white on the 240x260 screen; it skips a frame while the host draws
    // one, so it is given a few tries.
    private static boolean drawsWhite(GameState state) {
        // The image is first filled with 0xFF00FF so that no pixel starts out white; any white
        // pixel found must have been drawn by renderScreen.
        Image image = Image.createImage(240, 260);
        image.getGraphics().setColor(0xFF00FF);
        image.getGraphics().fillRect(0, 0, 240, 260);
        int[] pixels = new int[240 * 260];
        for (int tries = 0; tries < 20; tries++) {
            state.gameCanvas.renderScreen(image.getGraphics());
            image.getRGB(pixels, 0, 240, 0, 0, 240, 260);
            for (int pixel : pixels) {
                // The alpha byte is masked off, so only an exact white RGB value counts.
                if ((pixel & 0xFFFFFF) == 0xFFFFFF) {
                    return true;
                }
            }
            // A frame the host is drawing is skipped, so the test waits briefly and tries again,
            // up to 20 times.
            Emulator.pause(20);
        }
        return false;
    }
}
