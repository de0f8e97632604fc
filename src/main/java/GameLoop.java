/*
 * Keeps one shared GameState, taken from GameMidlet in the constructor, and changes it from the
 * loop thread. Key handlers for each screen edit fields such as selection, cursorX/cursorY and
 * soundOn, or call setScreen. setScreen releases the previous screen's resources and loads the new
 * screen's item ids. For screens 1 and 2 it also builds a new ChessBoard and XiangqiSearch and
 * resets them through resetBoard. Board moves go through the pick-and-move steps kept in
 * selectedIndex, and replies are handed to the search object. When the loop ends, exitGame
 * releases the board and search and calls GameMidlet.shutdown.
 */
import engine.ui.canvas.BaseCanvas;
import lib.game.media.ResourceReader;

/**
 * Game thread that runs one pass about every 100 ms. Each pass reads input for the screen held in
 * state.screenId, then advances frame counters and timed transitions.
 */
public final class GameLoop extends Thread {
    /**
     * Set once in the constructor; exitGame sets it to null at the very end, after the loop has
     * stopped.
     */
    private GameState state = null;
    /**
     * Counts valid player moves. It is static, so every GameLoop instance shares it. resetCursor
     * sets it back to 0 when a game screen is entered, and the locked-version check below resets
     * it at 10.
     */
    private static int consecutiveHits = 0;
    /**
     * Board cursor column, kept in 0..8 by the arrow handlers; cursorY is kept in 0..9.
     * resetCursor starts them at column 4, row 8.
     */
    public int cursorX;
    public int cursorY;
    /**
     * False after resetBoard until the first accepted key on screen 1, which runs the opening step
     * (and the computer's first search when playerFirst is false). Loading a saved game sets it
     * directly.
     */
    public boolean boardReady = false;

    /**
     * Requires GameMidlet.gameState to be set already, and registers this loop in it.
     */
    public GameLoop() {
        state = GameMidlet.gameState;
        state.loop = this;
    }

    public final void run() {
        long elapsed = 0L;
        // startTime holds the start of the current pass; elapsed later holds what is left of the
        // 100 ms budget.
        long[] startTime = { elapsed };
        // Ends when exiting becomes true, which the goodbye screen's update step sets; exitGame then
        // runs once, after the loop.
        while (!state.exiting) {
            startTime[0] = System.currentTimeMillis();
            // An exception anywhere in a pass is dropped by the catch below, and the next pass
            // starts as usual.
            try {
                int keyCode;
                // Input is handled only while screenReady is set, and setScreen clears it during a
                // switch. inputLocked also blocks input, and a lastKey of -2 or -1 skips it.
                if (state.screenReady) {
                    if (!state.inputLocked) {
                        if ((keyCode = state.gameCanvas.lastKey) != -2) {
                            if (keyCode != -1) {
                                // Screens 2, 3 and 8 have no input case, so keys there are
                                // ignored. Screen 2 is never stored, because setScreen maps it to
                                // 1.
                                switch (state.screenId) {
                                    case 1 -> {
                                        // Keys are ignored while stateChanged is set, until the
                                        // timed step clears it. The branches below are exclusive
                                        // and tried in order: a pending leave prompt, the opening
                                        // step, states 3 and 4, then normal play.
                                        if (state.gameCanvas.isInputReady() && !GameState.stateChanged) {
                                            if (state.confirmingLeave) {
                                                // While confirmingLeave is set, returnToMenu takes
                                                // select or the soft key as confirm (save and go to
                                                // the menu) and back as cancel.
                                                returnToMenu();
                                            }
                                            else if (!boardReady) {
                                                GameState.stateChanged = false;
                                                GameState.currentState = -1;
                                                // When the computer moves first, the turn is handed
                                                // over and searchPosition starts for the side isRed
                                                // reports.
                                                if (!state.playerFirst) {
                                                    state.board.toggleTurn();
                                                    state.search.searchPosition(state.board.isRed(), state.board.positions, state.board.startLayout);
                                                }
                                                boardReady = true;
                                            }
                                            else if (GameState.currentState == 3 || GameState.currentState == 4) {
                                                // In currentState 3 or 4 the board takes no moves.
                                                // Select or the soft key opens screen 14 to choose
                                                // who moves first in a new game.
                                                if (state.gameCanvas.select || state.gameCanvas.softKey) {
                                                    setScreen(14);
                                                }
                                            }
                                            else if (!state.search.isRunning()) {
                                                if (state.gameCanvas.left) {
                                                    if (cursorX > 0) {
                                                        cursorX--;
                                                    }
                                                }
                                                if (state.gameCanvas.right) {
                                                    if (cursorX < 8) {
                                                        cursorX++;
                                                    }
                                                }
                                                if (state.gameCanvas.up) {
                                                    if (cursorY > 0) {
                                                        cursorY--;
                                                    }
                                                }
                                                if (state.gameCanvas.down) {
                                                    if (cursorY < 9) {
                                                        cursorY++;
                                                    }
                                                }
                                                if (state.gameCanvas.select || state.gameCanvas.softKey) {
                                                    // selectedIndex 0 means no piece is picked, 1 means
                                                    // the square in hoverIndex is picked, and 2 follows
                                                    // a completed move. Cases 0 and 2 behave alike and
                                                    // can only pick.
                                                    switch (state.selectedIndex) {
                                                        case 0 -> {
                                                            if (state.board.isSelectable(cellIndex(cursorX, cursorY))) {
                                                                state.hoverIndex = cellIndex(cursorX, cursorY);
                                                                state.selectedIndex = 1;
                                                            }
                                                        }
                                                        case 1 -> {
                                                            // A move is tried from hoverIndex to the cursor
                                                            // square. If isValidMove refuses it, a selectable
                                                            // cursor square replaces the pick instead, and any
                                                            // other square leaves the pick unchanged.
                                                            if (state.board.isValidMove(state.hoverIndex, cellIndex(cursorX, cursorY))) {
                                                                // Counted before the move is made, so the tenth
                                                                // valid move since the last reset triggers the check
                                                                // below.
                                                                consecutiveHits++;
                                                                // Locked version: every tenth move shows the trial dialog and leaves the game
                                                                if (!GameMidlet.soundSettings.isUnlocked() && consecutiveHits >= 10) {
                                                                    GameMidlet.renderer.showTrialForm(-1);
                                                                    consecutiveHits = 0;
                                                                    setScreen(4);
                                                                }
                                                                state.board.movePiece(state.hoverIndex, cellIndex(cursorX, cursorY));
                                                                state.selectedIndex = 2;
                                                                // A getOpponentMode of 1 starts searchPosition right
                                                                // after the player's move, unless it lost the game.
                                                                if (state.board.getOpponentMode() == 1 && GameState.currentState != 4) {
                                                                    state.search.searchPosition(state.board.isRed(), state.board.positions, state.board.startLayout);
                                                                }
                                                            }
                                                            else if (state.board.isSelectable(cellIndex(cursorX, cursorY))) {
                                                                state.hoverIndex = cellIndex(cursorX, cursorY);
                                                                state.selectedIndex = 1;
                                                            }
                                                        }
                                                        case 2 -> {
                                                            if (state.board.isSelectable(cellIndex(cursorX, cursorY))) {
                                                                state.hoverIndex = cellIndex(cursorX, cursorY);
                                                                state.selectedIndex = 1;
                                                            }
                                                        }
                                                    }
                                                }
                                                // Back does not leave at once. It sets
                                                // confirmingLeave, so the next key is taken by
                                                // returnToMenu.
                                                if (state.gameCanvas.back) {
                                                    state.confirmingLeave = true;
                                                }
                                            }
                                        }
                                    }
                                    case 6 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            if (state.gameCanvas.select || state.gameCanvas.softKey) {
                                                // Select or the soft key flips soundOn. The change
                                                // takes effect when back calls setScreen(4), which
                                                // starts or stops sound from soundOn.
                                                GameState.soundOn = !GameState.soundOn;
                                            }
                                            else if (state.gameCanvas.back) {
                                                setScreen(4);
                                            }
                                        }
                                    }
                                    // Screen 9 takes the leave prompt directly: select or the soft
                                    // key saves and returns to the menu, while back only clears
                                    // confirmingLeave and stays.
                                    case 9 -> returnToMenu();
                                    case 14 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            if (state.gameCanvas.select || state.gameCanvas.softKey) {
                                                // Select makes the player move first and back gives
                                                // the first move to the computer. Either way
                                                // setScreen(1) builds a fresh board.
                                                state.playerFirst = true;
                                                setScreen(1);
                                            }
                                            else if (state.gameCanvas.back) {
                                                state.playerFirst = false;
                                                setScreen(1);
                                            }
                                        }
                                    }
                                    // On scroll screens selection is the top offset, and down
                                    // stops before selection + pageLines reaches the table length.
                                    // Example: 12 entries and pageLines 5 allow offsets 0..7.
                                    case 5 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            if (state.gameCanvas.up) {
                                                if (state.selection > 0) {
                                                    state.selection--;
                                                }
                                            }
                                            else if (state.gameCanvas.down) {
                                                if (state.selection + GameState.pageLines < state.textTable.length) {
                                                    state.selection++;
                                                }
                                            }
                                            else if (state.gameCanvas.back || state.gameCanvas.select) {
                                                setScreen(4);
                                            }
                                        }
                                    }
                                    // Same scrolling as screen 5, bounded by infoTable's length.
                                    case 7 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            if (state.gameCanvas.up) {
                                                if (state.selection > 0) {
                                                    state.selection--;
                                                }
                                            }
                                            else if (state.gameCanvas.down) {
                                                if (state.selection + GameState.pageLines < state.infoTable.length) {
                                                    state.selection++;
                                                }
                                            }
                                            else if (state.gameCanvas.back || state.gameCanvas.select) {
                                                setScreen(4);
                                            }
                                        }
                                    }
                                    case 11 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            if (state.gameCanvas.select || state.gameCanvas.softKey) {
                                                // Select turns sound on and back turns it off; both
                                                // continue to screen 10.
                                                GameState.soundOn = true;
                                                setScreen(10);
                                            }
                                            else if (state.gameCanvas.back) {
                                                GameState.soundOn = false;
                                                setScreen(10);
                                            }
                                        }
                                    }
                                    // On the main menu selection wraps between 0 and 8. Each
                                    // check steps once more past entry 1, past 3 when hasSound is
                                    // false and past 2 when unlocked. The checks run in a
                                    // different order for left and right.
                                    case 4 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            if (state.gameCanvas.left) {
                                                // Example: left from 0 wraps to 8. With hasSound
                                                // true, left from 2 gives 1, which is stepped past
                                                // to 0.
                                                state.selection--;
                                                if (state.selection < 0) {
                                                    state.selection = 8;
                                                }
                                                if (!state.hasSound && state.selection == 3) {
                                                    state.selection--;
                                                }
                                                if (state.selection == 1) {
                                                    state.selection--;
                                                }
                                                if (GameMidlet.soundSettings.isUnlocked() && state.selection == 2) {
                                                    state.selection--;
                                                }
                                            }
                                            else if (state.gameCanvas.right) {
                                                // Example: right from 0 while unlocked and with
                                                // hasSound false gives 1, then 2 past entry 1, then
                                                // 3 past entry 2, then 4 past entry 3.
                                                state.selection++;
                                                if (state.selection > 8) {
                                                    state.selection = 0;
                                                }
                                                if (state.selection == 1) {
                                                    state.selection++;
                                                }
                                                if (GameMidlet.soundSettings.isUnlocked() && state.selection == 2) {
                                                    state.selection++;
                                                }
                                                if (!state.hasSound && state.selection == 3) {
                                                    state.selection++;
                                                }
                                            }
                                            else if (state.gameCanvas.select || state.gameCanvas.softKey) {
                                                // Entries lead to: 0 the opponent choice (13), 1 the
                                                // saved game (2) or a notice, 2 an unlock request, 3
                                                // screen 6, 4 to 6 the scroll screens 12, 5 and 7, 7
                                                // openExtras, and 8 the goodbye screen (8).
                                                switch (state.selection) {
                                                    case 0 -> setScreen(13);
                                                    case 1 -> {
                                                        if (GameState.hasSavedGame()) {
                                                            setScreen(2);
                                                        }
                                                        else {
                                                            // inputLocked blocks input, and noticeId stays 15, until the
                                                            // update step clears both after more than 10 frames.
                                                            state.inputLocked = true;
                                                            state.noticeId = 15;
                                                            state.showingNotice = true;
                                                            GameState.ticks = 0;
                                                        }
                                                    }
                                                    case 2 -> {
                                                        if (!GameMidlet.soundSettings.isUnlocked()) {
                                                            GameMidlet.soundSettings.requestUnlock();
                                                        }
                                                    }
                                                    case 4 -> setScreen(12);
                                                    case 5 -> setScreen(5);
                                                    case 6 -> setScreen(7);
                                                    case 7 -> GameMidlet.soundSettings.openExtras();
                                                    case 8 -> setScreen(8);
                                                    case 3 -> setScreen(6);
                                                }
                                            }
                                        }
                                    }
                                    // Same scrolling as screen 5, bounded by itemTable's length.
                                    case 12 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            if (state.gameCanvas.up) {
                                                if (state.selection > 0) {
                                                    state.selection--;
                                                }
                                            }
                                            else if (state.gameCanvas.down) {
                                                if (state.selection + GameState.pageLines < state.itemTable.length) {
                                                    state.selection++;
                                                }
                                            }
                                            else if (state.gameCanvas.back || state.gameCanvas.select) {
                                                setScreen(4);
                                            }
                                        }
                                    }
                                    case 10 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            // Any ready key leaves this screen for the menu. When
                                            // isUnlocked is false, the trial form is shown first.
                                            if (!GameMidlet.soundSettings.isUnlocked()) {
                                                GameMidlet.renderer.showTrialForm(1);
                                            }
                                            setScreen(4);
                                        }
                                    }
                                    // The choice wraps between 0 and 2. otherOpponent gets a random
                                    // 0..2, and setScreen(1) turns both into resource ids.
                                    case 13 -> {
                                        if (state.gameCanvas.isInputReady()) {
                                            if (state.gameCanvas.left) {
                                                state.selection--;
                                                if (state.selection < 0) {
                                                    state.selection = 2;
                                                }
                                            }
                                            else if (state.gameCanvas.right) {
                                                state.selection++;
                                                if (state.selection > 2) {
                                                    state.selection = 0;
                                                }
                                            }
                                            else if (state.gameCanvas.select || state.gameCanvas.softKey) {
                                                // The chosen opponent is stored before otherOpponent
                                                // is drawn; setScreen(14) then asks who moves first.
                                                state.opponent = state.selection;
                                                state.otherOpponent = RandomUtil.nextRandomIndex(3);
                                                setScreen(14);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                // While paused, ticks stop and no timed transition runs. Input for the pass has
                // already been handled, and clearInput still runs.
                if (!GameMidlet.paused) {
                    GameState.ticks++;
                    // ticks wraps back to 0 after 65535, so the frame comparisons keep
                    // working.
                    if (GameState.ticks > 65535) {
                        GameState.ticks = 0;
                    }
                    switch (state.screenId) {
                        case 1 -> {
                            // stateChanged is cleared once ticks pass 20 after the last screen
                            // switch, which lets screen 1 take keys again. States 3 and 4 are
                            // kept, and any other state returns to -1.
                            if (GameState.stateChanged && GameState.ticks > 20) {
                                if (GameState.currentState != 3 && GameState.currentState != 4) {
                                    GameState.currentState = -1;
                                }
                                GameState.stateChanged = false;
                            }
                        }
                        case 3 -> {
                            // After more than 20 frames /sound.dat is checked. Without it hasSound
                            // is false and screen 10 follows instead of screen 11.
                            if (GameState.ticks > 20) {
                                ResourceReader.read("/sound.dat");
                                if (ResourceReader.data == null) {
                                    state.hasSound = false;
                                }
                                else {
                                    state.hasSound = true;
                                }
                                if (!state.hasSound) {
                                    setScreen(10);
                                }
                                else {
                                    setScreen(11);
                                }
                            }
                        }
                        case 8 -> {
                            if (GameState.ticks > 20) {
                                // Screen 8 ends the loop once ticks pass 20, about two seconds at
                                // one pass per 100 ms.
                                state.exiting = true;
                            }
                        }
                    }
                    // ticks was reset to 0 in the pass that opened the notice, so this clears it
                    // on the eleventh unpaused pass, counting that one.
                    if (state.showingNotice && GameState.ticks > 10) {
                        state.inputLocked = false;
                        state.noticeId = -1;
                        state.showingNotice = false;
                    }
                }
                // Key flags are cleared after every pass, so each press is acted on in one pass
                // only. An exception earlier in the pass skips this call.
                state.gameCanvas.clearInput();
            }
            catch (Exception e) {
            }

            // Sleeps the rest of the 100 ms budget. A 30 ms pass sleeps 70 ms, while a 120 ms pass
            // gives -20 and only yields.
            elapsed = 100L - (System.currentTimeMillis() - startTime[0]);
            if (elapsed > 0L) {
                try {
                    sleep(elapsed);
                } catch (Exception ignored) {}
            } else {
                Thread.yield();
            }
        }
        exitGame();
    }

    /**
     * saveGame runs before setScreen(4), because that switch releases the board and search. Back
     * only clears the prompt, and any other key leaves it pending.
     */
    private void returnToMenu() {
        if (state.gameCanvas.softKey || state.gameCanvas.select) {
            state.confirmingLeave = false;
            state.saveGame();
            setScreen(4);
        }
        else if (state.gameCanvas.back) {
            state.confirmingLeave = false;
        }
    }

    /**
     * Waits while drawing is set. screenReady stays false until the new screen is loaded, so
     * the loop takes no input during the switch. ticks and selection restart at 0 for the new
     * screen's timers and cursor.
     */
    public final void setScreen(int screenId) {
        int[] itemIds;
        // Polls every 30 ms, so the old screen's resources are released only after drawing has
        // cleared.
        while (state.drawing) {
            try {
                Thread.sleep(30L);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        state.screenReady = false;
        GameState.ticks = 0;
        state.selection = 0;
        state.drawing = false;

        try {
            // The previous screen's resources are released on every switch. The board and search
            // are kept unless the target is the menu; screens 1 and 2 replace them with new ones.
            BaseCanvas.releaseResources();
            if (screenId == 4) {
                releaseBoard();
            }

            switch (screenId) {
                case 1 -> {
                    resetCursor();
                    // opponent 0, 1 and 2 map to resource 11, 9 and 15. otherOpponent picks from the
                    // same set but never the value opponentPortrait took. Example: opponent 0 and
                    // otherOpponent 0 give 11 and 15. Other values leave the old ids.
                    switch (state.opponent) {
                        case 0 -> state.opponentPortrait = 11;
                        case 1 -> state.opponentPortrait = 9;
                        case 2 -> state.opponentPortrait = 15;
                    }
                    switch (state.otherOpponent) {
                        case 0 -> {
                            state.otherPortrait = 11;
                            if (state.opponentPortrait == state.otherPortrait) {
                                state.otherPortrait = 15;
                            }
                        }
                        case 1 -> {
                            state.otherPortrait = 9;
                            if (state.opponentPortrait == state.otherPortrait) {
                                state.otherPortrait = 11;
                            }
                        }
                        case 2 -> {
                            state.otherPortrait = 15;
                            if (state.opponentPortrait == state.otherPortrait) {
                                state.otherPortrait = 9;
                            }
                        }
                    }
                    // Nine item ids, including both portraits. Continuing a saved game loads only
                    // the first seven.
                    itemIds = new int[]{ 8, 16, 14, state.opponentPortrait, state.otherPortrait, 6, 10, 2, 3 };
                    GameScreen.loadResources(itemIds);
                    state.selectedIndex = 0;
                    // A new board and search are built for each game. The move tables are built
                    // before resetBoard fills the start layout and clears the history.
                    state.board = new ChessBoard(state.gameCanvas);
                    state.search = new XiangqiSearch(state.gameCanvas, state.board);
                    state.search.buildMoveTables();
                    resetBoard();
                }
                case 2 -> {
                    resetCursor();
                    // Continuing reuses opponentPortrait and otherPortrait as they stand, then
                    // loadGame runs on the freshly reset board.
                    itemIds = new int[]{ 8, 16, 14, state.opponentPortrait, state.otherPortrait, 6, 10 };
                    GameScreen.loadResources(itemIds);
                    state.selectedIndex = 0;
                    state.board = new ChessBoard(state.gameCanvas);
                    state.search = new XiangqiSearch(state.gameCanvas, state.board);
                    state.search.buildMoveTables();
                    resetBoard();
                    state.loadGame();
                    // Set so the first key does not run the opening step, which could toggle the
                    // turn of the loaded game.
                    boardReady = true;
                }
                // Screens 3 to 14 only load their item ids and build nothing else.
                case 3 -> {
                    itemIds = new int[]{ 4 };
                    GameScreen.loadResources(itemIds);
                }
                case 4 -> {
                    itemIds = new int[]{ 12, 0, 1, 3 };
                    GameScreen.loadResources(itemIds);
                }
                case 5 -> {
                    itemIds = new int[]{ 13, 2 };
                    GameScreen.loadResources(itemIds);
                }
                case 6 -> {
                    itemIds = new int[]{ 13, 3, 2 };
                    GameScreen.loadResources(itemIds);
                }
                case 7 -> {
                    int[] buf7 = { 13, 2 };
                    GameScreen.loadResources(buf7);
                }
                case 8 -> {
                    int[] buf8 = { 13 };
                    GameScreen.loadResources(buf8);
                }
                case 9 -> {
                    int[] buf9 = { 13, 3, 2 };
                    GameScreen.loadResources(buf9);
                }
                case 10 -> {
                    int[] buf10 = { 12 };
                    GameScreen.loadResources(buf10);
                }
                case 11 -> {
                    int[] buf11 = { 13, 3, 2 };
                    GameScreen.loadResources(buf11);
                }
                case 12 -> {
                    int[] buf12 = { 13, 2 };
                    GameScreen.loadResources(buf12);
                }
                case 13 -> {
                    int[] buf13 = { 5, 7, 1, 0, 3 };
                    GameScreen.loadResources(buf13);
                }
                case 14 -> {
                    int[] buf14 = { 13, 3, 2 };
                    GameScreen.loadResources(buf14);
                }
            }

            // Continuing a saved game runs on the regular game screen
            if (screenId == 2) {
                screenId = 1;
            }
            // screenId is stored only after loading, while screenReady is still false, so the loop
            // never handles input for a half-loaded screen.
            state.screenId = screenId;

            // On the menu, soundOn decides whether sound plays or stops. Entering the game with
            // soundOn set stops it.
            if (state.screenId == 4) {
                if (GameState.soundOn) {
                    GameState.sound.play(0, 200, 100);
                }
                else {
                    ResourceReader.stopSound();
                }
            }
            else if (state.screenId == 1 && GameState.soundOn) {
                ResourceReader.stopSound();
            }
            System.gc();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Set again even when loading failed, since the catch above only prints the trace.
        state.screenReady = true;
    }

    /**
     * Shifts an index by 7 within 0..13. For example, 2 gives 9, and 9 gives 16 - 14 = 2, so for
     * inputs 0..13 applying it twice returns the start.
     */
    public static int wrapIndex(int index) {
        index += 7;
        if (index > 13) {
            index -= 14;
        }
        return index;
    }

    /**
     * Copies entries 16 to 47 of BoardTables.initialLayout (32 entries) into startLayout, calls
     * initPositions, empties the move history and resets the turn. Clearing boardReady makes the
     * first key on screen 1 run the opening step.
     */
    private void resetBoard() {
        boardReady = false;
        state.selectedIndex = 0;
        ChessBoard board = state.board;
        for (int i = 16; i < 48; i++) {
            board.startLayout[i] = BoardTables.initialLayout[i];
        }
        board.initPositions();
        board.history.count = 0;
        state.board.resetTurn();
    }

    // Board squares are stored in rows of 16 with a padded border
    private int cellIndex(int col, int row) {
        // Adds three padding rows of 16 and three padding columns. Column 0, row 0 gives 51, and
        // the start cursor (4, 8) gives 128 + 51 + 4 = 183.
        return (row << 4) + 48 + 3 + col;
    }

    /**
     * setScreen calls this for screens 1 and 2, before the board is built, so each game starts
     * with the cursor at column 4, row 8 and a zero move count.
     */
    private final void resetCursor() {
        GameState.currentState = -1;
        cursorX = 4;
        cursorY = 8;
        consecutiveHits = 0;
    }

    /**
     * Runs once, after run's loop has stopped; it sets exiting and clears state. Resources are
     * released only when drawing is clear, and the method ends with GameMidlet.shutdown.
     */
    private void exitGame() {
        state.exiting = true;
        if (!state.drawing) {
            BaseCanvas.releaseResources();
            releaseBoard();
        }
        state.gameCanvas = null;
        state.resetTables();
        // From here state is null. The loop has already ended, so run reads nothing more from it.
        state = null;
        System.gc();
        GameMidlet.shutdown();
    }

    /**
     * Releases the search and drops it, then empties every history entry and drops the board's
     * arrays and the board. Each part is skipped when already null, so a second call does nothing.
     */
    private void releaseBoard() {
        if (state.search != null) {
            state.search.release();
            state.search = null;
        }
        if (state.board != null) {
            ChessBoard board = state.board;
            for (int i = 0; i < board.history.entries.length; i++) {
                board.history.entries[i] = null;
            }
            board.positions = null;
            board.startLayout = null;
            board.history = null;
            state.board = null;
        }
    }
}
