/*
 * Starts the game as a MIDlet. The first startApp creates GameState, the screen and the GameLoop
 * in that order, since the loop's constructor reads gameState, then starts the loop and switches
 * to screen 3. pauseApp only sets paused, which stops the loop's ticks; a later startApp shows the
 * screen again and clears it. shutdown, called at the end of the loop's exitGame, drops the shared
 * objects and ends the MIDlet.
 */
import lib.vendor.store.trial.GameController;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class GameMidlet extends MIDlet {
    private static GameMidlet instance;
    private static GameScreen screenManager;
    private static GameLoop gameLoop;
    public static GameState gameState;
    private static boolean starting = true;
    public static boolean paused = false;
    public static GameController soundSettings;
    public static TrialDialog renderer;

    public GameMidlet() {
        instance = this;
				soundSettings = new GameController();
    }

    public final void startApp() {
        if (starting) {
            gameState = null;
            gameState = new GameState();
            screenManager = null;
            screenManager = new GameScreen(this);
            gameLoop = null;
            gameLoop = new GameLoop();
            gameLoop.start();
            gameLoop.setScreen(3);
            starting = false;
            showScreen(screenManager);
        }
        if (paused) {
            showScreen(screenManager);
            paused = false;
        }
    }

    public final void pauseApp() {
        paused = true;
    }

    public final void destroyApp(boolean unconditional) {
    }

    public static final void shutdown() {
        screenManager = null;
        gameLoop = null;
        gameState = null;
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ignored) {
        }
        instance.notifyDestroyed();
    }

    /**
     * Shows the screen, initialises soundSettings for it (printing any runtime failure) and builds
     * a new TrialDialog for that screen.
     */
    private static void showScreen(Displayable screen) {
        if (screen != null) {
            Display.getDisplay(instance).setCurrent(screen);
            try {
                soundSettings.init(instance, screen, null);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
						renderer = new TrialDialog(instance, soundSettings, Display.getDisplay(instance), screen);
        }
    }
}
