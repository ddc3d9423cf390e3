/*
 * Grades a stack by method_7947 using strict thresholds: 64 gives 5, 48 gives 4, 17 gives 3, 16
 * gives 2, and 1 or less gives 1.
 */
package net.selvotro.feather;

class StackSizeLevelCalculator {

    // Maps the stack count to a level from 1 to 5.
    protected int getStackSizeLevel(final net.minecraft.class_1799 itemStack) {
        int s = 1;
        if (itemStack.method_7947() > 48) {
            s = 5;
        } else if (itemStack.method_7947() > 32) {
            s = 4;
        } else if (itemStack.method_7947() > 16) {
            s = 3;
        } else if (itemStack.method_7947() > 1) {
            s = 2;
        }
        return s;
    }
}
