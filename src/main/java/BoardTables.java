/**
 * Fixed tables of the board. Squares index a 16x16 array whose columns 3 to 11 and rows 3 to 12
 * hold the 9x10 board. Ids 16 to 31 are the side at the bottom and 32 to 47 the side at the top,
 * each as king, 2 advisors, 2 elephants, 2 horses, 2 rooks, 2 cannons and 5 soldiers.
 */
public final class BoardTables {

    // The start square of each piece id; ids below 16 are unused.
    public static final int[] initialLayout = {
        -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1, -1,
        199, 198, 200, 197, 201, 196, 202, 195, 203, 164, 170, 147, 149, 151, 153, 155,
        55, 54, 56, 53, 57, 52, 58, 51, 59, 84, 90, 99, 101, 103, 105, 107 };

    /**
     * Piece id to type: 0 king, 1 rook, 2 horse, 3 elephant, 4 advisor, 5 cannon, 6 soldier for
     * ids 16 to 31, and 7 to 13 the same for ids 32 to 47.
     */
    public static final int[] pieceTypes = new int[48];

    // The 90 squares of the board, and the palace squares of both sides.
    public static final boolean[] boardSquares = new boolean[256];
    public static final boolean[] palaceSquares = new boolean[256];

    // Indexed by (to - from + 256): 1 for a king step, 2 for an advisor step, 3 for an elephant step.
    public static final byte[] directionCode = new byte[512];

    // Indexed by (to - from + 256): for a horse jump, the offset of the leg square from the start.
    public static final int[] horseLegLookup = new int[512];

    public static final int[] kingOffsets = { -16, -1, 1, 16 };
    public static final int[] advisorOffsets = { -17, -15, 15, 17 };
    public static final int[] elephantOffsets = { -34, -30, 30, 34 };
    public static final int[] horseOffsets = { -33, -31, -18, -14, 14, 18, 31, 33 };

    /**
     * Material values by square for the side of ids 16 to 31: table 0 king and soldier, 1 advisor
     * and elephant, 2 horse, 3 rook, 4 cannon. The other side reads square 254 - square.
     */
    public static final int[][] pieceValues = new int[5][256];

    static {
        int[] typeBySlot = { 0, 4, 4, 3, 3, 2, 2, 1, 1, 5, 5, 6, 6, 6, 6, 6 };
        for (int id = 16; id < 48; id++) {
            pieceTypes[id] = typeBySlot[id & 15] + (id >= 32 ? 7 : 0);
        }
        for (int square = 0; square < 256; square++) {
            int row = square >> 4;
            int column = square & 15;
            if (row >= 3 && row <= 12 && column >= 3 && column <= 11) {
                boardSquares[square] = true;
                palaceSquares[square] = column >= 6 && column <= 8 && (row <= 5 || row >= 10);
                // Rows 10 to 12 are the king's, rows 8 and 9 a soldier's before the river, rows 3
                // to 7 a soldier's across it.
                pieceValues[0][square] = row >= 10 ? 0 : row >= 8 ? 10 : 20;
                pieceValues[1][square] = 20;
                pieceValues[2][square] = 40;
                pieceValues[3][square] = 90;
                pieceValues[4][square] = 45;
            }
        }
        for (int i = 0; i < 4; i++) {
            directionCode[256 + kingOffsets[i]] = 1;
            directionCode[256 + advisorOffsets[i]] = 2;
            directionCode[256 + elephantOffsets[i]] = 3;
        }
        for (int i = 0; i < 8; i++) {
            int jump = horseOffsets[i];
            // A jump of two rows has its leg one row ahead, a jump of two columns one column aside.
            horseLegLookup[256 + jump] = Math.abs(jump) > 20 ? (jump > 0 ? 16 : -16) : (jump == 18 || jump == -14 ? 1 : -1);
        }
    }
}
