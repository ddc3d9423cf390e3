package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_2246;

/**
 * Utility class for querying items state.
 */
public class ItemPlacementHelper {

  /**
   * Checks the stack's item against the default state of a fixed block.
   */
  public static boolean canPlaceOnBlock(class_1799 stack) {
    // The stack's own item decides, given the stack and the block's default state.
    return stack.method_7909()
        .method_58405(stack, class_2246.field_10340.method_9564());
  }
}
