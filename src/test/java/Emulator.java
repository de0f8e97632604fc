import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Runs GameMidlet in MicroEmulator's headless device inside the test JVM, as the host starts it,
 * and gives it keys. GameMidlet keeps static state, so each test class runs in a JVM of its own.
 */
final class Emulator {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int SELECT = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    static GameState start() {
        Headless.main(new String[] { "--appclassloader", "system", "GameMidlet" });
        waitFor("the MIDlet started", () -> GameMidlet.gameState != null && GameMidlet.gameState.gameCanvas != null);
        return GameMidlet.gameState;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static void press(int... keys) {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            pause(250);
        }
    }

    /** Chooses the command with this label on the form shown now. */
    static void command(String label) {
        Displayable current = display().getCurrent();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            Command command = ((CommandUI) ui).getCommand();
            if (command.getLabel().equals(label)) {
                display().commandAction(command, current);
                return;
            }
        }
        fail("no command " + label + " on " + current);
    }

    static String commandLabels() {
        StringBuilder labels = new StringBuilder();
        for (Object ui : display().getCurrentUI().getCommandsUI()) {
            labels.append(((CommandUI) ui).getCommand().getLabel()).append(' ');
        }
        return labels.toString().trim();
    }

    static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            pause(20);
        }
    }

    static void waitForScreen(int screen) {
        waitFor("screen " + screen, () -> GameMidlet.gameState.timer == screen && GameMidlet.gameState.pauseFlag);
    }

    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            throw new RuntimeException(ex);
        }
    }

    /** Starts the MIDlet and goes on to the main menu: sound question, title, trial form, Try. */
    static GameState startToMenu(boolean sound) {
        GameState state = start();
        waitForScreen(11);
        press(sound ? SELECT : SOFT_RIGHT);
        waitForScreen(10);
        press(SELECT);
        waitFor("the trial form", () -> display().getCurrent() != state.gameCanvas);
        command("Try");
        waitForScreen(4);
        waitFor("the canvas", () -> display().getCurrent() == state.gameCanvas);
        return state;
    }

    /** From the main menu, a new game against the first opponent, moving first or not. */
    static void newGame(boolean playerFirst) {
        press(SELECT);
        waitForScreen(13);
        press(SELECT);
        waitForScreen(14);
        press(playerFirst ? SELECT : SOFT_RIGHT);
        waitForScreen(1);
    }

    /** Moves the board cursor to column, row (0 to 8, 0 to 9 from the top) and presses select. */
    static void selectSquare(int column, int row) {
        GameLoop loop = GameMidlet.gameState.mainCanvas;
        while (loop.cursorX != column || loop.cursorY != row) {
            press(loop.cursorX < column ? RIGHT : loop.cursorX > column ? LEFT : loop.cursorY < row ? DOWN : UP);
        }
        press(SELECT);
    }

    /** Plays a move on the board and waits until the computer has answered it. */
    static void playMove(int fromColumn, int fromRow, int toColumn, int toRow) {
        GameState state = GameMidlet.gameState;
        int count = state.board.history.count;
        selectSquare(fromColumn, fromRow);
        selectSquare(toColumn, toRow);
        waitFor("the computer's answer", () -> state.board == null || state.board.history.count >= count + 2
                || GameState.currentState == 3 || GameState.currentState == 4);
    }

    static int square(int column, int row) {
        return (row << 4) + 51 + column;
    }
}
