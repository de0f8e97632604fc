import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashSoundQuestionTitleTrialFormAndMenu() {
        GameState state = Emulator.start();
        Emulator.waitForScreen(3);
        Emulator.waitForScreen(11);
        assertTrue("the sound pack is found", state.visible);
        Emulator.press(Emulator.SELECT);
        Emulator.waitForScreen(10);
        assertTrue("select turns the sound on", GameState.debugMode);

        Emulator.press(Emulator.RIGHT);
        Emulator.waitFor("the trial form", () -> Emulator.display().getCurrent() instanceof Form);
        assertEquals("Buy Try", Emulator.commandLabels());
        Emulator.waitForScreen(4);
        assertNotSame(state.gameCanvas, Emulator.display().getCurrent());

        Emulator.command("Try");
        Emulator.waitFor("the menu shown", () -> Emulator.display().getCurrent() == state.gameCanvas);
        assertSame(state.gameCanvas, Emulator.display().getCurrent());
        assertEquals(4, state.timer);
        assertEquals(0, state.frameCount);
    }
}
