/**
 * Holds up to 256 preallocated moves with a parallel array of integer keys. add fills the next
 * slot and updates bit marks in the search's history table, and sortDescending reorders the slots
 * by key. count must stay below 256, or the next add throws ArrayIndexOutOfBoundsException.
 */
final class Ranking {
    public Move[] items;
    public int[] keys;
    public int count;
    /**
     * Scratch slots used only by the swap in sortDescending.
     */
    private Move swapItem;
    private int swapKey;

    public final void add(int from, int to, int captured, int depth) {
        // Reads bit 2 << (depth + 2), which an add at depth + 2, the current depth, sets. For
        // example, with current depth 7 a call at depth 5 checks 2 << 7. The move is skipped when
        // all three flags are true.
        if (depth == XiangqiSearch.getCurrentDepth(this.search) - 2) {
            XiangqiSearch.getRepetitionFlags(this.search)[2] = (XiangqiSearch.getHistoryScores(this.search)[from][to] & (2 << (depth + 2))) != 0;
            if (XiangqiSearch.getRepetitionFlags(this.search)[0] && XiangqiSearch.getRepetitionFlags(this.search)[1] && XiangqiSearch.getRepetitionFlags(this.search)[2]) {
                return;
            }
        }

        int remaining;
        // Only the current depth and the one below it set marks; for example, depth 6 of 7 sets 2
        // << 6.
        if (depth <= XiangqiSearch.getCurrentDepth(this.search) && depth > XiangqiSearch.getCurrentDepth(this.search) - 2) {
            remaining = 1;

            while (remaining >= 1) {
                XiangqiSearch.getHistoryScores(this.search)[from][to] |= 2 << depth;
                remaining--;
            }
        }

        // Overwrites the preallocated Move in place; keys is not set here.
        this.items[this.count].from = from;
        this.items[this.count].to = to;
        this.items[this.count].captured = captured;
        ++this.count;
    }

    // Selection sort: moves the largest remaining key to the end of the range each pass
    public final void sortDescending() {
        for (int i = this.count - 1; i >= 0; i--) {
            int best = i;
            for (int j = i - 1; j >= 0; j--) {
                // For example, keys [3, 9, 5] become [3, 5, 9]. The result is ascending by index,
                // so reading from count - 1 downward gives the highest key first.
                if (this.keys[j] > this.keys[best]) {
                    best = j;
                }
            }

            if (best != i) {
                this.swapKey = this.keys[best];
                this.keys[best] = this.keys[i];
                this.keys[i] = this.swapKey;
                this.swapItem = this.items[best];
                this.items[best] = this.items[i];
                this.items[i] = this.swapItem;
            }
        }
    }

    private final XiangqiSearch search;

    public Ranking(XiangqiSearch search) {
        this.search = search;
        this.items = new Move[256];
        this.keys = new int[256];
        this.count = 0;

        for(int i = 0; i < 256; ++i) {
            this.items[i] = new Move();
        }

        this.count = 0;
    }
}
