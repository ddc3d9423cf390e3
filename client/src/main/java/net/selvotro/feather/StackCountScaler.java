/*
 * Maps a stack's count to the number of copies to draw: more than 48 gives 5, 33–48 gives 4, 17–32
 * gives 3, 2–16 gives 2, and anything else gives 1; for example, 20 gives 3.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;

class StackCountScaler {
    protected int getStackScale(class_1799 stack) {
        int count = 1;
        if (stack.method_7947() > 48) {
            count = 5;
        } else if (stack.method_7947() > 32) {
            count = 4;
        } else if (stack.method_7947() > 16) {
            count = 3;
        } else if (stack.method_7947() > 1) {
            count = 2;
        }
        return count;
    }
}
