/*
 * Draws one entry from a weight list, with negative weights treated as 0.
 */
package com.valvivio.gsdkad.weight;

import java.util.List;
import java.util.Random;

/**
 * Picks one platform at random, each with probability weight / total of weights.
 */
public class WeightedPicker<T> {
    private static final Random random = new Random();

    /**
     * Returns null when the list is empty or the weights do not add up to more than 0. Weights of
     * 0 or less are never picked.
     */
    public T pick(List<PlatformWeight<T>> weights) {
        int total = 0;
        for (PlatformWeight<T> w : weights) {
            total += Math.max(w.weight, 0);
        }
        if (total <= 0) {
            return null;
        }
        // With weights 2, 0, 3 the total is 5. A point of 0 or 1 picks the first entry. The 0
        // entry never brings point below 0, and a point of 2 to 4 picks the third.
        int point = random.nextInt(total);
        for (PlatformWeight<T> w : weights) {
            point -= Math.max(w.weight, 0);
            if (point < 0) {
                return w.platform;
            }
        }
        // Not reached while the list stays unchanged, since point is always below the total.
        return null;
    }
}
