/*
 * Maps a stack's method_7947 value to a batch amount from 1 to 5 by thresholds: 40 gives 4, 17
 * gives 3, 2 gives 2, 1 gives 1.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

class StackAmountCalculator {

    protected int getBatchAmount(class_1799 stack) {
        int amount = 1;
        if (stack.method_7947() > 48) {
            amount = 5;
        } else if (stack.method_7947() > 32) {
            amount = 4;
        } else if (stack.method_7947() > 16) {
            amount = 3;
        } else if (stack.method_7947() > 1) {
            amount = 2;
        }

        return amount;
    }
}
