/*
 * Supplies random values in 0..2 from a generator reseeded with the current time on each call.
 */
import java.util.Random;

public final class RandomUtil {
    private static Random random = new Random(System.currentTimeMillis());

    public static final int nextRandomIndex(int range) {
        random.setSeed(System.currentTimeMillis());
        return (random.nextInt() & 2147483647) % 3;
    }
}
