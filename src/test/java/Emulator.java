import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import lib.vendor.store.trial.GameController;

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
        waitFor("screen " + screen, () -> GameMidlet.gameState.screenId == screen && GameMidlet.gameState.screenReady);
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

    /** The first key on the board: the game begins. */
    static void firstKey() {
        press(SELECT);
        waitFor("the board ready", () -> GameMidlet.gameState.loop.boardReady);
    }

    /** Moves the board cursor to column, row (0 to 8, 0 to 9 from the top) and presses select. */
    static void selectSquare(int column, int row) {
        GameLoop loop = GameMidlet.gameState.loop;
        for (int presses = 0; loop.cursorX != column || loop.cursorY != row; presses++) {
            if (presses == 40) {
                fail("the cursor does not reach " + column + ", " + row);
            }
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

    /**
     * Clears board and puts pieces on it, each given as { id, column, row }. The computer's side
     * is ids 32 to 47, at the top.
     */
    static void setPosition(ChessBoard board, int[][] pieces) {
        for (int i = 0; i < 256; i++) {
            board.positions[i] = 14;
        }
        for (int id = 16; id < 48; id++) {
            board.startLayout[id] = 14;
        }
        for (int[] piece : pieces) {
            board.startLayout[piece[0]] = square(piece[1], piece[2]);
            board.positions[square(piece[1], piece[2])] = piece[0];
        }
    }

    /** The colour of the game's screen at x, y, drawn anew into an image. */
    static int screenColor(int x, int y) {
        Image image = Image.createImage(240, 260);
        int[] pixel = new int[1];
        do {
            // renderScreen skips a frame while the host is drawing one: draw again then.
            image.getGraphics().setColor(0xFF00FF);
            image.getGraphics().fillRect(0, 0, 240, 260);
            GameMidlet.gameState.gameCanvas.renderScreen(image.getGraphics());
            image.getRGB(pixel, 0, 1, x, y, 1, 1);
        } while ((pixel[0] & 0xFFFFFF) == 0xFF00FF);
        return pixel[0] & 0xFFFFFF;
    }

    /**
     * Puts store in place of the billing stand-in. The host pauses and starts the MIDlet again, so
     * that the trial form is built anew with it.
     */
    static Store useStore(Store store) {
        GameMidlet.soundSettings = store;
        MIDletBridge.getMIDletAccess().pauseApp();
        try {
            MIDletBridge.getMIDletAccess().startApp();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        return store;
    }

    /** The billing stand-in as the tests see it: it records what it is asked, and may be paid. */
    static final class Store extends GameController {
        final StringBuilder calls = new StringBuilder();
        final boolean paid;

        Store(boolean paid) {
            this.paid = paid;
        }

        public boolean isUnlocked() {
            return paid;
        }

        public void requestUnlock() {
            calls.append("requestUnlock ");
        }

        public void buy() {
            calls.append("buy ");
        }

        public void openExtras() {
            calls.append("openExtras ");
        }
    }
}
