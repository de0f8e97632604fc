/**
 * One move: the squares it goes from and to, and the piece it captured (14 for none).
 */
public final class Move {
    public int from;
    public int to;
    public int captured;
}
