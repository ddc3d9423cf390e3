/*
 * Four predicates on an item stack: each asks the stack's item, through method_58405, about the
 * state that method_9564 returns for one block constant of class_2246. They differ only in that
 * constant.
 */
package net.selvotro.feather;

import net.minecraft.class_1799;
import net.minecraft.class_2246;

public class BlockItemChecks {

  public static boolean isFirstBlockItem(class_1799 stack) {
    return stack.method_7909().method_58405(stack, class_2246.field_10340.method_9564());
  }

  public static boolean isSecondBlockItem(class_1799 stack) {
    return stack.method_7909().method_58405(stack, class_2246.field_10431.method_9564());
  }

  public static boolean isThirdBlockItem(class_1799 stack) {
    return stack.method_7909().method_58405(stack, class_2246.field_10566.method_9564());
  }

  public static boolean isFourthBlockItem(class_1799 stack) {
    return stack.method_7909().method_58405(stack, class_2246.field_10359.method_9564());
  }
}
