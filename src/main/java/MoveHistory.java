/**
 * Holds 256 preallocated Move slots; count is how many, from index 0, hold recorded moves.
 */
public final class MoveHistory {

    public Move[] entries = new Move[256];
    public int count = 0;

    public MoveHistory( ChessBoard owner) {
        for(int i = 0; i < 256; i++){
            entries[i] = new Move();
        }
        count = 0;
    }
}
