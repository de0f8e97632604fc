/*
 * Holds the game's session state and the shared static event status used by the board.
 * ChessBoard.movePiece clears stateChanged before each move and calls setState for captures,
 * checks and facing generals. setState records the event code and plays a matching clip. saveGame
 * and loadGame store the board in record 1 of the My_Save record store, using one fixed field
 * order. hasSavedGame only checks whether that store holds any record. resetTables releases the
 * sound reader and clears the four text tables.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import engine.ui.canvas.BaseCanvas;
import lib.game.media.ResourceReader;

public final class GameState {

    public boolean hasSound = true;
    public boolean confirmingLeave = false;
    /**
     * When false, setState still updates currentState and ticks but plays nothing.
     */
    public static boolean soundOn = false;
    /**
     * ChessBoard.movePiece clears this at the start of each move, and setState sets it. After a
     * move, true means the move produced a capture, check or facing-generals event.
     */
    public static boolean stateChanged = false;
    /**
     * Computed once when the class loads, so BaseCanvas.canvas must already exist. This is integer
     * division: a height of 178 gives 179 / 179 = 1, and any height of 179 or more gives 0.
     */
    public static int pageLines = 179 / (BaseCanvas.canvas.getHeight() + 1);
    public boolean playerFirst = true;
    /**
     * Last code passed to setState. movePiece uses 3 when piece code 32 is taken and 4 when code
     * 16 is taken. It uses 1 for any other capture and 2 for check. It also uses 3 or 4 when the
     * generals face on an open file.
     */
    public static int currentState;

    public int noticeId;
    public boolean inputLocked;
    public boolean showingNotice;
    public static  ResourceReader sound = new ResourceReader();
    public GameScreen gameCanvas;
    public GameLoop loop;
    public String[] nameTable;
    public String[] textTable;
    public String[] itemTable;
    public String[] infoTable;
    public boolean screenReady;
    public boolean drawing;

    public boolean exiting;
    /**
     * Reset to 0 by every setState call.
     */
    public static int ticks;
    public int screenId;
    public int selection;

    public int opponent;
    public int otherOpponent;
    public int opponentPortrait;
    public int otherPortrait;
    public XiangqiSearch search;
    public ChessBoard board;
    public int selectedIndex;
    public int hoverIndex;

    /**
     * All four tables must be non-null here. ResourceReader.close is a static call, and sound
     * stays null afterwards.
     */
    public final void resetTables() {
        int i;
        if (sound != null) {
            ResourceReader.close();
            sound = null;
        }
        for (i = 0; i < nameTable.length; i++) {
            nameTable[i] = null;
        }
        for (i = 0; i < textTable.length; i++) {
            textTable[i] = null;
        }
        for (i = 0; i < itemTable.length; i++) {
            itemTable[i] = null;
        }
        for (i = 0; i < infoTable.length; i++) {
            infoTable[i] = null;
        }
    }

    /**
     * Always sets stateChanged and resets ticks. A sound plays only when soundOn is set:
     * states 1, 2, 3 and 4 use clips 3, 4, 1 and 2, and any other state is silent.
     */
    public static final void setState(int i) {
        stateChanged = true;
        ticks = 0;
        currentState = i;
        if (soundOn) {
            switch (currentState) {
                case 1:
                    sound.play(3, 1, 100);
                    return;
                case 2:
                    sound.play(4, 1, 100);
                    return;
                case 3:
                    sound.play(1, 1, 100);
                    return;
                case 4:
                    sound.play(2, 1, 100);
                    return;
                default:
                    return;
            }
        }
    }

    /**
     * Opening with create set to true makes an empty store if none exists, so a missing save reads
     * as zero records. Any exception also yields false. The store is closed again either way.
     */
    public static boolean hasSavedGame() {
        RecordStore rs = null;
        try {
            try {
                rs = RecordStore.openRecordStore("My_Save", true);
            } catch (RecordStoreNotFoundException ex) {
                rs = RecordStore.openRecordStore("My_Save", true);
            }
            if (rs.getNumRecords() > 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }


    /**
     * Reads record 1 in a fixed order: who moves first, the two portraits, the two opponents, 32
     * squares for pieces 16 to 47, 32 piece codes, history count, then side to move. Whatever
     * writes the record must use the same order. Errors are swallowed, so a failed read can leave
     * the board partly loaded.
     */
    public final void loadGame() {
        RecordStore rs = null;
        try {
            try {
                rs = RecordStore.openRecordStore("My_Save", true);
            } catch (RecordStoreNotFoundException ex) {
                rs = RecordStore.openRecordStore("My_Save", true);
            }
            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            // Record 1 is the record that saveGame writes. On an empty store, getRecord throws a
            // RecordStoreException before positions is wiped, so the current board is left
            // unchanged.
            bais = new ByteArrayInputStream(rs.getRecord(1));
            dis = new DataInputStream(bais );

            // 14 marks an empty square. The loops below refill only the squares listed in
            // startLayout.
            for (int i = 0; i < 256; i++) {
                this.board.positions[i] = 14;
            }
            playerFirst = dis.readBoolean();
            opponentPortrait = dis.readInt();
            otherPortrait = dis.readInt();
            opponent = dis.readInt();
            otherOpponent = dis.readInt();
            // Squares are read first so that the next loop knows where each piece code goes. A
            // captured piece was saved with square 14, so its code lands at index 14, outside the
            // 0x33 to 0xCB range that givesCheck scans.
            for (int i = 16; i < 48; i++) {
                board.startLayout[i] = dis.readInt();
            }
            for (int i = 16; i < 48; i++) {
                board.positions[board.startLayout[i]] = dis.readInt();
            }
            // Only the move count is stored. The from, to and captured fields of the history
            // entries are not restored.
            board.history.count = dis.readInt();
            board.setRed(dis.readBoolean());

            bais.close();
            dis.close();

        } catch (RecordStoreFullException ex) {
        } catch (RecordStoreNotFoundException ex) {
        } catch (RecordStoreException ex) {
        } catch (IOException ex) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Writes record 1 in the order loadGame reads it, replacing the record saved before.
     */
    public final void saveGame() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("My_Save", true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeBoolean(playerFirst);
            dos.writeInt(opponentPortrait);
            dos.writeInt(otherPortrait);
            dos.writeInt(opponent);
            dos.writeInt(otherOpponent);
            for (int i = 16; i < 48; i++) {
                dos.writeInt(board.startLayout[i]);
            }
            for (int i = 16; i < 48; i++) {
                // For a piece still on the board this writes its own code i, because movePiece
                // keeps startLayout and positions in step.
                dos.writeInt(board.positions[board.startLayout[i]]);
            }
            dos.writeInt(board.history.count);
            dos.writeBoolean(board.isRed());

            byte[] bytes = baos.toByteArray();
            // In a store with no records, addRecord assigns ID 1, which setRecord and loadGame use
            // from then on.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, bytes, 0, bytes.length);
            } else {
                rs.addRecord(bytes, 0, bytes.length);
            }
            dos.close();

        } catch (RecordStoreException ex) {
        } catch (IOException ex) {
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (Exception ex) {
            }
        }
    }

}
